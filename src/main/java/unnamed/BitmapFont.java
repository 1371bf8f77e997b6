/*
 * Draws text from a glyph sheet image, using a table read from a ".font" resource that gives each
 * character's rectangle on the sheet. load caches fonts by id, so each id is read once. Width
 * methods add up glyph widths and skip characters missing from the table. drawString paints a
 * background rectangle, draws each glyph by clipping to its cell and offsetting the sheet, and
 * then restores the caller's clip.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
	/**
	 * Keyed by id alone, so a later load with the same id and a different path returns the font
	 * already cached.
	 */
	private static Hashtable cache = new Hashtable();

	private Image sheet;

	private Hashtable glyphIndex;

	private int[] glyphX;

	/**
	 * Right and bottom edges are inclusive, which is why widths and heights add 1.
	 */
	private int[] glyphRight;

	private int[] glyphY;

	private int[] glyphBottom;

	private int lineHeight;

	public static BitmapFont load(String path, String id) {
		BitmapFont result = (BitmapFont) cache.get(id);
		if (result == null) {
			result = new BitmapFont(path, id);
			cache.put(id, result);
		}
		return result;
	}

	/**
	 * A read error is printed, and load still caches and returns the instance.
	 */
	private BitmapFont(String path, String id) {
		try {
			loadFont(path, id);
		} catch (IOException exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * For path "/f/" and font "main", the table comes from "/f/main.font" and the image from
	 * "/f/fontmain.png". The table is an int count followed by, for each glyph, a char and four
	 * ints.
	 */
	public void loadFont(String path, String font) throws IOException {
		glyphIndex = new Hashtable();

		String fontFile = new StringBuffer().append(font).append(".font")
				.toString();
		String imageFile = new StringBuffer().append("font").append(font)
				.append(".png").toString();
		sheet = Image.createImage(new StringBuffer().append(path).append(
				imageFile).toString());

		DataInputStream in = new DataInputStream(this.getClass()
				.getResourceAsStream(
						new StringBuffer().append(path).append(fontFile)
								.toString()));

		int count = in.readInt();
		glyphX = new int[count];
		glyphRight = new int[count];
		glyphY = new int[count];
		glyphBottom = new int[count];
		for (int i = 0; i < count; i++) {
			char c = in.readChar();
			glyphX[i] = in.readInt();
			glyphRight[i] = in.readInt();
			glyphY[i] = in.readInt();
			glyphBottom[i] = in.readInt();
			glyphIndex.put(new Character(c), new Integer(i));
		}

		// The line height comes from glyph 0 alone: y 0 to bottom 9 gives 10. The table needs at
		// least one glyph.
		lineHeight = glyphBottom[0] - glyphY[0] + 1;

		in.close();
	}

	public int getHeight() {
		return lineHeight;
	}

	public int getWidth(String string) {
		int width = 0;
		for (int idx = 0; idx < string.length(); idx++) {
			char chr = string.charAt(idx);
			int tex = indexOf(chr);
			if (tex == -1)
				continue;
			// A glyph spanning x 10 to 15 is 6 pixels wide.
			width += glyphRight[tex] - glyphX[tex] + 1;
		}
		return width;
	}

	public int getCharWidth(char c) {
		int idx = indexOf(c);
		if (idx != -1) {
			return glyphRight[idx] - glyphX[idx] + 1;
		}
		return 0;
	}

	public void drawString(Graphics g, String string, int x, int y) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		// The rectangle is filled in the current colour, so the caller's colour becomes the text
		// background.
		g.fillRect(x, y, getWidth(string), lineHeight);
		int dx = x;
		for (int idx = 0; idx < string.length(); idx++) {
			char chr = string.charAt(idx);
			int tex = indexOf(chr);
			if (tex == -1)
				continue;
			int cWidth = glyphRight[tex] - glyphX[tex] + 1;
			// Clip to the glyph cell and draw the sheet offset under it.
			g.setClip(dx, y, cWidth, lineHeight);
			g.drawImage(sheet, dx - glyphX[tex], y - glyphY[tex],
					Graphics.TOP | Graphics.LEFT);
			dx += cWidth;
		}
		// Restoring the clip keeps later drawing from being confined to the last glyph cell.
		g.setClip(cx, cy, cw, ch);
	}

	public void drawCentered(Graphics g, String string, int x, int y, int width,
			int height) {
		int sw = getWidth(string);
		int sh = lineHeight;
		// For width 100 and a string 40 wide, the text starts at x + 30. For height 20 and line
		// height 10, it starts at y + 5.
		drawString(g, string, (width - sw) / 2 + x, (height - sh) / 2 + y);
	}

	/**
	 * Returns -1 for a character without a glyph. getWidth and drawString skip such characters,
	 * and getCharWidth gives 0.
	 */
	public int indexOf(char c) {
		Integer i = (Integer) glyphIndex.get(new Character(c));
		if (i == null)
			return -1;
		return i.intValue();
	}
}
