/*
 * Launches the game at 240 by 320, checks it opens on the canvas in mode 0 and state 0, and
 * reaches the menu after more than 60 ticks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
	@Test
	public void startsOnTheSplashAndShowsTheMenuAfterIt() {
		GameHost.start(240, 320);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof WordBlastMidlet);
		assertTrue(GameHost.canvas.isShown());
		assertEquals(0, GameHost.canvas.mode);
		assertEquals(0, GameHost.screen.state);
		GameHost.waitForMenu();
		assertTrue(GameHost.canvas.tick > 60);
	}
}
