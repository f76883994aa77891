/*
 * Drives ScreenController's menu, settings, help and info screens through the canvas's keys and
 * pointer events. Each test starts on the menu with Resume not offered and the focus on Play, so
 * every test must end on the menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
	private static final int RIGHT_SOFT_KEY = -7;

	@BeforeClass
	public static void startGame() {
		GameHost.start(240, 320);
	}

	@Before
	public void backToMenu() {
		GameHost.waitForMenu();
		GameHost.screen.resumeEnabled = false;
		GameHost.screen.menuFocus = 1;
	}

	@Test
	public void keysMoveTheFocusAndFireOpensTheFocusedScreen() {
		ScreenController screen = GameHost.screen;
		// Up from Play, focus 1, falls to 0, below the lowest item while Resume is hidden, and
		// wraps to Exit, 5; down from 5 wraps back to 1.
		GameHost.key(Canvas.KEY_NUM2);
		assertEquals("up from Play skips Resume while it is not offered", 5, screen.menuFocus);
		GameHost.key(Canvas.KEY_NUM8);
		assertEquals(1, screen.menuFocus);
		// Down to Settings, 2, and fire opens it; the right soft key returns.
		GameHost.key(Canvas.KEY_NUM8);
		GameHost.key(Canvas.KEY_NUM5);
		assertEquals(2, screen.state);
		GameHost.key(RIGHT_SOFT_KEY);
		assertEquals(1, screen.state);

		screen.resumeEnabled = true;
		// With Resume offered, two ups from 2 reach 0.
		GameHost.key(Canvas.KEY_NUM2);
		GameHost.key(Canvas.KEY_NUM2);
		assertEquals("Resume is reached once it is offered", 0, screen.menuFocus);
	}

	@Test
	public void aButtonActsOnlyWhenReleasedOverIt() {
		ScreenController screen = GameHost.screen;
		// The press alone moves the focus to Help, 3; releasing off the button at (5, 5) does
		// nothing but return the button to normal.
		GameHost.input().pointerPressed(screen.helpButton.x + 5, screen.helpButton.y + 5);
		GameHost.flush();
		assertEquals(3, screen.menuFocus);
		GameHost.input().pointerReleased(5, 5);
		GameHost.flush();
		assertEquals(1, screen.state);
		assertEquals(0, screen.helpButton.state);

		GameHost.tap(screen.helpButton);
		assertEquals(3, screen.state);
		GameHost.tap(screen.backButton);
		assertEquals(1, screen.state);
	}

	@Test
	public void settingsFlipByFireAndByTap() {
		ScreenController screen = GameHost.screen;
		GameHost.tap(screen.settingsButton);
		assertEquals(2, screen.state);
		screen.settingsFocus = 0;
		// Fire flips sound off; 8 moves the focus to vibration and fire flips it.
		GameHost.key(Canvas.KEY_NUM5);
		assertFalse(screen.soundOn);
		GameHost.key(Canvas.KEY_NUM8);
		GameHost.key(Canvas.KEY_NUM5);
		assertFalse(screen.vibrationOn);

		// The off buttons, drawn while a setting is off, flip it back; taps leave settingsFocus
		// where the keys put it.
		GameHost.tap(screen.soundOffButton);
		assertTrue(screen.soundOn);
		GameHost.tap(screen.vibrationOffButton);
		assertTrue(screen.vibrationOn);
		assertEquals(1, screen.settingsFocus);
		GameHost.tap(screen.backButton);
		assertEquals(1, screen.state);
	}

	@Test
	public void helpScrollsByDragAndKeysBetweenItsEnds() {
		ScreenController screen = GameHost.screen;
		HelpPanel panel = screen.helpPanel;
		GameHost.tap(screen.helpButton);
		assertTrue("the text is longer than its panel", panel.scrollable);
		int top = panel.y;
		int bottom = panel.y - (screen.helpLineCount * FontSet.lineHeight - panel.height);
		assertEquals(top, panel.textY);
		// 2 at the top is held there; 8 moves the text up one line.
		GameHost.key(Canvas.KEY_NUM2);
		assertEquals(top, panel.textY);
		GameHost.key(Canvas.KEY_NUM8);
		assertEquals(top - FontSet.lineHeight, panel.textY);

		// panel.y + 200 must fall inside the panel; the drag 1000 px up overshoots the range and
		// is held at bottom.
		GameHost.input().pointerPressed(panel.x + 10, panel.y + 200);
		GameHost.input().pointerDragged(panel.x + 10, panel.y - 800);
		GameHost.input().pointerReleased(panel.x + 10, panel.y - 800);
		GameHost.flush();
		assertEquals(bottom, panel.textY);
		GameHost.key(Canvas.KEY_NUM8);
		assertEquals(bottom, panel.textY);
		// After the release ends the drag, a bare drag must not move the text.
		GameHost.input().pointerDragged(panel.x + 10, panel.y + 800);
		GameHost.flush();
		assertEquals("a drag ends with the release", bottom, panel.textY);
		GameHost.key(Canvas.KEY_NUM2);
		assertEquals(bottom + FontSet.lineHeight, panel.textY);

		GameHost.key(RIGHT_SOFT_KEY);
		assertEquals(1, screen.state);
	}

	@Test
	public void infoShowsItsImageAndGoesBack() {
		ScreenController screen = GameHost.screen;
		screen.menuFocus = 4;
		GameHost.key(Canvas.KEY_NUM5);
		assertEquals(4, screen.state);
		assertNotNull(screen.infoImage);
		GameHost.key(RIGHT_SOFT_KEY);
		assertEquals(1, screen.state);
	}

	@Test
	public void playThenHomeThenResumeShowsTheSameGame() {
		WordBlastCanvas canvas = GameHost.canvas;
		canvas.score = 50;
		// newGame resets the 50 to 0; the grid's 6 rows are copied to compare after Resume.
		GameHost.newGame();
		assertEquals(0, canvas.score);
		canvas.score = 40;
		char[][] grid = (char[][]) GameHost.get(canvas, "grid");
		char[][] letters = new char[6][];
		for (int row = 0; row < 6; row++) {
			letters[row] = (char[]) grid[row].clone();
		}

		GameHost.key(RIGHT_SOFT_KEY);
		GameHost.waitForMenu();
		assertTrue(GameHost.screen.resumeEnabled);
		GameHost.tap(GameHost.screen.resumeButton);
		assertEquals(1, canvas.mode);
		assertEquals(40, canvas.score);
		for (int row = 0; row < 6; row++) {
			assertArrayEquals(letters[row], grid[row]);
		}
		// Leaves the game for the menu, which the next test's setup waits for.
		GameHost.key(RIGHT_SOFT_KEY);
	}
}
