/*
 * UI-thread task posted by GroupInfoScreen.onGroups. It closes the contact picker the screen
 * opened, which must already be set, and then reports contacts that don't support group chat.
 */
package app.screens;

import java.util.Vector;

final class GroupResultTask implements Runnable
{
  private final Vector          unsupportedContacts;
  private final GroupInfoScreen screen;

  GroupResultTask(GroupInfoScreen screen, Vector unsupportedContacts)
  {
    this.screen = screen;
    this.unsupportedContacts = unsupportedContacts;
  }

  public final void run()
  {
    screen.pickerScreen.closeScreen();
    GroupInfoScreen.reportUnsupported(unsupportedContacts);
  }
}
