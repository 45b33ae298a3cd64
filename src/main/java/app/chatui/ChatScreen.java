/*
 * Form that hosts a Screen inside a border-layout body panel, with the shared TitleBar added on
 * top when attached. setScreen wraps the screen's optional title and its content in a new panel,
 * puts it in the body's centre and replaces the form's buttons and command listener with the
 * screen's. Key events go to the current screen first, and key code 32 then goes to ChatKeys
 * instead of the form. Screens form a chain through the parent reference, which closeParent uses
 * to dismiss the parent.
 */
package app.chatui;

import com.ralnerex.j2me.xms.XmsControl;
import java.util.Enumeration;
import layout.BorderLayout;
import ui.layout.LayoutManager;
import ui.list.DialogButton;
import ui.list.Drawable;
import ui.list.Form;
import ui.list.Graphics;
import ui.list.Container;

public class ChatScreen extends Form {
  private Container body;
  private ChatScreen parent;
  Screen screen;

  public ChatScreen(ChatScreen p) {
    this("", p);
  }

  private ChatScreen(String title, ChatScreen p) {
    super(title);
    // The addBodyItem methods add to this container, which sits in the centre of the form's body
    // panel.
    this.body = new Container(new BorderLayout());
    this.parent = p;
    this.getBodyPanel().opaque = false;
    this.getBodyPanel().setFocusable(false);
    this.getBodyPanel().setLayout(new BorderLayout());
    this.getBodyPanel().add("Center", this.body);
    this.menu = new ChatMenu(this);
    this.showTitle = false;
  }

  public final ChatScreen getParent() {
    return this.parent;
  }

  public final void releaseScreen() {
    if (this.screen != null) this.screen.release();
  }

  public void attach() {
    super.attach();
    // One TitleBar instance is shared by all screens, so it is moved onto this form before the
    // form is shown.
    TitleBar.getInstance().showOn(this);
    Ui.getInstance().show(this);
  }

  public final void closeParent() {
    if (this.hasParent()) this.parent.dismiss();
  }

  public final boolean hasParent() {
    return this.parent != null;
  }

  public void keyPressed(int key) {
	    // The screen sees every key, including 32, before the form or ChatKeys handles it.
	    if(this.screen!=null) this.screen.keyPressed(key);
	    if(key==32) ChatKeys.keyPressed(key);
	    else super.keyPressed(key);
  }
  
  public final void keyReleased(int key) {
	  	if(key==32) ChatKeys.keyReleased(key);
	  	else super.keyReleased(key);
  }
  
  /**
   * Requires a non-null screen, since c_ is dereferenced at once.
   */
  public final void setScreen(Screen c_) {
    this.screen = c_;
    Drawable p_ = this.screen.getTitle();
    Container p = new Container(new BorderLayout());
    if (p_ != null) p.add("North", p_);
    // The content is removed from any earlier container before it is added to the new panel.
    if (this.screen.content.parent != null)
      this.screen.content.parent.remove(this.screen.content);
    p.add("Center", this.screen.content);
    this.screen.attachTo(this);
    this.addBodyItemAt("Center", p);
    // replace the form's commands with those of the screen
    this.removeAllButtons();
    Enumeration commands = c_.getCommands();
    while (commands.hasMoreElements()) this.addButton((DialogButton) commands.nextElement());
    // The screen becomes the command listener and is refreshed only after its content and commands
    // are in place.
    this.setCommandListener(c_);
    c_.refresh();
  }

  public final void setBodyLayout(LayoutManager l) {
    this.body.setLayout(l);
  }

  public final void addBodyItem(Drawable p) {
    this.body.add(p);
  }

  public final void addBodyItemAt(Object constraint, Drawable p) {
    this.body.add(constraint, p);
  }

  public final void addBodyItemIndexed(int index, Drawable p) {
    this.body.add(index, p);
  }

  public final void paint(Graphics g) {
    // Painting is skipped while the sleep-mode control reports sleeping.
    if (!XmsControl.requireInstance().sleepModeControl.isSleeping()) super.paint(g);
  }
}
