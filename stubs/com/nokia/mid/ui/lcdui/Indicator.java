package com.nokia.mid.ui.lcdui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia status-bar indicator (com.nokia.mid.ui.lcdui.Indicator): keeps its id, icon and state.
 */
public class Indicator {
    private final int id;
    private final Image icon;
    private boolean active;

    public Indicator(int id, Image icon) {
        this.id = id;
        this.icon = icon;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
