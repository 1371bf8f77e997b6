/*
 * Starts the game, switches between its screens and saves and loads it through record stores. On
 * first start, startApp builds a canvas on location 0 at tile (4,3). A later start restores the
 * screen that pauseApp captured. initParty wipes every store, builds heroes from the given names
 * and calls resumeGame, which hands the party to the canvas. saveGame writes the party to store
 * "rpg" and the shared Party.mapRecord to a store named "map" plus the location id; loadGame and
 * loadMapState read them back separately.
 */
package rpg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.Alert;
import unnamed.BattleCanvas;
import unnamed.EquipScreen;
import unnamed.GameData;
import unnamed.Hero;
import unnamed.InventoryItem;
import unnamed.Item;
import unnamed.ItemScreen;
import unnamed.MapData;
import unnamed.Party;
import unnamed.PartyScreen;
import unnamed.StatusScreen;

public class RpgMidlet extends MIDlet {
	private Display display;

	public BattleCanvas canvas;

	/**
	 * Stays null until the first pauseApp; startApp tests it to choose between a fresh start and
	 * restoring the paused screen.
	 */
	private Displayable pausedScreen = null;

	/**
	 * Set only by initParty or loadGame, and read by resumeGame, showParty and saveGame, so those
	 * need one of the first two to have run.
	 */
	private Party party;

	public RpgMidlet() {
		super();
		display = Display.getDisplay(this);
	}

	public void startApp() throws MIDletStateChangeException {
		if (pausedScreen == null) {
			Party party = new Party();
			party.location = GameData.getInstance().loadLocation(0);
			party.startX = 4;
			party.startY = 3;
			canvas = new BattleCanvas(party.location, party, party.startX,
					party.startY, this);
			display.setCurrent(canvas);
		} else {
			display.setCurrent(pausedScreen);
		}
	}

	/**
	 * The canvas leaves the old level before entering the party's saved location. Tiles are
	 * rebuilt first, so a generated map whose tiles were cleared has a grid again before the
	 * canvas reads it.
	 */
	public void resumeGame() {
		party.location.rebuildTiles();
		canvas.leaveLevel();
		canvas.commandMode = false;
		canvas.addGameCommands();
		// From here the canvas works on this party rather than on the one startApp built.
		canvas.gameState = party;
		canvas.enterLevel(party.location, party.startX, party.startY);
		display.setCurrent(canvas);
		canvas.repaint();
	}

	public void initParty(String[] names) {
		// Every record store is deleted first, so map records from an earlier game do not load
		// into the new one.
		deleteAllSaves();

		party = new Party();
		GameData data = GameData.getInstance();
		// The start map, position and step count come from GameData here, unlike the fixed
		// location 0 and tile (4,3) used by startApp.
		MapData map = data.loadLocation(data.mapId);
		party.location = map;
		party.startX = data.startX;
		party.startY = data.startY;
		party.steps = data.stepCount;
		for (int i = 0; i < names.length; i++) {
			Hero hero = new Hero(names[i]);
			hero.setIndex(i);
			Item weapon = null;
			int bonus;
			// Stats, class, weapon and, for index 2, mana are set only for indexes 0, 1 and 2.
			switch (i) {
			case 0:
				hero.setStrength(18);
				hero.setAccuracy(16);
				hero.setIntelligence(12);
				hero.setConstitution(5);
				hero.setClassId((byte) 1);
				hero.setRaceId((byte) 0);
				weapon = GameData.getInstance().findItem("Short Sword");
				break;

			case 1:
				hero.setIntelligence(18);
				hero.setAccuracy(13);
				hero.setConstitution(10);
				hero.setStrength(10);
				hero.setClassId((byte) 2);
				hero.setRaceId((byte) 0);
				weapon = GameData.getInstance().findItem("Short Bow");
				break;

			case 2:
				hero.setConstitution(19);
				hero.setIntelligence(14);
				hero.setStrength(7);
				hero.setAccuracy(9);
				hero.setClassId((byte) 3);
				hero.setRaceId((byte) 0);
				// Starting mana is drawn from the strength bonus, floored at 2. For a bonus of 1,
				// randomInt(2, 6) gives 2 to 6.
				bonus = hero.statBonus(hero.getStrength());
				hero.setMaxMp(Math.max(2, GameData
						.randomInt(bonus + 1, bonus + 5)));
				hero.setMp(hero.getMaxMp());
				weapon = GameData.getInstance().findItem("Short Staff");
				break;
			}
			// One InventoryItem object is passed to both the main hand and the off hand.
			InventoryItem item = new InventoryItem(weapon, 0);
			hero.setMainHand(item);
			hero.setOffHand(item);
			hero.setLevel(1);
			// Hit points work the same way: the constitution bonus plus 1 to 8, floored at 4. For
			// a bonus of -3, randomInt(-2, 5) can give at most 5 and at least 4.
			bonus = hero.statBonus(hero.getConstitution());
			hero.setMaxHp(Math.max(4, GameData.randomInt(bonus + 1,
					bonus + 8)));
			hero.setHp(hero.getMaxHp());
			party.party.addElement(hero);
		}

		resumeGame();
	}

	/**
	 * Capturing the current screen makes the next startApp restore it instead of building a new
	 * canvas.
	 */
	public void pauseApp() {
		pausedScreen = display.getCurrent();
	}

	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
	}

	public void showStatus(Hero hero) {
		StatusScreen screen = new StatusScreen(hero, this);
		display.setCurrent(screen);
	}

	public void showEquip(Hero hero) {
		EquipScreen screen = new EquipScreen(hero, this);
		display.setCurrent(screen);
	}

	public void showInventory(Hero hero) {
		ItemScreen screen = new ItemScreen(hero, this);
		display.setCurrent(screen);
	}

	public void showParty() {
		PartyScreen screen = new PartyScreen(party, this);
		display.setCurrent(screen);
	}

	public void showMap() {
		display.setCurrent(canvas);
	}

	public void setScreen(Displayable displayable) {
		display.setCurrent(displayable);
	}

	/**
	 * The screen is shown before the canvas ends its encounter, so the refresh happens behind the
	 * new screen.
	 */
	public void showScreenAndRefresh(Displayable displayable) {
		display.setCurrent(displayable);
		canvas.endEncounter();
	}

	/**
	 * The party is moved to the start map and restored before the alert is shown over the canvas.
	 */
	public void showDefeat() {
		GameData data = GameData.getInstance();
		canvas.changeLevel(data.mapId, data.startX, data.startY);
		canvas.restoreParty();

		Alert alert = new Alert(this, canvas, "Defeat",
				"Your party has been vanquished!"
						+ "\n\n\nYou feel a strange sensation...",
				(byte) 6, (byte) 0);
		showScreenAndRefresh(alert);
	}

	public Party getParty() {
		return party;
	}

	public BattleCanvas getCanvas() {
		return canvas;
	}

	public void loadMapState(MapData map) {
		RecordStore saveGame = null;
		try {
			// Opened with create set to false, so a map with no saved state returns at once and
			// Party.mapRecord is left as it was. For map id 3 the store is "map3".
			saveGame = RecordStore.openRecordStore("map" + map.id, false);
		} catch (RecordStoreException e1) {
			return;
		}
		try {
			RecordEnumeration re = saveGame.enumerateRecords(null, null, false);
			if (re.hasNextElement()) {
				// Only the first enumerated record is read.
				Party.mapRecord = re.nextRecord();
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			try {
				saveGame.closeRecordStore();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false when store "rpg" does not exist, holds no record, or reading fails. Returns
	 * true only after Party.read has replaced the party. Map state is not read here; loadMapState
	 * reads it.
	 */
	public boolean loadGame() {
		RecordStore saveGame = null;
		try {
			saveGame = RecordStore.openRecordStore("rpg", false);
		} catch (RecordStoreException e1) {
			return false;
		}
		try {
			RecordEnumeration re = saveGame.enumerateRecords(null, null, false);
			if (re.hasNextElement()) {
				byte[] save = re.nextRecord();
				party = Party.read(new DataInputStream(
						new ByteArrayInputStream(save)));
				return true;
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				saveGame.closeRecordStore();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Party.mapRecord must be non-null. The first record is deleted before the new one is added,
	 * so a store written only here holds one record.
	 */
	public void saveMapState(MapData map) {
		RecordStore saveGame = null;
		try {
			saveGame = RecordStore.openRecordStore("map" + map.id, true);
			RecordEnumeration re = saveGame.enumerateRecords(null, null, false);
			if (re.hasNextElement()) {
				saveGame.deleteRecord(re.nextRecordId());
			}
			saveGame.addRecord(Party.mapRecord, 0, Party.mapRecord.length);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			try {
				if (saveGame != null) {
					saveGame.closeRecordStore();
				}
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	public void deleteAllSaves() {
		// listRecordStores returns null when the suite owns no stores. A failed delete is printed
		// and the loop goes on to the next name.
		String[] records = RecordStore.listRecordStores();
		if (records != null) {
			for (int i = 0; i < records.length; i++) {
				try {
					RecordStore.deleteRecordStore(records[i]);
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true only when the party was written. An error is printed and returns false.
	 */
	public boolean saveGame() {
		RecordStore saveGame = null;
		try {
			saveGame = RecordStore.openRecordStore("rpg", true);
			RecordEnumeration re = saveGame.enumerateRecords(null, null, false);
			if (re.hasNextElement()) {
				// Same replace pattern as saveMapState: any previous party record is removed, so
				// loadGame reads the latest one.
				saveGame.deleteRecord(re.nextRecordId());
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			party.write(dos);
			byte[] save = baos.toByteArray();
			saveGame.addRecord(save, 0, save.length);
			// Map state is written after the party record. saveMapState handles its own
			// RecordStoreException, so a failure there does not change the result.
			saveMapState(party.location);
			return true;
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// If openRecordStore throws, saveGame is still null and there is nothing to close.
			try {
				if (saveGame != null) {
					saveGame.closeRecordStore();
				}
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
