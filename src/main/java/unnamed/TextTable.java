/*
 * Loads every text once at construction and answers lookups by numeric id.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** The game's texts by id, from the plain text resource res/text.txt ("id=text" lines). */
public class TextTable {
	private final Properties texts = new Properties();

	public TextTable() {
		try (InputStream in = TextTable.class.getResourceAsStream("/res/text.txt")) {
			// Reading through a UTF-8 reader lets Properties.load take non-Latin text as is.
			texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException | NullPointerException e) {
			throw new IllegalStateException("res/text.txt is missing", e);
		}
	}

	public String getText(int id) {
		// An unknown id gives an empty string, never null.
		return texts.getProperty(String.valueOf(id), "");
	}
}
