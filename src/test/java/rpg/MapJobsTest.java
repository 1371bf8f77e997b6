/*
 * Tests the start map through the harness, each test after a new quiet game. It checks the new
 * party and map commands, walking and the commands each tile offers, blocked and off-map steps,
 * regeneration on steps and fog revealed by sight, Look on an object and on a place, and the
 * minimap blocking movement until Done.
 */
package rpg;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import unnamed.Alert;
import unnamed.GameData;
import unnamed.Hero;
import unnamed.Party;

public class MapJobsTest extends GameHarness {
	@Before
	public void start() throws Exception {
		newQuietGame();
	}

	@Test
	public void newGameMakesThePartyAndEntersTheStartMap() throws Exception {
		Party party = party();
		// The map canvas's gameState is the same Party object the midlet returns.
		assertSame(party, map().gameState);
		assertEquals(GameData.getInstance().mapId, party.location.id);
		assertEquals(16, party.playerX);
		assertEquals(12, party.playerY);
		assertEquals(3, party.party.size());
		String[] weapons = { "Short Sword", "Short Bow", "Short Staff" };
		for (int i = 0; i < 3; i++) {
			Hero hero = (Hero) party.party.elementAt(i);
			// Class ids run 1 to 3 in order; each hero holds one weapon object in both hands, and
			// only the third has MP.
			assertEquals(i + 1, hero.getClassId());
			assertEquals(weapons[i], hero.getMainHand().getName());
			assertSame(hero.getMainHand(), hero.getOffHand());
			assertEquals(i == 2, hero.hasMp());
			assertTrue(hero.getHp() >= 4 && hero.getHp() == hero.getMaxHp());
		}
		assertFalse(hasCommand(map(), "New"));
		for (String label : new String[] { "Map", "Party", "Save" }) {
			assertTrue(label, hasCommand(map(), label));
		}
		assertFalse(map().commandMode);
	}

	@Test
	public void arrowsWalkOnPassableTilesAndOfferTheTilesCommand() throws Exception {
		// From 16,12: up to 16,11; 16,10 offers Shop, 16,9 does not; back down and right, 18,12
		// offers Look, 20,12 Go; 16,14 offers Heal.
		walk(Canvas.UP, 1);
		assertEquals(11, party().playerY);
		walk(Canvas.UP, 1);
		assertTrue(hasCommand(map(), "Shop"));
		walk(Canvas.UP, 1);
		assertFalse(hasCommand(map(), "Shop"));
		walk(Canvas.DOWN, 3);
		walk(Canvas.RIGHT, 2);
		assertTrue(hasCommand(map(), "Look"));
		walk(Canvas.RIGHT, 2);
		assertTrue(hasCommand(map(), "Go"));
		assertFalse(hasCommand(map(), "Look"));
		walk(Canvas.LEFT, 4);
		walk(Canvas.DOWN, 2);
		assertTrue(hasCommand(map(), "Heal"));
	}

	@Test
	public void blockedAndOutsideTilesKeepThePartyWhereItStands() throws Exception {
		byte[][] tiles = party().location.tiles;
		GameData data = GameData.getInstance();
		int wallX = -1, wallY = -1;
		// Searches inside the border for a blocked tile whose west neighbour is passable and holds
		// no object, so the party can stand there and press RIGHT into it.
		for (int y = 1; y < tiles.length - 1 && wallX < 0; y++) {
			for (int x = 1; x < tiles[y].length - 1; x++) {
				if (!data.getTerrain(tiles[y][x]).isPassable() && data.getTerrain(tiles[y][x - 1]).isPassable()
						&& party().location.getObject(x - 1, y) == null) {
					wallX = x;
					wallY = y;
					break;
				}
			}
		}
		int fromX = wallX - 1, fromY = wallY;
		onEventThread(() -> map().moveTo(fromX, fromY, true));
		walk(Canvas.RIGHT, 1);
		assertEquals(fromX, party().playerX);
		// At 0,0, UP and LEFT would leave the map, so the party stays put.
		onEventThread(() -> map().moveTo(0, 0, true));
		walk(Canvas.UP, 1);
		walk(Canvas.LEFT, 1);
		assertEquals(0, party().playerX);
		assertEquals(0, party().playerY);
	}

	@Test
	public void everyTwentiethStepRegeneratesThePartyAndTilesComeIntoSight() throws Exception {
		Hero hero = (Hero) party().party.elementAt(2);
		hero.setMaxHp(50);
		hero.setHp(10);
		hero.setMp(0);
		assertFalse(Party.isRevealed(28, 12));
		// Nine back-and-forth pairs leave HP unchanged; the next step is the one that regenerates,
		// taking HP from 10 to 11 and MP from 0 to 1.
		for (int i = 0; i < 9; i++) {
			walk(Canvas.RIGHT, 1);
			walk(Canvas.LEFT, 1);
		}
		assertEquals(10, hero.getHp());
		walk(Canvas.RIGHT, 1);
		assertEquals(11, hero.getHp());
		assertEquals(1, hero.getMp());
		// Five more steps end at 22,12; 28,12 is checked only after serviceRepaints and a settle,
		// once the canvas has painted.
		walk(Canvas.RIGHT, 5);
		map().serviceRepaints();
		settle();
		assertTrue(Party.isRevealed(28, 12));
	}

	@Test
	public void lookShowsTheObjectsLabelAndAPlaceRevealsTheMap() throws Exception {
		// 18,12 holds Ashford; four steps left reach 14,12, where Look opens an alert titled Map
		// and reveals the whole map, including the unseen 31,23.
		walk(Canvas.RIGHT, 2);
		command(map(), "Look");
		Alert alert = (Alert) current();
		assertEquals("Ashford", getField(alert, "title"));
		command(alert, "OK");
		assertSame(map(), current());
		walk(Canvas.LEFT, 4);
		assertTrue(Party.isRevealed(16, 12));
		assertFalse(Party.isRevealed(31, 23));
		command(map(), "Look");
		assertEquals("Map", getField(current(), "title"));
		assertTrue(Party.isRevealed(16, 12));
		assertTrue(Party.isRevealed(31, 23));
	}

	@Test
	public void minimapShowsUntilDoneThenWalkingWorksAgain() throws Exception {
		// While the minimap shows, UP leaves the party at y 12; after Done and a repaint, Done is
		// gone and UP walks to 11.
		command(map(), "Map");
		assertTrue(hasCommand(map(), "Done"));
		walk(Canvas.UP, 1);
		assertEquals(12, party().playerY);
		command(map(), "Done");
		map().serviceRepaints();
		settle();
		assertFalse(hasCommand(map(), "Done"));
		walk(Canvas.UP, 1);
		assertEquals(11, party().playerY);
	}
}
