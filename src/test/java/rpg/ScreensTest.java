/*
 * Checks the party list and the status, equipment and spell screens it leads to, starting from
 * newGame. sheet() reads the private units vector of BoardCanvas through reflection. It joins the
 * option names one per line, so tests can search the text of a status screen. status(i) opens the
 * party list from the map and selects hero i, leaving that hero's status screen current.
 */
package rpg;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

import unnamed.BoardCanvas;
import unnamed.GameData;
import unnamed.Hero;
import unnamed.InventoryItem;
import unnamed.Option;
import unnamed.StatusScreen;

public class ScreensTest extends GameHarness {
	@Before
	public void start() throws Exception {
		newGame();
	}

	private String sheet(Displayable screen) throws Exception {
		// The screen passed in must be a BoardCanvas, or reading the field throws.
		Field field = BoardCanvas.class.getDeclaredField("units");
		field.setAccessible(true);
		StringBuilder text = new StringBuilder();
		for (Object o : (Vector<?>) field.get(screen)) {
			text.append(((Option) o).getName()).append('\n');
		}
		return text.toString();
	}

	private Displayable status(int hero) throws Exception {
		command(map(), "Party");
		select((List) current(), hero);
		return current();
	}

	@Test
	public void partyListsTheHeroesAndLeadsToTheirStatus() throws Exception {
		command(map(), "Party");
		List list = (List) current();
		assertEquals(3, list.size());
		Hero wizard = (Hero) party().party.elementAt(2);
		// Only the wizard's row shows SP, as current/max; the knight's row has none.
		assertTrue(list.getString(2).contains("SP: " + wizard.getMp() + "/" + wizard.getMaxMp()));
		assertFalse(list.getString(0).contains("SP"));
		command(list, "Back");
		assertSame(map(), current());
		// The heroes are in the order knight, archer, wizard, so only index 2 offers Spells.
		String[] classes = { "Knight", "Archer", "Wizard" };
		for (int i = 0; i < 3; i++) {
			Displayable screen = status(i);
			assertTrue(screen instanceof StatusScreen);
			assertTrue(sheet(screen).contains("Level 1 " + classes[i]));
			assertEquals(i == 2, hasCommand(screen, "Spells"));
			command(screen, "Back");
			assertTrue(current() instanceof List);
			// Two Backs lead from status to the list and from the list to the map, so the next
			// status(i) starts from the map again.
			command(current(), "Back");
		}
	}

	@Test
	public void aHeroPutsAnOwnedItemInItsHandAndFightsWithIt() throws Exception {
		// A Long Sword is added to the items. Putting it in the main hand must move the Short
		// Sword to the off hand, not back into the items.
		Hero knight = (Hero) party().party.elementAt(0);
		InventoryItem shortSword = knight.getMainHand();
		InventoryItem longSword = new InventoryItem(GameData.getInstance().findItem("Long Sword"), 0);
		party().items.addElement(longSword);
		int oldMax = knight.getMeleeMax();
		Displayable screen = status(0);
		command(screen, "Equipment");
		List equip = (List) current();
		assertEquals("Main hand: Short Sword", equip.getString(0));
		select(equip, 0);
		List items = (List) current();
		assertEquals("Long Sword", items.getString(0));
		onEventThread(() -> items.setSelectedIndex(0, true));
		command(items, "Main hand");
		assertSame(longSword, knight.getMainHand());
		assertSame(shortSword, knight.getOffHand());
		assertFalse(party().items.contains(shortSword));
		// The Long Sword raises the melee maximum by 2 over the Short Sword.
		assertEquals(oldMax + 2, knight.getMeleeMax());
		equip = (List) current();
		assertEquals("Main hand: Long Sword", equip.getString(0));
		select(equip, 1);
		// The off-hand list is empty because the only owned item is now equipped.
		assertEquals(0, ((List) current()).size());
		command(current(), "Back");
		// The two Backs leave the equipment screens and return to the status screen.
		command(current(), "Back");
		assertTrue(current() instanceof StatusScreen);
	}

	@Test
	public void theWizardsSpellsShowTheirCost() throws Exception {
		Displayable screen = status(2);
		command(screen, "Spells");
		List spells = (List) current();
		// Each spell row shows its name and its MP cost in brackets.
		assertEquals("Fire Bolt (2 MP)", spells.getString(0));
		assertEquals("Heal (2 MP)", spells.getString(1));
		command(spells, "Back");
		assertSame(screen, current());
	}
}
