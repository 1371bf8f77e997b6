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
	private int meleeMin;
	private int meleeMax;
	private int rangeMin;
	private int rangeMax;
	/** Experience shared among the heroes after the battle */
	private int experience;
	private int baseEvade;
	private int armorClass;
	private int toHitBonus;
		
	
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
			monster.meleeMin = dis.readInt();
			monster.meleeMax = dis.readInt();
			monster.rangeMin = dis.readInt();
			monster.rangeMax = dis.readInt();
			monster.experience = dis.readInt();
			monster.baseEvade = dis.readInt();
			monster.armorClass = dis.readInt();
			monster.toHitBonus = dis.readInt();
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
	
	public byte getRace() {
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
		return this.meleeMin;
	}

	public int getMeleeMax() {
		return this.meleeMax;
	}

	public int getRangeMin() {
		return this.rangeMin;
	}

	public int getRangeMax() {
		return this.rangeMax;
	}

	/**
	 * Summed over the troop and split as experience among living heroes.
	 */
	public int getExperience() {
		return this.experience;
	}

	public int getBaseEvade() {
		return this.baseEvade;
	}

	/**
	 * Used as the armor class a hit roll must beat.
	 */
	public int getArmorClass() {
		return this.armorClass;
	}

	/**
	 * Used as the to-hit bonus of this unit's attacks.
	 */
	public int getToHitBonus() {
		return this.toHitBonus;
	}
	
	public byte getSize() {
		return this.size;
	}
	
	public byte getElement() {
		return this.element;
	}
	
	public byte getGrowth() {
		return this.growth;
	}
}
