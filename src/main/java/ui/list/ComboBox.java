package ui.list;

import app.common.EpnsListener;
import app.event.IndexListener;
import app.event.LayerListener;
import app.geom.Size;
import layout.BorderLayout;
import theme.Style;

/** A list that shows only its selected item; fired or clicked it lets the user choose in a popup list on the same
 * model, so that the choice selects the item here and tells the selection listeners. */
public class ComboBox extends ListBox {
	private LayerListener layerListener;

	public ComboBox(EpnsListener model) {
		super(model);
		setStyleName("ComboBox");
		// Only the selected item shows, so there is no scrollbar.
		scrollbarVisible = false;
	}

	/** Told when the combo box gains (onAdded) and loses (onRemoved) the focus. */
	public void addLayerListener(LayerListener listener) {
		layerListener = listener;
	}

	public void setIndexListener(IndexListener listener) {
		addSelectionListener(listener);
	}

	public void setSelectedIndex(int index) {
		selectIndex(index);
	}

	/** The number of items. */
	public int size() {
		return model.getSize();
	}

	protected void focusGained() {
		super.focusGained();
		if (layerListener != null) {
			layerListener.onAdded(this);
		}
	}

	protected void focusLost() {
		super.focusLost();
		if (layerListener != null) {
			layerListener.onRemoved(this);
		}
	}

	/** The arrow keys move the focus, not the selection. */
	protected void onAttach() {
		super.onAttach();
		setHandlesInput(false);
	}

	/**
	 * Nothing happens on press; FIRE opens the popup on release.
	 */
	public void onKeyPress(int key) {
	}

	public void onKeyRelease(int key) {
		if (UiThread.getInstance().getGameAction(key) == 8) {
			showPopup();
		}
	}

	/**
	 * Press and drag are swallowed so the list neither selects nor scrolls here; a release inside
	 * the box opens the popup.
	 */
	public void pointerPressed(int x, int y) {
	}

	public void pointerDragged(int x, int y) {
	}

	public void pointerReleased(int x, int y) {
		if (containsPoint(x, y)) {
			showPopup();
		}
	}

	protected boolean supportsDrag() {
		return false;
	}

	/** Lets the user choose an item in the popup; returns the command that closed it (null: an item was chosen). */
	public DialogButton showPopup() {
		// Each call builds a new list sharing this box's model, renderer, selection mode and item
		// gap, then blocks in showAndWait until the popup closes.
		ListBox list = createComboBoxList();
		return layoutPopup(createPopupContainer(list), list);
	}

	protected ListBox createComboBoxList() {
		ListBox list = new ListBox(model);
		list.setRenderer(renderer);
		list.selectionMode = selectionMode;
		list.itemGap = itemGap;
		list.setName("ComboBoxList");
		return list;
	}

	/** A dialog holding the list; choosing an item or Select closes it. */
	protected Dialog createPopupContainer(ListBox list) {
		Dialog popup = new Dialog();
		popup.setName("ComboBoxPopup");
		list.isPopup = true;
		popup.setLayout(new BorderLayout());
		popup.add("Center", list);
		// The Select label comes from the language table under the key "select".
		popup.addCommand(new DialogButton(getTheme().get("select", "Select")));
		return popup;
	}

	protected DialogButton layoutPopup(Dialog popup, ListBox list) {
		return popup.showAndWait();
	}

	private Image2 arrow() {
		return getTheme().getLookAndFeel().comboImage;
	}

	protected Size getContentBounds() {
		Style s = getStyle();
		Object v = getSelectedItem();
		// Preferred size is the selected item as drawn unselected, plus the arrow image beside it;
		// with nothing selected only the arrow and the padding count.
		Size c = v == null ? new Size(0, 0) : renderer.bindWith(this, v, getSelectedIndex(), false).getPreferredSize();
		Image2 img = arrow();
		return new Size(c.width + (img == null ? 0 : img.getWidth()) + s.getPadding(1) + s.getPadding(3),
				Math.max(c.height, img == null ? 0 : img.getHeight()) + s.getPadding(0) + s.getPadding(2));
	}

	/** The selected item, drawn by the renderer, and the arrow image of the look and feel. */
	public void paint(Graphics g) {
		Style s = getStyle();
		Image2 img = arrow();
		// The left padding is mirrored for right-to-left; w leaves room for the arrow, which is
		// drawn right after the item at x + w.
		int x = getX() + s.getPadding(rtl, 1), y = getY() + s.getPadding(0), h = getHeight() - s.getPadding(0) - s.getPadding(2);
		int w = getWidth() - s.getPadding(1) - s.getPadding(3) - (img == null ? 0 : img.getWidth());
		Object v = getSelectedItem();
		if (v != null) {
			// The item is drawn in its selected look while the box has the focus.
			Drawable c = renderer.bindWith(this, v, getSelectedIndex(), isFocused());
			c.setBounds(x, y, w, h);
			// The renderer component belongs to no form, so it is laid out here before painting.
			Form.layoutTree(c);
			c.paintComponent(g);
		}
		if (img != null) {
			// Centred vertically: h 30 and an image 10 high give y + 10.
			g.drawImage(img, x + w, y + (h - img.getHeight()) / 2);
		}
	}
}
