/*
 * Shows one hero's character sheet. It places an overlay built from the hero's sheet coordinates,
 * then white text lines stacked 8 pixels apart from y = 3 at x = 20: name, level and class, XP,
 * HP, AC and the four attributes. Back returns to the party screen, Equipment opens the hero's
 * equipment, and Spells appears only for class index 2.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import rpg.RpgMidlet;

public class StatusScreen
    extends BoardCanvas
    implements CommandListener
{
    private RpgMidlet midlet;
    private Hero character;
    
    public StatusScreen(Hero character, RpgMidlet midlet)
    {
        super();
        this.character = character;
        this.midlet = midlet;
        
        this.addOverlay(new Cursor(character.getSheetX(), character.getSheetY(), 3, 3));
        
        int y = 3;
        Option title = new Option(character.getName(), 0xffffff, 20, y);
        this.addUnit(title);
        y += 8;
        
        Option desc = new Option("Level " + character.getLevel() + " " + Hero.CLASS_NAMES[character.getClassIndex()], 0xffffff, 20, y);
        this.addUnit(desc);
        y += 8;
        
        Option xp = new Option("XP: " + character.getXp(), 0xffffff, 20, y);
        this.addUnit(xp);
        y += 8;
        
        // SP is added only when hasMp() is true, giving for example "HP: 12/20, SP: 3/8".
        String stg = "HP: " + character.getHp() + "/" + character.getMaxHp();
        if (character.hasMp())
        {
            stg += ", SP: " + character.getMp() + "/" + character.getMaxMp();
        }        
        Option health = new Option(stg, 0xffffff, 20, y);
        this.addUnit(health);
        y += 8;

        Option ac = new Option("AC: " + character.getArmorClass(), 0xffffff, 20, y);
        this.addUnit(ac);
        y += 8;

        // An extra 8 pixels leaves a blank line between the combat values and the attributes.
        y += 8;

        Option strength = new Option("Strength: " + character.getStrength(), 0xffffff, 20, y);
        this.addUnit(strength);
        y += 8;

        Option accuracy = new Option("Accuracy: " + character.getAccuracy(), 0xffffff, 20, y);
        this.addUnit(accuracy);
        y += 8;

        Option constitution = new Option("Constitution: " + character.getConstitution(), 0xffffff, 20, y);
        this.addUnit(constitution);
        y += 8;

        Option intelligence = new Option("Intelligence: " + character.getIntelligence(), 0xffffff, 20, y);
        this.addUnit(intelligence);
        
        this.addCommand(new Command("Back", Command.BACK, 1));
        this.addCommand(new Command("Equipment", Command.SCREEN, 2));
        if (character.getClassIndex() == 2)
        {
            this.addCommand(new Command("Spells", Command.SCREEN, 2));
        }
        
        this.setCommandListener(this);
    }

    /**
     * Dispatches by label; Spells builds a SpellScreen that is passed this screen and makes it the
     * current screen.
     */
    public void commandAction(Command command, Displayable target)
    {
        if ("Back".equals(command.getLabel()))
        {
            midlet.showParty();
        }
        else if ("Equipment".equals(command.getLabel()))
        {
            midlet.showEquip(character);
        }
        else if ("Spells".equals(command.getLabel()))
        {
            SpellScreen magic = new SpellScreen(midlet, null, this, false);
            midlet.setScreen(magic);
        }
    }
}
