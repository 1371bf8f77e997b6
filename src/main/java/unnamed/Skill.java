package unnamed;

/**
 * A spell. type is 1 for damage and 2 for healing, targetType 2 means it is cast at another unit
 * and can't target the caster, cost is its price in MP.
 */
public class Skill {
	public String name;
	public int type;
	public int targetType;
	public int cost;
	private int minAmount, maxAmount;

	public Skill(String name, int type, int targetType, int cost, int minAmount,
			int maxAmount) {
		this.name = name;
		this.type = type;
		this.targetType = targetType;
		this.cost = cost;
		this.minAmount = minAmount;
		this.maxAmount = maxAmount;
	}

	/**
	 * The damage or healing of one cast, raised by the caster's intelligence bonus.
	 */
	public int rollAmount(Hero caster) {
		// A negative bonus counts as 0, so the result is never below the plain roll. A roll of 3
		// with bonus 2 gives 5; with bonus -1 it gives 3.
		return GameData.randomInt(minAmount, maxAmount)
				+ Math.max(0, caster.statBonus(caster.getIntelligence()));
	}
}
