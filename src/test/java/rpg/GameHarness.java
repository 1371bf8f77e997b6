package rpg;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.BattleCanvas;
import unnamed.Party;

/**
 * Runs RpgMidlet in MicroEmulator's headless mode and drives it as a player does: commands by
 * label and keys, on the emulator's event thread.
 */
public abstract class GameHarness {
	protected static RpgMidlet midlet;

	protected static Display display;

	protected static synchronized void launch() throws Exception {
		// The MIDlet is started once and shared by all tests, since midlet is static.
		if (midlet == null) {
			Headless.main(new String[] { "--usesystemclassloader", "rpg.RpgMidlet" });
			// Waits up to 200 × 50 ms = 10 s for the emulator to start the MIDlet.
			for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++) {
				Thread.sleep(50);
			}
			midlet = (RpgMidlet) MIDletBridge.getCurrentMIDlet();
			display = Display.getDisplay(midlet);
		}
	}

	/** A first start: no saves, no paused screen, a new map canvas. */
	protected void freshStart() throws Exception {
		launch();
		onEventThread(() -> {
			midlet.deleteAllSaves();
			// Without a paused screen, startApp makes a first start instead of resuming.
			setField(midlet, "pausedScreen", null);
			startApp();
		});
		waitForScreen(midlet.canvas);
	}

	/** New, then OK on the Welcome alert: the three heroes on the start map. */
	protected void newGame() throws Exception {
		freshStart();
		command(midlet.canvas, "New");
		command(current(), "OK");
		waitForScreen(midlet.canvas);
	}

	/** A new game where walking starts no random encounter. */
	protected void newQuietGame() throws Exception {
		newGame();
		party().location.spawnRate = 0;
	}

	protected void walk(int action, int steps) throws Exception {
		for (int i = 0; i < steps; i++) {
			press(map(), action);
		}
	}

	protected void startApp() {
		try {
			midlet.startApp();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected static void setField(Object target, String name, Object value) {
		try {
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected static Object getField(Object target, String name) {
		try {
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected Party party() {
		return midlet.getParty();
	}

	protected BattleCanvas map() {
		return midlet.canvas;
	}

	/** Runs the action on the emulator's event thread and waits for it. */
	protected void onEventThread(Runnable action) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The array carries a throwable out of the lambda to this thread.
		Throwable[] failure = new Throwable[1];
		display.callSerially(() -> {
			try {
				action.run();
			} catch (Throwable t) {
				failure[0] = t;
			} finally {
				done.countDown();
			}
		});
		// Fails after 30 s rather than hanging when the event thread is stuck.
		if (!done.await(30, TimeUnit.SECONDS)) {
			throw new AssertionError("event thread did not run the action");
		}
		// Exceptions are rethrown as they are. Errors, such as a failed assert, are wrapped in an
		// AssertionError.
		if (failure[0] instanceof Exception) {
			throw (Exception) failure[0];
		} else if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
		// Display.setCurrent takes effect on the event thread after the action.
		settle();
	}

	protected void settle() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// This task runs only after the tasks queued before it. Its timeout result is ignored, and
		// the short sleep gives screen changes time to apply.
		display.callSerially(done::countDown);
		done.await(30, TimeUnit.SECONDS);
		Thread.sleep(20);
	}

	protected Displayable current() throws Exception {
		// Settles first, so a pending setCurrent is already shown.
		settle();
		return display.getCurrent();
	}

	protected void waitForScreen(Displayable screen) throws Exception {
		// Waits up to 100 × 20 ms = 2 s.
		for (int i = 0; i < 100 && display.getCurrent() != screen; i++) {
			Thread.sleep(20);
		}
		if (display.getCurrent() != screen) {
			throw new AssertionError("expected " + screen + " but " + display.getCurrent() + " is shown");
		}
	}

	/** Chooses the command with this label on the screen, as a soft key does. */
	protected void command(Displayable screen, String label) throws Exception {
		Command command = findCommand(screen, label);
		if (command == null) {
			throw new AssertionError("no command " + label + " on " + screen);
		}
		CommandListener listener = (CommandListener) getListener(screen);
		// Calls the screen's listener directly, as a soft key would.
		onEventThread(() -> listener.commandAction(command, screen));
	}

	/** Selects row index of a list and chooses it. */
	protected void select(List list, int index) throws Exception {
		onEventThread(() -> {
			// Selects the row and then sends SELECT_COMMAND, as an IMPLICIT list does.
			list.setSelectedIndex(index, true);
			((CommandListener) getListener(list)).commandAction(List.SELECT_COMMAND, list);
		});
	}

	protected Command findCommand(Displayable screen, String label) {
		java.util.Vector<?> commands = (java.util.Vector<?>) callDisplayable(screen, "getCommands");
		for (Object o : commands) {
			Command c = (Command) o;
			if (label.equals(c.getLabel())) {
				return c;
			}
		}
		return null;
	}

	protected boolean hasCommand(Displayable screen, String label) {
		return findCommand(screen, label) != null;
	}

	private static Object getListener(Displayable screen) {
		return callDisplayable(screen, "getCommandListener");
	}

	private static Object callDisplayable(Displayable screen, String name) {
		try {
			// getCommands and getCommandListener are non-public methods of the emulator's
			// Displayable, so they are found by name.
			java.lang.reflect.Method method = Displayable.class.getDeclaredMethod(name);
			method.setAccessible(true);
			return method.invoke(screen);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Presses the key of a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
	protected void press(Canvas canvas, int gameAction) throws Exception {
		onEventThread(() -> {
			int key = canvas.getKeyCode(gameAction);
			try {
				// Only the canvas's own class is searched, so it must declare keyPressed itself.
				java.lang.reflect.Method m = canvas.getClass().getDeclaredMethod("keyPressed", int.class);
				m.setAccessible(true);
				m.invoke(canvas, key);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
