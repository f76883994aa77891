import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The word lists, one resource per initial letter. The canvas keeps one letter's list at a time:
 * it empties words and loads the letter it needs.
 */
public final class WordDictionary {
	/**
	 * Lowercase words of one initial letter.
	 */
	Vector words = new Vector();

	/**
	 * Appends the list of an upper-case letter, one word a line.
	 */
	public void load(char letter) {
		InputStream in = this.getClass().getResourceAsStream("/res/words/" + letter + ".txt");
		StringBuffer word = new StringBuffer();
		try {
			int c;
			while ((c = in.read()) != -1) {
				if (c == '\n') {
					this.words.addElement(word.toString());
					word.setLength(0);
				} else {
					word.append((char) c);
				}
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public boolean contains(String word) {
		return this.words.contains(word);
	}
}
