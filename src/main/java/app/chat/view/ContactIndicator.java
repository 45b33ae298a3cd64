/*
 * An indicator whose layout and size-change callbacks do nothing.
 */
package app.chat.view;

import ui.list.Indicator;

final class ContactIndicator extends Indicator
{
	/** inheritDoc */
	public void updateLayout()
	{
	}

	/** inheritDoc */
	public void onSizeChanged(int width, int height)
	{
	}
}
