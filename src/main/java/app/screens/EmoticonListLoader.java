/*
 * Background thread that turns the icon cache's emoticon table into a grid of focusable buttons
 * for the conversation's character picker. It holds the screen's lock for the whole build, stores
 * the list and then calls notifyAll, so a waiting showCharacterPicker can go on.
 */
package app.screens;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.chatui.IconCache;
import com.ralnerex.j2me.util.UiFactory;
import ui.list.Button;
import ui.list.DialogButton;
import ui.list.Image2;

final class EmoticonListLoader extends Thread {
    private final ConversationScreen screen;

    EmoticonListLoader(ConversationScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        synchronized (ConversationScreen.getLock(this.screen)) {
            Hashtable table = IconCache.getInstance().getEmoticons();
            Vector drawables = new Vector();
            Enumeration keys = table.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                // Keys are hex code points; for example "263A" parses to 9786, which becomes the
                // button id the picker returns.
                int code = Integer.parseInt(key, 16);
                Image2 icon = (Image2) table.get(key);
                Button item = new Button(new DialogButton("", code));
                item.focusable = true;
                item.setImage(icon);
                UiFactory.applyButtonColors(item);
                drawables.addElement(item);
            }
            ConversationScreen.setEmoticonList(this.screen,
                    UiFactory.createList(drawables, 3, 3));
            // wake a picker that is already waiting for the list
            ConversationScreen.getLock(this.screen).notifyAll();
        }
    }
}
