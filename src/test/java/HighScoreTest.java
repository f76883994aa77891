/*
 * Checks that a word's score raises the high score only when it goes past it, and that Exit keeps
 * it for a new MIDlet in the same host, whose record store lives in memory.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class HighScoreTest {
	@BeforeClass
	public static void startGame() {
		GameHost.start(240, 320);
	}

	/**
	 * Plays "cat", 30 points, on a game that has score points before it.
	 */
	private static void playCat(int score) {
		if (GameHost.canvas.mode != 1) {
			GameHost.newGame();
		}
		GameHost.waitForIdle();
		GameHost.canvas.score = score;
		GameHost.playWord("CAT");
	}

	@Test
	public void aScoreRaisesTheHighScoreOnlyPastIt() {
		// 0 + 30 stays under 100; 90 + 30 is 120.
		GameHost.midlet.highScore = 100;
		playCat(0);
		assertEquals(100, GameHost.midlet.highScore);
		playCat(90);
		assertEquals(120, GameHost.midlet.highScore);
	}

	@Test
	public void exitKeepsTheHighScoreForTheNextStart() {
		WordBlastMidlet first = GameHost.midlet;
		first.highScore = 0;
		playCat(40);
		assertEquals(70, first.highScore);

		GameHost.key(-7);
		GameHost.waitForMenu();
		TouchButton exit = GameHost.screen.exitButton;
		GameHost.input().pointerPressed(exit.x + 2, exit.y + 2);
		GameHost.input().pointerReleased(exit.x + 2, exit.y + 2);
		GameHost.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != first);

		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		// initMIDlet starts a new instance in the same host; it must read 70, 40 + 30, back from
		// the record store.
		GameHost.attach();
		assertNotSame(first, GameHost.midlet);
		assertEquals(70, GameHost.midlet.highScore);
	}
}
