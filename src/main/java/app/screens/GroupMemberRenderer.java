package app.screens;

import app.common.EpnsListener;
import app.ui.ItemList;
import app.ui.TextLabel;
import app.ui.Widget;

final class GroupMemberRenderer implements EpnsListener
{
  private GroupMemberCell cell       = new GroupMemberCell();
  private TextLabel       focusLabel = new TextLabel();

  public GroupMemberRenderer()
  {
    focusLabel.setStyleId("ListRendererFocus");
    focusLabel.setFocus(true);
  }

  public final Widget getFocusComponent()
  {
    return focusLabel;
  }

  public final Widget getCellComponent(ItemList list, Object value, int index, boolean selected)
  {
    String name = (String) value;
    cell.nameLabel.setText(name);
    cell.pictureLabel.getStyle().setAlignment(4);
    return cell;
  }
}
