/*
 * Passes touch events from AWT threads to the game loop through one locked queue. hasEvent pops an
 * event into the current event, which the getters then read. The flags set which events are kept.
 */
package unnamed;

import java.util.ArrayDeque;

/**
 * The queue of touch events: AWT adds presses (type 1), drags (2) and releases (3), and the loop
 * takes one at a time with hasEvent.
 */
public class TouchInput {
	/**
	 * Every method locks on the class, so AWT threads and the loop never touch the queue at once.
	 */
	private static final ArrayDeque<int[]> queue = new ArrayDeque<>();
	/**
	 * Before the first successful hasEvent, every getter returns 0.
	 */
	private static int[] event = new int[4];
	private static boolean pressEvents = true;
	private static boolean repeatEvents = true;

	/** Queues an event; without repeat events a queued drag is replaced by the newer one. */
	static synchronized void add(int type, int x, int y, int flags) {
		// With press events off only presses are dropped; drags and releases are still queued.
		if (type == 1 && !pressEvents) {
			return;
		}
		// Only a drag at the tail is replaced, so drags on either side of a press or release stay
		// in order.
		if (type == 2 && !repeatEvents && !queue.isEmpty() && queue.peekLast()[0] == 2) {
			queue.pollLast();
		}
		queue.add(new int[] { type, x, y, flags });
	}

	/** Takes the next queued event and says whether there was one. */
	public static synchronized boolean hasEvent() {
		int[] next = queue.poll();
		if (next == null) {
			return false;
		}
		// A false return keeps the previous event, so the getters then repeat its values.
		event = next;
		return true;
	}

	public static synchronized int getEventType() {
		return event[0];
	}

	public static synchronized int getX() {
		return event[1];
	}

	public static synchronized int getY() {
		return event[2];
	}

	/** The bit of the mouse button: 1 left, 2 middle, 4 right. */
	public static synchronized byte getEventFlags() {
		return (byte) event[3];
	}

	public static synchronized void setPressEvents(boolean on) {
		pressEvents = on;
	}

	public static synchronized void setRepeatEvents(boolean on) {
		repeatEvents = on;
	}
}
