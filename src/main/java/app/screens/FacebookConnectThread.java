/*
 * Background thread whose run calls connect on the wait screen's Facebook connector, off the
 * thread that created the screen.
 */
package app.screens;

final class FacebookConnectThread extends Thread
{
  private final FacebookWaitScreen screen;

  FacebookConnectThread(FacebookWaitScreen screen)
  {
    this.screen = screen;
  }

  public final void run()
  {
    screen.facebookConnector.connect();
  }
}
