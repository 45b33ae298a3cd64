package app.game;

import frame.FrameLock;
import ui.list.UiThread;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas for the game. Input and visibility callbacks go to GameMidlet, and run() idles on the
 * frame lock until stopped.
 */
final class GameView extends GameCanvas implements Runnable, CommandListener {

    /**
     * LCDUI API.
     *
     * @see CommandListener
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        // Closing the text box, by OK or any other command, returns to the game view. Only OK
        // sends the entered text.
        if (displayable == this.game.textBox) {
            GameMidlet.display.setCurrent(GameMidlet.getView(this.game));
            if (command == GameMidlet.okCommand) {
                final String text = this.game.textBox.getString();
                this.game.uiThread.setBusy(true);
                UiThread.getInstance();
                UiThread.send(this.game.callback, text);
            }
            // Cleared on every close, so a later event from the old box no longer matches this
            // branch.
            this.game.textBox = null;
            final GameView view = (GameView) GameMidlet.getView(this.game);
            // Ends this view's run loop; the notify wakes it without waiting out the 50 ms
            // timeout.
            view.setStopped(true);
        } else if (command instanceof MenuCommand) {
            UiThread.getInstance().post(new NetworkSendTask());
        }
    }

    private final GameMidlet game;

    private Graphics graphics;

    GameView(final GameMidlet game) {
        // False keeps game-key events flowing to keyPressed and keyReleased.
        super(false);
        this.game = game;
    }

    /**
     * Double-buffered graphics, fetched once and cached.
     *
     * @see GameCanvas#getGraphics()
     */
    public final Graphics getGraphics() {
        // Each GameCanvas.getGraphics call yields a new object. Caching keeps one, with its clip
        // and colour, across calls.
        if (this.graphics == null) {
            this.graphics = super.getGraphics();
        }
        return this.graphics;
    }

    /**
     * MIDP API.
     *
     * @see GameCanvas#keyPressed(int)
     */
    protected final void keyPressed(final int keyCode) {
        GameMidlet.keyPressed(keyCode);
    }

    /**
     * MIDP API.
     *
     * @see GameCanvas#keyReleased(int)
     */
    protected final void keyReleased(final int keyCode) {
        GameMidlet.keyReleased(keyCode);
    }

    /**
     * MIDP API.
     *
     * @see GameCanvas#pointerDragged(int,int)
     */
    protected final void pointerDragged(final int x, final int y) {
        GameMidlet.pointerDragged(this.game, x, y);
    }

    /**
     * MIDP API.
     *
     * @see GameCanvas#pointerPressed(int,int)
     */
    protected final void pointerPressed(final int x, final int y) {
        UiThread.getInstance().onTouch();
        GameMidlet.pointerPressed(this.game, x, y);
    }

    /**
     * MIDP API.
     *
     * @see GameCanvas#pointerReleased(int,int)
     */
    protected final void pointerReleased(final int x, final int y) {
        GameMidlet.pointerReleased(this.game, x, y);
    }

    /**
     * MIDP API.
     *
     * @see GameCanvas#sizeChanged(int,int)
     */
    protected final void sizeChanged(final int w, final int h) {
        GameMidlet.sizeChanged(w, h);
    }

    /**
     * LCDUI API.
     *
     * @see GameCanvas#hideNotify()
     */
    protected final void hideNotify() {
        GameMidlet.hideNotify();
    }

    /**
     * LCDUI API.
     *
     * @see GameCanvas#showNotify()
     */
    protected final void showNotify() {
        GameMidlet.showNotify();
    }

    /**
     * Waits on the frame lock in 50 ms steps until stopped.
     */
    public final void run() {
        // The flag is checked at least every 50 ms. An interrupt is only printed and does not end
        // the loop.
        while (!this.stopped) {
            synchronized (FrameLock.lock) {
                try {
                    FrameLock.lock.wait(50);
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the stop flag and wakes a thread waiting on the frame lock.
     *
     * @param stopped the new stop flag
     */
    public final void setStopped(final boolean stopped) {
        this.stopped = stopped;
        synchronized (FrameLock.lock) {
            FrameLock.lock.notify();
        }
    }

    private boolean stopped;

}
