/*
 * List box of group member names drawn through a GroupMemberRenderer. When the selection changes,
 * it binds the selected item into the renderer's cell and repaints that cell.
 */
package app.screens;

import ui.list.ListBox;
import ui.list.Drawable;

final class GroupMemberList extends ListBox
{
  public GroupMemberList()
  {
    setRenderer(new GroupMemberRenderer());
    selectionMode = 0;
  }

  protected final void onSelectionChanged(int oldIndex, int newIndex)
  {
    Drawable selected;
    if ((selected = renderer.bindWith(this, getSelectedItem(), getSelectedIndex(), true)) != null)
    {
      selected.repaint();
    }
  }
}
