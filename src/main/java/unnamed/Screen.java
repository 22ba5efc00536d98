/*
 * The base for every scene: SceneManager calls these hooks, and the static manager gives any scene
 * the game and scene switching. The resumed and suspended flags tell an app suspend or resume
 * apart from an ordinary switch.
 */
package unnamed;

/** A scene of the game; every method does nothing unless the scene overrides it. */
public abstract class Screen {
	/** Set by SceneManager.init, so that a scene reaches the game even in its constructor. */
	static SceneManager manager;

	public void paint(GraphicsContext g) {
	}

	public void keyPressed(int key) {
	}

	public void keyReleased(int key) {
	}

	public void onShow(boolean resumed) {
	}

	public void onHide(boolean suspended) {
	}

	public void destroy() {
	}

	public Game getGame() {
		// Before SceneManager.init sets manager, this throws NullPointerException.
		return manager.game;
	}

	public void switchTo(int id, boolean reset) {
		manager.switchScene(id, reset);
	}
}
