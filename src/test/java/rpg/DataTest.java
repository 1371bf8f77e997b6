/*
 * Checks map data without the emulator. Arrival points (the new-game start plus the target of
 * every kind 2 object on maps 0 to 2) must be passable, each object on their map must be reachable
 * by four-way walking, and their battle map must be 7 by 6. Generated maps must rebuild the same
 * tiles from their seed, cut-short data must read as null, and tiles must read whole from a stream
 * giving one byte per read.
 */
package rpg;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import org.junit.Test;

import unnamed.GameData;
import unnamed.MapData;
import unnamed.MapObject;

public class DataTest {
	private final GameData data = GameData.getInstance();

	/**
	 * rebuildTiles follows loadLocation so tiles exist before use; the second test shows
	 * clearTiles leaves them null.
	 */
	private MapData load(int id) {
		MapData map = data.loadLocation(id);
		map.rebuildTiles();
		return map;
	}

	/**
	 * Breadth-first flood fill from x,y over passable in-bounds tiles, with seen indexed [y][x].
	 * The start is marked without a passability check; the caller asserts that separately.
	 */
	private boolean[][] reachable(MapData map, int x, int y) {
		boolean[][] seen = new boolean[map.height][map.width];
		ArrayDeque<int[]> queue = new ArrayDeque<>();
		queue.add(new int[] { x, y });
		seen[y][x] = true;
		while (!queue.isEmpty()) {
			int[] p = queue.poll();
			for (int[] d : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } }) {
				int nx = p[0] + d[0], ny = p[1] + d[1];
				if (nx >= 0 && ny >= 0 && nx < map.width && ny < map.height && !seen[ny][nx]
						&& map.getTile(nx, ny).isPassable()) {
					seen[ny][nx] = true;
					queue.add(new int[] { nx, ny });
				}
			}
		}
		return seen;
	}

	@Test
	public void everyMapsObjectsCanBeWalkedToFromWhereThePartyArrives() {
		List<int[]> arrivals = new ArrayList<>();
		arrivals.add(new int[] { data.mapId, data.startX, data.startY });
		for (int id = 0; id < 3; id++) {
			for (Enumeration<?> e = load(id).getObjects(); e.hasMoreElements();) {
				MapObject o = (MapObject) e.nextElement();
				// Kind 2 objects carry a target map and tile, which become arrival points beside
				// the new-game start.
				if (o.kind == 2) {
					arrivals.add(new int[] { o.targetMapId, o.targetX, o.targetY });
				}
			}
		}
		// Records which of maps 0 to 2 had an arrival, so a map that no start or target leads to
		// fails the last assert.
		boolean[] arrivedAt = new boolean[3];
		for (int[] arrival : arrivals) {
			MapData map = load(arrival[0]);
			arrivedAt[arrival[0]] = true;
			assertTrue(map.getTile(arrival[1], arrival[2]).isPassable());
			boolean[][] seen = reachable(map, arrival[1], arrival[2]);
			for (Enumeration<?> e = map.getObjects(); e.hasMoreElements();) {
				MapObject o = (MapObject) e.nextElement();
				assertTrue(map.name + " " + o.tileX + "," + o.tileY, seen[o.tileY][o.tileX]);
			}
			MapData battle = load(map.battleMapId);
			// tiles is [row][column]: 7 columns wide and 6 rows tall.
			assertEquals(7, battle.tiles[0].length);
			assertEquals(6, battle.tiles.length);
		}
		assertTrue(Arrays.toString(arrivedAt), arrivedAt[0] && arrivedAt[1] && arrivedAt[2]);
	}

	@Test
	public void generatedMapsRebuildTheSameTilesFromTheirSeed() {
		for (int id = 1; id <= 2; id++) {
			MapData map = load(id);
			assertTrue(map.generated);
			byte[][] first = map.tiles;
			map.clearTiles();
			assertNull(map.tiles);
			map.rebuildTiles();
			assertTrue(Arrays.deepEquals(first, map.tiles));
			assertEquals(map.height, map.tiles.length);
			assertEquals(map.width, map.tiles[0].length);
		}
		// Maps 1 and 2 must differ in whether style is 1, and changing only the last generateTiles
		// argument must change the tiles.
		assertNotEquals(load(1).style == 1, load(2).style == 1);
		assertFalse(Arrays.deepEquals(GameData.generateTiles(9, 9, 0, 15, 30, 1), GameData.generateTiles(9, 9, 0, 15, 30, 2)));
	}

	@Test
	public void aCutShortMapReadsAsNoMap() throws Exception {
		InputStream in = getClass().getResourceAsStream("/map1.bin");
		byte[] bytes = in.readAllBytes();
		// Dropping the last 3 bytes must make read return null, while the full bytes give a map.
		byte[] cut = Arrays.copyOf(bytes, bytes.length - 3);
		assertNotNull(MapData.read(new DataInputStream(new ByteArrayInputStream(bytes)), data, 1));
		assertNull(MapData.read(new DataInputStream(new ByteArrayInputStream(cut)), data, 1));
	}

	@Test
	public void storedTilesReadWholeFromAStreamThatGivesAByteAtATime() throws Exception {
		byte[] bytes = getClass().getResourceAsStream("/map0.bin").readAllBytes();
		// read(byte[], int, int) hands back at most one byte per call, yet the tiles and object
		// count must match the map loaded normally.
		InputStream trickle = new ByteArrayInputStream(bytes) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		MapData map = MapData.read(new DataInputStream(trickle), data, 0);
		MapData whole = load(0);
		assertTrue(Arrays.deepEquals(whole.tiles, map.tiles));
		assertEquals(whole.objects.size(), map.objects.size());
	}
}
