/*
 * Renderer for GroupMemberList that reuses one GroupMemberCell for every row. bindWith sets the
 * name from the String value and returns that same cell, ignoring index and selection. getBinding
 * returns a fixed, selected label styled for focus.
 */
package app.screens;

import app.common.EpnsListener;
import ui.list.ListBox;
import ui.list.Label;
import ui.list.Drawable;

final class GroupMemberRenderer implements EpnsListener
{
  private GroupMemberCell cell       = new GroupMemberCell();
  private Label           focusLabel = new Label();

  public GroupMemberRenderer()
  {
    focusLabel.setStyleId("ListRendererFocus");
    focusLabel.setSelected(true);
  }

  public final Drawable getBinding()
  {
    return focusLabel;
  }

  public final Drawable bindWith(ListBox list, Object value, int index, boolean selected)
  {
    String name = (String) value;
    cell.nameLabel.setText(name);
    cell.pictureLabel.getStyle().setAlignment(4);
    return cell;
  }
}
