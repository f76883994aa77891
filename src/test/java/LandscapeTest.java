/*
 * Checks that on a 320 by 240 screen the game runs no frames and keeps no key, and that painting
 * writes black text into rows 90 to 149.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LandscapeTest {
	@Test
	public void aWideScreenShowsTheMessageAndTheGameWaits() {
		GameHost.start(320, 240);
		WordBlastCanvas canvas = GameHost.canvas;
		GameHost.sleep(300);
		GameHost.input().keyPressed(Canvas.KEY_NUM5);
		GameHost.flush();
		GameHost.sleep(300);
		assertEquals(0, canvas.tick);
		assertEquals(0, canvas.pendingKey);

		Image image = Image.createImage(320, 240);
		canvas.paint(image.getGraphics());
		int[] band = new int[320 * 60];
		image.getRGB(band, 0, 320, 0, 90, 320, 60);
		int dark = 0;
		for (int i = 0; i < band.length; i++) {
			// The mask drops alpha, so only pure black pixels count.
			if ((band[i] & 0xFFFFFF) == 0) {
				dark++;
			}
		}
		assertTrue("the message is written in black", dark > 100);
	}
}
