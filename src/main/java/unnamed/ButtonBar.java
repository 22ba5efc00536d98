/*
 * Only declares the sound bank's operations: sounds are named by id and played on numbered slots.
 */
package unnamed;

/** The sound bank: entries by id, each played on a slot. */
public interface ButtonBar {
	void addSound(int id, int resourceId, int loops, int priority);

	boolean hasSound(int id);

	void play(int slot, int id);

	boolean isPlaying(int slot);

	void stopOthers(int id);

	void setEnabled(boolean enabled);
}
