/*
 * Checks that a game written to the record stores comes back intact, and how the MIDlet behaves
 * across a restart or a pause. restart() runs startApp again with pausedScreen cleared, while the
 * record stores from the earlier run stay in place. One test wraps the emulator and its record
 * store manager in dynamic proxies, so that opening a store for writing fails; saving and travel
 * must still carry on. The other tests check several things. A loaded party must match the saved
 * one field by field. Each map keeps its revealed tiles. Starting a new game over a save must ask
 * first, then erase the stores. A resume after a pause must return to the screen shown at the
 * pause.
 */
package rpg;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;

import unnamed.Alert;
import unnamed.BattleCanvas;
import unnamed.GameData;
import unnamed.Hero;
import unnamed.InventoryItem;
import unnamed.Party;

public class SaveTest extends GameHarness {
	@Before
	public void start() throws Exception {
		newQuietGame();
	}

	/** The next start of the MIDlet, with the record stores kept. */
	private void restart() throws Exception {
		// pausedScreen is cleared so that startApp takes the path of a new start, not the resume
		// path tested in pauseThenStartShowsTheScreenOfThePause.
		onEventThread(() -> {
			setField(midlet, "pausedScreen", null);
			startApp();
		});
		// Commands are only sent once the canvas is on screen.
		waitForScreen(midlet.canvas);
	}

	@Test
	public void saveThenLoadBringsBackTheSameParty() throws Exception {
		// This builds a state that is easy to recognise on map 2 at 11,8. It sets changed XP and
		// HP, a bow in the main hand, a shield in the items, 33 gold and flag 1.
		walk(Canvas.RIGHT, 4);
		command(map(), "Go");
		command(current(), "Yes");
		party().location.spawnRate = 0;
		walk(Canvas.RIGHT, 1);
		Hero wizard = (Hero) party().party.elementAt(2);
		wizard.setXp(17);
		wizard.setHp(3);
		wizard.setMainHand(new InventoryItem(GameData.getInstance().findItem("Long Bow"), 1));
		party().items.addElement(new InventoryItem(GameData.getInstance().findItem("Shield"), 0));
		party().gold = 33;
		party().setFlag(1);
		// The saved Party object is kept so it can be compared with the loaded one, which must be
		// a different object.
		Party saved = party();
		command(map(), "Save");
		assertEquals("Saved", getField(current(), "title"));
		command(current(), "OK");

		// After the restart the map offers Load, because a save now exists.
		restart();
		assertTrue(hasCommand(map(), "Load"));
		command(map(), "Load");
		Party loaded = party();
		assertNotSame(saved, loaded);
		assertSame(loaded, map().gameState);
		assertEquals(2, loaded.location.id);
		assertEquals(11, loaded.playerX);
		assertEquals(8, loaded.playerY);
		assertEquals(33, loaded.gold);
		assertTrue(loaded.hasFlag(1));
		assertEquals("Shield", ((InventoryItem) loaded.items.elementAt(0)).getName());
		// The values are joined into one string per group, so a failure shows every differing stat
		// at once.
		for (int i = 0; i < 3; i++) {
			Hero a = (Hero) saved.party.elementAt(i), b = (Hero) loaded.party.elementAt(i);
			assertEquals(a.getName(), b.getName());
			assertEquals(a.getStrength() + " " + a.getAccuracy() + " " + a.getConstitution() + " " + a.getIntelligence(),
					b.getStrength() + " " + b.getAccuracy() + " " + b.getConstitution() + " " + b.getIntelligence());
			assertEquals(a.getClassId(), b.getClassId());
			assertEquals(a.getLevel() + " " + a.getXp() + " " + a.getHp() + "/" + a.getMaxHp() + " " + a.getMp() + "/" + a.getMaxMp(),
					b.getLevel() + " " + b.getXp() + " " + b.getHp() + "/" + b.getMaxHp() + " " + b.getMp() + "/" + b.getMaxMp());
			assertEquals(a.getMainHand().getName(), b.getMainHand().getName());
			assertEquals(a.getOffHand().getName(), b.getOffHand().getName());
			// Whether the main and off hand hold one shared item must survive the round trip, not
			// just the names of the items.
			assertEquals(a.getMainHand() == a.getOffHand(), b.getMainHand() == b.getOffHand());
		}
		// The arrival tile stays revealed after loading. One step left (11 to 10) shows that the
		// loaded party still moves.
		assertTrue(Party.isRevealed(10, 8));
		walk(Canvas.LEFT, 1);
		assertEquals(10, loaded.playerX);
	}

	@Test
	public void saveAndTravelGoOnWhenNoStoreCanBeOpenedForWriting() throws Exception {
		MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		RecordStoreManager stores = emulator.getRecordStoreManager();
		// Only calls with a true second argument to openRecordStore fail; every other call, reads
		// included, goes to the real manager.
		RecordStoreManager full = proxy(RecordStoreManager.class, stores, (method, args) -> {
			if (method.getName().equals("openRecordStore") && (Boolean) args[1]) {
				throw new RecordStoreFullException();
			}
			return NOT_HANDLED;
		});
		// The real emulator is put back in finally so that later tests use working stores even if
		// an assertion fails.
		MIDletBridge.setMicroEmulator(proxy(MicroEmulator.class, emulator,
				(method, args) -> method.getName().equals("getRecordStoreManager") ? full : NOT_HANDLED));
		try {
			// Saving shows an alert instead of failing outright. Travel to map 2, which needs a
			// store opened for writing, must still succeed.
			command(map(), "Save");
			assertTrue(current() instanceof Alert);
			command(current(), "OK");
			walk(Canvas.RIGHT, 4);
			command(map(), "Go");
			command(current(), "Yes");
			assertEquals(2, party().location.id);
		} finally {
			MIDletBridge.setMicroEmulator(emulator);
		}
	}

	/**
	 * NOT_HANDLED is compared by identity, so a handler can still return null as a real answer.
	 */
	private static final Object NOT_HANDLED = new Object();

	private interface Handler {
		/**
		 * Returns either the answer for the call or NOT_HANDLED to pass the call on to the target.
		 */
		Object handle(Method method, Object[] args) throws Exception;
	}

	/** The host object with the calls that handler answers changed. */
	private static <T> T proxy(Class<T> type, T target, Handler handler) {
		// Each call goes to the handler first. On NOT_HANDLED the call is passed on to the target.
		// The target's own exception is unwrapped from InvocationTargetException so that callers
		// see it unchanged.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			Object result = handler.handle(method, args);
			if (result != NOT_HANDLED) {
				return result;
			}
			try {
				return method.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}));
	}

	@Test
	public void eachMapKeepsWhatWasSeenThere() throws Exception {
		// Tile 11,12 is revealed at the start on map 1. It must still be revealed after a round
		// trip through map 2, while 2,2 must not be.
		assertTrue(Party.isRevealed(11, 12));
		walk(Canvas.RIGHT, 4);
		command(map(), "Go");
		command(current(), "Yes");
		party().location.spawnRate = 0;
		walk(Canvas.UP, 2);
		command(map(), "Go");
		command(current(), "Yes");
		assertTrue(Party.isRevealed(11, 12));
		assertFalse(Party.isRevealed(2, 2));
	}

	@Test
	public void newOverASavedGameAsksBeforeErasingIt() throws Exception {
		// A save followed by a restart gives New something to erase.
		command(map(), "Save");
		command(current(), "OK");
		restart();
		BattleCanvas canvas = map();
		command(canvas, "New");
		// Answering "No" keeps the canvas on screen and leaves the save loadable.
		command(current(), "No");
		assertSame(canvas, current());
		assertTrue(midlet.loadGame());
		command(canvas, "New");
		// Answering "Yes" shows the Welcome alert. After that nothing loads and no record store
		// remains.
		command(current(), "Yes");
		assertEquals("Welcome", getField(current(), "title"));
		command(current(), "OK");
		assertSame(canvas, current());
		assertFalse(midlet.loadGame());
		String[] stores = RecordStore.listRecordStores();
		assertTrue(stores == null || stores.length == 0);
	}

	@Test
	public void pauseThenStartShowsTheScreenOfThePause() throws Exception {
		command(map(), "Party");
		Displayable partyScreen = current();
		assertTrue(partyScreen instanceof List);
		BattleCanvas canvas = map();
		// The party list is open when the pause comes. Setting the canvas while paused must not
		// decide what the resume shows.
		onEventThread(() -> midlet.pauseApp());
		onEventThread(() -> midlet.setScreen(canvas));
		onEventThread(() -> startApp());
		assertSame(partyScreen, current());
		assertSame(canvas, map());
		assertFalse(current() instanceof Alert);
	}
}
