/*
 * Runs on its own thread, showing each configured logo for up to three seconds and then calling
 * boot on that same thread. During boot it draws a progress bar fed by setProgress. A key press
 * cuts the current logo short.
 */
package game.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends BaseCanvas implements Runnable {
	public static final String logoNames[] = { "pub.logo", "dev.logo",
			"splash.screen" };

	public static boolean showCredit = false;
	public static Font creditFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int backgroundColor = 0xFFFFFF;

	private Image splashImage = null;
	private String caption = "";
	int progress;
	int total;

	private boolean skipRequested = false;

	public SplashCanvas(GameMidlet game) {
		super(game);
	}

	public final void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();

		if (splashImage != null) {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(splashImage, w / 2, h / 2, Graphics.VCENTER
					| Graphics.HCENTER);
		}

		if (showCredit) {
			g.setFont(creditFont);
			// XOR with 0xFFFFFF inverts the background RGB, so a white background gives black
			// text.
			g.setColor(backgroundColor ^ 0xFFFFFF);
			g.drawString("Bluefield Games Ltd.", getWidth() / 2,
					getHeight() - 1, Graphics.BOTTOM | Graphics.HCENTER);
		}

		if (total > 0) {
			int LEFT_MARGIN = w / 4;
			int PROGRESS_BAR_HEIGHT = 8;

			int x0 = LEFT_MARGIN;
			int y0 = 3 * h / 4;
			int x1 = w - LEFT_MARGIN;
			int y1 = PROGRESS_BAR_HEIGHT;

			// Fill width is proportional to progress; with width 176 the bar spans 44 to 132, and
			// 5 of 11 steps fill 88 * 5 / 11 = 40 pixels.
			int dx = (x1 - x0) * progress / total;

			g.setColor(0x000000);
			g.drawRect(x0 - 1, y0 - 1, x1 - x0 + 1, y1 + 1);

			g.setColor(0x0000FF);
			g.fillRect(x0, y0, dx, y1);

			g.setColor(0xFFFFFF);
			g.fillRect(x0 + dx, y0, x1 - x0 - dx, y1);
		}
	}

	public final void setProgress(int progress, int total) {
		this.progress = progress;
		this.total = total;

		repaint();
	}

	public final void keyPressed(int key) {
		skipRequested = true;
	}

	public final void run() {
		for (int i = 0; i < logoNames.length; ++i) {
			splashImage = game.loadAppImage(logoNames[i]);

			if (splashImage != null) {
				repaint();

				// Up to thirty 100 ms sleeps, cut short by a key press.
				for (int j = 0; j < 30 && !skipRequested; ++j) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}

				// Reset so that one key skips only the current logo.
				skipRequested = false;
			}
		}

		// The last logo is released before boot so it can be collected.
		splashImage = null;

		System.gc();

		game.boot();
	}
}
