/*
 * Main tab that hosts a ContactListScreen. Its localized contacts title and its normal and
 * selected tab icons come from the string resources.
 */
package app.screens;

import app.chat.view.ContactListScreen;
import app.event.Placement;
import com.ralnerex.j2me.xms.XmsMIDlet;
import resources.Strings;

public final class ContactsTab extends MainTabScreen {
    public ContactsTab(final XmsMIDlet xmsMIDlet) {
        super(xmsMIDlet);
        this.add(new ContactListScreen());
        this.setTitle(Strings.getInstance().get("contacts", "Contacts"));
        this.setTabIcons(Strings.getInstance().getImage("tabIconContactsImage"), Strings.getInstance().getImage("tabIconContactsSelectedImage"));
    }

    @Override
    public final void onCommand(final Placement placement) {
        // Adds nothing to the base tab's command handling.
        super.onCommand(placement);
    }

    @Override
    protected final boolean allowsBack() {
        return false;
    }
}
