package unnamed;

import java.util.Vector;

/**
 * A troop of monsters: a fixed one placed on the map (kind 6), beaten once, or a random one.
 */
public class Encounter extends MapObject {
	/** Recorded in the party's flags once a fixed encounter is beaten; -1 for random ones */
	public int encounterId;

	private Vector monsters;

	/** InventoryItems the party gets for the victory */
	private Vector items;

	private int goldReward;

	public Encounter(int x, int y, byte encounterId, byte imageGroup,
			byte imageIndex, String label, int gold, Vector monsters, Vector items) {
		super(x, y, imageGroup, imageIndex, label);
		// Kind 6 marks a MapObject as an encounter.
		this.kind = 6;
		this.encounterId = encounterId;
		this.goldReward = gold;
		this.monsters = monsters;
		this.items = items;
	}

	/**
	 * A random troop of one to three monsters from the monster table, with no icon and no label.
	 */
	public Encounter(Party party, MapData map) {
		// Placed on the party's cell with id -1, so beating it sets no flag.
		this(party.playerX, party.playerY, (byte) -1, (byte) 0, GameData.noIcon, null,
				0, new Vector(), new Vector());
		GameData data = GameData.getInstance();
		int count = GameData.randomInt(1, 3);
		for (int i = 0; i < count; i++) {
			Monster monster = data.getMonster(GameData.randomInt(0, data
					.getMonsterCount() - 1));
			monsters.addElement(monster);
			// Each monster adds 1 to 5 plus its base hit points; a base of 10 gives 1 to 15 gold.
			goldReward += GameData.randomInt(1, 5 + monster.getBaseHp());
		}
	}

	/**
	 * A step starts a random encounter with a chance of the map's spawnRate in 100.
	 */
	public static boolean rollEncounter(Party party, MapData map) {
		// A rate of 0 never starts one, 100 or more always does; the party is not used.
		return GameData.randomInt(1, 100) <= map.spawnRate;
	}

	/**
	 * An item of the given shop type, drawn at random from the item table.
	 */
	public static InventoryItem createStockItem(int shopItemType) {
		Vector items = GameData.getInstance().getItems(shopItemType);
		// A type with no items gives index 0 and elementAt throws.
		return new InventoryItem((Item) items.elementAt(GameData.randomInt(0,
				items.size() - 1)), 0);
	}

	public Vector getMonsters() {
		return monsters;
	}

	public Vector getItems() {
		return items;
	}

	public int getGoldReward() {
		return goldReward;
	}
}
