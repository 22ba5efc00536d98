/*
 * Drives a GameScreen with no window for the tests. create puts the static Game, GameScreen and
 * Settings fields back to start values, empties the touch queue and points the save file at a
 * fresh temp path; boot then runs the loading frames. The static screen is the instance every
 * other helper acts on, so create or boot must run first. Menu input goes through TouchInput and
 * screen.frame, while the game-scene helpers paint GameScreen2 onto the offscreen 800 by 480
 * canvas.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Runs the game without a window: boots GameScreen through its loading and drives its frames. */
final class Harness {
	static final BufferedImage canvas = new BufferedImage(800, 480, BufferedImage.TYPE_INT_RGB);
	static GameScreen screen;
	static Path saveFile;

	/** A new GameScreen after its 25 loading frames, on the start scene, with an empty save file. */
	static GameScreen boot() throws IOException {
		create();
		for (int i = 0; i < 25; i++) {
			screen.frame();
		}
		return screen;
	}

	/** A new GameScreen before its loading, with an empty save file. */
	static GameScreen create() throws IOException {
		// Creating and then deleting the temp file yields a unique path that does not exist yet,
		// so the game starts with no save; the path reaches the game through the saveFile system
		// property.
		saveFile = Files.createTempFile("scores", ".txt");
		Files.delete(saveFile);
		System.setProperty("saveFile", saveFile.toString());
		// Static game fields outlive a test in the same JVM, so each is reset before a new screen
		// is built, or one test's state would leak into the next.
		Game.state = 0;
		Game.mode = 0;
		Game.score = 0;
		Game.leftCommand = -1;
		Game.rightCommand = -1;
		Game.soundLabel = 11;
		Game.loadCounter = 0;
		GameScreen.soundOn = false;
		// A fixed seed makes GameScreen2's random draws repeat from run to run.
		GameScreen2.randomSource.setSeed(7);
		Settings.nextPage = 0;
		// The empty loop ends only because each hasEvent call takes one event off the queue, so it
		// drops whatever an earlier test left.
		while (TouchInput.hasEvent()) {
		}
		screen = new GameScreen(new AppContext());
		return screen;
	}

	static GraphicsContext g() {
		return new GraphicsContext(canvas.createGraphics());
	}

	/** A press and a release at (x, y), each taken by one frame of GameScreen. */
	static void touch(int x, int y) {
		TouchInput.add(1, x, y, 1);
		screen.frame();
		TouchInput.add(3, x, y, 1);
		screen.frame();
	}

	/** A press at (x1, y1) dragged to (x2, y2) and held, taken over two frames of GameScreen. */
	static void swipe(int x1, int y1, int x2, int y2) {
		TouchInput.add(1, x1, y1, 1);
		TouchInput.add(2, x2, y2, 1);
		screen.frame();
		screen.frame();
	}

	/** A touch on a row of the menu shown, one of GameScreen's touch slots. */
	static void touchRow(int row) {
		// Offsets of 10 and 5 put the touch inside the slot; slotY needs at least row + 1 entries,
		// and pages without slots have none.
		touch(GameScreen.slotX + 10, GameScreen.slotY[row] + 5);
	}

	static GameScreen2 game() {
		// Scene slot 2 holds the game scene; the cast fails if another scene is stored there.
		return (GameScreen2) screen.sceneManager.scenes[2];
	}

	/** Starts a game as the menu does and paints the game scene through its loading bar. */
	static GameScreen2 start(int mode, int level, int score) {
		Game.mode = (byte) mode;
		Game.level = (byte) level;
		Game.savedScore = score;
		Game.state = 16;
		screen.sceneManager.switchScene(2, true);
		return load();
	}

	/** Paints the game scene through its loading bar. */
	static GameScreen2 load() {
		GameScreen2 game = game();
		// State 16 lasts while the scene loads, so painting stops as soon as it changes, or after
		// 30 paints.
		for (int i = 0; i < 30 && Game.state == 16; i++) {
			game.paint(g());
		}
		return game;
	}

	/** From a story level's start text through the intro and tips to play. */
	static GameScreen2 play(int level) {
		GameScreen2 game = start(0, level, 0);
		// Each round sends key 27 to step past the page shown and paints 8 frames, until state 4
		// is reached or 40 rounds pass.
		for (int i = 0; i < 40 && Game.state != 4; i++) {
			game.keyPressed(27);
			frames(game, 8);
		}
		return game;
	}

	static void frames(GameScreen2 game, int count) {
		for (int i = 0; i < count; i++) {
			game.paint(g());
		}
	}
}
