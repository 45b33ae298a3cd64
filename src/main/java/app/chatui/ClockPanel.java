/*
 * Shows the clock text in a white label on the east edge; TitleBar fills its calendar and timeText
 * on each update.
 */
package app.chatui;

import layout.BorderLayout;
import ui.list.Font;
import ui.list.Label;
import ui.list.Container;
import java.util.Calendar;

final class ClockPanel extends Container {
	Calendar calendar;

	Label timeLabel;

	String timeText;

	ClockPanel() {
		this.calendar = Calendar.getInstance();
		this.setLayout(new BorderLayout());
		this.timeLabel = new Label();
		this.timeLabel.getStyle().setColor(0xffffff);
		this.timeLabel.getStyle().setFont(
				Font.getFont(0, 1, 8));
		this.add("East", this.timeLabel);
	}

	static String padTwoDigits(int value) {
		// Pads to two digits, e.g. 7 becomes "07" and 12 stays "12".
		return ((value < 10) ? "0" : "") + value;
	}
}
