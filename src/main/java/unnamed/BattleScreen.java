/*
 * Draws a battle on a 7x6 grid and turns the player's commands and keys into BattleModel calls,
 * chosen by the current mode. The model drives the view back through setMode, setCursor, showInfo
 * and the play methods. Each play call queues an effect, and run shows it at once on the calling
 * thread, so the caller waits until the queue is empty. A victory moves the troop's items to the
 * party and shows an alert; a defeat is handed to the midlet.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import rpg.RpgMidlet;

/**
 * The battle view: the 7x6 battle terrain, the units, up to three cursors (0 the active unit, 1 a
 * target, 2 looking about) and an info line. Modes: 2 a hero chooses, 3 a melee target is picked,
 * 4 a skill or spell target is picked, 5 the monsters act, 6 looking about.
 */
public class BattleScreen extends Canvas implements CommandListener {
	private BattleModel model;

	private RpgMidlet midlet;

	private byte[][] terrain;

	private int mode;

	/**
	 * Indexed 0 to 2 as in the class comment. Each entry is { x, y } in grid cells, or null while
	 * hidden; setCursor replaces the array rather than changing it.
	 */
	private int[][] cursors = new int[3][];

	private String info;

	/** Effects the play calls queued: { kind, x1, y1, x2, y2 } */
	private Vector pending = new Vector();

	/**
	 * The effect paint draws now, laid out as in pending with the first element used as the draw
	 * colour; null when none is showing.
	 */
	private int[] effect;

	/** The spell whose target is being picked, or null */
	private Skill spell;

	private BitmapFont font = BitmapFont.load("/", "Micro");

	public BattleScreen(BattleModel model, RpgMidlet midlet) {
		this.model = model;
		this.midlet = midlet;
		this.terrain = model.getTerrain();
		addCommand(new Command("Attack", Command.SCREEN, 1));
		addCommand(new Command("Skill", Command.SCREEN, 2));
		addCommand(new Command("Spell", Command.SCREEN, 3));
		addCommand(new Command("Look", Command.SCREEN, 4));
		addCommand(new Command("Back", Command.BACK, 1));
		setCommandListener(this);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setCursor(int n, int x, int y) {
		cursors[n] = new int[] { x, y };
	}

	public void clearCursor(int n) {
		cursors[n] = null;
	}

	public void showInfo(String info, int x, int y) {
		this.info = info;
	}

	public void clearInfo() {
		info = null;
	}

	public void setSpell(Skill spell) {
		this.spell = spell;
	}

	public void commandAction(Command command, Displayable displayable) {
		String label = command.getLabel();
		// Each branch checks the mode as well as the label, so a command given in a mode that does
		// not accept it does nothing.
		if (mode == 2 && "Attack".equals(label)) {
			model.attackAction(false);
		} else if (mode == 2 && "Skill".equals(label)) {
			model.skillAction(false, false);
		} else if (mode == 2 && "Spell".equals(label) && model.isSpellcaster()) {
			midlet.setScreen(new SpellScreen(midlet, model, this, true));
		} else if ((mode == 2 || mode == 6) && "Look".equals(label)) {
			model.toggleTargetMode();
		} else if ((mode == 3 || mode == 4) && "Back".equals(label)) {
			// Dropping the spell makes a later FIRE in mode 4 call skillAtCell instead of casting
			// this spell.
			spell = null;
			model.waitAction();
		} else if (mode == 6 && "Back".equals(label)) {
			model.toggleTargetMode();
		}
	}

	protected void keyPressed(int key) {
		int action = 0;
		// If the key has no game action, action stays 0, which matches no direction and not FIRE,
		// so the key only repaints.
		try {
			action = getGameAction(key);
		} catch (Exception ex) {
		}
		int dx = action == LEFT ? -1 : action == RIGHT ? 1 : 0;
		int dy = action == UP ? -1 : action == DOWN ? 1 : 0;
		if (mode == 2) {
			if (dx != 0 || dy != 0) {
				model.moveActive(dx, dy);
			}
		} else if (mode == 3 || mode == 4 || mode == 6) {
			// Look mode moves cursor 2 and target modes move cursor 1; if the model has not set
			// that cursor, the key is ignored and nothing is repainted.
			int[] cursor = cursors[mode == 6 ? 2 : 1];
			if (cursor == null) {
				return;
			}
			if (action == FIRE) {
				if (mode == 3) {
					model.attackCell(cursor[0], cursor[1]);
				} else if (mode == 4 && spell == null) {
					model.skillAtCell(cursor[0], cursor[1]);
				} else if (mode == 4) {
					// The spell is held aside during applyAction and put back only if it returns
					// false, so a failed cast keeps the same spell for the next FIRE.
					Skill cast = spell;
					spell = null;
					if (!model.applyAction(cursor[0], cursor[1], cast)) {
						spell = cast;
					}
				}
			} else {
				// Clamped to the grid: at x 6, RIGHT gives min(6, 7) = 6; at y 0, UP gives max(0,
				// -1) = 0.
				cursor[0] = Math.max(0, Math.min(6, cursor[0] + dx));
				cursor[1] = Math.max(0, Math.min(5, cursor[1] + dy));
				if (mode == 6) {
					// Only look mode reports each cursor move to the model.
					model.selectCell(cursor[0], cursor[1]);
				}
			}
		}
		repaint();
	}

	private int cellSize() {
		// Square cells that fit the screen, leaving 12 pixels below for the info line: on 176x208,
		// min(176 / 7, 196 / 6) = min(25, 32) = 25.
		return Math.min(getWidth() / 7, (getHeight() - 12) / 6);
	}

	protected void paint(Graphics g) {
		int size = cellSize();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
		GameData data = GameData.getInstance();
		for (int y = 0; y < 6; y++) {
			for (int x = 0; x < 7; x++) {
				g.setColor(data.getTerrain(terrain[y][x]).getColor());
				g.fillRect(x * size, y * size, size, size);
			}
		}
		Vector units = model.getUnits();
		for (int i = 0; i < units.size(); i++) {
			Combatant unit = (Combatant) units.elementAt(i);
			g.setColor(unit.getKind() == 1 ? 0x3060ff : 0xd02020);
			g.fillRect(unit.tileX * size + 2, unit.tileY * size + 2, size - 4,
					size - 4);
			// A 16 pixel icon is centred in the cell: with size 25, it is offset (25 - 16) / 2 = 4
			// pixels.
			GameData.drawIcon(g, unit.getIconIndex(), unit.getIconVariant(),
					unit.tileX * size + (size - 16) / 2, unit.tileY * size
							+ (size - 16) / 2);
		}
		for (int n = 0; n < cursors.length; n++) {
			if (cursors[n] != null) {
				g.setColor(n == 0 ? 0xffffff : n == 1 ? 0xff4040 : 0xffff40);
				g.drawRect(cursors[n][0] * size, cursors[n][1] * size, size - 1,
						size - 1);
			}
		}
		// Read once, so all the drawing below uses the same array.
		int[] shown = effect;
		if (shown != null) {
			g.setColor(shown[0]);
			g.drawRect(shown[1] * size + 1, shown[2] * size + 1, size - 3,
					size - 3);
			// The line runs from centre to centre; for a self effect both ends are one cell, so
			// only the box shows.
			g.drawLine(shown[1] * size + size / 2, shown[2] * size + size / 2,
					shown[3] * size + size / 2, shown[4] * size + size / 2);
		}
		if (info != null) {
			g.setColor(255, 255, 255);
			// Drawn just below the sixth row, at 6 * size + 2.
			font.drawString(g, info, 2, 6 * size + 2);
		}
	}

	private void play(int color, int x1, int y1, int x2, int y2) {
		pending.addElement(new int[] { color, x1, y1, x2, y2 });
		// The queue is drained right away, so each effect is fully shown before play returns.
		run();
	}

	/** Shows the queued effects one after another. */
	public void run() {
		// serviceRepaints blocks until the repaint is painted, so every effect is seen for at
		// least the 60 ms sleep.
		while (!pending.isEmpty()) {
			effect = (int[]) pending.elementAt(0);
			pending.removeElementAt(0);
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
			}
		}
		// No repaint follows, so the last effect stays on screen until something else repaints.
		effect = null;
	}

	/**
	 * No repaint is made here either.
	 */
	public void cancelPending() {
		pending.removeAllElements();
		effect = null;
	}

	public void playAttack(Combatant2 attacker, Combatant2 target) {
		play(0xffffff, attacker.tileX, attacker.tileY, target.tileX, target.tileY);
	}

	public void playSelfEffect(Combatant2 unit) {
		play(0x40ffff, unit.tileX, unit.tileY, unit.tileX, unit.tileY);
	}

	public void playSkill(Combatant2 caster, Combatant2 target, Skill skill) {
		// Skills of type 1 flash orange, all others green.
		play(skill.type == 1 ? 0xff8000 : 0x40ff40, caster.tileX, caster.tileY,
				target.tileX, target.tileY);
	}

	public void playDeath(Combatant2 unit) {
		play(0x000000, unit.tileX, unit.tileY, unit.tileX, unit.tileY);
	}

	public void playHealing(int x, int y) {
		play(0x40ff40, x, y, x, y);
	}

	public void playDamage(int x, int y) {
		play(0xff0000, x, y, x, y);
	}

	public void playSpark(int x, int y) {
		play(0xffff80, x, y, x, y);
	}

	/**
	 * The party won: it gets the troop's items, a fixed encounter is marked beaten and leaves the
	 * map, and the alert names the gold won and the heroes who went up a level.
	 */
	public void showVictory(Encounter troop, Vector leveledUps) {
		Party party = midlet.getParty();
		for (int i = 0; i < troop.getItems().size(); i++) {
			party.items.addElement(troop.getItems().elementAt(i));
		}
		// Random encounters carry -1, so only fixed ones are flagged and taken off the map canvas.
		if (troop.encounterId >= 0) {
			party.setFlag(troop.encounterId);
			midlet.getCanvas().sprites.removeElement(troop);
		}
		StringBuffer text = new StringBuffer("You have won! You find ").append(
				troop.getGoldReward()).append(" gold.");
		for (int i = 0; i < leveledUps.size(); i++) {
			text.append("\n").append(((Hero) leveledUps.elementAt(i)).getName())
					.append(" has reached a new level!");
		}
		midlet.showScreenAndRefresh(new Alert(midlet, midlet.getCanvas(),
				"Victory", text.toString(), (byte) 2, (byte) 0));
	}

	/** The party lost. */
	public void exitBattle() {
		midlet.showDefeat();
	}
}
