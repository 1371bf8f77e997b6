/*
 * Runs the exploration screen. It shows the current level and moves the party one tile per arrow
 * key. It changes the soft-key commands to suit the object on the player's tile and hands off to
 * confirm dialogs, shops, level changes and combat. At startup New and Load are offered until
 * addGameCommands replaces them, and while commandMode is true keys go to the superclass and
 * commands also reach the start menu. Confirm dialogs answer through onDialogResult, which uses
 * pendingAction to recall the question. Combat nulls the tile grid and sets inEncounter until
 * endEncounter rebuilds the grid, and the Map command steps drawPhase through 1, 2 and 3 to paint
 * a minimap.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import rpg.RpgMidlet;

public class BattleCanvas
    extends MapView
    implements CommandListener
{
    private RpgMidlet midlet;
    /**
     * Shared party state; its location holds the current level and its playerX/playerY are set by
     * moveTo.
     */
    public Party gameState;

    private Command lookCommand;
    private Command goCommand;
    private Command saveCommand;
    private Command shopCommand;
    private Command newCommand;
    private Command loadCommand;
    private Command healCommand;

    private Command mapCommand;
    private Command doneCommand;

    /**
     * Set by Go so onDialogResult can read the exit's target map and coordinates after the dialog
     * is confirmed.
     */
    private MapObject selectedEntity;

    /**
     * Counts successful steps, starting at 1, so the first regeneration comes on the 19th step
     * (count 20) and then every 20 steps after that.
     */
    private int stepCount = 1;
    /**
     * Price quoted in the Heal dialog, kept so a confirmed answer deducts exactly that amount.
     */
    private int healCost;
    
    /**
     * While true, keys go to the superclass handler and each command is also passed to the start
     * menu.
     */
    public boolean commandMode;
    
    /**
     * Non-null only while the welcome dialog is showing; commandAction recognises it by identity.
     */
    private Alert welcomeDialog;

    /**
     * Which confirmation is open: 1 = travel through a Go exit, 2 = pay for healing, 3 = erase the
     * save and start new; read by onDialogResult.
     */
    private int pendingAction;

    /**
     * True from beginEncounter until endEncounter; while it is set, commands and keys are ignored
     * and the grid is null.
     */
    private boolean inEncounter = false;
    /**
     * 0 = normal map, 1 = "Please wait..." box, 2 = minimap being drawn, 3 = minimap held on
     * screen with keys ignored.
     */
    private int drawPhase = 0;

    /**
     * Set when loadGame reports a save at startup, so that New asks before erasing it.
     */
    private boolean hasSavedGame = false;

    public BattleCanvas(MapData map, Party gameState, int x, int y, RpgMidlet midlet)
    {
        super(map.tiles, x, y, false);
        // leaveLevel subtracts the same 8 pixels.
        this.panelOffset += 8;
        this.followPlayer = true;
        
        // The location must be set before prepareEntities and presentLevel, because both read it.
        gameState.location = map;
        this.gameState = gameState;
        this.midlet = midlet;
        
        commandMode = true;
        
        prepareEntities();
        
        bindState(this.gameState);
        
        this.setCommandListener(this);
        
        addStartCommands();
        
        presentLevel();

        // Places the player on the start tile, centres the view and picks the commands for that
        // tile.
        moveTo(x, y, true);
    }
    
    /**
     * Load is added only when midlet.loadGame() returns true, which also records hasSavedGame so
     * that New asks for confirmation.
     */
    private void addStartCommands()
    {
        newCommand = new Command("New", Command.SCREEN, 2);
        loadCommand = new Command("Load", Command.ITEM, 1);
        
        if (midlet.loadGame())
        {
            addCommand(loadCommand);
            hasSavedGame = true;
        }
        
        addCommand(newCommand);
    }
    
    /**
     * Replaces the New/Load start commands with Map, Party and Save. It also builds the Look, Go,
     * Shop, Heal and Done commands that moveTo and the Map handler add and remove later, so it
     * must run before those commands are used.
     */
    public void addGameCommands()
    {
        // remove startup commands
        this.removeCommand(newCommand);
        this.removeCommand(loadCommand);
        
        Command partyCommand = new Command("Party", Command.ITEM, 2);
        mapCommand = new Command("Map", Command.SCREEN, 2);
        saveCommand = new Command("Save", Command.SCREEN, 3);
        
        this.addCommand(mapCommand);
        this.addCommand(partyCommand);
        this.addCommand(saveCommand);

        lookCommand = new Command("Look", Command.ITEM, 1);
        goCommand = new Command("Go", Command.ITEM, 1);
        shopCommand = new Command("Shop", Command.ITEM, 1);
        healCommand = new Command("Heal", Command.ITEM, 1);
        
        doneCommand = new Command("Done", Command.BACK, 1);        
    }
    
    /**
     * New with an existing save asks first through a confirm dialog (pendingAction 3); without a
     * save it goes straight to the welcome dialog. Load hands over to midlet.resumeGame().
     */
    private void handleStartMenu(Command command)
    {
        if ("New".equals(command.getLabel()))
        {
            if (hasSavedGame)
            {
                Alert alert = new Alert("Confirm", "Erase your old saved game and start a new one?", (byte) 0, (byte) 0, this);
                pendingAction = 3;
                midlet.setScreen(alert);
            }
            else
            {
                showWelcome();
            }
        }
        else if ("Load".equals(command.getLabel()))
        {
            midlet.resumeGame();
        }
    }
    
    /**
     * Order matters here. The grid is swapped first, the entities are placed from
     * gameState.location, and the player is moved so the commands match the new tile. Only then
     * are the fog and the saved map state set up.
     */
    public void enterLevel(MapData level, int x, int y)
    {
        setGrid(level.tiles, 0, 0);        
        prepareEntities();
        moveTo(x, y, true);
        bindState(gameState);
        presentLevel();
    }
    
    /**
     * Undoes the constructor's 8-pixel panel offset, drops all sprites and clears the fog.
     */
    public void leaveLevel()
    {
        this.panelOffset -= 8;
        this.sprites.removeAllElements();
        Party.clearFog();
    }

    public void changeLevel(int levelId, int x, int y)
    {
        // Drops the references to the old level's tiles and sprites before the new level is
        // loaded.
        this.grid = null;
        this.sprites.removeAllElements();
        
        // The old level's state is saved before gameState.location is replaced.
        midlet.saveMapState(gameState.location);
        Party.clearFog();
        gameState.location = null;
        
        MapData map = GameData.getInstance().loadLocation(levelId);
        // rebuildTiles fills map.tiles, which enterLevel then passes to setGrid.
        map.rebuildTiles();
        gameState.location = map;
        
        enterLevel(gameState.location, x, y);
    }

    private void presentLevel()
    {
        // Fog is reset to the level's width and height, and then the midlet restores any saved
        // state for this level.
        Party.initFog(gameState.location.width, gameState.location.height);
        
        midlet.loadMapState(gameState.location);
    }

    /**
     * Places each object of the current level on the map, skipping any Encounter whose encounterId
     * flag the party already has. Kind 3 objects, which get the Shop command in moveTo, also have
     * their stock filled.
     */
    private void prepareEntities()
    {
        Enumeration entities = gameState.location.getObjects();
        while (entities.hasMoreElements())
        {
            MapObject entity = (MapObject)entities.nextElement();
            if ((entity instanceof Encounter) && gameState.hasFlag(((Encounter)entity).encounterId))
            {
                continue;
            }

            placeEntity(entity);
            if (entity.kind == 3)
            {
                entity.populateStock();
            }
        }
    }
    
    public void interactWithEntity(MapObject entity)
    {
        tapEntity(entity);
    }

    /**
     * Dispatches soft-key commands by label. While the welcome dialog is showing, any command from
     * it starts a new party with three fixed names.
     */
    public void commandAction(Command command, Displayable target)
    {
        // Nothing responds while combat owns the screen.
        if (inEncounter)
        {
            return;
        }
        
        if (target == welcomeDialog)
        {
            String[] names = new String[] { "Sir Rugnar", "Feraldan", "Gorlok" };    
            // Cleared before initParty so that a later command is not taken as another welcome
            // answer.
            welcomeDialog = null;
            midlet.initParty(names);
        }
        else
        {
        	// This is not exclusive: New and Load match none of the labels below, so the chain
        	// after it simply finds no match.
        	if (commandMode)
        	{
                handleStartMenu(command);
        	}
        	
            if ("Party".equals(command.getLabel()))
            {
                midlet.showParty();
            }
            else if ("Done".equals(command.getLabel()))
            {
                // Any repaint, such as the one the host makes when Done is added, keeps the
                // minimap; Done ends phase 3 and brings back the normal map.
                this.drawPhase = 0;
                this.removeCommand(doneCommand);
                this.repaint();
            }
            else if ("Map".equals(command.getLabel()))
            {
                // prepare for drawing of the minimap
                this.drawPhase = 1;
                // Each repaint is flushed with serviceRepaints, so phase 1 shows the wait box and
                // phase 2 draws the minimap before the next phase is set. Phase 3 then keeps the
                // minimap on screen until Done is chosen.
                this.repaint();
                serviceRepaints();
                this.drawPhase = 2;
                this.repaint();
                serviceRepaints();
                this.drawPhase = 3;
                this.addCommand(doneCommand);
            }
            else if ("Look".equals(command.getLabel()))
            {
                // Look is only offered for kinds 1 and 5 with a non-empty label, so an object is
                // expected on this tile.
                MapObject entity = gameState.location.getObject(gameState.playerX, gameState.playerY);
                // Kind 5 reveals the whole level and renames the entity "Map" before its text is shown.
                if (entity.kind == 5)
                {
                    Party.revealAll();
                    entity.name = "Map";
                }
                
                // Offer a dialog containing the normal text.
                Alert alert = new Alert(midlet, this, entity.name, entity.label, entity.iconIndex, entity.iconVariant); 
                midlet.setScreen(alert);
            }
            else if ("Go".equals(command.getLabel()))
            {
                selectedEntity = gameState.location.getObject(gameState.playerX, gameState.playerY);
                Alert alert = new Alert("Go", selectedEntity.label, selectedEntity.getIconIndex(), selectedEntity.getIconVariant(), this); 
                // With pendingAction 1, a confirmed answer runs changeLevel to the exit's target.
                pendingAction = 1;
                midlet.setScreen(alert);
            }
            else if ("Heal".equals(command.getLabel()))
            {
                MapObject entity = gameState.location.getObject(gameState.playerX, gameState.playerY);
                // The cost comes from the object's healPrice. With 40 gold and a price of 50, only
                // the refusal notice is shown and nothing is deducted.
                healCost = entity.healPrice;
                
                if (gameState.gold >= healCost)
                {
                    Alert alert = new Alert("Temple", "The clerics ask for " + healCost
                                                  + " gold to heal your party. Will you pay it?",
                                                  entity.iconIndex, entity.iconVariant, this);
                    // Confirming deducts healCost and restores the party in onDialogResult.
                    pendingAction = 2;
                    midlet.setScreen(alert);
                }
                else
                {
                    Alert alert = new Alert(midlet, this, "Temple", "The clerics demand " + healCost
                                                                + " gold to heal your party, but you cannot pay it!",
                                                                entity.iconIndex, entity.iconVariant);
                    midlet.setScreen(alert);
                }
            }
            else if ("Shop".equals(command.getLabel()))
            {
                MapObject entity = gameState.location.getObject(gameState.playerX, gameState.playerY);
                // Opens the shop over this object's stock, which was filled in prepareEntities.
                ItemScreen shop = new ItemScreen(entity, entity.stock, midlet);
                midlet.setScreen(shop);
            }
            else if ("Save".equals(command.getLabel()))
            {
                // Shows "Saved" or "Error" depending on the result of midlet.saveGame().
                Alert alert = midlet.saveGame()
                        ? new Alert(midlet, this, "Saved", "Your game has been saved!", (byte) 0, (byte) 0)
                        : new Alert(midlet, this, "Error", "Your game could not be saved!", (byte) 0, (byte) 0);
                midlet.setScreen(alert);
            }
        }
    }

    /**
     * Receives the answer to a confirm dialog. Declining returns to this canvas. Confirming runs
     * the action recorded in pendingAction: 1 travels to the selected exit's target, 2 pays and
     * heals the party, and 3 shows the welcome dialog.
     */
    public void onDialogResult(Alert dialog, boolean confirmed)
    {
        if (!confirmed)
        {
            midlet.setScreen(this);
        }
        else
        {
            if (pendingAction == 1)
            {
                // The dialog is repainted with "Loading..." and flushed before the level change
                // runs on this thread, so the text stays visible during the load.
                dialog.text = "Loading...";
                dialog.repaint();
                dialog.serviceRepaints();
                this.changeLevel(selectedEntity.targetMapId, selectedEntity.targetX, selectedEntity.targetY);
                midlet.setScreen(this);
                this.repaint();
            }
            else if (pendingAction == 2)
            {
                gameState.gold -= healCost;
                this.restoreParty();
                midlet.setScreen(this);
            }
            else if (pendingAction == 3)
            {
                showWelcome();
            }
        }
    }

    /**
     * Registers this canvas as the dialog's listener so its commands reach commandAction, where
     * target == welcomeDialog starts the new party.
     */
    private void showWelcome()
    {
        welcomeDialog = new Alert(midlet, this, "Welcome", "Welcome to the realm of Gurk!\n\nLead your knight, archer and wizard in to thrilling adventure!", (byte) 1, (byte) 0); 
        welcomeDialog.setCommandListener(this);
        midlet.setScreen(welcomeDialog);
    }

    /**
     * Keys are ignored during combat and while the minimap is held (phase 3). Outside commandMode,
     * arrow actions move the player one tile if the target is in bounds and passable. Each such
     * step may regenerate the party and, unless moveTo has already started a fixed encounter,
     * rolls for a random one.
     */
    public void keyPressed(int key)
    {
        if (inEncounter || drawPhase == 3)
        {
            return;
        }
        
        if (commandMode)
        {
            super.keyPressed(key);
        }
        else
        {
            int action = 0;
            // getGameAction can throw for an unmapped key; action then stays 0 and the key is
            // ignored.
            try
            {
                action = this.getGameAction(key);
            }
            catch (Exception ex)
            {
            }
            
            int moveX = 0;
            int moveY = 0;
            boolean moved = false;

            switch (action)
            {
                case Canvas.UP:
                    moveY = -1;
                    moved = true;
                    break;

                case Canvas.DOWN:
                    moveY = 1;
                    moved = true;
                    break;

                case Canvas.LEFT:
                    moveX = -1;
                    moved = true;
                    break;

                case Canvas.RIGHT:
                    moveX = 1;
                    moved = true;
                    break;
            }        
            
            if (!moved)
            {
                return;
            }
            else
            {
                int targetX = gameState.playerX + moveX;
                int targetY = gameState.playerY + moveY;
                if (inBounds(targetX, targetY) && gameState.location.getTile(targetX, targetY).isPassable())
                {
                    // The count is raised before the check, so from the initial 1 the 19th step
                    // reaches 20 and regenerates.
                    stepCount++;
                    if (stepCount % 20 == 0)
                    {
                        regenerateParty();
                    }
                    
                    // moveTo returns true only when it started a fixed encounter. The random roll
                    // and the redraw happen only when it returns false.
                    if (!moveTo(targetX, targetY, false))
                    {
                        if (Encounter.rollEncounter(gameState, gameState.location))
                        {
                            beginEncounter();
                            startCombat(new Encounter(gameState, gameState.location));
                        }
                        else
                        {
                            this.repaint();
                            this.serviceRepaints();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Gives each living hero (HP above 0) one HP and one MP, each only while it is below its
     * maximum; a hero at 0 HP stays down.
     */
    private void regenerateParty()
    {
        for (int i = 0; i < gameState.party.size(); i++)
        {
            Hero next = (Hero)gameState.party.elementAt(i);
            int currHp = next.getHp();
            if (currHp == 0)
            {
                continue;
            }
            else
            {
                int currMp = next.getMp();
                
                if (currHp < next.getMaxHp())
                {
                    next.setHp(currHp+1);
                }
                if (currMp < next.getMaxMp())
                {
                    next.setMp(currMp+1);
                }
            }
        }
    }
    
    /**
     * Marks combat as active and frees the level's tile data; endEncounter rebuilds that data from
     * gameState.location.
     */
    private void beginEncounter()
    {
        inEncounter = true;

        // unload the map
        this.grid = null;
        gameState.location.clearTiles();
    }
    
    /**
     * Reloads the map tiles and ends the encounter.
     */
    public void endEncounter()
    {
        gameState.location.rebuildTiles();
        // The grid was nulled in beginEncounter, so it must point to the rebuilt array again.
        this.grid = gameState.location.tiles;
        inEncounter = false;
    }
    
    /**
     * Builds the battle on the level's battleMapId and shows an "Encounter" notice, built with the
     * battle view where other notices pass this canvas. Encounters without their own label or icon
     * (iconIndex == GameData.noIcon) use default text and icon 2, variant 1. The first turn is
     * played right after the notice is set.
     */
    private void startCombat(Encounter enc)
    {
        BattleModel battle = new BattleModel(gameState, enc, midlet, gameState.location.battleMapId);
        Alert fight = new Alert(midlet, battle.getView(), "Encounter", enc.label == null ? "Your party has been attacked!" : enc.label,
                                enc.iconIndex == GameData.noIcon ? (byte) 2 : enc.iconIndex,
                                enc.iconIndex == GameData.noIcon ? (byte) 1 : enc.iconVariant);
        midlet.setScreen(fight);
        battle.playTurn();
    }

    /**
     * Sets the player position and centres the view on it; with viewWidth 11 and x = 20 it scrolls
     * to 15. It removes all four context commands and re-adds the one that matches the tile's
     * object: Look for kinds 1 and 5 with text, Go for 2, Shop for 3, Heal for 4. For kind 6, an
     * Encounter whose flag is not yet set starts combat and the method returns true; every other
     * case returns false.
     */
    public boolean moveTo(int x, int y, boolean force)
    {
        gameState.playerX = x;
        gameState.playerY = y;
        this.scrollToX(x-this.viewWidth/2);
        this.scrollToY(y-this.viewHeight/2);

        removeCommand(lookCommand);
        removeCommand(goCommand);
        removeCommand(shopCommand);
        removeCommand(healCommand);

        MapObject entity = gameState.location.getObject(x, y);

        if (entity == null)
        {
            return false;
        }
        else if (entity.kind == 5 || entity.kind == 1)
        {
            if (entity.label.length() > 0)
            {
                addCommand(lookCommand);
            }
        }
        else if (entity.kind == 2)
        {
            addCommand(goCommand);
        }
        else if (entity.kind == 3)
        {
            addCommand(shopCommand);
        }
        else if (entity.kind == 4)
        {
            addCommand(healCommand);
        }
        else if (entity.kind == 6)
        {
            Encounter encounter = (Encounter)entity;
            if (!gameState.hasFlag(encounter.encounterId))
            {
                beginEncounter();
                startCombat(encounter);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Sets every hero below full HP or MP to full on both. Unlike regenerateParty, this includes
     * heroes at 0 HP.
     */
    public void restoreParty()
    {
        for (int i = 0; i < gameState.party.size(); i++)
        {
            Hero next = (Hero)gameState.party.elementAt(i);            
            if (next.getHp() < next.getMaxHp() || next.getMp() < next.getMaxMp())
            {
                next.setHp(next.getMaxHp());
                next.setMp(next.getMaxMp());
            }
        }
    }

    /**
     * Walks the tiles strictly between the player and (x2, y2), excluding both ends. Levels
     * without line of sight, the same tile and adjacent tiles always count as visible.
     */
    public boolean hasLineOfSight(int x2, int y2)
    {
        if (!gameState.location.lineOfSight)
        {
            return true;
        }

        int x1 = gameState.playerX;
        int y1 = gameState.playerY;

        // Sorts the endpoints so the loops can walk from the lower coordinate to the higher one.
        int lowX = 0, highX = 0, lowY = 0, highY = 0;
        if (x2 < x1)
        {
            lowX = x2;
            highX = x1;
        }
        else
        {
            lowX = x1;
            highX = x2;
        }
        if (y2 < y1)
        {
            lowY = y2;
            highY = y1;
        }
        else
        {
            lowY = y1;
            highY = y2;
        }

        // line through both points in hundredths of a tile
        int slope1 = 0, intercept = 0;
        if (x2 == x1)
        {
            // Vertical line: the slope is never used as a number here, because the walk below
            // checks column x1 directly.
            slope1 = Integer.MAX_VALUE;
            intercept = 100 * (lowY + highY) / 2;
        }
        else
        {
            // Slope is scaled by 100 and truncated. From (2,3) to (6,5) the slope is 100*2/4 = 50,
            // and the intercept is 400 - 100*8*2/4/2 = 200. At x = 4 this gives y = 4*50 + 200 =
            // 400, which is row 4.
            slope1 = 100 * (y2 - y1) / (x2 - x1);
            intercept = 100 * (lowY + highY) / 2
                        - 100 * (lowX + highX) * (y2 - y1) / (x2 - x1) / 2;
        }

        // Walks along the longer axis, one column or row per step, skipping both endpoints.
        if (highX - lowX > highY - lowY)
        {
            for (int i = lowX + 1; i < highX; i++)
            {
                int y = (i * slope1 + intercept);
                int tileY = 0;
                // A remainder under 33 rounds down and one over 65 rounds up. In between, the line
                // runs between rows tileY and tileY+1, and sight is blocked only if both rows are
                // impassable.
                if (y % 100 < 33)
                {
                    tileY = y / 100;
                }
                else if (y % 100 > 65)
                {
                    tileY = y / 100 + 1;
                }
                else
                {
                    tileY = y / 100;
                    if (GameData.getInstance().getTerrain(this.grid[tileY + 1][i]).isPassable())
                    {
                        continue;
                    }
                }

                if (!GameData.getInstance().getTerrain(this.grid[tileY][i]).isPassable())
                {
                    return false;
                }
            }
        }
        else
        {
            for (int i = lowY + 1; i < highY; i++)
            {
                if (x2 == x1)
                {
                    if (!GameData.getInstance().getTerrain(this.grid[i][x1]).isPassable())
                    {
                        return false;
                    }
                    else
                    {
                        continue;
                    }
                }
                else
                {
                    // Solves the line for x in hundredths: in the example above, row 4 gives (400
                    // - 200) * 100 / 50 = 400, column 4. The same rounding bands then pick column
                    // tileX or tileX+1.
                    int x = (i * 100 - intercept) * 100 / slope1;
                    int tileX = 0;
                    if (x % 100 < 33)
                    {
                        tileX = x / 100;
                    }
                    else if (x % 100 > 65)
                    {
                        tileX = x / 100 + 1;
                    }
                    else
                    {
                        tileX = x / 100;
                        if (GameData.getInstance().getTerrain(this.grid[i][tileX + 1]).isPassable())
                        {
                            continue;
                        }
                    }

                    if (!GameData.getInstance().getTerrain(this.grid[i][tileX]).isPassable())
                    {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Draws over the map according to drawPhase. Phase 1 draws a centred "Please wait..." box.
     * Phases 2 and 3 draw a minimap centred on the screen at one pixel per tile. Only revealed
     * tiles are shown, in their terrain colour, with 3x3 markers for kind 3 and kind 4 objects,
     * markers for kind 2 exits by tier 0 to 5, and a red X over the player.
     */
    public void paintOverlay(Graphics graphics)
    {
        if (drawPhase == 1)
        {
            graphics.setColor(255, 255, 255);
        	int width = font.getWidth("Please wait...");
        	int height = font.getHeight();
        	int x = (this.getWidth()-width)/2 - 1;
        	int y = (this.getHeight()-height)/2 - 2;
        	graphics.setColor(0, 76, 103);
            graphics.fillRect(x, y, width+2, height+2);
        	graphics.setColor(255, 255, 255);
            graphics.drawRoundRect(x-1, y-1, width+3, height+3, 3, 3);
            font.drawCentered(graphics, "Please wait...", 0, 0, this.getWidth(), this.getHeight());
        }
        else if (drawPhase >= 2)
        {
            // The grid is [row][column], so width is a row's length; a 40x30 level on a 176x208
            // screen starts at (68, 89).
            int worldWidth = this.grid[0].length;
            int worldHeight = this.grid.length;
            int originX = (this.getWidth()-worldWidth)/2;
            int originY = (this.getHeight()-worldHeight)/2;
            GameData gameData = GameData.getInstance();

            // A light top and right edge and a dark left and bottom edge frame the map one pixel
            // outside it.
            graphics.setColor(192, 192, 192);
            graphics.drawLine(originX, originY - 1, originX + this.grid[0].length, originY - 1);
            graphics.drawLine(originX + this.grid[0].length, originY - 1, originX + this.grid[0].length, originY + this.grid.length - 1);
            
            graphics.setColor(0, 0, 0);
            graphics.drawLine(originX - 1, originY, originX - 1, originY + this.grid.length);
            graphics.drawLine(originX - 1, originY + this.grid.length, originX + this.grid[0].length - 1, originY + this.grid.length);
            
            graphics.setColor(48, 48, 48);
            // Unrevealed tiles keep this dark grey fill.
            graphics.fillRect(originX, originY, worldWidth, worldHeight);
            
            for (int y = 0; y < this.grid.length; y++)
            {
                for (int x = 0; x < this.grid[y].length; x++)
                {
                    if (Party.isRevealed(x, y))
                    {
                        int cd = gameData.getTerrain(this.grid[y][x]).getColor();
                        graphics.setColor(GameData.red(cd), GameData.green(cd), GameData.blue(cd));
                        // A zero-length line plots a single pixel.
                        graphics.drawLine(x+originX, y+originY, x+originX, y+originY);
                    }
                }
            }
            
            Enumeration entities = gameState.location.objects.elements();
            while (entities.hasMoreElements())
            {
                MapObject entity = (MapObject)entities.nextElement();
                int sx = entity.tileX+originX; 
                int sy = entity.tileY+originY;
                // sx - originX is just tileX, so markers follow the same fog as the terrain.
                if (Party.isRevealed(sx-originX, sy-originY))
                {
                    if (entity.kind == 3)
                    {
                        graphics.setColor(118, 79, 0);
                        graphics.fillRect(sx-1, sy-1, 3, 3);
                        graphics.setColor(255, 255, 72);
                        graphics.drawLine(sx, sy-1, sx, sy-1);
                        graphics.setColor(0, 0, 0);
                        graphics.drawLine(sx, sy, sx, sy+1);
                    }
                    else if (entity.kind == 4)
                    {
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(sx-1, sy-1, 3, 3);
                        graphics.setColor(255, 0, 0);
                        graphics.drawLine(sx-1, sy, sx+1, sy);
                        graphics.drawLine(sx, sy-1, sx, sy+1);
                    }
                    else if (entity.kind == 2)
                    {
                        switch (entity.tier)
                        {
                            case 0:
                                graphics.setColor(60, 240, 0);
                                graphics.drawLine(sx-1, sy-1, sx+1, sy-1);
                                graphics.setColor(50, 200, 0);
                                graphics.drawLine(sx-1, sy, sx+1, sy);
                                graphics.setColor(175, 115, 0);
                                graphics.drawLine(sx, sy+1, sx, sy+1);
                                break;
                                
                            case 1:
                                graphics.setColor(255, 255, 255);
                                graphics.fillRect(sx-1, sy, 3, 2);
                                graphics.drawLine(sx, sy-1, sx, sy-1);
                                graphics.setColor(0, 0, 0);
                                graphics.drawLine(sx, sy, sx, sy+1);
                                break;
                                
                            case 2:
                                graphics.setColor(255, 255, 255);
                                graphics.drawLine(sx-1, sy+1, sx+1, sy+1);
                                graphics.drawLine(sx, sy, sx+1, sy);
                                graphics.drawLine(sx+1, sy-1, sx+1, sy-1);
                                break;
                                
                            case 3:
                                graphics.setColor(255, 255, 255);
                                graphics.drawLine(sx-1, sy+1, sx+1, sy+1);
                                graphics.drawLine(sx-1, sy, sx, sy);
                                graphics.drawLine(sx-1, sy-1, sx-1, sy-1);
                                break;
                                
                            case 4:
                                graphics.setColor(255, 255, 255);
                                graphics.drawLine(sx-1, sy-1, sx-1, sy+1);
                                graphics.drawLine(sx, sy, sx, sy+1);
                                graphics.drawLine(sx+1, sy-1, sx+1, sy+1);
                                graphics.setColor(175, 115, 0);
                                graphics.drawLine(sx, sy+1, sx, sy+1);
                                break;
                    
                            case 5:
                                graphics.setColor(196, 196, 196);
                                graphics.drawLine(sx-1, sy+1, sx+1, sy+1);
                                graphics.setColor(175, 115, 0);
                                graphics.drawLine(sx, sy-1, sx, sy);
                                break;
                        }
                    }
                }
            }
            
            // Two diagonals 4 pixels long mark the player's tile with an X.
            graphics.setColor(255, 0, 0);
            graphics.drawLine(gameState.playerX+originX-2, gameState.playerY+originY-2, gameState.playerX+originX+2, gameState.playerY+originY+2);
            graphics.drawLine(gameState.playerX+originX+2, gameState.playerY+originY-2, gameState.playerX+originX-2, gameState.playerY+originY+2);
        }
    }
}
