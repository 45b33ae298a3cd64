/*
 * Renders a CountryEntry as its name in the centre and its dial code at the east edge, with both
 * highlighted when the row is selected. One container instance serves every row, so each bindWith
 * call overwrites the label text. getBinding hands out a separate label that is always
 * highlighted.
 */
package app.registration;

import app.common.EpnsListener;
import app.list.CountryEntry;
import layout.BorderLayout;
import ui.list.Drawable;
import ui.list.Label;
import ui.list.ListBox;
import ui.list.Container;

final class RegistrationComboBoxRenderer extends Container implements EpnsListener {
	private final Label itemLabel;
	private final Label codeLabel;
	private final Label focusLabel;

	RegistrationComboBoxRenderer() {
		super(new BorderLayout());
		this.setName("RegistrationComboBoxRenderer");
		this.itemLabel = new Label();
		this.itemLabel.setName("RegistrationComboBoxItem");
		this.add("Center", this.itemLabel);
		Container codePanel = new Container(new BorderLayout(1));
		this.codeLabel = new Label();
		this.codeLabel.setName("RegistrationComboBoxItem");
		codePanel.add(this.codeLabel);
		this.add("East", codePanel);
		// This label is not added to the container; only getBinding returns it.
		this.focusLabel = new Label();
		this.focusLabel.setName("RegistrationComboBoxFocus");
		this.focusLabel.setHighlighted(true);
	}

	public Drawable bindWith(ListBox listComponent, Object value, int index, boolean selected) {
		CountryEntry country = (CountryEntry)value;
		this.itemLabel.setText(country.name);
		this.itemLabel.setHighlighted(selected);
		// An empty dial code shows nothing rather than a lone plus sign; a code of 44 shows +44.
		this.codeLabel.setText(country.dialCode.length() == 0 ? "" : '+' + country.dialCode);
		this.codeLabel.setHighlighted(selected);
		return this;
	}

	public Drawable getBinding() {
		return this.focusLabel;
	}
}
