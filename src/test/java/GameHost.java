import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host, as the phone starts it, and drives the
 * canvas through its own input methods.
 */
final class GameHost {
	static WordBlastMidlet midlet;

	static WordBlastCanvas canvas;

	static ScreenController screen;

	static void start(int width, int height) {
		Headless.main(new String[] { "--resizableDevice", "" + width, "" + height, "--rms", "memory",
				"--appclassloader", "system", "WordBlastMidlet" });
		attach();
	}

	/**
	 * Takes the MIDlet that the host is running now.
	 */
	static void attach() {
		midlet = (WordBlastMidlet) MIDletBridge.getCurrentMIDlet();
		waitFor("the canvas to be shown", () -> midlet.display.getCurrent() != null);
		canvas = (WordBlastCanvas) midlet.display.getCurrent();
		screen = canvas.screen;
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			sleep(5);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The host's input, which queues each event for the display's thread, as the phone's keypad
	 * and screen do.
	 */
	static DisplayAccess input() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/**
	 * Waits until the display's thread has handled every event queued so far.
	 */
	static void flush() {
		CountDownLatch handled = new CountDownLatch(1);
		midlet.display.callSerially(handled::countDown);
		try {
			assertTrue("the display's events are handled", handled.await(10, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Presses a key, lets one frame take it, and releases it.
	 */
	static void key(int code) {
		input().keyPressed(code);
		flush();
		waitFor("the key to be taken", () -> canvas.pendingKey == 0);
		input().keyReleased(code);
		flush();
	}

	static void tap(int x, int y) {
		input().pointerPressed(x, y);
		input().pointerReleased(x, y);
		flush();
	}

	static void tap(TouchButton button) {
		tap(button.x + 2, button.y + 2);
	}

	/**
	 * Presses the first cell, drags over the others and lets go on the last; cells are {row, col}.
	 */
	static void drag(int[][] cells) {
		input().pointerPressed(cellX(cells[0][1]), cellY(cells[0][0]));
		for (int i = 1; i < cells.length; i++) {
			// The host merges drag events still waiting, as a finger's quick moves are.
			flush();
			input().pointerDragged(cellX(cells[i][1]), cellY(cells[i][0]));
		}
		input().pointerReleased(cellX(cells[cells.length - 1][1]), cellY(cells[cells.length - 1][0]));
		flush();
	}

	/**
	 * Sets the bottom row's first letters to word, drags across them, and waits until the word is
	 * checked and the board is idle again.
	 */
	static void playWord(String word) {
		setLetters(0, word);
		int[][] cells = new int[word.length()][];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = new int[] { 0, i };
		}
		drag(cells);
		waitFor("the check", () -> phase() == 3 || phase() == 4);
		waitForIdle();
	}

	static int phase() {
		return (Integer) get(canvas, "phase");
	}

	/**
	 * The middle of a board cell: columns from x 8, rows up from y 231, 40 px apart.
	 */
	static int cellX(int col) {
		return 8 + col * 40 + 20;
	}

	static int cellY(int row) {
		return 231 - row * 40 + 20;
	}

	static void waitForMenu() {
		waitFor("the menu", () -> canvas.mode == 0 && screen.state == 1);
	}

	/**
	 * From the menu, starts a new game and waits for the idle board.
	 */
	static void newGame() {
		waitForMenu();
		tap(screen.playButton);
		waitFor("the start overlay", () -> canvas.mode == 5 && canvas.tick > 15);
		key(Canvas.KEY_NUM5);
		waitForIdle();
	}

	static void waitForIdle() {
		waitFor("the idle board", () -> canvas.mode == 1 && phase() == 0);
	}

	/**
	 * Sets a row's letters from column 0.
	 */
	static void setLetters(int row, String letters) {
		char[][] grid = (char[][]) get(canvas, "grid");
		for (int i = 0; i < letters.length(); i++) {
			grid[row][i] = letters.charAt(i);
		}
	}

	static Object get(Object object, String name) {
		try {
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object object, String name, Object value) {
		try {
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(object, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
