/*
 * A millisecond stopwatch on the wall clock; reset and update do the same thing.
 */
package unnamed;

/** Frame timing: update marks the start of a frame and elapsed gives the milliseconds since. */
public class Ticker {
	private long mark = System.currentTimeMillis();

	public void update() {
		mark = System.currentTimeMillis();
	}

	public void reset() {
		update();
	}

	public int elapsed() {
		return (int) (System.currentTimeMillis() - mark);
	}
}
