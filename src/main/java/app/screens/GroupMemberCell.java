package app.screens;

import app.common.Utils;
import app.layout.EdgeLayout;
import app.layout.StackLayout;
import ui.theme.BackgroundPainter;
import resources.Strings;
import app.ui.GraphicsContext;
import app.ui.Panel;
import app.ui.Picture;
import app.ui.TextLabel;
import app.ui.Widget;

final class GroupMemberCell extends Panel
{
  final TextLabel                 pictureLabel = new TextLabel();
  final TextLabel                 nameLabel;
  private final BackgroundPainter background;

  GroupMemberCell()
  {
    super(new EdgeLayout());
    Picture placeholder = Strings.getInstance().getImage("contactPlaceholderImage");
    pictureLabel.setIcon(placeholder);
    pictureLabel.setStyleId("DisplayContactPicture");
    pictureLabel.getStyle().setBackgroundTransparency(0, false);
    add((Object) "West", (Widget) pictureLabel);
    Panel textPanel;
    (textPanel = new Panel(new StackLayout(1))).getStyle().setPadding(0, 0, 0, 0);
    nameLabel = new TextLabel();
    nameLabel.setStyleId("NameLabel");
    nameLabel.getStyle().setBackgroundTransparency(0, false);
    textPanel.add(nameLabel);
    add((Object) "Center", (Widget) textPanel);
    background = Utils.createColorBackground(15790320);
    setStyleId("ListRow");
  }

  public final void setFocus(boolean focused)
  {
    super.setFocus(focused);
    pictureLabel.setFocus(focused);
    nameLabel.setFocus(focused);
  }

  protected final void paintBackground(GraphicsContext graphics)
  {
    if (!hasFocus())
    {
      background.paint(graphics, this);
    }
  }

  // Repaint requests are ignored
  public final void repaint() {}

  public final void repaint(int x, int y, int width, int height) {}
}
