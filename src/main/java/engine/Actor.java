package engine;

import game.ui.ArrayIo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Shared frame, tile and flag tables are bound by attach, so an actor must be attached after load
 * before it steps or draws.
 */
public class Actor {
	public short[][][] frames;
	// per-type properties: size at [3] and [4], area offsets and padding at [5] to [8]
	public short[] props;
	// whether the actor is shown
	private boolean visible = true;

	// absolute position of the object sprite
	private short x;
	private short y;
	
	// class id written ahead of the actor's data when saving
	public byte classId;

	public String label;
	// index into the resource tables for this object's type
	private short typeIndex;
	// tracks the grid area the object covers
	public DirtyTracker area;
	// text stored with the actor when saving
	public String text;
	
	public Scene host;
	private short width;
	private short height;
	private short[] oneFrame = { 0 };
	private short[] sequence = oneFrame;
	private short seqIndex;
	private short frameIndex;
	private short[][] frameData;
	private short direction;

	public boolean[] blocking;
	public boolean ready = true;
	public boolean looping = false;

	// extra offset and padding applied to the area marked on the grid
	private short areaOffsetX;
	private short areaOffsetY;
	private short areaPadW;
	private short areaPadH;

	/**
	 * Order matters: the tables must be bound before setSequence, since updateFrame indexes
	 * frames, and the size and offsets must be set before markArea.
	 */
	public final void attach(Scene scene) {
		this.host = scene;
		props = ResourceArchive.typeProps[typeIndex];
		frames = ResourceArchive.typeFrames[typeIndex];
		blocking = ResourceArchive.typeBlocking[typeIndex];
		setSequence(sequence, seqIndex, frameIndex);
		width = props[3];
		height = props[4];
		areaOffsetX = props[5];
		areaOffsetY = props[6];
		areaPadW = props[7];
		areaPadH = props[8];
		area = new DirtyTracker(scene, this, ResourceArchive.gridWidth, ResourceArchive.gridHeight);
		markArea();
	}

	public final short getTypeIndex() {
		return typeIndex;
	}

	public final short getX() {
		return x;
	}

	public final short getY() {
		return y;
	}
	
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final boolean overlaps(short ox, short oy, short ow, short oh) {
		return x + width > ox && y + height > oy && x < ox + ow && y < oy + oh;
	}

	public final boolean intersects(Actor other) {
		return overlaps(other.x, other.y, other.width, other.height);
	}

	/**
	 * The marked rectangle is the actor's box shifted by the area offsets and grown by the
	 * padding, e.g. x=10, offset -2, width 16, pad 4 marks columns 8 to 28.
	 */
	private void markArea() {
		this.area.markRect(x + areaOffsetX, y + areaOffsetY, width + areaPadW, height + areaPadH);
	}

	public final void updateFrame() {
		if (sequence != null) {
			// frameOffset shifts every sequence entry into another block of frames, so the same
			// sequence can play a different set.
			frameData = frames[sequence[seqIndex] + frameOffset];
		}
	}

	public final void setSequence(short[] newSequence, short seqIndex, short frameIndex) {
		sequence = newSequence;
		this.seqIndex = seqIndex;
		this.frameIndex = frameIndex;
		updateFrame();
	}

	/**
	 * Reuses the single-element array, so any sequence set earlier through playFrame is
	 * overwritten in place.
	 */
	public final void playFrame(short index, short frame) {
		oneFrame[0] = index;
		setSequence(oneFrame, (short) 0, frame);
	}

	public final short getDirection() {
		return direction;
	}

	public final void resetReady(int check, boolean trial) {
		ready = true;
	}

	public void checkWalkable(int check, int side, int col, int row, int tile, boolean trial) {
		if (ready) {
			ready = !blocking[tile];
		}
	}

	public void blockMove(int check, int side, int col, int row, boolean trial) {
		ready = false;
	}

	public final boolean isReady(int check, boolean trial) {
		return ready;
	}

	public int frameOffset = 0;

	short queuedIndex = -1;
	boolean queueRead;
	boolean queueDirty;

	/**
	 * Both flags are cleared so a release before the queued frame is read only marks it, and
	 * takeQueued then drops it.
	 */
	public final void queueFrame(int frameIndex) {
		queueDirty = queueRead = false;
		queuedIndex = (short) frameIndex;
	}

	/**
	 * If the queued frame was already read, it is cleared now; otherwise the clear is deferred to
	 * takeQueued.
	 */
	public final void cancelQueued() {
		if (queueRead) {
			queuedIndex = -1;
		} else {
			queueDirty = true;
		}
	}

	/**
	 * Returns -1 when nothing is queued or the queue was cancelled before this read.
	 */
	public final short takeQueued() {
		queueRead = true;
		if (queueDirty) {
			queuedIndex = -1;
		}
		return queuedIndex;
	}

	public final void playQueued() {
		short idx = takeQueued();
		if (idx < 0) {
			return;
		}
		playFrame(idx, (short) 0);
	}

	/**
	 * A null sequence halts the actor; step then keeps polling the queue until a frame is queued.
	 */
	public final void playQueuedOrStop() {
		short idx = takeQueued();
		if (idx < 0) {
			sequence = null;
			return;
		}
		playFrame(idx, (short) 0);
	}

	public final boolean canStep(short[][] frame) {
		short[] delta = frame[0];
		short dx = delta[0];
		short dy = delta[1];
		return area.tryMove(dx, dy, true);
	}

	/**
	 * Non-looping sequences move to the next entry only if its first frame's offset passes the
	 * tile check, otherwise they stay put; looping ones wrap to 0 and then switch to the queued
	 * frame or stop.
	 */
	public void advanceSeq(int startPos) {
		if (!looping) {
			short next = (short) ((startPos + 1) % sequence.length);
			if (canStep(frames[sequence[next] + frameOffset])) {
				seqIndex = next;
				updateFrame();
			}
		} else {
			seqIndex++;
			if (seqIndex >= sequence.length) {
				seqIndex = 0;
				updateFrame();
				playQueuedOrStop();
			} else {
				updateFrame();
			}
		}
	}

	/**
	 * Called when a move is blocked: a non-looping sequence steps back one entry with wraparound,
	 * a looping one stops.
	 */
	public final void stepBack() {
		if (!looping) {
			frameIndex = 0;
			// Adding the length before the modulo keeps the result non-negative, e.g. index 0 of 4
			// gives 3.
			seqIndex = (short) ((seqIndex + sequence.length - 1) % sequence.length);
			updateFrame();
		} else {
			sequence = null;
		}
	}

	/**
	 * Each frame row holds dx, dy and a direction; the position and direction change only when the
	 * tile map accepts the move.
	 */
	public void step() {
		// without a sequence, start the queued frame if there is one
		if (sequence == null) {
			playQueued();
		} else {

			short[] offset = frameData[frameIndex];
			short dx = offset[0];
			short dy = offset[1];
			// move by the frame's offset only if the tile map allows it
			if (area.tryMove(dx, dy, false)) {
				x += dx;
				y += dy;
				direction = offset[2];
				frameIndex++;
				if (frameIndex >= frameData.length) {
					frameIndex = 0;
					advanceSeq(seqIndex);
				}
			} else {
				stepBack();
			}
		}
	}

	/**
	 * Field order must match load; classId is written here but read by readActor before load. The
	 * three indices are stored as single bytes, so they must stay within byte range.
	 */
	public void save(DataOutputStream out) throws IOException {
		out.writeByte(classId);
		out.writeShort(typeIndex);
		out.writeBoolean(visible);
		out.writeShort(x);
		out.writeShort(y);
		ArrayIo.writeShortArray(out, sequence, true);
		out.writeByte(seqIndex);
		out.writeByte(frameIndex);
		out.writeByte(direction);
		out.writeUTF(text);
	}

	public void load(DataInputStream in) throws IOException {
		typeIndex = in.readShort();
		visible = in.readBoolean();
		x = in.readShort();
		y = in.readShort();
		sequence = ArrayIo.readShortArray(in, true);
		seqIndex = in.readByte();
		frameIndex = in.readByte();
		direction = in.readByte();
		text = in.readUTF();
	}

	/**
	 * Returns null on any read or setup failure, so callers must check the result.
	 */
	public static final Actor readActor(DataInputStream in, Scene scene) {
		try {
			byte classId = in.readByte();
			Actor actor = ResourceArchive.createNode(classId);
			actor.classId = classId;
			actor.load(in);
			actor.attach(scene);
			return actor;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
