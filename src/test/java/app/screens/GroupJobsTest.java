/*
 * Drives the running app of the registered user Anna through group tasks, in name order, on one
 * app started once before all steps. The peers Bob, Carl, Dan and Eve act from the server side,
 * sending messages and returning what they received. Each step relies on the screen the previous
 * one leaves: the group conversation opened by the first step is read back through openContact by
 * later steps. The helpers book, openContact and pick read the client's contact control and the
 * shown conversation, and toggle rows in the contact picker.
 */
package app.screens;

import static com.ralnerex.j2me.xms.RegisteredApp.await;
import static com.ralnerex.j2me.xms.RegisteredApp.choose;
import static com.ralnerex.j2me.xms.RegisteredApp.click;
import static com.ralnerex.j2me.xms.RegisteredApp.control;
import static com.ralnerex.j2me.xms.RegisteredApp.find;
import static com.ralnerex.j2me.xms.RegisteredApp.key;
import static com.ralnerex.j2me.xms.RegisteredApp.me;
import static com.ralnerex.j2me.xms.RegisteredApp.onUi;
import static com.ralnerex.j2me.xms.RegisteredApp.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.chat.view.ChatListScreen;
import app.chat.view.ConversationListComponent;
import app.chat.view.SelectableContactList;
import app.chatui.AlertDialog;
import app.chatui.Screen;
import app.common.EpnsListener;
import app.group.CreateGroupController;
import app.registration.ChatTextBox;
import chat.ChatSummary;
import chat2.Buddy;
import chat2.BuddyField;
import chat2.GroupChat;
import com.ralnerex.j2me.xms.RegisteredApp;
import com.ralnerex.j2me.xms.RegisteredApp.User;
import ping.contact.PingChatControl;
import ping.contact.PingContactControl;
import app.registration.ColoredButton;
import ui.list.ListBox;
import ui.list.TextLabel;
import ui.list.UiThread;

/**
 * The group jobs in the running app of a registered user (Anna) with four contacts who are clients of the chat server
 * stand-in: a group made from the chat with Bob (J28, within the size limit of the server settings; a creation the
 * server refuses with 513), its conversation with texts, a picture and the invitation to another group (J29), its
 * members shown and two added (J30). The steps run in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GroupJobsTest {
    /**
     * The four peer users, set once before the first test and shared by every step.
     */
    static User bob, carl, dan, eve;

    /**
     * Runs once for the class, so every step works on this one app and these four users.
     */
    @BeforeClass
    public static void annaWithFourContacts() throws Exception {
        RegisteredApp.start();
        bob = RegisteredApp.friend("Bob");
        carl = RegisteredApp.friend("Carl");
        dan = RegisteredApp.friend("Dan");
        eve = RegisteredApp.friend("Eve");
    }

    /**
     * Runs once after the last step and ends the app for the whole class.
     */
    @AfterClass
    public static void stop() {
        RegisteredApp.stop();
    }

    static PingContactControl book() {
        // The client's contact control, cast so steps can look buddies up by id and read the
        // visible contact order.
        return (PingContactControl) control.client.getContactControl();
    }

    /** Whose conversation is shown. */
    static String openContact() {
        // find gives null when no conversation list is on screen, so this returns null then, and
        // the await conditions below wait on that null.
        ConversationListComponent messages = (ConversationListComponent) find(ConversationListComponent.class);
        return messages == null ? null : messages.model.userId;
    }

    /** Selects the contact in the picker (its rows are the visible contacts) with the menu item of the list. */
    static void pick(final SelectableContactList list, String id) throws InterruptedException {
        // The picker's rows follow the visible contacts, so the buddy's index there is the row to
        // select; a contact that is not visible gives -1.
        final Buddy contact = book().getBuddy(id);
        final int index = book().getVisibleContacts().indexOf(contact);
        // Selection is posted to the UI thread that owns the widgets; choose(null) then fires the
        // list's menu item on that row, which toggles it, and the wait confirms the contact is now
        // in the selection.
        UiThread.getInstance().post(() -> list.selectIndex(index));
        choose(null);
        await(contact + " selected", () -> list.getSelected().contains(contact));
    }

    @Test
    public void a_j28AGroupFromTheChatWithBobWithinTheLimitOfTheServerSettings() throws Exception {
        key(-4);
        click(() -> find(ListBox.class), 10);
        // Opens a conversation from the list and waits until the shown one is Bob's.
        await("Bob's conversation is open", () -> bob.id.equals(openContact()));
        // With the group size limit set to 3, picking Carl and Dan to join the chat with Bob must
        // be refused with an alert.
        control.client.getSession().setProperty("e_settings:max_group_participants", "3");
        choose(Screen.localize("addContactToConv", "Add contact to conversation"));
        await("the contact picker", () -> find(SelectableContactList.class) != null);
        SelectableContactList picker = (SelectableContactList) find(SelectableContactList.class);
        pick(picker, carl.id);
        pick(picker, dan.id);
        choose(Screen.localize("add", "Add"));
        await("the limit is told", () -> shown() instanceof AlertDialog);
        // The alert text ends with the limit value set above, " 3".
        assertTrue(((TextLabel) find(TextLabel.class)).getText().endsWith(" 3"));
        choose(Screen.localize("ok", "OK"));
        // The limit is raised before the second Add so the smaller selection is not refused again.
        control.client.getSession().setProperty("e_settings:max_group_participants", "20");
        // Waiting for the same picker instance shows that the earlier selection survives the
        // alert.
        await("the picker again", () -> find(SelectableContactList.class) == picker);
        choose(null); // Dan off again: the selected row is his
        // Only two selected entries remain once Dan is unselected.
        await("Dan unselected", () -> picker.getSelected().size() == 2);
        choose(Screen.localize("add", "Add"));
        // Waits until the shown conversation belongs to a group buddy rather than Bob's one-to-one
        // chat.
        await("the group conversation is open", () -> openContact() != null && book().getBuddy(openContact()).isGroup());
        // The record Bob returns for the new group lists the participants comma-separated as Anna,
        // Bob, Carl, with Dan left out.
        assertEquals(me() + "," + bob.id + "," + carl.id, bob.push(600, "from", openContact()).get("participants"));
        carl.push(600, "from", openContact());
    }

    @Test
    public void b_j28AGroupTheServerRefusesEndsWithItsFailure() throws Exception {
        // A one-element array lets the anonymous listener hand the message back, since a captured
        // local must stay effectively final.
        final String[] told = new String[1];
        // The same buddy twice yields only one distinct other user, which matches the refusal text
        // asserted below.
        Vector twice = new Vector();
        twice.addElement(book().getBuddy(carl.id));
        twice.addElement(book().getBuddy(carl.id));
        // The controller is built directly instead of through the menus; begin starts the
        // creation, and onTag receives the failure text.
        new CreateGroupController((PingChatControl) control.client.getChatControl(), new EpnsListener() {
            public void onTag(String message) {
                told[0] = message;
            }
        }).begin(twice);
        await("the failure is told", () -> told[0] != null);
        assertTrue(told[0], told[0].endsWith("A group needs at least two other users"));
        // The failure is also shown as an alert, and OK returns to the group conversation left by
        // the first step.
        await("the error is shown too", () -> shown() instanceof AlertDialog);
        choose(Screen.localize("ok", "OK"));
        await("back in the group", () -> openContact() != null);
    }

    @Test
    public void c_j29GroupTextsAndPicturesArriveWithTheSenderAndTheTitleNamesTheMembers() throws Exception {
        // Relies on the group conversation that is still open from the earlier steps.
        final String group = openContact();
        final ConversationListComponent list = (ConversationListComponent) find(ConversationListComponent.class);
        // Children are counted on the UI thread before the two incoming items, so the wait below
        // expects exactly two more.
        int rows = onUi(list::getChildCount);
        bob.send(group, "Hi all", "g-1");
        // The server sends a picture from a test resource file into the group on Carl's behalf.
        RegisteredApp.server.command("picture " + group + " " + carl.id + " src/test/resources/picture.jpg");
        await("both are shown", () -> onUi(list::getChildCount) == rows + 2);
        // Types the text into the box and sends it; Carl's push call then looks for that text on
        // his side.
        UiThread.send(find(ChatTextBox.class), "Hello both");
        choose(Screen.localize("send", "Send"));
        carl.push(205, "message", "Hello both");
        // The group's description is built from the other members' names, without Anna: "Bob and
        // Carl".
        assertEquals("Bob and Carl", book().getBuddy(group).getString(BuddyField.DESCRIPTION));
    }

    @Test
    public void d_j29AnInvitationToAGroupOfBobBringsItsConversation() throws Exception {
        // Bob sends a raw create request as semicolon-separated key=value fields that name Anna
        // and Dan as participants.
        bob.send("e_action=create_group_conversation;e_groupname=Trip;e_topic=Trip;e_hidden=true;e_type=topic;e_participants=" + me() + "," + dan.id);
        // The new group's id is read from the field "from" in Bob's record whose groupname is
        // Trip.
        final String group = (String) bob.push(600, "groupname", "Trip").get("from");
        await("the group is listed", () -> {
            // lookup returns null until the app's message queue knows the group, so the wait also
            // covers its arrival.
            GroupChat chat = ((app.messaging.MessageQueue) control.client.getChatControl().getServiceFactory()).lookup(group);
            return chat != null && chat.getContacts().contains(dan.id);
        });
    }

    @Test
    public void e_j30TheMembersAreShownAndTwoAdded() throws Exception {
        // Reads the open conversation, which must still be the first group for the member counts
        // below.
        final String group = openContact();
        choose(Screen.localize("viewGroupMembers", "Show group members"));
        await("the members", () -> find(GroupMemberList.class) != null);
        final GroupMemberList members = (GroupMemberList) find(GroupMemberList.class);
        // The member list shows the other two members and does not include Anna.
        assertEquals(2, members.getModel().getSize());
        click(() -> find(ColoredButton.class), -1);
        await("the contact picker", () -> find(SelectableContactList.class) != null);
        SelectableContactList picker = (SelectableContactList) find(SelectableContactList.class);
        pick(picker, dan.id);
        pick(picker, eve.id);
        choose(Screen.localize("add", "Add"));
        // Eve's record from the group confirms she was added on the server side.
        eve.push(600, "from", group);
        // Four rows, Bob, Carl, Dan and Eve, show that the open member list updates in place.
        await("four members shown", () -> members.getModel().getSize() == 4);
        // With four other members the description names three of them and counts the rest: "Bob,
        // Carl, Dan and 1 more".
        assertEquals("Bob, Carl, Dan and 1 more", book().getBuddy(group).getString(BuddyField.DESCRIPTION));
    }
}
