package bridenix;

import static org.junit.Assert.assertTrue;

import engine.Actor;
import game.ui.HighScoresCanvas;
import game.ui.MenuList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless device, as the phone runs it, and presses its keys.
 */
public abstract class Phone {
	/**
	 * Key codes as MicroEmulator sends them. SOFT_LEFT and FIRE equal FullCanvas.KEY_SOFTKEY1 and
	 * KEY_SOFTKEY3.
	 */
	protected static final int SOFT_LEFT = -6, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	protected Bridenix midlet;
	protected DisplayAccess display;

	/** Starts the MIDlet with a record store kept in memory, or in files under user.home. */
	protected void start(boolean fileStore) {
		// A phone loads the classes anew for each run; these are the statics the game starts from.
		LevelScreen.unlockedLevel = 0;
		// The explosion pool is static and would keep a blast running from the last test.
		for (int i = 0; i < Explosion.INSTANCES.length; i++) {
			Explosion.INSTANCES[i].duration = -1;
		}
		// The device shows the last run's screen until this run's splash and menu replace it.
		final Displayable last = display == null ? null : current();
		// With the system class loader the MIDlet's classes are the test's own. That lets the
		// casts below work, and it lets tests read and set the game's statics.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", fileStore ? "file" : "memory",
				"--propertiesjad", "src/main/jad/bridenix.jad", "bridenix.Bridenix" });
		midlet = (Bridenix) MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// The splash shows first; the menu follows.
		waitFor("the menu", () -> current() instanceof MenuList && current() != last);
	}

	@After
	public void exit() throws Exception {
		// Hiding the game canvas ends its thread, which would go on changing the shared stats. The
		// phone keeps its record stores while the JVM lives: the next test starts with none.
		if (midlet == null) {
			return;
		}
		midlet.returnToMenu();
		// Gives the game thread, at about 100 ms a tick, time to see the canvas hidden before the
		// MIDlet is destroyed.
		pause(300);
		midlet.destroyApp(true);
		MIDletBridge.getRecordStoreManager().deleteRecordStore("game");
	}

	protected Displayable current() {
		return display.getCurrent();
	}

	protected void waitFor(String what, BooleanSupplier condition) {
		// Polls every 20 ms and fails after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			pause(20);
		}
	}

	protected static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Holds a key long enough for the game's ~100 ms tick to see it. */
	protected void press(int key) {
		display.keyPressed(key);
		pause(150);
		display.keyReleased(key);
	}

	protected java.util.List<String> menuItems() {
		MenuList menu = (MenuList) current();
		java.util.List<String> items = new java.util.ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			items.add(menu.getString(i));
		}
		return items;
	}

	/** Waits for a screen of the given class: the device shows a new screen a little later. */
	protected void await(final Class<?> screen) {
		waitFor(screen.getSimpleName(), () -> screen.isInstance(current()));
	}

	protected void choose(String item) {
		await(MenuList.class);
		final MenuList menu = (MenuList) current();
		menu.setSelectedIndex(menuItems().indexOf(item), true);
		display.commandAction(List.SELECT_COMMAND, menu);
		// Exit ends the MIDlet, so no new screen comes to wait for.
		if (!item.equals("Exit")) {
			waitFor(item, () -> current() != menu);
		}
	}

	protected GameCanvas canvas() {
		return (GameCanvas) current();
	}

	protected GameState scene() {
		return canvas().gameState();
	}

	protected Creature player() {
		return (Creature) scene().getNode(0);
	}

	/** The first node of the given type (typeIndex) in the running level. */
	protected Screen node(int type) {
		for (int i = 0; i < scene().getNodeCount(); i++) {
			Actor node = scene().getNode(i);
			if (node.getTypeIndex() == type) {
				return (Screen) node;
			}
		}
		// Null when the level has no node of that type.
		return null;
	}

	/** The scores in the table, best first, as the table saves them. */
	protected static java.util.List<Long> scores(HighScoresCanvas table) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			table.writeTo(new DataOutputStream(bytes));
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			java.util.List<Long> scores = new java.util.ArrayList<Long>();
			// Reads only the layout used here: an int count, then a long score and a UTF name for
			// each entry.
			for (int i = in.readInt(); i > 0; i--) {
				scores.add(in.readLong());
				in.readUTF();
			}
			return scores;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Chooses New game (or Continue) and closes the level's title text with FIRE. */
	protected void play(String item) {
		choose(item);
		waitFor("the level title", () -> current() instanceof GameCanvas && canvas().lines != null);
		press(FIRE);
		waitFor("the title to close", () -> canvas().lines == null);
	}

	/** Walks the player one cell with an arrow key and waits until it stands in the next cell. */
	protected void walk(int key, int cells) {
		for (int i = 0; i < cells; i++) {
			final int x = player().getX(), y = player().getY();
			press(key);
			// 16 is the cell size. A step is done once the position has changed and lies on a cell
			// boundary again.
			waitFor("a step", () -> (player().getX() != x || player().getY() != y)
					&& player().getX() % 16 == 0 && player().getY() % 16 == 0);
		}
	}
}
