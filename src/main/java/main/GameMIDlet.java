/*
 * Builds the single GameMIDlet, keeps it for getInstance, and starts the game screen only after
 * its window is shown.
 */
package main;

import unnamed.AppContext;
import unnamed.GameScreen;

/**
 * The program's start: opens the window around the game screen and sends it state 0, which starts
 * its loop.
 */
public class GameMIDlet extends AppContext {
	/** "true" (system property cheatMode) lets a touch at the top centre end the level. */
	public static String cheatMode = System.getProperty("cheatMode");
	private static GameMIDlet instance;

	public static GameMIDlet getInstance() {
		return instance;
	}

	public static void main(String[] args) {
		instance = new GameMIDlet();
		GameScreen screen = new GameScreen(instance);
		instance.show(screen);
		// State 0 comes after show, so the loop starts with the canvas already displayable.
		screen.onStateChange(0);
	}
}
