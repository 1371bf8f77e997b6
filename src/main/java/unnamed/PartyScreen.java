/*
 * Lists each hero of the party as one row with name, HP and, only for heroes with mana, SP. Rows
 * are built once in the constructor in party.party order, and a chosen row's index is used to
 * fetch the hero from that same vector for the midlet's status screen. Back returns to the map.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import rpg.RpgMidlet;

/**
 * The heroes with their HP, and SP for those with mana. Choosing one shows its status.
 */
public class PartyScreen extends List implements CommandListener {
	private Party party;

	private RpgMidlet midlet;

	public PartyScreen(Party party, RpgMidlet midlet) {
		super("Party", List.IMPLICIT);
		this.party = party;
		this.midlet = midlet;
		for (int i = 0; i < party.party.size(); i++) {
			Hero hero = (Hero) party.party.elementAt(i);
			String row = hero.getName() + " HP: " + hero.getHp() + "/"
					+ hero.getMaxHp();
			if (hero.hasMp()) {
				row += " SP: " + hero.getMp() + "/" + hero.getMaxMp();
			}
			append(row, null);
		}
		addCommand(new Command("Back", Command.BACK, 1));
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		// On an empty list getSelectedIndex is -1, so this check keeps an empty party from
		// indexing the vector.
		if (command == List.SELECT_COMMAND && getSelectedIndex() >= 0) {
			midlet.showStatus((Hero) party.party.elementAt(getSelectedIndex()));
		} else if ("Back".equals(command.getLabel())) {
			midlet.showMap();
		}
	}
}
