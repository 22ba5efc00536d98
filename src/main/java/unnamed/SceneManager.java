/*
 * Keeps one screen and one loop config per scene id, both in arrays sized by init, and forwards
 * input, painting and app suspend or resume to the current scene only. Until the first
 * switchScene, current is -1 and every forwarding method does nothing. init must run before
 * addScene or switchScene, because the arrays do not exist before it.
 */
package unnamed;

/** Holds the scenes by id with their loop settings, and passes keys and paints to the current one. */
public class SceneManager {
	Game game;
	Screen[] scenes;
	private LoopConfig[] configs;
	private int current = -1;

	public void init(int count, Game game) {
		this.game = game;
		scenes = new Screen[count];
		configs = new LoopConfig[count];
		// The static field holds only one manager, so the last init wins for every scene.
		Screen.manager = this;
	}

	/** The scene's loop settings start at the defaults; a given config is copied in. */
	public void addScene(int id, Screen scene, LoopConfig config) {
		scenes[id] = scene;
		// Each scene owns its config object; switchScene hands that same object to
		// BaseScreen.config, so changes made while the scene runs persist into its next showing.
		configs[id] = new LoopConfig();
		if (config != null) {
			configs[id].copyFrom(config);
		}
	}

	/** Hides the current scene, destroying it with reset, and shows scene id with its loop settings. */
	public void switchScene(int id, boolean reset) {
		if (current >= 0) {
			// false marks an ordinary switch, where suspend passes true.
			scenes[current].onHide(false);
			if (reset) {
				scenes[current].destroy();
			}
		}
		// current, Game.scene and BaseScreen.config are set before onShow, so the new scene
		// already sees its own id and settings there.
		current = id;
		Game.scene = (byte) id;
		BaseScreen.config = configs[id];
		scenes[id].onShow(false);
	}

	public int getCurrentScene() {
		return current;
	}

	public void keyPressed(int key) {
		if (current >= 0) {
			scenes[current].keyPressed(key);
		}
	}

	public void keyReleased(int key) {
		if (current >= 0) {
			scenes[current].keyReleased(key);
		}
	}

	public void paint(GraphicsContext g) {
		if (current >= 0) {
			scenes[current].paint(g);
		}
	}

	public void suspend() {
		if (current >= 0) {
			scenes[current].onHide(true);
		}
	}

	public void resume() {
		if (current >= 0) {
			scenes[current].onShow(true);
		}
	}
}
