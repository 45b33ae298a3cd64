package com.nokia.mid.s40.bg;

/**
 * Stand-in for the Nokia S40 suite lifecycle listener (com.nokia.mid.s40.bg.IESuiteLifecycleListener); BGUtils calls it
 * with eventType 0 when a MIDlet of the suite starts and 1 when it stops.
 */
public interface IESuiteLifecycleListener {
    void notifyMIDletLifecycleEvent(int eventType, String suiteName, String className, int suiteId);
}
