/*
 * Lets the user pick contacts from a SelectableContactList and hands the picks to an EpnsListener.
 * The screen registers with the contact control when built and removes itself in onDetach. In
 * between, it reloads the list on the UI thread whenever a non-group contact changes. The title
 * shows the current selection count and is rebuilt after each toggle. The add command either
 * reports the selection or, when the selection reaches the limit, reports the limit instead.
 */
package app.screens;

import app.chat.view.SelectableContactList;
import app.chatui.Screen;
import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import app.event.Placement;
import chat2.Buddy;
import com.ralnerex.j2me.xms.XmsControl;
import event.ContactEvent;
import java.util.Vector;
import ping.contact.PingContactControl;
import ui.list.DialogButton;
import ui.list.Drawable;
import ui.list.Label;
import ui.list.UiThread;

public final class SelectContactsScreen extends Screen implements EpnsListener {
    final SelectableContactList contactList;
    /**
     * -1 means no limit, as the add branch in onCommand checks.
     */
    private final int maxSelection;
    private final EpnsListener listener;
    private final DialogButton addButton;

    public SelectContactsScreen(final Vector forcedIds, final EpnsListener listener, final int maxSelection) {
        this.addButton = new DialogButton(Screen.localize("add", "Add"));
        this.maxSelection = maxSelection;
        this.listener = listener;
        this.contactList = new SelectableContactList(forcedIds);
        this.contactList.addItemListener(this);
        this.updateTitle();
        ((PingContactControl) XmsControl.requireInstance().client.getContactControl()).addListener(this);
        this.addCommand(this.addButton);
        this.add(this.contactList);
    }

    @Override
    protected final void onDetach() {
        super.onDetach();
        ((PingContactControl) XmsControl.requireInstance().client.getContactControl()).removeListener(this);
    }

    @Override
    protected final void onBack() {
        // Back detaches first, so the contact listener is removed before the chat screen's parent
        // is shown.
        this.onDetach();
        this.chatScreen.getParent().show();
    }

    @Override
    public final void onRequest(final ContactEvent contactEvent) {
        final String contactId = EpnsCommunicator.getContactId(contactEvent);
        // Group contacts are ignored. Any other contact reloads the list on the UI thread.
        if (!((Buddy)XmsControl.requireInstance().client.getContactControl().getContact(contactId)).isGroup()) {
            UiThread.getInstance().post(new RefreshSelectionTask(this));
        }
    }

    private void updateTitle() {
        final String newTitle;
        // Replaces %d with the selected count; with the default text, three picks give "Select
        // contacts (3)". setTitle is called only when the text actually changed.
        if (!(newTitle = EpnsCommunicator.replaceFirst(Screen.localize("selectContacts", "Select contacts") + " (%d)", "%d", String.valueOf(this.contactList.getSelected().size()))).equals(this.title)) {
            this.setTitle(newTitle);
        }
    }

    @Override
    protected final void setTitle(final String title) {
        // A Label title drawable also gets the new text, so the visible header follows
        // updateTitle.
        super.setTitle(title);
        Drawable contentItem;
        if ((contentItem = this.getTitle()) instanceof Label) {
            ((Label)contentItem).setLabel(title);
        }
    }

    @Override
    public final void onCommand(final Placement placement) {
        // The base handling always runs first, then at most one of the branches below.
        super.onCommand(placement);
        if (this.contactList == placement.getDrawable()) {
            this.updateTitle();
        } else if (placement.getCommand() == this.contactList.getPreview() && !placement.consumed) {
            this.contactList.onItemSelected();
            this.updateTitle();
            placement.consumed = true;
        } else if (this.addButton == placement.getCommand() && this.listener != null) {
            final Vector selected = this.contactList.getSelected();
            // size > maxSelection - 1 also rejects a selection equal to the limit. With
            // maxSelection 5, five picks call onCode(5) and nothing is sent, while four picks go
            // to onBatch.
            if (this.maxSelection != -1 && selected.size() > this.maxSelection - 1) {
                this.listener.onCode(this.maxSelection);
                return;
            }
            this.listener.onBatch(selected);
        }
    }
}
