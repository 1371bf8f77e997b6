package unnamed;

/**
 * A spell. attack is 1 for damage and 2 for healing, defense 2 means it can't target the caster,
 * maxHp is the MP it costs.
 */
public class Skill {
	public String name;
	public int attack;
	public int defense;
	public int maxHp;
	private int minAmount, maxAmount;

	public Skill(String name, int attack, int defense, int cost, int minAmount,
			int maxAmount) {
		this.name = name;
		this.attack = attack;
		this.defense = defense;
		this.maxHp = cost;
		this.minAmount = minAmount;
		this.maxAmount = maxAmount;
	}

	/**
	 * The damage or healing of one cast, raised by the caster's intelligence bonus.
	 */
	public int rollCount(Hero caster) {
		return GameData.randomInt(minAmount, maxAmount)
				+ Math.max(0, caster.statBonus(caster.getIntelligence()));
	}
}
