/*
 * Draws list cells with one shared Label. bind rewrites this label's text, selection and icon for
 * the given value and returns the label itself, so each result holds only until the next bind.
 * Text can carry a one-based row number and is translated through the current language table. A
 * second, always-selected label is kept for focus drawing.
 */
package listview;

import app.common.EpnsListener;

import resources.Strings;

import ui.list.DialogButton;
import ui.list.Drawable;
import ui.list.ListBox;
import ui.list.Label;
import ui.list.UiThread;

import java.util.Hashtable;

public class ListRenderer extends Label implements EpnsListener {
	/**
	 * Fallback used when the strings resource has no rendererShowsNumbersBool entry.
	 */
	private static boolean defaultShowNumbers = true;
	private boolean showNumbers;
	private Label focusRenderer = new Label();

	public ListRenderer() {
		super("");
		setCellRenderer(true);
		this.endsWith3Points = false;
		this.showNumbers = Strings.getInstance().getBoolean("rendererShowsNumbersBool", defaultShowNumbers);
		focusRenderer.setName("ListRendererFocus");
		focusRenderer.setSelected(true);
		this.setName("ListRenderer");
	}


	public final void refresh(){
		 super.refresh();
		 focusRenderer.refresh();
	}

	public ListRenderer(byte numbered) {
		this();
		// The byte argument is not read; this constructor only turns numbering off.
		showNumbers = false;
	}

	public Drawable bind(Drawable drawable, Object model, Object value, int index, boolean isSelected) {
		// Selection is drawn only when the passed drawable holds focus.
		isSelected = UiThread.current().isFocused(drawable) ? isSelected : false;
		this.setSelected(isSelected);

		if(showNumbers) {
			// Concatenation turns a null value into "null" instead of throwing.
			String trInput = value + "";

			Hashtable lang = Strings.getInstance().getLanguage();
			if(lang != null && value != null) {
				Object replacement = lang.get(value.toString());
				if(replacement != null) {
					trInput = (String) replacement;
				}
			}

			// For index 0 and value "Open", left-to-right gives "1. Open" and right-to-left gives
			// "Open .1".
			if(rtl) {
				setText(trInput + " ." + (index + 1));
			} else {
				setText((index + 1) + ". " + trInput);
			}
		} else {
			if(value != null) {
				setText(value.toString());
			} else {
				setText("null");
			}
		}

		// Only DialogButton values set an icon; other values leave the image untouched here.
		if(value instanceof DialogButton) {
			setImage(((DialogButton) value).icon);
		}

		return this;
	}

	public final Drawable bindWith(ListBox container, Object value, int index, boolean isFocused) {
		return bind(container, container.getModel(), value, index, isFocused);
	}

	public Drawable getBinding() {
		return focusRenderer;
	}

	/**
	 * Left empty, so invalidating the shared cell label has no effect.
	 */
	public final void invalidate() {
	}

	public final void reset() {
		showNumbers = false;
	}
}
