package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that draws a tile map in 16 pixel tiles, the entities placed on it and the party, and
 * scrolls over it. Tiles in the party's line of sight are marked seen as they are drawn; unseen
 * tiles are drawn dark.
 */
public abstract class MapView extends Canvas {
	public static final int TILE_SIZE = 16;

	/**
	 * Indexed grid[y][x].
	 */
	public byte[][] grid;

	/** The MapObjects drawn on the map */
	public Vector sprites = new Vector();

	/** Pixels between the top of the screen and the first tile row */
	public int panelOffset;

	/** Whether the party is drawn on the map */
	public boolean followPlayer;

	/** Tiles visible across and down */
	public int viewWidth, viewHeight;

	public BitmapFont font = BitmapFont.load("/", "Micro");

	private int scrollX, scrollY;

	private Party state;

	public MapView(byte[][] grid, int x, int y, boolean fullScreen) {
		setFullScreenMode(fullScreen);
		// Read after the full screen mode is set; whole tiles only.
		viewWidth = getWidth() / TILE_SIZE;
		viewHeight = getHeight() / TILE_SIZE;
		setGrid(grid, x, y);
	}

	public void setGrid(byte[][] grid, int x, int y) {
		this.grid = grid;
		scrollToX(x);
		scrollToY(y);
	}

	public void scrollToX(int x) {
		// A map narrower than the view gives a negative max, clamped to 0; 40 wide with an 11 tile
		// view scrolls from 0 to 29.
		int max = grid == null ? 0 : grid[0].length - viewWidth;
		scrollX = Math.max(0, Math.min(x, max));
	}

	public void scrollToY(int y) {
		int max = grid == null ? 0 : grid.length - viewHeight;
		scrollY = Math.max(0, Math.min(y, max));
	}

	public boolean inBounds(int x, int y) {
		// Checks against each row's own length.
		return grid != null && y >= 0 && y < grid.length && x >= 0
				&& x < grid[y].length;
	}

	public void bindState(Party party) {
		state = party;
	}

	public void placeEntity(MapObject entity) {
		sprites.addElement(entity);
	}

	/** Centres the view on the entity. */
	public void tapEntity(Combatant2 entity) {
		// Clamped at the map's edges, so near an edge the entity is off centre.
		scrollToX(entity.tileX - viewWidth / 2);
		scrollToY(entity.tileY - viewHeight / 2);
		repaint();
	}

	/** MIDP lets a null command be removed, and it does nothing. */
	public void removeCommand(Command command) {
		if (command != null) {
			super.removeCommand(command);
		}
	}

	/** The arrow keys scroll the view. */
	public void keyPressed(int key) {
		int action = 0;
		try {
			action = getGameAction(key);
		} catch (Exception ex) {
		}
		if (action == UP || action == DOWN) {
			scrollToY(scrollY + (action == UP ? -1 : 1));
		} else if (action == LEFT || action == RIGHT) {
			scrollToX(scrollX + (action == LEFT ? -1 : 1));
		}
		repaint();
	}

	public abstract boolean hasLineOfSight(int x, int y);

	public abstract void paintOverlay(Graphics graphics);

	protected void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
		byte[][] tiles = grid;
		// Until a grid and a party are bound only black is drawn.
		if (tiles == null || state == null) {
			return;
		}
		GameData data = GameData.getInstance();
		// One more row and column than fits, so part tiles at the edge are drawn.
		for (int y = scrollY; y < Math.min(tiles.length, scrollY + viewHeight + 1); y++) {
			for (int x = scrollX; x < Math.min(tiles[y].length, scrollX + viewWidth + 1); x++) {
				// Tiles are revealed only when drawn in view and in line of sight; once revealed
				// they stay revealed.
				if (!Party.isRevealed(x, y) && hasLineOfSight(x, y)) {
					Party.reveal(x, y);
				}
				// 0x181818 marks a tile never seen.
				int color = Party.isRevealed(x, y) ? data.getTerrain(tiles[y][x])
						.getColor() : 0x181818;
				g.setColor(color);
				g.fillRect(screenX(x), screenY(y), TILE_SIZE, TILE_SIZE);
			}
		}
		for (int i = 0; i < sprites.size(); i++) {
			MapObject entity = (MapObject) sprites.elementAt(i);
			// Entities on unseen tiles are not drawn.
			if (Party.isRevealed(entity.tileX, entity.tileY)) {
				GameData.drawIcon(g, entity.iconIndex, entity.iconVariant,
						screenX(entity.tileX), screenY(entity.tileY));
			}
		}
		if (followPlayer) {
			g.setColor(255, 255, 255);
			g.drawRect(screenX(state.playerX) + 2, screenY(state.playerY) + 2,
					TILE_SIZE - 5, TILE_SIZE - 5);
		}
		// Drawn last, over the map and the party.
		paintOverlay(g);
	}

	private int screenX(int x) {
		return (x - scrollX) * TILE_SIZE;
	}

	private int screenY(int y) {
		// The panel offset moves rows down; columns start at the left edge.
		return (y - scrollY) * TILE_SIZE + panelOffset;
	}
}
