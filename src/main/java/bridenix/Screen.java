package bridenix;

import engine.Actor;

public class Screen extends Actor {

	/**
	 * Se activa cuando la cuenta atrás llega a cero.
	 */
	boolean expired = false;
	
	boolean active = true;
	
	private short health = 5;
	
	private short maxHealth = 5;
	
	short multiplier = 1;
	
	public Screen() { }
	
	public final short getCol() {
		return this.area.getLeft().getWhole();
	}

	public final short getRow() {
		return this.area.getTop().getWhole();
	}

	public final void revealWhenCleared() {
		// Code 44 is the cell value that explosions leave behind after clearing.
		if (this.host.grid[getRow()][getCol()] != 44) return;
		this.setVisible(true);
		active = false;
	}
	
	public static final boolean isPickup(int typeIndex) {
		// Type indexes below 9 are pickups, which never count down, move or step.
		return typeIndex < 9;
	}
	
	public final boolean isPickup() {
		return isPickup(getTypeIndex());
	}
	
	public final void advanceSeq(int startPos) {
		if (expired) {
			setVisible(false);
		} else {
			super.advanceSeq(startPos);
		}
	}
	
	public int countdown(int amount) {
		// Health only drops when the type index is 9 or more. Reaching zero or below plays frame 5
		// and expires the screen once.
		if (isPickup()) return 0;
		health -= amount;
		if (health > 0) return 0;
		health = 0;
		playFrame((short) 5, (short) 0);
		// For example, maxHealth 5 with multiplier 1 gives 25 points.
		int score = maxHealth * multiplier * 5;
		label = Integer.toString(score);
		expired = true;
		// At type index 9 it also replaces cell 46 with 44 across the grid and queues the text.
		if (getTypeIndex() == 9) {
			this.host.replaceValue((short) 46, (short) 44);
			
			((GameState)host).queueText(text);
		}
		return score;
	}
	
	public final void blockMove(int check, int side, int col, int row, boolean trial) {
		if (expired) return;
		super.blockMove(check, side, col, row, trial);
	}
	
	public void checkWalkable(int check, int side, int col, int row, int tile, boolean trial) {
		// On check 3, any explosion code from 27 to 33 (the body and tip cells) clears the ready
		// flag.
		if (check == 3) {
			if (tile >= 27 && tile <= 33) ready = false;
		} else {
			if (this.expired) return;
			super.checkWalkable(check, side, col, row, tile, trial);
		}
	}

	public final boolean inBlast() {
		if (expired || isPickup()) return false;
		return !area.checkAll(true);
	}

	public final void step() {
		if (isPickup()) return;
		super.step();
	}
	
	public int getHealth() {
		return this.health;
	}

	public int getMaxHealth() {
		return this.maxHealth;
	}
	
	/**
	 * The field order here must match load() exactly, or saved games read back wrongly.
	 */
	public final void save(java.io.DataOutputStream dos) throws java.io.IOException {
		super.save(dos);
		dos.writeBoolean(this.expired);
		dos.writeBoolean(this.active);
		dos.writeShort(this.health);
		dos.writeShort(this.maxHealth);
		dos.writeShort(this.multiplier);
	}
	
	public final void load(java.io.DataInputStream dis) throws java.io.IOException {
		super.load(dis);
		this.expired = dis.readBoolean();
		this.active = dis.readBoolean();
		this.health = dis.readShort();
		this.maxHealth = dis.readShort();
		this.multiplier = dis.readShort();
	}
}
