/*
 * All tests share one game started once and play words through GameHost, reading the score, the
 * grid and the dictionary's loaded list from the canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class WordTest {
	@BeforeClass
	public static void startGame() {
		GameHost.start(240, 320);
		GameHost.newGame();
	}

	@Before
	public void clearScore() {
		// Waits for the board to settle, then zeroes the score so each test's totals count only
		// its own words.
		GameHost.waitForIdle();
		GameHost.canvas.score = 0;
	}

	@Test
	public void aWordScoresItsTilesBlastAndTheLettersAboveFall() {
		GameHost.setLetters(1, "QXZ");
		GameHost.playWord("CAT");
		assertEquals(30, GameHost.canvas.score);
		char[][] grid = (char[][]) GameHost.get(GameHost.canvas, "grid");
		assertEquals("QXZ", new String(grid[0], 0, 3));
		assertEquals(0, grid[6][0]);
	}

	@Test
	public void theReverseIsAcceptedAndANonWordIsRefused() {
		GameHost.playWord("TAC");
		assertEquals(30, GameHost.canvas.score);

		// QXZ is refused, so the score stays 30, the selection empties and row 0 keeps its
		// letters.
		GameHost.playWord("QXZ");
		assertEquals(30, GameHost.canvas.score);
		assertEquals((byte) 0, GameHost.get(GameHost.canvas, "selCount"));
		assertEquals("QXZ", new String(((char[][]) GameHost.get(GameHost.canvas, "grid"))[0], 0, 3));
	}

	@Test
	public void aWordOfAnotherLetterIsCheckedInThatLettersList() {
		GameHost.playWord("CAT");
		GameHost.playWord("DOG");
		assertEquals(60, GameHost.canvas.score);
		// The list now begins with a d word, so DOG was checked against its own letter's list.
		Vector words = ((WordDictionary) GameHost.get(GameHost.canvas, "dictionary")).words;
		assertTrue(((String) words.elementAt(0)).startsWith("d"));
		assertTrue(words.contains("dog"));
	}
}
