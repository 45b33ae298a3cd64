package app.screens;

import app.framework.CommandBar;
import app.ui.Picture;
import app.ui.UiDispatcher;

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
    Picture image;
    if ((image = XmsControl.requireInstance().getMediaStore().loadImage(screen.mediaId)) != null)
    {
      int imageWidth = image.getWidth();
      int imageHeight = image.getHeight();
      int titleHeight = screen.form.getTitleArea().getPreferredSize().height;
      int commandBarHeight = CommandBar.getInstance().getPreferredSize().height;
      int availableWidth = screen.form.getWidth();
      int availableHeight = screen.form.getHeight() - titleHeight - commandBarHeight;
      // Shrink images that do not fit between title and command bar
      if (imageWidth > availableWidth || imageHeight > availableHeight)
      {
        image = image.scale(Math.min(availableWidth, imageWidth), Math.min(availableHeight, imageHeight));
      }
      screen.imageLabel.setIcon(image);
      MediaShownTask shownTask = new MediaShownTask(screen);
      UiDispatcher.getInstance().runLater(shownTask);
      return;
    }
    MediaFailedTask failedTask = new MediaFailedTask(screen);
    UiDispatcher.getInstance().runLater(failedTask);
  }
}
