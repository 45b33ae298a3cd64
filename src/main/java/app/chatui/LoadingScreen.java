/*
 * Full-screen splash canvas: report() stores a percentage and asks for a repaint, and paint()
 * draws the logo above the centre and a progress bar below it.
 */
package app.chatui;

import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The splash shown while the application starts: the logo and a bar of the progress reported. */
public final class LoadingScreen extends Canvas {
	private Image logo;
	private int percent;

	public LoadingScreen() {
		setFullScreenMode(true);
		try {
			// If loading fails, logo stays null and paint() skips it.
			logo = Image.createImage("/ralnerex_xms_logo.png");
		} catch (IOException e) {
		}
	}

	public void report(int percent) {
		this.percent = percent;
		repaint();
	}

	protected void paint(Graphics g) {
		int w = getWidth(), h = getHeight(), bar = w * 2 / 3;
		g.setColor(0xffffff);
		g.fillRect(0, 0, w, h);
		if (logo != null) {
			g.drawImage(logo, w / 2, h / 2, Graphics.HCENTER | Graphics.BOTTOM);
		}
		g.setColor(0x0081b8);
		g.drawRect((w - bar) / 2, h / 2 + 12, bar, 6);
		// The bar is two thirds of the width; at width 240 it is 160 pixels, so 50 percent fills
		// 80.
		g.fillRect((w - bar) / 2, h / 2 + 12, bar * percent / 100, 6);
	}
}
