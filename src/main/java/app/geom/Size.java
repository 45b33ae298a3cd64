/*
 * Mutable width and height pair with value-based equality and hashing.
 */
package app.geom;

public final class Size {
	public int width, height;

	public Size() {
	}

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public String toString() {
		StringBuffer msg = new StringBuffer();
		msg.append("width = ").append(width).append(" height = ").append(height);
		return msg.toString();
	}
	
	public int hashCode() {
		// E.g. 10x20 hashes to (10+213)×71+20 = 15853.
		return (width + 213) * 71 + height;
	}

	public boolean equals(Object obj) {
		if (obj == null || ((Size) obj).width != width || ((Size) obj).height != height) {
			return false;
		}
		return true;
	}
}
