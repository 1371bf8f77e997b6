/*
 * Tests battles through the headless harness, with GameData's static random replaced by a
 * ScriptedRandom so a test can queue the exact rolls it needs. Each test starts a new quiet game,
 * then fights the fixed encounter, a random one, or a one-on-one battle built directly. The @After
 * step puts the earlier generator back so later tests are unaffected.
 */
package rpg;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.Alert;
import unnamed.BattleModel;
import unnamed.BattleScreen;
import unnamed.Combatant;
import unnamed.Encounter;
import unnamed.GameData;
import unnamed.Hero;
import unnamed.Monster;

public class BattleTest extends GameHarness {
	/** Gives the scripted numbers first, then seeded random ones. */
	static class ScriptedRandom extends Random {
		final ArrayDeque<Integer> script = new ArrayDeque<>();

		ScriptedRandom() {
			super(7);
		}

		@Override
		public int nextInt(int bound) {
			return script.isEmpty() ? super.nextInt(bound) : script.poll();
		}
	}

	private ScriptedRandom random = new ScriptedRandom();

	private Object oldRandom;

	@Before
	public void start() throws Exception {
		newQuietGame();
		// Swapped after newQuietGame, so whatever the new game draws still comes from the previous
		// generator.
		oldRandom = swapRandom(random);
	}

	@After
	public void restoreRandom() throws Exception {
		swapRandom(oldRandom);
	}

	/**
	 * Reads and replaces GameData's private static field random by reflection, with null as the
	 * target because the field is static, and returns the old value for restoring.
	 */
	private static Object swapRandom(Object random) throws Exception {
		Field field = GameData.class.getDeclaredField("random");
		field.setAccessible(true);
		Object old = field.get(null);
		field.set(null, random);
		return old;
	}

	/**
	 * 200 HP lets the heroes outlast a whole fight; 1 HP lets them fall at the first hit.
	 */
	private void heroes(int hp) {
		for (Object o : party().party) {
			((Hero) o).setMaxHp(hp);
			((Hero) o).setHp(hp);
		}
	}

	/** Steps onto the fixed encounter and confirms its alert. */
	private BattleScreen enterFixedBattle() throws Exception {
		// Four steps up take the party from the start tile 16,12 to 16,8, where the encounter's
		// object stands.
		walk(Canvas.UP, 4);
		Alert alert = (Alert) current();
		assertEquals("Encounter", getField(alert, "title"));
		command(alert, "OK");
		return (BattleScreen) current();
	}

	private static BattleModel model(BattleScreen screen) {
		return (BattleModel) getField(screen, "model");
	}

	/** Plays the heroes' turns: attack, else shoot, else step toward the foe (or anywhere, when passive). */
	private Displayable fight(BattleScreen screen, boolean passive) throws Exception {
		BattleModel model = model(screen);
		// At most 400 turns, and only while the battle screen stays current; whatever replaces it,
		// such as the Victory or Defeat alert, is returned.
		for (int turn = 0; turn < 400 && current() == screen; turn++) {
			Combatant hero = model.activeUnit;
			if (!passive && model.canAttack(hero)) {
				command(screen, "Attack");
				press(screen, Canvas.FIRE);
			} else if (!passive && model.canUseSkill(hero)) {
				command(screen, "Skill");
				press(screen, Canvas.FIRE);
			} else {
				Combatant foe = model.findNearestEnemy(hero);
				// Tries a step along x toward the foe, then along y, then the four fixed
				// directions; a sign of zero gives an all-zero pair, which the loop skips.
				int[][] moves = { { Integer.signum(foe.tileX - hero.tileX), 0 }, { 0, Integer.signum(foe.tileY - hero.tileY) },
						{ 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
				int[] keys = { Canvas.RIGHT, Canvas.LEFT, Canvas.DOWN, Canvas.UP };
				for (int[] m : moves) {
					// Skips pairs that are both zero or both nonzero, and skips the rest once a
					// press has made another unit active.
					if ((m[0] == 0) == (m[1] == 0) || model.activeUnit != hero) {
						continue;
					}
					int x = hero.tileX, y = hero.tileY;
					press(screen, m[0] == 1 ? keys[0] : m[0] == -1 ? keys[1] : m[1] == 1 ? keys[2] : keys[3]);
					// An unchanged tile means the step was blocked, so the next direction is
					// tried.
					if (hero.tileX != x || hero.tileY != y) {
						break;
					}
				}
			}
		}
		return current();
	}

	@Test
	public void aFixedEncounterIsFoughtAndWon() throws Exception {
		heroes(200);
		BattleScreen screen = enterFixedBattle();
		// The battle opens in mode 2, with five units: the three heroes and two more.
		assertEquals(2, screen.getMode());
		assertEquals(5, model(screen).getUnits().size());
		Alert victory = (Alert) fight(screen, false);
		assertEquals("Victory", getField(victory, "title"));
		assertEquals(15, party().gold);
		assertEquals("Long Sword", ((unnamed.InventoryItem) party().items.elementAt(0)).getName());
		assertTrue(party().hasFlag(1));
		// The beaten encounter's object leaves the map's sprites, and stepping back onto 16,8
		// brings no alert: the map stays current.
		assertFalse(map().sprites.contains(party().location.getObject(16, 8)));
		command(victory, "OK");
		assertSame(map(), current());
		walk(Canvas.DOWN, 1);
		walk(Canvas.UP, 1);
		assertSame(map(), current());
		assertEquals(8, party().playerY);
	}

	@Test
	public void aDefeatedPartyWakesAtTheStartHealedAndPoor() throws Exception {
		// With 1 HP and passive play the heroes never attack, so the random battle ends in defeat.
		heroes(1);
		party().gold = 40;
		// Four steps right reach the Go tile; Go then Yes moves the party, and spawnRate 100 makes
		// the next step start a random encounter.
		walk(Canvas.RIGHT, 4);
		command(map(), "Go");
		command(current(), "Yes");
		party().location.spawnRate = 100;
		walk(Canvas.DOWN, 1);
		Alert attacked = (Alert) current();
		assertTrue(((Vector<?>) getField(attacked, "lines")).contains("Your party has been attacked!"));
		command(attacked, "OK");
		Alert defeat = (Alert) fight((BattleScreen) current(), true);
		assertEquals("Defeat", getField(defeat, "title"));
		// After defeat the party is back on the start map at 16,12 with no gold and each hero at 1
		// HP.
		assertEquals(GameData.getInstance().mapId, party().location.id);
		assertEquals(16, party().playerX);
		assertEquals(12, party().playerY);
		assertEquals(0, party().gold);
		for (Object o : party().party) {
			assertEquals(1, ((Hero) o).getHp());
		}
		command(defeat, "OK");
		// spawnRate is reset so the step north starts no battle.
		party().location.spawnRate = 0;
		walk(Canvas.UP, 1);
		assertEquals(11, party().playerY);
	}

	@Test
	public void theWizardCastsAChosenSpellAtATargetAndLooksAbout() throws Exception {
		heroes(200);
		Hero wizard = (Hero) party().party.elementAt(2);
		wizard.setMaxMp(10);
		wizard.setMp(10);
		BattleScreen screen = enterFixedBattle();
		BattleModel model = model(screen);
		// Look switches to mode 6 and Back returns to mode 2.
		command(screen, "Look");
		assertEquals(6, screen.getMode());
		command(screen, "Back");
		assertEquals(2, screen.getMode());
		// Spell before the wizard's turn leaves the battle screen current.
		command(screen, "Spell");
		assertSame(screen, current());
		press(screen, Canvas.LEFT);
		press(screen, Canvas.RIGHT);
		// This loop has no bound, so it relies on these key pairs passing turns until the wizard
		// is active.
		while (model.activeUnit.getCharacter() != wizard) {
			press(screen, Canvas.UP);
			press(screen, Canvas.DOWN);
		}
		command(screen, "Spell");
		// Row 0 is spells[0]; choosing it returns to the battle screen in mode 4.
		select((List) current(), 0);
		assertSame(screen, current());
		assertEquals(4, screen.getMode());
		Combatant target = (Combatant) getField(model.activeUnit, "lastTarget");
		// The unit's lastTarget, or the nearest enemy when there is none, is taken as the unit the
		// FIRE press will hit.
		target = target == null ? model.findNearestEnemy(model.activeUnit) : target;
		int hp = target.getHitPoints();
		press(screen, Canvas.FIRE);
		// MP going from 10 to 8 means spells[0] cost 2.
		assertEquals(8, wizard.getMp());
		assertTrue(target.getHitPoints() < hp);
		assertNotSame(wizard, model.activeUnit.getCharacter());
	}

	/**
	 * Leaves one hero at 100 HP against one monster, builds the battle on the event thread, shows
	 * its view and plays the first turn; the model comes out through a one-element array because
	 * the lambda cannot assign a local.
	 */
	private BattleModel soloBattle(int heroIndex, int monsterId) throws Exception {
		Hero hero = (Hero) party().party.elementAt(heroIndex);
		party().party.removeAllElements();
		party().party.addElement(hero);
		hero.setMaxHp(100);
		hero.setHp(100);
		Vector<Monster> monsters = new Vector<>();
		monsters.add(GameData.getInstance().getMonster(monsterId));
		Encounter troop = new Encounter(0, 0, (byte) 9, (byte) 0, (byte) 0, "test", 5, monsters, new Vector<>());
		BattleModel[] model = new BattleModel[1];
		onEventThread(() -> {
			model[0] = new BattleModel(party(), troop, midlet, 3);
			midlet.setScreen(model[0].getView());
			model[0].playTurn();
		});
		return model[0];
	}

	@Test
	public void hitsMissesDeathAndLevelUp() throws Exception {
		random.script.add(0); // monster row 0
		random.script.add(0); // monster column 0
		BattleModel model = soloBattle(1, 1);
		Hero archer = model.activeUnit.getCharacter();
		Combatant goblin = (Combatant) model.getUnits().elementAt(1);
		random.script.add(0); // d20 rolls 1: a miss
		onEventThread(() -> model.skillAtCell(0, 0));
		assertEquals(5, goblin.getHitPoints());
		// Polls off the event thread while getCharacter is null, that is, until a hero is active
		// again after the monster's turn.
		while (model.activeUnit.getCharacter() == null) {
			Thread.sleep(10);
		}
		random.script.add(19); // d20 rolls 20: a hit
		random.script.add(2); // damage 1 + 2
		onEventThread(() -> model.skillAtCell(goblin.tileX, goblin.tileY));
		// nextInt value 19 is a roll of 20 and value 2 is damage 1 + 2 = 3, so the goblin drops
		// from 5 HP to 2.
		assertEquals(2, goblin.getHitPoints());
		assertTrue(goblin.isAlive());
		// At 15 XP, killing the goblin must bring 25 XP and level 2; damage 6 exceeds its 2 HP, so
		// it dies, leaves the unit list and Victory shows.
		archer.setXp(15);
		int maxHp = archer.getMaxHp();
		random.script.add(19);
		random.script.add(5); // damage 6: the goblin dies
		onEventThread(() -> model.skillAtCell(goblin.tileX, goblin.tileY));
		assertFalse(goblin.isAlive());
		assertFalse(model.getUnits().contains(goblin));
		assertEquals(25, archer.getXp());
		assertEquals(2, archer.getLevel());
		assertTrue(archer.getMaxHp() > maxHp);
		assertEquals("Victory", getField(current(), "title"));
	}

	@Test
	public void monstersStepTowardTheNearestHero() throws Exception {
		random.script.add(0);
		random.script.add(0);
		BattleModel model = soloBattle(0, 0);
		Combatant knight = model.activeUnit;
		Combatant rat = (Combatant) model.getUnits().elementAt(1);
		int before = Math.abs(rat.tileX - knight.tileX) + Math.abs(rat.tileY - knight.tileY);
		press(model.getView(), Canvas.UP);
		int after = Math.abs(rat.tileX - knight.tileX) + Math.abs(rat.tileY - knight.tileY);
		// The distance must drop by two in one round, so the knight's step up and the rat's reply
		// each close one tile, and the knight is active again.
		assertEquals(before - 2, after);
		assertSame(knight, model.activeUnit);
	}
}
