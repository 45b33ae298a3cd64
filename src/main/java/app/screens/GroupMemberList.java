package app.screens;

import app.lists.ScrollList;
import app.ui.Widget;

final class GroupMemberList extends ScrollList
{
  public GroupMemberList()
  {
    scrollMode = 1;
    setRenderer(new GroupMemberRenderer());
    ((Widget) this).text = "";
    selectionMode = 0;
  }

  protected final void onSelectionChanged(int oldIndex, int newIndex)
  {
    Widget selected;
    if ((selected = getSelectedComponent()) != null)
    {
      selected.repaint();
    }
  }
}
