package unnamed;

/**
 * A terrain type of the map tiles: whether the party can walk on it and its colour.
 */
public class ItemRecord {
	/**
	 * False for water, mountain and wall in the terrain table.
	 */
	private boolean passable;

	private int color;

	public ItemRecord(boolean passable, int color) {
		this.passable = passable;
		this.color = color;
	}

	public boolean isPassable() {
		return passable;
	}

	/**
	 * The colour as 0xRRGGBB, used for the map and the minimap.
	 */
	public int getColor() {
		return color;
	}
}
