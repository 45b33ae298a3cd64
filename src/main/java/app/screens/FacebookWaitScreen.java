/*
 * Waiting screen for Facebook linking. It shows a read-only intro text and a cancel command, and
 * its constructor starts a FacebookConnectThread that calls connect on this screen's connector.
 * Cancel calls cancel on the connector and then cancels the registration. onCommand does not call
 * the base handler, so other commands are ignored.
 */
package app.screens;

import app.event.Placement;
import app.facebook.FacebookConnector;
import app.chatui.Screen;
import layout.BorderLayout;
import ui.list.DialogButton;
import ui.list.Container;
import ui.list.TextLabel;

import com.ralnerex.j2me.xms.XmsControl;
import com.ralnerex.j2me.xms.XmsMIDlet;

public final class FacebookWaitScreen extends Screen
{
  private final DialogButton  cancelCommand;
  /**
   * Package-visible so FacebookConnectThread can call connect on it.
   */
  final FacebookConnector     facebookConnector;

  public FacebookWaitScreen()
  {
    cancelCommand = new DialogButton(getText("cancel", "x"));
    XmsMIDlet midlet = XmsControl.requireInstance().midlet;
    facebookConnector = new FacebookConnector();
    Container content = new Container(new BorderLayout(2));
    String introText = getText("fbWaitingIntro", "x");
    TextLabel intro;
    (intro = new TextLabel(introText, (byte) 0)).setReadOnly();
    intro.setEditable(false);
    intro.focusable = false;
    intro.setStyleId("RegistrationElement");
    content.add(intro);
    addCommand(cancelCommand);
    setContent(content);
    // Started last, after facebookConnector is assigned, because the thread reads that field as
    // soon as it runs.
    new FacebookConnectThread(this).start();
  }

  public final void onCommand(Placement event)
  {
    if (cancelCommand == event.getCommand())
    {
      facebookConnector.cancel();
      XmsControl.requireInstance().getRegistrationController().cancelRegistration();
    }
  }
}
