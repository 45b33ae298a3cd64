/*
 * Drives the one-to-one chat screens of a running app whose user, Anna, has two friends, Bob and
 * Carl, through the static helpers of RegisteredApp. Setup starts the app, creates the friends and
 * adds a chat listener that records each message added as pending, with its status at that moment;
 * message looks these up by text. The steps run in name order on shared screen state. a_ lists
 * Bob's chat after his message, b_ opens his conversation, and the later steps type, send, receive
 * and click in that same conversation.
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
import static com.ralnerex.j2me.xms.RegisteredApp.pixels;
import static com.ralnerex.j2me.xms.RegisteredApp.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Vector;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.chat.view.ChatListScreen;
import app.chat.view.ContactListScreen;
import app.chat.view.ConversationListComponent;
import app.chat.view.WrappedTextField;
import app.chatui.Screen;
import app.common.EpnsListener;
import app.emoticon.EmoticonParser;
import app.registration.ChatTextBox;
import chat.ChatMessage;
import chat.ChatSummary;
import chat.MediaChatMessage;
import chat2.Buddy;
import com.ralnerex.j2me.xms.RegisteredApp;
import com.ralnerex.j2me.xms.RegisteredApp.User;
import event.ChatEvent;
import event.ChatMessageAction;
import ping.contact.PingContactControl;
import ui.list.Drawable;
import ui.list.Form;
import ui.list.ListBox;
import ui.list.UiThread;

/**
 * The 1:1 chat jobs in the running app of a registered user (Anna) with two contacts (Bob, Carl) who are clients of
 * the chat server stand-in: the Messages tab (J20), the Contacts tab (J21), opening a conversation (J22), sending
 * (J23), emoticons (J24), receiving (J25), picture thumbnails (J26) and the full picture (J27). The steps run in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConversationJobsTest {
    static User bob, carl;
    /**
     * Each entry is {message, status when added}. The status is copied into an Integer because the
     * message object itself changes later, for example from 2 to 1 in d_.
     */
    static final Vector added = new Vector();

    @BeforeClass
    public static void annaWithBobAndCarl() throws Exception {
        RegisteredApp.start();
        // Carl is created before Bob, so the order checked in b_ is not creation order.
        carl = RegisteredApp.friend("Carl");
        bob = RegisteredApp.friend("Bob");
        control.client.getChatControl().addListener(new EpnsListener() {
            public void onChunk(ChatEvent event) {
                // Only chatMessageAddedPending events are kept; any other event reaching the
                // listener is ignored.
                if (event.getSource() == ChatMessageAction.chatMessageAddedPending) {
                    added.addElement(new Object[] {event.getData(), new Integer(((ChatMessage) event.getData()).getStatus())});
                }
            }
        });
    }

    @AfterClass
    public static void stop() {
        RegisteredApp.stop();
    }

    /** Whose conversation is shown. */
    static String openContact() {
        // Null when no conversation is shown; otherwise the user id held by the conversation's
        // model.
        ConversationListComponent messages = (ConversationListComponent) find(ConversationListComponent.class);
        return messages == null ? null : messages.model.userId;
    }

    static ChatMessage message(String text) {
        // Returns the earliest recorded message containing the text, or null. It is a substring
        // match, so the text need not be the whole message.
        for (int i = 0; i < added.size(); i++) {
            Object[] m = (Object[]) added.elementAt(i);
            if (((ChatMessage) m[0]).getMessage().indexOf(text) >= 0) {
                return (ChatMessage) m[0];
            }
        }
        return null;
    }

    @Test
    public void a_j20TheMessagesTabListsAChatAsItsMessageComesWithPreviewAndUnreadMark() throws Exception {
        final ListBox chats = (ListBox) find(ChatListScreen.class);
        bob.send(me(), "Anna, are you there?", "b-1");
        await("Bob's chat is listed", () -> chats.getModel().getSize() == 1);
        ChatSummary chat = (ChatSummary) chats.getModel().getValue(0);
        assertEquals("Anna, are you there?", chat.getLastMessage().getMessage());
        assertEquals(1, chat.getUnreadCount());
        // Takes the thread named UiThread; if several have that name the last one seen is used,
        // and if none does, ui stays null.
        Thread ui = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            ui = "UiThread".equals(t.getName()) ? t : ui;
        }
        ThreadMXBean cpu = ManagementFactory.getThreadMXBean();
        long before = cpu.getThreadCpuTime(ui.getId());
        Thread.sleep(1000);
        long idle = cpu.getThreadCpuTime(ui.getId()) - before;
        // Over one idle second the UI thread may use less than 200,000,000 ns of CPU, which is 200
        // ms or a fifth of the time; the message shows the figure in ms by dividing by 1,000,000.
        assertTrue("the idle screen is painted without pause: " + idle / 1000000 + " ms of 1000", idle < 200000000L);
    }

    @Test
    public void b_j21TheContactsTabListsTheContactsSortedAndOpensTheConversationOfTheSelectedOne() throws Exception {
        key(-4);
        ListBox contacts = (ListBox) find(ContactListScreen.class);
        PingContactControl book = (PingContactControl) control.client.getContactControl();
        // Two contacts, Bob Test before Carl Test, sorted by display name even though Carl was
        // added first.
        assertEquals(2, contacts.getModel().getSize());
        assertEquals("Bob Test", book.getDisplayName((Buddy) contacts.getModel().getValue(0)));
        assertEquals("Carl Test", book.getDisplayName((Buddy) contacts.getModel().getValue(1)));
        key(-5); // fire on the first row, as on a keypad
        await("Bob's conversation is open", () -> bob.id.equals(openContact()));
    }

    @Test
    public void c_j22TheOpenedConversationShowsItsHistoryAndMarksTheUnreadMessageReadOnTheServer() throws Exception {
        // The child count is read on the UI thread through onUi; one row means the history holds
        // only Bob's first message.
        await("the message is shown", () -> onUi(() -> find(ConversationListComponent.class) != null && ((ConversationListComponent) find(ConversationListComponent.class)).getChildCount() == 1));
        // Bob's push with the id b-1 must come back with Anna's id under from.
        assertEquals(me(), bob.push(204, "msgids", "b-1").get("from"));
    }

    @Test
    public void d_j23ATextSentIsPendingThenDeliveredAndClearDeletesBackwards() throws Exception {
        final ChatTextBox input = (ChatTextBox) find(ChatTextBox.class);
        // UiThread.send types the text into the box; Clear then removes one character from the
        // end, so Yes, here becomes Yes, her.
        UiThread.send(input, "Yes, here");
        await("typed", () -> input.getInputText().length() > 0);
        choose(Screen.localize("clear", "Clear"));
        assertEquals("Yes, her", input.getInputText());
        choose(Screen.localize("send", "Send"));
        await("sent", () -> message("Yes, her") != null);
        // The status recorded when the message was added is 2. After Bob's push with the text it
        // becomes 1, and the input box is empty again.
        assertEquals(2, ((Integer) ((Object[]) added.lastElement())[1]).intValue());
        bob.push(200, "message", "Yes, her");
        await("delivered", () -> message("Yes, her").getStatus() == 1);
        assertEquals("", input.getInputText());
    }

    @Test
    public void e_j24AnEmoticonPickedIsInsertedAndSentAndOneReceivedAsCodeIsDrawnAsItsImage() throws Exception {
        Form conversation = shown();
        // The command with an empty label opens the emoticon picker; keys -2 and then -5 choose an
        // entry and return to the conversation.
        choose("");
        await("the emoticon picker", () -> shown() != conversation);
        key(-2);
        key(-5);
        await("back in the conversation", () -> shown() == conversation);
        String text = ((ChatTextBox) find(ChatTextBox.class)).getInputText();
        // The first typed character must be one that EmoticonParser reports as an emoticon
        // character.
        assertTrue(text, text.length() > 0 && EmoticonParser.getInstance().isEmoticonChar(text.charAt(0)));
        final ChatTextBox input = (ChatTextBox) find(ChatTextBox.class);
        UiThread.getInstance().post(() -> input.handleKey(-54)); // the picker's own key: its symbols
        await("the symbol picker", () -> shown() != conversation);
        key(-2);
        key(-5);
        await("back in the conversation", () -> shown() == conversation);
        text = input.getInputText();
        // The last typed character must occur in the box's keyChars.
        assertTrue(text, new String(input.keyChars).indexOf(text.charAt(text.length() - 1)) >= 0);
        // Counts pixels of colour 0xFED429 before Bob's :) arrives; afterwards at least 51 more
        // must be drawn.
        int yellow = pixels(0xFED429);
        bob.send(me(), "Nice :)", "b-2");
        await("the smiley is drawn", () -> pixels(0xFED429) > yellow + 50);
    }

    /**
     * The timeout makes a wrapping loop that never ends fail within 10 s instead of hanging the
     * run.
     */
    @Test(timeout = 10000)
    public void e2_j22AWordWiderThanANarrowRowIsCutAfterItsFirstCharacter() {
        WrappedTextField field = new WrappedTextField();
        field.setText("WWWW");
        // The width is one W plus 3 pixels, so each row holds one W and WWWW needs 4 rows of font
        // height.
        field.setWidth(field.getStyle().font.charWidth('W') + 3); // one W fits
        assertEquals(4, field.getPreferredSize().height / field.getStyle().font.getHeight());
    }

    @Test
    public void f_j25AMessageReceivedWhileConnectedIsShownInTheOpenConversationWrappedOverItsLines() throws Exception {
        final ConversationListComponent list = (ConversationListComponent) find(ConversationListComponent.class);
        // rows is read on the UI thread, and the new message becomes the child at index rows.
        int rows = onUi(list::getChildCount);
        bob.send(me(), "See you at the station tomorrow, the train leaves at nine so please be there on time", "b-3");
        await("the message is added", () -> onUi(list::getChildCount) == rows + 1);
        // The row's height must exceed two font lines, so the long text wraps over at least three.
        await("its row takes its lines", () -> onUi(() -> list.getChild(rows).getHeight() > 2 * list.getChild(rows).getStyle().font.getHeight()));
        bob.push(204, "msgids", "b-3");
    }

    @Test
    public void g_j26AndJ27APictureThumbnailIsDownloadedAndCachedAClickDownloadsThePictureAndTheNextShowsIt() throws Exception {
        // The server sends Anna a picture message from Bob, with the file
        // src/test/resources/picture.jpg and the caption Sunset.
        RegisteredApp.server.command("picture " + me() + " " + bob.id + " src/test/resources/picture.jpg Sunset");
        final MediaChatMessage[] picture = new MediaChatMessage[1];
        // The array lets the lambda store the message it found for the waits that follow.
        await("the picture message", () -> (picture[0] = (MediaChatMessage) message("Sunset")) != null);
        await("the thumbnail is cached", () -> control.thumbnailCache.hasThumbnail(picture[0]));
        bob.push(204, "msgids", picture[0].getMessageId()); // read once its thumbnail is shown
        final ConversationListComponent list = (ConversationListComponent) find(ConversationListComponent.class);
        // A Supplier, so each click finds the last row at that moment rather than a row fixed now.
        Supplier<Drawable> newest = () -> list.getChild(list.getChildCount() - 1);
        click(newest, -1);
        // The first click starts the download, and the step waits for downloader status 3 before
        // clicking again.
        await("downloaded", () -> control.getMediaDownloader().getStatus(picture[0]) == 3);
        Form conversation = shown();
        click(newest, -1);
        // The second click must show another form with more than 2000 pixels of colour 0xFF0000.
        await("shown full screen", () -> shown() != conversation && pixels(0xFF0000) > 2000);
    }
}
