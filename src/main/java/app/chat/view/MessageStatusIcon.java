/*
 * Status icon that draws one of five image pairs chosen by its state index, using the second image
 * of the pair while focused. All images and their sizes are loaded once in a static block. Every
 * state or focus change picks the image again and resizes the drawable to that image's size. Paint
 * centres the image in the content area.
 */
package app.chat.view;

import app.geom.Size;
import app.util.Logger;
import resources.Strings;
import theme.Style;
import ui.list.Drawable;
import ui.list.Graphics;
import ui.list.Image2;

public final class MessageStatusIcon extends Drawable {
    /**
     * Rows are indexed by state and columns by focus, 0 unfocused and 1 focused. Rows 1 and 4 name
     * the same images.
     */
    private static final String[][] STATUS_IMAGE_NAMES = new String[][]{{"chat_unread_iconImage", "chat_unread_icon_whiteImage"}, {"chat_check_markImage", "chat_check_mark_whiteImage"}, {"hourGlassBlueImage", "hourGlassWhiteImage"}, {"chat_errorImage", "chat_errorImage"}, {"chat_check_markImage", "chat_check_mark_whiteImage"}};
    private static final Image2[][] statusImages = new Image2[STATUS_IMAGE_NAMES.length][2];
    private static final Size[][] statusPairs;
    private int state;
    private Image2 currentImage;
    private Size currentPair;

    public MessageStatusIcon() {
        // Starts in state 0. Any state outside 0 to 4 throws ArrayIndexOutOfBoundsException in
        // refreshImage.
        this.setState(0);
    }

    public final void onFocusChanged(boolean b) {
        super.onFocusChanged(b);
        this.refreshImage();
    }

    public final void setState(int state) {
        this.state = state;
        this.refreshImage();
    }

    private void refreshImage() {
        this.currentImage = statusImages[this.state][this.isFocused() ? 1 : 0];
        this.currentPair = statusPairs[this.state][this.isFocused() ? 1 : 0];
        this.setSize(this.currentPair);
    }

    protected final Size getContentBounds() {
        // Writes into the drawable's own size object and returns it, so callers share that
        // instance.
        Size dimension = this.position.size;
        int horizontalPadding = this.getStyle().getPadding(0) + this.getStyle().getPadding(2);
        int verticalPadding = this.getStyle().getPadding(1) + this.getStyle().getPadding(3);
        dimension.height = this.currentPair.height + horizontalPadding;
        dimension.width = this.currentPair.width + verticalPadding;
        return dimension;
    }

    public final void paint(Graphics g) {
        super.paint(g);
        if (currentImage != null) {
            // Centres the image, e.g. a content width of 30 and an image width of 20 give an x
            // offset of 5.
            g.drawImage(currentImage, this.position.x + (this.getContentWidth() - currentImage.getWidth()) / 2, this.position.y + (this.getContentHeight() - this.currentImage.getHeight()) / 2);
        }

    }

    static {
        int i;
        for (i = 0; i < statusImages.length; ++i) {
            for (int k = 0; k < statusImages[i].length; ++k) {
                statusImages[i][k] = Strings.getInstance().getImage(STATUS_IMAGE_NAMES[i][k]);
            }
        }

        statusPairs = new Size[statusImages.length][];

        for (i = 0; i < statusImages.length; ++i) {
            statusPairs[i] = new Size[statusImages[i].length];

            for (int k = 0; k < statusImages[i].length; ++k) {
                Image2 imageView = statusImages[i][k];
                statusPairs[i][k] = new Size(imageView.getWidth(), imageView.getHeight());
            }
        }

    }

    public final void setStyle(String key, Style style) {
        if (key.equals("padding")) {
            // The style is applied for every key, padding included, and padding only adds a log
            // entry.
            Logger.logError("MessageStatusIcon", "Paddings not implemented");
        }

        super.setStyle(style);
    }
}
