/*
 * Registration step that asks for the user's first and last name. Two labelled fields are
 * pre-filled from the registration data store, and a continue button runs onNextRequested. That
 * method either shows an alert and moves focus when a name is missing or blank, or stores the full
 * name and advances the registration controller. The help text for the step comes from the string
 * resources.
 */
package app.screens;

import app.event.Placement;
import app.chatui.AlertDialog;
import app.registration.LabeledContainer;
import layout.BorderLayout;
import resources.Strings;
import ui.list.DialogButton;
import ui.list.FormItem;
import ui.list.Container;
import ui.list.Button;
import ui.list.Drawable;

import com.ralnerex.j2me.xms.RegistrationPersistence;
import com.ralnerex.j2me.xms.XmsControl;

public final class DisplayNameScreen extends RegistrationScreen
{
  private final Button     continueButton;
  private final FormItem   firstNameField;
  private final FormItem   lastNameField;

  public DisplayNameScreen()
  {
    Strings strings = Strings.getInstance();
    Container intro;
    RegistrationScreen.addTitle(intro = new Container(new BorderLayout(2)), strings.getString("displayNameTitle", "Your Name"));
    RegistrationScreen.addLinkItem(intro, strings.getString("displayNameIntro", "x"), "RegistrationElement");
    firstNameField = createNameField();
    lastNameField = createNameField();
    LabeledContainer firstNameRow = new LabeledContainer(firstNameField, strings.getString("firstName", "First name"));
    LabeledContainer lastNameRow = new LabeledContainer(lastNameField, strings.getString("lastName", "Last name"));
    Container fields;
    (fields = new Container(new BorderLayout(2))).add(firstNameRow);
    fields.add(lastNameRow);
    continueButton = addButton(fields, strings.getString("continue", "Continue"), 1);
    addSection(intro);
    addSection(fields);
    RegistrationPersistence profile = XmsControl.requireInstance().getDataStore();
    String firstName = profile.getFirstName();
    // Only non-null stored names are copied, so on a first visit the fields keep their initial
    // text.
    if (firstName != null)
    {
      firstNameField.setText(firstName);
    }
    String lastName = profile.getLastName();
    if (lastName != null)
    {
      lastNameField.setText(lastName);
    }
  }

  public final void onCommand(Placement event)
  {
    Drawable source;
    // A command without a drawable, or from any other drawable, falls through to the base screen
    // handling.
    if ((source = event.getDrawable()) != null && source == continueButton)
    {
      onNextRequested();
      return;
    }
    super.onCommand(event);
  }

  protected final void onNextRequested()
  {
    String firstName = firstNameField.getText();
    String lastName = lastNameField.getText();
    // Whitespace counts as missing: a last name of "  " trims to length 0 and triggers the alert.
    if (firstName == null || lastName == null || firstName.trim().length() == 0 || lastName.trim().length() == 0)
    {
      String message = Strings.getInstance().getString("displayNameErrorText", "Please enter a valid First and Last name");
      AlertDialog dialog;
      (dialog = new AlertDialog(null, message)).addCommand(new DialogButton(Strings.getInstance().getString("ok", "OK")));
      dialog.show();
      // Focus goes to the first name when its trimmed text is shorter than two characters,
      // otherwise to the last name. For example, first name "A" with an empty last name focuses
      // the first field.
      if (firstNameField.getText().trim().length() < 2)
      {
        firstNameField.requestFocus();
        return;
      }
      lastNameField.requestFocus();
      return;
    }
    // The name is stored only after both fields pass the check, and the controller advances only
    // after that.
    XmsControl.requireInstance().getDataStore().setFullName(firstName, lastName);
    XmsControl.requireInstance().getRegistrationController().advance();
  }

  protected final String getHelpText()
  {
    return Strings.getInstance().getString("displayNameRegistrationHelpText", "x");
  }
}
