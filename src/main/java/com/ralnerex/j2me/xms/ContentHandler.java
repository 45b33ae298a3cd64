/*
 * A view handler whose getViewType always reports the fixed view type 21.
 */
package com.ralnerex.j2me.xms;

import view.ViewHandlerBase;

final class ContentHandler extends ViewHandlerBase
{
    protected final int getViewType() {
        return 21;
    }
}
