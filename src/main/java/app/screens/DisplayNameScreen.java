package app.screens;

import app.actions.ActionEvent;
import app.framework.MessageDialog;
import app.layout.StackLayout;
import resources.Strings;
import app.ui.ActionCommand;
import app.ui.InputField;
import app.ui.Panel;
import app.ui.PushButton;
import app.ui.Widget;
import app.widgets.LabeledField;

import com.ralnerex.j2me.xms.UserProfile;
import com.ralnerex.j2me.xms.XmsControl;

public final class DisplayNameScreen extends RegistrationStepScreen
{
  private final PushButton continueButton;
  private final InputField firstNameField;
  private final InputField lastNameField;

  public DisplayNameScreen()
  {
    Strings theme = Strings.getInstance();
    Panel intro;
    RegistrationStepScreen.addTitle(intro = new Panel(new StackLayout(2)), theme.getString("displayNameTitle", "Your Name"));
    RegistrationStepScreen.addText(intro, theme.getString("displayNameIntro", "x"), "RegistrationElement");
    firstNameField = createInputField();
    lastNameField = createInputField();
    LabeledField firstNameRow = new LabeledField(firstNameField, theme.getString("firstName", "First name"));
    LabeledField lastNameRow = new LabeledField(lastNameField, theme.getString("lastName", "Last name"));
    Panel fields;
    (fields = new Panel(new StackLayout(2))).add(firstNameRow);
    fields.add(lastNameRow);
    continueButton = addButton(fields, theme.getString("continue", "Continue"), 1);
    addPanel(intro);
    addPanel(fields);
    UserProfile profile = XmsControl.requireInstance().getUserProfile();
    String firstName = profile.getFirstName();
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

  public final void actionPerformed(ActionEvent event)
  {
    Widget source;
    if ((source = event.getSource()) != null && source == continueButton)
    {
      submit();
      return;
    }
    super.actionPerformed(event);
  }

  protected final void submit()
  {
    String firstName = firstNameField.getText();
    String lastName = lastNameField.getText();
    if (firstName == null || lastName == null || firstName.trim().length() == 0 || lastName.trim().length() == 0)
    {
      String message = Strings.getInstance().getString("displayNameErrorText", "Please enter a valid First and Last name");
      MessageDialog dialog;
      (dialog = new MessageDialog(null, message)).addCommand(new ActionCommand(Strings.getInstance().getString("ok", "OK")));
      dialog.show();
      if (firstNameField.getText().trim().length() < 2)
      {
        firstNameField.requestFocus();
        return;
      }
      lastNameField.requestFocus();
      return;
    }
    XmsControl.requireInstance().getUserProfile().setName(firstName, lastName);
    XmsControl.requireInstance().getOnboardingController().proceed();
  }

  protected final String getHelpText()
  {
    return Strings.getInstance().getString("displayNameRegistrationHelpText", "x");
  }
}
