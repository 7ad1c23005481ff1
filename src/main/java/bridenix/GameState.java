/*
 * Keeps the player's stats as static fields shared with GameCanvas and LevelScreen, and applies
 * the per-scene rules. resolveCollisions tests node 0, the player, against every other visible,
 * live node and sends each touch through interact to runAction for pickups or hit for damage.
 * updateNodes steps the visible nodes, adds blast results to the score, sets flags 3 when it finds
 * a hidden Creature, and decrements timeCounter. Text is parked in pendingText until
 * GameCanvas.tick displays it. Upgrades are capped, and resetState sets the starting values.
 */
package bridenix;

import engine.Actor;
import engine.ResourceArchive;
import engine.Scene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Scene holding the shared player stats and the game's pickup and collision rules. */
public class GameState extends Scene {
	/**
	 * Holds the first movement frame of each range level, indexed by rangeLevel 0 to 3.
	 */
	public static final int[] moveFrameStarts = { 0, 5, 9, 13 };
	public static short attackLevel;
	public static short defenseLevel;
	public static short speedLevel;
	public static short rangeLevel;
	public static short score;
	public static int timeCounter;
	public static short health;
	public static short maxHealth;
	public static boolean achievementsEnabled = true;
	/**
	 * One bit per type index, set by markAchieved.
	 */
	public static int achievedMask;
	public static int wallHits;
	
	String[] pendingText = null;

	public final void queueText(String s) {
		pendingText = Scene.split(s);
	}

	public final void runAction(Creature player, Screen scr) {
		switch (scr.getTypeIndex()) {
			case 0:
				// Every pickup adds 50 after its effect, so type 0 nets zero.
				score -= 50;
				break;
			case 1:
				upgradeSpeed();
				break;
			case 2:
				upgradeMaxHealth();
				break;
			case 3:
				upgradeRange();
				break;
			case 4:
				upgradeAttack();
				break;
			case 5:
				Explosion.grow();
				break;
			case 6:
				healToMax();
				break;
			case 7:
				replaceValue((short) 36, (short) 37);
		}

		score += 50;
		scr.active = false;
		scr.setVisible(false);
		// A pickup's own text is shown every time. Otherwise the type's shared text is shown only
		// on the first pickup of that type, and is then blanked.
		if (!"".equals(scr.text)) {
			queueText(scr.text);
		} else {
			short idx = scr.getTypeIndex();
			if (markAchieved(idx)) {
				String storedText = ResourceArchive.names[idx];
				if (!"".equals(storedText)) {
					queueText(storedText);
					ResourceArchive.names[idx] = "";
				}
			}
		}
	}

	public final void write(DataOutputStream out) throws IOException {
		Explosion.updateAll(this);
		super.write(out);
		out.writeInt(timeCounter);
	}

	public final void read(DataInputStream in) throws IOException {
		super.read(in);
		timeCounter = in.readInt();
	}

	public final void hit(Creature player, Screen creature) {
		player.countdown(creature.multiplier);
	}

	public final void interact(Creature player, Screen screen) {
		if (Screen.isPickup(screen.getTypeIndex())) {
			runAction(player, screen);
		} else {
			hit(player, screen);
		}
	}

	public final void resolveCollisions() {
		Creature player = (Creature) getNode(0);
		int count = getNodeCount();

		for (int i = 1; i < count; i++) {
			Screen screen = (Screen) getNode(i);
			if (screen.isVisible() && !screen.expired && player.intersects(screen)) {
				interact(player, screen);
			}
		}
	}

	public final void updateNodes() {
		for (int i = 0; i < getNodeCount(); i++) {
			Actor actor = getNode(i);
			if (actor.isVisible()) {
				actor.step();
				if (actor instanceof Screen) {
					Screen screen = (Screen) actor;
					if (screen.inBlast()) {
						// The countdown result is added to the score.
						score += screen.countdown(speedLevel);
					}
				}
			} else if (actor instanceof Creature) {
				// A hidden Creature means the player died, which sends GameCanvas into its death
				// branch.
				flags = 3;
			} else if (actor instanceof Screen) {
				Screen scr = (Screen) actor;
				if (!scr.expired && scr.active) {
					scr.revealWhenCleared();
				}
			}
		}

		timeCounter--;
	}
	
	// stat upgrades, each capped
	public static final void upgradeAttack() {
		if (attackLevel < 5) {
			attackLevel++;
		}

	}

	public static final void upgradeDefense() {
		if (defenseLevel < 5) {
			defenseLevel++;
		}

	}

	public static final void upgradeSpeed() {
		if (speedLevel < 5) {
			speedLevel++;
		}

	}

	public static final void upgradeRange() {
		if (rangeLevel < 3) {
			rangeLevel++;
		}

	}

	public static final void upgradeMaxHealth() {
		if (maxHealth < 60) {
			// Rises in steps of 12 from the reset value of 12 up to the cap of 60.
			maxHealth += 12;
		}

	}

	public static final void healToMax() {
		health = maxHealth;
	}

	public static final void resetState() {
		attackLevel = 1;
		defenseLevel = 1;
		speedLevel = 1;
		rangeLevel = 0;
		score = 0;
		timeCounter = 0;
		health = 12;
		maxHealth = 12;
		if (achievementsEnabled) {
			achievedMask = 0;
		}
	}

	// sets the bit for this index; true only the first time
	public static final boolean markAchieved(int typeIndex) {
		// With achievements disabled this always returns false, so shared texts are never shown.
		if (achievementsEnabled) {
			int flag = 1 << typeIndex;
			if ((flag & achievedMask) == 0) {
				achievedMask |= flag;
				return true;
			}
		}

		return false;
	}
}
