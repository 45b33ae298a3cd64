/*
 * Fixed set of indicator icon pairs, each holding a normal and a selected image. They are loaded
 * from the Strings resources when the class initialises, and pick returns one of the two by
 * selection state.
 */
package app.chat.view;

import resources.Strings;
import ui.list.Image2;

public final class IndicatorImages {
    public static final IndicatorImages RECEIVED;
    public static final IndicatorImages ERROR;
    public static final IndicatorImages DOWNLOAD;
    public static final IndicatorImages PAUSE;
    public static final IndicatorImages FULL_SCREEN;

    static {
        Strings strings = Strings.getInstance();
        RECEIVED = new IndicatorImages(strings.getImage("chatPictureIndicatorReceivedImage"), strings.getImage("chatPictureIndicatorSelectedImage"));
        // ERROR uses the same image for both states, so its icon does not change with selection.
        ERROR = new IndicatorImages(strings.getImage("chat_errorImage"), strings.getImage("chat_errorImage"));
        DOWNLOAD = new IndicatorImages(strings.getImage("downloadImage"), strings.getImage("downloadSelectedImage"));
        PAUSE = new IndicatorImages(strings.getImage("pauseImage"), strings.getImage("pauseSelectedImage"));
        FULL_SCREEN = new IndicatorImages(strings.getImage("fullScreenImage"), strings.getImage("fullScreenSelectedImage"));
    }

    private final Image2 normalImage;
    private final Image2 selectedImage;

    /**
     * The private constructor limits instances to the five constants above.
     */
    private IndicatorImages(Image2 normalImage, Image2 selectedImage) {
        this.normalImage = normalImage;
        this.selectedImage = selectedImage;
    }

    public final Image2 pick(boolean isSelected) {
        return isSelected ? this.selectedImage : this.normalImage;
    }
}
