package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A member of the player's party. Its fighting values come from its stats and from what it holds
 * in its hands.
 */
public class Hero implements Targetable {
	/** Indexed by getClassIndex, which is the class id less one. */
	public static final String[] CLASS_NAMES = { "Knight", "Archer", "Wizard" };

	private String name;
	private int index;
	private int strength, accuracy, constitution, intelligence;
	private byte classId, raceId;
	private int level, xp;
	private int hp, maxHp, mp, maxMp;
	private InventoryItem mainHand, offHand;

	public Hero(String name) {
		this.name = name;
	}

	public static Hero read(DataInputStream in) throws IOException {
		// Fields are read in the order write writes them.
		Hero hero = new Hero(in.readUTF());
		hero.index = in.readInt();
		hero.strength = in.readInt();
		hero.accuracy = in.readInt();
		hero.constitution = in.readInt();
		hero.intelligence = in.readInt();
		hero.classId = in.readByte();
		hero.raceId = in.readByte();
		hero.level = in.readInt();
		hero.xp = in.readInt();
		hero.hp = in.readInt();
		hero.maxHp = in.readInt();
		hero.mp = in.readInt();
		hero.maxMp = in.readInt();
		// Both hands are always read, so a saved hero must hold an item in each hand.
		hero.mainHand = InventoryItem.read(in);
		// One item held in both hands is written once.
		hero.offHand = in.readBoolean() ? hero.mainHand : InventoryItem.read(in);
		return hero;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeUTF(name);
		out.writeInt(index);
		out.writeInt(strength);
		out.writeInt(accuracy);
		out.writeInt(constitution);
		out.writeInt(intelligence);
		out.writeByte(classId);
		out.writeByte(raceId);
		out.writeInt(level);
		out.writeInt(xp);
		out.writeInt(hp);
		out.writeInt(maxHp);
		out.writeInt(mp);
		out.writeInt(maxMp);
		mainHand.write(out);
		// True only when both hands hold the same object; read then shares that one object.
		out.writeBoolean(offHand == mainHand);
		if (offHand != mainHand) {
			offHand.write(out);
		}
	}

	/**
	 * The bonus of a stat: 10 and 11 give 0, 12 gives 1, 5 gives -3.
	 */
	public int statBonus(int stat) {
		return stat / 2 - 5;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getStrength() {
		return strength;
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}

	public void raiseStrength(int amount) {
		strength += amount;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public void raiseAccuracy(int amount) {
		accuracy += amount;
	}

	public int getConstitution() {
		return constitution;
	}

	public void setConstitution(int constitution) {
		this.constitution = constitution;
	}

	public void raiseConstitution(int amount) {
		constitution += amount;
	}

	public int getIntelligence() {
		return intelligence;
	}

	public void setIntelligence(int intelligence) {
		this.intelligence = intelligence;
	}

	public void raiseIntelligence(int amount) {
		intelligence += amount;
	}

	/** The stat whose bonus adds to the hit points gained on a level up. */
	public int getHpStat() {
		return constitution;
	}

	/** The stat whose bonus adds to the mana gained on a level up. */
	public int getMpStat() {
		return intelligence;
	}

	public byte getClassId() {
		return classId;
	}

	public void setClassId(byte classId) {
		this.classId = classId;
	}

	public int getClassIndex() {
		// Class id 1 gives index 0, Knight.
		return classId - 1;
	}

	public void setRaceId(byte raceId) {
		this.raceId = raceId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getXp() {
		return xp;
	}

	public void setXp(int xp) {
		this.xp = xp;
	}

	public int getHp() {
		return hp;
	}

	public void setHp(int hp) {
		this.hp = hp;
	}

	public int getMaxHp() {
		return maxHp;
	}

	public void setMaxHp(int maxHp) {
		this.maxHp = maxHp;
	}

	public int getMp() {
		return mp;
	}

	public void setMp(int mp) {
		this.mp = mp;
	}

	public int getMaxMp() {
		return maxMp;
	}

	public void setMaxMp(int maxMp) {
		this.maxMp = maxMp;
	}

	public boolean hasMp() {
		// Goes by maximum mana, so a hero with no mana left still counts.
		return maxMp > 0;
	}

	public InventoryItem getMainHand() {
		return mainHand;
	}

	public void setMainHand(InventoryItem item) {
		mainHand = item;
	}

	public InventoryItem getOffHand() {
		return offHand;
	}

	public void setOffHand(InventoryItem item) {
		offHand = item;
	}

	/** Where the status sheet marks the hero. */
	public int getSheetX() {
		// Every hero is marked on the same cell.
		return 8;
	}

	public int getSheetY() {
		return 5;
	}

	/** Melee damage: the main hand's melee range plus the strength bonus; 0 if it has none. */
	public int getMeleeMin() {
		// Needs a main hand. Short Staff 1 to 4 with strength 8 (bonus -1) gives max(1, 0) = 1 to
		// max(1, 3) = 3.
		int min = mainHand.getMeleeMin();
		return min == 0 ? 0 : Math.max(1, min + statBonus(strength));
	}

	public int getMeleeMax() {
		// Never below the minimum.
		return mainHand.getMeleeMax() == 0 ? 0 : Math.max(getMeleeMin(), mainHand.getMeleeMax()
				+ statBonus(strength));
	}

	/** Ranged damage: the main hand's ranged range; 0 if it has none. */
	public int getRangeMin() {
		return mainHand.getRangeMin();
	}

	public int getRangeMax() {
		return mainHand.getRangeMax();
	}

	/** The armor class a hit roll must beat: 10, the accuracy bonus and both hands' armor. */
	public int getArmorClass() {
		// Accuracy 14 (+2) with a Shield (+2) in the off hand gives 14.
		int ac = 10 + statBonus(accuracy) + mainHand.getArmorClassBonus();
		// One item in both hands is counted once.
		if (offHand != mainHand) {
			ac += offHand.getArmorClassBonus();
		}
		return ac;
	}

	/** The to-hit bonus: the accuracy bonus and the main hand's. */
	public int getToHitBonus() {
		return statBonus(accuracy) + mainHand.getAccuracyBonus();
	}
}
