/*
 * Base class for registration screens. Subclasses build their content with its helpers for titles,
 * link text, colored buttons, digit fields and the edit-number link. They wrap each group with
 * addSection, which lazily creates one scrollable container as the screen content. Its onCommand
 * handles the edit-number link, moves focus on next, shows help from getHelpText and cancels
 * registration. Subclasses handle their own items first and pass the rest here.
 */
package app.screens;

import app.chatui.AlertDialog;
import app.chatui.ChatScreen;
import app.chatui.Screen;
import app.common.EpnsCommunicator;
import app.event.Placement;
import app.registration.ColoredButton;
import app.registration.LabeledContainer;
import app.registration.RegistrationTextField;
import layout.BorderLayout;
import app.util.Border;
import resources.Strings;
import com.ralnerex.j2me.xms.RegistrationController;
import com.ralnerex.j2me.xms.RegistrationPersistence;
import com.ralnerex.j2me.xms.XmsControl;
import ui.list.Button;
import ui.list.Container;
import ui.list.DialogButton;
import ui.list.Drawable;
import ui.list.FormItem;
import ui.list.Label;
import ui.list.TextLabel;
import java.util.Hashtable;

public class RegistrationScreen extends Screen {
	private final DialogButton nextCommand = new DialogButton(Strings.getInstance().get("next", ""));
	private final DialogButton helpCommand = new DialogButton(Strings.getInstance().get("help", "x"));
	private final DialogButton cancelCommand = new DialogButton(Strings.getInstance().get("cancel", "x"));
	/**
	 * Set by addEditNumberLink; if that is called more than once, only the latest link is matched
	 * in onCommand.
	 */
	protected Button editNumberLink;

    public final void attachTo(final ChatScreen parent) {
		super.attachTo(parent);
        // Cancel and help are added after the base attach each time the screen is attached; next
        // is created but not added here.
        addCommand(cancelCommand);
        addCommand(helpCommand);
	}

	public final void addSection(final Drawable item) {
		final Container sec = new Container(new BorderLayout(2));
		sec.setName("RegistrationSection");
		sec.getStyle().setPadding(0, 1, 0, 0);
		// One border instance is shared by the normal, selected and pressed styles, so a section
		// looks the same in every state.
		final Border color = EpnsCommunicator.newLineBorder(12105912);
		sec.getStyle().setBorder(color);
		sec.getSelectedStyle().setBorder(color);
		sec.getPressedStyle().setBorder(color);
		sec.addItem(item);
		// When the content is missing or is not the registration container, a new container is
		// made. Any foreign content is wrapped as the first section by a recursive call, which
		// then finds the named container and does not recurse again.
		if (content == null) {
		    ensureContainer();
		} else if (!"RegistrationScreenContainer".equals(content.name)) {
		    final Drawable oldItem = content;
		    ensureContainer();
		    addSection(oldItem);
		}
		((Container) content).addItem(sec);
	}

    /**
     * The name is what addSection uses to recognise this container on later calls.
     */
    private void ensureContainer() {
        final Container container = new Container(new BorderLayout(2));
        container.name ="RegistrationScreenContainer";
		container.setScrollable(true);
        setContent(container);
    }

    public void onCommand(final Placement placement) {
        final DialogButton action = placement.getCommand();
        final Drawable item = placement.getDrawable();
		// The edit-number link returns the controller to phone number entry, whatever command the
		// placement carries.
		if (item != null && item == editNumberLink) {
		    final RegistrationController controller = XmsControl.requireInstance().getRegistrationController();
		    controller.setState(RegistrationController.TELEPHONE_NUMBER_ENTRY);
		} else if (action != null) {
            if (nextCommand == action) {
                // Focus moves to the next sibling of the focused item, treating a labeled field's
                // wrapper as the item. When the item is last in its parent, onNextRequested is
                // called instead.
                Drawable item2 = chatScreen.getCurrentItem();
                if (item2 != null) {
                    Container p = item2.parent;
                    if (p instanceof LabeledContainer) {
                        item2 = p;
                        p = p.parent;
                    }
                    if (p.indexOf(item2) != p.getChildCount() - 1) {
                        Drawable next = p.getChild(p.indexOf(item2) + 1);
                        // A container sibling is focused through its first child; for example a
                        // labeled wrapper passes focus to its field.
                        if (next instanceof Container) {
                            next = ((Container) next).getChild(0);
                        }
                        if (next != null) {
                            next.requestFocus();
                        }
                    } else {
                        onNextRequested();
                    }
                }
            } else if (helpCommand == action) {
                AlertDialog dialog = new AlertDialog(Strings.getInstance().get("help", "Help"), getHelpText());
                DialogButton ok = new DialogButton(Strings.getInstance().get("ok", "OK"));
                dialog.addButton(ok);
                dialog.show();
            } else if (cancelCommand == action) {
                final RegistrationController controller = XmsControl.requireInstance().getRegistrationController();
                controller.cancelRegistration();
            } else {
                super.onCommand(placement);
            }
		} else {
			super.onCommand(placement);
		}
	}

	protected String getHelpText() {
		return "ERROR: Some Registration Help here!";
	}

	protected final FormItem createNameField() {
		final RegistrationTextField field = new RegistrationTextField();
		field.setMaxSize(40);
		field.setName("LabeledTextField");
        field.setListener(this);
		return field;
	}

    protected final FormItem createDigitsField(final int length) {
        // letter keys of a QWERTY keypad that stand for the digits 0-9
        final char[] qwertyDigitKeys = {'m', 'r', 't', 'y', 'f', 'g', 'h', 'v', 'b', 'n'};
        final Hashtable in = new Hashtable();
        for (int i = 0; i < qwertyDigitKeys.length; i++) {
        	// 48 is the code of '0', so 'm' maps to '0', 'r' to '1' and 'n' to '9'.
        	in.put(new Integer(qwertyDigitKeys[i]), new Integer(48 + i));
        }
        final Hashtable out = new Hashtable();
        for (int i = 0; i < 10; i++) {
        	// Reverse map from digit code to digit text, for example 55 to "7"; the field only
        	// tests its keys.
        	out.put(new Integer(48 + i), new StringBuffer().append(i).toString());
        }
        final DigitsOnlyTextField codeField = new DigitsOnlyTextField(in, out);
        codeField.setMaxSize(length);
        // Display width is 5 columns whatever the maximum length.
        codeField.setColumns(5);
        codeField.setHints(new String[] {"123", "123"});
        codeField.setName("LabeledTextField");
        codeField.setListener(this);
        return codeField;
    }
	
	protected final Button addButton(final Container parent, final String label, final int color) {
		final ColoredButton continueButton = new ColoredButton(label, null, color);
		continueButton.setListener(this);
		// Every button added here gets padding 4 on all sides and this screen as its listener.
		setPadding(continueButton, 4);
		parent.addItem(continueButton);
		return continueButton;
	}

    protected final void setPadding(final Button button, final int padding) {
		button.getStyle().setPadding(padding, padding, padding, padding);
	}

    protected final void addEditNumberLink(final Container parent) {
        final Strings strings = Strings.getInstance();
        editNumberLink = new Button ( strings.get("editNumber", "edit number"));
        editNumberLink.setName("RegistrationLinkBlue");
        editNumberLink.setListener(this);
        // getMyNumber may return null, which string concatenation shows as "null".
        Label myNumber = new Label ( strings.get("myNumber", "My number") + " " + getMyNumber ());
        myNumber.setName("RegistrationElement");
        parent.addItem(myNumber);
        parent.addItem(editNumberLink);
	}

    protected static void addLinkItem(final Container parent, final String label, final String style) {
		final TextLabel item = new TextLabel(label, (byte) 0);
		// The text can take focus but is read-only and disabled.
		item.initToggle();
		item.setEditable(false);
		item.enabled = false;
		item.focusable = true;
		item.setName(style);
		parent.addItem(item);
	}

    protected static void addTitle(final Container parent, final String label) {
        final Label title = new Label();
        title.setText(label);
        title.setName("RegistrationTitle");
        parent.addItem(title);
    }

    protected String getMyNumber() {
        final RegistrationPersistence dataStore = XmsControl.requireInstance().getDataStore();
        return dataStore.getFullPhoneNumber();
    }

    /**
     * Reached only when next is chosen on the last item of its parent; screens without an override
     * throw UnsupportedOperationException.
     */
    protected void onNextRequested() {
        /* to be implemented by subclasses,
          otherwise this is not expected to be reached */
        throw new UnsupportedOperationException("Nothing implemented in finalNextRequested!");
    }
    
    /**
     * Accepts 3 to 10 characters after trimming, all ASCII digits. For example " 1234 " passes,
     * while "12", "12a4" and null fail.
     */
    protected static boolean isValidNumber(final String orig) {
        if (orig != null) {
            final String number = orig.trim();
            final int len = number.length();
            if (len >= 3 && len <= 10) {
                for (int i = 0; i < len; i++) {
                    final char ch = number.charAt(i);
                    if (ch < '0' || ch > '9') {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
