package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import rpg.RpgMidlet;

/**
 * Alert controller is the controller for text alerts.
 * 
 */
public class Alert extends Canvas implements CommandListener {
	private String title;
	public String text = "";
	private byte backgroundType;
	private byte backgroundIndex;
	
	private Vector lines;
	
	private BitmapFont font = BitmapFont.load("/", "Micro");
	
	/**
	 * Display to return to after OK
	 */
	private Displayable returnDisplay;
	
	/*
	 * For binary dialogs
	 */
	private Command yesCommand;
	private Command noCommand;
	

	private RpgMidlet midlet;
	
	/**
	 * The listener only handles binary yes/no dialogs.
	 */
	private BattleCanvas listener;
	

	/**
	 * Text is wrapped here, so it uses the canvas width at construction; later size changes do not
	 * rewrap it.
	 */
	public Alert(String title, String text, byte backgroundType, byte backgroundIndex) {
		this.title = title;
		this.wrapText(text);
		this.backgroundType = backgroundType;
		this.backgroundIndex = backgroundIndex;
	}
	
	public Alert(RpgMidlet midlet, Displayable nextScreen,
			String title, String text, byte backgroundType, byte backgroundIndex) {
		
		this(title, text, backgroundType, backgroundIndex);

		this.midlet = midlet;
		this.returnDisplay = nextScreen;
		
		// This alert has no yes/no commands, so commandAction always falls through to returning to
		// nextScreen.
		this.addCommand(new Command("OK", Command.OK, 1));
		this.setCommandListener(this);
	}
	
	/**
	 * Create an alert that is able to ask a yes/no question.
	 * When the user hits one of the buttons the result will
	 * be sent to the listener.
	 * @param title
	 * @param text
	 * @param backgroundType
	 * @param backgroundIndex
	 */
	public Alert(String title, String text, byte backgroundType, byte backgroundIndex,
			BattleCanvas listener) {
		
		this(title, text, backgroundType, backgroundIndex);

		this.listener = listener;
		
		this.yesCommand = new Command("Yes", Command.OK, 1);
		this.noCommand = new Command("No", Command.EXIT, 2);
		this.addCommand(yesCommand);
		this.addCommand(noCommand);
		this.setCommandListener(this);
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command c, Displayable scr) {
		// In an OK alert, yesCommand and noCommand are null, so equals fails and the else branch
		// runs. A yes/no alert has no midlet and only reaches the first two branches.
		if (c.equals(yesCommand)) {
			this.listener.onDialogResult(this, true);
		} else if (c.equals(noCommand)) {
			this.listener.onDialogResult(this, false);
		} else {
			this.midlet.setScreen(this.returnDisplay);
		}
	}
	
	/**
	 * Wrap the given line of text over multiple lines.
	 * The start and end of each line can only be the space character.
	 * @param textLine
	 */
	private void wrapText(final String textLine) {
		this.lines = new Vector();
		// split up the text in multiple lines
		final int maxWidth = this.getWidth() - 8;
		int currentPosition = 0, currentLineStart = 0, currentWordStart = 0;
		while (currentPosition < textLine.length()) {
			int width = 0, c;
			boolean wasLineBreak = false;
			char ch;
			// Stops once the width reaches maxWidth, so the character that crosses the limit is
			// already counted in this line.
			while (currentPosition < textLine.length() && width < maxWidth) {
				// currentWordStart holds the position of the last space or newline itself, so a
				// split there drops that character.
				ch = textLine.charAt(currentPosition);
				// choose the last word position we may split
				if (ch == ' ' || ch == '\n') {
					// store positions. breaking on a space will remove that space
					currentWordStart = currentPosition;
				}
				// check for end-of-line
				if (ch == '\n') {
					wasLineBreak = true;
					// make sure the \n is omitted from the line
					currentPosition++;
					break;
				}
				c = this.font.getCharWidth(ch);
				width += c;
				currentPosition++;
			}
			String line;
			if (width < maxWidth && !wasLineBreak) {
				// end of the text reached, no need to split
				line = textLine.substring(currentLineStart, currentPosition);
			} else {// we need to split on a single word
				// may happen if a single word takes the whole width itself
				// take the last position that is known to be a space or cr
				if (currentLineStart == currentWordStart) {
					// There was no space since the line start, so the word is cut hard at the
					// limit.
					line = textLine.substring(currentLineStart, currentPosition);
					currentLineStart = currentPosition;
					currentWordStart = currentPosition;
				} else {
					// split between last word start and line start
					line = textLine.substring(currentLineStart, currentWordStart);
					currentLineStart = currentWordStart;
					// skip the space which lead to the split
					currentPosition = currentWordStart + 1;
				}
			}
			// trim drops the space a split line starts with. An empty text yields no lines at all.
			this.lines.addElement(line.trim());
		}
	}
	
	public void paint(Graphics g) {
		g.setColor(0, 76, 103);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		if (this.backgroundType != GameData.noIcon) {
			this.drawBackground(g);
		}
		
		g.setColor(255, 255, 255);

		this.drawTitle(g, this.title, getWidth(), 16);
		
		this.drawLines(g);
		
		this.drawTitle(g, this.text, getWidth(), getHeight() + 48);
	}
	
	private void drawBackground(final Graphics g) {
		GameData.drawIcon(g, this.backgroundType, this.backgroundIndex, 4, 4);
	}

	private void drawTitle(final Graphics g, final String str, final int width, final int height) {
		// center the string in the box of that width and height, 4 pixels in from the top left
		final int left = 4, top = 4;
		font.drawCentered(g, str, left, top, width, height);
	}
	
	private void drawLines(final Graphics g) {
		// now draw all lines
		int lineY = 24;
		final int lineX = 4;
		for (int i = 0; i < this.lines.size(); i++) {
			final String line = (String) this.lines.elementAt(i);
			font.drawString(g, line, lineX, lineY);
			lineY += this.font.getHeight();
		}
	}
}
