import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image button at a fixed place. A press on its image marks it pressed; the matching release
 * over it is what acts.
 */
public final class TouchButton {
	int x;

	int y;

	/**
	 * The normal image at 0 and the pressed one at 1.
	 */
	Image[] images = new Image[2];

	/**
	 * 0 normal, 1 pressed; indexes images.
	 */
	int state;

	public TouchButton(int x, int y, String normalImage, String pressedImage) throws IOException {
		this.x = x;
		this.y = y;
		this.images[0] = Image.createImage(normalImage);
		this.images[1] = Image.createImage(pressedImage);
	}

	public void draw(Graphics g) {
		g.drawImage(this.images[this.state], this.x, this.y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Marks the button pressed when (x, y) is on its image.
	 */
	public boolean press(int x, int y) {
		if (this.contains(x, y)) {
			this.state = 1;
			return true;
		}
		return false;
	}

	/**
	 * True when the button was pressed and (x, y) is still on it. It is normal again either way.
	 */
	public boolean release(int x, int y) {
		boolean clicked = this.state == 1 && this.contains(x, y);
		this.state = 0;
		return clicked;
	}

	private boolean contains(int x, int y) {
		return x >= this.x && x < this.x + this.images[0].getWidth() && y >= this.y
				&& y < this.y + this.images[0].getHeight();
	}
}
