/*
 * Command menu for chat forms that gives every command button and list row the same name and
 * border styling. createItem and createCommandList both go through styleButtons, which reads hex
 * colour values from the Strings resources on each call. findSelected maps a localized "select"
 * entry back to the menu's own select button.
 */
package app.chatui;

import app.common.EpnsCommunicator;
import java.util.Vector;
import app.util.Border;
import resources.Strings;
import ui.list.Button;
import ui.list.Dialog;
import ui.list.DialogButton;
import ui.list.Drawable;
import ui.list.Form;
import ui.list.ListBox;
import ui.list.ListMenu;
import listview.ListRenderer;

final class ChatMenu extends ListMenu {
  public ChatMenu(Form owner_) {
    super.setForm(owner_);
  }

  protected final Button createItem(DialogButton cmd_) {
    Button b_ = new Button(cmd_);
    b_.setName("XMSTouchCommand");
    styleButtons(b_);
    return b_;
  }

  protected final DialogButton findSelected(Dialog form) {
    DialogButton button = super.findSelected(form);
    // The label is compared case-insensitively with the localized "select" text, so a command with
    // that label is replaced by this menu's select button.
    if ((button != null)
        && (button.label.equalsIgnoreCase(Strings.getInstance().getText(
            "select", "x"))))
      button = this.selectButton;
    return button;
  }

  protected final ListBox createCommandList(Vector commands_) {
    ListBox commandList_ = new ListBox(commands_);
    commandList_.setName("CommandList");
    ListRenderer cmdRenderer_ = new ListRenderer((byte) 0);
    cmdRenderer_.setName("XMSCommand");
    commandList_.setRenderModel(cmdRenderer_);
    // The renderer's binding drawable is styled, so every row the list draws gets the same borders
    // as the buttons.
    Drawable d_ = cmdRenderer_.getBinding();
    d_.setName("XMSCommand");
    styleButtons(d_);
    return commandList_;
  }

  private static void styleButtons(Drawable b_) {
    Strings res_ = Strings.getInstance();
    String buttonOuterLineColorGray = res_.getValue(
        "buttonColorOuterLineGray", "0");
    String buttonInnerLineColorGray = res_.getValue(
        "buttonColorInnerLineGray", "0");
    String buttonOuterLineColorBlue = res_.getValue(
        "buttonColorOuterLineBlue", "0");
    String buttonInnerLineColorBlue = res_.getValue(
        "buttonColorInnerLineBlue", "0");
    // Each value is parsed as base-16, e.g. "ff0000" gives 0xFF0000; text that is not hex makes
    // Integer.parseInt throw NumberFormatException.
    Border colorGray = EpnsCommunicator.newDoubleLineBorder(
        Integer.parseInt(buttonOuterLineColorGray, 16), Integer
            .parseInt(buttonInnerLineColorGray, 16));
    Border colorBlue = EpnsCommunicator.newDoubleLineBorder(
        Integer.parseInt(buttonOuterLineColorBlue, 16), Integer
            .parseInt(buttonInnerLineColorBlue, 16));
    // Gray border when idle; the blue one is shared by the focused and pressed states.
    b_.getStyle().setBorder(colorGray);
    b_.getFocusStyle().setBorder(colorBlue);
    b_.getPressedStyle().setBorder(colorBlue);
  }
}
