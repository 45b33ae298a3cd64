package app.anim;

public final class Tween {
	private int duration, start, end, mode;
	private float speed, deceleration;
	public long startTime;
	/**
	 * Negative while running on the clock; otherwise the held time that getElapsed returns.
	 */
	private long stopTime = -1;
	private int current;

	/**
	 * Create a linear tween.
	 * 
	 * @param from
	 *            Initial value
	 * @param to
	 *            Final value
	 * @param duration
	 *            Duration in milliseconds
	 */
	public static Tween createLinear(int from, int to, int duration) {
		Tween c = new Tween(from, to, duration);
		c.mode = 0;
		return c;
	}

	/**
	 * Create an eased tween.
	 * 
	 * @param from
	 *            Initial value
	 * @param to
	 *            Final value
	 * @param duration
	 *            Duration in milliseconds
	 */
	public static Tween createEased(int from, int to, int duration) {
		Tween c = new Tween(from, to, duration);
		c.mode = 1;
		return c;
	}

	/**
	 * Create an accelerated tween.
	 * 
	 * @param from
	 *            Initial value
	 * @param to
	 *            Final value
	 * @param speed
	 *            Initial speed per millisecond
	 */
	public static Tween createAccelerated(int from, int to, float speed) {
		Tween c = new Tween(from, speed);
		c.end = to;
		c.mode = 2;
		return c;
	}

	/**
	 * For linear and eased, creates a tween
	 * 
	 * @param from
	 *            Initial value
	 * @param to
	 *            Final value
	 * @param duration
	 *            Duration in milliseconds
	 */
	private Tween(int from, int to, int duration) {
		this.start = from;
		this.end = to;
		this.duration = duration;
		this.current = from;
	}

	/**
	 * For accelerated, creates a tween
	 * 
	 * @param from
	 *            Initial value
	 * @param speed
	 *            Initial speed per millisecond
	 */
	private Tween(int from, float speed) {
		this.start = from;
		this.speed = speed;
		deceleration = .0004f;
		// The tween lasts until the speed decays to zero, e.g. speed 0.8 gives 0.8 / 0.0004 = 2000
		// ms.
		duration = (int) (Math.abs(speed) / deceleration);
	}

	public final long getElapsed() {
		if (stopTime < 0) {
			return System.currentTimeMillis() - startTime;
		} else {
			return stopTime;
		}
	}

	/**
	 * Resetting a finished value to start keeps the end == current test in isFinished from
	 * reporting a held tween as done.
	 */
	public final void stop(long time) {
		stopTime = time;
		if (current == end) {
			current = start;
		}
	}

	/** Holds the tween at a frame (a time on a timeline). */
	public final void setFrame(int frame) {
		stop(frame);
	}

	public final boolean isFinished() {
		if (stopTime < 0) {
			return getElapsed() > duration || end == current;
		} else {
			return getElapsed() > duration || end == current;
		}
	}

	public final int getValue() {
		// While held, startTime is the frame where the tween begins; earlier frames return the
		// start value.
		if (stopTime > -1 && startTime > getElapsed()) {
			return start;
		}

		switch (mode) {
			case 1: {
				if (isFinished()) {
					current = end;
				} else {
					float animationTime = duration;

					float curTime = (int) getElapsed();
					// While held, times are measured from startTime, so the tween runs from
					// startTime to duration.
					if (stopTime > -1) {
						curTime -= startTime;
						animationTime -= startTime;
					}
					curTime = Math.min(curTime, animationTime);

					int totalForce = Math.abs(end - start);
					// Accelerates over the first half and decelerates over the second, reaching
					// the halfway value at h. Example: 0 to 100 over 1000 ms gives h = 500, a =
					// 0.0004, value 12 at 250 ms.
					float h = animationTime / 2f;
					float a = totalForce / (h * h);
					if (start < end) {
						if (curTime > h) {
							int f = (int) (a * (-h * h + 2 * h * curTime - (curTime * curTime) * .5f));
							current = start + f;
						} else {
							current = start + (int) (a * curTime * curTime * .5f);
						}
					} else {
						// A decreasing tween mirrors the curve in time, measured back from end.
						float invCurTime = animationTime - curTime;
						if (invCurTime > h) {
							int f = (int) (a * (-h * h + 2 * h * invCurTime - (invCurTime * invCurTime) * .5f));
							current = end + f;
						} else {
							current = end + (int) (a * invCurTime * invCurTime * .5f);
						}
					}
				}
			}
				break;
			case 2: {
				int curTime = (int) getElapsed();

				// Distance is v*t - d*t*t/2, e.g. 0.8 speed at 2000 ms gives 1600 - 800 = 800,
				// then clamped to end.
				int distance = (int) (Math.abs(this.speed) * curTime - deceleration * (((float) curTime * curTime) / 2f));
				if (this.speed < 0) {
					distance = -distance;
				}
				distance += start;
				current = end > start ? Math.min(distance, end) : Math.max(distance, end);
			}
				break;
			default:
			case 0: {
				if (isFinished()) {
					current = end;
				} else {
					float animationTime = duration;

					float timeNow = (int) getElapsed();
					if (stopTime > -1) {
						timeNow -= startTime;
						animationTime -= startTime;
					}

					int totalChange = end - start;
					// Straight proportion of elapsed time, clamped so it never passes end.
					int newPos = (int) (start + (timeNow / animationTime) * totalChange);

					current = end < start ? Math.max(end, newPos) : Math.min(end, newPos);
				}
			}
				break;
		}
		return current;
	}
}
