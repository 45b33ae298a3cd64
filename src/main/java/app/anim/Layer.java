package app.anim;

import ui.list.Image2;

/** One layer of a FrameSequence: an image (or a nested sequence) whose position, size, rotation and alpha follow
 * tweens over the frames from startFrame to endFrame (-1: open). */
public final class Layer {
	public Tween x, y, width, height, rotation, alpha;
	public FrameSequence sequence;
	public int startFrame = -1, endFrame = -1;
	private final Image2 image;

	public Layer(Image2 image) {
		this.image = image;
	}

	public Image2 getImage() {
		return sequence != null ? sequence : image;
	}

	/** Sets the tween (if any) to the given frame. */
	public static void applyFrame(Tween t, int frame) {
		if (t != null) {
			t.setFrame(frame);
		}
	}
}
