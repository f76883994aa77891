import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The screens the canvas shows in mode 0; state picks one: 0 splash, 1 menu, 2 settings, 3 help,
 * 4 info. The canvas paints them from these fields, presses the buttons and passes on each frame's
 * key; the actions happen here.
 */
public final class ScreenController {
	private static final String HELP_TEXT = "Blast words out of the board of letters.\n"
			+ "Touch a letter and drag through its neighbours, across, up, down or diagonally, then "
			+ "lift to check the word. On the keypad, move the pointer with 1 to 9, press 5 to pick "
			+ "the letter under it, move on to add letters, and press 5 again to check.\n"
			+ "A word has 3 or more letters and may be read either way. Each letter scores 10 points; "
			+ "the word's tiles blast and the letters above fall into their place.\n"
			+ "To swap two letters side by side or one above the other, touch one and then the "
			+ "other, or pick one with 5, move to the other and press 5.\n"
			+ "Reload (left soft key, * or the reload button) deals new letters for 10 points. Home "
			+ "(right soft key, # or the home button) goes back to the menu, where Resume goes on "
			+ "with the game.";

	WordBlastCanvas canvas;

	Font font = Font.getDefaultFont();

	int width;

	int height;

	int state;

	Image splashImage;

	Image background;

	Image titleImage;

	Image scrollUpImage;

	Image scrollDownImage;

	Image infoImage;

	/**
	 * Set once a game has been left for the menu; the menu then offers Resume.
	 */
	boolean resumeEnabled;

	/**
	 * 0 resume, 1 play, 2 settings, 3 help, 4 info, 5 exit.
	 */
	int menuFocus = 1;

	/**
	 * 0 sound, 1 vibration.
	 */
	int settingsFocus;

	boolean soundOn = true;

	boolean vibrationOn = true;

	/**
	 * The help text's wrapped lines in the panel's width.
	 */
	int helpLineCount;

	HelpPanel helpPanel;

	TouchButton resumeButton;

	TouchButton playButton;

	TouchButton settingsButton;

	TouchButton helpButton;

	TouchButton infoButton;

	TouchButton exitButton;

	TouchButton soundOnButton;

	TouchButton soundOffButton;

	TouchButton vibrationOnButton;

	TouchButton vibrationOffButton;

	TouchButton backButton;

	/**
	 * The canvas draws these screens itself, so the shared renderer is not kept.
	 */
	public ScreenController(WordBlastCanvas canvas, TextRenderer renderer) {
		this.canvas = canvas;
		this.width = canvas.width;
		this.height = canvas.height;
	}

	/**
	 * Loads the splash; the canvas moves on to the menu after it.
	 */
	public void init() {
		try {
			this.splashImage = Image.createImage("/res/splash.png");
			this.background = Image.createImage("/res/menuBg.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shows a screen. The menu's images, which the other screens draw too, are loaded the first
	 * time; help opens at the top of its text.
	 */
	public void setState(int state) {
		try {
			if (this.background == null) {
				this.background = Image.createImage("/res/menuBg.png");
			}
			if (this.playButton == null) {
				this.titleImage = Image.createImage("/res/title.png");
				this.resumeButton = this.button(50, 62, "resume");
				this.playButton = this.button(50, 102, "play");
				this.settingsButton = this.button(50, 142, "settings");
				this.helpButton = this.button(50, 182, "help");
				this.infoButton = this.button(50, 222, "info");
				this.exitButton = this.button(50, 262, "exit");
				this.soundOnButton = this.button(50, 90, "soundOn");
				this.soundOffButton = this.button(50, 90, "soundOff");
				this.vibrationOnButton = this.button(50, 140, "vibrationOn");
				this.vibrationOffButton = this.button(50, 140, "vibrationOff");
				this.backButton = this.button(this.width - 64, this.height - 34, "back");
				this.scrollUpImage = Image.createImage("/res/scrollUp.png");
				this.scrollDownImage = Image.createImage("/res/scrollDown.png");
				this.infoImage = Image.createImage("/res/info.png");
				this.helpPanel = new HelpPanel(12, 56, this.width - 24, this.height - 100, HELP_TEXT);
				this.helpLineCount = FontSet.wrap(HELP_TEXT, FontSet.textFont, this.helpPanel.width).size();
				this.helpPanel.scrollable = this.helpLineCount * FontSet.lineHeight > this.helpPanel.height;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (state == 3) {
			this.helpPanel.textY = this.helpPanel.y;
		}
		this.state = state;
	}

	private TouchButton button(int x, int y, String name) throws IOException {
		return new TouchButton(x, y, "/res/" + name + "0.png", "/res/" + name + "1.png");
	}

	/**
	 * Takes one frame's key, 0 for none: 2 and 8 move the focus or scroll the help text, 5 does
	 * the focused action, and the right soft key leaves settings, help and info.
	 */
	public void handleKey(int key) {
		switch (this.state) {
			case 1:
				// Resume is in the cycle only while it is offered.
				if (key == Canvas.KEY_NUM2) {
					this.menuFocus--;
					if (this.menuFocus < (this.resumeEnabled ? 0 : 1)) {
						this.menuFocus = 5;
					}
				} else if (key == Canvas.KEY_NUM8) {
					this.menuFocus++;
					if (this.menuFocus > 5) {
						this.menuFocus = this.resumeEnabled ? 0 : 1;
					}
				} else if (key == Canvas.KEY_NUM5) {
					this.select(this.menuFocus);
				}
				break;
			case 2:
				if (key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM8) {
					this.settingsFocus = 1 - this.settingsFocus;
				} else if (key == Canvas.KEY_NUM5) {
					this.toggle(this.settingsFocus);
				}
				break;
			case 3:
				if (key == Canvas.KEY_NUM2) {
					this.scrollHelp(FontSet.lineHeight);
				} else if (key == Canvas.KEY_NUM8) {
					this.scrollHelp(-FontSet.lineHeight);
				}
				break;
		}
		if (this.state > 1 && key == this.canvas.rightSoftKey) {
			this.setState(1);
		}
	}

	/**
	 * Acts on a release over the button that the canvas's pointerPressed pressed, and ends a help
	 * drag.
	 */
	public void handlePointerReleased(int x, int y) {
		switch (this.state) {
			case 1:
				TouchButton[] buttons = { this.resumeButton, this.playButton, this.settingsButton,
						this.helpButton, this.infoButton, this.exitButton };
				for (int i = 0; i < buttons.length; i++) {
					if (buttons[i].release(x, y)) {
						this.select(i);
					}
				}
				break;
			case 2:
				if ((this.soundOn ? this.soundOnButton : this.soundOffButton).release(x, y)) {
					this.toggle(0);
				}
				if ((this.vibrationOn ? this.vibrationOnButton : this.vibrationOffButton).release(x, y)) {
					this.toggle(1);
				}
				break;
			case 3:
				this.helpPanel.state = 0;
				break;
		}
		if (this.state > 1 && this.backButton.release(x, y)) {
			this.setState(1);
		}
	}

	/**
	 * Does a menu item, numbered as menuFocus.
	 */
	private void select(int item) {
		switch (item) {
			case 0:
				// Leaving the game released its images but kept the board and the score.
				this.canvas.loadImages();
				this.canvas.setMode(1);
				break;
			case 1:
				this.canvas.score = 0;
				this.canvas.setMode(5);
				break;
			case 2:
			case 3:
			case 4:
				this.setState(item);
				break;
			case 5:
				this.canvas.midlet.exit();
				break;
		}
	}

	/**
	 * Flips a setting, numbered as settingsFocus.
	 */
	private void toggle(int setting) {
		if (setting == 0) {
			this.soundOn = !this.soundOn;
		} else {
			this.vibrationOn = !this.vibrationOn;
		}
	}

	/**
	 * Moves the help text by step pixels, within the range that the canvas's drag keeps.
	 */
	private void scrollHelp(int step) {
		HelpPanel panel = this.helpPanel;
		int lowest = panel.y - (this.helpLineCount * FontSet.lineHeight - panel.height);
		if (panel.scrollable) {
			panel.textY += step;
			if (panel.textY > panel.y) {
				panel.textY = panel.y;
			} else if (panel.textY < lowest) {
				panel.textY = lowest;
			}
		}
	}
}
