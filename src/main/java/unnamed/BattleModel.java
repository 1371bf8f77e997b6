package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import rpg.RpgMidlet;

	/**
	 * Internal battle coordinator.
	 */
public class BattleModel {
	/**
	 * list of units fighting in this battle (players, monsters)
	 */
	private Vector units;
	
	/*
	 * xGrid ======== cursorX
	 * | x x x x x x x
	 * | x x x x x x x
	 * | x x x x x x x
	 * | x x x x x x x
	 * | x x x x x x x
	 * | x x x x x x x
	 * yGrid
	 * |
	 * cursorY
	 */
	
	/**
	 * Battlefield
	 */
	private Combatant[][] grid;
	
	/**
	 * 1: a single action ends the unit's turn, 2: the turn is ended by playTurn
	 */
	private int turnPhase;
	
	/**
	 * dirty flag to indicate if a unit was killed
	 */
	private boolean boardChanged;
	
	/**
	 * When set, the next end of turn finishes the battle as won if any hero is still standing.
	 */
	public boolean autoMode = false;
	
	/**
	 * index into units that shows which unit's turn currently is.
	 */
	private int activeIndex;
	public Combatant activeUnit;
	/**
	 * The user interface used to display this battle.
	 */
	private BattleScreen view;
	/**
	 * The player's party
	 */
	private Party party;
	/**
	 * id of the map that holds the battle terrain
	 */
	private int battleMapId;
	/**
	 * The opposing monsters
	 */
	private Encounter troop;
	
	/**
	 * Heroes are added to units before any monster, so the first active unit is the first living
	 * hero, and endTurn's phase switching relies on this order. At least one unit must end up in
	 * units, since element 0 is read below.
	 */
	public BattleModel(Party party, Encounter troop, RpgMidlet midlet, int battleMapId) {
		this.party = party;
		this.battleMapId = battleMapId;
		units = new Vector();
		// Rows come first: 6 rows of y by 7 columns of x, always indexed grid[y][x].
		grid = new Combatant[6][7];
		// index of the next hero start cell
		int groupIndex = 0;

		// first create and place the NPC party on the screen
		for (int i = 0; i < party.party.size(); i++) {
			final Hero hero = (Hero) party.party.elementAt(i);
			// skip heroes who are dead
			if (hero.getHp() == 0)
				continue;

			final Combatant unit = new Combatant(hero);
			units.addElement(unit);

			// setup a battle position
			unit.tileX = GameData.unitXPos[groupIndex];
			unit.tileY = GameData.unitYPos[groupIndex];
			// place hero on battlefield
			placeUnit(unit);
			// Counts only placed heroes, so living heroes fill the first start slots with no gaps
			// left by dead ones.
			groupIndex++;
		}

		// now add the enemies at random positions
		this.troop = troop;
		final Enumeration monsters = troop.getMonsters().elements();
		while (monsters.hasMoreElements()) {
			final Monster monster = (Monster) monsters.nextElement();
			final Combatant unit = new Combatant(monster);
			units.addElement(unit);
			// place monster on battlefield
			randomPlace(unit);
		}

		// set current active unit to first player unit
		turnPhase = 1;
		activeIndex = 0;
		activeUnit = (Combatant) units.elementAt(activeIndex);

		// now setup view area
		view = new BattleScreen(this, midlet);
	}
	
	private void placeUnit(Combatant unit) {
		this.grid[unit.tileY][unit.tileX] = unit;
	}
	
	private void randomPlace(Combatant unit) {
		// Here x draws the row and y the column, matching grid[y][x], so monsters only land in the
		// rows drawn by randomInt(0, 2). The loop returns only once it finds a free cell there.
		while(true) {
			final int x = GameData.randomInt(0, 2);
			final int y = GameData.randomInt(0, 6);
			if (this.grid[x][y] == null) {
				unit.tileY = x;
				unit.tileX = y;
				placeUnit(unit);
				return;
			}
		}
	}
	
	/**
	 * Find the unit located next to the currently active one.
	 * @param active the current unit
	 * @param opposite true to get a foe, false to get a friend
	 * @return the neighboring unit, may be null
	 */
	public Combatant findNeighbor(Combatant active, boolean opposite) {
		// Scans the 3x3 block row by row from the top-left and returns the first match. With
		// opposite false, the unit's own cell matches too.
		int searchCellX = active.tileX, searchCellY = active.tileY;
		// note: grid contains y first, then x
		for (int y = searchCellY - 1; y<=searchCellY +1; y++) {
			for (int x = searchCellX - 1; x <= searchCellX + 1; x++) {
				if (x < 0 || x >= 7 || y < 0 || y >= 6)
					continue;
				final Combatant target = this.grid[y][x];
				if (target == null)
					continue;
				if (((opposite == true) && (target.getKind() != active.getKind())) ||
					(!opposite) && (target.getKind() == active.getKind())) {
					
					return target;
				}
			}
		}
		return null;
	}
	
	/**
	 * Test if two units are located next to each other.
	 * @param unit1
	 * @param unit2
	 * @return <code>true<code> if the units are next to each other
	 */
	public boolean isAdjacent(Combatant unit1, Combatant unit2) {
		// Diagonal cells count as adjacent, and a unit is adjacent to itself.
		final int diffX = unit1.tileX - unit2.tileX;
		final int diffY = unit1.tileY - unit2.tileY;
		if (Math.abs(diffX) > 1 || Math.abs(diffY) > 1)
			return false;
		return true;
	}
	
	public boolean isOpponent(Combatant unit) {
		// Sides are judged relative to the active unit, whichever unit is passed in.
		if (unit.getKind() != activeUnit.getKind()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Find an appropriate target for the given unit's spell.
	 * @param unit
	 * @return
	 */
	public Combatant findTarget(Combatant unit) {
		// kind 1: hero
		if (unit.getKind() == 1) {
			return findNearestEnemy(unit);
		} else {
			return findRandomPlayerUnit();
		}
	}
	
	/**
	 * Search the nearest enemy for the given unit.
	 * @param unit
	 * @return
	 */
	public Combatant findNearestEnemy(Combatant unit) {
		Combatant nearest = null;
		// 13 is larger than any distance on the 7x6 grid (6 + 5 = 11), so the first enemy always
		// replaces it. The result stays null only when units holds no enemy.
		int nearestDistance = 6 + 7;
		for (int i = 0; i < units.size(); i++) {
			final Combatant other = (Combatant)units.elementAt(i);
			if (unit.getKind() == other.getKind()) continue;
			final int distance = Math.abs(unit.tileX - other.tileX)
					+ Math.abs(unit.tileY - other.tileY);
			// The strict comparison keeps the earlier unit in units on a tie.
			if (distance < nearestDistance) {
				nearestDistance = distance;
				nearest = other;
			}
		}
		return nearest;
	}
	
	/**
	 * Search all player controlled units and return a random one, or null if
	 * no player units are alive.
	 * @return
	 */
	public Combatant findRandomPlayerUnit() {
		final Vector playerUnits = new Vector();
		for (int i = 0; i < units.size(); i++) {
			final Combatant unit = (Combatant)units.elementAt(i);
			if (unit.getKind() == 1) {
				playerUnits.addElement(unit);
			}
		}
		// choose random player unit
		final int numPlayerUnits = playerUnits.size();
		if (numPlayerUnits == 0)
			return null;
		return (Combatant)playerUnits.elementAt(GameData.randomInt(0, numPlayerUnits - 1));
	}
		
	public byte[][] getTerrain() {
		return GameData.getInstance().loadLocation(battleMapId).tiles;
	}
	
	public Vector getUnits() {
		return this.units;
	}
	
	public boolean canAttack(final Combatant unit) {
		// Check if unit can attack at all
		if (unit.getSource().getMeleeMin() == 0)
			return false;
		// Check if there is no foe next to it
		if (this.findNeighbor(unit, true) == null)
			return false;
		return true;
	}
	
	public boolean canUseSkill(final Combatant unit) {
		// Check if unit can't do skills at all
		if (this.activeUnit.getSource().getRangeMin() == 0)
			return false;
		return true;
	}
	
	/* callbacks */
	
	public void selectCell(int x, int y) {
		final Combatant unit = this.grid[y][x];
		if (unit != null) {
			this.showUnitInfo(unit);
		} else {
			this.view.clearInfo();
		}
	}
	
	private void showUnitInfo(final Combatant unit) {
		view.clearInfo();
		final Targetable source = unit.getSource();
		String info = source.getName() + " (HP: " + unit.getHitPoints();
		final Hero hero = unit.getCharacter();
		if (hero != null && hero.hasMp()) {
			info += ", SP: " + hero.getMp();
		}
		info += ")";
		view.showInfo(info, unit.tileX, unit.tileY);
	}
	
	public void playTurn() {
		boardChanged = false;
		// A hero turn only sets up the view and returns; the turn goes on from player input. A
		// monster turn tries an attack, then a skill, then a move, and ends through endTurn.
		// endTurn starts the next turn itself, so back-to-back monster turns nest as recursive
		// calls.
		if (activeUnit.getKind() == 1) {
			// let player choose
			view.setCursor(0, activeUnit.tileX, activeUnit.tileY);
			view.setMode(2);
			this.showUnitInfo(this.activeUnit);
			view.repaint();
		} else {
			view.setCursor(0, activeUnit.tileX, activeUnit.tileY);
			view.setMode(5);
			this.showUnitInfo(this.activeUnit);
			this.refreshView();
			view.run();

			boolean done = false;

			// try to attack
			if (canAttack(activeUnit)) {
				Combatant target = activeUnit.getLastTarget();
				// Keeps the previous target only while it is alive and adjacent; otherwise it
				// takes the first foe found around the unit.
				if (target == null || !isAdjacent(activeUnit, target) || !target.isAlive())
					target = findNeighbor(activeUnit, true);
				if (target != null) {
					attackCell(target.tileX, target.tileY);
					done = true;
				}
			}

			if (!done) {
				// try to cast a spell
				done = false;
				if (canUseSkill(activeUnit)) {
					// Cast a spell in a 75% chance
					final int dice = GameData.randomInt(0, 99);
					// 75 of the 100 values from 0 to 99 are below 75.
					if (dice < 75) {
						Combatant target = activeUnit.getLastTarget();
						if (target == null || !target.isAlive())
							target = findTarget(activeUnit);
						skillAtCell(target.tileX, target.tileY);
						done = true;
					}
				}

				if (!done) {
					// try to move closer
					final int monsterX = activeUnit.tileX, monsterY = activeUnit.tileY;
					final Combatant enemy = findNearestEnemy(activeUnit);
					// determine horizontal and vertical direction
					final int diffX = monsterX - enemy.tileX;
					final int diffY = monsterY - enemy.tileY;
					int dirX = 0, dirY = 0;
					if (diffX > 0) {
						dirX = -1;
					} else if (diffX < 0) {
						dirX = 1;
					}
					if (diffY > 0) {
						dirY = -1;
					} else if (diffY < 0) {
						dirY = 1;
					}
					// test if cell in direction is free
					final boolean xFree = this.grid[monsterY][monsterX + dirX] == null;
					final boolean yFree = this.grid[monsterY + dirY][monsterX] == null;
					// When a direction is 0, the tested cell is the monster's own, which is
					// occupied, so that axis counts as blocked. The tested cells lie between the
					// monster and the enemy, so they stay inside the grid.
					if (xFree && yFree) {
						// check which difference is larger
						if (Math.abs(diffX) > Math.abs(diffY)) {
							this.moveActive(dirX, 0);
						} else {
							this.moveActive(0, dirY);
						}
					} else if (xFree) {
						this.moveActive(dirX, 0);
					} else if (yFree) {
						this.moveActive(0, dirY);
					} else {
						// can't move anywhere
						this.advanceIfReady();
					}
				}
			}
			// end the enemy's turn if it is not already over
			endTurn();
		}
	}	
	
	public boolean isSpellcaster() {
		return this.activeUnit.getCharacter().getClassIndex() == 2;
	}
	
	/**
	 * Perform the battle tasks for the end of a turn: check if the battle
	 * is over, otherwise start the next unit's turn.
	 */
	public void endTurn() {
		// Pending view work is cancelled and the board repainted before deciding, so the last
		// action shows before the battle ends or the next turn starts.
		view.cancelPending();
		this.refreshView();
		view.run();
		// unset all overlays
		view.clearCursor(0);
		view.clearCursor(1);
		view.clearCursor(2);

		// figure out if the fight continues
		boolean stillRunning = true;
		// Sides are recounted only after a death or in autoMode. Killed combatants are removed
		// from units, so any unit found here counts as standing.
		if (boardChanged || this.autoMode) {
			boolean playerAlive = false;
			boolean enemyAlive = false;
			for (int i = 0; i < units.size(); i++) {
				final Combatant unit = (Combatant)units.elementAt(i);
				if (unit.getKind() == 1) {
					playerAlive = true;
				} else {
					enemyAlive = true;
				}
			}

			// Losing the battle costs the party all its gold.
			if (!playerAlive) {
				// player party is dead
				party.gold = 0;	
				view.exitBattle();
				view = null;
				stillRunning = false;
			} else if (!enemyAlive || this.autoMode) {
				// player has won
				
				// add gold to player party and divide experience
				int xp = 0;
				// Experience sums the experience of every monster of the troop, slain or not, and is
				// split evenly among heroes with HP left.
				for (int i = 0; i < troop.getMonsters().size(); i++) {
					final Monster monster = (Monster) troop.getMonsters()
							.elementAt(i);
					xp += monster.getExperience();
				}
				int heroCount = 0;
				for (int i = 0; i < party.party.size(); i++) {
					final Hero hero = (Hero) party.party.elementAt(i);
					if (hero.getHp() > 0) {
						heroCount++;
					}
				}
				// Integer division drops the remainder. Example: 10 + 7 + 6 = 23 experience for 2
				// heroes gives 11 each.
				xp /= heroCount;

				party.gold += this.troop.getGoldReward();
				final Vector leveledUps = new Vector();
				// first let heroes increase experience
				for (int i = 0; i < party.party.size(); i++) {
					final Hero hero = (Hero) party.party.elementAt(i);
					if (hero.getHp() > 0) {
						// At most one level is gained per battle, however far the new total passes
						// the threshold for the current level.
						hero.setXp(hero.getXp() + xp);
						// check for level up
						if (hero.getXp() >= GameData.xpNeededForLevel[hero.getLevel()]) {
							// level up: raise a random attribute
							switch (GameData.randomInt(1, 4)) {
							case 1:
								hero.raiseStrength(1);
								break;
							case 2:
								hero.raiseAccuracy(1);
								break;
							case 3:
								hero.raiseIntelligence(1);
								break;
							case 4:
								hero.raiseConstitution(1);
								break;
							}
							hero.setLevel(hero.getLevel() + 1);
							// Let heroes gain hp/sp for the level up
							final int hpBonus = hero.statBonus(hero.getHpStat());
							final int spBonus = hero.statBonus(hero.getMpStat());
							// HP gain is 1 to 8 shifted by the bonus, e.g. 3 to 10 with a bonus of
							// 2. The same gain raises both current and maximum HP.
							final int hpGain = GameData.randomInt(1 + hpBonus, 8 + hpBonus);
							hero.setMaxHp(hero.getMaxHp() + hpGain);
							hero.setHp(hero.getHp() + hpGain);
							if (hero.hasMp()) {
								int spGain = GameData.randomInt(1 + spBonus, 5 + spBonus);
								hero.setMaxMp(hero.getMaxMp() + spGain);
								hero.setMp(hero.getMp() + spGain);
							}
							leveledUps.addElement(hero);
						}
					}
				}
				view.showVictory(this.troop, leveledUps);
				// The view is dropped once the battle is over, and stillRunning false keeps any
				// further turn from starting.
				view = null;
				stillRunning = false;
			}
		}

		if (stillRunning) {
			// switch to next unit
			activeIndex++;
			// After a death, activeIndex was reset to the active unit's new position, so the
			// increment above still lands on the unit that followed it.
			if (activeIndex >= units.size()) {
				activeIndex = 0;
				// Phase goes back to 1 only on wrap-around to the first unit. With heroes ahead of
				// monsters in units, every hero turn runs in phase 1 and every monster turn in
				// phase 2.
				turnPhase = 1;
			}
			activeUnit = (Combatant) units.elementAt(activeIndex);
			// monsters end their turn themselves in playTurn
			if (activeUnit.getMonster() != null)
				turnPhase = 2;

			// do next unit's turn
			playTurn();
		}
	}
	
	/**
	 * advance if turn is over
	 */
	public void advanceIfReady() {
		// In phase 1, each hero action ends the turn here. In phase 2, playTurn calls endTurn
		// itself once the monster has acted.
		if (turnPhase == 1) {
			// move on to next unit automatically
			this.endTurn();
		}
	}
	
	public void toggleTargetMode() {
		// Switches only between modes 2 and 6; in any other mode nothing happens.
		if (view.getMode() == 2) {
			view.clearCursor(0);
			view.setCursor(2, activeUnit.tileX, activeUnit.tileY);
			view.setMode(6);
			view.repaint();
		} else if (view.getMode() == 6) {
			view.clearCursor(2);
			view.setCursor(0, activeUnit.tileX, activeUnit.tileY);
			view.setMode(2);
			view.repaint();
		}
	}

	/**
	 * Move the active unit (only if position is inside grid and not occupied)
	 * 
	 * @param dx
	 *            x-direction to move as cell count
	 * @param dy
	 *            y-direction to move as cell count
	 */
	public void moveActive(int dx, int dy) {
		int x = activeUnit.tileX;
		int y = activeUnit.tileY;
		int toX = x + dx, toY = y + dy;
		// A move outside the 7 columns and 6 rows, or onto an occupied cell, returns without
		// ending the turn.
		if (toX < 0 || toY < 0 || toX >= 7 || toY >= 6)
			return;
		if (grid[toY][toX] != null)
			return;
		// move to cursor position
		grid[y][x] = null;
		grid[toY][toX] = activeUnit;
		activeUnit.tileX = toX;
		activeUnit.tileY = toY;
		view.clearCursor(0);
		// immediately end the turn when there is only one action
		advanceIfReady();
	}

	/**
	 * Return to the fighting mode of the active unit.
	 */
	public void waitAction() {
		view.clearCursor(1);
		view.setMode(2);
		this.showUnitInfo(this.activeUnit);
		view.repaint();
		view.serviceRepaints();
	}

	/**
	 * The active unit shall attack some target
	 * 
	 * @param targetX
	 *            x-position to attack
	 * @param targetY
	 *            y-position to attack
	 */
	public void attackCell(int targetX, int targetY) {
		final Combatant target = this.grid[targetY][targetX];
		// An empty or friendly cell does nothing and leaves the turn open.
		if (target != null && isOpponent(target)) {
			view.clearCursor(1);
			// select enemy
			activeUnit.setLastTarget(target);
			// For melee, the to-hit bonus takes no distance penalty.
			resolveHit(target, activeUnit.getSource().getToHitBonus(), targetY, targetX, false);
			// move on to next unit automatically
			advanceIfReady();
		}
	}
	
	/**
	 * The unit shall attack. The target is either the selected attack target
	 * or a neighbour unit.
	 * Switch into target selection view.
	 * @param targetSelf true to limit the selection to the current unit.
	 */
	public void attackAction(boolean targetSelf) {	
		// check if the character has no enemies next to it
		if (!this.canAttack(activeUnit) && !targetSelf) {
			return;
		}

		Combatant target = null;
		if (targetSelf) {
			target = activeUnit;
		} else {
			// select foe to target
			final Combatant recent = activeUnit.getLastTarget();
			if (recent != null && recent.isAlive() && isAdjacent(activeUnit, recent)) {
				// last target is still alive and next to us, we can take it
				target = recent;
			}
			if (target == null) {
				// select first enemy encountered
				target = findNeighbor(activeUnit, true);
			}
		}
		// canAttack above ensures a foe stands next to the unit when targetSelf is false, so
		// target is never null here.
		view.setCursor(1, target.tileX, target.tileY);
		view.setMode(3);
		// display unit info
		this.showUnitInfo(target);
		this.refreshView();
	}

	/**
	 * The unit shall use his skill.
	 * Switch into target selection view.
	 * @param spell true to allow the selection even if the unit has no skill.
	 * @param targetSelf true to limit the selection to the current unit.
	 */
	public void skillAction(boolean spell, boolean targetSelf) {
		// check if the character can't do skills at all
		if (!this.canUseSkill(activeUnit) && !spell) {
			return;
		}

		Combatant target = null;
		if (targetSelf) {
			target = activeUnit;
		} else {
			// select enemy to target
			final Combatant next = activeUnit.getLastTarget();
			// Unlike attackAction, the kept target need not be adjacent.
			if (next != null && next.isAlive()) {
				// keep last target
				target = next;
			}
			if (target == null) {
				target = this.findTarget(activeUnit);
			}
		}
		view.setCursor(1, target.tileX, target.tileY);
		view.setMode(4);
		// display unit info
		this.showUnitInfo(target);
		this.refreshView();
	}
		
	private int distancePenalty(Combatant a, Combatant b) {
		// Tiers up to 3 cost nothing, and each tier beyond lowers the to-hit bonus by one: tier 5
		// gives -2.
		int distance = GameData.distanceTier(a.tileX, a.tileY, b.tileX, b.tileY);
		distance -= 3;
		if (distance < 0)
			distance = 0;
		return -distance;
	}
	
	/**
	 * Apply an action on a target entity.
	 * @return true if the action is performed. False will be returned if
	 * the target can't be healed or magically attacked.
	 */
	public boolean applyAction(int targetX, int targetY, Skill skill) {
		final Combatant target = grid[targetY][targetX];
		if (target == null) {
			return false;
		}
		
		// determine spell type (1: damage, 2: healing)
		// can't heal an opponent or magically attack an ally
		if ((isOpponent(target) && skill.type != 1) ||
			(!isOpponent(target) && skill.type != 2)) {
			
			return false;
		}

		// this kind of skill can't target the caster
		if (skill.targetType == 2 && target == activeUnit) {
			return false;
		}
		
		// the caster pays for the skill
		final Hero hero = this.activeUnit.getCharacter();
		
		// reduce mp of active unit
		hero.setMp(hero.getMp() - skill.cost);
		
		// MP was already paid from skill.cost before the amount is rolled with the caster.
		final int hitpoints = skill.rollAmount(hero);
		view.clearCursor(1);
		// unset all overlays (will be redrawn by run)
		view.clearCursor(0);
		view.clearInfo();
		view.repaint();
		view.playSelfEffect(this.activeUnit);
		if (skill.targetType == 2)
			view.playSkill(this.activeUnit, target, skill);
		
		// healing or attack damage?
		if (isOpponent(target) && skill.type == 1) {
			// damage
			target.takeDamage(hitpoints);
			this.showUnitInfo(target);
			// check for dead target
			if (!target.isAlive()) {
				// remove from screen
				view.playDeath(target);
				// remove from internal model (grid and units)
				// but keep unit for experience later
				grid[targetY][targetX] = null;
				units.removeElement(target);
				// need to adjust active index
				activeIndex = this.units.indexOf(this.activeUnit);
				boardChanged = true;
			}
			this.refreshView();
			view.playDamage(targetX, targetY);
		} else if ((!isOpponent(target) && skill.type == 2)) {
			// healing
			target.heal(hitpoints);
			this.showUnitInfo(target);
			this.refreshView();
			view.playHealing(targetX, targetY);
		}
		// move on to next unit automatically
		advanceIfReady();
		return true;
	}
		
	/**
	 * Perform an spell cast by the active unit.	
	 * @param targetX X-position to target
	 * @param targetY Y-position to target
	 */
	public void skillAtCell(int targetX, int targetY) {
		final Combatant target = this.grid[targetY][targetX];
		if (target != null && isOpponent(target)) {
			view.clearCursor(1);
			// clear info box
			view.clearInfo();
			view.repaint();
			view.serviceRepaints();
			view.playAttack(this.activeUnit, target);
			this.showUnitInfo(target);
			// select enemy
			activeUnit.setLastTarget(target);
			// For magic, the to-hit bonus is getToHitBonus plus the distance penalty, which is never
			// positive.
			resolveHit(target, activeUnit.getSource().getToHitBonus() + distancePenalty(activeUnit, target), targetY, targetX, true);
			// move on to next unit automatically
			advanceIfReady();
		}
	}

	/**
	 * Try to hit a target using random numbers.
	 * If the hit is successfull the target will lose hitpoints and might die.
	 * @param target the hit target
	 * @param bonus hit bonus modifier
	 * @param y y position of target on the grid
	 * @param x x position of target on the grid
	 * @param magical true to attack magically, false to attack using a melee weapon
	 */
	private void resolveHit(final Combatant target, final int bonus, final int y, final int x, final boolean magical) {
		// try to hit it damn it
		final int ac = target.getSource().getArmorClass();
		final int diceRoll = GameData.randomInt(1, 20);
		// A roll of 20 always hits and a 1 always misses. Otherwise roll plus bonus must exceed
		// the target's getArmorClass: against 12 with bonus 3, a 10 hits (13 > 12) and a 9
		// misses.
		if (diceRoll == 20 || (diceRoll != 1 && diceRoll + bonus > ac)) {
			int minDamage, maxDamage;
			if (magical) {
				// Magical damage rolls from getRangeMin to getRangeMax; melee damage rolls from
				// getMeleeMin to getMeleeMax.
				minDamage = activeUnit.getSource().getRangeMin();
				maxDamage = activeUnit.getSource().getRangeMax();
			} else {
				minDamage = activeUnit.getSource().getMeleeMin();
				maxDamage = activeUnit.getSource().getMeleeMax();
			}
			target.takeDamage(GameData.randomInt(minDamage, maxDamage));
			this.showUnitInfo(target);
			// check for dead target
			if (!target.isAlive()) {
				// remove from screen
				view.playDeath(target);
				// remove from internal model (grid and units)
				// but keep unit for experience later
				grid[y][x] = null;
				// Same index bookkeeping as in applyAction.
				units.removeElement(target);
				// need to adjust active index
				activeIndex = this.units.indexOf(this.activeUnit);
				boardChanged = true;
			}
			this.refreshView();
			view.playDamage(x, y);
		} else {
			this.refreshView();
			view.playSpark(x, y);
		}
	}
	
	public BattleScreen getView() {
		return this.view;
	}
	
	public void refreshView() {
		// serviceRepaints makes the pending repaint happen now, so the screen is current before
		// the next animation or step.
		this.view.repaint();
		// still clients might not repaint themselves
		this.view.serviceRepaints();
	}

}
