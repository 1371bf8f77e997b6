/*
 * Shows every spell in GameData's spells array with its MP cost, in array order, so a row index is
 * also the spell's index. Only when built with select on and a battle does choosing a row do
 * anything: the active unit's MP is checked, the spell goes to the battle view, the skill action
 * starts and returnScreen is shown again. Otherwise only Back leaves.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import rpg.RpgMidlet;

/**
 * The spells with their MP cost. In battle, choosing one the caster can pay for goes on to pick
 * its target; elsewhere it is a list to read.
 */
public class SpellScreen extends List implements CommandListener {
	private RpgMidlet midlet;

	private BattleModel battle;

	private Displayable returnScreen;

	private boolean select;

	public SpellScreen(RpgMidlet midlet, BattleModel battle,
			Displayable returnScreen, boolean select) {
		super("Spells", List.IMPLICIT);
		this.midlet = midlet;
		this.battle = battle;
		this.returnScreen = returnScreen;
		this.select = select;
		Skill[] spells = GameData.getInstance().spells;
		for (int i = 0; i < spells.length; i++) {
			append(spells[i].name + " (" + spells[i].cost + " MP)", null);
		}
		addCommand(new Command("Back", Command.BACK, 1));
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == List.SELECT_COMMAND && select && battle != null) {
			Skill spell = GameData.getInstance().spells[getSelectedIndex()];
			// Too little MP only changes the title and keeps this screen, so another spell or Back
			// can be chosen; a unit with 1 MP picking a 2 MP spell stays here.
			if (battle.activeUnit.getCharacter().getMp() < spell.cost) {
				setTitle("Not enough MP");
				return;
			}
			battle.getView().setSpell(spell);
			// The second argument is true only for type 2, the healing spells in Skill's scheme.
			battle.skillAction(true, spell.type == 2);
			midlet.setScreen(returnScreen);
		} else if ("Back".equals(command.getLabel())) {
			midlet.setScreen(returnScreen);
		}
	}
}
