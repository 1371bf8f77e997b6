package unnamed;

/**
 * A unit on the battle grid: a hero (kind 1) or a monster (kind 2). A hero's hit points are the
 * hero's own, so wounds stay after the battle; a monster's start from its base hit points.
 */
public class Combatant extends Combatant2 {
	private Hero hero;

	private Monster monster;

	private int hitPoints;

	private Combatant lastTarget;

	public Combatant(Hero hero) {
		this.hero = hero;
		iconIndex = 0;
		// A hero's icon variant is its index in the party.
		iconVariant = (byte) hero.getIndex();
	}

	public Combatant(Monster monster) {
		this.monster = monster;
		// A monster's hit points are kept per combatant, so two of the same Monster take wounds
		// apart.
		hitPoints = monster.getBaseHp();
		iconIndex = 1;
		iconVariant = 0;
	}

	public int getKind() {
		return hero != null ? 1 : 2;
	}

	public Targetable getSource() {
		return hero != null ? hero : monster;
	}

	public Hero getCharacter() {
		return hero;
	}

	public Monster getMonster() {
		return monster;
	}

	public int getHitPoints() {
		return hero != null ? hero.getHp() : hitPoints;
	}

	private int getMaxHitPoints() {
		return hero != null ? hero.getMaxHp() : monster.getBaseHp();
	}

	private void setHitPoints(int hp) {
		if (hero != null) {
			hero.setHp(hp);
		} else {
			hitPoints = hp;
		}
	}

	public boolean isAlive() {
		return getHitPoints() > 0;
	}

	public void takeDamage(int damage) {
		// Hit points never go below 0.
		setHitPoints(Math.max(0, getHitPoints() - damage));
	}

	public void heal(int amount) {
		// Healing never goes above the maximum.
		setHitPoints(Math.min(getMaxHitPoints(), getHitPoints() + amount));
	}

	public Combatant getLastTarget() {
		return lastTarget;
	}

	public void setLastTarget(Combatant lastTarget) {
		this.lastTarget = lastTarget;
	}
}
