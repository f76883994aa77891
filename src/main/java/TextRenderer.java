import javax.microedition.lcdui.Graphics;

/**
 * Draws the board's text in the Graphics' current font, top-anchored. Style 0 is the letters and
 * scores, 1 the word-score popup. Align 0 puts the text's left edge at x, 1 centres it.
 */
public final class TextRenderer {
	public void drawText(String text, Graphics g, int x, int y, int style, int align) {
		g.setColor(style == 0 ? 0xFFFFFF : 0xFFFF00);
		g.drawString(text, x, y, Graphics.TOP | (align == 1 ? Graphics.HCENTER : Graphics.LEFT));
	}

	/**
	 * As drawText, with align 1 centring the text in the width that starts at x.
	 */
	public void drawTextInWidth(String text, Graphics g, int x, int y, int style, int width, int align) {
		this.drawText(text, g, align == 1 ? x + (width >> 1) : x, y, style, align);
	}
}
