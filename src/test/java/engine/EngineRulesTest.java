/*
 * Unit tests of the engine package that run without the emulator. They cover the Mover's
 * whole-and-fraction stepping, an Actor's queued frame, Scene.split, and a DirtyTracker's refusal
 * of blocked moves, set up through ResourceArchive's static tables.
 */
package engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EngineRulesTest {

	@Test
	public void moverCarriesAndBorrowsOneWholeStep() {
		Mover mover = new Mover();
		mover.setPosition(1, 7);
		// From whole 1 and fraction 7, adding 5 of a base of 10 gives 12, so one whole step
		// carries: whole 2, fraction 2, carry 1.
		mover.advance(5, 10);
		assertEquals(2, mover.getWhole());
		assertEquals(2, mover.fraction);
		assertEquals(1, mover.carry);
		// 2 - 3 = -1 borrows a whole step: whole 1, fraction 9, carry -1.
		mover.advance(-3, 10);
		assertEquals(1, mover.getWhole());
		assertEquals(9, mover.fraction);
		assertEquals(-1, mover.carry);
		// A zero step leaves nothing carried.
		mover.advance(0, 10);
		assertEquals(0, mover.carry);
	}

	@Test
	public void queuedFrameIsDroppedWhenReleasedBeforeItIsReadAndRepeatsWhileHeld() {
		Actor actor = new Actor();
		assertEquals(-1, actor.takeQueued());
		actor.queueFrame(3);
		// Cancelling before the frame is read drops it.
		actor.cancelQueued();
		assertEquals(-1, actor.takeQueued());
		actor.queueFrame(4);
		assertEquals(4, actor.takeQueued());
		// Once read, the frame repeats on every read until it is cancelled.
		assertEquals(4, actor.takeQueued());
		actor.cancelQueued();
		assertEquals(-1, actor.takeQueued());
	}

	@Test
	public void splitKeepsEmptyPieces() {
		// Splitting on '|' keeps empty pieces, including a trailing one, and an empty string gives
		// one empty piece.
		assertArrayEquals(new String[] { "a", "", "b" }, Scene.split("a||b"));
		assertArrayEquals(new String[] { "a", "" }, Scene.split("a|"));
		assertArrayEquals(new String[] { "" }, Scene.split(""));
	}

	@Test
	public void moveIntoABlockingCellOrOffTheGridIsRefusedAndUndone() {
		ResourceArchive.gridWidth = 16;
		ResourceArchive.gridHeight = 16;
		// Type 0 gets a 16-pixel box, and of the 57 cell values only value 1 blocks it.
		ResourceArchive.typeProps = new short[][] { { 1, 16, 16, 16, 16, 0, 0, 0, 0, 0, 0 } };
		ResourceArchive.typeFrames = new short[][][][] { { { { 0, 0, 0 } } } };
		boolean[] blocked = new boolean[57];
		blocked[1] = true;
		ResourceArchive.typeBlocking = new boolean[][] { blocked };
		Scene scene = new Scene();
		// A single row with floor at columns 0 and 1 and the blocking value 1 at column 2.
		scene.setGrid(new short[][] { { 44, 44, 1 } }, new Actor[0]);
		Actor actor = new Actor();
		actor.attach(scene);
		DirtyTracker cells = actor.area;
		// Leaving the grid is refused, and the position is restored to exactly 0.
		assertFalse(cells.tryMove(-4, 0, false));
		assertEquals(0, cells.getLeft().getWhole());
		assertEquals(0, cells.getLeft().fraction);
		// Sixteen pixels right is one whole cell onto floor.
		assertTrue(cells.tryMove(16, 0, false));
		assertEquals(1, cells.getLeft().getWhole());
		// Even 4 pixels into the blocking cell are refused and undone, back to whole 1 and
		// fraction 0.
		assertFalse(cells.tryMove(4, 0, false));
		assertEquals(1, cells.getLeft().getWhole());
		assertEquals(0, cells.getLeft().fraction);
	}
}
