import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The fonts of the text screens and the word wrapping they share.
 */
public final class FontSet {
	/**
	 * The help text.
	 */
	static final Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * The landscape message.
	 */
	static final Font messageFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	/**
	 * Step between wrapped lines.
	 */
	static final int lineHeight = textFont.getHeight();

	/**
	 * Draws text in the Graphics' current font, wrapped into lines no wider than width, lineHeight
	 * apart from y down. Align 0 starts each line at x, 1 centres it in the width.
	 */
	static void drawWrapped(String text, Graphics g, int x, int y, int width, int align) {
		Vector lines = wrap(text, g.getFont(), width);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), align == 1 ? x + (width >> 1) : x, y + i * lineHeight,
					Graphics.TOP | (align == 1 ? Graphics.HCENTER : Graphics.LEFT));
		}
	}

	/**
	 * Splits text at spaces into lines no wider than width in font; a newline always ends a line,
	 * and a word wider than width stands alone on its line.
	 */
	static Vector wrap(String text, Font font, int width) {
		Vector lines = new Vector();
		String line = "";
		int start = 0;
		while (start <= text.length()) {
			int end = start;
			while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
				end++;
			}
			String word = text.substring(start, end);
			String joined = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && font.stringWidth(joined) > width) {
				lines.addElement(line);
				joined = word;
			}
			line = joined;
			if (end == text.length() || text.charAt(end) == '\n') {
				lines.addElement(line);
				line = "";
			}
			start = end + 1;
		}
		return lines;
	}
}
