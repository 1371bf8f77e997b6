/*
 * Lists a hero's two hands. Selecting either row opens the party's items for that hero, passing
 * only the hero and not the row, and Back returns to the hero's status. The labels are built once
 * in the constructor and do not follow later changes to the hands.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import rpg.RpgMidlet;

/**
 * What a hero holds in its main hand and its off hand. Choosing a hand shows the party's items.
 */
public class EquipScreen extends List implements CommandListener {
	private Hero hero;

	private RpgMidlet midlet;

	public EquipScreen(Hero hero, RpgMidlet midlet) {
		super(hero.getName(), List.IMPLICIT);
		this.hero = hero;
		this.midlet = midlet;
		append("Main hand: " + nameOf(hero.getMainHand()), null);
		append("Off hand: " + nameOf(hero.getOffHand()), null);
		addCommand(new Command("Back", Command.BACK, 1));
		setCommandListener(this);
	}

	private static String nameOf(InventoryItem item) {
		// An empty hand or an item with no table entry shows as "-".
		return item == null || item.item == null ? "-" : item.getName();
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == List.SELECT_COMMAND) {
			midlet.showInventory(hero);
		} else if ("Back".equals(command.getLabel())) {
			midlet.showStatus(hero);
		}
	}
}
