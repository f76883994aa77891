import javax.microedition.lcdui.Image;

/**
 * Loads the start overlay beside the game thread when a game begins; the canvas draws it over
 * the board in mode 5.
 */
public final class BackgroundTask extends Thread {
	private WordBlastCanvas canvas;

	public BackgroundTask(WordBlastCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		try {
			this.canvas.overlayImage = Image.createImage("/res/start.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
