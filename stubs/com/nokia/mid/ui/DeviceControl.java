package com.nokia.mid.ui;

import org.microemu.device.DeviceFactory;

/**
 * Stand-in for the Nokia UI API's device control (com.nokia.mid.ui.DeviceControl): vibration goes to the emulated device.
 */
public class DeviceControl {
    public static void startVibra(int frequency, long duration) {
        DeviceFactory.getDevice().vibrate((int) duration);
    }
}
