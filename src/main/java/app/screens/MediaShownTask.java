package app.screens;

import app.tracking.Tracker;
import app.ui.Widget;

final class MediaShownTask implements Runnable
{
  private final MediaViewerScreen screen;

  MediaShownTask(MediaViewerScreen screen)
  {
    this.screen = screen;
  }

  public final void run()
  {
    screen.progress.hide();
    screen.contentPanel.getStyle().setBackgroundColor(0, false);
    screen.contentPanel.getStyle().setBackgroundTransparency(255, false);
    screen.contentPanel.add((Object) "Center", (Widget) screen.imageLabel);
    screen.form.revalidate();
    Tracker.getInstance().trackEvent("MEDIA_IN_FULLSCREEN");
  }
}
