/*
 * Builds the add-contact screen with a numeric phone-or-PIN field, a row with the user's own PIN,
 * and phonebook and Facebook buttons whose labels depend on whether a number or a Facebook link
 * already exists. Submitting a number of at least six characters starts a ManualContactAdder
 * behind a wait dialog. The screen listens to contact control from its constructor. Its onRequest
 * posts an error for any lookup failure, sets addingContact and posts a continue task on success,
 * and on the next contactAdd posts a confirmation and stops listening. The two scan buttons hand
 * control to the registration controller with a SessionStateListener.
 */
package app.screens;

import app.event.Placement;
import app.common.EpnsListener;
import app.common.EpnsCommunicator;
import chat.ContactProperty;
import chat.Contact;
import event.ContactEvent;
import event.ContactAction;
import app.chatui.Screen;
import app.chatui.AlertDialog;
import app.chatui.Spacer;
import app.list.CountryEntry;
import layout.BorderLayout;
import ping.PingClient;
import chat2.Buddy;
import ui.theme.BackgroundPainter;
import resources.Strings;
import ui.list.DialogButton;
import ui.list.Container;
import ui.list.Image2;
import ui.list.Button;
import ui.list.Label;
import ui.list.UiThread;
import ui.list.FormItem;
import app.registration.ColoredButton;

import com.ralnerex.j2me.util.CountryListLoader;
import com.ralnerex.j2me.xms.RegistrationController;
import com.ralnerex.j2me.xms.XmsControl;
import com.ralnerex.sdk.ProtocolException;

import java.io.IOException;
import java.util.Vector;

public final class AddContactScreen extends Screen implements EpnsListener
{
  /**
   * Matched by identity in onCommand to recognise the submit action.
   */
  final DialogButton           submitCommand = new DialogButton(Screen.getText("submit", "x"));
  private final FormItem       phoneField;
  private final Button         phonebookButton;
  private final Button         facebookButton;
  /**
   * Set only after a successful lookup, so a contactAdd event shows the confirmation only when it
   * follows this screen's own lookup; cleared once the confirmation is posted.
   */
  private boolean              addingContact = false;

  public AddContactScreen()
  {
    setBackLabel(getText("back", "Back"));
    // The listener is removed in onDetach, which onRequest also calls after the added contact has
    // been reported.
    XmsControl.requireInstance().client.getContactControl().addListener(this);
    Container content;
    (content = new Container()).setLayout(new BorderLayout(2));
    content.setScrollable(true);
    Strings strings = Strings.getInstance();
    addSectionTitle(content, getText("pinOrPhoneNumber", "x"));
    content.add(new Spacer(5));
    String hint = getText("phoneNumberOrPIN", "x");
    PhoneNumberField numberField;
    (numberField = new PhoneNumberField(this)).applyNumericConstraint();
    numberField.setGap(15);
    numberField.setStyleId("LabeledTextField");
    numberField.setHint(hint);
    content.add(numberField);
    // The field is kept so onCommand can read its text, onRequest can put it into the failure
    // message and showError can focus it again.
    phoneField = numberField;
    content.add(new Spacer(5));
    String pinTitle = getText("yourXmsPin", "x");
    String pin = XmsControl.requireInstance().client.getSession().getProperty("com.ralnerex.xms.USER_PIN");
    Label pinTitleLabel;
    (pinTitleLabel = new Label(pinTitle)).setStyleId("AddContactScreenLabel");
    Label pinLabel;
    (pinLabel = new Label(pin)).setStyleId("AddContactScreenLabel");
    Container pinRow;
    (pinRow = new Container(new BorderLayout())).setStyleId("RegistrationSection");
    BackgroundPainter background = EpnsCommunicator.createBackgroundPainter(10066329);
    pinRow.getStyle().setBackgroundPainter(background);
    pinRow.add("West", pinTitleLabel);
    pinRow.add("East", pinLabel);
    content.add(pinRow);
    addSectionTitle(content, getText("findXMSContacts", "x"));
    content.add(new Spacer(5));
    String phonebookLabel;
    // A known telephone number changes the label to rescan; otherwise the button offers a first
    // scan.
    if (XmsControl.requireInstance().getRegistrationController().hasTelephoneNumber())
    {
      phonebookLabel = getText("rescanPhonebook", "Rescan my Phonebook");
    }
    else
    {
      phonebookLabel = getText("connectPhonebook", "Scan my Phonebook");
    }
    phonebookButton = addImageButton(content, phonebookLabel, strings.getImage("phonebookButtonImage"));
    String facebookLabel;
    // The same choice for Facebook: a linked account gets the rescan text, otherwise the connect
    // text.
    if (XmsControl.requireInstance().isFacebookLinked())
    {
      facebookLabel = getText("scanFacebook", "Rescan my Facebook");
    }
    else
    {
      facebookLabel = getText("connectFacebook", "Connect to Facebook");
    }
    facebookButton = addImageButton(content, facebookLabel, strings.getImage("facebookButtonImage"));
    setContent(content);
    setTitle(getText("addContact", "x"));
  }

  public final void onCommand(Placement event)
  {
    if (event.getCommand() == submitCommand)
    {
      String number = phoneField.getText();
      // A lookup needs at least six characters
      if (number != null && number.length() >= 6)
      {
        String waitText = getText("pleaseWait", "Please wait ...");
        AlertDialog waitDialog = new AlertDialog(waitText);
        new ManualContactAdder(this, number, waitDialog).start();
        waitDialog.show();
        return;
      }
      // An empty string does nothing. Null or one to five characters, such as "12345", shows the
      // invalid-number alert.
      if (!"".equals(number))
      {
        showError(getText("invalidNumber", "Invalid number"));
      }
      return;
    }
    if (event.getDrawable() == phonebookButton)
    {
      RegistrationController controller = XmsControl.requireInstance().getRegistrationController();
      controller.listener = new SessionStateListener(this);
      // With a known number the contact list is shown and the phonebook dialogs are run; without
      // one the registration flow is reset to its start.
      if (controller.hasTelephoneNumber())
      {
        showContactList();
        controller.showDialogs(true, false);
        return;
      }
      controller.resetToStart();
      return;
    }
    if (event.getDrawable() == facebookButton)
    {
      RegistrationController controller = XmsControl.requireInstance().getRegistrationController();
      controller.listener = new SessionStateListener(this);
      // The same pattern for Facebook: with stored credentials only the Facebook dialogs run;
      // otherwise verification is started.
      if (controller.hasFacebookCredentials())
      {
        showContactList();
        controller.showDialogs(false, true);
        return;
      }
      controller.startVerification(false);
      return;
    }
    super.onCommand(event);
  }

  protected final void onDetach()
  {
    XmsControl.requireInstance().client.getContactControl().removeListener(this);
  }

  protected final void addSectionTitle(Container panel, String text)
  {
    Label title;
    (title = new Label(text)).setStyleId("SectionTitle");
    panel.add(title);
  }

  private Button addImageButton(Container panel, String text, Image2 image)
  {
    Button button;
    (button = new ColoredButton(text, image, 0)).setGap(10);
    panel.add(button);
    button.setListener(this);
    return button;
  }

  /**
   * Asks the ping client to validate a one-element array under lookupType and returns the first
   * name it gives back. A protocol or I/O error, or a null or empty result, falls back to the
   * number itself.
   */
  static String lookupName(PingClient lookup, String lookupType, String number)
  {
    String[] numbers = { number };
    Vector names = null;
    try
    {
      names = lookup.validatePhoneNumbers(numbers, lookupType);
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
    XmsControl.requireInstance().mainScreen.show();
  }

  /** After a lookup or a scan: the contact list. */
  void continueRegistration()
  {
    showContactList();
  }

  /** The number as the server keeps numbers: "+", country code, number ("00" and a national "0" replaced); a PIN
   * stays as it is. */
  static String formatNumber(PingClient client, String countryCode, String number)
  {
    // A "00" prefix becomes "+", so "0049301234" gives "+49301234" without loading any country.
    if (number.startsWith("00"))
    {
      return "+" + number.substring(2);
    }
    // Only numbers with a leading "0" load the country list; others get an empty vector, skip the
    // loop and return unchanged, as a PIN does.
    Vector countries = number.startsWith("0") ? new CountryListLoader().loadCountries() : new Vector();
    for (int i = 0; i < countries.size(); i++)
    {
      CountryEntry country = (CountryEntry) countries.elementAt(i);
      // The match ignores case and skips entries with an empty dial code. For example, code "de",
      // dial code "49" and "0301234" give "+49301234".
      if (country.countryCode.equalsIgnoreCase(countryCode) && country.dialCode.length() > 0)
      {
        return "+" + country.dialCode + number.substring(1);
      }
    }
    return number;
  }

  public final void onRequest(ContactEvent event)
  {
    EpnsListener type = event.getSource();
    // The event source is compared by identity with the ContactAction constants, and all three
    // failure kinds produce the same message.
    if (type == ContactAction.contactLookupFailedNoUser || type == ContactAction.contactLookupFailedOwnPinOrNumber || type == ContactAction.contactLookupFailed)
    {
      // The first "%@" in the text is replaced by whatever the field holds now.
      String message = EpnsCommunicator.replaceFirst(getText("contactLookupFailed", "x"), "%@", phoneField.getText());
      // UI work from this listener callback is posted to UiThread rather than done inline.
      UiThread.getInstance().post(new ShowLookupErrorTask(this, message));
      return;
    }
    if (ContactAction.contactLookupOk.equals(type))
    {
      addingContact = true;
      UiThread.getInstance().post(new ContinueAfterCheckTask(this, event));
      return;
    }
    if (ContactAction.contactAdd == type && addingContact)
    {
      String message = "";
      String contactId;
      // Without a contact id the message stays empty, but it is still posted and the listener is
      // still removed.
      if ((contactId = EpnsCommunicator.getContactId(event)) != null)
      {
        Contact contact = (Buddy) XmsControl.requireInstance().client.getContactControl().getContact(contactId);
        message = EpnsCommunicator.replaceFirst(getText("addNewuser", "x"), "%@", contact.getString(ContactProperty.displayName));
      }
      UiThread.getInstance().post(new ShowMessageTask(message));
      // Stops listening after the first reported add, so later contactAdd events are not shown by
      // this screen.
      onDetach();
      addingContact = false;
    }
  }

  final void showError(String message)
  {
    AlertDialog dialog;
    (dialog = new AlertDialog(null, message)).addCommand(new DialogButton(getText("ok", "OK")));
    dialog.show();
    // Focus goes back to the field after the alert so the number can be corrected.
    phoneField.requestFocus();
  }
}
