package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The player's party: its heroes, gold, items, where it stands and the fixed encounters it has
 * beaten. The fog of the current map, one byte a tile, is kept in mapRecord.
 */
public class Party {
	/** The saved state of the current map: 1 for each tile that has been seen. */
	public static byte[] mapRecord;

	/**
	 * Length of one fog row. Tile (x, y) is at mapRecord[y * fogWidth + x], so this must match the
	 * width given to initFog.
	 */
	private static int fogWidth;

	public MapData location;

	/** Vector of Hero */
	public Vector party = new Vector();

	/** Vector of InventoryItem the party owns and no hero holds */
	public Vector items = new Vector();

	/** Vector of Integer: ids of beaten fixed encounters */
	private Vector flags = new Vector();

	public int gold;

	public int playerX, playerY;

	public int startX, startY;

	public int steps;

	public boolean hasFlag(int flag) {
		// Integer.equals compares values, so a fresh Integer finds an id stored earlier. Each
		// lookup scans the whole Vector.
		return flags.contains(new Integer(flag));
	}

	public void setFlag(int flag) {
		// Keeps each id at most once, so write never saves duplicates.
		if (!hasFlag(flag)) {
			flags.addElement(new Integer(flag));
		}
	}

	public static void initFog(int width, int height) {
		fogWidth = width;
		// One byte per tile, row by row, all starting at 0. For a 32 by 24 map this is 768 bytes,
		// and tile (5, 2) is at 2 * 32 + 5 = 69.
		mapRecord = new byte[width * height];
	}

	public static void clearFog() {
		mapRecord = null;
	}

	public static void revealAll() {
		// Needs initFog first. After clearFog, mapRecord is null.
		for (int i = 0; i < mapRecord.length; i++) {
			mapRecord[i] = 1;
		}
	}

	public static boolean isRevealed(int x, int y) {
		return onMap(x, y) && mapRecord[y * fogWidth + x] != 0;
	}

	public static void reveal(int x, int y) {
		if (onMap(x, y)) {
			mapRecord[y * fogWidth + x] = 1;
		}
	}

	private static boolean onMap(int x, int y) {
		// The x < fogWidth check stops a large x from wrapping into the next row. The length check
		// bounds y. With no fog array, every tile reads as unseen and reveal does nothing.
		return mapRecord != null && x >= 0 && x < fogWidth && y >= 0
				&& y * fogWidth + x < mapRecord.length;
	}

	/**
	 * Reads what write wrote. The saved tile becomes the start tile that resumeGame enters.
	 */
	public static Party read(DataInputStream in) throws IOException {
		Party party = new Party();
		party.location = GameData.getInstance().loadLocation(in.readInt());
		// Both the current and the start tile become the saved tile.
		party.startX = party.playerX = in.readInt();
		party.startY = party.playerY = in.readInt();
		party.gold = in.readInt();
		party.steps = in.readInt();
		// Fields are read in exactly the order write writes them. Each list is preceded by its
		// count.
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			party.flags.addElement(new Integer(in.readInt()));
		}
		count = in.readInt();
		for (int i = 0; i < count; i++) {
			party.party.addElement(Hero.read(in));
		}
		count = in.readInt();
		for (int i = 0; i < count; i++) {
			party.items.addElement(InventoryItem.read(in));
		}
		return party;
	}

	public void write(DataOutputStream out) throws IOException {
		// location must be set before saving.
		out.writeInt(location.id);
		out.writeInt(playerX);
		out.writeInt(playerY);
		out.writeInt(gold);
		out.writeInt(steps);
		out.writeInt(flags.size());
		for (int i = 0; i < flags.size(); i++) {
			out.writeInt(((Integer) flags.elementAt(i)).intValue());
		}
		out.writeInt(party.size());
		for (int i = 0; i < party.size(); i++) {
			((Hero) party.elementAt(i)).write(out);
		}
		out.writeInt(items.size());
		for (int i = 0; i < items.size(); i++) {
			((InventoryItem) items.elementAt(i)).write(out);
		}
	}
}
