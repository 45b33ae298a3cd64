package app.screens;

import app.actions.ActionEvent;
import app.common.EpnsListener;
import app.common.Utils;
import app.contacts.ContactAttribute;
import app.contacts.ContactRecord;
import app.events.StatusEvent;
import app.events.StatusEventType;
import app.framework.BaseScreen;
import app.framework.MessageDialog;
import app.framework.Navigator;
import app.framework.Spacer;
import app.layout.EdgeLayout;
import app.layout.StackLayout;
import app.lookup.PhoneLookup;
import app.model.Contact;
import ui.theme.BackgroundPainter;
import resources.Strings;
import app.ui.ActionCommand;
import app.ui.Panel;
import app.ui.Picture;
import app.ui.PushButton;
import app.ui.TextLabel;
import app.ui.UiDispatcher;
import app.ui.Widget;
import app.widgets.FormTextField;
import app.widgets.ImageButton;

import com.ralnerex.j2me.xms.OnboardingController;
import com.ralnerex.j2me.xms.XmsControl;
import com.ralnerex.sdk.ProtocolException;

import java.io.IOException;
import java.util.Vector;

public final class AddContactScreen extends BaseScreen implements EpnsListener
{
  final ActionCommand          submitCommand = new ActionCommand(BaseScreen.getText("submit", "x"));
  private final FormTextField  phoneField;
  private final PushButton     phonebookButton;
  private final PushButton     facebookButton;
  private boolean              addingContact = false;

  public AddContactScreen()
  {
    setBackLabel(getText("back", "Back"));
    XmsControl.requireInstance().client.getContactManager().addListener(this);
    Panel content;
    (content = new Panel()).setLayout(new StackLayout(2));
    content.setScrollable(true);
    Strings theme = Strings.getInstance();
    addSectionTitle(content, getText("pinOrPhoneNumber", "x"));
    content.add(new Spacer(5));
    String hint = getText("phoneNumberOrPIN", "x");
    PhoneNumberField numberField;
    (numberField = new PhoneNumberField(this)).applyNumericConstraint();
    numberField.setGap(15);
    numberField.setStyleId("LabeledTextField");
    numberField.setHint(hint);
    content.add(numberField);
    phoneField = numberField;
    content.add(new Spacer(5));
    String pinTitle = getText("yourXmsPin", "x");
    String pin = XmsControl.requireInstance().client.getSession().getProperty("com.ralnerex.xms.USER_PIN");
    TextLabel pinTitleLabel;
    (pinTitleLabel = new TextLabel(pinTitle)).setStyleId("AddContactScreenLabel");
    TextLabel pinLabel;
    (pinLabel = new TextLabel(pin)).setStyleId("AddContactScreenLabel");
    Panel pinRow;
    (pinRow = new Panel(new EdgeLayout())).setStyleId("RegistrationSection");
    BackgroundPainter background = Utils.createColorBackground(10066329);
    pinRow.getStyle().setBackgroundPainter(background);
    pinRow.add((Object) "West", (Widget) pinTitleLabel);
    pinRow.add((Object) "East", (Widget) pinLabel);
    content.add(pinRow);
    addSectionTitle(content, getText("findXMSContacts", "x"));
    content.add(new Spacer(5));
    String phonebookLabel;
    if (XmsControl.requireInstance().getOnboardingController().isPhonebookConnected())
    {
      phonebookLabel = getText("rescanPhonebook", "Rescan my Phonebook");
    }
    else
    {
      phonebookLabel = getText("connectPhonebook", "Scan my Phonebook");
    }
    phonebookButton = addImageButton(content, phonebookLabel, theme.getImage("phonebookButtonImage"));
    String facebookLabel;
    if (XmsControl.requireInstance().isFacebookConnected())
    {
      facebookLabel = getText("scanFacebook", "Rescan my Facebook");
    }
    else
    {
      facebookLabel = getText("connectFacebook", "Connect to Facebook");
    }
    facebookButton = addImageButton(content, facebookLabel, theme.getImage("facebookButtonImage"));
    setContent(content);
    setTitle(getText("addContact", "x"));
  }

  public final void actionPerformed(ActionEvent event)
  {
    if (event.getCommand() == submitCommand)
    {
      String number = phoneField.getText();
      // A lookup needs at least six characters
      if (number != null && number.length() >= 6)
      {
        String waitText = getText("pleaseWait", "Please wait ...");
        MessageDialog waitDialog = new MessageDialog(waitText);
        new ContactLookupThread(this, number, waitDialog).start();
        waitDialog.show();
        return;
      }
      if (!"".equals(number))
      {
        showError(getText("invalidNumber", "Invalid number"));
      }
      return;
    }
    if (event.getSource() == phonebookButton)
    {
      OnboardingController controller = XmsControl.requireInstance().getOnboardingController();
      controller.listener = new ScanResultListener(this);
      if (controller.isPhonebookConnected())
      {
        showContactList();
        controller.rescan(true, false);
        return;
      }
      controller.scanPhonebook();
      return;
    }
    if (event.getSource() == facebookButton)
    {
      OnboardingController controller = XmsControl.requireInstance().getOnboardingController();
      controller.listener = new ScanResultListener(this);
      if (controller.isFacebookScanned())
      {
        showContactList();
        controller.rescan(false, true);
        return;
      }
      controller.connectFacebook(false);
      return;
    }
    super.actionPerformed(event);
  }

  protected final void dispose()
  {
    XmsControl.requireInstance().client.getContactManager().removeListener(this);
  }

  protected final void addSectionTitle(Panel panel, String text)
  {
    TextLabel title;
    (title = new TextLabel(text)).setStyleId("SectionTitle");
    panel.add(title);
  }

  private PushButton addImageButton(Panel panel, String text, Picture image)
  {
    PushButton button;
    (button = new ImageButton(text, image, 0)).setGap(10);
    panel.add(button);
    button.addActionListener(this);
    return button;
  }

  static String lookupName(PhoneLookup lookup, String lookupType, String number)
  {
    String[] numbers = { number };
    Vector names = null;
    try
    {
      names = lookup.lookup(numbers, lookupType);
    }
    catch (ProtocolException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    String name;
    if (names != null && names.size() > 0)
    {
      name = (String) names.elementAt(0);
    }
    else
    {
      name = number;
    }
    return name;
  }

  private static void showContactList()
  {
    Navigator.getInstance();
    Navigator.show(new ContactListScreen(), null);
  }

  public final void onStatusEvent(StatusEvent event)
  {
    EpnsListener type = event.getType();
    if (type == StatusEventType.NOT_FOUND || type == StatusEventType.INVALID || type == StatusEventType.FAILED)
    {
      String message = Utils.replace(getText("contactLookupFailed", "x"), "%@", phoneField.getText());
      UiDispatcher.getInstance().runLater(new LookupFailedTask(this, message));
      return;
    }
    if (StatusEventType.FOUND.equals(type))
    {
      addingContact = true;
      UiDispatcher.getInstance().runLater(new ContactFoundTask(this, event));
      return;
    }
    if (StatusEventType.ADDED == type && addingContact)
    {
      String message = "";
      String contactId;
      if ((contactId = Utils.getContactId(event)) != null)
      {
        ContactRecord contact = (Contact) XmsControl.requireInstance().client.getContactManager().getContact(contactId);
        message = Utils.replace(getText("addNewuser", "x"), "%@", contact.getAttribute(ContactAttribute.DISPLAY_NAME));
      }
      UiDispatcher.getInstance().runLater(new ContactAddedTask(message));
      dispose();
      addingContact = false;
    }
  }

  final void showError(String message)
  {
    MessageDialog dialog;
    (dialog = new MessageDialog(null, message)).addCommand(new ActionCommand(getText("ok", "OK")));
    dialog.show();
    phoneField.requestFocus();
  }
}
