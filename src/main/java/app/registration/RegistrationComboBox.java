/*
 * A combo box whose popup list is a MultiTapList with a cancel button added. layoutPopup records
 * the selected index before the popup shows, and the cancel command restores it through
 * restoreSelection, so cancelling undoes any moves made in the list. The box is its own layer
 * listener and swaps the current theme's combo image when it is added or removed.
 */
package app.registration;

import app.common.EpnsListener;
import app.event.LayerListener;
import listview.ListRenderer;
import resources.Strings;
import ui.list.ComboBox;
import ui.list.Dialog;
import ui.list.DialogButton;
import ui.list.Drawable;
import ui.list.Image2;
import ui.list.ListBox;

public final class RegistrationComboBox extends ComboBox implements LayerListener {
	private DialogButton cancelCommand;
	private int selectedIndex;

	public RegistrationComboBox(EpnsListener dataModel) {
		super(dataModel);
		this.cancelCommand = new CancelCommand(this);
		this.setName("RegistrationComboBox");
		this.addLayerListener(this);
		this.setRenderer(new RegistrationComboBoxRenderer());
	}

	protected Dialog createPopupContainer(ListBox theList) {
		Dialog popup = super.createPopupContainer(theList);
		popup.addCommand(this.cancelCommand);
		return popup;
	}

	protected DialogButton layoutPopup(Dialog popupContainer, ListBox theList) {
		this.selectedIndex = this.getSelectedIndex();
		return super.layoutPopup(popupContainer, theList);
	}

	protected ListBox createComboBoxList() {
		MultiTapList theList = new MultiTapList(super.model);
		theList.setSmoothScrolling(this.isSmoothScrolling());
		// The popup list copies this box's selection mode, renderer and item gap.
		theList.selectionMode = this.selectionMode;
		theList.setRenderer(this.renderer);
		theList.itemGap = this.itemGap;
		theList.setName("ComboBoxList");
		// When this resource flag is true, a ListRenderer named PopupItem with a PopupFocus
		// binding replaces the copied renderer.
		if (Strings.getInstance().getBoolean("otherPopupRendererBool", false)) {
			ListRenderer renderer = new ListRenderer();
			renderer.setName("PopupItem");
			renderer.getBinding().setName("PopupFocus");
			theList.setRenderer(renderer);
		}

		return theList;
	}

	public void onAdded(Drawable parent) {
		Image2 selectedImage = Strings.getInstance().getImage("ComboBoxSelectedImage");
		if (selectedImage != null) {
			// This changes the current theme, not this box; onRemoved sets it to ComboBoxImage
			// again.
			Strings.getInstance().getCurrentTheme().comboImage = selectedImage;
		}

		this.refresh();
	}

	public void onRemoved(Drawable parent) {
		Image2 selectedImage = Strings.getInstance().getImage("ComboBoxImage");
		if (selectedImage != null) {
			Strings.getInstance().getCurrentTheme().comboImage = selectedImage;
		}

		this.refresh();
	}

	static void restoreSelection(RegistrationComboBox cb) {
		// If no popup has been laid out yet, selectedIndex is still 0.
		cb.selectIndex(cb.selectedIndex);
	}
}
