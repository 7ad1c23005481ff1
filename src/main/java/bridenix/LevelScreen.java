/*
 * Lets the player pick a starting level from a choice list that grows as levels are unlocked. It
 * also saves and restores the unlocked level along with the GameState stats. The list starts with
 * the single entry "0", and unlockLevels appends entries so that list index equals level number.
 * readFrom and writeTo must keep the same field order and widths.
 */
package bridenix;

import game.ui.GameMidlet;
import game.ui.OptionsForm;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.ChoiceGroup;

public class LevelScreen extends OptionsForm {
	/**
	 * Highest unlocked level; the list holds unlockedLevel + 1 entries.
	 */
	static short unlockedLevel = 0;
	static ChoiceGroup levelChoice;

	public LevelScreen(GameMidlet app) {
		super(app);
		levelChoice = new ChoiceGroup(app.getProperty("level"), ChoiceGroup.EXCLUSIVE);
		levelChoice.append(Integer.toString(0), null);
		append(levelChoice);
	}
	
	/**
	 * For example, with level 1 unlocked, unlockLevels(3) appends "2" and "3" and selects index 3.
	 * A value at or below the current level changes nothing.
	 */
	public static final void unlockLevels(short maxLevel) {
		if (maxLevel > unlockedLevel) {
			for (int i = unlockedLevel; i < maxLevel; i++) {
				levelChoice.append(Integer.toString(i + 1), null);
			}

			levelChoice.setSelectedIndex(maxLevel, true);
			unlockedLevel = maxLevel;
		}

	}

	public static final short getSelectedLevel() {
		short level = (short) levelChoice.getSelectedIndex();
		// getSelectedIndex gives -1 when nothing is selected, which maps to level 0.
		return level < 0 ? 0 : level;
	}

	public final void readFrom(DataInputStream in) {
		try {
			// Calling unlockLevels rebuilds the list entries as well as setting the stored level.
			unlockLevels(in.readShort());
			GameState.attackLevel = in.readShort();
			GameState.defenseLevel = in.readShort();
			GameState.speedLevel = in.readShort();
			GameState.rangeLevel = in.readShort();
			GameState.score = in.readShort();
			GameState.health = in.readShort();
			GameState.maxHealth = in.readShort();
			GameState.achievementsEnabled = in.readBoolean();
			GameState.achievedMask = in.readInt();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public final void writeTo(DataOutputStream out) {
		try {
			out.writeShort(unlockedLevel);
			out.writeShort(GameState.attackLevel);
			out.writeShort(GameState.defenseLevel);
			out.writeShort(GameState.speedLevel);
			out.writeShort(GameState.rangeLevel);
			out.writeShort(GameState.score);
			out.writeShort(GameState.health);
			out.writeShort(GameState.maxHealth);
			out.writeBoolean(GameState.achievementsEnabled);
			out.writeInt(GameState.achievedMask);
		} catch (Throwable e) {
			throw rethrow(e);
		}

	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
		throw (T)x;

	}
}
