/*
 * Nearly all of the game's state is static and shared by every scene; an instance adds only the
 * high scores and per-level fields. init must run before drawSoftKeys, which draws softKeyImage.
 */
package unnamed;

/**
 * The game's state: the screen size, the current scene and game state, the level and score, and
 * the soft keys. The instance holds the high scores and the running level's score.
 */
public class Game {
	public static short width;
	public static short height;
	/** 16 loading, 4 play, 2 pause menu, 15 name entry, and the other screens of GameScreen2. */
	public static byte state;
	/** 0 story, 1 endless. */
	public static byte mode;
	public static byte level;
	public static byte theme;
	public static byte selectedTheme;
	/** The current scene: 0 start, 1 menu, 2 game. */
	public static byte scene;
	public static byte lineHeight;
	public static byte softKeyHeight;
	public static int loadStep;
	public static int menuState;
	public static int leftCommand = -1;
	public static int rightCommand = -1;
	public static boolean swapSoftKeys;
	public static final Ticker ticker = new Ticker();
	public static int score;
	public static int savedScore;
	public static int previousScore;
	public static int lastTouchX;
	public static int lastTouchY;
	public static int palette;
	public static int fadeStep;
	public static int endState;
	public static int loadCounter;
	public static int world;
	public static int submitStep;
	/** The sound item's label: 11 while sound is off, as it starts. */
	public static int soundLabel = 11;
	public static GameImage softKeyImage;
	public static boolean gameOver;
	public static boolean gameWon;
	public static boolean onlineMode;
	public static boolean showingNotice;
	public static boolean submitDone;
	public HighScores highScores;
	public int currentLevel;
	public int levelScore;
	public boolean menuActive;

	/** Load step 7: reads the high scores and the soft-key image. */
	public void init() {
		// Constructing HighScores reads the save file right away.
		highScores = new HighScores();
		softKeyImage = ResourceLoader.getImage(26624);
	}

	/**
	 * Draws the soft keys' labels (text ids, -1 for none) in the bottom corners where GameScreen
	 * takes their touches, and records them, so that only a shown soft key answers.
	 */
	public void drawSoftKeys(int left, int right, GraphicsContext g, boolean swap) {
		// The commands are recorded before anything is drawn, so the stored keys always match the
		// last ones drawn.
		leftCommand = left;
		rightCommand = right;
		swapSoftKeys = swap;
		BitmapFont font = GameScreen.instance.font;
		// Labels use the soft-key glyph strip. Body glyphs are restored at the end, so the text
		// drawn after this call is in body glyphs again.
		font.setStyle(GameScreen.softKeyGlyphs);
		// y is the vertical centre of BTN_0's touch box, and both keys are centred on it (anchor
		// bit 2).
		int y = GameScreen.buttonY[GameScreen.BTN_0] + (GameScreen.hitHeight >> 1);
		if (left != -1) {
			// Anchor 4|2 puts the left edge at BTN_0's x, with the label 4 px further in.
			g.drawImage(softKeyImage, GameScreen.buttonX[GameScreen.BTN_0], y, 4 | 2);
			font.drawString(g, GameScreen.texts.getText(left), GameScreen.buttonX[GameScreen.BTN_0] + 4, y, 4 | 2);
		}
		if (right != -1) {
			// The right key's right edge lines up with the right edge of BTN_1's touch box; anchor
			// 8|2 hangs both the image and the label leftwards from there.
			int x = GameScreen.buttonX[GameScreen.BTN_1] + GameScreen.hitWidth;
			g.drawImage(softKeyImage, x, y, 8 | 2);
			font.drawString(g, GameScreen.texts.getText(right), x - 4, y, 8 | 2);
		}
		font.setStyle(GameScreen.bodyGlyphs);
	}
}
