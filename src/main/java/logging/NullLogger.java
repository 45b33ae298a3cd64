package logging;

import app.common.EpnsListener;

public final class NullLogger implements EpnsListener {

    public final void onDebug(final String source, final String message) {

    }

    public final void onError(final String source, final String message, final Throwable e) {

    }

    public final void onLog(final String source, final String message) {

    }
}
