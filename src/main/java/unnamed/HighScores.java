/*
 * Loads everything in the constructor and writes it back in save. In between, submit keeps each
 * table sorted best first and capped at five. Name entry runs as setScore, then typeKey for each
 * key and update every frame, until '#' makes update enter the name, save, and move the game to
 * state 19.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The local high scores (a table of five per mode, story and endless), the saved story progress,
 * and the name being entered on the phone keypad. Tables and progress live in one file: the system
 * property saveFile, else a file in the user's home.
 */
public class HighScores {
	private static final String[] LETTERS = { " ", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };
	private static final int NAME_LENGTH = 8;
	/**
	 * tables[mode] holds {name, score} pairs, with the score kept as a string.
	 */
	@SuppressWarnings("unchecked")
	final List<String[]>[] tables = new List[] { new ArrayList<String[]>(), new ArrayList<String[]>() };
	/** The story level and score that Continue resumes. */
	int progressLevel = 1;
	int progressScore;
	/** The name entered so far, and the server's top list once a submission succeeds. */
	String name = "";
	List<String> onlineTop = new ArrayList<>();
	public boolean inputDone;
	private final Path file;
	private int score;
	private int lastKey = -1;
	private int letter;
	private long lastTap;

	public HighScores() {
		file = Paths.get(System.getProperty("saveFile", System.getProperty("user.home") + "/.touchgame-scores"));
		try {
			// The file holds a first line 'level score', then one line 'mode score name' for each
			// entry; the split limit of 3 keeps spaces in names.
			List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
			String[] progress = lines.get(0).split(" ");
			progressLevel = Integer.parseInt(progress[0]);
			progressScore = Integer.parseInt(progress[1]);
			// A bad line stops loading there. What was read before it stays, and the rest keeps
			// its defaults.
			for (String line : lines.subList(1, lines.size())) {
				String[] entry = line.split(" ", 3);
				tables[Integer.parseInt(entry[0])].add(new String[] { entry[2], entry[1] });
			}
		} catch (IOException | RuntimeException e) {
			// no saved file yet, or an unreadable one: start empty
		}
	}

	/** There is saved story progress beyond level 1. */
	public boolean exists() {
		return progressLevel > 1;
	}

	/** Starts name entry for score. */
	public void setScore(int score) {
		this.score = score;
		name = "";
		inputDone = false;
		lastKey = -1;
	}

	/**
	 * A key of the phone keypad ('0' to '9', '#'): '2' to '9' type letters, the same key again within
	 * a second cycling them, '0' a space; '#' ends the entry.
	 */
	public void typeKey(int code) {
		long now = System.currentTimeMillis();
		if (code == '#') {
			inputDone = true;
			return;
		}
		// '1' has an empty letter set and is ignored, as is every code other than a digit or '#'.
		if (code < '0' || code > '9' || LETTERS[code - '0'].isEmpty()) {
			return;
		}
		int key = code - '0';
		// Pressing '2' three times, each within a second of the last, goes A, B, C, and a fourth
		// press wraps to A. '0' has a single choice, so repeating it within the second adds no
		// second space.
		if (key == lastKey && now - lastTap < 1000) {
			letter = (letter + 1) % LETTERS[key].length();
		} else {
			// A different key, or the same key after a second has passed, first commits the
			// pending letter.
			commit();
			lastKey = key;
			letter = 0;
		}
		lastTap = now;
	}

	/** The letter being typed joins the name. */
	private void commit() {
		// Beyond eight characters, further letters are dropped.
		if (lastKey >= 0 && name.length() < NAME_LENGTH) {
			name += LETTERS[lastKey].charAt(letter);
		}
		lastKey = -1;
	}

	/** Each frame of name entry: a second after the last tap the letter joins the name; once entry ends the name is entered and saved, and the game asks whether to submit online (state 19). */
	public void update() {
		// A pending letter joins the name by itself once a second passes without a tap, even
		// before '#'.
		if (lastKey >= 0 && System.currentTimeMillis() - lastTap >= 1000) {
			commit();
		}
		if (inputDone) {
			// '#' does not commit, so the letter still pending is added here before the name is
			// entered.
			commit();
			inputDone = false;
			submit(name.trim(), score, Game.mode);
			save();
			Game.state = 19;
		}
	}

	/** Enters the score into the table of mode if it is among the five best. */
	public void submit(String name, int score, int mode) {
		List<String[]> table = tables[mode];
		int at = 0;
		// The search stops at the first lower score, so a tie goes below the equal ones: 900, 700,
		// 700, 500 with a new 700 inserts at index 3.
		while (at < table.size() && Integer.parseInt(table.get(at)[1]) >= score) {
			at++;
		}
		// An index of 5 means the score is below a full table and it is dropped; removing index 5
		// keeps the table at five.
		if (at < 5) {
			table.add(at, new String[] { name, String.valueOf(score) });
			if (table.size() > 5) {
				table.remove(5);
			}
		}
	}

	public boolean isHighScore(int score, int mode) {
		List<String[]> table = tables[mode];
		return table.size() < 5 || score > Integer.parseInt(table.get(4)[1]);
	}

	/** Writes the tables and, in story mode, the progress (Game.level and Game.savedScore). */
	public void save() {
		// Story progress is copied first, so the file and tick's comparison use the same values.
		if (Game.mode == 0) {
			progressLevel = Game.level;
			progressScore = Game.savedScore;
		}
		List<String> lines = new ArrayList<>();
		lines.add(progressLevel + " " + progressScore);
		for (int mode = 0; mode < 2; mode++) {
			for (String[] entry : tables[mode]) {
				lines.add(mode + " " + entry[1] + " " + entry[0]);
			}
		}
		try {
			Files.write(file, lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Each frame of a level's start text: saves the progress once it differs from the saved one. */
	public void tick() {
		// Comparing before writing means the file is written once per change rather than every
		// frame.
		if (Game.mode == 0 && (progressLevel != Game.level || progressScore != Game.savedScore)) {
			save();
		}
	}

	/** The name entry screen, its keypad where GameScreen takes the keys' touches. */
	public void draw(GraphicsContext g) {
		GameScreen screen = GameScreen.instance;
		BitmapFont font = screen.font;
		font.setStyle(GameScreen.bodyGlyphs);
		font.drawString(g, GameScreen.texts.getText(111) + " " + score, Game.width >> 1, Layout.textTop, 17);
		String typing = lastKey >= 0 ? String.valueOf(LETTERS[lastKey].charAt(letter)) : "";
		font.drawString(g, name + typing + "_", Game.width >> 1, Layout.textTop + (font.getHeight() << 1), 17);
		String keys = "1234567890#";
		for (int i = 0; i < keys.length(); i++) {
			int x = GameScreen.buttonX[GameScreen.BTN_6 + i];
			int y = GameScreen.buttonY[GameScreen.BTN_6 + i];
			char key = keys.charAt(i);
			g.setColor(2099026);
			g.fillRect(x, y, GameScreen.hitWidth, GameScreen.hitHeight);
			g.setColor(16776960);
			g.drawRect(x, y, GameScreen.hitWidth, GameScreen.hitHeight);
			font.drawChar(g, key, x + (GameScreen.hitWidth >> 1), y + 2, 17);
			if (key >= '2' && key <= '9') {
				// Anchor 33 sets the letters bottom-centred inside the key, under the digit, which
				// is drawn top-centred 2 px below the key's top.
				font.drawString(g, LETTERS[key - '0'], x + (GameScreen.hitWidth >> 1), y + GameScreen.hitHeight - 2, 33);
			}
		}
		screen.gameState.drawSoftKeys(-1, 7, g, false);
	}

	/** A list of five with the Back soft key: in state 17 the online top list, else the local table of Game.mode. */
	public void drawScreen(GraphicsContext g, int state) {
		BitmapFont font = GameScreen.instance.font;
		font.setStyle(GameScreen.bodyGlyphs);
		List<String[]> rows = new ArrayList<>();
		if (state == 17) {
			for (String line : onlineTop) {
				// Each online line splits at its first tab into name and score; a line without a
				// tab leaves the score column empty.
				rows.add(line.split("\t", 2));
			}
		} else {
			rows.addAll(tables[Game.mode]);
		}
		font.drawString(g, GameScreen.texts.getText(state == 17 ? 110 : Game.mode == 0 ? 100 : 101), Game.width >> 1, Layout.textTop, 17);
		// With a font 20 px high the step is 32, and row 0 sits at textTop + 64.
		int step = font.getHeight() + 12;
		for (int i = 0; i < rows.size() && i < 5; i++) {
			int y = Layout.textTop + (i + 2) * step;
			// Anchor 20 places names left-aligned at a quarter of the width; anchor 24 places
			// scores right-aligned at three quarters.
			font.drawString(g, (i + 1) + ". " + rows.get(i)[0], Game.width / 4, y, 20);
			font.drawString(g, rows.get(i).length > 1 ? rows.get(i)[1] : "", Game.width * 3 / 4, y, 24);
		}
		GameScreen.instance.gameState.drawSoftKeys(-1, 1, g, false);
	}
}
