package unnamed;

/**
 * A rectangle drawn over a BoardCanvas.
 */
public class Cursor extends Bounds {
	/**
	 * Drawn with Graphics.drawRect, so it covers width + 1 by height + 1 pixels.
	 */
	public Cursor(int x, int y, int width, int height) {
		super(x, y, width, height);
	}
}
