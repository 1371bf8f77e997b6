/*
 * Checks that three map objects near the start respond to their commands: the gate between maps,
 * the temple and the shop. Each test starts from the game that newQuietGame sets up before it. The
 * test walks the hero onto the object, sends the map command and answers the prompt that follows.
 * It then checks the party state that should result, such as map id, position, gold, health or the
 * shop's stock.
 */
package rpg;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

import unnamed.Alert;
import unnamed.Hero;
import unnamed.InventoryItem;
import unnamed.MapObject;

public class ObjectsTest extends GameHarness {
	@Before
	public void start() throws Exception {
		newQuietGame();
	}

	@Test
	public void goAsksThenTravelsToTheOtherMapAndBack() throws Exception {
		// Four steps right reach the gate, and answering "No" at its prompt must leave the party
		// on map 1.
		walk(Canvas.RIGHT, 4);
		command(map(), "Go");
		command(current(), "No");
		assertSame(map(), current());
		assertEquals(1, party().location.id);
		command(map(), "Go");
		command(current(), "Yes");
		assertSame(map(), current());
		assertEquals(2, party().location.id);
		assertEquals(10, party().playerX);
		assertEquals(8, party().playerY);
		// Arrival on map 2 puts the party at 10,8, with two sprites and a grid built for that map.
		assertEquals(2, map().sprites.size());
		assertNotNull(map().grid);
		// A zero spawn rate keeps the two steps up on map 2 from being interrupted before they
		// reach the way back.
		party().location.spawnRate = 0;
		walk(Canvas.UP, 2);
		command(map(), "Go");
		command(current(), "Yes");
		assertEquals(1, party().location.id);
		// The way back lands the party at 21,12 on map 1, not at the position where it started.
		assertEquals(21, party().playerX);
		assertEquals(12, party().playerY);
	}

	@Test
	public void theTempleHealsForItsPriceOrRefuses() throws Exception {
		walk(Canvas.DOWN, 2);
		// Setting the third hero to 1 HP and 0 MP means a heal can be seen to restore both values
		// to their maximum.
		Hero hero = (Hero) party().party.elementAt(2);
		hero.setHp(1);
		hero.setMp(0);
		// With the starting gold the temple refuses: it shows an alert with OK, and the HP stays
		// at 1.
		command(map(), "Heal");
		Alert refusal = (Alert) current();
		assertNotNull(findCommand(refusal, "OK"));
		command(refusal, "OK");
		assertEquals(1, hero.getHp());
		// With 25 gold, "No" costs nothing, and "Yes" costs 10 (25 to 15) and fills both HP and
		// MP.
		party().gold = 25;
		command(map(), "Heal");
		command(current(), "No");
		assertEquals(25, party().gold);
		assertEquals(1, hero.getHp());
		command(map(), "Heal");
		command(current(), "Yes");
		assertEquals(15, party().gold);
		assertEquals(hero.getMaxHp(), hero.getHp());
		assertEquals(hero.getMaxMp(), hero.getMp());
		assertSame(map(), current());
	}

	@Test
	public void theShopSellsItsStockForGold() throws Exception {
		walk(Canvas.UP, 2);
		// The shop at 16,10 holds 11 items, each of the type the shop deals in.
		MapObject shop = party().location.getObject(16, 10);
		assertEquals(11, shop.stock.size());
		for (Object o : shop.stock) {
			assertEquals(shop.shopItemType, ((InventoryItem) o).item.type);
		}
		command(map(), "Shop");
		List list = (List) current();
		assertEquals(11, list.size());
		InventoryItem first = (InventoryItem) shop.stock.elementAt(0);
		// Each row of the list must show both the item's name and its price.
		assertTrue(list.getString(0).contains(first.getName()) && list.getString(0).contains("" + first.getPrice()));
		// The first row is selected on the event thread so that the Buy command acts on it.
		onEventThread(() -> list.setSelectedIndex(0, true));
		// The starting gold is not enough, so Buy shows an alert and the stock stays at 11.
		command(list, "Buy");
		assertTrue(current() instanceof Alert);
		assertEquals(11, shop.stock.size());
		command(current(), "OK");
		// With 100 gold the purchase takes the price and removes the item from the stock and the
		// list. It adds that same instance to the party's items.
		party().gold = 100;
		command(list, "Buy");
		assertEquals(100 - first.getPrice(), party().gold);
		assertEquals(10, shop.stock.size());
		assertEquals(10, list.size());
		assertTrue(party().items.contains(first));
		command(list, "Back");
		assertSame(map(), current());
	}
}
