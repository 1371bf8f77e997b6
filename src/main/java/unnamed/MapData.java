/*
 * Holds one map: its header, a tile grid and objects keyed by packed tile coordinates. read parses
 * a fixed order: the header, then either the stored tile rows or the generation parameters, then
 * counted lists of towns, temples, passages, shops, encounters and places. All objects share one
 * hashtable, so a later object on the same tile replaces an earlier one. For generated maps,
 * clearTiles drops the grid and rebuildTiles regenerates it. getTile needs the grid present.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MapData {
	public String name;

	/**
	 * Indexed [y][x]. On a generated map it stays null until rebuildTiles, and clearTiles sets it
	 * to null again.
	 */
	public byte[][] tiles;

	public int width;

	public int height;

	public int layer;

	public int tileSize;

	public Hashtable objects;

	public boolean generated;

	public int style;

	public long seed;

	public int spawnRate;

	public boolean lineOfSight;

	public int battleMapId;

	public int id;

	public MapData() {
		objects = new Hashtable();
	}

	// Packs a coordinate pair into a single hashtable key.
	public static int packKey(int x, int y) {
		// (3,2) gives 2 << 16 plus 3 = 131075. Pairs stay distinct while x lies in 0 to 65535.
		return (y << 16) + x;
	}

	/**
	 * Returns null if the stream ends early. Other IOExceptions reach the caller.
	 */
	public static MapData read(DataInputStream in, GameData data, int id)
			throws IOException {
		try {
			MapData map = new MapData();
			map.id = id;
			map.name = in.readUTF();
			map.battleMapId = in.readInt();
			map.width = in.readInt();
			map.height = in.readInt();
			map.layer = in.readInt();
			map.tileSize = in.readInt();
			map.lineOfSight = in.readBoolean();
			map.generated = in.readBoolean();
			// Generated maps store a seed, spawn rate and style instead of tile rows.
			if (map.generated) {
				map.seed = in.readLong();
				map.spawnRate = in.readInt();
				map.style = in.readInt();
			} else {
				map.tiles = new byte[map.height][map.width];
				for (int i = 0; i < map.height; i++) {
					// Each row holds width bytes, one row for each y.
					in.readFully(map.tiles[i]);
				}
			}
			int count = in.readInt();

			for (int i = 0; i < count; i++) {
				// Java evaluates arguments left to right, so reading inside the argument list
				// keeps this stream order.
				map.addObject(MapObject.createTown(in.readInt(), in.readInt(), in
						.readUTF(), in.readUTF(), in.readByte(), in.readByte()));
			}

			count = in.readInt();
			for (int i = 0; i < count; i++) {
				map.addObject(MapObject.createTemple(in.readInt(), in.readInt(), in
						.readInt(), in.readByte(), in.readByte()));
			}

			count = in.readInt();
			for (int i = 0; i < count; i++) {
				// Fields are read into locals first so that the stream order differs from the
				// argument order of MapObject.createPassage.
				int x = in.readInt();
				int y = in.readInt();
				String name = in.readUTF();
				int targetX = in.readInt();
				int targetY = in.readInt();
				int targetMapId = in.readInt();
				int tier = in.readInt();
				map.addObject(MapObject.createPassage(x, y, in.readByte(), in
						.readByte(), name, targetX, targetY, targetMapId, tier));
			}

			count = in.readInt();
			for (int i = 0; i < count; i++) {
				int x = in.readInt();
				int y = in.readInt();
				int shopType = in.readInt();
				int shopTier = in.readInt();
				int costBonus = in.readInt();
				map.addObject(MapObject.createShop(x, y, in.readByte(), in
						.readByte(), shopType, shopTier, costBonus));
			}

			count = in.readInt();
			for (int i = 0; i < count; i++) {
				byte encounterId = in.readByte();
				int x = in.readInt();
				int y = in.readInt();
				int gold = in.readInt();
				String name = in.readUTF();
				byte imageGroup = in.readByte();
				byte imageIndex = in.readByte();

				Vector monsters = new Vector();
				int c = in.readInt();
				for (int c2 = 0; c2 < c; c2++) {
					// Monsters and items are stored as ids and resolved through the GameData
					// passed in.
					monsters.addElement(data.getMonster(in.readInt()));
				}

				Vector items = new Vector();
				c = in.readInt();
				for (int c2 = 0; c2 < c; c2++) {
					items.addElement(new InventoryItem(data
							.getItem(in.readInt()), 0));
				}
				map.addObject(new Encounter(x, y, encounterId, imageGroup,
						imageIndex, name, gold, monsters, items));
			}

			count = in.readInt();
			for (int i = 0; i < count; i++) {
				int x = in.readInt();
				int y = in.readInt();
				String name = in.readUTF();
				map.addObject(MapObject.createPlace(x, y, in.readByte(),
						in.readByte(), name));
			}
			return map;
		} catch (EOFException eofex) {

		}
		// An early end of stream reaches this line after the empty catch.
		return null;
	}

	/**
	 * Only generated maps drop their tiles, because fixed maps cannot rebuild them.
	 */
	public void clearTiles() {
		if (generated) {
			tiles = null;
		}
	}

	// Regenerates the tiles of a generated map from its seed.
	public void rebuildTiles() {
		if (generated) {
			// Style 1 uses generateTiles; every other style uses generateWorld.
			if (style == 1) {
				tiles = GameData.generateTiles(width, height, spawnRate, 15,
						30, seed);
			} else {
				tiles = GameData.generateWorld(width, height, spawnRate, 97, 6,
						seed);
			}
		}
	}

	public void addObject(MapObject object) {
		// A second object on the same tile replaces the first.
		Integer pos = new Integer(MapData.packKey(object.tileX, object.tileY));
		objects.put(pos, object);
	}

	public Enumeration getObjects() {
		return objects.elements();
	}

	public MapObject getObject(int x, int y) {
		Integer pos = new Integer(MapData.packKey(x, y));
		return (MapObject) objects.get(pos);
	}

	/**
	 * Needs tiles to be non-null and x, y inside the grid, because the byte is indexed directly.
	 */
	public ItemRecord getTile(int x, int y) {
		return GameData.getInstance().getTerrain(tiles[y][x]);
	}
}
