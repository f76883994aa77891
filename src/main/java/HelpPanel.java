/**
 * The text area of the help screen. The canvas draws text from (textX, textY), clipped to the
 * area, and scrolls textY between y - (lines * FontSet.lineHeight - height) and y.
 */
public final class HelpPanel {
	int x;

	int y;

	int width;

	int height;

	String text;

	int textX;

	int textY;

	/**
	 * Pointer y at the last drag step.
	 */
	int lastDragY;

	/**
	 * Set when the text is taller than the area.
	 */
	boolean scrollable;

	/**
	 * 1 while a drag that started inside holds the panel, else 0.
	 */
	int state;

	public HelpPanel(int x, int y, int width, int height, String text) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.text = text;
		this.textX = x;
		this.textY = y;
	}

	/**
	 * Starts a drag when (x, y) is inside the area.
	 */
	public boolean press(int x, int y) {
		if (x >= this.x && x < this.x + this.width && y >= this.y && y < this.y + this.height) {
			this.state = 1;
			this.lastDragY = y;
			return true;
		}
		return false;
	}
}
