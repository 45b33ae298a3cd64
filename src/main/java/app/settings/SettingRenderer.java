/*
 * Draws every settings row by reusing one row container holding a header label and a value label,
 * which bind refills for each item. bind takes the SettingItem from colContext and copies the
 * focus flag to the row and both labels. It styles the value as disabled when the item is not
 * enabled. The row border colour, and the focus border colour for focusLabel, come from resource
 * hex strings with fallback defaults.
 */
package app.settings;

import app.common.EpnsCommunicator;
import app.common.EpnsListener;

import layout.BorderLayout;
import ui.list.Container;
import ui.list.Drawable;
import ui.list.Label;

public final class SettingRenderer implements EpnsListener
{
	private Container rowContainer;
	private Label headerLabel;
	private Label valueLabel;
	private Label focusLabel;

	public SettingRenderer()
	{
		// initialize the components and the layout
		rowContainer = new Container(new BorderLayout(2));
		rowContainer.setStyle("ListRow");
		// The resource colour is parsed as base 16, so a value that isn't hex throws
		// NumberFormatException when the renderer is built.
		rowContainer.getStyle().setBorder(EpnsCommunicator.newLineBorder(Integer.parseInt(resources.Strings.getInstance().getHexColor("borderLineGray", "f2f2f2"), 16)));
		headerLabel = new Label();
		headerLabel.focusable = true;
		headerLabel.setStyle("SettingHeader");
		rowContainer.add(headerLabel);
		valueLabel = new Label();
		valueLabel.focusable = true;
		valueLabel.setStyle("SettingValue");
		rowContainer.add(valueLabel);
		
		focusLabel = new Label("Test");
		focusLabel.setStyle("ListRendererFocus");
		focusLabel.setFocused(true);
		focusLabel.getStyle().setBorder(EpnsCommunicator.newFocusBorder(Integer.parseInt(resources.Strings.getInstance().getHexColor("borderLineBlue", "008dd9"), 16)));
	}

	public Drawable bind(Drawable drawable, Object listBox, Object colContext, int listx, boolean focused)
	{
		// The same container comes back for every row, so the caller has to draw it before binding
		// the next item.
		SettingItem item = (SettingItem) colContext;
		rowContainer.setFocused(focused);
		this.headerLabel.setText(item.title);
		this.headerLabel.setFocused(focused);
		this.valueLabel.setText(item.value);
		this.valueLabel.setStyle((item.enabled) ? "SettingValue" : "SettingValueDisabled");
		this.valueLabel.setFocused(focused);

		return rowContainer;
	}
}
