package frame;

/** The lock the canvas thread waits on while a native editor is shown. */
public final class FrameLock {
	public static final Object lock = new Object();
}
