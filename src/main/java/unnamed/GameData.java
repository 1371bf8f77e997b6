package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's tables (items, monsters, terrain, spells), its maps, where a new game starts, and the
 * random numbers and generators the game uses.
 */
public class GameData {
	private static GameData instance;

	/**
	 * Shared by randomInt; the generators use their own seeded Random so a seed always gives the
	 * same tiles.
	 */
	private static Random random = new Random();

	/** Alert background type that draws no icon */
	public static final byte noIcon = -1;

	/** Hero start cells on the 7x6 battle grid, below the monsters' rows 0 to 2 */
	public static final int[] unitXPos = { 2, 3, 4, 1, 5, 3 };
	/**
	 * unitXPos[i] and unitYPos[i] form one cell, so at most six heroes are placed.
	 */
	public static final int[] unitYPos = { 4, 4, 4, 5, 5, 5 };

	/** The experience a hero of level n needs to reach level n + 1 */
	public static final int[] xpNeededForLevel = { 0, 20, 50, 100, 180, 300,
			500, 800, 1200, 1800, 2600, 3600, 5000, 7000, 10000, 14000, 20000,
			28000, 40000, Integer.MAX_VALUE };

	private static final int ICON_SIZE = 16;

	private static Hashtable iconSheets = new Hashtable();

	/** Where a new game starts */
	public int mapId = 1;
	public int startX = 16;
	public int startY = 12;
	public int stepCount = 0;

	private Item[] items;

	private Vector monsters = new Vector();

	private ItemRecord[] terrain;

	public Skill[] spells;

	public static GameData getInstance() {
		if (instance == null) {
			instance = new GameData();
		}
		return instance;
	}

	private GameData() {
		// Each id equals the index in this array, which getItem relies on.
		items = new Item[] {
				new Item(0, "Short Sword", 1, 1, 6, 0, 0, 0, 0, 10),
				new Item(1, "Short Bow", 1, 0, 0, 1, 6, 0, 0, 15),
				new Item(2, "Short Staff", 1, 1, 4, 0, 0, 0, 0, 5),
				new Item(3, "Long Sword", 1, 2, 8, 0, 0, 0, 1, 30),
				new Item(4, "Long Bow", 1, 0, 0, 2, 8, 0, 1, 40),
				new Item(5, "Mace", 1, 2, 7, 0, 0, 0, 0, 25),
				new Item(6, "Buckler", 2, 0, 0, 0, 0, 1, 0, 10),
				new Item(7, "Shield", 2, 0, 0, 0, 0, 2, 0, 30) };
		// The index is the tile byte stored in the maps; the generators write 1 to 6.
		terrain = new ItemRecord[] { new ItemRecord(true, 0x38a030), // grass
				new ItemRecord(true, 0x1e6420), // forest
				new ItemRecord(false, 0x2850c8), // water
				new ItemRecord(false, 0x808080), // mountain
				new ItemRecord(true, 0xb4965a), // road
				new ItemRecord(false, 0x505050), // wall
				new ItemRecord(true, 0xa0a0a0), // floor
				new ItemRecord(true, 0xdcc878) }; // sand
		spells = new Skill[] { new Skill("Fire Bolt", 1, 2, 2, 2, 8),
				new Skill("Heal", 2, 0, 2, 2, 8) };
		try {
			DataInputStream in = new DataInputStream(getClass()
					.getResourceAsStream("/monsters.bin"));
			Monster monster;
			// Reads until Monster.read returns null; an IOException keeps the monsters read so
			// far.
			while ((monster = Monster.read(in)) != null) {
				monsters.addElement(monster);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the map with the given id from its resource. Each call reads a new MapData.
	 */
	public MapData loadLocation(int id) {
		try {
			// The resource is /map<id>.bin; an IOException gives null.
			InputStream in = getClass().getResourceAsStream("/map" + id + ".bin");
			MapData map = MapData.read(new DataInputStream(in), this, id);
			in.close();
			return map;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Item findItem(String name) {
		for (int i = 0; i < items.length; i++) {
			// The first exact, case sensitive match; null if none.
			if (items[i].name.equals(name)) {
				return items[i];
			}
		}
		return null;
	}

	public Item getItem(int id) {
		return items[id];
	}

	/** The items of the given shop type */
	public Vector getItems(int type) {
		Vector result = new Vector();
		for (int i = 0; i < items.length; i++) {
			if (items[i].type == type) {
				result.addElement(items[i]);
			}
		}
		return result;
	}

	public Monster getMonster(int id) {
		return (Monster) monsters.elementAt(id);
	}

	public int getMonsterCount() {
		return monsters.size();
	}

	public ItemRecord getTerrain(byte tile) {
		return terrain[tile];
	}

	/**
	 * A random number from low to high, both included.
	 */
	public static int randomInt(int low, int high) {
		// An empty or reversed range gives low, so randomInt(0, -1) is 0.
		if (high <= low) {
			return low;
		}
		// randomInt(1, 6) is 1 + nextInt(6), from 1 to 6.
		return low + random.nextInt(high - low + 1);
	}

	/**
	 * A cave: walls around, then wallPercent walls and roughPercent rough floor among plain floor,
	 * with the middle row and column kept clear. The same seed gives the same tiles. The spawn
	 * rate does not change the layout.
	 */
	public static byte[][] generateTiles(int width, int height, int spawnRate,
			int wallPercent, int roughPercent, long seed) {
		Random r = new Random(seed);
		byte[][] tiles = new byte[height][width];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// A roll is taken for every cell, border too, so one seed and size always give one
				// layout.
				int roll = r.nextInt(100);
				byte tile = 6;
				// With wall 30 and rough 20, rolls 0 to 29 are walls, 30 to 49 rough floor (4) and
				// the rest floor (6).
				if (x == 0 || y == 0 || x == width - 1 || y == height - 1
						|| roll < wallPercent) {
					tile = 5;
				} else if (roll < wallPercent + roughPercent) {
					tile = 4;
				}
				tiles[y][x] = tile;
			}
		}
		// Run last so the cross overwrites walls; clearCross keeps the border.
		clearCross(tiles, (byte) 6);
		return tiles;
	}

	/**
	 * Open land: mountains around, landPercent grass with mountains between, some forest and the
	 * given number of lakes, and a road along the middle row and column. The same seed gives the
	 * same tiles. The spawn rate does not change the layout.
	 */
	public static byte[][] generateWorld(int width, int height, int spawnRate,
			int landPercent, int lakes, long seed) {
		Random r = new Random(seed);
		byte[][] tiles = new byte[height][width];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int roll = r.nextInt(100);
				// With land 80, rolls 0 to 19 are forest, 20 to 79 grass and 80 to 99 mountain.
				byte tile = roll < landPercent / 4 ? (byte) 1 : (byte) 0;
				if (x == 0 || y == 0 || x == width - 1 || y == height - 1
						|| roll >= landPercent) {
					tile = 3;
				}
				tiles[y][x] = tile;
			}
		}
		for (int i = 0; i < lakes; i++) {
			// Centres from 2 to width - 3 keep each 3x3 lake off the border; width and height must
			// be at least 5. Lakes may overlap.
			int cx = 2 + r.nextInt(width - 4);
			int cy = 2 + r.nextInt(height - 4);
			for (int y = cy - 1; y <= cy + 1; y++) {
				for (int x = cx - 1; x <= cx + 1; x++) {
					tiles[y][x] = 2;
				}
			}
		}
		// The road is laid after the lakes and crosses them.
		clearCross(tiles, (byte) 4);
		return tiles;
	}

	private static void clearCross(byte[][] tiles, byte tile) {
		// Expects a non-empty grid with rows of equal length; the middle is index height / 2 and
		// width / 2.
		int height = tiles.length, width = tiles[0].length;
		for (int x = 1; x < width - 1; x++) {
			tiles[height / 2][x] = tile;
		}
		for (int y = 1; y < height - 1; y++) {
			tiles[y][width / 2] = tile;
		}
	}

	/**
	 * How far apart two cells are: the larger of the two distances along x and y.
	 */
	public static int distanceTier(int x1, int y1, int x2, int y2) {
		// A diagonal step counts as 1: (0,0) and (3,1) are 3 apart.
		return Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2));
	}

	public static int red(int color) {
		// Colours are 0xRRGGBB.
		return (color >> 16) & 0xff;
	}

	public static int green(int color) {
		return (color >> 8) & 0xff;
	}

	public static int blue(int color) {
		return color & 0xff;
	}

	/**
	 * Draws icon index of the sheet /icons<sheet>.png, a row of 16 by 16 icons.
	 */
	public static void drawIcon(Graphics g, byte sheet, byte index, int x, int y) {
		// A sheet is loaded once and cached; a failed load draws nothing and is tried again on the
		// next call.
		Image image = (Image) iconSheets.get(new Byte(sheet));
		if (image == null) {
			try {
				image = Image.createImage("/icons" + sheet + ".png");
			} catch (IOException e) {
				return;
			}
			iconSheets.put(new Byte(sheet), image);
		}
		int cx = g.getClipX(), cy = g.getClipY();
		int cw = g.getClipWidth(), ch = g.getClipHeight();
		// clipRect narrows the clip to the icon's 16x16 cell and the image is shifted left by
		// index icons; the old clip is put back so later drawing is not cut.
		g.clipRect(x, y, ICON_SIZE, ICON_SIZE);
		g.drawImage(image, x - index * ICON_SIZE, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}
}
