package app.screens;

import app.actions.ActionEvent;
import app.facebook.FacebookConnector;
import app.framework.BaseScreen;
import app.layout.StackLayout;
import app.ui.ActionCommand;
import app.ui.Panel;
import app.ui.TextBlock;
import app.ui.Widget;

import com.ralnerex.j2me.xms.XmsControl;
import com.ralnerex.j2me.xms.XmsMIDlet;

public final class FacebookWaitScreen extends BaseScreen
{
  private final ActionCommand cancelCommand;
  final FacebookConnector     facebookConnector;

  public FacebookWaitScreen()
  {
    cancelCommand = new ActionCommand(getText("cancel", "x"));
    XmsMIDlet midlet = XmsControl.requireInstance().midlet;
    facebookConnector = new FacebookConnector();
    Panel content = new Panel(new StackLayout(2));
    String introText = getText("fbWaitingIntro", "x");
    TextBlock intro;
    (intro = new TextBlock(introText, (byte) 0)).setReadOnly();
    intro.setEditable(false);
    ((Widget) intro).focusable = false;
    ((Widget) intro).fullWidth = true;
    intro.setStyleId("RegistrationElement");
    content.add(intro);
    addCommand(cancelCommand);
    setContent(content);
    new FacebookConnectThread(this).start();
  }

  public final void actionPerformed(ActionEvent event)
  {
    if (cancelCommand == event.getCommand())
    {
      XmsControl.requireInstance().client.getDispatcher().cancel(facebookConnector);
      XmsControl.requireInstance().getOnboardingController().cancelFacebook();
    }
  }
}
