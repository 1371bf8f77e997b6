/*
 * Checks that a fresh start shows the map canvas offering New but not Load, with the player at
 * 4,3.
 */
package rpg;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameHarness {
	@Test
	public void startShowsTheMapWithNew() throws Exception {
		freshStart();
		assertSame(midlet.canvas, current());
		assertTrue(hasCommand(midlet.canvas, "New"));
		assertFalse(hasCommand(midlet.canvas, "Load"));
		assertEquals(4, midlet.canvas.gameState.playerX);
		assertEquals(3, midlet.canvas.gameState.playerY);
	}
}
