package unnamed;

import java.util.Vector;

/**
 * Encapsulates a facility or other object on the overworld map.
 */
public class MapObject extends Combatant2 {	
	
	/** Object kind: 1 town, 2 passage to another map, 3 shop, 4 temple, 5 place */
	public int kind;
	/** Label of this object on the map */
	public String label;
	/** Name of a town */
	public String name;
	
	/**
	 * For passages: the map they lead to and the tile the party enters there.
	 */
	public int targetMapId;
	public int targetX, targetY;
	public int shopItemType;
	public int shopTier, shopCostBonus;
	public int healPrice;	
	public int tier;
	
	/**
	 * For shops: Items sold by the shop.
	 */
	public Vector stock;
	
	public static MapObject createTown(int x, int y, String name, String mapLabel, byte imageGroup, byte imageIndex) {
		MapObject mapObject = new MapObject(x, y, imageGroup, imageIndex, mapLabel);
		mapObject.kind = 1;
		mapObject.name = name;
		return mapObject;
	}
	
	public static MapObject createPlace(int x, int y, byte imageGroup, byte imageIndex, String mapLabel) {
		MapObject mapObject = new MapObject(x, y, imageGroup, imageIndex, mapLabel);
		mapObject.kind = 5;
		return mapObject;
	}
	
	public static MapObject createPassage(int x, int y, byte imageGroup, byte imageIndex, String mapLabel, int targetX, int targetY, int targetMapId, int tier) {
		MapObject mapObject = new MapObject(x, y, imageGroup, imageIndex, mapLabel);
		mapObject.kind = 2;
		mapObject.targetMapId = targetMapId;
		mapObject.targetX = targetX;
		mapObject.targetY = targetY;
		mapObject.tier = tier;
		return mapObject;
	}
	
	public static MapObject createShop(int x, int y, byte imageGroup, byte imageIndex, int shopType, int shopTier, int costBonus) {
		// Shops and temples get fixed labels instead of a mapLabel argument.
		MapObject mapObject = new MapObject(x, y, imageGroup, imageIndex, "Shop");
		mapObject.kind = 3;
		mapObject.shopItemType = shopType;
		mapObject.shopTier = shopTier;
		mapObject.shopCostBonus = costBonus;
		return mapObject;
	}
	
	public static MapObject createTemple(int x, int y, int price, byte imageGroup, byte imageIndex) {
		MapObject mapObject = new MapObject(x, y, imageGroup, imageIndex, "Temple");
		mapObject.kind = 4;
		mapObject.healPrice = price;
		return mapObject;
	}
		
	public MapObject(int x, int y, byte imageGroup, byte imageIndex, String mapLabel) {
		this.tileX = x;
		this.tileY = y;
		// imageGroup is stored as iconVariant and imageIndex as iconIndex.
		this.iconIndex = imageIndex;
		this.iconVariant = imageGroup;
		this.label = mapLabel;
	}
	
	/**
	 * Fill our stock for sale with items from our shop type database.
	 */
	public void populateStock() {
		// Replaces any earlier stock with exactly 11 new items of this shop's item type.
		stock = new Vector();
		for (int i = 0; i < 11; i++) {
			final InventoryItem item = Encounter.createStockItem(shopItemType);
			this.stock.addElement(item);
		}
	}
	
}
