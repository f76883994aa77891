import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The application the phone starts. It shows the one game canvas and keeps the high score in a
 * record store: read at the first start, written when the MIDlet is destroyed.
 */
public final class WordBlastMidlet extends MIDlet {
	Display display;

	/**
	 * Best score so far; the canvas raises it as words are scored.
	 */
	int highScore;

	private WordBlastCanvas canvas;

	protected void startApp() {
		// A later start, after a pause, shows the same canvas again.
		if (this.canvas == null) {
			this.display = Display.getDisplay(this);
			try {
				RecordStore store = RecordStore.openRecordStore("highScore", true);
				if (store.getNumRecords() > 0) {
					this.highScore = Integer.parseInt(new String(store.getRecord(1)));
				}
				store.closeRecordStore();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.canvas = new WordBlastCanvas(this);
		}
		this.display.setCurrent(this.canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		try {
			RecordStore store = RecordStore.openRecordStore("highScore", true);
			byte[] record = String.valueOf(this.highScore).getBytes();
			if (store.getNumRecords() > 0) {
				store.setRecord(1, record, 0, record.length);
			} else {
				store.addRecord(record, 0, record.length);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The menu's Exit: saves, then tells the phone that the MIDlet has ended.
	 */
	void exit() {
		this.destroyApp(true);
		this.notifyDestroyed();
	}
}
