/*
 * Full-screen media viewer that holds the media id, an image label and an initially empty content
 * panel. MediaLoaderThread loads and sets the image, and MediaShownTask then adds the label to the
 * panel and dismisses the public progress spinner.
 */
package app.screens;

import app.chatui.Screen;
import layout.BorderLayout;
import ui.list.Container;
import ui.list.Label;
import app.registration.TimeSpinnerForm;

public final class MediaViewerScreen extends Screen
{
  final String             mediaId;
  final Label              imageLabel;
  final Container          contentPanel;
  public TimeSpinnerForm   progress = new TimeSpinnerForm();

  public MediaViewerScreen(String mediaId)
  {
    this.mediaId = mediaId;
    imageLabel = new Label();
    imageLabel.getStyle().setAlignment(4);
    contentPanel = new Container(new BorderLayout());
    setContent(contentPanel);
  }
}
