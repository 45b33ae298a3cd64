package app.screens;

import app.framework.BaseScreen;
import app.layout.EdgeLayout;
import app.ui.Panel;
import app.ui.TextLabel;
import app.widgets.ProgressIndicator;

public final class MediaViewerScreen extends BaseScreen
{
  final String             mediaId;
  final TextLabel          imageLabel;
  final Panel              contentPanel;
  public ProgressIndicator progress = new ProgressIndicator();

  public MediaViewerScreen(String mediaId)
  {
    this.mediaId = mediaId;
    imageLabel = new TextLabel();
    imageLabel.getStyle().setAlignment(4);
    contentPanel = new Panel(new EdgeLayout());
    setContent(contentPanel);
  }
}
