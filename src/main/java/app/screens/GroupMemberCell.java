/*
 * A single list row reused by GroupMemberRenderer, with a placeholder picture on the left and a
 * name label in the centre. The renderer changes only the name text for each item. Selection is
 * forwarded to both labels. A painter draws the background only while the row is not focused, and
 * both repaint methods are empty, so repaint requests on the cell do nothing.
 */
package app.screens;

import app.common.EpnsCommunicator;
import layout.BorderLayout;
import ui.theme.BackgroundPainter;
import resources.Strings;
import ui.list.Graphics;
import ui.list.Container;
import ui.list.Image2;
import ui.list.Label;
import ui.list.Drawable;

final class GroupMemberCell extends Container
{
  final Label                     pictureLabel = new Label();
  final Label                     nameLabel;
  private final BackgroundPainter background;

  GroupMemberCell()
  {
    super(new BorderLayout());
    Image2 placeholder = Strings.getInstance().getImage("contactPlaceholderImage");
    pictureLabel.setIcon(placeholder);
    pictureLabel.setStyleId("DisplayContactPicture");
    pictureLabel.getStyle().setBackgroundTransparency(0, false);
    add((Object) "West", (Drawable) pictureLabel);
    Container textPanel;
    (textPanel = new Container(new BorderLayout(1))).getStyle().setPadding(0, 0, 0, 0);
    nameLabel = new Label();
    nameLabel.setStyleId("NameLabel");
    nameLabel.getStyle().setBackgroundTransparency(0, false);
    textPanel.add(nameLabel);
    add((Object) "Center", (Drawable) textPanel);
    background = EpnsCommunicator.createBackgroundPainter(15790320);
    setStyleId("ListRow");
  }

  public final void setSelected(boolean focused)
  {
    // Both labels get the same selected state so their styles follow the row.
    super.setSelected(focused);
    pictureLabel.setSelected(focused);
    nameLabel.setSelected(focused);
  }

  protected final void paintBackground(Graphics graphics)
  {
    // A focused cell paints no background here; an unfocused one uses the painter made in the
    // constructor.
    if (!isFocused())
    {
      background.paint(graphics, this);
    }
  }

  // Repaint requests are ignored
  public final void repaint() {}

  public final void repaint(int x, int y, int width, int height) {}
}
