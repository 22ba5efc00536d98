/*
 * Two threads meet here. The AWT thread records touches, key bits and window states, and the loop
 * thread drains the queued states, runs a frame and presents it. The states deque is both the
 * state queue and the lock for the key bits. The front image is the lock between the loop's copy
 * and AWT's paint. Subclasses supply paint(GraphicsContext) and may override onTick.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import javax.swing.SwingUtilities;

/**
 * The touch screen: a canvas of the host's screen size and the loop thread that drives it. Each
 * frame runs onTick, then paints into a back buffer cleared to black and presents it, as the
 * current scene's LoopConfig says. Mouse presses, drags and releases go to TouchInput; Esc and
 * Backspace are key 15.
 */
public abstract class BaseScreen extends Canvas implements Runnable {
	/** The current scene's loop settings; SceneManager hands them on at each switch. */
	static LoopConfig config = new LoopConfig();
	private final AppContext context;
	/**
	 * The loop draws into back; front is written only by a copy made under its own lock, so AWT
	 * never shows a half-drawn frame.
	 */
	private final BufferedImage back;
	private final BufferedImage front;
	private final ArrayDeque<Integer> states = new ArrayDeque<>();
	private Thread loop;
	private volatile boolean running;
	private boolean suspended;
	private boolean refreshRequested;
	private int refreshMode;
	private int pressedKeys;
	private int polledKeys;

	public BaseScreen(AppContext context) {
		this.context = context;
		back = new BufferedImage(context.width, context.height, BufferedImage.TYPE_INT_RGB);
		front = new BufferedImage(context.width, context.height, BufferedImage.TYPE_INT_RGB);
		setSize(context.width, context.height);
		setPreferredSize(new Dimension(context.width, context.height));
		setFocusable(true);
		setFocusTraversalKeysEnabled(false);
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
					synchronized (states) {
						// Bit 15 stays set until pollKeys takes it, so a press between two polls
						// is not lost.
						pressedKeys |= 1 << 15;
					}
				}
			}
		});
		MouseAdapter touch = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				TouchInput.add(1, e.getX(), e.getY(), buttonBit(e));
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				TouchInput.add(2, e.getX(), e.getY(), buttonBit(e));
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				TouchInput.add(3, e.getX(), e.getY(), buttonBit(e));
			}
		};
		addMouseListener(touch);
		addMouseMotionListener(touch);
	}

	private static int buttonBit(MouseEvent e) {
		// Left wins over middle and right when several buttons are held; 0 means no button that is
		// checked here.
		return SwingUtilities.isLeftMouseButton(e) ? 1 : SwingUtilities.isMiddleMouseButton(e) ? 2 : SwingUtilities.isRightMouseButton(e) ? 4 : 0;
	}

	public abstract void paint(GraphicsContext g);

	public void onTick() {
	}

	/** 0 starts the loop, 1 pauses its ticks and paints, 2 resumes them, 3 ends it. */
	public void onStateChange(int c) {
		// A second state 0 does nothing once a loop thread exists.
		if (c == 0 && loop == null) {
			running = true;
			loop = new Thread(this, "loop");
			loop.start();
		} else if (c == 1) {
			suspended = true;
		} else if (c == 2) {
			suspended = false;
		} else if (c == 3) {
			running = false;
		}
	}

	/**
	 * Hands a state to onStateChange on the loop thread, between frames. Without a loop, or on the
	 * loop thread itself, it runs at once; state 3 waits for the loop to end.
	 */
	void sendState(int c) {
		Thread t = loop;
		// States sent from the loop thread itself, or sent when no loop is alive, run at once, so
		// the caller never waits on a queue or a join that only it could serve.
		if (t == null || !t.isAlive() || t == Thread.currentThread()) {
			onStateChange(c);
			return;
		}
		synchronized (states) {
			states.add(c);
		}
		if (c == 3) {
			try {
				// It waits at most two seconds, so shutdown goes on even if a frame hangs.
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			Integer c;
			// States are drained before the frame, so a pause or a stop takes effect before
			// anything more is ticked or drawn.
			while (running && (c = nextState()) != null) {
				onStateChange(c);
			}
			if (!running) {
				break;
			}
			if (!suspended) {
				frame();
			}
			// config is read once here, so a scene switch during this step can't mix two scenes'
			// settings.
			LoopConfig cfg = config;
			// With fixedStep the frame's own time is taken off the delay. A frameDelay of 40 ms
			// and a 15 ms frame sleep 25 ms; a 50 ms frame gives -10, which is raised to the 1 ms
			// minimum below.
			long wait = cfg.frameDelay - (cfg.fixedStep ? System.currentTimeMillis() - start : 0);
			try {
				Thread.sleep(Math.max(wait, 1));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private Integer nextState() {
		synchronized (states) {
			return states.poll();
		}
	}

	/** One frame: onTick, then a paint unless the scene's autoRepaint is off and nothing asked for one. */
	void frame() {
		onTick();
		if (config.autoRepaint || refreshRequested) {
			render();
		}
	}

	private void render() {
		refreshRequested = false;
		LoopConfig cfg = config;
		Graphics2D g = back.createGraphics();
		g.setColor(Color.BLACK);
		// Because the buffer is cleared to black first, a scene that draws nothing shows black
		// rather than the previous frame.
		g.fillRect(0, 0, back.getWidth(), back.getHeight());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, cfg.smoothing ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		paint(new GraphicsContext(g));
		g.dispose();
		synchronized (front) {
			Graphics2D f = front.createGraphics();
			f.drawImage(back, 0, 0, null);
			f.dispose();
		}
		if (!isDisplayable()) {
			return;
		}
		if (cfg.lowLatency) {
			// lowLatency draws onto the canvas from the loop thread at once, instead of waiting
			// for AWT to handle repaint.
			Graphics screen = getGraphics();
			if (screen != null) {
				paint(screen);
				screen.dispose();
			}
		} else {
			repaint();
		}
		if (cfg.vsync) {
			Toolkit.getDefaultToolkit().sync();
		}
	}

	@Override
	public void update(Graphics g) {
		// This skips AWT's default clear before painting, which would flicker, since the front
		// image covers the whole canvas.
		paint(g);
	}

	@Override
	public void paint(Graphics g) {
		synchronized (front) {
			g.drawImage(front, 0, 0, null);
		}
	}

	/** Asks for a frame to be painted; in refresh mode 2 it paints and presents at once. */
	public void refresh() {
		if (refreshMode == 2) {
			// Mode 2 renders on the caller's thread right away, outside the loop's frame.
			render();
		} else {
			refreshRequested = true;
		}
	}

	public void setRefreshMode(int mode) {
		refreshMode = mode;
	}

	/** Mode 2: the canvas fills the window. */
	public void setDisplayMode(int mode) {
		if (mode == 2) {
			setSize(getScreenWidth(), getScreenHeight());
		}
	}

	/** Brings the window to the front and gives the canvas the focus again. */
	public void restoreDisplay() {
		if (context.window != null) {
			context.window.toFront();
		}
		requestFocus();
	}

	public int getScreenWidth() {
		return context.width;
	}

	public int getScreenHeight() {
		return context.height;
	}

	/** Takes the keys pressed since the previous poll, so one press is one tick's key. */
	public void pollKeys() {
		synchronized (states) {
			// It uses the same lock as keyPressed, so a press lands either in this poll or in the
			// next one.
			polledKeys = pressedKeys;
			pressedKeys = 0;
		}
	}

	public boolean isKeyDown(byte key) {
		return (polledKeys & 1 << key) != 0;
	}
}
