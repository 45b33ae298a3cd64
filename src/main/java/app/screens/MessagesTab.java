/*
 * Main tab that hosts a ChatListScreen. Its localized messages title and its normal and selected
 * tab icons come from the string resources.
 */
package app.screens;

import app.chat.view.ChatListScreen;
import com.ralnerex.j2me.xms.XmsMIDlet;
import resources.Strings;

public final class MessagesTab extends MainTabScreen {
    public MessagesTab(final XmsMIDlet xmsMIDlet) {
        super(xmsMIDlet);
        this.add(new ChatListScreen());
        this.setTitle(Strings.getInstance().get("messages", "Messages"));
        this.setTabIcons(Strings.getInstance().getImage("tabIconMessagesImage"), Strings.getInstance().getImage("tabIconMessagesSelectedImage"));
    }

    @Override
    protected final boolean allowsBack() {
        return false;
    }
}
