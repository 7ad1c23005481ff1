/*
 * Builds the game's resource archive in memory and writes it to the path in args[0]. Each level is
 * serialised as its own block, and the two PNG sheets, a 56-tile map sheet and a sprite sheet,
 * follow it. The header lists the blocks' sizes ahead of their bytes, and then the per-type tables
 * are written. The art is solid squares told apart by colour and inset, drawn by sheet. The build
 * stops if the archive reaches 32767 bytes.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the game's /resources archive (version 3.0): the levels, the map tile sheet, the sprite
 * sheet and the type tables, in the layout that engine.ResourceArchive, engine.Scene,
 * engine.Actor, bridenix.Screen and bridenix.GameState read. The art is placeholder: solid
 * squares told apart by colour.
 *
 * Run from the project root: java tools/MakeResources.java src/main/resources/resources
 */
public class MakeResources {
	/**
	 * Pixel size of a map cell, a tile and a sprite; node positions are cell coordinates times
	 * this.
	 */
	static final int CELL = 16;
	static final int FLOOR = 44;

	// cell values by map character
	static int cellValue(char c) {
		// Any character not listed throws, so a typo in MAPS stops the build.
		switch (c) {
			case '#': return 1;
			case '.': return FLOOR;
			case 'b': return 41;
			case 'c': return 42;
			case 'X': return 36;
			case 'O': return 37;
			case 's': return 45;
			case 'D': return 46;
			case 't': return 47;
			case 'E': return 48;
		}
		throw new IllegalArgumentException("map character " + c);
	}

	// types (typeIndex): 0-8 pickups, 9 guardian, 10 player, 11 enemy
	static final int GUARDIAN = 9, PLAYER = 10, ENEMY = 11, TYPES = 12;
	/**
	 * One text per type, indexed by typeIndex and written at the end of that type's record, so it
	 * needs TYPES entries.
	 */
	static final String[] NAMES = {
		"A coin. Lucky you!", "Speed up!", "Max health up!", "Range up: you walk faster.",
		"Attack up: bigger blasts.", "One more bomb!", "Health restored.",
		"The key! The exit is open.", "A gem: 50 points.",
		"You have been defeated.", "", "" };

	// sprite numbers in sheet 1
	static final int SPR_PLAYER = 0, SPR_PLAYER_DYING = 1, SPR_ENEMY = 3, SPR_GUARDIAN = 5,
			SPR_PICKUP = 7;
	/**
	 * One colour per sprite in sheet 1, and its length sets that sheet's sprite count. Pickup type
	 * t uses sprite SPR_PICKUP + t, so indexes 7 to 15 cover pickups 0 to 8.
	 */
	static final int[] SPRITE_COLORS = {
		0x2040ff, 0x8090ff, 0xd0d8ff, 0xff2020, 0xff9090, 0x800000, 0xc06060,
		// pickups 0-8
		0xffd700, 0x40c0ff, 0xff80c0, 0x80ff40, 0xff6000, 0x303030, 0xffffff, 0xa000ff, 0x00ffc0 };
	/**
	 * Inset per sprite, read at the same index as SPRITE_COLORS, so both arrays need equal length.
	 */
	static final int[] SPRITE_INSETS = { 1, 2, 4, 1, 3, 0, 2, 4, 4, 4, 4, 4, 4, 4, 4, 4 };

	static int tileColor(int v) {
		switch (v) {
			case 1: return 0x808080;
			case 27: case 30: case 31: case 33: return 0xff8000;
			case 28: case 32: return 0xffd000;
			case 29: return 0xffff80;
			case 34: return 0x101010;
			case 35: return 0xe00000;
			case 36: return 0x500070;
			case 37: return 0xc060ff;
			case 41: case 49: return 0xa05020;
			case 42: case 43: return 0xb06030;
			case FLOOR: return 0x2e6b2e;
			case 45: return 0x00c0c0;
			case 46: return 0x006060;
			case 47: return 0xff40a0;
			case 48: return 0x802050;
		}
		// Every cell value not listed above is drawn in the same dark grey.
		return 0x404040;
	}

	/**
	 * Each level is 15 rows of 13 characters; each row is written with its own length, so rows
	 * could differ.
	 */
	static final String[][] MAPS = {
		{
			"#############",
			"#.b...b...bX#",
			"#.#.#.#.#.#b#",
			"#.....b.....#",
			"#.#b#.#.#.#.#",
			"#.....b.....#",
			"#.#.#.#.#b#.#",
			"#...b.......#",
			"#.#.#.#.#.#.#",
			"#.b.....b...#",
			"#.#.#b#.#.#.#",
			"#...........#",
			"#.#.#.#.#.#.#",
			"#...........#",
			"#############" },
		{
			"#############",
			"#..b..#.....#",
			"#.#.#.#.#.#.#",
			"#s....D..t..#",
			"#.#.#.#.#.#.#",
			"#...b.#..b..#",
			"#.#.#.#.#.#.#",
			"#.b...#.....#",
			"#.#.#.#.#.#.#",
			"#.....#..b..#",
			"#.#.#.#.#.#E#",
			"#...b.#...#O#",
			"#.#.#.#.#.###",
			"#.....#.....#",
			"#############" },
		{
			"#############",
			"#...b...b...#",
			"#.#.#.#.#.#.#",
			"#.b.......b.#",
			"#.#.#.#.#.#.#",
			"#...........#",
			"#.#.#.#.#.#.#",
			"#.b...b...b.#",
			"#.#.#.#.#.#.#",
			"#...........#",
			"#####D#D#####",
			"#.....O.....#",
			"#...........#",
			"#...........#",
			"#############" },
		{
			"#############",
			"#...bc..b...#",
			"#.#.#.#.#.#b#",
			"#.b...b.....#",
			"#.#.#.#.#.#.#",
			"#c..b...b..c#",
			"#.#.#.#.#.#.#",
			"#...b.......#",
			"#.#.#.#.#.#.#",
			"#.b...b...b.#",
			"#.#.#.#.#.#.#",
			"#...b....b.X#",
			"#.#.#.#.#.#.#",
			"#...........#",
			"#############" },
		{
			"#############",
			"#.....b.....#",
			"#.#.#.#.#.#.#",
			"#.b.......b.#",
			"#.#.#.#.#.#.#",
			"#...b...b...#",
			"#.#.#.#.#.#.#",
			"#.b.......b.#",
			"#.#.#.#.#.#.#",
			"#...b...b...#",
			"#.#.#.#.#.#.#",
			"#.....b....O#",
			"#.#.#.#.#.#.#",
			"#...........#",
			"#############" },
	};

	// per level: nodes as { type, col, row, visible (1/0) } or { type, col, row, 1, seq... };
	// node 0 is the player
	static final int[][][] NODES = {
		{ { PLAYER, 1, 1 }, { 4, 2, 1, 0 }, { 0, 3, 5, 1 }, { 8, 9, 5, 1 }, { 7, 11, 11, 1 },
			{ 1, 4, 7, 0 }, { ENEMY, 5, 1, 1, 4, 4, 4, 4, 3, 3, 3, 3 },
			{ ENEMY, 3, 9, 1, 2, 2, 2, 2, 1, 1, 1, 1 } },
		{ { PLAYER, 1, 1 }, { 2, 3, 5, 1 }, { 6, 4, 5, 0 }, { 3, 8, 7, 1 },
			{ ENEMY, 10, 7, 1, 1, 1, 2, 2 } },
		{ { PLAYER, 1, 1 }, { 5, 1, 3, 1 }, { 2, 2, 7, 0 },
			{ GUARDIAN, 6, 5, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1, 1, 1 } },
		{ { PLAYER, 1, 1 }, { 7, 10, 9, 0 }, { 6, 7, 7, 1 }, { 0, 4, 5, 0 },
			{ ENEMY, 9, 5, 1, 3, 3, 4, 4 }, { ENEMY, 5, 9, 1, 1, 1, 2, 2 } },
		{ { PLAYER, 1, 1 }, { 8, 9, 1, 1 }, { 1, 6, 1, 0 }, { 3, 1, 9, 1 },
			{ ENEMY, 5, 3, 1, 1, 1, 2, 2 }, { ENEMY, 7, 7, 1, 2, 2, 1, 1 },
			{ ENEMY, 11, 5, 1, 3, 3, 4, 4 } },
	};

	/**
	 * '|' splits a text into the lines the text box shows.
	 */
	static final String[] TITLES = {
		"Level 1|Blast the bricks, grab what they hide, then find the key: it opens the exit.",
		"Level 2|Step on a switch to open its doors.",
		"Level 3|A guardian holds the doors. Defeat it.",
		"Level 4|The key is hidden somewhere.",
		"Level 5|The last yard." };
	static final String[] CLOSINGS = {
		"Level 1 done!|Leftover time turns into score.",
		"Level 2 done!", "Level 3 done!", "Level 4 done!",
		"You made it out!|Thanks for playing." };
	static final int LEVEL_TIME = 1800;
	static final String GUARDIAN_TEXT = "The guardian falls.|The doors are open.";

	public static void main(String[] args) throws IOException {
		// Block order: the levels 0 to MAPS.length - 1, then the tile sheet, then the sprite
		// sheet.
		ByteArrayOutputStream[] blocks = new ByteArrayOutputStream[MAPS.length + 2];
		for (int i = 0; i < MAPS.length; i++) {
			blocks[i] = level(i);
		}
		// 56 tiles cover cell values 1 to 56, since value v is drawn as tile v - 1.
		blocks[MAPS.length] = png(sheet(56, 8, true));
		blocks[MAPS.length + 1] = png(sheet(SPRITE_COLORS.length, 8, false));

		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(archive);
		// The two version bytes, the level count and the block count, then each block's size as a
		// 16-bit value, ahead of the block bytes in the same order.
		out.writeByte(3);
		out.writeByte(0);
		out.writeByte(MAPS.length);
		out.writeByte(blocks.length);
		for (ByteArrayOutputStream block : blocks) {
			out.writeShort(block.size());
		}
		for (ByteArrayOutputStream block : blocks) {
			block.writeTo(out);
		}
		// Cell width and height, then one record per type.
		out.writeByte(CELL);
		out.writeByte(CELL);
		out.writeByte(TYPES);
		for (int type = 0; type < TYPES; type++) {
			writeType(out, type);
		}
		out.flush();
		// The whole archive must stay below 32767 bytes.
		if (archive.size() >= 32767) {
			throw new IllegalStateException("archive too large: " + archive.size());
		}
		// args[0] is required; without it the index throws before any file is opened.
		try (FileOutputStream file = new FileOutputStream(args[0])) {
			archive.writeTo(file);
		}
		System.out.println(args[0] + ": " + archive.size() + " bytes");
	}

	static ByteArrayOutputStream level(int index) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		String[] map = MAPS[index];
		// A level block holds the scene class byte, the flags, the row count and then each row as
		// its length and one byte per cell.
		out.writeByte(0); // scene class: bridenix.GameState
		out.writeShort(0); // flags
		out.writeShort(map.length);
		for (String row : map) {
			out.writeShort(row.length());
			for (int c = 0; c < row.length(); c++) {
				out.writeByte(cellValue(row.charAt(c)));
			}
		}
		int[][] nodes = NODES[index];
		out.writeShort(nodes.length);
		for (int[] node : nodes) {
			int type = node[0];
			boolean player = type == PLAYER;
			boolean pickup = type < GUARDIAN;
			out.writeByte(player ? 1 : 0); // node class: 0 Screen, 1 Creature
			out.writeShort(type);
			// The player is always visible; other nodes follow their fourth entry.
			out.writeBoolean(player || node[3] != 0);
			// Cells become pixels: column 11 becomes x 176.
			out.writeShort(node[1] * CELL);
			out.writeShort(node[2] * CELL);
			// A node without a sequence still gets one 0 entry. For example, an enemy with eight
			// sequence values after its four fields gets eight entries.
			int seqLength = Math.max(1, node.length - 4);
			out.writeShort(seqLength);
			for (int i = 0; i < seqLength; i++) {
				out.writeByte(node.length > 4 ? node[4 + i] : 0);
			}
			out.writeByte(0); // seqIndex
			out.writeByte(0); // frameIndex
			// Pickup type 4 shows sprite 7 + 4 = 11.
			out.writeByte(pickup ? SPR_PICKUP + type : player ? SPR_PLAYER
					: type == GUARDIAN ? SPR_GUARDIAN : SPR_ENEMY); // direction: sprite shown
			out.writeUTF(type == GUARDIAN ? GUARDIAN_TEXT : "");
			out.writeBoolean(false); // expired
			out.writeBoolean(true); // active
			// The guardian gets 6, an enemy 2 and every other node 1, written twice.
			int health = type == GUARDIAN ? 6 : type == ENEMY ? 2 : 1;
			out.writeShort(health);
			out.writeShort(health);
			out.writeShort(type == GUARDIAN ? 2 : 1); // multiplier: hit strength and score
		}
		out.writeUTF(TITLES[index]);
		out.writeUTF(CLOSINGS[index]);
		out.writeInt(LEVEL_TIME);
		out.flush();
		return buf;
	}

	static void writeType(DataOutputStream out, int type) throws IOException {
		// props: sheet, sprite cell size, box size, box offset and padding, sprite offset
		short[] props = { 1, CELL, CELL, CELL, CELL, 0, 0, 0, 0, 0, 0 };
		writeArray(out, props);
		int[][][] sets;
		if (type < GUARDIAN) {
			// A pickup has one set holding one still frame of its own sprite.
			sets = new int[][][] { { { 0, 0, SPR_PICKUP + type } } };
		} else if (type == PLAYER) {
			// The player has 18 sets: set 0 still, sets 1-4, 6-9, 10-13 and 14-17 moving left,
			// right, up and down for four speeds, and set 5 dying.
			sets = new int[18][][];
			sets[0] = new int[][] { { 0, 0, SPR_PLAYER } };
			// Each step list sums to one cell of 16: 4+4+4+4, 6+5+5, 8+8 and 16.
			int[][] steps = { { 4, 4, 4, 4 }, { 6, 5, 5 }, { 8, 8 }, { 16 } };
			int[] starts = { 1, 6, 10, 14 };
			for (int range = 0; range < 4; range++) {
				moves(sets, starts[range], steps[range], SPR_PLAYER);
			}
			sets[5] = dying(SPR_PLAYER_DYING, SPR_PLAYER_DYING + 1);
		} else {
			int sprite = type == GUARDIAN ? SPR_GUARDIAN : SPR_ENEMY;
			// The guardian and the enemy have 6 sets: still, four moves of eight 2-pixel steps
			// making 16, and dying.
			sets = new int[6][][];
			sets[0] = new int[][] { { 0, 0, sprite } };
			moves(sets, 1, new int[] { 2, 2, 2, 2, 2, 2, 2, 2 }, sprite);
			sets[5] = dying(sprite + 1, sprite + 1);
		}
		out.writeByte(sets.length);
		for (int[][] set : sets) {
			out.writeShort(set.length);
			for (int[] row : set) {
				writeArray(out, new short[] { (short) row[0], (short) row[1], (short) row[2] });
			}
		}
		// true = this type may not enter a cell of that value
		out.writeByte(57);
		// Only floor and values 27 to 33 are open to every type, and the player may also enter 37,
		// 45 and 47. Every other value, bricks and doors included, blocks.
		for (int v = 0; v < 57; v++) {
			boolean open = v == FLOOR || (v >= 27 && v <= 33)
					|| (type == PLAYER && (v == 37 || v == 45 || v == 47));
			out.writeBoolean(!open);
		}
		out.writeUTF(NAMES[type]);
	}

	// left, right, up, down from the given set on, each carrying the actor one whole cell
	static void moves(int[][][] sets, int first, int[] steps, int sprite) {
		// Set first + d moves in direction d, so the order of this array fixes which set index
		// means left, right, up and down.
		int[][] dirs = { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } };
		for (int d = 0; d < 4; d++) {
			int[][] set = new int[steps.length][];
			for (int i = 0; i < steps.length; i++) {
				// Each frame moves one step along the direction; for example, left with step 6
				// gives dx -6.
				set[i] = new int[] { dirs[d][0] * steps[i], dirs[d][1] * steps[i], sprite };
			}
			sets[first + d] = set;
		}
	}

	static int[][] dying(int first, int second) {
		// Six frames: three of the first sprite, then three of the second.
		return new int[][] { { 0, 0, first }, { 0, 0, first }, { 0, 0, first },
			{ 0, 0, second }, { 0, 0, second }, { 0, 0, second } };
	}

	static void writeArray(DataOutputStream out, short[] values) throws IOException {
		// The length is a short, but each value goes out through writeByte, which keeps only its
		// low 8 bits.
		out.writeShort(values.length);
		for (short v : values) {
			out.writeByte(v);
		}
	}

	// tiles: cell value v is tile v-1; sprites sit on the floor colour
	static BufferedImage sheet(int count, int perRow, boolean tiles) {
		// Rows round up: 56 tiles at 8 per row need 7 rows, and 16 sprites need 2.
		int rows = (count + perRow - 1) / perRow;
		BufferedImage img = new BufferedImage(perRow * CELL, rows * CELL, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < count; i++) {
			int x0 = (i % perRow) * CELL;
			int y0 = (i / perRow) * CELL;
			int color = tiles ? tileColor(i + 1) : SPRITE_COLORS[i];
			int inset = tiles ? 0 : SPRITE_INSETS[i];
			for (int y = 0; y < CELL; y++) {
				for (int x = 0; x < CELL; x++) {
					// Pixels outside the inset get the floor colour, so sprites drawn smaller sit
					// on floor. Tiles have inset 0 and fill their cell.
					boolean inside = x >= inset && y >= inset && x < CELL - inset && y < CELL - inset;
					img.setRGB(x0 + x, y0 + y, inside ? color : tileColor(FLOOR));
				}
			}
		}
		return img;
	}

	static ByteArrayOutputStream png(BufferedImage img) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ImageIO.write(img, "png", buf);
		return buf;
	}
}
