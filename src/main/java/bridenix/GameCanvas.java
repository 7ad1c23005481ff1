/*
 * Runs the game on its own thread and draws it. showNotify starts a thread whose run loop switches
 * on the scene's flags: 0 prepares the scene, 1 shows the title and then ticks, 2 shows the outro
 * and then loads the next level or saves the score, and 3 shows the death line and then saves.
 * hideNotify clears the thread field so the loop ends. Key presses become pause text, cheat
 * effects, HUD toggling, pooled explosions or queued movement frames on player node 0. paint draws
 * the scene, then a 16-pixel status bar from the static GameState stats.
 */
package bridenix;

import engine.Actor;
import engine.ResourceArchive;
import engine.Scene;
import engine.ScrollingTextScreen;
import engine.TileLayer;
import game.ui.GameMidlet;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends ScrollingTextScreen implements Runnable {
	/**
	 * Reused for the status text and emptied with setLength(0) before each use.
	 */
	private StringBuffer textBuffer = new StringBuffer(20);

	/**
	 * When false, the view uses the full screen height and paint draws no status bar.
	 */
	private boolean hudVisible = true;
	/**
	 * Indexed by segment position in drawSegments, so a segment count may be at most six.
	 */
	static final int[] barColors = { 0xd0d0d0, 0xc0c0c0, 0x909090, 0x606060,
			0x303030, 0x000000 };

	/**
	 * Key whose press queued the current movement; keyReleased ignores releases of any other key.
	 */
	private int lastKey;
	/**
	 * Set by showNotify and cleared by hideNotify or the run loop; run keeps looping only while
	 * this field still names the running thread.
	 */
	Thread thread;
	
	/**
	 * Scene index that tick loads before its next step; -1 means none is pending.
	 */
	short pendingLevel = -1;

	public GameCanvas(GameMidlet app, ResourceArchive rm) {
		super(app, rm);
		// leaves room for the 16-pixel status bar
		viewHeight = getHeight() - 16;
	}

	public final GameState gameState() {
		return (GameState) archive.scene;
	}

	private void toggleHud() {
		if (this.hudVisible) {
			this.hudVisible = false;
			viewHeight = getHeight();
		} else {
			this.hudVisible = true;
			viewHeight = getHeight() - 16;
		}
	}
	
	/**
	 * Draws the label of each busy pooled explosion in blue at that explosion's text position.
	 */
	public final void paintOverlay(Graphics g) {
		Explosion[] pool = Explosion.INSTANCES;
		for (int i = 0; i < pool.length; i++) {
			Explosion ex = pool[i];
			if (!ex.isIdle()) {
				String text = ex.label;
				if (text != null) {
					g.setFont(ScrollingTextScreen.font);
					g.setColor(0xff0000ff);
					
					g.drawString(text, ex.textX, ex.textY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}
	
	public final void paintLayer(Graphics g, int idx) {
		super.paintLayer(g, idx);
		// Layers 0 and 1 never get a health bar; higher layers get one only when their parent is a
		// live, visible Screen.
		if (idx > 1) {
			TileLayer tl = layers[idx];
			Actor obj = tl.getParent();
			if (obj instanceof Screen) {
				Screen tc = (Screen) obj;
				// health bar above the creature
				if (!tc.expired && tc.isVisible()) {
					int barX = tl.absoluteX() + 2;
					int barY = tl.absoluteY() - 2;
					g.setColor(0xffff0000);
					// Bar length scales health to the layer width minus 4; getMaxHealth must be
					// non-zero or the division fails.
					g.drawLine(barX, barY, 
							barX + (tc.getHealth() * (tl.width - 4) / tc.getMaxHealth()),
							barY);
				}
			}
		}
	}

	/**
	 * Draws count 5x4 blocks left to right, each the base colour ORed with the next grey. With
	 * base 0xffff0000, the first block is 0xffffd0d0.
	 */
	public final void drawSegments(Graphics g, int color, int x, int y, int count) {
		for (int i = 0; i < count; i++) {
			g.setColor(color | barColors[i]);
			g.fillRect(x, y, 5, 4);
			x += 5;
		}
	}

	/**
	 * Fills a bar 3 pixels wide that grows upward from y by h pixels.
	 */
	public final void drawMeter(Graphics g, int barColor, int x, int y, int h) {
		g.setColor(barColor);
		g.fillRect(x, y - h, 3, h);
	}

	// status bar drawn from the game state's stats
	public final void paint(Graphics g) {
		super.paint(g);
		if (!this.hudVisible) {
			return;
		}
		
		int w = getWidth();
		int h = getHeight();
		int hudY = h - 16;
		
		g.setColor(0xfffefefe);
		g.fillRect(0, hudY, w, 16);
		
		drawSegments(g, 0xffff0000, 1, hudY + 1, GameState.attackLevel);
		drawSegments(g, 0xff0000ff, 1, hudY + 6, GameState.speedLevel);
		
		g.setColor(0xff008000);
		// Dots before index countIdle() stay green and later ones turn red. For example, defence 3
		// with a count of 1 gives one green dot and two red ones.
		int activeExplosions = Explosion.countIdle();
		int shieldX = 1;
		int shieldY = hudY + 11;
		for (int s = 0; s < GameState.defenseLevel; s++) {
			if (s >= activeExplosions) {
				g.setColor(0xffff0000);
			}
			g.fillArc(shieldX, shieldY, 4, 4, 0, 360);
			shieldX += 5;
		}
		
		// Each meter is 0 to 15 pixels tall. Max health is drawn against its cap of 60, so 12
		// gives 3, and range level 0 gives 3 while level 3 gives 15. Health is drawn as a share of
		// max health, so maxHealth must not be zero.
		drawMeter(g, 0xffff0000, 29, h, GameState.health * 15 / GameState.maxHealth);
		drawMeter(g, 0xff00f000, 35, h, (GameState.maxHealth < 60 ? GameState.maxHealth : 60) * 15 / 60);
		drawMeter(g, 0xff0000f0, 41, h, (GameState.rangeLevel + 1) * 15 / 4);
		
		g.setColor(0xff000000);
		// A negative count is shown as its absolute value in red. For example, -1234 becomes 123
		// and shows as 2:03.
		int timeVal = GameState.timeCounter / 10;
		if (timeVal < 0) {
			timeVal = -timeVal;
			g.setColor(0xffff0000);
		}
		int minutes = timeVal / 60;
		int seconds = timeVal % 60;
		
		textBuffer.setLength(0);
		textBuffer.append(GameState.score);
		textBuffer.append("    ");
		textBuffer.append(minutes);
		textBuffer.append(':');
		if (seconds < 10) {
			textBuffer.append(0);
		}
		textBuffer.append(seconds);
		
		// The text ends 4 pixels from the right edge.
		g.drawString(textBuffer.toString(), w - 4, hudY + 4, Graphics.TOP | Graphics.RIGHT);
	}
	
	public final void keyPressed(int keyCode) {
		try {
			// handleKey gets the first chance at every key; while text lines are shown, keys go
			// only to the text handler.
			if (handleKey(keyCode)) {
				return;
			}
			
			if (lines != null) {
				handleTextKey(keyCode);
				return;
			}
			
			// Showing a line of text makes the run loop sleep until the lines are cleared, which
			// is what pauses play.
			if (keyCode == KEY_POUND) {
				setLines(new String[]{ "P A U S E D" });
				return;
			}
			// cheat codes
			int cheat = checkCheatCode(keyCode);
			// After any cheat the method goes on to the HUD and movement checks, so the same key
			// may also move the player.
			if (cheat >= 0) {
				switch (cheat) {
					case 0:
						GameState.upgradeAttack();
						break;
					case 1:
						GameState.upgradeSpeed();
						break;
					case 2:
						GameState.upgradeDefense();
						break;
					case 3:
						GameState.healToMax();
						break;
					case 4:
						GameState.upgradeMaxHealth();
						break;
					case 5:
						GameState.upgradeRange();
						break;
					case 6:
						// These are the same tile swaps that pickup type 7 and
						// Creature.checkWalkable make. Tile 37 ends the level when the player
						// steps on it.
						archive.scene.replaceValue((short) 36, (short) 37);
						archive.scene.replaceValue((short) 46, (short) 44);
						archive.scene.replaceValue((short) 48, (short) 44);
						break;
					case 7:
						// Flag 2 sends the run loop into its level-complete branch.
						archive.scene.flags = 2;
						break;
					case 8:
						// all stats maxed
						GameState.attackLevel = 5;
						GameState.speedLevel = 5;
						GameState.defenseLevel = 5;
						GameState.maxHealth = 60;
						GameState.healToMax();
						GameState.rangeLevel = 3;
						break;
					case 9:
						// near-unlimited health
						GameState.maxHealth = 32000;
						GameState.healToMax();
						break;
				}
			}
			
			if (keyCode == KEY_STAR) {
				toggleHud();
				return;
			}
			
			lastKey = keyCode;
			int action = getGameAction(keyCode);
			Creature player = (Creature) archive.scene.getNode(0);
			player.looping = true;
			
			// moveFrameStarts picks the frame block for the current range level, so each direction
			// offset stays within that level's frames.
			int offset = GameState.moveFrameStarts[GameState.rangeLevel];
			// With range level 2 the offset is 9, so LEFT queues 10, RIGHT 11, UP 12 and DOWN 13.
			switch (action) {
				case DOWN:
					player.queueFrame(4 + offset);
					break;
				case FIRE:
					short px = player.getCol();
					short py = player.getRow();
					Explosion ex = Explosion.acquire();
					// acquire can return null, and then the fire press does nothing.
					if (ex != null) {
						ex.start(archive.scene.grid, px, py, GameState.attackLevel);
					}
					break;
				case LEFT:
					player.queueFrame(1 + offset);
					break;
				case RIGHT:
					player.queueFrame(2 + offset);
					break;
				case UP:
					player.queueFrame(3 + offset);
					break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void keyReleased(int keyCode) {
		try {
			// Ignoring other keys keeps a stale release from stopping movement that a newer press
			// queued.
			if (keyCode != lastKey) {
				return;
			}
			Actor player = archive.scene.getNode(0);
			player.cancelQueued();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void setup() {
		short selected = LevelScreen.getSelectedLevel();
		lines = null;
		GameState.resetState();
		
		// Each stat gets one capped upgrade on top of the reset values, and health is refilled to
		// the raised maximum.
		if (selected > 3) {
			// levels above 3 start with boosted stats
			GameState.upgradeDefense();
			GameState.upgradeSpeed();
			GameState.upgradeAttack();
			GameState.upgradeRange();
			GameState.upgradeMaxHealth();
			GameState.healToMax();
		}
		
		System.gc();
		
		archive.loadScene(selected);
	}

	/**
	 * Clearing the field makes the run loop exit once its current pass finishes.
	 */
	public final void hideNotify() {
		this.thread = null;
		clearLayers();
	}

	public final void showNotify() {
		loadLayers();
		this.thread = new Thread(this);
		this.thread.start();
	}

	public final void pause() { 
		try { 
			Thread.sleep(200L);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// one game step, paced to about 100 ms
	public final void tick() {
		try {
			// The level is loaded here on the game thread, before the step begins.
			if (pendingLevel >= 0) {
				archive.loadScene(pendingLevel);
				pendingLevel = -1;
			}
			
			long start = System.currentTimeMillis();
			GameState state = gameState();
			Explosion[] pool = Explosion.INSTANCES;
			
			for (int i = 0; i < pool.length; i++) {
				pool[i].advance(state);
			}

			archive.refreshScene();
			if (state.pendingText != null) {
				setLines(state.pendingText);
				state.pendingText = null;
			}

			// Sleeps for the rest of 100 ms but never less than 20 ms. A 30 ms step sleeps 70 ms,
			// and a 95 ms step sleeps 20 ms.
			Thread.sleep(Math.max(100L - (System.currentTimeMillis() - start), 20L));
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public final void prepareScene() {
		System.gc();
		archive.scene.flags = 1;
	}

	public final void showTitle() {
		String intro = archive.scene.title;
		if (!"".equals(intro)) {
			setLines(Scene.split(intro));
		}
	}

	public final void showOutro() {
		String info = archive.scene.description;
		if (!"".equals(info)) {
			setLines(Scene.split(info));
		}
	}

	public final void showDeathLine() {
		setLines(Scene.split(ResourceArchive.names[9]));
	}
	
	// main loop, driven by the scene's state flag
	public void run() {
		try {
			// Each of these is 0 until its text has been shown. The first pass sets the text, the
			// loop then sleeps while it is on screen, and the next pass acts.
			int titleDone = 0;
			int deathLineDone = 0;
			int outroDone = 0;

			while(this.thread != null && Thread.currentThread() == this.thread) {
				if (lines != null) {
					pause();
				} else if (archive.scene != null) {
					switch (archive.scene.flags) {
						case 0:
							prepareScene();
							titleDone = 0;
							break;
						case 1:
							if (titleDone != 0) {
								tick();
							} else {
								showTitle();
								titleDone = 1;
							}
							break;
						case 2:
							// level complete
							if (outroDone != 0) {
								Explosion.updateAll(gameState());
								// Remaining time is converted to score at one point per 10 counts.
								if (GameState.timeCounter > 0) {
									GameState.score += GameState.timeCounter / 10;
									GameState.timeCounter = 0;
								}
								short next = (short) (archive.sceneIndex + 1);
								// Past the last scene the score is saved and the loop ends;
								// otherwise the next level is unlocked in the level list and
								// loaded.
								if (next >= ResourceArchive.baseIndex) {
									outroDone = 0;
									saveScore(GameState.score, "" + GameState.score);
									thread = null;
								} else {
									LevelScreen.unlockLevels(next);
									System.gc();
									archive.loadScene(next);
									outroDone = 0;
								}
							} else {
								showOutro();
								outroDone = 1;
							}
							break;
						case 3:
							// player died
							if (deathLineDone != 0) {
								Explosion.updateAll(gameState());
								saveScore(GameState.score, "" + GameState.score);
								thread = null;
								deathLineDone = 0;
							} else {
								showDeathLine();
								deathLineDone = 1;
							}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
