/*
 * Drives the game board in a 240 by 320 host started once for the class, so every test begins on
 * the idle board and must leave it idle or on the menu. Tests write letters straight into the
 * grid, act through GameHost's taps and keys, and wait on the canvas's mode, phase, tick and
 * score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BoardTest {
	private static final int LEFT_SOFT_KEY = -6;

	private static final int RIGHT_SOFT_KEY = -7;

	@BeforeClass
	public static void startGame() {
		GameHost.start(240, 320);
	}

	@Before
	public void idleBoard() {
		// Mode 0 is the menu, as after the home test; a new game starts from it.
		if (GameHost.canvas.mode == 0) {
			GameHost.newGame();
		}
		GameHost.waitForIdle();
	}

	private static char letter(int row, int col) {
		return ((char[][]) GameHost.get(GameHost.canvas, "grid"))[row][col];
	}

	@Test
	public void aNewGameShowsTheBoardUnderTheOverlayUntilFire() {
		GameHost.key(RIGHT_SOFT_KEY);
		GameHost.waitForMenu();
		GameHost.tap(GameHost.screen.playButton);
		WordBlastCanvas canvas = GameHost.canvas;
		assertEquals(5, canvas.mode);
		GameHost.waitFor("the overlay", () -> canvas.overlayImage != null);
		assertTrue(Character.isUpperCase(letter(5, 4)));
		// Waits some frames, as newGame does, before a tap dismisses the overlay.
		GameHost.waitFor("the first frames", () -> canvas.tick > 15);
		GameHost.tap(120, 160);
		GameHost.waitForIdle();
	}

	@Test
	public void neighboursSwapAfterTheSlideAndADiagonalPairIsDropped() {
		// AB sits over CD; (0,0) and (0,1) are side by side, so the second tap starts the slide,
		// phase 1, and the letters trade places once idle.
		GameHost.setLetters(0, "AB");
		GameHost.setLetters(1, "CD");
		GameHost.tap(GameHost.cellX(0), GameHost.cellY(0));
		GameHost.tap(GameHost.cellX(1), GameHost.cellY(0));
		assertEquals(1, GameHost.phase());
		GameHost.waitForIdle();
		assertEquals('B', letter(0, 0));
		assertEquals('A', letter(0, 1));

		// A diagonal pair is dropped at once, clearing phase and selection and moving nothing.
		GameHost.tap(GameHost.cellX(0), GameHost.cellY(0));
		GameHost.tap(GameHost.cellX(1), GameHost.cellY(1));
		assertEquals(0, GameHost.phase());
		assertEquals((byte) 0, GameHost.get(GameHost.canvas, "selCount"));
		assertEquals('B', letter(0, 0));
		assertEquals('D', letter(1, 1));

		GameHost.set(GameHost.canvas, "pointerX", GameHost.cellX(0));
		// Still inside row 1's 40 px cell; 5 picks C, 6 moves onto D and 5 swaps them.
		GameHost.set(GameHost.canvas, "pointerY", GameHost.cellY(1) + 10);
		GameHost.key(Canvas.KEY_NUM5);
		GameHost.key(Canvas.KEY_NUM6);
		GameHost.key(Canvas.KEY_NUM5);
		GameHost.waitForIdle();
		assertEquals('D', letter(1, 0));
		assertEquals('C', letter(1, 1));
	}

	@Test
	public void theKeypadPicksAlongThePointerAndFireSubmits() {
		WordBlastCanvas canvas = GameHost.canvas;
		// 5 picks C, each 6 adds A then T, and the second 5 submits: 3 letters at 10 points take
		// the score from 0 to 30.
		GameHost.setLetters(2, "CAT");
		GameHost.set(canvas, "pointerX", GameHost.cellX(0));
		GameHost.set(canvas, "pointerY", GameHost.cellY(2) + 10);
		canvas.score = 0;
		GameHost.key(Canvas.KEY_NUM5);
		GameHost.key(Canvas.KEY_NUM6);
		GameHost.key(Canvas.KEY_NUM6);
		assertEquals((byte) 3, GameHost.get(canvas, "selCount"));
		GameHost.key(Canvas.KEY_NUM5);
		GameHost.waitFor("the word to score", () -> canvas.score == 30);
		GameHost.waitForIdle();
	}

	@Test
	public void aKeyReleasedBeforeItsFrameStillActsAndIsReleasedOnce() {
		WordBlastCanvas canvas = GameHost.canvas;
		GameHost.set(canvas, "pointerX", GameHost.cellX(0));
		GameHost.set(canvas, "pointerY", GameHost.cellY(0) + 10);
		// Press and release are queued with no frame awaited between them; the move still happens,
		// from cellX(0) 28 to cellX(1) 68.
		GameHost.input().keyPressed(Canvas.KEY_NUM6);
		GameHost.input().keyReleased(Canvas.KEY_NUM6);
		GameHost.waitFor("the quick move", () -> GameHost.get(canvas, "pointerX").equals(GameHost.cellX(1)));

		GameHost.input().keyPressed(Canvas.KEY_NUM5);
		GameHost.input().keyReleased(Canvas.KEY_NUM5);
		GameHost.waitFor("the quick pick", () -> GameHost.get(canvas, "selCount").equals((byte) 1));
		GameHost.key(Canvas.KEY_NUM6);
		assertEquals("the move's release submits nothing", 2, GameHost.phase());
		GameHost.key(Canvas.KEY_NUM5);
		GameHost.waitForIdle();
	}

	@Test
	public void reloadCostsTenPointsButNeverGoesBelowZero() {
		WordBlastCanvas canvas = GameHost.canvas;
		canvas.score = 5;
		// 5 minus the 10-point cost would be -5, so the score stops at 0, and the board is in
		// phase 5 at once.
		GameHost.key(LEFT_SOFT_KEY);
		assertEquals(0, canvas.score);
		assertEquals(5, GameHost.phase());
		GameHost.waitForIdle();
		assertTrue("one letter a frame", canvas.tick > 30);

		canvas.score = 25;
		// Star and the reload button each cost 10: 25 to 15, then 5.
		GameHost.key(Canvas.KEY_STAR);
		GameHost.waitForIdle();
		TouchButton reload = (TouchButton) GameHost.get(canvas, "reloadButton");
		GameHost.tap(reload.x + 20, reload.y + 20);
		GameHost.waitFor("the reload", () -> canvas.score == 5);
		GameHost.waitForIdle();
	}

	@Test
	public void homeAndHidingTheIdleBoardGoToTheMenu() {
		WordBlastCanvas canvas = GameHost.canvas;
		// The host's player closes itself once it is stopped, so this one records what is called.
		Vector<String> calls = new Vector<>();
		canvas.soundPlayer = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(),
				new Class<?>[] { Player.class }, (player, method, args) -> {
					calls.add(method.getName());
					return null;
				});
		// Home from the idle board must also release the canvas's background and close its sound
		// player.
		GameHost.key(Canvas.KEY_POUND);
		GameHost.waitForMenu();
		assertTrue(GameHost.screen.resumeEnabled);
		assertNull(GameHost.get(canvas, "background"));
		assertTrue("the sound player is closed", calls.contains("close"));

		GameHost.tap(GameHost.screen.resumeButton);
		TouchButton home = (TouchButton) GameHost.get(canvas, "homeButton");
		GameHost.tap(home.x + 20, home.y + 20);
		GameHost.waitForMenu();

		GameHost.tap(GameHost.screen.resumeButton);
		// Another displayable replacing the canvas sends the game to the menu; the canvas is shown
		// again for the next test's setup.
		GameHost.midlet.display.setCurrent(new Form("call"));
		GameHost.waitForMenu();
		GameHost.midlet.display.setCurrent(canvas);
	}

	@Test
	public void aBlastPlaysTheSoundOnlyWhenSoundIsOn() {
		WordBlastCanvas canvas = GameHost.canvas;
		// With sound off no player is created; with it on a blast sets one.
		canvas.soundPlayer = null;
		GameHost.screen.soundOn = false;
		GameHost.playWord("CAT");
		assertNull(canvas.soundPlayer);

		GameHost.screen.soundOn = true;
		GameHost.playWord("CAT");
		assertNotNull(canvas.soundPlayer);
	}
}
