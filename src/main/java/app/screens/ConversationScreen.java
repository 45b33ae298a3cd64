/*
 * Chat screen for one contact or group. It loads the message list, lays out a notification slot,
 * the messages and a send area, and turns commands into sends, emoticon inserts, help dialogs and
 * group creation. The constructor registers the screen and its message model with the chat
 * control, contact registry and thumbnail cache and marks the contact as current; onDetach undoes
 * these registrations, so the two must stay paired. Contact and chat events are handled by queuing
 * small Runnable tasks on UiThread, which exchange placeholder spacers with the notification
 * label, notification bar or input field through insertItem. A background EmoticonListLoader fills
 * the emoticon list under the shared lock, and the picker waits on that lock until the list is
 * ready.
 */
package app.screens;

import java.util.Hashtable;
import java.util.Vector;

import app.anim.Animation;
import app.chat.ChatControl;
import app.chat.view.ConversationListComponent;
import app.chat.view.NotificationBar;
import app.chatui.AlertDialog;
import app.chatui.Spacer;
import app.chatui.ChatScreen;
import app.chatui.Screen;
import app.chatui.Ui;
import app.common.EpnsCommunicator;
import app.common.EpnsListener;
import event.ChatEvent;
import event.ContactAction;
import event.ContactEvent;
import layout.BorderLayout;
import app.group.CreateGroupController;
import app.event.Placement;
import app.event.PlacementListener;
import app.event.PositionListener;
import app.layout.NorthCenterSouthLayout;
import app.list.MessageListModel;
import app.messaging.MessageQueue;
import app.registration.ChatTextBox;
import app.registration.TimeSpinnerForm;
import chat2.Buddy;
import chat2.BuddyField;
import chat2.GroupChat;
import com.ralnerex.j2me.util.UiFactory;
import com.ralnerex.j2me.xms.KeyedValue;
import com.ralnerex.j2me.xms.XmsControl;
import listview.ListContainer;
import logging.AnalyticsLogger;
import ping.PingClient;
import ping.contact.PingChatControl;
import ping.contact.PingContactControl;
import ui.list.Button;
import ui.list.Container;
import ui.list.Dialog;
import ui.list.DialogButton;
import ui.list.Drawable;
import ui.list.Label;
import ui.list.UiThread;

public final class ConversationScreen extends Screen implements EpnsListener, PlacementListener, PositionListener {
    /**
     * The two animations differ only in their second flag; plainStyle goes with notices appearing
     * and with sending slowing, and boldStyle with the sending-resumed swap.
     */
    private static final Animation boldStyle = Animation.create(1, true, 300, false);
    private static final Animation plainStyle = Animation.create(1, false, 300, false);

    private final DialogButton helpItem = new DialogButton(localize("help", "Help"));
    private final ChatTextBox inputField;
    private final NotificationBar notificationBar = new NotificationBar();
    private final Label notificationLabel;
    private final ConversationListComponent messageList;
    /**
     * Zero-length array used only as a monitor shared with EmoticonListLoader; it guards
     * emoticonList and carries the wait/notifyAll handshake with showCharacterPicker.
     */
    private final byte[] lock;
    /**
     * Zero-height spacer in sendArea that MessageEventAction exchanges with notificationBar when
     * sending slows or resumes.
     */
    private final Drawable headerItem;
    /**
     * Zero-height spacer paired with inputField in sendArea by initInputArea and hideInputField.
     */
    private final Drawable sendItem;
    /**
     * Zero-height spacer at the top of contentList that the deleted and out-of-sync notices
     * exchange with notificationLabel.
     */
    private final Drawable footerItem;
    private final DialogButton errorItem;
    private final Container contentList;
    private final Buddy contact;
    /**
     * Key of the shown contact; it filters contact updates, addresses outgoing messages and is
     * used to re-read the Buddy from the registry.
     */
    private String contactId;
    /**
     * Assigned only by handleContactState for entries that are neither a contact nor a group; the
     * help dialog shows it.
     */
    private String helpText;
    private Label titleLabel;
    private Label subtitleLabel;
    private DialogButton clearCommand;
    private ListContainer emoticonList;
    private UiFactory uiFactory;
    private Container sendArea;
    private GroupChat group;
    /**
     * Kept so onDetach can detach an open picker as well.
     */
    private SelectContactsScreen participantPicker;
    /**
     * Shows the group-creation timer started in onBatch until onTopicItems, onTag or onItems
     * dismisses it.
     */
    private TimeSpinnerForm statusDisplay;

    public ConversationScreen(Buddy contact) {
        notificationLabel = new Label();
        notificationLabel.setStyleName("DeletedContactNotification");
        lock = new byte[0];
        uiFactory = new UiFactory();

        headerItem = new Spacer(0);
        sendItem = new Spacer(0);
        footerItem = new Spacer(0);
        errorItem = new DialogButton("Top err");
        statusDisplay = new TimeSpinnerForm();

        // The contact is checked after the fields above are built, but before the loader thread
        // starts or any contact method runs.
        if (contact == null) {
            throw new NullPointerException("Contact cannot be null");
        }
        // Builds the emoticon list in the background; showCharacterPicker blocks on lock until it
        // is stored.
        new EmoticonListLoader(this).start();
        this.contact = contact;
        PingClient client = XmsControl.requireInstance().client;
        PingContactControl contactRegistry = (PingContactControl) client.getContactControl();
        contactId = contact.getKey();
        // Publishes this contact's key as the chat control's current key; onDetach sets it back to
        // null.
        setCurrentContact(contactId);
        inputField = new ChatTextBox();
        messageList = new ConversationListComponent();
        MessageListModel model = messageList.model;
        if (contactId == null) {
            throw new IllegalArgumentException();
        }
        // Point the model at this contact and drop any earlier messages before loading, so another
        // conversation's messages never remain in the list.
        model.userId = contactId;
        model.messages.removeAllElements();
        model.loadMessages(true);
        // sendArea starts with just the sendItem and headerItem spacers; the input field reaches
        // it through initInputArea.
        sendArea = new Container(new BorderLayout(2));
        sendArea.add(sendItem);
        sendArea.add(headerItem);
        // Each registration from here down has a matching removal in onDetach; adding one here
        // means removing it there too.
        getContactRegistry().addListener(this);
        ChatControl chatControl = XmsControl.requireInstance().client.getChatControl();
        chatControl.addListener(this);
        chatControl.addListener(messageList.model);
        inputField.addPositionListener(this);
        XmsControl.requireInstance().thumbnailCache.addObserver(this);
        XmsControl.requireInstance().thumbnailCache.addObserver(messageList.model);
        // contentList order is the footerItem placeholder, then the messages, then sendArea.
        contentList = new Container(new NorthCenterSouthLayout());
        contentList.add(footerItem);
        contentList.add(messageList);
        contentList.add(sendArea);
        setContent(contentList);
        // Asks the registry to refresh the contact before its flags are read below.
        contactRegistry.refreshContact(contact);
        // An auto-added entry has its autoAddTime cleared and is saved persistently as soon as its
        // conversation is opened.
        if (contact.isAutoAdded()) {
            contact.set(BuddyField.autoAddTime, null);
            contactRegistry.putContactPersist(contact);
        }
        // Decides whether the input area is shown or a deleted or out-of-sync notice appears; that
        // UI work is queued, not run inline.
        handleContactState(contact);
        // Groups also need their GroupChat for the top bar texts and the input-disable check.
        if (contact.isGroup()) {
            group = EpnsCommunicator.findGroupChat(client, contact.getKey());
            refreshGroupState();
        }
        setTitle(contactRegistry.getDisplayName(contact));
    }

    /**
     * Input is disabled only when both hold: at most one member is left and the message queue
     * reports the conversation complete. For example, one member but an incomplete conversation
     * leaves input as is; this method never re-enables it.
     */
    private void refreshGroupState() {
        if (group.getContacts().size() <= 1 &&
                ((MessageQueue) getChatControl().getServiceFactory()).
                        isConversationComplete(group.getConversationId())) {
            disableInput();
        }
    }

    protected final void keyPressed(int keyCode) {
        // The key is first mapped to an abstract action; actions 6 and 1, or any key while the
        // input field is blocked, are ignored here.
        int action = UiThread.getInstance().getKeyAction(keyCode);
        // other keys move the focus to the input field unless the current item handles them
        if (!inputField.isBlocked() && action != 6 && action != 1) {
            // Focus stays put when the chat screen's current item takes input itself.
            boolean focusRequired = true;
            ChatScreen chatScreen = this.chatScreen;
            Drawable currentItem;
            if (chatScreen != null &&
                    (currentItem = chatScreen.getCurrentItem()) != null &&
                    currentItem.handlesInput()) {
                focusRequired = false;
            }

            if (focusRequired) {
                messageList.resetScroll();
                this.chatScreen.setFocus(inputField);
            }
        }
    }

    /**
     * Contacts and groups get the normal input area. Other entries that are account-deleted or out
     * of sync get the out-of-sync notice with input hidden, deleted ones get the deleted notice
     * plus an input area, and all such non-contacts get help text and the help command.
     */
    private void handleContactState(Buddy contact) {
        if (contact.isContact() || contact.isGroup()) {
            UiThread.getInstance().enqueue(new ContactDeletedAction(this));
        } else {
            if (!contact.isAccountDeleted() && !contact.isOutOfSync()) {
                if (contact.isDeleted()) {
                    UiThread.getInstance().enqueue(new ContactDeletedCleanup(this));
                } else {
                    contact.isRejected();
                }
            } else {
                showDeletedNotice();
            }
            helpText = localize("contactDeletedHelpTitle", "x") + "\n" + localize("contactDeletedHelpText", "x");
            this.addCommand(this.helpItem);
            return;
        }
    }

    /**
     * Turns the field off for editing, focus and the send command; initInputArea restores focus
     * and sending.
     */
    private void disableInput() {
        inputField.setEnabled(false);
        inputField.focusable = false;
        inputField.setSendEnabled(false);
    }

    /**
     * Dispatches on which command object fired, compared by identity; anything not handled here
     * goes to the superclass.
     */
    public final void onAction(Placement action) {
        Drawable source = action.getDrawable();
        DialogButton layer;
        // A placement with no command, or one already consumed as ClearCommand does, is ignored.
        if ((layer = action.getCommand()) == null || action.consumed) {
            return;
        }
        if (inputField.getSendCommand() == layer) {
            String message;
            // Text that is empty after compacting sends nothing and leaves the field unchanged.
            if ((message = inputField.getTextCompacted()).length() > 0) {
                String groupId = null;
                // Group conversations are addressed through the contact's lastConversation value;
                // one-to-one chats pass a null group id.
                if (contact != null && contact.isGroup()) {
                    groupId = contact.getString(BuddyField.lastConversation);
                }
                getChatControl().sendChatMessage(groupId, contactId, message);
                // The field is cleared only after sendChatMessage returns.
                inputField.setText("");
            }
        } else if (inputField.getEmoticonCommand() == layer) {
            // Blocks until the picker closes; -1 means cancelled or nothing chosen, otherwise the
            // code is inserted as a single char.
            int character = showCharacterPicker();
            if (character != -1) {
                String emoticon = String.valueOf((char) character);
                inputField.insertText(emoticon);
            }
        } else if (inputField.getGroupMembersCommand() == layer) {
            GroupInfoScreen infoScreen = new GroupInfoScreen(group);
            Ui.prepare();
            Ui.show(infoScreen, chatScreen);
        } else if (helpItem == layer || notificationLabel == source) {
            AlertDialog dialog = new AlertDialog(localize("help", "Help"), helpText);
            DialogButton okButton = new DialogButton(localize("ok", "OK"));
            dialog.addCommand(okButton);
            dialog.show();
        } else if (inputField.getAddContactCommand() == layer) {
            // The picker starts with the current contact's key already chosen, is capped at the
            // maximum group size, and gets this screen as its callback.
            Vector jidList = new Vector();
            jidList.addElement(contact.getKey());
            participantPicker = new SelectContactsScreen(jidList, this,
                    EpnsCommunicator.getMaxGroupParticipants());
            Ui.prepare();
            Ui.show(participantPicker, chatScreen);
        } else if (errorItem == layer) {
            // If contentList still holds footerItem, the out-of-sync notice is queued; otherwise
            // ContactNotFoundAction is queued.
            boolean contentVisible = contentList.contains(footerItem);
            if (contentVisible) {
                showDeletedNotice();
            } else {
                UiThread.getInstance().enqueue(new ContactNotFoundAction(this));
            }
        } else {
            super.onAction(action);
        }
    }

    /**
     * Detaches any open participant picker, clears the current contact key and removes this screen
     * and the message model from the chat control, input field, contact registry and thumbnail
     * cache.
     */
    protected final void onDetach() {
        if (participantPicker != null) {
            participantPicker.onDetach();
        }
        setCurrentContact(null);
        XmsControl xc = XmsControl.requireInstance();
        ChatControl chatControl = xc.client.getChatControl();
        chatControl.removeListener(this);
        chatControl.removeListener(messageList.model);
        inputField.removeListener(this);
        getContactRegistry().removeListener(this);
        xc.thumbnailCache.removeObserver(this);
        xc.thumbnailCache.removeObserver(messageList.model);
    }

    /**
     * Queues ContactOutOfSyncAction, which shows the out-of-sync text and hides the input field.
     */
    private void showDeletedNotice() {
        UiThread.getInstance().enqueue(new ContactOutOfSyncAction(this));
    }

    /**
     * form.replaceWith runs only when the anchor has no parent; chatScreen must be non-null, since
     * it is refreshed in every case.
     */
    private void insertItem(Container form, Drawable newItem, Drawable anchor, Animation animation) {
        if (anchor.parent == null) {
            form.replaceWith(newItem, anchor, animation);
        }
        chatScreen.refresh();
    }

    /**
     * Chat events are not handled inline; each one is wrapped in a MessageEventAction and run on
     * UiThread.
     */
    public final void onChunk(ChatEvent event) {
        UiThread.getInstance().enqueue(new MessageEventAction(this, event));
    }

    private static PingContactControl getContactRegistry() {
        return (PingContactControl) XmsControl.requireInstance().client.
                getContactControl();
    }

    private static PingChatControl getChatControl() {
        return (PingChatControl) XmsControl.requireInstance().client.
                getChatControl();
    }

    /**
     * Groups get a custom top bar of a title and a subtitle label filled by updateTopBarTexts;
     * other contacts keep the default header.
     */
    protected final Drawable buildHeader() {
        if (contact.isGroup()) {
            Container layout = new Container(new BorderLayout(2));
            titleLabel = new Label();
            titleLabel.setStyleName("ScreenTopBarTitle");
            titleLabel.getStyle().setAnchor(4);
            subtitleLabel = new Label();
            subtitleLabel.setStyleName("ScreenTopBarSubtitle");
            subtitleLabel.getStyle().setAnchor(4);
            layout.add(titleLabel);
            layout.add(subtitleLabel);
            layout.setStyleName("ScreenTopBar");
            updateTopBarTexts();
            return layout;
        } else {
            return super.buildHeader();
        }
    }

    /**
     * With a group title, the title shows the group name, the subtitle shows the contact's display
     * name and the padding is 2,2,0,0; without one, the title shows the display name, the subtitle
     * is empty and the padding is 8,8,0,0. buildHeader must already have created titleLabel and
     * added it to its layout, and group must be set.
     */
    private void updateTopBarTexts() {
        String groupName = group.getTitle();
        String contactName = getContactRegistry().getDisplayName(contact);
        if (groupName != null) {
            titleLabel.setText(groupName);
            subtitleLabel.setText(contactName);
            titleLabel.parent.getStyle().setPadding(2, 2, 0, 0);
        } else {
            titleLabel.setText(contactName);
            subtitleLabel.setText("");
            titleLabel.parent.getStyle().setPadding(8, 8, 0, 0);
        }
        if (chatScreen != null) {
            chatScreen.refresh();
        }
    }

    /**
     * Only contactUpdate events for this screen's own contactId re-run handleContactState, using
     * the Buddy freshly read from the registry; all other requests are ignored.
     */
    public final void onRequest(ContactEvent request) {
        if (request.getSource() == ContactAction.contactUpdate) {
            String resultContactId = EpnsCommunicator.getContactId(request);
            if (contactId != null && contactId.equals(resultContactId)) {
                Buddy updatedContact = getContactRegistry().
                        getBuddy(contactId);
                handleContactState(updatedContact);
            }
        }
    }

    /**
     * The chat control is also a KeyedValue; the constructor sets its key to the open
     * conversation's contact and onDetach sets it to null.
     */
    private static void setCurrentContact(String contactId) {
        KeyedValue chatControl = (KeyedValue) XmsControl.requireInstance().
                client.getChatControl();
        chatControl.setKey(contactId);
    }

    /**
     * Waits on lock until EmoticonListLoader has stored the list, looping on each wakeup and
     * ignoring interrupts, then shows the modal dialog while still holding the lock.
     */
    private int showCharacterPicker() {
        DialogButton cancelButton = new DialogButton(localize("cancel", "Cancel"));
        DialogButton selectedButton;
        synchronized (lock) {
            while (emoticonList == null) {
                try {
                    lock.wait();
                } catch (InterruptedException ignored) {
                }
            }
            Dialog dialog = UiFactory.createForm(localize("select", "Select"));
            dialog.addCommand(cancelButton);
            dialog.add("Center", emoticonList);
            selectedButton = dialog.showAndWait();
        }
        // Returns the id of the selected button, which the loader set from the hex emoticon key;
        // cancel or no selection returns -1.
        return selectedButton != null && selectedButton != cancelButton ?
                ((Button) emoticonList.getSelectedItem()).
                        getButton().id : -1;
    }

    /**
     * Runs when the input field reports a position change and rebuilds the command before the last
     * one: a new ClearCommand while the field has text, or a back-labelled rightCommand when it is
     * empty.
     */
    public final void onMove(int x, int y) {
        String inputText = inputField.getInputText();
        if (chatScreen != null) {
            // Both old commands are removed first, so only one of the two is present afterwards.
            chatScreen.removeCommand(clearCommand);
            if (chatScreen != null) {
                chatScreen.removeCommand(rightCommand);
            }
            if (inputText.length() != 0) {
                ChatScreen scr = chatScreen;
                String clearLabel = localize("clear", "x");
                clearCommand = new ClearCommand(this, clearLabel);
                // Insert just before the last command, so with three commands it goes at index 2;
                // with none, it is simply appended.
                if (scr.commandCount() == 0) {
                    scr.addCommand(clearCommand);
                } else {
                    scr.addCommand(clearCommand, scr.commandCount() - 1);
                }
            } else if (chatScreen != null) {
                rightCommand = new DialogButton(backLabel);
                if (chatScreen.commandCount() == 0) {
                    chatScreen.addCommand(rightCommand);
                } else {
                    chatScreen.addCommand(rightCommand, chatScreen.commandCount() - 1);
                }
            }
        }
        inputField.refreshCommands();
    }

    /**
     * Shows the group-creation timer and starts CreateGroupController for the chosen ids, with
     * this screen as its listener.
     */
    public final void onBatch(Vector jidList) {
        String statusText = localize("creatingGroup", "Creating group");
        statusDisplay.showTimer(statusText);
        PingChatControl chatControl = getChatControl();
        new CreateGroupController(chatControl, this).begin(jidList);
    }

    /**
     * Fills the first %d of the localized template with errorCode, so 10 gives "...Group
     * Conversation is 10", and shows it as an error dialog without dismissing the timer.
     */
    public final void onCode(int errorCode) {
        String template = localize("participantLimitReached", "The limit on the number of participants for a Group Conversation is %d");
        String errorMessage = EpnsCommunicator.replaceFirst(template, "%d",
                String.valueOf(errorCode));
        XmsControl.requireInstance().errorHandler.showErrorDialog(errorMessage, false);
    }

    /**
     * An empty vector shows nothing. One name replaces the first %@ of the single-participant
     * message, and two or more give a formatted list followed by a space and the plural phrase.
     */
    static void reportUnsupportedParticipants(Vector unsupportedContacts) {
        if (unsupportedContacts.size() > 0) {
            Vector names = EpnsCommunicator.getFormattedNames(unsupportedContacts);
            String errorMessage;
            if (names.size() == 1) {
                errorMessage = EpnsCommunicator.replaceFirst(localize("participantUnsupported", "x"),
                        "%@", (String) names.elementAt(0));
            } else {
                String verb = localize("participantsUnsupported", "x");
                errorMessage = new StringBuffer().
                        append(EpnsCommunicator.buildParticipantList(names, false)).append(" ").
                        append(verb).toString();
            }
            XmsControl.requireInstance().errorHandler.showErrorDialog(errorMessage,
                    false);
        }
    }

    /**
     * Dismisses the timer, then looks up the new group in the contact control by its group id. If
     * it is found, a creation analytics event is logged and ContactRefreshTask is queued;
     * otherwise a failure dialog is shown.
     */
    public final void onTopicItems(GroupChat groupChat, Vector unsupportedContacts) {
        statusDisplay.dismiss();
        Buddy contact;
        if ((contact = (Buddy) XmsControl.requireInstance().
                client.getContactControl().getContact(groupChat.getGroupId())) != null) {
            // Counts are stored as strings, so 3 members and 1 incompatible contact become "3" and
            // "1".
            Hashtable properties = new Hashtable(2);
            properties.put("Group Size", groupChat.getContacts().size() +
                    "");
            properties.put("Incompatible contacts", unsupportedContacts.size() +
                    "");
            properties.put("Source of creation", "Group was created from 1-1 conversation");
            AnalyticsLogger.getInstance().onRecord("EVENT_GROUP_CONVERSATION_CREATED", properties);
            UiThread.getInstance().enqueue(new ContactRefreshTask(this,
                    contact, unsupportedContacts));
        } else {
            String errorMessage = localize("groupCreationFailed", "Failed to create Group Conversation");
            XmsControl.requireInstance().errorHandler.showErrorDialog(errorMessage,
                    false);
        }
    }

    public final void onTag(String errorMessage) {
        statusDisplay.dismiss();
        XmsControl.requireInstance().errorHandler.showErrorDialog(errorMessage, false);
    }

    public final void onItems(Vector unsupportedContacts) {
        statusDisplay.dismiss();
        reportUnsupportedParticipants(unsupportedContacts);
    }

    /**
     * Puts the input back into working order: passes sendItem and inputField to insertItem for
     * sendArea, which acts only when inputField has no parent, resets hint, text and style,
     * reattaches this screen as listener, and re-enables focus and sending.
     */
    void initInputArea() {
        insertItem(sendArea, sendItem, inputField, null);
        inputField.setHint(localize("typehint", "x"));
        inputField.reset();
        inputField.setStyleName("ConversationTextField");
        inputField.setListener(this);
        inputField.focusable = true;
        inputField.setSendEnabled(true);
        // The Buddy is re-read from the registry so the group flag and the add-contact permission,
        // allowed only for auto-added entries, match its current state before the commands are
        // refreshed.
        Buddy contact = getContactRegistry().getBuddy(contactId);
        inputField.setGroupChat(contact.isGroup());
        inputField.setAddContactAllowed(EpnsCommunicator.isAutoAdded(contact));
        inputField.refreshCommands();
    }

    void addFieldToForm(Container form, Drawable field, Drawable stateIcon, Animation fadeAnimation) {
        insertItem(form, field, stateIcon, fadeAnimation);
    }

    static void openConversation(ConversationScreen current, Buddy contact) {
        Ui.prepare();
        Ui.replace(current, new ConversationScreen(contact), XmsControl.requireInstance().mainScreen);
    }

    /**
     * notificationLabel and footerItem go to insertItem with plainStyle, so contentList changes
     * only while notificationLabel has no parent.
     */
    void showContactDeleted() {
        String notificationText = localize("contactDeletedOnBE", "x");
        notificationLabel.setText(notificationText);
        insertItem(contentList, footerItem, notificationLabel, plainStyle);
    }

    /**
     * Same exchange as showContactDeleted, with the out-of-sync text instead.
     */
    void showContactOutOfSync() {
        String notificationText = localize("contactOutOfSync", "x");
        notificationLabel.setText(notificationText);
        insertItem(contentList, footerItem, notificationLabel, plainStyle);
    }

    /**
     * Input is disabled in every case; the field is selected and swapped with sendItem only while
     * sendArea holds it.
     */
    void hideInputField() {
        disableInput();
        if (sendArea.contains(inputField)) {
            inputField.select();
            insertItem(sendArea, inputField, sendItem, null);
        }
    }

    /**
     * The static accessors below give this package's Runnable and Thread helpers access to private
     * state; setGroup and setEmoticonList return the value they store.
     */
    static ChatScreen getChatScreen(ConversationScreen screen) {
        return screen.chatScreen;
    }

    static Container getContentList(ConversationScreen screen) {
        return screen.contentList;
    }

    static Label getNotificationLabel(ConversationScreen screen) {
        return screen.notificationLabel;
    }

    static Drawable getFooterItem(ConversationScreen screen) {
        return screen.footerItem;
    }

    static Container getSendArea(ConversationScreen screen) {
        return screen.sendArea;
    }

    static Drawable getHeaderItem(ConversationScreen screen) {
        return screen.headerItem;
    }

    static NotificationBar getNotificationBar(ConversationScreen screen) {
        return screen.notificationBar;
    }

    static Animation getPlainStyle() {
        return plainStyle;
    }

    static Animation getBoldStyle() {
        return boldStyle;
    }

    static ConversationListComponent getMessageList(ConversationScreen screen) {
        return screen.messageList;
    }

    static Buddy getContact(ConversationScreen screen) {
        return screen.contact;
    }

    static GroupChat setGroup(ConversationScreen screen, GroupChat group) {
        screen.group = group;
        return group;
    }

    /**
     * Requires group to be set and the group header to be built, since updateTopBarTexts reads
     * group and titleLabel.
     */
    static void refreshAndCheck(ConversationScreen screen) {
        screen.updateTopBarTexts();
        screen.refreshGroupState();
    }

    static byte[] getLock(ConversationScreen screen) {
        return screen.lock;
    }

    /**
     * Called by EmoticonListLoader while it holds lock, so showCharacterPicker sees the value once
     * notifyAll wakes it.
     */
    static ListContainer setEmoticonList(ConversationScreen screen, ListContainer emoticonList) {
        screen.emoticonList = emoticonList;
        return emoticonList;
    }

    static ChatTextBox getInputField(ConversationScreen screen) {
        return screen.inputField;
    }
}
