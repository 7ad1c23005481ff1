/*
 * End-to-end tests that run the MIDlet on MicroEmulator's headless device through Phone and drive
 * it only by menu choices and key presses. They then read the screens and GameState's static
 * stats. The game runs on its own thread, so most checks after a key poll with waitFor or await
 * instead of reading at once. Each test calls start itself. Phone's exit then returns to the menu,
 * destroys the MIDlet and deletes the game record store, and start resets the unlocked level, so
 * no test inherits scores or levels from another.
 */
package bridenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.ResourceArchive;
import game.ui.HighScoresCanvas;
import game.ui.MenuList;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** One test a job, run as a user runs the game: the MIDlet in the phone, keys pressed. */
public class JobsTest extends Phone {

	@Test
	public void startShowsTheMenuTitledWithTheMidletName() {
		start(false);
		assertEquals("Bridenix", current().getTitle());
		// A fresh start has no running game, so the list holds no Continue item.
		assertEquals(Arrays.asList("New game", "Options", "High scores", "Instructions", "About", "Exit"),
				menuItems());
	}

	@Test
	public void eachMenuChoiceOpensItsScreenAndCloseReturns() {
		start(false);
		choose("Options");
		assertTrue(current() instanceof LevelScreen);
		// Back returns to the menu each time, which the next choose needs because it first awaits
		// a MenuList.
		display.commandAction(midlet.backCommand, current());
		choose("Instructions");
		assertEquals("Instructions", current().getTitle());
		assertTrue(((StringItem) ((Form) current()).get(0)).getText().startsWith("Arrows move."));
		display.commandAction(midlet.backCommand, current());
		choose("About");
		assertEquals("About", current().getTitle());
		display.commandAction(midlet.backCommand, current());
		choose("High scores");
		assertTrue(current() instanceof HighScoresCanvas);
		// FIRE leaves the high scores table, and play waits for the menu again through choose.
		press(FIRE);
		play("New game");
		// With no level unlocked, New game starts at scene 0.
		assertEquals(0, canvas().archive.sceneIndex);
	}

	@Test
	public void bombBlastsABrickRevealingAPickupThatRaisesItsStat() {
		start(false);
		play("New game");
		// Type 4 is the first level's node placed hidden at column 2, row 1, under the brick
		// beside the player's start cell.
		Screen hidden = node(4);
		assertFalse(hidden.isVisible());
		press(FIRE);
		// FIRE changes the player's own cell, row 1 column 1, to 34 or 35.
		assertTrue(scene().grid[1][1] == 34 || scene().grid[1][1] == 35);
		// Two cells down takes the player out of the blast's reach, which the unchanged health of
		// 12 then confirms.
		walk(DOWN, 2);
		waitFor("the brick to be blasted away", () -> scene().grid[1][2] == 44 && hidden.isVisible());
		// grid is indexed [row][column], so the start cell and the cell below it both return to
		// floor 44.
		waitFor("the blast to clear", () -> scene().grid[1][1] == 44 && scene().grid[2][1] == 44);
		assertEquals(12, GameState.health);
		// Back at the start, one step right walks onto the revealed pickup at column 2.
		walk(UP, 2);
		press(RIGHT);
		// the text box stops the game until FIRE closes it
		waitFor("the pickup's text", () -> canvas().lines != null);
		assertEquals("Attack up: bigger blasts.", canvas().lines[0]);
		assertEquals(2, GameState.attackLevel);
		assertEquals(50, GameState.score);
		assertFalse(hidden.isVisible());
	}

	@Test
	public void enemyHurtsOnContactAndDiesInABlast() {
		start(false);
		play("New game");
		walk(DOWN, 2);
		walk(RIGHT, 4);
		waitFor("the patrolling enemy to touch the player", () -> GameState.health < 12);
		// Node 6 of the first level is its first enemy, fetched now so it can still be checked
		// after it dies.
		Screen enemy = (Screen) scene().getNode(6);
		// Attack level 5 widens the blast enough to reach the enemy, while the walk back left and
		// up keeps the player out of it.
		GameState.attackLevel = 5;
		press(FIRE);
		walk(LEFT, 4);
		walk(UP, 2);
		waitFor("the enemy to die", () -> enemy.expired && !enemy.isVisible());
		assertEquals(10, GameState.score);
		assertTrue(GameState.health > 0);
	}

	@Test
	public void switchOpensItsDoors() {
		start(false);
		// Unlocking level index 1 makes New game start on the map with the switch.
		LevelScreen.unlockLevels((short) 1);
		play("New game");
		assertEquals(46, scene().grid[3][6]);
		// Two cells down from row 1 lands on the switch at row 3, column 1.
		walk(DOWN, 2);
		waitFor("the doors to open", () -> scene().grid[3][6] == 44);
		// The switch cell turns to floor, while the 48 cell at row 10, column 11 stays as it was.
		assertEquals(44, scene().grid[3][1]);
		assertEquals(48, scene().grid[10][11]);
	}

	@Test
	public void reachingTheExitLoadsTheNextLevelAndUnlocksIt() {
		start(false);
		play("New game");
		// Writing the open exit value 37 under the player ends the level without walking there.
		scene().grid[1][1] = 37;
		waitFor("the closing text", () -> canvas().lines != null);
		assertEquals("Level 1 done!", canvas().lines[0]);
		press(FIRE);
		waitFor("the next level", () -> canvas().archive.sceneIndex == 1 && canvas().lines != null);
		assertTrue(GameState.score > 0);
		// Finishing level 1 adds a second level choice and selects it.
		assertEquals(2, LevelScreen.levelChoice.size());
		assertEquals(1, LevelScreen.getSelectedLevel());
	}

	@Test
	public void finishingTheLastLevelSendsTheScoreToTheHighScores() {
		start(false);
		// Unlocking index 4 starts New game on the last level, so its exit ends the game.
		LevelScreen.unlockLevels((short) 4);
		play("New game");
		scene().grid[1][1] = 37;
		waitFor("the closing text", () -> canvas().lines != null);
		// The table starts empty in each test, so this score takes the first place.
		assertEquals(0, closeTextToTheHighScores().highlightIndex);
	}

	@Test
	public void dyingShowsTheDeathLineAndSendsTheScoreToTheHighScores() {
		start(false);
		play("New game");
		// With one health point left, the blast from the FIRE at the player's feet is fatal.
		GameState.health = 1;
		press(FIRE);
		waitFor("the death line", () -> canvas().lines != null);
		assertEquals(ResourceArchive.names[9], canvas().lines[0]);
		assertFalse(player().isVisible());
		closeTextToTheHighScores();
	}

	/** FIRE closes the last text; the high scores take the score, and the game ends. */
	HighScoresCanvas closeTextToTheHighScores() {
		press(FIRE);
		await(HighScoresCanvas.class);
		HighScoresCanvas table = (HighScoresCanvas) current();
		press(FIRE);
		await(MenuList.class);
		// With no Continue item left, no running game remains to resume.
		assertFalse(menuItems().contains("Continue"));
		return table;
	}

	@Test
	public void cheatSequenceThenDigitAppliesThatCheat() {
		start(false);
		play("New game");
		// MIDP digit key codes equal their characters, so each char presses that digit.
		for (char key : "13794628".toCharArray()) {
			press(key);
		}
		// The sequence alone changes nothing; the digit that follows picks the cheat, and '0'
		// raises attack from 1 to 2.
		assertEquals(1, GameState.attackLevel);
		press('0');
		assertEquals(2, GameState.attackLevel);
	}

	@Test
	public void startLevelAboveThreeBoostsTheStats() {
		start(false);
		LevelScreen.unlockLevels((short) 4);
		assertEquals(5, LevelScreen.levelChoice.size());
		play("New game");
		assertEquals(4, canvas().archive.sceneIndex);
		// Starting past level three raises the stats, with health 24 against the 12 of a level 1
		// start.
		assertEquals(2, GameState.attackLevel);
		assertEquals(2, GameState.defenseLevel);
		assertEquals(1, GameState.rangeLevel);
		assertEquals(24, GameState.health);
	}

	@Test
	public void highScoresKeepTheirOrderAndHighlightTheNewEntry() {
		start(false);
		midlet.submitScore(100, "100");
		midlet.submitScore(300, "300");
		midlet.submitScore(200, "200");
		await(HighScoresCanvas.class);
		HighScoresCanvas table = (HighScoresCanvas) current();
		// The 200 score, submitted last, sits between 300 and 100, so index 1 is highlighted.
		assertEquals(1, table.highlightIndex);
		assertEquals(Arrays.asList(300L, 200L, 100L), scores(table));
		// Any key, here '5', leaves the table for the menu.
		press('5');
		await(MenuList.class);
	}

	@Test
	public void softKeyReturnsToTheMenuAndContinueResumes() {
		start(false);
		play("New game");
		walk(DOWN, 1);
		// Kept to check that Continue resumes this same scene object rather than a new one.
		GameState state = scene();
		press(SOFT_LEFT);
		await(MenuList.class);
		assertEquals("Continue", menuItems().get(0));
		play("Continue");
		assertTrue(state == scene());
		assertEquals(2, player().getRow());
	}

	@Test
	public void exitSavesAndTheNextStartRestores() {
		// MicroEmulator keeps file record stores under this folder, and clearing it gives the
		// file-backed run an empty store.
		deleteFiles(new File(System.getProperty("user.home"), ".microemulator"));
		start(true);
		midlet.submitScore(700, "700");
		await(HighScoresCanvas.class);
		press(FIRE);
		play("New game");
		scene().grid[1][1] = 37;
		waitFor("the closing text", () -> canvas().lines != null);
		press(FIRE);
		waitFor("the next level", () -> canvas().archive.sceneIndex == 1);
		press(SOFT_LEFT);
		choose("Exit");
		// A second start in the same JVM must read the saved score, unlocked level and running
		// game back from the files.
		start(true);
		assertEquals("Continue", menuItems().get(0));
		assertEquals(2, LevelScreen.levelChoice.size());
		choose("High scores");
		assertEquals(Arrays.asList(700L), scores((HighScoresCanvas) current()));
		press(FIRE);
		play("Continue");
		assertEquals(1, canvas().archive.sceneIndex);
	}

	/**
	 * Deletes depth first, so each folder is empty before its own delete. listFiles returns null
	 * for a file or a missing path, which ends the recursion, and failed deletes are ignored.
	 */
	static void deleteFiles(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteFiles(children[i]);
		}
		file.delete();
	}
}
