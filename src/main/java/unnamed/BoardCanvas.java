/*
 * Draws a black sheet, then each Option's name in that option's colour at its position, then a
 * white outline for each Cursor. Both lists only grow, later entries paint over earlier ones, and
 * neither add method repaints.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A sheet of text rows (Option) and rectangles (Cursor).
 */
public class BoardCanvas extends Canvas {
	private Vector units = new Vector();

	private Vector overlays = new Vector();

	protected BitmapFont font = BitmapFont.load("/", "Micro");

	public void addUnit(Option option) {
		units.addElement(option);
	}

	public void addOverlay(Cursor cursor) {
		overlays.addElement(cursor);
	}

	protected void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
		for (int i = 0; i < units.size(); i++) {
			Option option = (Option) units.elementAt(i);
			g.setColor(option.getColor());
			font.drawString(g, option.getName(), option.getX(), option.getY());
		}
		g.setColor(255, 255, 255);
		for (int i = 0; i < overlays.size(); i++) {
			Cursor cursor = (Cursor) overlays.elementAt(i);
			// drawRect covers width + 1 by height + 1 pixels.
			g.drawRect(cursor.x, cursor.y, cursor.width, cursor.height);
		}
	}
}
