/*
 * Wraps an lcdui Image with flags for alpha and opacity; factories make blank, RGB, loaded or
 * wrapped images, rotate and resize build new images from it, and paintAt is the drawing hook
 * subclasses override.
 */
package ui.list;

import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** An image of the toolkit: wraps an lcdui Image; subclasses (animations) paint themselves. */
public class Image2 {
	final Image image;
	public boolean hasAlpha;
	public boolean opaque = true;

	public Image2(Image image) {
		this.image = image;
	}

	public Image2(int[] rgb, int width, int height) {
		// The pixel array is read with its alpha bytes, so the image is marked as having alpha.
		this(Image.createRGBImage(rgb, width, height, true));
		hasAlpha = true;
	}

	public static Image2 create(int width, int height) {
		return new Image2(Image.createImage(width, height));
	}

	public static Image2 fromImage(Image image) {
		// A null image gives null instead of a wrapper.
		return image == null ? null : new Image2(image);
	}

	public static Image2 loadImage(String path) throws IOException {
		return new Image2(Image.createImage(path));
	}

	public Graphics getGraphics() {
		// lcdui gives a Graphics only for mutable images, such as those from create().
		return new Graphics(image.getGraphics());
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public int[] renderPixels() {
		int w = getWidth(), h = getHeight();
		int[] rgb = new int[w * h];
		// A scan length of w fills the array row by row.
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		return rgb;
	}

	/** Rotates by a multiple of 90 degrees. */
	public Image2 rotate(int degrees) {
		// Brings any angle into 0 to 359, so -90 becomes 270.
		int r = (degrees % 360 + 360) % 360;
		int t = r == 90 ? Sprite.TRANS_ROT90 : r == 180 ? Sprite.TRANS_ROT180 : r == 270 ? Sprite.TRANS_ROT270 : Sprite.TRANS_NONE;
		// Angles that are not 90, 180 or 270 return this same instance unchanged.
		return t == Sprite.TRANS_NONE ? this : new Image2(Image.createImage(image, 0, 0, getWidth(), getHeight(), t));
	}

	/** Nearest-neighbour scaling. */
	public Image2 resize(int width, int height) {
		int w = getWidth(), h = getHeight();
		int[] src = renderPixels(), dst = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Shrinking 4x4 to 2x2, target pixel (1, 1) reads source row 1*4/2 = 2, column 2.
				dst[y * width + x] = src[(y * h / height) * w + x * w / width];
			}
		}
		return new Image2(dst, width, height);
	}

	public Image2 scale(int width, int height) {
		return resize(width, height);
	}

	protected void paintAt(Graphics g, Object bounds, int x, int y) {
		g.g.drawImage(image, x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
	}
}
