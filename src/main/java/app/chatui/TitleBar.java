/*
 * Singleton header shared by the chat screens, showing a logo, a network icon, a clock and a
 * battery icon. The constructor builds the panels, fixes the bar height, runs a first status
 * update and starts a Timer whose ClockTask calls updateStatus once a minute on the timer's
 * thread. updateStatus rewrites the clock label every time but swaps the battery and network
 * images only when their readings change, tracked in lastBatteryLevel and lastNetworkType. showOn
 * moves the one instance into the north slot of whichever ChatScreen is being attached.
 */
package app.chatui;

import app.geom.Size;
import app.util.Logger;
import com.ralnerex.j2me.util.BrandServiceLocator;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import layout.BorderLayout;
import resources.Strings;
import ui.list.Font;
import ui.list.Container;

public final class TitleBar extends Container {
	private static String TAG = "XMSTitleBar";

	/**
	 * Created during class initialisation, so the timer starts the first time TitleBar is used.
	 */
	private static final TitleBar INSTANCE = new TitleBar();

	public static final TitleBar getInstance() {
		return INSTANCE;
	}

	private TitleBar() {
		setName("Title");
		setLayout(new BorderLayout());
		leftPanel = new LeftPanel();
		rightPanel = new TitleRightPanel();
		batteryPanel = new BatteryPanel();
		add("West", leftPanel);
		add("Center", rightPanel);
		add("East", batteryPanel);
		// LOGO SETTING
		Font font = Font.getFont(0, 0, 16);
		int height = font.getHeight();
		int logoHeight = Strings.getInstance().getImage("ralneRexXMSImage").getHeight();
		// The height is the larger of the size-16 font height and the logo height, e.g. a 20-pixel
		// logo with an 18-pixel font gives 20.
		barHeight = logoHeight > height?logoHeight:height;
		// LOGO SETTING
		if(BrandServiceLocator.getInstance().connectivity.getStatus() == 0){
			Logger.logDebug(TAG,"No connection available");				
		}
		updateStatus();
		// first refresh on the next full minute, then once a minute
		Timer timer = new Timer();
		Calendar calendar = Calendar.getInstance();
		// Delay to the next full minute: at 45 seconds past the minute, init is 15, so 15000 ms.
		int init = 60 - calendar.get(Calendar.SECOND);
		init *= 1000;
		timer.schedule(new ClockTask(this), init,60000);
		
	}

	public final void showOn(ChatScreen cs) {
		// Nothing happens when the bar is already on this screen; otherwise it is taken off its
		// old parent first.
		if (this.parent != cs) {
			if (this.parent != null) this.parent.remove(this);
			// The width follows the target screen; the height is the fixed barHeight.
			this.setSize(new Size(cs.getWidth(), this.barHeight));
			cs.getBodyPanel().add("North", this);
		}
	}
	
	/* *************************************************************** UPDATE ********************************************************************************** */
	private void updateStatus(){
		/* *************************************************************** CLOCK ********************************************************************************** */
		ClockPanel cPanel = rightPanel.clockPanel;
		long now=System.currentTimeMillis();
		Date nowDate=new Date(now);
		cPanel.calendar.setTime(nowDate);		
		int minute=cPanel.calendar.get(Calendar.MINUTE);
		String timeFormat = System.getProperty("com.nokia.mid.timeformat");
		// When the platform time-format property is missing, the 24-hour "hh:mm" layout is used.
		if (timeFormat == null) {
			timeFormat = "hh:mm";
		}
		timeFormat = timeFormat.toLowerCase();
		if (timeFormat.equals("hh:mm")) {
			int hour = cPanel.calendar.get(Calendar.HOUR_OF_DAY);
			// 24-hour clock, e.g. 9:05 gives "09:05".
			cPanel.timeText = ClockPanel.padTwoDigits(hour) + ":" + ClockPanel.padTwoDigits(minute);
		} else if (timeFormat.equals("hh:mm a")) {
			int hour = cPanel.calendar.get(Calendar.HOUR);
			String amPm = (cPanel.calendar.get(Calendar.AM_PM)==0?"AM":"PM");
			// 12-hour clock where HOUR 0 is shown as 12, e.g. 00:30 gives "12:30 AM"; minutes are
			// padded but hours are not. Any format other than these two leaves timeText as it was.
			cPanel.timeText = ((hour==0)?"12":Integer.toString(hour)) + ":" + ClockPanel.padTwoDigits(minute) + " " + amPm;
		}
		cPanel.timeLabel.setText(cPanel.timeText);

		/* *************************************************************** BATTERY ********************************************************************************** */
		long batteryLevel=BrandServiceLocator.getInstance().connectivity.getBatteryLevel();
		// The image is replaced only when the reading differs from the previous update.
		if (lastBatteryLevel!=batteryLevel) {
			lastBatteryLevel=batteryLevel;
			BatteryIconPanel bIconPanel=batteryPanel.batteryIconPanel;
			// Bands: up to 5 shows none, 6–10 critical, 11–20 very low, 21–60 low and above 60
			// normal; e.g. 15 shows the very-low image.
			if (batteryLevel<=5) {
				Logger.logDebug(TAG,"NO");
				bIconPanel.icon.setImage(Strings.getInstance().getImage("batteryNoImage"));
			} else if (batteryLevel>5&&batteryLevel<=10) {
				Logger.logDebug(TAG,"Critical");
				bIconPanel.icon.setImage(Strings.getInstance().getImage("batteryCriticalImage"));
			} else if (batteryLevel>10&&batteryLevel<=20) {
				Logger.logDebug(TAG,"VERY LOW");
				bIconPanel.icon.setImage(Strings.getInstance().getImage("batteryVeryLowImage"));
			} else if (batteryLevel>20&&batteryLevel<=60) {
				Logger.logDebug(TAG,"LOW");
				bIconPanel.icon.setImage(Strings.getInstance().getImage("batteryLowImage"));
			} else if (batteryLevel>60) {
				Logger.logDebug(TAG,"NORMAL");
				bIconPanel.icon.setImage(Strings.getInstance().getImage("batteryNormalImage"));	
			} 
		}

		/* *************************************************************** NETWORK ********************************************************************************** */
		int networkType=BrandServiceLocator.getInstance().connectivity.getNetworkType();

		if (lastNetworkType!=networkType) {
			lastNetworkType=networkType;
			NetworkPanel nPanel=rightPanel.networkPanel;
			// Only types 2, 3, 4 and 5 change the icon; any other value is still stored in
			// lastNetworkType, and the previous image stays.
			switch (networkType) {				
				case 5:
					Logger.logDebug(TAG,"No connection");
					nPanel.icon.setImage(Strings.getInstance().getImage("noConnImage"));
					break;
				case 4:
					Logger.logDebug(TAG,"WIFI connection");
					nPanel.icon.setImage(Strings.getInstance().getImage("WIFIImage"));
					break;
				case 2:
					Logger.logDebug(TAG,"2G connection");
					nPanel.icon.setImage(Strings.getInstance().getImage("2gImage"));
					break;
				case 3:
					Logger.logDebug(TAG,"3G connection");
					nPanel.icon.setImage(Strings.getInstance().getImage("3gImage"));
					break;
			}
		}
	}

	/**
	 * Static entry that ClockTask uses to reach the private update.
	 */
	static void refreshStatus(TitleBar titleBar) {
		titleBar.updateStatus();
	}

	private LeftPanel leftPanel;
	private TitleRightPanel rightPanel;
	private BatteryPanel batteryPanel;
	/**
	 * The last shown readings, compared on each update so an unchanged reading leaves its image
	 * alone.
	 */
	private long lastBatteryLevel;
	private int lastNetworkType;

	private final int barHeight;

}
