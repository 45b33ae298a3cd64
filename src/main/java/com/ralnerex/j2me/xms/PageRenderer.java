/*
 * Fills the given rectangle with colour 0; SleepModeControl installs it as the glass pane while
 * sleeping.
 */
package com.ralnerex.j2me.xms;

import app.common.EpnsListener;
import app.geom.Rect;
import ui.list.Graphics;

final class PageRenderer implements EpnsListener
{
	public final void onBind(final Graphics g, final Rect rect) {
		g.setColor(0);
		g.fillRect(rect.x, rect.y, rect.size.width, rect.size.height);
	}
}
