package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Describes an item carried by a character
 * 
 * <h2>Fields</h2>
 * <ul>
 * <li><code>Item item</code> the item from the item table</li>
 * <li><code>int bonus</code> the bonus level of the item</li>
 * </ul>
 */
public class InventoryItem {
	
	/**
	 * The item this entry refers to, taken from the item table.
	 */
	public Item item;
	
	/**
	 * Bonus level of this item. Added to all positive attributes.
	 */
	public int bonus;
	
	/** Serialization **/
	
	public static InventoryItem read(final DataInputStream dis) throws IOException {
		// Reads in the same order write uses, item id then bonus, and resolves the id through
		// GameData's table.
		int id = dis.readInt();
		final Item item = GameData.getInstance().getItem(id);
		int bonus = dis.readInt();
		return new InventoryItem(item, bonus);
	}

	public void write(final DataOutputStream stream) throws IOException {
		stream.writeInt(this.item.id);
		stream.writeInt(this.bonus);
	}
	
	/**
	 * Controller functions
	 */

	public InventoryItem(Item item, int bonus) {
		this.item = item;
		this.bonus = bonus;
	}
	
	public String getName() {
		// assemble name in the form "poison dagger +5"
		String name = this.item.name;
		if (bonus > 0)
			name += " +" + bonus;
		return name;
	}
	
	private int applyBonus(int property) {
		// Only positive values get the bonus; zero and negative values stay as they are, so +2
		// never turns a 0 into 2.
		if (property > 0)
			return property + this.bonus;
		// handle penalty as zero bonus
		return property;
	}
	
	public int getConstitutionBonus() {
		return applyBonus(item.constitutionBonus);
	}
	
	public int getIntelligenceBonus() {
		return applyBonus(item.intelligenceBonus);
	}
	
	public int getStrengthBonus() {
		return applyBonus(item.strengthBonus);
	}
	
	public int getAccuracyBonus() {
		return applyBonus(item.accuracyBonus);
	}
	
	public int getArmorClassBonus() {
		return applyBonus(item.armorClassBonus);
	}
	
	public int getMeleeMin() {
		return applyBonus(item.meleeMin);
	}
	
	public int getRangeMin() {
		return applyBonus(item.rangeMin);
	}
	
	public int getMeleeMax() {
		return applyBonus(item.meleeMax);
	}
	
	public int getRangeMax() {
		return applyBonus(item.rangeMax);
	}
	
	/**
	 * Get the price of this item as it can be bought or sold.
	 * The base price of that item will be multiplied by 2^bonus.
	 * @return
	 */
	public int getPrice() {
		// Doubles once per bonus level, e.g. base 10 at +3 gives 80. A zero or negative bonus
		// keeps the base price.
		int price = item.price;
		for (int i = 0; i < this.bonus; i++)
			price *= 2;
		return price;
	}
	
	public int getMaxLevel() {
		// The bonus also raises the level cap one for one.
		return item.maxLevel + this.bonus;
	}
}
