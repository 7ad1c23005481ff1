/*
 * Unit checks of the game.ui package's rules. ArrayIo round trips are run through in-memory
 * streams, RecordStoreHelper slots through a Persistable that always saves 42, and the full high
 * score table and cheat code matching through the running MIDlet.
 */
package game.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;

import bridenix.Phone;

public class UiRulesTest extends Phone {

	@Test
	public void arraysKeepNullAndLengthsAndSingleBytesReadBackSigned() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Null arrays and matrices are written so that they read back as null.
		ArrayIo.writeShortArray(out, null, true);
		ArrayIo.writeShortMatrix(out, null, false);
		ArrayIo.writeShortArray(out, new short[] { 3, -3, 200 }, true);
		ArrayIo.writeShortMatrix(out, new short[][] { {}, { 1000, -1000 } }, false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertNull(ArrayIo.readShortArray(in, true));
		assertNull(ArrayIo.readShortMatrix(in, false));
		// With true, each value travels as one signed byte, so 200 reads back as 200 - 256 = -56.
		// With false, 1000 and -1000 keep their full values.
		assertArrayEquals(new short[] { 3, -3, -56 }, ArrayIo.readShortArray(in, true));
		short[][] matrix = ArrayIo.readShortMatrix(in, false);
		assertEquals(0, matrix[0].length);
		assertArrayEquals(new short[] { 1000, -1000 }, matrix[1]);
		// -1 means the reads consumed exactly what was written.
		assertEquals(-1, in.read());
	}

	/**
	 * Saves 42 whatever it holds, and value stays -1 until a load succeeds.
	 */
	static class Number implements Persistable {
		int value = -1;

		public void readFrom(DataInputStream in) {
			try {
				value = in.readInt();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		public void writeTo(DataOutputStream out) throws IOException {
			out.writeInt(42);
		}
	}

	@Test
	public void storeReadsNothingFromEmptyOrMissingRecordsAndBackWhatWasSaved() {
		start(false);
		RecordStoreHelper store = new RecordStoreHelper(midlet);
		assertTrue(store.openGameStore());
		Number number = new Number();
		// Record 2 is still empty and record 9 is missing: both loads fail and leave the value
		// untouched.
		assertFalse(store.loadRecord(2, number));
		assertFalse(store.loadRecord(9, number));
		assertEquals(-1, number.value);
		assertTrue(store.saveRecord(2, number));
		assertTrue(store.loadRecord(2, number));
		assertEquals(42, number.value);
		// Clearing empties the record, so loading fails again.
		store.clearRecord(2);
		assertFalse(store.loadRecord(2, number));
		store.closeStore();
	}

	@Test
	public void fullHighScoreTableRejectsALowerScoreAndDropsItsLastForAHigherOne() {
		start(false);
		midlet.showHighScores();
		await(HighScoresCanvas.class);
		HighScoresCanvas table = (HighScoresCanvas) current();
		int added = 0;
		// Adds falling scores 1000, 990, 980 and so on until one no longer gets a place, so the
		// table's size is found without being known.
		do {
			table.addScore(1000 - 10 * added++, "");
		} while (table.highlightIndex >= 0);
		List<Long> full = scores(table);
		assertEquals(added - 1, full.size());
		// 995 lands between 1000 and 990, the size stays the same, and the old second-last becomes
		// the last.
		table.addScore(995, "");
		assertEquals(1, table.highlightIndex);
		List<Long> after = scores(table);
		assertEquals(full.size(), after.size());
		assertEquals(995L, (long) after.get(1));
		assertEquals(full.get(full.size() - 2), after.get(after.size() - 1));
	}

	@Test
	public void wrongCheatKeyRestartsTheSequenceAndOnlyTheNextKeyIsADigit() {
		start(false);
		CheatCanvas cheat = midlet.gameCanvas;
		// After "13", the next '1' is wrong and restarts the match without counting as a new first
		// key, so the remaining "3794628" never completes and the following '5' is not a digit
		// choice.
		for (char key : "1313794628".toCharArray()) {
			assertEquals(-1, cheat.checkCheatCode(key));
		}
		assertEquals(-1, cheat.checkCheatCode('5'));
		for (char key : "13794628".toCharArray()) {
			assertEquals(-1, cheat.checkCheatCode(key));
		}
		// After a clean sequence '5' returns cheat 5, and the next '5' returns -1 because only the
		// first key counts.
		assertEquals(5, cheat.checkCheatCode('5'));
		assertEquals(-1, cheat.checkCheatCode('5'));
	}
}
