/*
 * Game canvas base that repaints whenever the game state reports a result. It also watches key
 * presses for a fixed eight-key sequence, after which the next key is read as a single digit.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public abstract class CheatCanvas extends BaseCanvas implements ResultListener {

	public abstract void setup();

	public abstract void paint(Graphics g);

	public CheatCanvas(GameMidlet game) {
		super(game);
	}

	public void onResult(Object result) {
		repaint();
	}

	//#### Key sequence that enables a single digit entry ##############

	private boolean digitMode = false;
	private int cheatIndex = 0;

	private static final int[] cheatCode = { '1', '3', '7', '9', '4', '6', '2',
			'8' };

	private int[] cheatInput = new int[cheatCode.length];

	/**
	 * Returns -1 until 1 3 7 9 4 6 2 8 has been typed in order; the next key returns key minus
	 * '0', so '5' gives 5 and a non-digit gives a value outside 0 to 9. A wrong key resets
	 * progress and is not itself checked as a first key.
	 */
	public final int checkCheatCode(int key) {
		if (digitMode) {
			digitMode = false;
			return key - '0';
		}

		digitMode = false;

		cheatInput[cheatIndex] = key;

		if (cheatInput[cheatIndex] == cheatCode[cheatIndex])
			cheatIndex++;
		else
			cheatIndex = 0;

		if (cheatIndex == cheatCode.length) {
			digitMode = true;
			cheatIndex = 0;
		}

		return -1;
	}

	// #### High Scores ####################################

	public final void saveScore(long score, String playerName) {
		game.submitScore(score, playerName);
	}

	// ########################################

	public void keyPressed(int key) {
		if (handleKey(key))
			return;
	}
}
