/*
 * Mutable rectangle of an origin and a Size, with inclusive containment and edge-exclusive
 * intersection tests.
 */
package app.geom;

public final class Rect {
	public int x, y;

	public Size size;

	public Rect() {
		this.size = new Size();
	}

	public Rect(int x, int y, Size size) {
		this.x = x;
		this.y = y;
		this.size = size;
	}

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.size = new Size(width, height);
	}

	public Rect(Rect newRect) {
		this(newRect.x, newRect.y, newRect.size.width, newRect.size.height);
	}

	public String toString() {
		StringBuffer msg = new StringBuffer();
		msg.append("x = ").append(x).append(" y = ").append(y).append(" size = ").append(size);
		return msg.toString();
	}

	/**
	 * Edges are inclusive: a rectangle at (0,0) sized 10x10 contains (5,5,5,5), since 0+10 >= 5+5.
	 */
	public boolean contains(int x, int y, int width, int height) {
		if (this.x <= x && this.y <= y && this.x + size.width >= x + width && this.y + size.height >= y + height) {
			return true;
		}
		return false;
	}

	public boolean intersects(int x, int y, int width, int height) {
		return intersects(this.x, this.y, size.width, size.height, x, y, width, height);
	}

	/**
	 * Any zero or negative size means no intersection.
	 */
	public static boolean intersects(int srcX, int srcY, int srcWidth, int srcHeight, int destX, int destY, int destWidth, int destHeight) {
		if (destWidth > 0 && destHeight > 0 && srcWidth > 0 && srcHeight > 0) {
			// Widths and heights become right and bottom edges from here on.
			destWidth += destX;
			destHeight += destY;

			srcWidth += srcX;
			srcHeight += srcY;

			// Touching edges do not count: src (0,0,10,10) and dest (10,0,5,5) give srcWidth 10,
			// which is >= 0 and <= 10, so the result is false.
			if (destWidth >= destX && destWidth <= srcX || destHeight >= destY && destHeight <= srcY || srcWidth >= srcX && srcWidth <= destX || srcHeight >= srcY
					&& srcHeight <= destY) {
				return false;
			}
			return true;
		}
		return false;
	}
}
