/*
 * Background thread that fetches the viewer's media file by id and, when the image is too large,
 * scales it down to the chat screen's body area. It then sets the image on the viewer's label and
 * posts MediaShownTask to the UI thread. When no image comes back, it posts MediaFailedTask
 * instead.
 */
package app.screens;

import ui.list.Image2;
import ui.list.UiThread;

import com.ralnerex.j2me.xms.XmsControl;

public final class MediaLoaderThread extends Thread
{
  private final MediaViewerScreen screen;

  public MediaLoaderThread(MediaViewerScreen screen)
  {
    this.screen = screen;
  }

  public final void run()
  {
    Image2 image;
    if ((image = XmsControl.requireInstance().getMediaDownloader().getMediaFile(screen.mediaId)) != null)
    {
      int imageWidth = image.getWidth();
      int imageHeight = image.getHeight();
      int titleHeight = screen.chatScreen.getBodyPanel().getY();
      // The space below the body panel. With screen height 320, body y 40 and body height 240,
      // this gives 40, so availableHeight equals the body height of 240.
      int commandBarHeight = screen.chatScreen.getHeight() - titleHeight - screen.chatScreen.getBodyPanel().getHeight();
      int availableWidth = screen.chatScreen.getWidth();
      int availableHeight = screen.chatScreen.getHeight() - titleHeight - commandBarHeight;
      // Shrink images that do not fit between title and command bar
      if (imageWidth > availableWidth || imageHeight > availableHeight)
      {
        // Each dimension is clipped on its own, so a 480x200 image in a 240x240 area becomes
        // 240x200.
        image = image.scale(Math.min(availableWidth, imageWidth), Math.min(availableHeight, imageHeight));
      }
      screen.imageLabel.setIcon(image);
      MediaShownTask shownTask = new MediaShownTask(screen);
      UiThread.getInstance().post(shownTask);
      return;
    }
    MediaFailedTask failedTask = new MediaFailedTask(screen);
    UiThread.getInstance().post(failedTask);
  }
}
