package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Class for in-game monster, read from a data stream.
 */
public class Monster implements Targetable {
	
	private String name;
	private byte typeId;
	private byte race;
	private byte size;
	private byte element;
	private byte growth;
	private int baseHp;
	private int baseMp;
	private int baseAttack;
	private int baseDefense;
	private int baseSpeed;
	private int baseMagic;
	/** Experience shared among the heroes after the battle */
	private int baseLuck;
	private int baseEvade;
	private int baseSkill;
	private int basePrice;
		
	
	/** Serialization */
	
	/**
	 * Read a monster from the stream.
	 * @return the monster, or null at the end of the stream
	 */
	public static Monster read(final DataInputStream dis) throws IOException {
		// Fields are read in a fixed stream order. An EOF anywhere in a record returns null, so a
		// partial record counts as the end of the stream.
		try {
			final Monster monster = new Monster();
			monster.name = dis.readUTF();
			monster.typeId = dis.readByte();
			monster.race = dis.readByte();
			monster.size = dis.readByte();
			monster.element = dis.readByte();
			monster.growth = dis.readByte();
			monster.baseHp = dis.readInt();
			monster.baseMp = dis.readInt();
			monster.baseAttack = dis.readInt();
			monster.baseDefense = dis.readInt();
			monster.baseSpeed = dis.readInt();
			monster.baseMagic = dis.readInt();
			monster.baseLuck = dis.readInt();
			monster.baseEvade = dis.readInt();
			monster.baseSkill = dis.readInt();
			monster.basePrice = dis.readInt();
			return monster;
		} catch (final EOFException e) {
			return null;
		}
	}

	/**
	 * Controller
	 */
	
	public String getName() {
		return this.name;
	}
	
	public byte getTypeId() {
		return this.typeId;
	}
	
	public byte getLevel() {
		return this.race;
	}

	public int getBaseHp() {
		return this.baseHp;
	}

	public int getBaseMp() {
		return this.baseMp;
	}

	/**
	 * In battle, getMeleeMin and getMeleeMax bound melee damage, and getRangeMin and getRangeMax
	 * bound magical damage.
	 */
	public int getMeleeMin() {
		return this.baseAttack;
	}

	public int getMeleeMax() {
		return this.baseDefense;
	}

	public int getRangeMin() {
		return this.baseSpeed;
	}

	public int getRangeMax() {
		return this.baseMagic;
	}

	/**
	 * Summed over the troop and split as experience among living heroes.
	 */
	public int getBaseLuck() {
		return this.baseLuck;
	}

	public int getBaseEvade() {
		return this.baseEvade;
	}

	/**
	 * Used as the armor class a hit roll must beat.
	 */
	public int getArmorClass() {
		return this.baseSkill;
	}

	/**
	 * Used as the to-hit bonus of this unit's attacks.
	 */
	public int getToHitBonus() {
		return this.basePrice;
	}
	
	public byte getSlotFlags() {
		return this.size;
	}
	
	public byte getRange() {
		return this.element;
	}
	
	public byte getDamageDice() {
		return this.growth;
	}
}
