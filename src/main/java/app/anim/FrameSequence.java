/*
 * Plays a layered frame animation and draws it as an image. advance uses wall-clock time to move
 * the frame position forward, wrapping to frame 0 or stopping at the end. Each paint path goes
 * through paintLayers, which draws every layer active at the current frame, scaled from the base
 * size to a target rectangle or to the fixed size that resize sets. startAll and stopAll forward
 * to nested sequences held by layers.
 */
package app.anim;

import app.common.EpnsListener;

import ui.list.Graphics;
import ui.list.Image2;

/**
 * A layered frame animation.
 */
public final class FrameSequence extends Image2 implements EpnsListener, Animated {
	/** Animation layers. */
	public Layer[] layers;
	/** Base size of the animation. */	
	public app.geom.Size size;

	/**
	 * Set only by resize; when non-null it replaces size in getWidth, getHeight and paintAt
	 * scaling.
	 */
	private app.geom.Size fixedSize;
	/**
	 * Negative until the first advance call, which starts playback at frame 0.
	 */
	private long lastTime = -1;
	/**
	 * Current frame position, kept within 0..frameCount by setFrame.
	 */
	private int frame;
	
	/** Minimum delay between frame advances, in milliseconds. */
	int frameDelay = 100;
	/** Last frame of the animation. */
	public int frameCount;
	/** Whether playback loops. */
	boolean loop = true;

	/**
	 * No image data is passed because pixels come from painting the layers.
	 */
	public FrameSequence() {
		super(null);
	}

	/**
	 * Does nothing when layers is null and skips layers without a nested sequence.
	 */
	public final void startAll() {
		if (layers != null) {
			Layer l;
			for (int i = 0; i < layers.length; i++) {
				if ((l = layers[i]).sequence != null) {
					l.sequence.startAll();
				}
			}
		}
	}

	public final void stopAll() {
		if (layers != null) {
			Layer l;
			for (int i = 0; i < layers.length; i++) {
				if ((l = layers[i]).sequence != null) {
					l.sequence.stopAll();
				}
			}
		}
	}

	/**
	 * Passing the full rectangle makes onBind scale base size to getWidth by getHeight, e.g. fixed
	 * 200x100 over base 100x100 gives scale 2 by 1.
	 */
	public final int[] renderPixels() {
		Image2 image = Image2.create(getWidth(), getHeight());
		onBind(image.getGraphics(), new app.geom.Rect(0, 0, getWidth(), getHeight()));
		return image.renderPixels();
	}

	public final int[] getPixels() {
		return renderPixels();
	}

	/**
	 * Out-of-range frames are ignored, leaving both frame and lastTime unchanged.
	 */
	public final void setFrame(int frame) {
		if (frame >= 0 && frame <= frameCount) {
			this.frame = frame;
			lastTime = System.currentTimeMillis();
		}
	}

	public final boolean isOpaque() {
		return true;
	}

	/**
	 * Returns true only when the frame position changed. E.g. frameDelay 100, frame 40, 150 ms
	 * elapsed gives 190; with frameCount 180 it wraps to 0 when looping, otherwise returns false
	 * and stays at 40.
	 */
	public final boolean advance() {
		if (lastTime < 0) {
			lastTime = System.currentTimeMillis();
			setFrame(0);
			return true;
		} else {
			long newTime = System.currentTimeMillis();
			// Calls sooner than frameDelay after the last change leave everything as is.
			if (newTime - lastTime >= frameDelay) {
				// the frame position advances by the elapsed milliseconds
				long elapsed = newTime - lastTime;
				int frame = (int) (this.frame + elapsed);
				// Updated before the end check, so a finished non-looping sequence keeps measuring
				// from this call.
				lastTime = newTime;

				if (frame > frameCount) {
					if (loop) {
						frame = 0;
					} else {
						return false;
					}
				}

				setFrame(frame);
				return true;
			}
		}
		return false;
	}

	public final void paint(Graphics g) {
		onBind(g, null);
	}

	/**
	 * A null rectangle draws at base size with scale 1.
	 */
	public final void onBind(Graphics g, app.geom.Rect r) {
		float scaleX = 1, scaleY = 1;
		if (r != null) {
			scaleX = r.size.width / (float) size.width;
			scaleY = r.size.height / (float) size.height;
		}
		paintLayers(g, scaleX, scaleY);
	}

	/**
	 * The translation is undone afterwards so the caller's origin is restored.
	 */
	protected final void paintAt(Graphics g, Object bounds, int x, int y) {
		g.translate(x, y);
		if (fixedSize != null) {
			paintLayers(g, fixedSize.width / (float) size.width, fixedSize.height / (float) size.height);
		} else {
			onBind(g, null);
		}
		g.translate(-x, -y);
	}

	public final int getWidth() {
		if (fixedSize != null) {
			return fixedSize.width;
		}
		return size.width;
	}

	public final int getHeight() {
		if (fixedSize != null) {
			return fixedSize.height;
		}
		return size.height;
	}

	/**
	 * The copy shares the same layers array and copies timing state, so both draw the same Layer
	 * objects.
	 */
	public final Image2 resize(int width, int height) {
		FrameSequence f = new FrameSequence();
		f.frameDelay = frameDelay;
		f.layers = layers;
		f.lastTime = lastTime;
		f.frameCount = frameCount;
		f.size = size;
		f.frame = frame;
		f.fixedSize = new app.geom.Size(width, height);
		return f;
	}

	private void paintLayers(Graphics g, float scaleX, float scaleY) {
		Layer layer;
		for (int i = 0; i < layers.length; i++) {
			// A negative startFrame or endFrame leaves that side of the active range open.
			if ((layers[i].startFrame < 0 || layers[i].startFrame <= frame) && (layers[i].endFrame < 0 || layers[i].endFrame >= frame)) {
				(layer = layers[i]).x.setFrame(frame);
				(layer = layers[i]).y.setFrame(frame);
				// Each track is moved to the current frame before its value is read below.
				Layer.applyFrame(layer.rotation, frame);
				Layer.applyFrame(layer.width, frame);
				Layer.applyFrame(layer.height, frame);
				Layer.applyFrame(layer.alpha, frame);

				layer = layers[i];
				// Without an alpha track the layer is fully opaque; alpha 0 skips drawing.
				int alpha = layer.alpha == null ? 0xff : layer.alpha.getValue();
				if (alpha != 0 && layer.getImage() != null) {
					// Width comes from the track, else the image width, then is multiplied by the
					// scale; zero or negative results skip the layer.
					int w = (int) ((layer.width == null ? layer.getImage() != null ? layer.getImage().getWidth() : 20 : layer.width.getValue()) * scaleX);
					int h = (int) ((layer.height == null ? layer.getImage() != null ? layer.getImage().getHeight() : 20 : layer.height.getValue()) * scaleY);
					if (h > 0 && w > 0) {
						Image2 image = layer.getImage().resize(w, h);
						if (alpha != 0xff) {
							// scale every non-transparent pixel's alpha by the layer alpha
							byte alphaByte = (byte) alpha;
							int imageWidth = image.getWidth();
							int imageHeight = image.getHeight();
							int pixelCount = imageWidth * imageHeight;
							int[] pixels = image.renderPixels();
							// Puts the layer alpha into the top byte with the colour bits cleared.
							int alphaBits = alphaByte << 24 & ~0xffffff;
							float alphaFactor = (alphaByte & 0xff) / 255.0F;
							for (int p = 0; p < pixelCount; p++) {
								int pixelAlpha = pixels[p] >>> 24;
								if (pixelAlpha != 0) {
									// Fully opaque pixels take the layer alpha directly. Partial
									// ones are scaled, e.g. pixel alpha 200 with layer alpha 128
									// becomes (int)(200 × 128/255) = 100.
									if (pixelAlpha == 255) {
										pixels[p] = pixels[p] & 0xffffff | alphaBits;
									} else {
										pixels[p] = pixels[p] & 0xffffff | (int) (pixelAlpha * alphaFactor) << 24 & ~0xffffff;
									}
								}
							}
							// Wraps the edited pixels in a new image marked as having alpha and
							// not opaque.
							Image2 alphaImage = new Image2(pixels, imageWidth, imageHeight);
							alphaImage.hasAlpha = true;
							alphaImage.opaque = false;
							image = alphaImage;
						}
						int rotation = layer.rotation == null ? 0 : layer.rotation.getValue();
						if (rotation != 0) {
							image = image.rotate(rotation);
						}
						// Layer position tracks are in base coordinates and are scaled like the
						// size.
						g.drawImage(image, (int) (layer.x.getValue() * scaleX), (int) (layer.y.getValue() * scaleY));
					}
				}
			}
		}
	}
}
