/*
 * UI-thread task run after the image has loaded. It dismisses the spinner, sets the content
 * panel's background colour and transparency, places the image label in the centre, invalidates
 * the screen and logs a full-screen media analytics event.
 */
package app.screens;

import logging.AnalyticsLogger;

final class MediaShownTask implements Runnable
{
  private final MediaViewerScreen screen;

  MediaShownTask(MediaViewerScreen screen)
  {
    this.screen = screen;
  }

  public final void run()
  {
    screen.progress.dismiss();
    screen.contentPanel.getStyle().setBackgroundColor(0, false);
    screen.contentPanel.getStyle().setBackgroundTransparency(255, false);
    screen.contentPanel.add("Center", screen.imageLabel);
    screen.chatScreen.invalidate();
    AnalyticsLogger.getInstance().onBody("MEDIA_IN_FULLSCREEN");
  }
}
