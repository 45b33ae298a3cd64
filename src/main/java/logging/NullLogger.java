/*
 * Implements the three listener callbacks with empty bodies, so every message passed to it is
 * discarded.
 */
package logging;

import app.common.EpnsListener;

public final class NullLogger implements EpnsListener {

    public final void onSetProperty(final String source, final String message) {

    }

    public final void onErrorDetail(final String source, final String message, final Throwable e) {

    }

    public final void onLog(final String source, final String message) {

    }
}
