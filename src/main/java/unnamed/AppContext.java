/*
 * Fixes the screen at 800 by 480, which BaseScreen reads to size its buffers, and owns the AWT
 * frame around it. Window events become screen states, and shutdown sends state 3 before it
 * disposes the frame.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The host: the size of the touch screen and the window that holds the screen's canvas. The window
 * opens only when a screen is shown, so a screen also runs without one where a test drives its
 * frames.
 */
public class AppContext {
	final int width = 800;
	final int height = 480;
	Frame window;
	BaseScreen screen;

	/**
	 * Opens the window, not resizable, around the screen's canvas. Iconifying it sends state 1,
	 * restoring it state 2, and closing it shuts the program down.
	 */
	public void show(BaseScreen screen) {
		this.screen = screen;
		window = new Frame();
		window.setResizable(false);
		window.add(screen, BorderLayout.CENTER);
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowIconified(WindowEvent e) {
				screen.sendState(1);
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
				screen.sendState(2);
			}

			@Override
			public void windowClosing(WindowEvent e) {
				shutdown(false);
			}
		});
		// pack sizes the frame to the canvas's preferred 800 x 480 plus the frame's borders;
		// setLocationRelativeTo(null) then centres it on the screen.
		window.pack();
		window.setLocationRelativeTo(null);
		window.setVisible(true);
		// Focus goes to the canvas so that Esc and Backspace reach its key listener.
		screen.requestFocus();
	}

	/** Sends state 3 to the screen, which ends its loop, then closes the window and ends the process. */
	public void shutdown(boolean unconditional) {
		// The null checks let shutdown run even if show was never called.
		if (screen != null) {
			screen.sendState(3);
		}
		if (window != null) {
			window.dispose();
		}
		System.exit(0);
	}
}
