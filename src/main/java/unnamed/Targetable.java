package unnamed;

/**
 * Something that fights in a battle: a hero or a monster. Melee damage runs from getMinRange to
 * getMaxRange, ranged or magical damage from getWeight to getValue, getDamageBonus is the armor
 * class a hit roll must beat and getCastCost the to-hit bonus.
 */
public interface Targetable {
	public String getName();

	public int getMinRange();

	public int getMaxRange();

	public int getWeight();

	public int getValue();

	public int getDamageBonus();

	public int getCastCost();
}
