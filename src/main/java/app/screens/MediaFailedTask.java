/*
 * Posted when the media file could not be loaded; it only dismisses the viewer's progress spinner.
 */
package app.screens;

final class MediaFailedTask implements Runnable
{
  private final MediaViewerScreen screen;

  MediaFailedTask(MediaViewerScreen screen)
  {
    this.screen = screen;
  }

  public final void run()
  {
    screen.progress.dismiss();
  }
}
