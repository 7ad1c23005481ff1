package bridenix;

public class Creature extends Screen {

	public final int getHealth() {
		return GameState.health;
	}

	public final int getMaxHealth() {
		return GameState.maxHealth;
	}

	/**
	 * Only for check 3 and while alive: tiles 45 and 47 turn their matching tiles and themselves
	 * into 44, and tile 37 ends the level.
	 */
	public final void checkWalkable(int check, int side, int col, int row, int tile, boolean trial) {
		if (check == 3 && !expired) {
			if (tile == 45) {
				host.replaceValue((short) 46, (short) 44);
				host.grid[row][col] = 44;
			} else if (tile == 47) {
				host.replaceValue((short) 48, (short) 44);
				host.grid[row][col] = 44;
			} else if (tile == 37) {
				host.flags = 2;
			}
		}
		super.checkWalkable(check, side, col, row, tile, trial);
	}

	
	/**
	 * Health is clamped at 0 and the death frame is played; the return adds nothing to the score.
	 */
	public final int countdown(int amount) {
		GameState.health -= amount;
		if (GameState.health <= 0) {
			GameState.health = 0;
			playFrame((short) 5, (short) 0);
			label = "Aaaah";
			expired = true;
		}

		return 0;
	}
}
