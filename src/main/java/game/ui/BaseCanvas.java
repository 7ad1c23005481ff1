/*
 * Base for full-screen Nokia canvases that keeps the MIDlet and routes the soft keys: the first
 * two return to the main menu, and the third is left unhandled.
 */
package game.ui;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Image;

public abstract class BaseCanvas extends FullCanvas {
	public static final Image createBlankImage(int width, int height) {
		return DirectUtils.createImage(width, height, 0xFFFFFF);
	}

	protected GameMidlet game;

	public BaseCanvas(GameMidlet game) {
		this.game = game;
	}

	protected final boolean onMenuKey() {
		game.returnToMenu();

		return true;
	}

	protected final boolean onLeftKey() {
		return onMenuKey();
	}

	protected final boolean onRightKey() {
		return onMenuKey();
	}

	protected final boolean onBackKey() {
		return false;
	}

	/**
	 * Returns true only when the key was consumed; KEY_SOFTKEY3 and every non-soft key return
	 * false.
	 */
	protected final boolean handleKey(int key) {
		if (key == KEY_SOFTKEY1)
			return onLeftKey();

		if (key == KEY_SOFTKEY2)
			return onRightKey();

		if (key == KEY_SOFTKEY3) {
			return onBackKey();
		}
		return false;
	}

}
