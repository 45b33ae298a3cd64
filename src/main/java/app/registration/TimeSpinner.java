/*
 * A busy indicator that shows a title label beside a run of up to eight dots. Attaching starts a
 * Timer that calls advanceDots through a SpinnerTask every 500 ms, and detaching cancels both.
 * onDetach assumes onAttach ran first, since it dereferences the timer fields. advanceDots is
 * overridable so subclasses can update the title on each tick. setName passes the name to both
 * labels and strips the dot label's border, padding and margin.
 */
package app.registration;

import layout.BorderLayout;
import theme.Style;
import ui.list.Drawable;
import ui.list.Label;
import ui.list.Container;

import java.util.Timer;
import java.util.TimerTask;

public class TimeSpinner extends Container {
	private final Label titleLabel;
	private final Label dotsLabel;
	private int dotCount = 0;
	private Timer timer;
	private TimerTask timerTask;

	public TimeSpinner(String title) {
		super(new BorderLayout());
		((BorderLayout)this.getLayout()).centerBehavior = 2;
		Container dotsPanel = new Container(new BorderLayout(1));
		this.titleLabel = new Label(title);
		// The initial text is eight dots, the widest the animation reaches.
		this.dotsLabel = new Label(createDotPattern());
		dotsPanel.add(this.titleLabel);
		dotsPanel.add(this.dotsLabel);
		this.add("Center", dotsPanel);
	}

	protected final void onAttach() {
		super.onAttach();
		this.timer = new Timer();
		this.timerTask = new SpinnerTask(this);
		// advanceDots therefore runs on the Timer thread, not on the UI thread.
		this.timer.schedule(this.timerTask, 500L, 500L);
	}

	protected final void onDetach() {
		super.onDetach();
		this.timerTask.cancel();
		this.timerTask = null;
		this.timer.cancel();
		this.timer = null;
	}

	protected void advanceDots() {
		// The count goes 1, 2, up to 8, then back to 0, so the label ranges from empty to eight
		// dots.
		this.dotCount = this.dotCount < 8 ? this.dotCount + 1 : 0;
		StringBuffer pattern = new StringBuffer();

		for (int i = 0; i < this.dotCount; ++i) {
			pattern.append(".");
		}

		this.dotsLabel.setText(pattern.toString());
	}

	public final void setName(String name) {
		super.setName(name);
		// The labels are still null if this runs before the constructor assigns them.
		if (this.titleLabel != null) {
			this.titleLabel.setName(name);
		}

		if (this.dotsLabel != null) {
			this.dotsLabel.setName(name);
			Style style = this.dotsLabel.getStyle();
			style.setBorder(null);
			style.setPadding(0, 0, 0, 0);
			style.setMargin(0, 0, 0, 0);
		}

	}

	public final int getPreferredWidth() {
		return this.getChildWidth();
	}

	public final int getChildWidth() {
		// The width is that of the first child only, the dots panel, or 0 when there are no
		// children.
		Drawable dContent = this.getChildCount() == 0 ? null : this.getChild(0);
		return dContent == null ? 0 : dContent.getPreferredWidth();
	}

	private static String createDotPattern() {
		StringBuffer pattern = new StringBuffer();

		for (int i = 0; i < 8; ++i) {
			pattern.append(".");
		}

		return pattern.toString();
	}

	public final boolean supportsSelection() {
		return false;
	}

	public final void setLabelText(String text) {
		this.titleLabel.setText(text);
	}
}
