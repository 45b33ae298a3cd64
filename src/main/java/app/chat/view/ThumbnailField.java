/*
 * Fixed 190 by 83 media tile. The thumbnail is drawn clipped into the top 50 pixels. Below it is a
 * strip with a received indicator on the left, an optional overlay indicator on the right and an
 * optional caption between them. The strip uses the selected style only while the field is focused
 * and the UI thread reports it active.
 */
package app.chat.view;

import app.geom.Size;
import resources.Strings;
import theme.Style;
import ui.list.Drawable;
import ui.list.Graphics;
import ui.list.Image2;
import ui.list.UiThread;

final class ThumbnailField extends Drawable {
    Image2 thumbnail;
    IndicatorImages overlayIcon;
    String caption;
    private Style normalStyle;
    private Style selectedStyle;
    private Size contentSize;

    public ThumbnailField() {
        this.normalStyle = Strings.getInstance().getStyle("ThumbnailFieldBottomArea");
        this.selectedStyle = Strings.getInstance().getSelectedStyle("ThumbnailFieldBottomArea");
        this.contentSize = new Size();
        // getContentSize and getContentBounds both return this same object, so a caller that
        // changes it changes the field's size.
        this.contentSize.height = 83;
        this.contentSize.width = 190;
    }

    public final Size getContentSize() {
        return this.contentSize;
    }

    protected final Size getContentBounds() {
        return this.contentSize;
    }

    public final void paint(Graphics graphics) {
        int originX = this.position.x;
        int originY = this.position.y;
        graphics.setColor(this.getStyle().backgroundColor);
        graphics.fillRect(originX, originY, this.getContentWidth(), this.getContentHeight());
        if (this.thumbnail != null) {
            paintIcon(graphics, this.thumbnail, originX, originY, 190, 50);
        }

        // The bottom strip starts 50 pixels down, just under the thumbnail area.
        int y = originY + 50;
        int x = originX;
        boolean active = this.isFocused() && UiThread.getInstance().isActive(this);
        Style style = active ? this.selectedStyle : this.normalStyle;
        graphics.setColor(style.backgroundColor);
        graphics.fillRect(x, y, 189, 32);
        paintIcon(graphics, IndicatorImages.RECEIVED.pick(active), x, y, 40, 33);
        if (this.overlayIcon != null) {
            // The right icon box starts 190 - 40 = 150 pixels from the left edge.
            paintIcon(graphics, this.overlayIcon.pick(active), x + 190 - 40, y, 40, 33);
        }

        graphics.setFont(style.font);
        graphics.setColor(style.foregroundColor);
        if (this.caption != null) {
            // The caption starts at x + 40, right after the left icon box.
            paintCentered(graphics, this.caption, x + 40, y);
        }

    }

    // Draws the caption centred in the 110x33 area between the two icons.
    private static void paintCentered(Graphics graphics, String text, int x, int y) {
        int saveClipX = graphics.getClipX();
        int saveClipY = graphics.getClipY();
        int saveClipWidth = graphics.getClipWidth();
        int saveClipHeight = graphics.getClipHeight();
        // Intersecting the clip cuts a long caption at the icon boxes. Restoring the saved clip
        // afterwards leaves later drawing unaffected.
        graphics.clipRect(x, y, 110, 33);
        int textWidth = graphics.font.stringWidth(text);
        int textHeight = graphics.font.getHeight();
        // E.g. text 70 wide with a 15-pixel font lands (110 - 70) / 2 = 20 right and (33 - 15) / 2
        // = 9 down.
        graphics.drawString(text, x + (110 - textWidth) / 2, y + (33 - textHeight) / 2);
        graphics.setClip(saveClipX, saveClipY, saveClipWidth, saveClipHeight);
    }

    private static void paintIcon(Graphics graphics, Image2 image, int x, int y, int width, int height) {
        int saveClipX = graphics.getClipX();
        int saveClipY = graphics.getClipY();
        int saveClipWidth = graphics.getClipWidth();
        int saveClipHeight = graphics.getClipHeight();
        graphics.clipRect(x, y, width, height);
        // An image larger than its box gets a negative offset that the clip trims, e.g. a 60-wide
        // image in a 40-wide box starts 10 pixels left of the box.
        graphics.drawImage(image, x + (width - image.getWidth()) / 2, y + (height - image.getHeight()) / 2);
        graphics.setClip(saveClipX, saveClipY, saveClipWidth, saveClipHeight);
    }
}
