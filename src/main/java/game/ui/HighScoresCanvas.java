/*
 * Keeps a table of scores and names, highest first, sized to fit the screen. It saves the table as
 * a count followed by score and name pairs. addScore inserts in order and highlights the new row,
 * and any key returns to the menu.
 */
package game.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HighScoresCanvas extends BaseCanvas implements Persistable {
	private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static int backgroundColor = 0xFFFFFF;
	public static int textColor = 0x000000;

	private int entryCount = 0;
	public int highlightIndex = -1;

	private long[] scores = null;
	private String[] names = null;

	private int w = 0, h = 0, rowHeight = 0;

	private int maxEntries = 0;

	public HighScoresCanvas(GameMidlet game) {
		super(game);

		String title = game.getProperty("high_scores.title");
		Image splash = game.loadAppImage("high_scores.img");

		w = getWidth();
		h = getHeight();

		rowHeight = font.getHeight();

		int captionHeight = 0;
		int splashHeight = 0;

		if (title != null)
			captionHeight = rowHeight;

		if (splash != null)
			splashHeight += splash.getHeight() + 1;
		else
			splashHeight += 2;

		// Number of rows that fit below the caption and the image or divider. For example, height
		// 208 with 16-pixel rows, a title and no image gives (208 - (16 + 2)) / 16 = 11.
		maxEntries = (h - (captionHeight + splashHeight)) / rowHeight;

		scores = new long[maxEntries];
		names = new String[maxEntries];
	}

	public final void writeTo(DataOutputStream out) {
		try {
			out.writeInt(entryCount);

			for (int i = 0; i < entryCount; ++i) {
				out.writeLong(scores[i]);
				out.writeUTF(names[i]);
			}
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final void readFrom(DataInputStream in) {
		try {
			// A stored count above what this screen fits is cut to maxEntries, and the extra pairs
			// are left unread.
			entryCount = Math.min(in.readInt(), maxEntries);

			for (int i = 0; i < entryCount; ++i) {
				scores[i] = in.readLong();
				names[i] = in.readUTF();
			}
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	protected final void paint(Graphics g) {
		String title = game.getProperty("high_scores.title");
		Image splash = game.loadAppImage("high_scores.img");

		g.setFont(font);

		g.setColor(backgroundColor);
		g.fillRect(0, 0, w, h);
		g.setColor(textColor);

		int captionHeight = 0;

		int dy = 0;

		if (title != null) {
			g.drawString(title, w / 2, 0, Graphics.TOP | Graphics.HCENTER);
			dy = captionHeight = rowHeight;
		}

		if (splash != null) {
			g.drawImage(splash, 0, captionHeight, Graphics.LEFT | Graphics.TOP);

			dy += splash.getHeight() + 1;
		} else {
			int y = captionHeight;

			g.drawLine(5, y, w - 5, y);
			dy = captionHeight + 2;
		}

		for (int i = 0; i < entryCount; ++i) {
			g.setColor(textColor);

			// The highlighted row is drawn inverted: a bar in the text colour with the text in the
			// background colour.
			if (i == highlightIndex) {
				g.fillRect(5, dy, w - 10, rowHeight);
				g.setColor(backgroundColor);
			}

			g.drawString("" + (i + 1) + ".", 5, dy,
					Graphics.LEFT | Graphics.TOP);

			g.drawString(names[i], w - 5, dy, Graphics.RIGHT | Graphics.TOP);

			dy += rowHeight;
		}
	}

	protected final void keyPressed(int key) {
		game.returnToMenu();
	}

	public final void addScore(long score, String name) {
		// When the table is full, a score below the lowest entry is rejected and the highlight is
		// cleared. Otherwise the score takes the last slot, either a new one or the one holding
		// the lowest score.
		if (entryCount < maxEntries) {
			++entryCount;
		} else if (score < scores[maxEntries - 1]) {
			highlightIndex = -1;
			repaint();

			return;
		}

		int position = entryCount - 1;

		// Shifts lower scores down; the strict comparison places a new score after equal ones.
		// Example: 500, 300, 100 full, adding 200: 300 is not lower, so 200 replaces 100 at index
		// 2.
		while (position > 0 && scores[position - 1] < score) {
			int movePosition = position - 1;

			scores[position] = scores[movePosition];
			names[position] = names[movePosition];

			--position;
		}

		scores[position] = score;
		names[position] = name;

		highlightIndex = position;

		repaint();
	}
}
