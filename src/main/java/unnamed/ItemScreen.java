package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import rpg.RpgMidlet;

/**
 * A list of InventoryItems. For a shop it is the stock with prices, and Buy moves the chosen item
 * to the party for its price. For a hero it is what the party owns, and Main hand or Off hand
 * puts the chosen item in that hand; what the hand held goes back to the party.
 */
public class ItemScreen extends List implements CommandListener {
	private RpgMidlet midlet;

	/**
	 * For a hero this is the party's own item Vector, so taking and giving back change the party
	 * directly.
	 */
	private Vector items;

	private Hero hero;

	public ItemScreen(MapObject shop, Vector stock, RpgMidlet midlet) {
		super("Gold: " + midlet.getParty().gold, List.IMPLICIT);
		this.midlet = midlet;
		this.items = stock;
		for (int i = 0; i < stock.size(); i++) {
			InventoryItem item = (InventoryItem) stock.elementAt(i);
			append(item.getName() + " " + item.getPrice() + " gold", null);
		}
		addCommand(new Command("Buy", Command.ITEM, 1));
		addCommand(new Command("Back", Command.BACK, 1));
		setCommandListener(this);
	}

	public ItemScreen(Hero hero, RpgMidlet midlet) {
		super("Items", List.IMPLICIT);
		this.midlet = midlet;
		this.hero = hero;
		this.items = midlet.getParty().items;
		for (int i = 0; i < items.size(); i++) {
			append(((InventoryItem) items.elementAt(i)).getName(), null);
		}
		addCommand(new Command("Main hand", Command.ITEM, 1));
		addCommand(new Command("Off hand", Command.ITEM, 2));
		addCommand(new Command("Back", Command.BACK, 1));
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		String label = command.getLabel();
		// -1 while the list is empty.
		int index = getSelectedIndex();
		if ("Back".equals(label)) {
			if (hero == null) {
				midlet.showMap();
			} else {
				midlet.showEquip(hero);
			}
		} else if (index < 0) {
			return;
		} else if (hero == null) {
			buy(index);
		} else if ("Main hand".equals(label)) {
			InventoryItem old = hero.getMainHand();
			// The new item is put in the hand before giveBack, which compares the old item with
			// both hands.
			hero.setMainHand(take(index));
			giveBack(old);
		} else if ("Off hand".equals(label)) {
			InventoryItem old = hero.getOffHand();
			hero.setOffHand(take(index));
			giveBack(old);
		}
	}

	private void buy(int index) {
		Party party = midlet.getParty();
		InventoryItem item = (InventoryItem) items.elementAt(index);
		if (party.gold < item.getPrice()) {
			// The alert returns to this list.
			midlet.setScreen(new Alert(midlet, this, "Shop",
					"You cannot afford the " + item.getName() + "!", GameData.noIcon,
					(byte) 0));
			return;
		}
		party.gold -= item.getPrice();
		// Removed from the stock and from the list at the same index, so rows keep matching the
		// Vector.
		items.removeElementAt(index);
		delete(index);
		party.items.addElement(item);
		setTitle("Gold: " + party.gold);
	}

	private InventoryItem take(int index) {
		InventoryItem item = (InventoryItem) items.elementAt(index);
		items.removeElementAt(index);
		return item;
	}

	/** An item still held in the other hand stays there. */
	private void giveBack(InventoryItem old) {
		// An entry with no item stands for an empty hand and is not given back.
		if (old != null && old.item != null && old != hero.getMainHand()
				&& old != hero.getOffHand()) {
			items.addElement(old);
		}
		midlet.showEquip(hero);
	}
}
