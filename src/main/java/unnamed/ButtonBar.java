package unnamed;

/** The sound bank: entries by id, each played on a slot. */
public interface ButtonBar {
	void addButton(int id, int resourceId, int loops, int priority);

	boolean hasButton(int id);

	void showButton(int slot, int id);

	boolean isShowing(int slot);

	void setSelected(int id);

	void setEnabled(boolean enabled);
}
