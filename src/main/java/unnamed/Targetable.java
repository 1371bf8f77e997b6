package unnamed;

/**
 * Something that fights in a battle: a hero or a monster. Melee damage runs from getMeleeMin to
 * getMeleeMax, ranged or magical damage from getRangeMin to getRangeMax.
 */
public interface Targetable {
	public String getName();

	/**
	 * Each min is meant to be no greater than its max, since damage runs from one to the other.
	 */
	public int getMeleeMin();

	public int getMeleeMax();

	public int getRangeMin();

	public int getRangeMax();

	public int getArmorClass();

	public int getToHitBonus();
}
