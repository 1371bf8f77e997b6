package unnamed;

/**
 * An entry of the item table. InventoryItem reads the bonuses, the damage ranges, the base price
 * and the level cap.
 */
public class Item {
	/**
	 * Equals the item's index in the table.
	 */
	public int id;
	public String name;
	/** Shop type that sells this item: 1 weapons, 2 shields */
	public int type;

	/**
	 * Not set by the constructor, so every table item has 0 here.
	 */
	public int constitutionBonus;
	public int intelligenceBonus;
	public int strengthBonus;
	public int accuracyBonus;
	public int armorClassBonus;
	public int meleeMin, meleeMax;
	public int rangeMin, rangeMax;
	public int price;
	public int maxLevel;

	public Item(int id, String name, int type, int meleeMin, int meleeMax,
			int rangeMin, int rangeMax, int armorClassBonus, int accuracyBonus,
			int price) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.meleeMin = meleeMin;
		this.meleeMax = meleeMax;
		this.rangeMin = rangeMin;
		this.rangeMax = rangeMax;
		this.armorClassBonus = armorClassBonus;
		this.accuracyBonus = accuracyBonus;
		this.price = price;
		// Every item gets a level cap of 10.
		this.maxLevel = 10;
	}
}
