/*
 * Checks the rules beneath the jobs directly on game objects: blasts ticked by hand on a small
 * grid, pickup and guardian actions called while the game waits at the menu, and the canvas's
 * scroll arithmetic. The tests that start the game first leave the level with SOFT_LEFT. Hiding
 * the canvas ends the game's thread, so it no longer changes the state under the direct calls.
 */
package bridenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.ui.MenuList;

import org.junit.Test;

/** The rules the game's jobs rest on: blasts, pickups, the guardian, scrolling. */
public class RulesTest extends Phone {

	@Test
	public void blastDestroysBricksStopsAtDoorsChainsAnotherBombAndClearsItsArms() {
		GameState.defenseLevel = 2;
		GameState scene = new GameState();
		short[][] grid = {
			{ 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 44, 44, 44, 41, 44, 46, 1 },
			{ 1, 1, 1, 1, 1, 1, 1, 1 } };
		scene.setGrid(grid, new engine.Actor[0]);
		int bricks = GameState.wallHits;
		Explosion first = Explosion.INSTANCES[0], second = Explosion.INSTANCES[1];
		// Two bombs sit on the middle row at columns 1 and 3, and only the first is ticked for
		// now.
		first.start(grid, (short) 1, (short) 1, (short) 2);
		second.start(grid, (short) 3, (short) 1, (short) 2);
		first.advance(scene);
		assertEquals("5", first.label);
		for (int tick = 1; tick < 52; tick++) {
			first.advance(scene);
		}
		// the first blast reached the second bomb, which goes off at once
		assertEquals(50, second.elapsed);
		for (int tick = 0; tick < 20; tick++) {
			first.advance(scene);
			second.advance(scene);
		}
		// Twenty more ticks finish both blasts.
		assertTrue(first.isIdle() && second.isIdle());
		assertEquals(bricks + 1, GameState.wallHits);
		// Only the brick 41 at column 4 became floor, counted once in wallHits, and the door 46 at
		// column 6 was left standing.
		assertArrayEquals(new short[] { 1, 44, 44, 44, 44, 44, 46, 1 }, grid[1]);
	}

	@Test
	public void pickupsRaiseTheirStatOpenTheExitAndShowTheirTextOnce() {
		start(false);
		play("New game");
		GameState scene = scene();
		Creature player = player();
		Screen coin = node(0), speed = node(1), key = node(7);
		press(SOFT_LEFT);
		await(MenuList.class);
		scene.runAction(player, coin);
		assertEquals(0, GameState.score);
		assertFalse(coin.isVisible());
		assertEquals("A coin. Lucky you!", scene.pendingText[0]);
		scene.pendingText = null;
		// A coin already taken sets no text a second time.
		scene.runAction(player, coin);
		assertNull(scene.pendingText);
		// The key turns the closed exit 36 at row 1, column 11 into the open exit 37.
		assertEquals(36, scene.grid[1][11]);
		scene.runAction(player, key);
		assertEquals(37, scene.grid[1][11]);
		// Nine raises of each stat end at the values checked below.
		for (int i = 0; i < 9; i++) {
			scene.runAction(player, speed);
			GameState.upgradeRange();
			GameState.upgradeMaxHealth();
			Explosion.grow();
		}
		assertEquals(5, GameState.speedLevel);
		assertEquals(3, GameState.rangeLevel);
		assertEquals(60, GameState.maxHealth);
		assertEquals(5, GameState.defenseLevel);
	}

	@Test
	public void guardianOpensTheDoorsWhenItDiesWhilePickupsTakeNoHarm() {
		start(false);
		LevelScreen.unlockLevels((short) 2);
		play("New game");
		GameState scene = scene();
		Screen guardian = node(9), pickup = node(5);
		press(SOFT_LEFT);
		await(MenuList.class);
		// A pickup takes no damage, even from a hit of 99.
		assertEquals(0, pickup.countdown(99));
		assertFalse(pickup.expired);
		// The guardian starts with 6 health: 5 damage leaves it alive with its doors shut, and 1
		// more kills it, returns 60 and opens both doors at columns 5 and 7 of row 10.
		assertEquals(0, guardian.countdown(5));
		assertEquals(46, scene.grid[10][5]);
		assertEquals(60, guardian.countdown(1));
		assertTrue(guardian.expired);
		assertEquals(44, scene.grid[10][5]);
		assertEquals(44, scene.grid[10][7]);
		assertEquals("The guardian falls.", scene.pendingText[0]);
	}

	@Test
	public void scrollCentresNarrowContentAndFollowsWideContentWithinItsBounds() {
		start(false);
		play("New game");
		GameCanvas canvas = canvas();
		// Content 100 wide in a 176 view centres at (100 - 176) / 2 = -38. In content 400 wide, a
		// target at 300 gives 300 - 80 = 220. A target at 390 would give 310 but stops at 400 -
		// 176 = 224, and one at 10 stops at 0.
		assertEquals(-38, canvas.clampScroll(0, 16, 0, 176, 0, 100, 80));
		assertEquals(0, canvas.clampScroll(10, 16, 100, 176, 0, 400, 80));
		assertEquals(220, canvas.clampScroll(300, 16, 0, 176, 0, 400, 80));
		assertEquals(224, canvas.clampScroll(390, 16, 0, 176, 0, 400, 80));
	}
}
