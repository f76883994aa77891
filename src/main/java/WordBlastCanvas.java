/*
 * Runs the word game on a full-screen MIDP canvas. A thread started by the constructor loops in
 * run(); each frame first acts on the one queued key in pendingKey, then advances menus,
 * animations and word checks, then asks for a repaint, and is padded to at least 35 ms. While mode
 * is 0 the menus belong to ScreenController; mode 5 shows a start overlay, and mode 1 plays on a
 * 12 by 5 letter grid whose lower six rows are on screen and whose upper six rows hold the letters
 * that drop in after a blast. Touch callbacks edit the selection directly, and keypad presses move
 * a drawn cursor and replay pointerPressed, pointerDragged and pointerReleased at its spot. paint,
 * the pointer callbacks and the menu exit in run all lock the canvas, and input, updates and the
 * game drawing are skipped unless the canvas is exactly 240 pixels wide.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class WordBlastCanvas extends Canvas implements Runnable {
	/**
	 * Owning MIDlet; its display is used for vibration and its highScore is raised whenever the
	 * running score passes it.
	 */
	WordBlastMidlet midlet;

	/**
	 * Static, so it is built once and shared by every canvas and its ScreenController; paint uses
	 * it for the scores, the popup and every tile letter.
	 */
	private static TextRenderer textRenderer;

	/**
	 * Menu and settings state (focus, toggles, sound and vibration flags); run, paint and the
	 * pointer callbacks delegate to it while mode is 0.
	 */
	ScreenController screen;

	/**
	 * run() keeps looping only while this still refers to the thread it runs on; assigning another
	 * thread or null here ends the loop at its next check.
	 */
	private Thread thread;

	/**
	 * Holds a frame's start time and then, briefly, that frame's elapsed time, which decides how
	 * long run sleeps.
	 */
	private long lastFrameTime;

	/**
	 * Top-level state read by run, paint and every input callback: 0 shows the ScreenController
	 * menus, 5 the start overlay over a dealt board, 1 the game itself; in 3 and 4 run only
	 * discards keys.
	 */
	int mode;

	/**
	 * Step of the game while mode is 1: 0 idle, 1 two tiles sliding to swap, 2 a word being
	 * traced, 3 blast then drop, 4 rejected word shown, 5 board being dealt tile by tile. Only
	 * phases 0 and 2 accept keys and most touches.
	 */
	private int phase;

	/**
	 * The only width at which the game runs; compared with getWidth() on every frame and callback,
	 * so a rotated or resized canvas pauses play.
	 */
	private int designWidth;

	/**
	 * Used with designWidth to place the board and to centre the overlay and rejection image,
	 * independent of the real height.
	 */
	private int designHeight;

	/**
	 * Single-slot queue from the input callbacks to run(): 0 means empty, a new press overwrites
	 * one not yet taken, and run clears it once acted on. Holds KEY_NUM codes or the internal
	 * soft-key values 6 and 7.
	 */
	int pendingKey = 0;

	/**
	 * Key that run last turned into a cursor press; keyReleased converts a release into
	 * pointerReleased only when this is KEY_NUM5, then clears it.
	 */
	private int lastKey;

	/**
	 * Set when a key is released before run() has taken its press; run() then does the release
	 * right after the press.
	 */
	private boolean releasePending;

	/**
	 * Internal code for the reload action (score minus 10, new board). keyPressed maps device
	 * codes ±6 and ±21 and the star key to it, and the reload touch button queues it too. The
	 * value clashes neither with 0 nor with the KEY_NUM codes 48 to 57.
	 */
	int leftSoftKey = 6;

	/**
	 * Internal code for leaving to the menu, mapped from ±7, ±22 and the pound key and queued by
	 * the home button and hideNotify.
	 */
	int rightSoftKey = 7;

	/**
	 * Frame counter incremented once per frame in run and reset to 0 when a phase or mode starts;
	 * it also serves as the swap slide offset in pixels in phase 1, the blast frame clock in phase
	 * 3, the rejection timeout in phase 4 and the number of tiles dealt in phase 5.
	 */
	int tick;

	/**
	 * Screen size captured once in the constructor; it places the home and reload buttons and the
	 * two score lines, while the grid uses the fixed design size.
	 */
	int width;

	int height;

	/**
	 * Source of every letter dealt by resetBoard and fillCell.
	 */
	private Random random;

	/**
	 * Bold large system font set before the game board is drawn.
	 */
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			Font.SIZE_LARGE);

	/**
	 * Created by loadImages and nulled by releaseResources, so its null state tells loadImages
	 * whether the game images must be loaded again.
	 */
	private TouchButton homeButton;

	/**
	 * Bottom-left button; releasing it in phase 0 queues leftSoftKey.
	 */
	private TouchButton reloadButton;

	/**
	 * Index into blastFrames drawn during the blast; 0 marks the first blast frame, where run
	 * awards the score, and it stops at the last frame.
	 */
	private byte animFrame;

	/**
	 * Game board backdrop; paint draws the board only while it is non-null, so clearing it in
	 * releaseResources blanks the board.
	 */
	private Image background;

	/**
	 * Normal tile image; its height plus one pixel sets cellSize, and its size bounds the tap
	 * target of each cell.
	 */
	private Image buttonImage;

	/**
	 * Tile image used for selected and moving cells.
	 */
	private Image buttonPressedImage;

	/**
	 * Six explosion frames drawn over the selected cells; their count also sets how many frames
	 * phase 3 spends before the drop starts.
	 */
	private Image[] blastFrames;

	/**
	 * Drawn centred over the board in phase 4 after a word is rejected.
	 */
	private Image sorryImage;

	/**
	 * Drawn centred over the board while mode is 5.
	 */
	Image overlayImage;

	/**
	 * Set by pointerReleased when a traced word of three or more letters is ready; run checks it
	 * on its next frame in phase 2 and clears it. While set, drags can no longer extend the
	 * selection.
	 */
	private boolean wordReady;

	/**
	 * Created on the first check; holds the words of one starting letter at a time and is reloaded
	 * when the next checked word starts with another letter.
	 */
	private WordDictionary dictionary;

	/**
	 * Word traced by the selection, built in selection order and lowercased; run may replace it
	 * with its reverse during the check, and its length sets the award.
	 */
	private String currentWord;

	/**
	 * Letters by [row][column], 12 rows of 5. Row 0 is the bottom row on screen; rows 0 to 5 are
	 * the visible board, and rows 6 to 11 are filled during a blast with letters that drop into
	 * the gaps, then cleared to 0.
	 */
	private char[][] grid;

	/**
	 * Vowel pool; fillCell reorders this array in place while it skips vowels that are already
	 * plentiful, so only its contents are fixed, not its order.
	 */
	private char[] vowels = { 'A', 'E', 'I', 'O', 'U' };

	/**
	 * Letters dealt with a 1 in 20 chance when no vowel was dealt.
	 */
	private char[] rareLetters = { 'Q', 'W', 'X', 'Y', 'Z' };

	/**
	 * Letters for every cell that gets neither a vowel nor a rare letter.
	 */
	private char[] consonants = { 'B', 'C', 'D', 'F', 'G', 'H', 'J', 'K', 'L',
			'M', 'N', 'P', 'R', 'S', 'T', 'V' };

	/**
	 * Left edge of column 0; column c starts at gridX + c * cellSize.
	 */
	private int gridX;

	/**
	 * Top of the tile in row 0; higher rows are drawn further up, so row r sits at gridY - r *
	 * cellSize.
	 */
	private int gridY;

	/**
	 * Distance between neighbouring tiles in both axes, one pixel more than the tile image height.
	 */
	private int cellSize;

	/**
	 * Running total; a word adds 10 per letter, and a reload takes 10 away with a floor of 0.
	 */
	int score;

	/**
	 * Score popup countdown on a 0 to 100 scale: set to 100 on a blast and lowered by 5 each
	 * frame, so it runs for 20 frames and the popup climbs 5 pixels per frame.
	 */
	private byte popupTimer;

	/**
	 * Award of the last word, shown in the popup as +value.
	 */
	private int lastWordScore;

	/**
	 * Popup anchor, midway between the smallest and largest selected column and row of the blasted
	 * word.
	 */
	private int popupX;

	private int popupY;

	/**
	 * Pixel distance a swapped tile travels in phase 1; set to cellSize when a swap starts.
	 */
	private int slideLimit;

	/**
	 * For each run of consecutive selected cells in a column, counted column by column from the
	 * bottom, the pixel distance the tiles above that run fall.
	 */
	private int[] blastLengths;

	/**
	 * Distance each run's upper tiles have fallen so far; grows by a quarter of the matching
	 * length per frame and is zeroed when the drop ends.
	 */
	private int[] blastOffsets;

	/**
	 * Selected cells in the order they were picked, with selCount entries in use; 30 slots, one
	 * per visible cell, since a cell can be selected only once.
	 */
	private byte[] selRow;

	private byte[] selCol;

	/**
	 * Number of valid selRow and selCol entries: 1 after a first tap, 2 for a swap pair, more for
	 * a traced word.
	 */
	private byte selCount;

	/**
	 * Created on the first blast with sound on and reused afterwards; releaseResources closes and
	 * drops it.
	 */
	Player soundPlayer;

	/**
	 * Cursor drawn at pointerX, pointerY for keypad play, hidden during phase 4.
	 */
	private Image pointerImage;

	/**
	 * Cursor position in pixels. Keypad moves shift it by cellSize, keeping it 20 pixels right of
	 * a column's left edge and 30 below a row's top, the spot where replayed pointer calls are
	 * tested.
	 */
	private int pointerX;

	private int pointerY;

	/**
	 * Link arrows between consecutive selected tiles: 0 horizontal, 1 vertical, 2 and 3 the two
	 * diagonals.
	 */
	private Image[] arrowImages;

	/**
	 * setFullScreenMode is called before the size is read, so the width and height taken are those
	 * after the switch; then the menus are built and the loop starts.
	 */
	public WordBlastCanvas(WordBlastMidlet app) {
		super();

		setFullScreenMode(true);

		this.midlet = app;

		this.width = super.getWidth();
		this.height = super.getHeight();

		// The board layout is fixed to 240 by 320 pixels; run and paint refuse other widths.
		this.designWidth = 240;
		this.designHeight = 320;

		// Initialize the screen controller with a shared text renderer
		if (this.screen == null) {

			if (textRenderer == null) {
				textRenderer = new TextRenderer();
			}

			this.screen = new ScreenController(this, textRenderer);
		}

		// init runs before the thread starts, so the first frame finds the menus prepared.
		this.screen.init();

		// Start the game loop thread
		this.thread = new Thread(this);
		this.thread.start();

		this.random = new Random();
	}

	/**
	 * Buzzes for 300 ms when the vibration setting is on; used on a rejected word and on each
	 * blast. Any exception from the display is swallowed, so feedback cannot stop the game loop.
	 */
	private void vibrate() {
		if (screen.vibrationOn) {
			try {
				midlet.display.vibrate(300);
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Resets and initializes the game board grid with random characters.
	 * Also sets up related components like blast progress and pointer position.
	 */
	private void resetBoard() {
	    // Phase 5 deals one tile per frame by tick, so the deal starts from 0.
	    this.tick = 0;

	    // Initialize grid and related arrays if not already created
	    if (this.grid == null) {
	        // Allocated once; later resets reuse the same arrays, and the upper six refill rows
	        // are left as they are.
	        this.grid = new char[12][5];
	        // Half the rows times the columns: 6 * 5 = 30, one slot per visible cell.
	        this.selRow = new byte[(this.grid.length >> 1) * this.grid[0].length];
	        this.selCol = new byte[this.selRow.length];
	        // One length and offset per run of selected cells; there cannot be more runs than
	        // selected cells, so 30 slots are enough.
	        this.blastLengths = new int[this.selRow.length];
	        this.blastOffsets = new int[this.selRow.length];
	    }

	    // Populate grid: 1 in 4 cells gets a vowel, otherwise 1 in 20 gets a rare letter, and rest are consonants
	    for (byte r = 0; r < (this.grid.length >> 1); r++) {
	        // Only the six visible rows are dealt.
	        for (byte c = 0; c < this.grid[r].length; c++) {
	            // nextInt() % 4 lies in -3..3, and its absolute value is 0 for one residue in
	            // four, so about 1 cell in 4 gets a vowel. About 3 in 4 times 1 in 20, 3.75%, get
	            // a rare letter.
	            if (Math.abs(this.random.nextInt() % 4) == 0) {
	                this.grid[r][c] = this.vowels[Math.abs(this.random.nextInt() % this.vowels.length)];
	            } else if (Math.abs(this.random.nextInt() % 20) == 0) {
	                this.grid[r][c] = this.rareLetters[Math.abs(this.random.nextInt() % this.rareLetters.length)];
	            } else {
	                this.grid[r][c] = this.consonants[Math.abs(this.random.nextInt() % this.consonants.length)];
	            }
	        }
	    }

	    // Set grid display offsets and cell size
	    this.gridX = 8;
	    // 231 for the 320-pixel design height: the top of the bottom row.
	    this.gridY = this.designHeight - 89;
	    // Reads buttonImage, so loadImages must have run first; setMode(5) calls them in that
	    // order.
	    this.cellSize = this.buttonImage.getHeight() + 1;

	    // Initialize cursor (pointer) position
	    this.pointerX = this.gridX + 3 * this.cellSize + 20;
	    // The cursor starts over column 3, row 2, with the same 20 and 30 pixel offsets that
	    // keypad moves keep.
	    this.pointerY = this.gridY - 2 * this.cellSize + 30;
	}

	
	/**
	 * Loads UI elements and image assets required for the game screen.
	 */
	public final void loadImages() {
	    // Loaded once per game session: releaseResources nulls homeButton, which makes the next
	    // call here load everything again.
	    if (this.homeButton == null) {
	        // A missing resource stops the loading at that point and is only printed; the images
	        // after it stay null.
	        try {
	            // Load common game elements (only if homeButton is not yet initialized)
	            this.background = Image.createImage("/res/gameBg.jpg");

	            this.buttonImage = Image.createImage("/res/button0.png");
	            this.buttonPressedImage = Image.createImage("/res/button1.png");

	            // Frames are read from 0.png to 5.png under blastanim.
	            this.blastFrames = new Image[6];
	            for (byte i = 0; i < this.blastFrames.length; i++) {
	                this.blastFrames[i] = Image.createImage("/res/blastanim/" + i + ".png");
	            }

	            // Placed from the real screen size, so they sit in the bottom corners; the reload
	            // button starts 7 pixels off the left edge.
	            this.homeButton = new TouchButton(this.width - 82, this.height - 44, "/res/homeIcon0.png",
	                    "/res/homeIcon1.png");
	            this.reloadButton = new TouchButton(-7, this.height - 46, "/res/reload0.png", "/res/reload1.png");

	            this.sorryImage = Image.createImage("/res/sorry.png");
	            this.pointerImage = Image.createImage("/res/pointer.png");
	            // Arrow files 0.png to 3.png, indexed as arrowImages describes.
	            this.arrowImages = new Image[4];
	            for (byte i = 0; i < this.arrowImages.length; i++) {
	                this.arrowImages[i] = Image.createImage("/res/" + i + ".png");
	            }
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	    }
	}
	
	/**
	 * Switches mode, doing the setup each target needs first; the new mode is assigned last, after
	 * that setup.
	 */
	public final void setMode(int mode) {
	    switch (mode) {
	        case 0: { // Return to the menu
	            // State 1 is the main menu, which paint draws while mode is 0.
	            this.screen.setState(1);
	            break;
	        }
	        case 3:
	        case 4: { // Clear tick for other states
	            this.tick = 0;
	            break;
	        }
	        // Deals a fresh board under the start overlay; paint draws it with phase 0 while mode
	        // is 5.
	        case 5: { // Initialize Game Board
	            this.loadImages();
	            this.resetBoard();
	            this.phase = 0;
	            this.tick = 0;
	            // A key queued from the menu must not count as the start press.
	            this.pendingKey = 0;

	            BackgroundTask backgroundTask = new BackgroundTask(this);
	            backgroundTask.start();
	            break;
	        }
	    }

	    this.mode = mode;
	}

	/**
	 * Fills a cell in the grid with a new random letter.
	 * Prioritizes vowels with limits per letter, otherwise adds rare or consonant letters.
	 */
	private void fillCell(int row, int col) {
	    // Stays true unless a vowel is placed, which sends the cell to the rare-or-consonant draw.
	    boolean fallbackToConsonants = true;

	    // Try to insert a vowel only if we don't already have 5 of the same in the grid
	    if (Math.abs(this.random.nextInt() % 2) == 0) {
	        // Aliases the field, so the swaps below reorder this.vowels itself; the set of vowels
	        // never changes.
	        char[] vowelPool = this.vowels;
	        // Size of the pool still open to this call; vowels found too often are swapped behind
	        // it.
	        byte availableVowels = (byte) this.vowels.length;

	        // At most five tries, one per vowel, each drawing from the shrinking front of the
	        // pool.
	        for (byte index = 0; index < vowelPool.length; index++) {
	            int randomIndex = Math.abs(this.random.nextInt() % availableVowels);
	            char selectedVowel = vowelPool[randomIndex];
	            boolean isValidChoice = true;

	            // Count how many times selectedVowel already exists in the grid
	            int occurrenceCount = 0;

	            // Counts rows 0 to grid.length >> 1 inclusive, which is 0 to 6: the visible board
	            // plus the first refill row.
	            for (byte r = 0; r <= (this.grid.length >> 1); r++) {
	                for (byte c = 0; c < this.grid[r].length; c++) {
	                    if (this.grid[r][c] == selectedVowel) {
	                        occurrenceCount++;
	                        // The fifth copy found rules the vowel out, so a vowel is dealt only
	                        // while fewer than five copies are in those rows.
	                        if (occurrenceCount > 4) {
	                            isValidChoice = false;
	                            // Setting r past the row count ends the outer loop once the inner
	                            // break runs.
	                            r = 50; // break outer loop
	                            break;
	                        }
	                    }
	                }
	            }

	            if (isValidChoice) {
	                // Assign selected vowel to the grid cell
	                this.grid[row][col] = vowelPool[randomIndex];
	                fallbackToConsonants = false;
	                break;
	            }

	            // If current vowel has exceeded allowed count, remove it by swapping with end
	            char temp = vowelPool[randomIndex];
	            // Example: with 5 open and slot 1 rejected, that vowel swaps with slot 4, and only
	            // slots 0 to 3 stay open for the next try.
	            vowelPool[randomIndex] = vowelPool[availableVowels - 1];
	            vowelPool[availableVowels - 1] = temp;
	            availableVowels--;
	        }
	    }

	    // If no vowel was assigned, insert a rare letter or fallback to consonant
	    if (fallbackToConsonants) {
	        // Half the calls skip the vowel try, and a try that rejects every vowel also lands
	        // here; then 1 cell in 20 gets a rare letter.
	        if (Math.abs(this.random.nextInt() % 20) == 0) {
	            // 1 in 20 chance for a rare letter
	            this.grid[row][col] =
	                this.rareLetters[Math.abs(this.random.nextInt() % this.rareLetters.length)];
	        } else {
	            // Fallback to a random consonant
	            this.grid[row][col] =
	                this.consonants[Math.abs(this.random.nextInt() % this.consonants.length)];
	        }
	    }
	}

	
	/**
	 * Linear search of the selection; used wherever a cell must be treated as a hole or as already
	 * picked. Refill rows can match too once the drop has moved entries there.
	 */
	private boolean isSelected(int row, int col) {
	    // Check if the current (row, col) is in the list of selected coordinates
	    boolean isInSelected = false;

	    // Loop through all selected cells (0 to selCount-1)
	    for (byte i = 0; i < this.selCount; i++) {
	        // If current row/col matches any selected row/col, mark as selected
	        if (this.selRow[i] == row && this.selCol[i] == col) {
	            isInSelected = true;
	            break; // No need to check further
	        }
	    }

	    return isInSelected; // Return whether the (row, col) is in the selection
	}

	
	/**
	 * Drops everything loadImages created, closes the sound player and empties the word list, when
	 * leaving a game for the menu. Nulling homeButton is what makes loadImages reload on the next
	 * start. grid, score and the selection arrays are kept.
	 */
	private void releaseResources() {
	    // Release the home button images and reference
	    if (this.homeButton != null) {
	        // The button's own image slots are cleared before the button itself is dropped.
	        this.homeButton.images[0] = null;
	        this.homeButton.images[1] = null;
	        this.homeButton = null;
	    }

	    // Release the background image and reference
	    this.background = null;

	    // Release the button images
	    this.buttonImage = null;
	    this.buttonPressedImage = null;

	    // Release the blast animation frames
	    if (this.blastFrames != null) {
	        for (byte i = 0; i < this.blastFrames.length; i++) {
	            this.blastFrames[i] = null;
	        }
	    }

	    // Release the reload button images and reference
	    if (this.reloadButton != null) {
	        this.reloadButton.images[0] = null;
	        this.reloadButton.images[1] = null;
	        this.reloadButton = null;
	    }

	    // Release the sorry image
	    this.sorryImage = null;

	    // Release the pointer image
	    this.pointerImage = null;

	    // Release the sound player if it exists
	    if (this.soundPlayer != null) {
	        try {
	            // Any exception from stop is ignored, so the close below still runs.
	            this.soundPlayer.stop(); // Stop the sound if it is playing
	        } catch (Exception ex) {
	        }
	        this.soundPlayer.close(); // Free its media and stream; the next blast makes a new one
	        this.soundPlayer = null; // Release the sound player reference
	    }

	    // Clear the dictionary data if it exists
	    if (this.dictionary != null) {
	        // An empty list also makes the next word check load the words for its own first
	        // letter.
	        this.dictionary.words.removeAllElements();
	        this.dictionary.words.setSize(0);
	    }

	    // Perform garbage collection to free up memory
	    System.gc();
	    System.gc();
	}

	/**
	 * Game loop run on the thread the constructor starts. Each frame has two halves: the first
	 * acts on pendingKey by mode and phase, the second advances timers and animations. Both are
	 * skipped while the width differs from 240, but the sleep still paces the loop.
	 */
	public final void run() {
	    Thread localThread = Thread.currentThread();

	    while (localThread == this.thread) {
	        this.lastFrameTime = System.currentTimeMillis();

	        try {
	            // Check if the canvas width equals the design width
	            if (super.getWidth() == this.designWidth) {
	                // Advanced before input and update, so a phase that resets tick to 0 sees 1 on
	                // its next frame.
	                this.tick++;

	                switch (this.mode) {
	                    case 0: {
	                        // Process input for the initial mode
	                        this.screen.handleKey(this.pendingKey);
	                        this.pendingKey = 0; // Reset key after processing
	                        break;
	                    }
	                    case 1: {
	                        // Check if the canvas is visible
	                        if (!this.isShown()) {
	                            // Leaving the screen is treated as hiding the canvas: in phase 0
	                            // it queues the right soft key, which the check just below turns
	                            // into a return to the menu in this same frame.
	                            this.hideNotify();
	                        }

	                        // Keys are taken only in phases 0 and 2; in other phases a key stays
	                        // queued until a release drops it, or until the phase returns to 0 or
	                        // 2 while it is still held.
	                        switch (this.phase) {
	                            case 0:
	                            case 2: {
	                                // Check if the key is the right soft key
	                                if (this.pendingKey == this.rightSoftKey) {
	                                    // Handle the right soft key press
	                                    // The images are freed and the menu shown under the
	                                    // canvas's lock, which paint and the pointer callbacks
	                                    // hold, so they see the whole board or the menu.
	                                    synchronized (this) {
	                                        this.releaseResources();
	                                        // From now on the menu offers Resume.
	                                        this.screen.resumeEnabled = true;
	                                        this.setMode(0);
	                                    }
	                                    this.pendingKey = 0;
	                                } 
	                                // Check if the key is the left soft key
	                                else if (this.pendingKey == this.leftSoftKey) {
	                                    // Reload costs 10 points and never goes below 0: a score
	                                    // of 6 becomes 0.
	                                    this.score -= 10;

	                                    if (this.score < 0) {
	                                        this.score = 0;
	                                    }

	                                    // Phase 5 redeals visibly: resetBoard sets tick to 0, and
	                                    // paint shows one more tile each frame until all 30 are
	                                    // down.
	                                    this.phase = 5;
	                                    this.resetBoard();
	                                    this.pendingKey = 0;
	                                } 
	                                // Check if the key is key number '2' (Up)
	                                else if (this.pendingKey == Canvas.KEY_NUM2) {
	                                    // With nothing selected the cursor roams freely and wraps
	                                    // from the top row to the bottom one.
	                                    if (this.selCount == 0) {
	                                        this.pointerY -= this.cellSize; // Move up the pointer
	                                        // Above row 5 (gridY - 5 * cellSize + 30) it wraps to
	                                        // row 0 (gridY + 30).
	                                        if (this.pointerY < this.gridY
	                                                - (((this.grid.length >> 1) - 1) * this.cellSize) + 30) {
	                                            this.pointerY = this.gridY - (0 * this.cellSize) + 30;
	                                        }
	                                    } else if (this.pointerY > this.gridY
	                                            - (((this.grid.length >> 1) - 1) * this.cellSize) + 30) {
	                                        // With a selection in progress the cursor stops at the
	                                        // edge instead of wrapping, and each step is replayed
	                                        // as a drag, so the cell under it joins the selection
	                                        // if pointerDragged allows it.
	                                        this.pointerY -= this.cellSize;
	                                        this.pointerDragged(this.pointerX, this.pointerY);
	                                    }
	                                    this.pendingKey = 0;
	                                } 
	                                // Check if the key is key number '8' (Down)
	                                else if (this.pendingKey == Canvas.KEY_NUM8) {
	                                    if (this.selCount == 0) {
	                                        this.pointerY += this.cellSize; // Move down the pointer
	                                        // Below row 0 it wraps to row 5.
	                                        if (this.pointerY > this.gridY - (0 * this.cellSize) + 30) {
	                                            this.pointerY = this.gridY
	                                                    - (((this.grid.length >> 1) - 1) * this.cellSize) + 30;
	                                        }
	                                    } else if (this.pointerY < this.gridY - (0 * this.cellSize) + 30) {
	                                        this.pointerY += this.cellSize;
	                                        this.pointerDragged(this.pointerX, this.pointerY);
	                                    }
	                                    this.pendingKey = 0;
	                                } 
	                                // Check if the key is key number '4' (Left)
	                                else if (this.pendingKey == Canvas.KEY_NUM4) {
	                                    if (this.selCount == 0) {
	                                        this.pointerX -= this.cellSize; // Move left the pointer
	                                        // Left of column 0 it wraps to column 4.
	                                        if (this.pointerX < this.gridX + (0 * this.cellSize) + 20) {
	                                            this.pointerX = this.gridX
	                                                    + ((this.grid[0].length - 1) * this.cellSize) + 20;
	                                        }
	                                    } else if (this.pointerX > this.gridX + (0 * this.cellSize) + 20) {
	                                        this.pointerX -= this.cellSize;
	                                        this.pointerDragged(this.pointerX, this.pointerY);
	                                    }
	                                    this.pendingKey = 0;
	                                } 
	                                // Check if the key is key number '6' (Right)
	                                else if (this.pendingKey == Canvas.KEY_NUM6) {
	                                    if (this.selCount == 0) {
	                                        this.pointerX += this.cellSize; // Move right the pointer
	                                        // Right of column 4 it wraps to column 0.
	                                        if (this.pointerX > this.gridX
	                                                + ((this.grid[0].length - 1) * this.cellSize) + 20) {
	                                            this.pointerX = this.gridX + (0 * this.cellSize) + 20;
	                                        }
	                                    } else if (this.pointerX < this.gridX
	                                            + ((this.grid[0].length - 1) * this.cellSize) + 20) {
	                                        this.pointerX += this.cellSize;
	                                        this.pointerDragged(this.pointerX, this.pointerY);
	                                    }
	                                    this.pendingKey = 0;
	                                } 
	                                // Check if the key is key number '1' (Up-Left)
	                                else if (this.pendingKey == Canvas.KEY_NUM1) {
	                                    // Diagonal moves never wrap: they happen only when both
	                                    // axes have room, and they extend the selection only when
	                                    // one exists.
	                                    if (this.pointerX > this.gridX + (0 * this.cellSize) + 20
	                                            && this.pointerY > this.gridY
	                                                    - (((this.grid.length >> 1) - 1) * this.cellSize) + 30) {
	                                        this.pointerX -= this.cellSize;
	                                        this.pointerY -= this.cellSize;
	                                        if (this.selCount > 0) {
	                                            this.pointerDragged(this.pointerX, this.pointerY);
	                                        }
	                                    }
	                                    this.pendingKey = 0;
	                                } 
	                                // Check if the key is key number '3' (Up-Right)
	                                else if (this.pendingKey == Canvas.KEY_NUM3) {
	                                    if (this.pointerX < this.gridX
	                                            + ((this.grid[0].length - 1) * this.cellSize) + 20
	                                            && this.pointerY > this.gridY
	                                                    - (((this.grid.length >> 1) - 1) * this.cellSize) + 30) {
	                                        this.pointerX += this.cellSize;
	                                        this.pointerY -= this.cellSize;
	                                        if (this.selCount > 0) {
	                                            this.pointerDragged(this.pointerX, this.pointerY);
	                                        }
	                                    }
	                                    this.pendingKey = 0;
	                                } 
	                                // Check if the key is key number '7' (Down-Left)
	                                else if (this.pendingKey == Canvas.KEY_NUM7) {
	                                    if (this.pointerX > this.gridX + (0 * this.cellSize) + 20
	                                            && this.pointerY < this.gridY - (0 * this.cellSize) + 30) {
	                                        this.pointerX -= this.cellSize;
	                                        this.pointerY += this.cellSize;
	                                        if (this.selCount > 0) {
	                                            this.pointerDragged(this.pointerX, this.pointerY);
	                                        }
	                                    }
	                                    this.pendingKey = 0;
	                                } 
	                                // Check if the key is key number '9' (Down-Right)
	                                else if (this.pendingKey == Canvas.KEY_NUM9) {
	                                    if (this.pointerX < this.gridX
	                                            + ((this.grid[0].length - 1) * this.cellSize) + 20
	                                            && this.pointerY < this.gridY - (0 * this.cellSize) + 30) {
	                                        this.pointerX += this.cellSize;
	                                        this.pointerY += this.cellSize;
	                                        if (this.selCount > 0) {
	                                            this.pointerDragged(this.pointerX, this.pointerY);
	                                        }
	                                    }
	                                    this.pendingKey = 0;
	                                } 
	                                // Check if the key is key number '5' (Center)
	                                else if (this.pendingKey == Canvas.KEY_NUM5) {
	                                    // The centre key is a tap at the cursor, but only with 0
	                                    // or 1 cells selected, where it starts a selection or
	                                    // picks the second tile of a swap. With a longer selection
	                                    // it does nothing here, and its release submits the word.
	                                    if (this.selCount == 0) {
	                                        this.pointerPressed(this.pointerX, this.pointerY);
	                                    } else if (this.selCount == 1) {
	                                        this.pointerPressed(this.pointerX, this.pointerY);
	                                    }
	                                    // Recorded whether or not a press was made, so that
	                                    // keyReleased turns the release into pointerReleased at
	                                    // the cursor.
	                                    this.lastKey = this.pendingKey;
	                                    this.pendingKey = 0;
	                                }
	                                break;
	                            }
	                            default: {
	                                break;
	                            }
	                        }
	                        break;
	                    }
	                    // Modes 3 and 4 discard any key.
	                    case 3:
	                    case 4: {
	                        // Reset the pending key
	                        this.pendingKey = 0;
	                        break;
	                    }
	                    case 5: {
	                        // Check if tick is greater than 15 and pendingKey is Canvas.KEY_NUM5
	                        if (this.tick > 15 && this.pendingKey == Canvas.KEY_NUM5) {
	                            // The start overlay accepts the centre key, or a tap, which
	                            // pointerReleased turns into one, only after more than 15 frames,
	                            // at least about half a second at 35 ms per frame; earlier presses
	                            // are thrown away.
	                            this.setMode(1);
	                        }
	                        this.pendingKey = 0; // Reset the pending key
	                        break;
	                    }
	                    default: {
	                        break;
	                    }
	                }

	                // A key released before this frame took its press is released now. A key that
	                // this phase did not take is dropped first, as a release drops it.
	                if (this.releasePending) {
	                    this.releasePending = false;
	                    this.pendingKey = 0;
	                    this.keyReleased(0);
	                }

	                switch (this.mode) {
	                    case 0: {
	                        // Update screen logic
	                        ScreenController sc = this.screen;
	                        switch (sc.state) {
	                            case 0: // Splash Screen
	                                // The splash lasts until tick passes 60; its images are
	                                // released before moving to the menu state.
	                                if (this.tick > 60) {
	                                    sc.splashImage = null; // Clear splash image
	                                    sc.background = null; // Clear background image
	                                    sc.setState(1); // Go to next screen
	                                }
	                                break;
	                        }
	                        break;
	                    }
	                    case 1: {
	                        // Main game logic
	                        if (this.popupTimer > 0) {
	                            // Byte timer going from 100 down to 0 in steps of 5.
	                            this.popupTimer -= 5; // Decrease popup display timer
	                        }

	                        // Handle game phases
	                        switch (this.phase) {
	                            case 1: {
	                                // Swap animation
	                                if (this.tick < this.slideLimit) {
	                                    // Together with the tick++ above, the slide grows 9 pixels
	                                    // per frame. If cellSize were 40, tick would go 9, 18, 27,
	                                    // 36, then 45 clamped to 40, and on the next frame 41
	                                    // reaches the limit and the letters swap.
	                                    this.tick += 8; // Increment swap animation speed
	                                    if (this.tick > this.slideLimit) {
	                                        this.tick = this.slideLimit;
	                                    }
	                                } else {
	                                    // Swap logic
	                                    char temp = this.grid[this.selRow[0]][this.selCol[0]];
	                                    // Letters are exchanged only after the slide, because
	                                    // during phase 1 paint draws each tile at its old cell
	                                    // shifted by tick.
	                                    this.grid[this.selRow[0]][this.selCol[0]] = this.grid[this.selRow[1]][this.selCol[1]];
	                                    this.grid[this.selRow[1]][this.selCol[1]] = temp;
	                                    this.selCount = 0; // Reset selection
	                                    this.phase = 0; // Return to idle phase
	                                }
	                                break;
	                            }
	                            case 2: {
	                                // Word validation phase
	                                if (this.wordReady) {
	                                    // Created lazily on the first word check.
	                                    if (this.dictionary == null) {
	                                        this.dictionary = new WordDictionary();
	                                    }
	                                    // An empty list, as after releaseResources, is filled for
	                                    // the word's first letter.
	                                    if (this.dictionary.words.isEmpty()) {
	                                        this.dictionary.load(Character.toUpperCase(this.currentWord.charAt(0)));
	                                    } else if (!String.valueOf(this.dictionary.words.elementAt(0))
	                                            .startsWith("" + this.currentWord.charAt(0))) {
	                                        // Words for a different starting letter are dropped
	                                        // before the new letter is loaded, so only one
	                                        // letter's list is held.
	                                        this.dictionary.words.removeAllElements();
	                                        this.dictionary.words.setSize(0);
	                                        System.gc();
	                                        this.dictionary.load(Character.toUpperCase(this.currentWord.charAt(0)));
	                                    }

	                                    System.out.println("word:" + this.currentWord);
	                                    boolean isWordValid = false;

	                                    // If the word as traced is unknown, it is checked again
	                                    // backwards, so tracing t-a-c scores when cat is listed.
	                                    // currentWord keeps the reversed form, which leaves the
	                                    // award alone since that depends on length only.
	                                    if (!(isWordValid = this.dictionary.contains(this.currentWord))) {
	                                        // Reverse word check
	                                        String reversedWord = "";
	                                        for (int i = this.currentWord.length() - 1; i >= 0; --i) {
	                                            reversedWord += this.currentWord.charAt(i);
	                                        }

	                                        this.currentWord = reversedWord;

	                                        // The reversed word may start with another letter, so
	                                        // the list is checked again.
	                                        if (this.dictionary.words.isEmpty()) {
	                                            this.dictionary.load(Character.toUpperCase(this.currentWord.charAt(0)));
	                                        } else if (!String.valueOf(this.dictionary.words.elementAt(0))
	                                                .startsWith("" + this.currentWord.charAt(0))) {
	                                            this.dictionary.words.removeAllElements();
	                                            this.dictionary.words.setSize(0);
	                                            System.gc();
	                                            this.dictionary.load(Character.toUpperCase(this.currentWord.charAt(0)));
	                                        }

	                                        isWordValid = this.dictionary.contains(this.currentWord);
	                                    }

	                                    if (isWordValid) {
	                                        // Valid word found
	                                        for (int i = this.grid.length >> 1; i < this.grid.length; i++) {
	                                            for (byte j = 0; j < this.grid[0].length; j++) {
	                                                this.grid[this.grid.length - 1][j] = 0; // Remove from grid
	                                            }
	                                        }

	                                        // Counts runs of selected cells in the same
	                                        // column-by-column, bottom-to-top order that phase 3
	                                        // and paint use to index blastLengths and
	                                        // blastOffsets.
	                                        int index = 0;
	                                        this.slideLimit = 0;

	                                        for (byte j = 0; j < this.grid[0].length; j++) {
	                                            // New letters for a column are stacked from row 6
	                                            // upwards, one per removed cell, however many runs
	                                            // the column has.
	                                            int k = this.grid.length >> 1;
	                                            // Counts removed cells in this column so far, not
	                                            // per run, so each run's length covers every removed
	                                            // cell below it as well.
	                                            byte slideCount = 0;

	                                            for (byte i = 0; i < this.grid.length >> 1; i++) {
	                                                // Start of a run of selected cells in this column.
	                                                if (this.isSelected(i, j)) {
	                                                    // Each removed cell gets a new letter in the refill
	                                                    // area, so the column is full again after the drop.
	                                                    this.fillCell(k, j);
	                                                    k++;
	                                                    slideCount++;
	                                                    ++i;

	                                                    // Extends the run over the following selected rows.
	                                                    // The loop leaves i on the first unselected row,
	                                                    // which the for loop's increment then skips; that
	                                                    // cell is unselected, so no run is missed.
	                                                    while (i < (this.grid.length >> 1) && this.isSelected(i, j)) {
	                                                        this.fillCell(k, j);
	                                                        k++;
	                                                        slideCount++;
	                                                        ++i;
	                                                    }

	                                                    // Example with rows 1, 2 and 4 selected in a column:
	                                                    // the first run stores 2 * cellSize for row 3, the
	                                                    // second stores 3 * cellSize for rows 5 and up,
	                                                    // which must fall past all three holes, and refill
	                                                    // rows 6, 7 and 8 receive letters.
	                                                    this.blastLengths[index] = slideCount * this.cellSize;
	                                                    index++;
	                                                }
	                                            }
	                                        }

	                                        // animFrame 0 also signals run to award the score on
	                                        // the next frame.
	                                        this.animFrame = 0; // Reset animation frame
	                                        this.phase = 3; // Move to blast animation phase
	                                    } else {
	                                        // Phase 4 shows the sorry image over the highlighted
	                                        // word for 40 frames, or until a release after 10.
	                                        this.phase = 4; // Word invalid
	                                        this.vibrate();
	                                    }

	                                    // Both outcomes restart tick, which phase 3 uses as its
	                                    // frame clock and phase 4 as its timeout.
	                                    this.tick = 0;
	                                    this.wordReady = false;
	                                }
	                                break;
	                            }
	                            case 3: {
	                                // Blast animation phase
	                                if (this.tick >= this.blastFrames.length) { // Animation complete
	                                    // Walks the same runs as the word check, now over all 12
	                                    // rows, so the refill letters above belong to each falling
	                                    // stack.
	                                    int index = 0;
	                                    // Stays true only when every run has finished its fall
	                                    // this frame.
	                                    boolean animationComplete = true;

	                                    for (byte j = 0; j < this.grid[0].length; j++) { // Horizontal check
	                                        for (byte i = 0; i < this.grid.length; i++) {
	                                            if (this.isSelected(i, j)) {
	                                                // Each run advances once per frame, even though the
	                                                // loop visits every tile above it.
	                                                boolean advanced = false;
	                                                ++i;
	                                                // Set once a tile above the run has been seen; a
	                                                // selected cell after that starts the next run.
	                                                boolean tilesAbove = false;

	                                                while (i < this.grid.length) {
	                                                    if (!this.isSelected(i, j)) {
	                                                        // A quarter of the length per frame: with a length
	                                                        // of 80 the offset goes 20, 40, 60, 80 over four
	                                                        // frames. Lengths not divisible by 4 overshoot on
	                                                        // the last step, and paint caps the drawn shift at
	                                                        // the length.
	                                                        if (!advanced && this.blastOffsets[index] < this.blastLengths[index]) {
	                                                            this.blastOffsets[index] += this.blastLengths[index] >> 2;
	                                                            advanced = true;
	                                                            animationComplete = false;
	                                                        }
	                                                        tilesAbove = true;
	                                                    } else if (tilesAbove) {
	                                                        // Steps back so the outer loop's increment lands on
	                                                        // this selected cell and counts it as a new run.
	                                                        --i;
	                                                        break;
	                                                    }
	                                                    ++i;
	                                                }
	                                                // One run finished; the next uses the next
	                                                // blastLengths slot.
	                                                index++;
	                                            }
	                                        }
	                                    }

	                                    // Letters actually move only now, after the drop has been
	                                    // shown.
	                                    if (animationComplete) {
	                                        // All animations completed
	                                        for (byte j = 0; j < this.grid[0].length; j++) { // Sliding tiles down
	                                            for (byte i = 0; i < this.grid.length; i++) {
	                                                // Each selected cell is a hole. Working upward, the
	                                                // hole takes the letter from the nearest unselected
	                                                // cell above, and its selection entry moves to that
	                                                // source cell, which becomes the next hole. Example:
	                                                // with row 1 selected, row 1 takes row 2's letter
	                                                // and row 2 becomes the hole, then row 3 moves into
	                                                // row 2, and so on up to row 11, where nothing is
	                                                // left above.
	                                                if (this.isSelected(i, j)) {
	                                                    for (byte k = (byte) (i + 1); k < this.grid.length; k++) {
	                                                        boolean isSelected = false;

	                                                        for (byte l = 0; l < this.selCount; l++) {
	                                                            if (this.selRow[l] == k && this.selCol[l] == j) {
	                                                                isSelected = true;
	                                                                break;
	                                                            }
	                                                        }
	                                                        if (!isSelected) {
	                                                            this.grid[i][j] = this.grid[k][j];

	                                                            for (byte l = 0; l < this.selCount; l++) {
	                                                                if (this.selCol[l] == j && this.selRow[l] == i) {
	                                                                    // The entry that pointed at row i now points at row
	                                                                    // k.
	                                                                    this.selRow[l] = k;
	                                                                    break;
	                                                                }
	                                                            }
	                                                            break;
	                                                        }
	                                                    }
	                                                }
	                                            }
	                                        }

	                                        // Refill rows are blanked; each later blast fills only
	                                        // the rows it needs.
	                                        for (byte j = 0; j < this.grid[0].length; j++) { // Reset top grid
	                                            for (int i = this.grid.length >> 1; i < this.grid.length; i++) {
	                                                this.grid[i][j] = 0;
	                                            }
	                                        }

	                                        // Every slot is cleared, not only the runs used, ready
	                                        // for the next blast.
	                                        for (byte k = 0; k < this.blastLengths.length; k++) {
	                                            this.blastLengths[k] = 0;
	                                            this.blastOffsets[k] = 0;
	                                        }

	                                        System.gc();
	                                        this.selCount = 0; // Reset selection
	                                        this.phase = 0; // Return to idle phase
	                                    }
	                                } else { // Continue animation frames
	                                    // First blast frame: the award, high score, popup, sound
	                                    // and vibration happen here once per word.
	                                    if (this.animFrame == 0) {
	                                        // 10 points per letter, so a 5-letter word gives 50.
	                                        this.lastWordScore = this.currentWord.length() * 10;
	                                        this.score += this.lastWordScore;
	                                        // The midlet's high score follows the score as it
	                                        // rises.
	                                        if (this.score > this.midlet.highScore) {
	                                            this.midlet.highScore = this.score;
	                                        }
	                                        // 50 is above any row or column index, so the first
	                                        // selected cell replaces it.
	                                        byte minRow = 50;
	                                        byte maxRow = 0;
	                                        byte minCol = 50;
	                                        byte maxCol = 0;

	                                        for (byte k = 0; k < this.selCount; k++) {
	                                            if (this.selCol[k] < minCol) minCol = this.selCol[k];
	                                            if (this.selCol[k] > maxCol) maxCol = this.selCol[k];
	                                            if (this.selRow[k] < minRow) minRow = this.selRow[k];
	                                            if (this.selRow[k] > maxRow) maxRow = this.selRow[k];
	                                        }

	                                        // Example: columns 1 to 3 give gridX + cellSize +
	                                        // cellSize, halfway between the left edges of columns
	                                        // 1 and 3.
	                                        this.popupX = this.gridX + (minCol * this.cellSize) + ((Math.abs(minCol - maxCol) * this.cellSize) >> 1);
	                                        // Rows go up the screen, so the row span is
	                                        // subtracted.
	                                        this.popupY = this.gridY - (minRow * this.cellSize) - ((Math.abs(minRow - maxRow) * this.cellSize) >> 1);
	                                        this.popupTimer = 100;

	                                        if (this.screen.soundOn) { // Play sound if enabled
	                                            // Any media failure just leaves the blast silent.
	                                            try {
	                                                if (this.soundPlayer == null) {
	                                                    // Built and started on the first blast; later blasts
	                                                    // start the same player again.
	                                                    this.soundPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/res/sounds/iconCatched.wav"), "audio/x-wav");
	                                                    if (this.soundPlayer.getState() != Player.STARTED) {
	                                                        this.soundPlayer.realize();
	                                                        this.soundPlayer.prefetch();
	                                                        this.soundPlayer.start();
	                                                    }
	                                                } else if (this.soundPlayer.getState() != Player.STARTED) {
	                                                    // A player still sounding is left alone, so
	                                                    // overlapping blasts do not restart it.
	                                                    this.soundPlayer.start();
	                                                }
	                                            } catch (Exception e) {
	                                            }
	                                        }
	                                        this.vibrate();
	                                    }

	                                    // Stops at the last frame, 5, so paint never indexes past
	                                    // the array.
	                                    if (this.animFrame < this.blastFrames.length - 1) {
	                                        this.animFrame++;
	                                    }
	                                }
	                                break;
	                            }
	                            case 4: { // Word invalid
	                                // About 40 frames, or until pointerReleased skips tick to 50.
	                                if (this.tick > 40) {
	                                    this.selCount = 0; // Reset selection
	                                    this.phase = 0; // Return to idle phase
	                                }
	                                break;
	                            }
	                            case 5: { // Reset board
	                                // Waits one frame past the 30 dealt tiles before play starts.
	                                if (this.tick > (this.grid.length >> 1) * this.grid[0].length) {
	                                    this.selCount = 0; // Reset selection
	                                    this.phase = 0; // Return to idle phase
	                                }
	                                break;
	                            }
	                        }
	                        break;
	                    }
	                }

	                // Repaint the screen with updated game state
	                this.repaint();
	            }

	            // Call garbage collector periodically (every 128 frames)
	            if ((this.tick & 127) == 0) {
	                // Asks for a collection once every 128 ticks.
	                System.gc(); // Suggest garbage collection
	            }

	            // Keep each frame at least 35 ms long
	            this.lastFrameTime = System.currentTimeMillis() - this.lastFrameTime;

	            // Only the time left in a 35 ms frame is slept, so a slow frame is not stretched
	            // further.
	            if (this.lastFrameTime < 35L) {
	                Thread.sleep(35L - this.lastFrameTime); // Sleep for remaining time in the frame
	            }
	        } catch (Exception exception) {
	            exception.printStackTrace(); // Print stack trace for debugging
	        }
	    }
	}

	/**
	 * Draws the current mode from the state run and the callbacks leave behind. It is synchronized
	 * with the pointer callbacks and with the menu exit in run, and the board itself is skipped
	 * while background is null. Anchor 20 is TOP|LEFT and 3 is HCENTER|VCENTER.
	 */
	public final synchronized void paint(Graphics graphics) {
	    // Check if the canvas width matches the design width
	    if (this.getWidth() == this.designWidth) {
	        switch (this.mode) {
	            case 0: {
	                ScreenController sc = this.screen;
	                graphics.setFont(sc.font);
	                switch (sc.state) {
	                    // Splash: white with the logo while tick is below 40, then the menu
	                    // background until run switches state after 60.
	                    case 0: {
	                        // Splash screen rendering
	                        if (this.tick < 40) {
	                            graphics.setColor(0xFFFFFF); // Set background color to white
	                            graphics.fillRect(0, 0, sc.width, sc.height); // Fill screen with background
	                            graphics.drawImage(sc.splashImage, sc.width >> 1, sc.height >> 1, 3); // Draw splash image at center
	                        } else {
	                            graphics.drawImage(sc.background, 0, 0, 20); // Draw background image
	                        }
	                        break;
	                    }
	                    // Menu: all buttons first, then the focused one again.
	                    case 1: {
	                        // Main menu rendering
	                        if (sc.background != null) {
	                            // Drawn only while the menu background is loaded.
	                            graphics.drawImage(sc.background, 0, 0, 20); // Draw background
	                            graphics.drawImage(sc.titleImage, (sc.width - sc.titleImage.getWidth()) >> 1, 7, 20); // Draw title image
	                            if (sc.resumeEnabled) {
	                                sc.resumeButton.draw(graphics);
	                            }
	                            sc.playButton.draw(graphics);
	                            sc.settingsButton.draw(graphics);
	                            sc.helpButton.draw(graphics);
	                            sc.infoButton.draw(graphics);
	                            sc.exitButton.draw(graphics);

	                            // Draw the focused menu button in its pressed state
	                            switch (sc.menuFocus) {
	                                case 0: {
	                                    // The focused button is redrawn with state 1, the pressed
	                                    // look, and put back to 0; a button already pressed by
	                                    // touch is left as it is. Resume is highlighted only when
	                                    // it is offered.
	                                    if (sc.resumeEnabled && sc.resumeButton.state == 0) {
	                                        sc.resumeButton.state = 1;
	                                        sc.resumeButton.draw(graphics);
	                                        sc.resumeButton.state = 0; // Reset state
	                                    }
	                                    break;
	                                }
	                                case 1: {
	                                    if (sc.playButton.state == 0) {
	                                        sc.playButton.state = 1;
	                                        sc.playButton.draw(graphics);
	                                        sc.playButton.state = 0;
	                                    }
	                                    break;
	                                }
	                                case 2: {
	                                    if (sc.settingsButton.state == 0) {
	                                        sc.settingsButton.state = 1;
	                                        sc.settingsButton.draw(graphics);
	                                        sc.settingsButton.state = 0;
	                                    }
	                                    break;
	                                }
	                                case 3: {
	                                    if (sc.helpButton.state == 0) {
	                                        sc.helpButton.state = 1;
	                                        sc.helpButton.draw(graphics);
	                                        sc.helpButton.state = 0;
	                                    }
	                                    break;
	                                }
	                                case 4: {
	                                    if (sc.infoButton.state == 0) {
	                                        sc.infoButton.state = 1;
	                                        sc.infoButton.draw(graphics);
	                                        sc.infoButton.state = 0;
	                                    }
	                                    break;
	                                }
	                                case 5: {
	                                    if (sc.exitButton.state == 0) {
	                                        sc.exitButton.state = 1;
	                                        sc.exitButton.draw(graphics);
	                                        sc.exitButton.state = 0;
	                                    }
	                                    break;
	                                }
	                            }
	                        }
	                        break;
	                    }
	                    // Settings: each toggle shows only the button matching its current value.
	                    case 2: {
	                        // Settings screen rendering
	                        graphics.drawImage(sc.background, 0, 0, 20); // Draw background
	                        // The settings button's normal image also serves as the page title.
	                        graphics.drawImage(sc.settingsButton.images[0], sc.width >> 1, 30, 3); // Draw title image at center

	                        // Render the sound and vibration toggles according to their state
	                        if (sc.soundOn) {
	                            sc.soundOnButton.draw(graphics);
	                        } else {
	                            sc.soundOffButton.draw(graphics);
	                        }
	                        if (sc.vibrationOn) {
	                            sc.vibrationOnButton.draw(graphics);
	                        } else {
	                            sc.vibrationOffButton.draw(graphics);
	                        }

	                        // Handle active selection state
	                        if (sc.settingsFocus == 0) {
	                            // settingsFocus 0 highlights the sound toggle, 1 the vibration
	                            // toggle.
	                            if (sc.soundOn) {
	                                if (sc.soundOnButton.state == 0) {
	                                    sc.soundOnButton.state = 1;
	                                    sc.soundOnButton.draw(graphics);
	                                    sc.soundOnButton.state = 0;
	                                }
	                            } else if (sc.soundOffButton.state == 0) {
	                                sc.soundOffButton.state = 1;
	                                sc.soundOffButton.draw(graphics);
	                                sc.soundOffButton.state = 0;
	                            }
	                        } else if (sc.settingsFocus == 1) {
	                            if (sc.vibrationOn) {
	                                if (sc.vibrationOnButton.state == 0) {
	                                    sc.vibrationOnButton.state = 1;
	                                    sc.vibrationOnButton.draw(graphics);
	                                    sc.vibrationOnButton.state = 0;
	                                }
	                            } else if (sc.vibrationOffButton.state == 0) {
	                                sc.vibrationOffButton.state = 1;
	                                sc.vibrationOffButton.draw(graphics);
	                                sc.vibrationOffButton.state = 0;
	                            }
	                        }

	                        sc.backButton.draw(graphics);
	                        break;
	                    }
	                    // Help: text is clipped to the panel and drawn from textY, which dragging
	                    // moves.
	                    case 3: {
	                        // Instructions screen rendering
	                        graphics.drawImage(sc.background, 0, 0, 20); // Draw background
	                        graphics.drawImage(sc.helpButton.images[0], sc.width >> 1, 30, 3); // Draw title image

	                        // Render text content
	                        graphics.setClip(sc.helpPanel.x, sc.helpPanel.y, sc.helpPanel.width, sc.helpPanel.height); // Set clipping area for text
	                        graphics.setColor(0xFFFFFF); // Set text color to white
	                        graphics.setFont(FontSet.textFont); // Use pre-defined font
	                        FontSet.drawWrapped(sc.helpPanel.text, graphics, sc.helpPanel.textX, sc.helpPanel.textY, sc.helpPanel.width, 0);
	                        graphics.setClip(0, 0, sc.width, sc.height); // Reset clipping

	                        // textY above the panel top means text is scrolled off the top, so the
	                        // up marker shows.
	                        if (sc.helpPanel.textY < sc.helpPanel.y) { // Scroll-up indicator
	                            graphics.drawImage(sc.scrollUpImage, sc.width >> 1, sc.height - 20, 3);
	                        }
	                        // Shown while text still extends below the panel. Example: 20 lines of
	                        // 15 pixels in a 200-pixel panel leave 100 pixels hidden at textY = y,
	                        // so the marker shows until textY reaches y - 100.
	                        if (sc.helpPanel.textY + ((sc.helpLineCount * FontSet.lineHeight) - sc.helpPanel.height) > sc.helpPanel.y) { // Scroll-down indicator
	                            graphics.drawImage(sc.scrollDownImage, sc.width >> 1, sc.height - 9, 3);
	                        }

	                        sc.backButton.draw(graphics);
	                        break;
	                    }
	                    case 4: {
	                        graphics.drawImage(sc.background, 0, 0, 20); // Draw background
	                        graphics.drawImage(sc.infoButton.images[0], sc.width >> 1, 30, 3); // Draw title image

	                        // The info page image may be null.
	                        if (sc.infoImage != null) { // Render content image if available
	                            graphics.drawImage(sc.infoImage, sc.width >> 1, (sc.height >> 1) + 15, 3);
	                        }

	                        sc.backButton.draw(graphics);
	                        break;
	                    }
	                }
	                break;
	            }
	            // The start overlay mode draws the same board, then the overlay on top.
	            case 1:
	            case 5: {
	                // Game board rendering
	                if (this.background != null) {
	                    Graphics g = graphics;
	                    WordBlastCanvas canvas = this;
	                    g.setFont(canvas.font);
	                    g.drawImage(canvas.background, 0, 0, 20); // Draw background
	                    canvas.reloadButton.draw(g); // Render reload button
	                    canvas.homeButton.draw(g);   // Render home button
	                    // Score and high score near the bottom, placed from the real screen
	                    // height.
	                    textRenderer.drawText("" + canvas.score, g, 113, canvas.height - 38, 0, 1); // Render score
	                    textRenderer.drawText("" + canvas.midlet.highScore, g, 90, canvas.height - 16, 0, 0);

	                    switch (canvas.phase) {
	                        // Idle: the six visible rows, with selected cells drawn pressed and
	                        // each letter on top.
	                        case 0: {
	                            // Render grid cells
	                            for (byte row = 0; row < (canvas.grid.length >> 1); row++) {
	                                for (byte col = 0; col < canvas.grid[row].length; col++) {
	                                    boolean selected = false;

	                                    // Check if cell is selected
	                                    for (byte k = 0; k < canvas.selCount; k++) {
	                                        if (canvas.selRow[k] == row && canvas.selCol[k] == col) {
	                                            g.drawImage(canvas.buttonPressedImage, 
	                                                canvas.gridX + col * canvas.cellSize, 
	                                                canvas.gridY - row * canvas.cellSize, 20);
	                                            selected = true;
	                                            break;
	                                        }
	                                    }
	                                    if (!selected) { // Draw normal button if not selected
	                                        g.drawImage(canvas.buttonImage, 
	                                            canvas.gridX + col * canvas.cellSize, 
	                                            canvas.gridY - row * canvas.cellSize, 20);
	                                    }

	                                    // Render grid character
	                                    textRenderer.drawTextInWidth("" + canvas.grid[row][col], g, 
	                                        canvas.gridX + col * canvas.cellSize, 
	                                        canvas.gridY - row * canvas.cellSize + 13, 
	                                        0, canvas.buttonImage.getWidth(), 1);
	                                }
	                            }
	                            break;
	                        }
	                        case 1: {
	                            // Render swapping animation
	                            for (byte row = 0; row < (canvas.grid.length >> 1); row++) {
	                                for (byte col = 0; col < canvas.grid[row].length; col++) {
	                                    // Phase 1: every tile but the two being swapped is drawn
	                                    // in place.
	                                    if ((canvas.selRow[0] != row || canvas.selCol[0] != col) &&
	                                        (canvas.selRow[1] != row || canvas.selCol[1] != col)) {
	                                        g.drawImage(canvas.buttonImage, 
	                                            canvas.gridX + col * canvas.cellSize, 
	                                            canvas.gridY - row * canvas.cellSize, 20);
	                                        textRenderer.drawTextInWidth("" + canvas.grid[row][col], g, 
	                                            canvas.gridX + col * canvas.cellSize, 
	                                            canvas.gridY - row * canvas.cellSize + 13, 
	                                            0, canvas.buttonImage.getWidth(), 1);
	                                    }
	                                }
	                            }

	                            // Animate swap for the first selected tile
	                            byte r1 = canvas.selRow[0];
	                            byte c1 = canvas.selCol[0];
	                            // The first tile moves tick pixels toward the second: left or
	                            // right within a row, down or up within a column. Higher rows are
	                            // higher on screen, so moving toward a lower row adds to y.
	                            if (canvas.selRow[0] == canvas.selRow[1]) {
	                                if (canvas.selCol[0] > canvas.selCol[1]) {
	                                    g.drawImage(canvas.buttonPressedImage, 
	                                        canvas.gridX + c1 * canvas.cellSize - canvas.tick, 
	                                        canvas.gridY - r1 * canvas.cellSize, 20);
	                                    textRenderer.drawTextInWidth("" + canvas.grid[r1][c1], g, 
	                                        canvas.gridX + c1 * canvas.cellSize - canvas.tick, 
	                                        canvas.gridY - r1 * canvas.cellSize + 13, 
	                                        0, canvas.buttonImage.getWidth(), 1);
	                                } else {
	                                    g.drawImage(canvas.buttonPressedImage, 
	                                        canvas.gridX + c1 * canvas.cellSize + canvas.tick, 
	                                        canvas.gridY - r1 * canvas.cellSize, 20);
	                                    textRenderer.drawTextInWidth("" + canvas.grid[r1][c1], g, 
	                                        canvas.gridX + c1 * canvas.cellSize + canvas.tick, 
	                                        canvas.gridY - r1 * canvas.cellSize + 13, 
	                                        0, canvas.buttonImage.getWidth(), 1);
	                                }
	                            } else if (canvas.selCol[0] == canvas.selCol[1]) {
	                                if (canvas.selRow[0] > canvas.selRow[1]) {
	                                    g.drawImage(canvas.buttonPressedImage, 
	                                        canvas.gridX + c1 * canvas.cellSize, 
	                                        canvas.gridY - r1 * canvas.cellSize + canvas.tick, 20);
	                                    textRenderer.drawTextInWidth("" + canvas.grid[r1][c1], g, 
	                                        canvas.gridX + c1 * canvas.cellSize, 
	                                        canvas.gridY - r1 * canvas.cellSize + canvas.tick + 13, 
	                                        0, canvas.buttonImage.getWidth(), 1);
	                                } else {
	                                    g.drawImage(canvas.buttonPressedImage, 
	                                        canvas.gridX + c1 * canvas.cellSize, 
	                                        canvas.gridY - r1 * canvas.cellSize - canvas.tick, 20);
	                                    textRenderer.drawTextInWidth("" + canvas.grid[r1][c1], g, 
	                                        canvas.gridX + c1 * canvas.cellSize, 
	                                        canvas.gridY - r1 * canvas.cellSize - canvas.tick + 13, 
	                                        0, canvas.buttonImage.getWidth(), 1);
	                                }
	                            }

	                            // Animate swap for the second selected tile
	                            byte r2 = canvas.selRow[1];
	                            byte c2 = canvas.selCol[1];
	                            // The second tile mirrors the first, so the two cross and reach
	                            // each other's cell when tick equals cellSize.
	                            if (canvas.selRow[1] == canvas.selRow[0]) {
	                                if (canvas.selCol[1] > canvas.selCol[0]) {
	                                    g.drawImage(canvas.buttonPressedImage, 
	                                        canvas.gridX + c2 * canvas.cellSize - canvas.tick, 
	                                        canvas.gridY - r2 * canvas.cellSize, 20);
	                                    textRenderer.drawTextInWidth("" + canvas.grid[r2][c2], g, 
	                                        canvas.gridX + c2 * canvas.cellSize - canvas.tick, 
	                                        canvas.gridY - r2 * canvas.cellSize + 13, 
	                                        0, canvas.buttonImage.getWidth(), 1);
	                                } else {
	                                    g.drawImage(canvas.buttonPressedImage, 
	                                        canvas.gridX + c2 * canvas.cellSize + canvas.tick, 
	                                        canvas.gridY - r2 * canvas.cellSize, 20);
	                                    textRenderer.drawTextInWidth("" + canvas.grid[r2][c2], g, 
	                                        canvas.gridX + c2 * canvas.cellSize + canvas.tick, 
	                                        canvas.gridY - r2 * canvas.cellSize + 13, 
	                                        0, canvas.buttonImage.getWidth(), 1);
	                                }
	                            } else if (canvas.selCol[1] == canvas.selCol[0]) {
	                                if (canvas.selRow[1] > canvas.selRow[0]) {
	                                    g.drawImage(canvas.buttonPressedImage, 
	                                        canvas.gridX + c2 * canvas.cellSize, 
	                                        canvas.gridY - r2 * canvas.cellSize + canvas.tick, 20);
	                                    textRenderer.drawTextInWidth("" + canvas.grid[r2][c2], g, 
	                                        canvas.gridX + c2 * canvas.cellSize, 
	                                        canvas.gridY - r2 * canvas.cellSize + canvas.tick + 13, 
	                                        0, canvas.buttonImage.getWidth(), 1);
	                                } else {
	                                    g.drawImage(canvas.buttonPressedImage, 
	                                        canvas.gridX + c2 * canvas.cellSize, 
	                                        canvas.gridY - r2 * canvas.cellSize - canvas.tick, 20);
	                                    textRenderer.drawTextInWidth("" + canvas.grid[r2][c2], g, 
	                                        canvas.gridX + c2 * canvas.cellSize, 
	                                        canvas.gridY - r2 * canvas.cellSize - canvas.tick + 13, 
	                                        0, canvas.buttonImage.getWidth(), 1);
	                                }
	                            }
	                            break;
	                        }
	                        case 2:
	                        case 4: { // Highlight
	                            // Drawn only while something is selected.
	                            if (canvas.selCount > 0) {
	                                for (byte row = 0; row < (canvas.grid.length >> 1); row++) {
	                                    for (byte col = 0; col < canvas.grid[row].length; col++) {
	                                        boolean selected = false;

	                                        // Check if cell is selected
	                                        for (byte k = 0; k < canvas.selCount; k++) {
	                                            if (canvas.selRow[k] == row && canvas.selCol[k] == col) {
	                                                g.drawImage(canvas.buttonPressedImage, 
	                                                    canvas.gridX + col * canvas.cellSize, 
	                                                    canvas.gridY - row * canvas.cellSize, 20);
	                                                selected = true;
	                                                break;
	                                            }
	                                        }
	                                        if (!selected) { // Draw normal button if not selected
	                                            g.drawImage(canvas.buttonImage, 
	                                                canvas.gridX + col * canvas.cellSize, 
	                                                canvas.gridY - row * canvas.cellSize, 20);
	                                        }

	                                        // Render grid character
	                                        textRenderer.drawTextInWidth("" + canvas.grid[row][col], g, 
	                                            canvas.gridX + col * canvas.cellSize, 
	                                            canvas.gridY - row * canvas.cellSize + 13, 
	                                            0, canvas.buttonImage.getWidth(), 1);
	                                    }
	                                }

	                                // Render arrows connecting selected tiles
	                                for (byte k = 0; k < canvas.selCount - 1; k++) {
	                                    // Each arrow links entry k to k+1 and is drawn with its
	                                    // top-left corner at the centre of the upper-left cell of
	                                    // the pair's bounding box: the left cell of a horizontal
	                                    // pair, the upper cell of a vertical pair, and for
	                                    // diagonals the box's corner cell.
	                                    if (Math.abs(canvas.selCol[k] - canvas.selCol[k + 1]) == 1 &&
	                                        Math.abs(canvas.selRow[k] - canvas.selRow[k + 1]) == 1) {
	                                        // Arrow 2 is used when one tile lies up-left of the
	                                        // other, arrow 3 when it lies up-right.
	                                        if (canvas.selCol[k + 1] < canvas.selCol[k] && canvas.selRow[k + 1] > canvas.selRow[k]) {
	                                            g.drawImage(canvas.arrowImages[2], 
	                                                canvas.gridX + canvas.selCol[k + 1] * canvas.cellSize + (canvas.buttonPressedImage.getWidth() >> 1), 
	                                                canvas.gridY - canvas.selRow[k + 1] * canvas.cellSize + (canvas.buttonPressedImage.getHeight() >> 1), 20);
	                                        } else if (canvas.selCol[k + 1] > canvas.selCol[k] && canvas.selRow[k + 1] > canvas.selRow[k]) {
	                                            g.drawImage(canvas.arrowImages[3], 
	                                                canvas.gridX + canvas.selCol[k] * canvas.cellSize + (canvas.buttonPressedImage.getWidth() >> 1), 
	                                                canvas.gridY - canvas.selRow[k + 1] * canvas.cellSize + (canvas.buttonPressedImage.getHeight() >> 1), 20);
	                                        } else if (canvas.selCol[k + 1] < canvas.selCol[k] && canvas.selRow[k + 1] < canvas.selRow[k]) {
	                                            g.drawImage(canvas.arrowImages[3], 
	                                                canvas.gridX + canvas.selCol[k + 1] * canvas.cellSize + (canvas.buttonPressedImage.getWidth() >> 1), 
	                                                canvas.gridY - canvas.selRow[k] * canvas.cellSize + (canvas.buttonPressedImage.getHeight() >> 1), 20);
	                                        } else if (canvas.selCol[k + 1] > canvas.selCol[k] && canvas.selRow[k + 1] < canvas.selRow[k]) {
	                                            g.drawImage(canvas.arrowImages[2], 
	                                                canvas.gridX + canvas.selCol[k] * canvas.cellSize + (canvas.buttonPressedImage.getWidth() >> 1), 
	                                                canvas.gridY - canvas.selRow[k] * canvas.cellSize + (canvas.buttonPressedImage.getHeight() >> 1), 20);
	                                        }
	                                    } else if (Math.abs(canvas.selCol[k] - canvas.selCol[k + 1]) == 1 &&
	                                               Math.abs(canvas.selRow[k] - canvas.selRow[k + 1]) == 0) {
	                                        if (canvas.selCol[k] < canvas.selCol[k + 1]) {
	                                            g.drawImage(canvas.arrowImages[0], 
	                                                canvas.gridX + canvas.selCol[k] * canvas.cellSize + (canvas.buttonPressedImage.getWidth() >> 1), 
	                                                canvas.gridY - canvas.selRow[k] * canvas.cellSize + (canvas.buttonPressedImage.getHeight() >> 1), 20);
	                                        } else {
	                                            g.drawImage(canvas.arrowImages[0], 
	                                                canvas.gridX + canvas.selCol[k + 1] * canvas.cellSize + (canvas.buttonPressedImage.getWidth() >> 1), 
	                                                canvas.gridY - canvas.selRow[k + 1] * canvas.cellSize + (canvas.buttonPressedImage.getHeight() >> 1), 20);
	                                        }
	                                    } else {
	                                        // Otherwise the pair is taken as vertical, anchored at
	                                        // the cell with the higher row.
	                                        if (canvas.selRow[k] > canvas.selRow[k + 1]) {
	                                            g.drawImage(canvas.arrowImages[1], 
	                                                canvas.gridX + canvas.selCol[k] * canvas.cellSize + (canvas.buttonPressedImage.getWidth() >> 1), 
	                                                canvas.gridY - canvas.selRow[k] * canvas.cellSize + (canvas.buttonPressedImage.getHeight() >> 1), 20);
	                                        } else {
	                                            g.drawImage(canvas.arrowImages[1], 
	                                                canvas.gridX + canvas.selCol[k + 1] * canvas.cellSize + (canvas.buttonPressedImage.getWidth() >> 1), 
	                                                canvas.gridY - canvas.selRow[k + 1] * canvas.cellSize + (canvas.buttonPressedImage.getHeight() >> 1), 20);
	                                        }
	                                    }
	                                }

	                                // Render sorry image during phase 4
	                                if (canvas.phase == 4) {
	                                    // Rejection image centred on the design area over the
	                                    // highlighted word.
	                                    g.drawImage(canvas.sorryImage, canvas.designWidth >> 1, canvas.designHeight >> 1, 3);
	                                }
	                            }
	                            break;
	                        }
	                        case 3: { // Blasting
	                            // First six frames of the blast: selected cells show the current
	                            // explosion frame centred on the tile, and every other cell of all
	                            // 12 rows is drawn normally, so the refill letters appear at their
	                            // places above the board.
	                            if (canvas.tick < canvas.blastFrames.length) {
	                                for (byte col = 0; col < canvas.grid[0].length; col++) {
	                                    for (byte row = 0; row < canvas.grid.length; row++) {
	                                        boolean isBlasted = false;

	                                        // Check if cell is selected and render blasted image
	                                        for (byte k = 0; k < canvas.selCount; k++) {
	                                            if (canvas.selRow[k] == row && canvas.selCol[k] == col) {
	                                                isBlasted = true;
	                                                break;
	                                            }
	                                        }
	                                        if (isBlasted) {
	                                            g.drawImage(canvas.blastFrames[canvas.animFrame], 
	                                                canvas.gridX + col * canvas.cellSize - 
	                                                ((canvas.blastFrames[canvas.animFrame].getWidth() - canvas.buttonImage.getWidth()) >> 1), 
	                                                canvas.gridY - row * canvas.cellSize - 
	                                                ((canvas.blastFrames[canvas.animFrame].getHeight() - canvas.buttonImage.getHeight()) >> 1), 20);
	                                        } else { // Render normal button with character
	                                            g.drawImage(canvas.buttonImage, 
	                                                canvas.gridX + col * canvas.cellSize, 
	                                                canvas.gridY - row * canvas.cellSize, 20);
	                                            textRenderer.drawTextInWidth("" + canvas.grid[row][col], g, 
	                                                canvas.gridX + col * canvas.cellSize, 
	                                                canvas.gridY - row * canvas.cellSize + 13, 
	                                                0, canvas.buttonImage.getWidth(), 1);
	                                        }
	                                    }
	                                }
	                            } else { // Tiles sliding down into the blasted gaps
	                                // After the explosion: the same run walk as run's phase 3, so
	                                // blastIndex matches the offsets run advances.
	                                int blastIndex = 0;
	                                for (byte col = 0; col < canvas.grid[0].length; col++) {
	                                    for (byte row = 0; row < canvas.grid.length; row++) {
	                                        // Tiles below the first hole in a column stay in
	                                        // place.
	                                        if (!canvas.isSelected(row, col)) {
	                                            g.drawImage(canvas.buttonImage, 
	                                                canvas.gridX + col * canvas.cellSize, 
	                                                canvas.gridY - row * canvas.cellSize, 20);
	                                            textRenderer.drawTextInWidth("" + canvas.grid[row][col], g, 
	                                                canvas.gridX + col * canvas.cellSize, 
	                                                canvas.gridY - row * canvas.cellSize + 13, 
	                                                0, canvas.buttonImage.getWidth(), 1);
	                                        } else {
	                                            // The hole itself is not drawn.
	                                            ++row;
	                                            boolean tilesAbove = false;

	                                            while (row < canvas.grid.length) {
	                                                if (!canvas.isSelected(row, col)) {
	                                                    // Tiles above a run are shifted down by its offset,
	                                                    // capped at the run's full length.
	                                                    if (canvas.blastOffsets[blastIndex] < canvas.blastLengths[blastIndex]) {
	                                                        g.drawImage(canvas.buttonImage, 
	                                                            canvas.gridX + col * canvas.cellSize, 
	                                                            canvas.gridY - row * canvas.cellSize + canvas.blastOffsets[blastIndex], 20);
	                                                        textRenderer.drawTextInWidth("" + canvas.grid[row][col], g, 
	                                                            canvas.gridX + col * canvas.cellSize, 
	                                                            canvas.gridY - row * canvas.cellSize + 13 + canvas.blastOffsets[blastIndex], 
	                                                            0, canvas.buttonImage.getWidth(), 1);
	                                                    } else {
	                                                        g.drawImage(canvas.buttonImage, 
	                                                            canvas.gridX + col * canvas.cellSize, 
	                                                            canvas.gridY - row * canvas.cellSize + canvas.blastLengths[blastIndex], 20);
	                                                        textRenderer.drawTextInWidth("" + canvas.grid[row][col], g, 
	                                                            canvas.gridX + col * canvas.cellSize, 
	                                                            canvas.gridY - row * canvas.cellSize + 13 + canvas.blastLengths[blastIndex], 
	                                                            0, canvas.buttonImage.getWidth(), 1);
	                                                    }
	                                                    tilesAbove = true;
	                                                } else if (tilesAbove) {
	                                                    // Back on the selected cell, so the for loop treats
	                                                    // it as the next run.
	                                                    --row;
	                                                    break;
	                                                }
	                                                ++row;
	                                            }
	                                            blastIndex++;
	                                        }
	                                    }
	                                }
	                            }
	                            break;
	                        }
	                        case 5: { // Initial Board
	                            // tick tiles are drawn, row by row from the bottom and left to
	                            // right in each row, so the board fills one tile per frame.
	                            int drawCount = canvas.tick;
	                            for (byte row = 0; row < (canvas.grid.length >> 1) && drawCount > 0; row++) {
	                                byte col = 0;
	                                while (col < canvas.grid[row].length && drawCount > 0) {
	                                    g.drawImage(canvas.buttonImage, 
	                                        canvas.gridX + col * canvas.cellSize, 
	                                        canvas.gridY - row * canvas.cellSize, 20);
	                                    textRenderer.drawTextInWidth("" + canvas.grid[row][col], g, 
	                                        canvas.gridX + col * canvas.cellSize, 
	                                        canvas.gridY - row * canvas.cellSize + 13, 
	                                        0, canvas.buttonImage.getWidth(), 1);
	                                    --drawCount;
	                                    col++;
	                                }
	                            }
	                            break;
	                        }
	                    }

	                    // Render score popup
	                    if (canvas.popupTimer > 0) {
	                        // The text is drawn popupTimer >> 3 times at the same place, 12 times
	                        // at 100 and none below 8, and it rises by 100 - popupTimer pixels: 25
	                        // pixels up when the timer is 75.
	                        for (byte i = 0; i < (canvas.popupTimer >> 3); i++) {
	                            textRenderer.drawText("+" + canvas.lastWordScore, g, 
	                                canvas.popupX, 
	                                canvas.popupY - (100 - canvas.popupTimer), 
	                                1, 0);
	                        }
	                    }

	                    // Render pointer
	                    if (canvas.phase != 4) {
	                        // The cursor is hidden while the rejection image is up.
	                        g.drawImage(canvas.pointerImage, canvas.pointerX, canvas.pointerY, 20);
	                    }

	                    // Render overlay during mode 5
	                    if (canvas.mode == 5) {
	                        g.drawImage(canvas.overlayImage, canvas.designWidth >> 1, canvas.designHeight >> 1, 3);
	                    }
	                }
	                break;
	            }
	        }
	    } else {
	        // Render unsupported orientation message
	        graphics.setColor(0xFFFFFF); // Set background to white
	        // Any other width shows a white page with a wrapped request to return to portrait.
	        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
	        graphics.setColor(0); // Set text color to black
	        graphics.setFont(FontSet.messageFont);
	        FontSet.drawWrapped("Landscape view is not supported. Please switch back to Portrait view", 
	                  graphics, 
	                  10, 
	                  (this.getHeight() >> 1) - 20, 
	                  this.getWidth() - 20, 
	                  1);
	    }
	}

	/**
	 * Translates a device key into the single code run understands and queues it in pendingKey;
	 * nothing else is done here, so the effect comes on the next frame. Any press replaces a
	 * queued one not yet taken.
	 */
	protected final void keyPressed(int keyCode) {
	    // At the wrong width presses are dropped, and a queued key with them.
	    if (this.getWidth() != this.designWidth) {
	        this.pendingKey = 0;
	        return;
	    }
	    
	    // Check for left or right soft key press (device-specific key codes)
	    if (Math.abs(keyCode) == 6 || Math.abs(keyCode) == 21) {
	        // Soft keys differ by handset, so both signs and two code pairs are accepted.
	        keyCode = this.leftSoftKey;
	    } else if (Math.abs(keyCode) == 7 || Math.abs(keyCode) == 22) {
	        keyCode = this.rightSoftKey;
	    } else {
	        // Handle specific key codes
	        switch (keyCode) {
	            // Number keys pass through unchanged.
	            case Canvas.KEY_NUM1:
	                keyCode = Canvas.KEY_NUM1;
	                break;
	            case Canvas.KEY_NUM2:
	                keyCode = Canvas.KEY_NUM2;
	                break;
	            case Canvas.KEY_NUM3:
	                keyCode = Canvas.KEY_NUM3;
	                break;
	            case Canvas.KEY_NUM4:
	                keyCode = Canvas.KEY_NUM4;
	                break;
	            case Canvas.KEY_NUM5:
	                keyCode = Canvas.KEY_NUM5;
	                break;
	            case Canvas.KEY_NUM6:
	                keyCode = Canvas.KEY_NUM6;
	                break;
	            case Canvas.KEY_NUM7:
	                keyCode = Canvas.KEY_NUM7;
	                break;
	            case Canvas.KEY_NUM8:
	                keyCode = Canvas.KEY_NUM8;
	                break;
	            case Canvas.KEY_NUM9:
	                keyCode = Canvas.KEY_NUM9;
	                break;
	            // Star and pound stand in for the soft keys.
	            case Canvas.KEY_STAR:
	                keyCode = this.leftSoftKey;
	                break;
	            case Canvas.KEY_POUND:
	                keyCode = this.rightSoftKey;
	                break;
	            // Other keys fall back to their game action.
	            default:
	                // Process action keys using game action
	                switch (this.getGameAction(keyCode)) {
	                    // Directions re-enter keyPressed with the matching number key, so they
	                    // take the same path as 2, 4, 6 and 8.
	                    case Canvas.DOWN:
	                        this.keyPressed(Canvas.KEY_NUM8);
	                        return;
	                    case Canvas.FIRE:
	                        keyCode = Canvas.KEY_NUM5;
	                        break;
	                    case Canvas.LEFT:
	                        this.keyPressed(Canvas.KEY_NUM4);
	                        return;
	                    case Canvas.RIGHT:
	                        this.keyPressed(Canvas.KEY_NUM6);
	                        return;
	                    case Canvas.UP:
	                        this.keyPressed(Canvas.KEY_NUM2);
	                        return;
	                    // Keys with no game action used here are ignored and leave pendingKey
	                    // untouched.
	                    default:
	                        return;
	                }
	                break;
	        }
	    }
	    
	    // Set the pending key to the processed keyCode
	    this.pendingKey = keyCode;
	}

	/**
	 * Called by the platform when the canvas is hidden, and by run when it finds the canvas not
	 * shown. During idle play it queues the right soft key, so the next input step leaves for the
	 * menu; in other phases it does nothing, and an animation carries on.
	 */
	protected final void hideNotify() {
	    // Handle different modes upon hiding
	    switch (this.mode) {
	        case 1: // Mode 1 specific actions
	            switch (this.phase) {
	                case 0: // Handle specific case when phase is 0
	                    this.pendingKey = this.rightSoftKey; // Set pending key to the right soft key
	                    break;
	            }
	            break;
	    }
	}

	/**
	 * Completes a keypad press. After the centre key started a touch at the pointer, its release
	 * becomes pointerReleased at the same spot, which ends a swap or a word selection. A release
	 * that comes before run() has taken the press waits, and run() does it after the press.
	 */
	protected final void keyReleased(int keyCode) {
	    // Check if the canvas width matches the design dimensions
	    if (this.getWidth() != this.designWidth) {
	        this.pendingKey = 0;
	        return;
	    }

	    // The press is still queued: keep it for run(), which releases it once taken
	    if (this.pendingKey != 0) {
	        this.releasePending = true;
	        return;
	    }

	    // Handle key release based on the mode and phase
	    switch (this.mode) {
	        case 1: // Mode 1 specific logic
	            switch (this.phase) {
	                case 0:
	                case 2: // Releasing the centre key releases the pointer at the cursor
	                    // Only a centre press that run replayed becomes a release; releases of
	                    // movement keys do nothing here.
	                    if (this.lastKey == Canvas.KEY_NUM5) {
	                        this.pointerReleased(this.pointerX, this.pointerY); // Handle pointer release
	                    }
	                    break;
	            }
	            break;
	    }

	    // Reset the pending and last keys
	    this.pendingKey = 0;
	    // Clearing lastKey keeps a later unrelated release from firing another pointerReleased.
	    this.lastKey = 0;
	}

	/**
	 * Held keys do nothing beyond the first press, so each cursor step needs its own press.
	 */
	protected final void keyRepeated(int keyCode) {
	}

	/**
	 * Touch down, also replayed by run for the centre key at the cursor. In the menus it marks the
	 * touched button pressed and focused; in idle play it starts or changes the selection.
	 */
	protected final synchronized void pointerPressed(int x, int y) {
	    // Check if the canvas width matches the design dimensions
	    if (this.getWidth() != this.designWidth) {
	        this.pendingKey = 0;
	        return;
	    }

	    // Handle pointer press based on the mode
	    switch (this.mode) {
	        case 0: // Screen controller handling
	            ScreenController sc = this.screen;
	            boolean hit = false;

	            switch (sc.state) {
	                case 0: // Splash screen ignores presses
	                    break;
	                // The first button under the touch takes focus, tested from Resume (only when
	                // offered) down to Exit; once one is hit, the rest are not tested.
	                case 1: // Menu: focus the pressed button
	                    if (sc.resumeEnabled && (hit = sc.resumeButton.press(x, y))) {
	                        sc.menuFocus = 0;
	                    }
	                    if (!hit) {
	                        if (!(hit = sc.playButton.press(x, y))) {
	                            if (!(hit = sc.settingsButton.press(x, y))) {
	                                if (!(hit = sc.helpButton.press(x, y))) {
	                                    if (!(hit = sc.infoButton.press(x, y))) {
	                                        if (hit = sc.exitButton.press(x, y)) {
	                                            sc.menuFocus = 5;
	                                        }
	                                    } else {
	                                        sc.menuFocus = 4;
	                                    }
	                                } else {
	                                    sc.menuFocus = 3;
	                                }
	                            } else {
	                                sc.menuFocus = 2;
	                            }
	                        } else {
	                            sc.menuFocus = 1;
	                        }
	                    }
	                    break;
	                // Each toggle tests only the button now shown; the back button is tried when
	                // the last toggle test missed.
	                case 2: // Settings toggles
	                    if (sc.soundOn) {
	                        if (hit = sc.soundOnButton.press(x, y)) {
	                            sc.settingsFocus = 0;
	                        }
	                    } else if (hit = sc.soundOffButton.press(x, y)) {
	                        sc.settingsFocus = 0;
	                    }
	                    if (sc.vibrationOn) {
	                        if (hit = sc.vibrationOnButton.press(x, y)) {
	                            sc.settingsFocus = 1;
	                        }
	                    } else if (hit = sc.vibrationOffButton.press(x, y)) {
	                        sc.settingsFocus = 1;
	                    }
	                    if (!hit) {
	                        sc.backButton.press(x, y);
	                    }
	                    break;
	                // A touch off the back button and the panel, but within the panel's height and
	                // the rightmost 30 pixels, records lastDragY as a drag start.
	                case 3: // Instructions: start a drag on the text area
	                    if (!(hit = sc.backButton.press(x, y)) && !(hit = sc.helpPanel.press(x, y))
	                            && x > sc.width - 30
	                            && y > sc.helpPanel.y && y < sc.helpPanel.y + sc.helpPanel.height) {
	                        sc.helpPanel.lastDragY = y;
	                    }
	                    break;
	                case 4:
	                    sc.backButton.press(x, y);
	                    break;
	            }
	            break;
	        // Only idle play takes touches here; in other phases a touch is ignored.
	        case 1: // Game-specific logic for mode 1
	            switch (this.phase) {
	                case 0: // Phase 0 logic
	                    // Home or reload cancels any half-made selection; their action waits for
	                    // the release.
	                    if (!(hit = this.homeButton.press(x, y))) {
	                        if (hit = this.reloadButton.press(x, y)) {
	                            this.selCount = 0; // Reset selected count
	                            return;
	                        }
	                        // A touch starts a new trace, so any earlier word text is dropped.
	                        this.currentWord = "";

	                        // Check if the pointer is inside the grid
	                        if (x > this.gridX && x < this.gridX
	                                + this.grid[0].length * this.cellSize && y < this.gridY
	                                + this.cellSize && y > this.gridY - (this.grid.length * this.cellSize)) {
	                            // The outer test spans all 12 rows in height, but only the six
	                            // visible rows are matched here. The column search starts at the
	                            // column under x, (x - gridX) / cellSize.
	                            for (byte row = 0; row < (this.grid.length >> 1); row++) {
	                                for (byte col = (byte) ((x - this.gridX) / this.cellSize); col < this.grid[row].length; col++) {
	                                    // A hit needs the point inside the tile image itself, so
	                                    // the gap between tiles misses.
	                                    if (x > this.gridX + (col * this.cellSize)
	                                            && x < this.gridX + (col * this.cellSize)
	                                            + this.buttonImage.getWidth()
	                                            && y > this.gridY - (row * this.cellSize)
	                                            && y < this.gridY - (row * this.cellSize)
	                                            + this.buttonImage.getHeight()) {
	                                        // A second tap more than one row or column from the
	                                        // first starts over with the new cell; a neighbour,
	                                        // diagonal ones included, becomes the second entry of
	                                        // a possible swap.
	                                        if (this.selCount == 1
	                                                && (Math.abs(this.selRow[0] - row) > 1
	                                                || Math.abs(this.selCol[0] - col) > 1)) {
	                                            this.selCount = 0; // Reset selection if too far apart
	                                        }
	                                        // Touching the lone selected cell again deselects it;
	                                        // touching any other selected cell changes nothing.
	                                        if (!this.isSelected(row, col)) {
	                                            this.selRow[this.selCount] = row;
	                                            this.selCol[this.selCount] = col;
	                                            this.selCount++;
	                                        } else if (this.selCount == 1
	                                                && this.selRow[0] - row == 0
	                                                && this.selCol[0] - col == 0) {
	                                            this.selCount = 0; // Reset selection if same cell re-pressed
	                                        }
	                                        hit = true;
	                                        // Forces the outer loop past its bound after the inner
	                                        // break.
	                                        row = 50; // Exit loop after first match
	                                        break;
	                                    }
	                                }
	                            }
	                        }
	                        // A miss drops a single selected cell but leaves longer selections.
	                        if (!hit) {
	                            if (this.selCount == 1) {
	                                this.selCount = 0; // Reset selection if no match found
	                            }
	                        }
	                    } else {
	                        this.selCount = 0; // Home button pressed
	                    }
	                    break;
	            }
	            break;
	    }
	}

	/**
	 * Touch up, also replayed by keyReleased for the centre key. Buttons act here, and a finished
	 * selection becomes a swap or a word check that run carries out on later frames.
	 */
	protected final synchronized void pointerReleased(int x, int y) {
	    // Check if the canvas width matches the design dimensions
	    if (this.getWidth() != this.designWidth) {
	        this.pendingKey = 0;
	        return;
	    }

	    // Handle pointer release based on the mode
	    switch (this.mode) {
	        case 0: // Screen controller handling
	            this.screen.handlePointerReleased(x, y);
	            break;
	        case 1: // Game-specific logic for mode 1
	            switch (this.phase) {
	                case 0: // Handle home and reload buttons
	                    // Nothing is done in phase 0 while the game buttons are not loaded.
	                    if (this.homeButton != null) {
	                        // Home and reload only queue their soft key, so run performs them with
	                        // the same lock and score rules it applies to the keys.
	                        if (this.homeButton.release(x, y)) {
	                            this.pendingKey = this.rightSoftKey;
	                            return;
	                        }
	                        if (this.reloadButton.release(x, y)) {
	                            this.pendingKey = this.leftSoftKey;
	                            return;
	                        }
	                        // Two tiles picked by taps swap only when they share a row or column
	                        // and are one step apart; a diagonal pair is cancelled.
	                        if (this.selCount == 2) { // Check for valid tile swap
	                            this.tick = 0;
	                            if (this.selCol[0] == this.selCol[1]
	                                    && Math.abs(this.selRow[0] - this.selRow[1]) == 1
	                                    || this.selRow[0] == this.selRow[1]
	                                    && Math.abs(this.selCol[0] - this.selCol[1]) == 1) {
	                                this.slideLimit = this.cellSize; // Set slide limit for swapping
	                                this.phase = 1; // Proceed to phase 1
	                            } else {
	                                this.selCount = 0; // Reset selection if not adjacent
	                            }
	                        }
	                    }
	                    break;
	                case 2: // Handle word submission phase
	                    // Three or more traced tiles form a word, read in selection order; phase
	                    // stays 2 until run has checked it.
	                    if (this.selCount > 2) { // Build the selected word
	                        this.currentWord = "";
	                        for (byte k = 0; k < this.selCount; k++) {
	                            this.currentWord += this.grid[this.selRow[k]][this.selCol[k]];
	                        }
	                        // Lowercased here, while the dictionary is loaded by the uppercase
	                        // first letter.
	                        this.currentWord = this.currentWord.toLowerCase(); // Convert to lowercase
	                        this.tick = 0;
	                        this.wordReady = true; // Mark the word as ready for processing
	                    } else if (this.selCol[0] == this.selCol[1]
	                            && Math.abs(this.selRow[0] - this.selRow[1]) == 1
	                            || this.selRow[0] == this.selRow[1]
	                            && Math.abs(this.selCol[0] - this.selCol[1]) == 1) {
	                        // A trace of just two orthogonal neighbours is treated as a swap.
	                        this.tick = 0;
	                        this.slideLimit = this.cellSize; // Set slide limit for swapping
	                        this.phase = 1; // Proceed to phase 1
	                    } else {
	                        // Any other short trace, such as a diagonal pair, is dropped.
	                        this.tick = 0;
	                        this.phase = 0; // Revert to phase 0
	                        this.selCount = 0; // Reset selection
	                    }
	                    break;
	                case 4: // Handle error phase
	                    // A tap ends the rejection display early, but only after 10 frames, by
	                    // pushing tick past the 40-frame limit.
	                    if (this.tick > 10) {
	                        this.tick = 50; // Skip ahead to end the error display
	                    }
	                    break;
	            }
	            break;
	        case 5: // Tap on the start overlay acts as the centre key
	            this.pendingKey = Canvas.KEY_NUM5;
	            break;
	    }
	}

	/**
	 * Drag, also replayed by run for cursor moves while a selection is active. On the help page it
	 * scrolls the text; in play it extends the traced word one neighbouring cell at a time.
	 */
	protected final synchronized void pointerDragged(int x, int y) {
	    // Check if the canvas width matches the design dimensions
	    if (this.getWidth() != this.designWidth) {
	        this.pendingKey = 0;
	        return;
	    }

	    // Handle pointer drag based on the mode
	    switch (this.mode) {
	        case 0:
	            ScreenController sc = this.screen;
	            // Scroll the instructions text
	            if (sc.state == 3 && sc.helpPanel.scrollable && sc.helpPanel.state == 1) {
	                // The text follows the finger by the change in y since the last event.
	                sc.helpPanel.textY = sc.helpPanel.textY + (y - sc.helpPanel.lastDragY);
	                sc.helpPanel.lastDragY = y;

	                // Ensure the scroll position stays within bounds
	                if (sc.helpPanel.textY > sc.helpPanel.y) {
	                    // Clamped so the first line never moves below the panel top and the last
	                    // never above its bottom. Example: 300 pixels of text in a 200-pixel panel
	                    // allow textY from y - 100 to y.
	                    sc.helpPanel.textY = sc.helpPanel.y;
	                } else if (sc.helpPanel.textY < sc.helpPanel.y - ((sc.helpLineCount * FontSet.lineHeight) - sc.helpPanel.height)) {
	                    sc.helpPanel.textY = sc.helpPanel.y - ((sc.helpLineCount * FontSet.lineHeight) - sc.helpPanel.height);
	                }
	            }
	            break;
	        case 1: // Game-specific pointer dragged handling for mode 1
	            switch (this.phase) {
	                case 0:
	                case 2:
	                    // Needs a selection to extend and no word waiting for its check; a drag
	                    // with nothing selected does nothing.
	                    if (!this.wordReady && this.selCount > 0
	                            && x > this.gridX
	                            && x < this.gridX + this.grid[0].length * this.cellSize
	                            && y < this.gridY + this.cellSize
	                            && y > this.gridY - (this.grid.length * this.cellSize)) {
	                        for (byte row = 0; row < (this.grid.length >> 1); row++) {
	                            for (byte col = (byte) ((x - this.gridX) / this.cellSize); col < this.grid[row].length; col++) {
	                                // The hit area is inset by 4 pixels on the top and left and by
	                                // 8 on the right and bottom, so a drag passing near a corner
	                                // does not catch a neighbouring tile.
	                                if (x > this.gridX + (col * this.cellSize) + 4
	                                        && x < this.gridX + (col * this.cellSize) + this.buttonImage.getWidth() - 8
	                                        && y > this.gridY - (row * this.cellSize) + 4
	                                        && y < this.gridY - (row * this.cellSize) + this.buttonImage.getHeight() - 8) {
	                                    boolean refused;
	                                    // Extend the selection with a new, adjacent, unselected cell
	                                    if ((Math.abs(row - this.selRow[this.selCount - 1]) > 0
	                                            || Math.abs(col - this.selCol[this.selCount - 1]) > 0)
	                                            && !(refused = this.isSelected(row, col))) {
	                                        // The new cell must touch the last one, diagonals
	                                        // included; a jump further away is refused.
	                                        if (this.selCount > 0) {
	                                            if (Math.abs(this.selRow[this.selCount - 1] - row) > 1
	                                                    || Math.abs(this.selCol[this.selCount - 1] - col) > 1) {
	                                                refused = true;
	                                            }
	                                        }
	                                        if (!refused) {
	                                            this.selRow[this.selCount] = row;
	                                            this.selCol[this.selCount] = col;
	                                            this.selCount++;
	                                            // Two or more traced cells switch play to phase 2,
	                                            // where a release submits the word or, for two
	                                            // cells, tries a swap.
	                                            this.phase = 2; // Update phase
	                                        }
	                                    }
	                                    // Any tile hit restarts tick, even a refused one.
	                                    this.tick = 0;
	                                    row = 50; // Terminate loops
	                                    break;
	                                }
	                            }
	                        }
	                    }
	                    break;
	            }
	            break;
	    }
	}

}
