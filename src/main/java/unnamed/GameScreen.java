/*
 * Runs a touch-driven game screen. While loading, each paint runs one loader step that builds the
 * assets, sound, scene manager and button layout; after that, painting goes to the scene manager,
 * with frames padded to 100 ms. Each tick polls keys and turns touch events into key codes for the
 * scene manager by hit-testing the rectangles set up in layoutButtons. Game.scene, Game.state and
 * Game.menuState choose which tests apply. onStateChange handles lifecycle codes: it sets the
 * screen size, stops or re-enables the sound bank, suspends or resumes the scenes, and clears
 * static references. Much of the state is static and shared with the scene classes.
 */
package unnamed;

import main.GameMIDlet;

public class GameScreen extends BaseScreen {

	/**
	 * Set by the constructor and cleared by onStateChange(3).
	 */
	public static GameScreen instance;
	public Game gameState;
	private ButtonBar soundBank;
	public BitmapFont font;
	public SceneManager sceneManager;
	public boolean gameRunning;
	private boolean gameOver;
	private boolean wasPaused;
	/**
	 * The constructor sets this to 1, and loadAssets loads the logo and background images only
	 * while it is 1.
	 */
	public static byte phase;
	/**
	 * While true, paint shows only a black screen with text 88. Any touch clears it and resumes
	 * the scene manager.
	 */
	public static boolean paused;
	public static boolean introDone;
	public static boolean soundOn;
	/**
	 * When true, the next tick sets refresh mode 2 and refreshes before clearing it.
	 */
	public static boolean needsRelayout;
	/**
	 * handlePress ignores touches while this is true. onTick clears it on every tick.
	 */
	public static boolean inputLocked;
	public static int sleepMs = 0;
	public static Button[] softKeyGlyphs;
	public static Button[] spriteSheetB;
	public static Button[] bodyGlyphs;
	public static TextTable texts;
	public static SoundPlayer textBlock;
	public static GameImage logoImage;
	public static GameImage bgImage;
	public static int[] slotY;
	/**
	 * Filled by layoutButtons and indexed by the BTN constants.
	 */
	public static int[] buttonX;
	public static int[] buttonY;
	public static int buttonSizeLarge = 70;
	public static int buttonSize = 50;
	public static int slotX = 0;
	public static int slotWidth = 240;
	public static int slotHeight = 30;
	public static int bottomMargin = 60;
	public static int buttonCount = 19;
	/**
	 * Indices into buttonX and buttonY. buttonCount must stay one more than the largest index
	 * (18).
	 */
	public static byte BTN_0 = 0;
	public static byte BTN_1 = 1;
	public static byte BTN_2 = 2;
	public static byte BTN_3 = 3;
	public static byte BTN_4 = 4;
	public static byte BTN_5 = 5;
	public static byte BTN_6 = 6;
	public static byte BTN_7 = 7;
	public static byte BTN_8 = 8;
	public static byte BTN_9 = 9;
	public static byte BTN_10 = 10;
	public static byte BTN_11 = 11;
	public static byte BTN_12 = 12;
	public static byte BTN_13 = 13;
	public static byte BTN_14 = 14;
	public static byte BTN_15 = 15;
	public static byte BTN_16 = 16;
	public static byte BTN_17 = 17;
	public static byte BTN_18 = 18;
	int selectedDirection = 0;
	public static int hitWidth = 50;
	public static int hitHeight = 50;
	public static int circleSize = 100;
	public static int circleHitSize = 100;
	public static int spacing = 50;
	public static byte padding = 12;
	/**
	 * Set on a press and reset to 0 on release. onTick uses the start point to decide whether a
	 * drag aims.
	 */
	int touchStartX;
	int touchStartY;
	int touchEndX;
	int touchEndY;
	/**
	 * Degrees from computeAim. It is read by handleRelease before onTick resets it to 0.
	 */
	double aimAngle;
	/**
	 * Set when circle 4 is pressed, or circle 5 while the meter is full. Cleared on every release.
	 */
	public static boolean fireQueued;
	public GameImage loadingImage;
	public TouchControls textBox;
	/**
	 * Built at load step 8 and passed only to scene 0.
	 */
	LoopConfig loopConfig;
	int loadPercent;
	int loadTick;
	int fps;
	int lastSound;
	byte lastAction;
	String message = "";
	/**
	 * True from the constructor until paint has advanced Game.loadStep to 25.
	 */
	boolean loading;
	public static int selectedSlot;
	public static boolean buttonHeld;
	/**
	 * Records the grid button last pressed in state 15. handleRelease clears buttonHeld.
	 */
	public static byte pressedButton;
	public static int pressX;
	public static int pressY;
	public static int dragFrames;
	private boolean resumePending;
	private byte resumeStep;
	/**
	 * Starts in loading mode with loadStep 0, so the first paints run loadAssets step by step.
	 */
	public GameScreen(AppContext ms) {
		super(ms);
		this.loading = true;
		this.instance = this;
		this.introDone = false;
		Game.loadStep = 0;
		this.phase = 1;
	}

	/**
	 * Inclusive on all four edges, so the box covers (rw+1) by (rh+1) pixels. For example, rx 0
	 * with rw 50 accepts px 0 through 50.
	 */
	public static boolean containsRect(int px, int py, int rx, int ry, int rw, int rh) {
		return (px >= rx) && (px <= rx + rw) && (py >= ry) && (py <= ry + rh);
	}

	/**
	 * Creates the sound bank if it is absent, and plays the title loop again on the start and menu
	 * screens. Exceptions are printed and swallowed, so a failure here never stops the tick.
	 */
	private void resumeTitleLoop() {
		try {
			if(soundBank == null) {
				soundBank = new TouchButtonBar(this, 7);
			}
			if(soundOn && !paused) {
				if(sceneManager.getCurrentScene() == 0 && StartScene.state == 3) {
					this.playSound((byte)0);
				}
				if(sceneManager.getCurrentScene() == 1) {
					if(MenuScene.cursor == 0) {
						this.playSound((byte)0);
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after Game.width and Game.height are set, and before any hitTestButton
	 * call, because the arrays start out null. Both arrays hold buttonCount (19) entries, one per
	 * BTN index.
	 */
	public static void layoutButtons() {
		buttonX = new int[buttonCount];
		buttonY = new int[buttonCount];
		// Buttons 2, 3, 4, 5 and 17 stay at the origin. Only the hit expansion each caller passes
		// tells them apart.
		buttonX[BTN_2] = 0;
		buttonY[BTN_2] = 0;
		buttonX[BTN_3] = 0;
		buttonY[BTN_3] = 0;
		buttonX[BTN_0] = 0;
		// The soft-key buttons 0 and 1 sit bottomMargin (60) above the bottom edge, at the left
		// and right. On 360x640, BTN_1 lands at (310, 580).
		buttonY[BTN_0] = Game.height - bottomMargin;
		buttonX[BTN_1] = Game.width - buttonSize;
		buttonY[BTN_1] = Game.height - bottomMargin;
		buttonX[BTN_4] = 0;
		buttonY[BTN_4] = 0;
		buttonX[BTN_5] = 0;
		buttonY[BTN_5] = 0;
		buttonX[BTN_17] = 0;
		buttonY[BTN_17] = 0;
		buttonX[BTN_18] = Game.width - 80;
		buttonY[BTN_18] = 0;
		// vertical offset of the button grid per screen height
		int i = Game.height == 540 ? 5 : (Game.height == 600) ? -17 : (Game.height == 720) ? -26 : (Game.height == 800) ? -56 : 0;
		// j centres a 276-pixel-wide grid. Because >> binds looser than -, the subtraction runs
		// first: a width of 480 gives (480-276)>>1 = 102.
		int j = Game.width - 276 >> 1;
		// k is the y of the top row. A height of 600 gives 300 - 17 = 283.
		int k = i + (Game.height >> 1);
		// Columns step 73 pixels (64 plus a gap of 9), and the third and fourth are pulled left by
		// 2 and 3. With j = 102 the x values are 102, 175, 246 and 318.
		buttonX[BTN_6] = j;
		buttonY[BTN_6] = k;
		buttonX[BTN_7] = j + 64 + 9;
		buttonY[BTN_7] = k;
		buttonX[BTN_8] = j + 64 * 2 + 9 * 2 - 2;
		buttonY[BTN_8] = k;
		buttonX[BTN_9] = j + 64 * 3 + 9 * 3 - 3;
		buttonY[BTN_9] = k;
		buttonX[BTN_10] = j;
		// The second row sits 72 pixels (63 plus 9) below the first.
		buttonY[BTN_10] = k + 63 + 9;
		buttonX[BTN_11] = j + 64 + 9;
		buttonY[BTN_11] = k + 63 + 9;
		buttonX[BTN_12] = j + 64 * 2 + 9 * 2 - 2;
		buttonY[BTN_12] = k + 63 + 9;
		buttonX[BTN_13] = j + 64 * 3 + 9 * 3 - 3;
		buttonY[BTN_13] = k + 63 + 9;
		// The bottom row holds three buttons shifted right by 36 (32 + 4) and placed 144 below k.
		// With j = 102 they sit at x 138, 211 and 282.
		buttonX[BTN_14] = j + (64 >> 1) + (9 >> 1);
		buttonY[BTN_14] = k + 63 * 2 + 9 * 2;
		buttonX[BTN_15] = j + (64 >> 1) + (9 >> 1) + 64 + 9;
		buttonY[BTN_15] = k + 63 * 2 + 9 * 2;
		buttonX[BTN_16] = j + (64 >> 1) + (9 >> 1) + 64 * 2 + 9 * 2 - 2;
		buttonY[BTN_16] = k + 63 * 2 + 9 * 2;
	}

	/**
	 * The slot box is slotWidth by slotHeight, starting at slotX and at the y stored for that
	 * index in slotY.
	 */
	private boolean hitTestSlot(int px, int py, int idx) {
		return containsRect(px, py, slotX, slotY[idx], slotWidth, slotHeight);
	}

	/**
	 * The box starts expand pixels up and left of the GameScreen2 sprite position. It is
	 * circleSize+expand wide and circleSize/2 + 2*expand high, so expand 20 gives 120 by 90.
	 */
	private boolean hitTestCircle(int px, int py, int idx, int expand) {
		return containsRect(px, py, GameScreen2.spriteX[idx] - expand, GameScreen2.spriteY[idx] - expand, circleSize + expand, circleSize / 2 + (expand << 1));
	}

	public static void destroy() {
		GameMIDlet.getInstance().shutdown(false);
	}

	/**
	 * Grows the hitWidth by hitHeight box by expand on every side. With expand 10, BTN_0 at (0,
	 * 580) accepts x from -10 to 60 and y from 570 to 640.
	 */
	private boolean hitTestButton(int px, int py, int idx, int expand) {
		return containsRect(px, py, buttonX[idx] - expand, buttonY[idx] - expand, hitWidth + expand * 2, hitHeight + expand * 2);
	}

	/**
	 * A fixed 100 by 100 box from the button origin. The last argument is ignored.
	 */
	private boolean hitTestFixed(int px, int py, int idx, int unused) {
		return containsRect(px, py, buttonX[idx], buttonY[idx], 100, 100);
	}

	/**
	 * A fixed box covering x 0 to 121 and y 2 to 129.
	 */
	private boolean hitTestPanel(int px, int py) {
		return containsRect(px, py, 0, 2, 121, 127);
	}

	@Override
	public void onTick() {
		// The tick is skipped when this width differs from getScreenWidth cast to short.
		int i = this.getWidth();

		if(this.needsRelayout) {
			setRefreshMode(2);
			this.refresh();
		}
		// Both flags are cleared on every tick, including ticks that return early below.
		this.needsRelayout = false;
		this.inputLocked = false;
		if(!this.gameRunning||(short)getScreenWidth()!=i) return;
		
		// In state 16 the tick only refreshes and reads no input.
		if (Game.state==16){
			this.refresh();
			return;
		}

		// Set by onStateChange(1): the first running tick afterwards re-enables the sound bank,
		// and only once.
		if(resumePending && resumeStep == 1) {
			if(soundBank != null) {
				soundBank.setEnabled(true);
			}
			if(!needsRelayout) this.resumeTitleLoop();
			resumePending = false;
			resumeStep = 2;
		}

		this.pollKeys();

		if(isKeyDown((byte)15)) sceneManager.keyPressed(15);

		// Type 1 goes to handlePress and records the start point. Type 2 records the end point and
		// may aim. Type 3 goes to handleRelease and then resets the gesture.
		if(TouchInput.hasEvent()) {
			this.lastAction = TouchInput.getEventFlags();
			switch(TouchInput.getEventType()) {
			case 1:
				pressX = TouchInput.getX();
				pressY = TouchInput.getY();
				this.handlePress(pressX, pressY);
				dragFrames = 0;
				touchStartX = TouchInput.getX();
				touchStartY = TouchInput.getY();
				break;

			case 2:
				touchEndX = TouchInput.getX();
				touchEndY = TouchInput.getY();
				// Drags that start within 200 pixels of the right edge and 130 of the bottom never
				// aim. On 480x800 that means x >= 280 and y >= 670.
				if(!(this.touchStartY>=Game.height-130 && this.touchStartX>=Game.width-200)) this.computeAim();
				break;

			case 3:
				pressX = TouchInput.getX();
				pressY = TouchInput.getY();
				this.handleRelease(pressX, pressY);
				dragFrames = 0;
				touchStartX = 0;
				touchStartY = 0;
				touchEndX = 0;
				touchEndY = 0;
				// The reset comes after handleRelease, which still needs the angle from the drag.
				aimAngle = 0.0;
			default:
				break;
			}
		}

	}

	public void computeAim() {
		// swipe direction in degrees
		aimAngle = Math.atan2(touchStartX - touchEndX, touchStartY - touchEndY);
		aimAngle = (float)(aimAngle * 180.0 / Math.PI);

		// clamp touchEndX to the screen width
		if(touchEndX<=0) touchEndX = 0;
		if(touchEndX>=Game.width) touchEndX = Game.width;

		// Only scene 2, state 4 reacts. Within 40 degrees of up sends key 1 and clears moveDown;
		// within 40 degrees of down sends key 6 and clears moveUp; side swipes send nothing.
		if(Game.scene == 2) {
			if(Game.state == 4) {
				if(aimAngle >= -40.0 && aimAngle <= 40.0) {
					selectedDirection = 1;
					sceneManager.keyPressed(selectedDirection);GameScreen2.moveDown=false;
				} else if((aimAngle >= 140.0 && aimAngle <= 180.0) || (aimAngle < -140.0 && aimAngle >= -180.0)) {
					selectedDirection = 6;
					sceneManager.keyPressed(selectedDirection);GameScreen2.moveUp=false;
				}
			}
		}

	}

	@Override
	public void onStateChange(int c) {
		// Code 0 sets display mode 2, copies the screen size into Game, and creates the sound bank
		// if it is absent.
		if(c == 0) {
			setDisplayMode(2);
			Game.width = (short)getScreenWidth();
			Game.height = (short)getScreenHeight();
			if(soundBank == null) {
				soundBank = new TouchButtonBar(this, 7);
			}
		} else if(c == 1) {
			// Code 1 silences and disables the sound bank, and suspends the scenes unless still
			// loading or in state 16. Re-enabling waits for onTick through resumePending.
			if(soundBank != null) {
				soundBank.stopOthers(-1);
				soundBank.setEnabled(false);
			}
			if(!this.loading&&Game.state!=16) {
				sceneManager.suspend();
			}
			if(this.wasPaused) {
				if(!this.loading&&Game.state!=16) {
					this.paused = false;
					if(sceneManager.getCurrentScene() == 2) {
						this.paused = false;
					}
				}
			}
			if(this.loading) {
				introDone = true;
			}
			this.resumePending = true;
			this.resumeStep = 1;
		} else if(c == 2) {
			// Code 2 resumes the scenes only when not paused, not loading and not in state 16.
			this.restoreDisplay();
			if(!this.paused && !this.loading&&Game.state!=16) {
				sceneManager.resume();
			}
		} else if(c == 5) { } else if(c == 3) {
			soundBank = null;
			softKeyGlyphs = null;
			spriteSheetB = null;
			bodyGlyphs = null;
			texts = null;
			textBlock = null;
			instance = null;
		}
		// Every code, unknown ones included, ends in the base class handler.
		super.onStateChange(c);
	}

	/**
	 * paint calls this once per loading frame and advances loadStep after each call, so each step
	 * block runs on one frame. Later steps rely on earlier ones: 7 and 9 need the objects from 4,
	 * 6 needs the glyphs from 5, and 9 needs loopConfig from 8.
	 */
	public void loadAssets() {
		Game.width = (short)getScreenWidth();
		Game.height = (short)getScreenHeight();
		if(phase == 1) {
			if(logoImage == null) {
				logoImage = ResourceLoader.getImage(3073);
			}
			if(bgImage == null) {
				bgImage = ResourceLoader.getImage(1024);
			}
			ResourceLoader.flush();
		}
		// Step 4 clears both pause flags and builds the Game and SceneManager.
		if(Game.loadStep == 4) {
			wasPaused = false;
			paused = false;
			gameState = new Game();
			sceneManager = new SceneManager();
			sceneManager.init(5, gameState);
		}
		// Step 5 loads one set of button resources for heights of 720 and above, and another set
		// below that.
		if(Game.loadStep == 5) {
			if(Game.height >= 720) {
				bodyGlyphs = ResourceLoader.loadButtons(44032);
				softKeyGlyphs = ResourceLoader.loadButtons(46080);
			} else {
				bodyGlyphs = ResourceLoader.loadButtons(19456);
				softKeyGlyphs = ResourceLoader.loadButtons(24577);
			}
			if(Game.height >= 720) {
				spriteSheetB = ResourceLoader.loadButtons(45056);
			} else {
				spriteSheetB = ResourceLoader.loadButtons(24576);
			}
		}
		if(Game.loadStep == 6) {
			this.font = new BitmapFont();
			this.font.setStyle(bodyGlyphs);

			// Font heights are measured by swapping glyph sets, and softKeyGlyphs stays selected
			// afterwards.
			Game.lineHeight = (byte)this.font.getHeight();
			this.font.setStyle(softKeyGlyphs);
			Game.softKeyHeight = (byte)this.font.getHeight();
			// Press events are turned on and repeat events off. Buttons are laid out here because
			// Game.width and Game.height were set at the top of this call.
			TouchInput.setPressEvents(true);
			TouchInput.setRepeatEvents(false);
			layoutButtons();
		}

		if(Game.loadStep == 7) {
			texts = new TextTable();
			textBlock = new SoundPlayer(this);
			this.gameState.init();
			this.textBox = new TouchControls(this);
		}
		if(Game.loadStep == 8) {
			// Step 8 loads the sounds and builds the loop config used by scene 0: fixed step, low
			// latency and a 70 ms frame delay.
			this.loadSounds();
			this.loopConfig = new LoopConfig();
			this.loopConfig.fixedStep = true;
			this.loopConfig.lowLatency = true;
			this.loopConfig.frameDelay = 70L;
		}

		if(Game.loadStep == 9) {
			// Scenes are registered under ids 0 to 4. Only the start scene gets loopConfig.
			this.sceneManager.addScene(0, new StartScene(), loopConfig);
			sceneManager.addScene(1, new MenuScene(), null);
			sceneManager.addScene(3, new SubScene(), null);
			sceneManager.addScene(4, new ExtraScene(), null);
			sceneManager.addScene(2, new GameScreen2(), null);
		}

		if(Game.loadStep == 11) {
			// Step 11 starts scene 0 and sets gameRunning, which onTick and paint check. baseY
			// shifts and anchorY is mirrored from the bottom, so this step must not repeat.
			sceneManager.switchScene(0, true);
			Game.scene = 0;
			gameOver = false;
			gameRunning = true;
			HudLayout.baseY -= HudLayout.offsetY;
			HudLayout.anchorY = Game.height - HudLayout.anchorY;
		}
	}

	public void loadSounds() {
		if(soundBank == null) {
			soundBank = new TouchButtonBar(this, 7);
		}
		// Each sound is added only if absent, so calling this again does not duplicate sounds.
		if(!soundBank.hasSound(0)) {
			soundBank.addSound(0, 30720, -1, 1);
		}
		if(!soundBank.hasSound(3)) {
			soundBank.addSound(3, 29696, 1, 1);
		}
		if(!soundBank.hasSound(4)) {
			soundBank.addSound(4, 31744, 1, 1);
		}
		if(!soundBank.hasSound(5)) {
			soundBank.addSound(5, 33792, 1, 1);
		}
		if(!soundBank.hasSound(6)) {
			soundBank.addSound(6, 32768, 1, 1);
		}

		ResourceLoader.flush();
	}

	/**
	 * Silences and disables the bank, as lifecycle code 1 does, without touching the scenes.
	 */
	public void stopSounds() {
		if(soundBank != null) {
			soundBank.stopOthers(-1);
			soundBank.setEnabled(false);
		}
	}

	public void playSound(byte soundId) {
		// Does nothing while sound is off. The sound plays only if slot 0 is not already playing, and
		// lastSound records the id that was played.
		if(this.soundOn) {
			if(soundBank == null) {
				// loadSounds creates the bank, so the calls below never see null.
				this.loadSounds();
			}
			if(!soundBank.isPlaying(0)) {
				soundBank.setEnabled(true);
				soundBank.play(0, soundId);
				lastSound = soundId;
			}
		}
	}

	@Override
	public void paint(GraphicsContext g) {
		if(!this.loading) {
			// The text is centred at y = (height - softKeyHeight) >> 1, since >> binds after -. A
			// height of 640 with softKeyHeight 20 puts it at 310.
			if(paused) {
				g.setColor(0);
				g.fillRect(0, 0, Game.width, Game.height);
				font.setStyle(bodyGlyphs);
				font.drawString(g, texts.getText(88), Game.width >> 1, Game.height - Game.softKeyHeight >> 1, 17);
			} else if(gameRunning && !gameOver) {
				sceneManager.paint(g);
				// The time comes from Game.ticker after the scenes paint. Values from 1 to 99
				// sleep the rest of 100 ms, so 30 sleeps 70; 0 or 100 and above do not sleep.
				fps = Game.ticker.elapsed();
				// pad the frame to 100 ms
				if(fps > 0 && fps < 100) {
					sleepMs = 100 - fps;
					try {
						Thread.sleep(sleepMs);
					} catch(Exception e) { }
				}
			}
		} else {
			// Runs one loader step, then advances loadStep, capped at 100.
			this.loadAssets();
			if(this.loadingImage == null) {
				this.loadingImage = ResourceLoader.getImage(2049);
			}
			if(Game.loadStep < 100) Game.loadStep++;
			// Twenty-five steps make 100 percent, so step 10 shows 40 percent.
			this.loadPercent = Game.loadStep * 100 / 25;
			if(this.loadPercent % 50 == 0) {
				this.loadTick = 0;
			} else {
				this.loadTick += 5;
			}
			if(this.loadPercent >= 100) this.loadPercent = 100;
			g.setColor(0);
			g.fillRect(0, 0, Game.width, Game.height);
			// i is the width rounded down to hundreds, plus 4. A width of 480 gives 404, and i/100
			// = 4 moves the image and lengthens the bar by 4 pixels per percent.
			int i = Game.width / 100 * 100 + 4;
			g.drawImage(this.loadingImage, this.loadPercent * (i / 100), Game.height - (this.loadingImage.getHeight() << 1), 20);
			g.setColor(16776960);
			// The bar runs 17 pixels below the image top, which sits two image heights above the
			// bottom.
			int j = Game.height - (this.loadingImage.getHeight() << 1) + 17;
			g.fillRect(0, j, i / 100 * this.loadPercent, 1);
			// Loading ends at step 25, so the next paint draws the scenes.
			if(Game.loadStep >= 25) {
				this.loading = false;
			}
		}
	}

	public void handlePress(int px, int py) {

		// Most tests below send one key and return, so their order sets priority.
		if(!this.loading && !this.paused && !GameScreen.inputLocked) {
			// In start scene state 3, any touch sends 21 and moves the scene to state 10 before
			// any other test.
			if(StartScene.state == 3) {
				sceneManager.keyPressed(21);
				StartScene.state = 10;
				return;
			}

			// A soft key acts only when its command is not -1. swapSoftKeys exchanges 27 and 29
			// between left and right.
			if(Game.leftCommand != -1 && hitTestButton(px, py, BTN_0, 10)) {
				sceneManager.keyPressed(Game.swapSoftKeys ? 29 : 27);
				return;
			}

			if(Game.rightCommand != -1 && hitTestButton(px, py, BTN_1, 10)) {
				sceneManager.keyPressed(Game.swapSoftKeys ? 27 : 29);
				return;
			}

			if(Game.scene == 1) {
				if(Game.menuState == 0 || Game.menuState == 1 || Game.menuState == 7 || Game.menuState == 10 || Game.menuState == 8) {
					if(hitTestPanel(px, py)) {
						sceneManager.keyPressed(16);
						return;
					}

					// A slot hit stores selectedSlot and sends 27. In menu state 1, slot 1 is
					// ignored while no high scores exist.
					for(int i = 0; i < slotY.length; i++) {
						if(!hitTestSlot(px, py, i)) continue;
						if(Game.menuState == 1 && i == 1 && !gameState.highScores.exists()) {
							return;
						}
						selectedSlot = i;
						sceneManager.keyPressed(27);
						return;
					}

					if(Game.menuState == 7) {
						if(hitTestFixed(px, py, BTN_17, 0)) {
							sceneManager.keyPressed(10);
							return;
						}
						if(hitTestFixed(px, py, BTN_18, 0)) {
							sceneManager.keyPressed(3);
							return;
						}
					}
				}

				if(Game.menuState == 2 || Game.menuState == 3) {
					if(hitTestButton(px, py, BTN_2, 50)) {
						sceneManager.keyPressed(1);
						return;
					}
					if(hitTestButton(px, py, BTN_3, 50)) {
						sceneManager.keyPressed(6);
						return;
					}
				}

				if(Game.menuState == 5) {
					if(hitTestButton(px, py, BTN_4, 20)) {
						sceneManager.keyPressed(2);
						return;
					}
					if(hitTestButton(px, py, BTN_5, 20)) {
						sceneManager.keyPressed(5);
						return;
					}
				}
			}

			if(Game.scene == 2) {
				if(Game.state == 4) {
					// Circles 4 to 7 use sprite positions from GameScreen2. Circles 4 and 5 grow
					// by 20, and circles 6 and 7 by 10.
					if(hitTestCircle(px, py, 4, 20)) {
						sceneManager.keyPressed(21);
						GameScreen2.setSelectedIndex(4);
						fireQueued = true;
						return;
					}
					if(hitTestCircle(px, py, 5, 20)) {
						sceneManager.keyPressed(16);
						// Key 16 is sent on every hit, but the slot is selected only while the
						// meter is full.
						if(GameScreen2.meterFull) {
							GameScreen2.setSelectedIndex(5);
							fireQueued = true;
						}
						return;
					}
					if(hitTestCircle(px, py, 6, 10)) {
						sceneManager.keyPressed(27);
						return;
					}
					if(hitTestCircle(px, py, 7, 10)) {
						sceneManager.keyPressed(17);
						return;
					}
				}

				if(Game.state == 2) {
					for(int i = 0; i < slotY.length; i++) {
						if(hitTestSlot(px, py, i)) {
							selectedSlot = i;
							sceneManager.keyPressed(27);
							return;
						}
					}
					if(GameScreen2.menuIndex == 2) {
						if(hitTestButton(px, py, BTN_2, 50)) {
							sceneManager.keyPressed(1);
							return;
						}
						if(hitTestButton(px, py, BTN_3, 50)) {
							sceneManager.keyPressed(6);
							return;
						}
					}
				}
			}

			// Each grid button is tested without returning. BTN_6 to BTN_14 send keys 17 to 25,
			// BTN_15 sends 16 and BTN_16 sends 3.
			if(Game.state == 15) {
				if(hitTestButton(px, py, BTN_15, 0)) {
					sceneManager.keyPressed(16);
					pressedButton = BTN_15;
					buttonHeld = true;
				}
				if(hitTestButton(px, py, BTN_6, 0)) {
					sceneManager.keyPressed(17);
					pressedButton = BTN_6;
					buttonHeld = true;
				}
				if(hitTestButton(px, py, BTN_7, 0)) {
					sceneManager.keyPressed(18);
					pressedButton = BTN_7;
					buttonHeld = true;
				}
				if(hitTestButton(px, py, BTN_8, 0)) {
					sceneManager.keyPressed(19);
					pressedButton = BTN_8;
					buttonHeld = true;
				}
				if(hitTestButton(px, py, BTN_9, 0)) {
					sceneManager.keyPressed(20);
					pressedButton = BTN_9;
					buttonHeld = true;
				}
				if(hitTestButton(px, py, BTN_10, 0)) {
					sceneManager.keyPressed(21);
					pressedButton = BTN_10;
					buttonHeld = true;
				}
				if(hitTestButton(px, py, BTN_11, 0)) {
					sceneManager.keyPressed(22);
					pressedButton = BTN_11;
					buttonHeld = true;
				}
				if(hitTestButton(px, py, BTN_12, 0)) {
					sceneManager.keyPressed(23);
					pressedButton = BTN_12;
					buttonHeld = true;
				}
				if(hitTestButton(px, py, BTN_13, 0)) {
					sceneManager.keyPressed(24);
					pressedButton = BTN_13;
					buttonHeld = true;
				}
				if(hitTestButton(px, py, BTN_14, 0)) {
					sceneManager.keyPressed(25);
					pressedButton = BTN_14;
					buttonHeld = true;
				}
				if(hitTestButton(px, py, BTN_16, 0)) {
					sceneManager.keyPressed(3);
					pressedButton = BTN_16;
					buttonHeld = true;
				}
			}
		}
		// A touch while paused skips every test above, then unpauses and resumes the scenes.
		if(this.paused) {
			this.paused = false;
			sceneManager.resume();
		}
	}

	public void handleRelease(int px, int py) {

		// These flags are cleared on every release, whatever was touched.
		fireQueued = false;
		buttonHeld = false;
GameScreen2.moveDown=false;
GameScreen2.moveUp=false;

		// Soft keys are released by position alone, with no expansion and no command check.
		if(hitTestButton(px, py, BTN_0, 0)) {
			sceneManager.keyReleased(Game.swapSoftKeys ? 29 : 27);
		}
		if(hitTestButton(px, py, BTN_1, 0)) {
			sceneManager.keyReleased(Game.swapSoftKeys ? 27 : 29);
		}
		if(Game.scene == 2) {
			if(Game.state == 4) {
				// An angle left by the drag decides the release before any circle test: the up
				// band releases key 1 and the down band key 6.
				if(aimAngle >= -40.0 && aimAngle <= 40.0) {
					sceneManager.keyReleased(1);
					
					return;
				} else if((aimAngle >= 140.0 && aimAngle <= 180.0) || (aimAngle < -140.0 && aimAngle >= -180.0)) {
					sceneManager.keyReleased(6);
					
					return;
				}
				if(hitTestCircle(px, py, 4, 10)) {
					sceneManager.keyReleased(21);
					return;
				}
				if(hitTestCircle(px, py, 5, 10)) {
					sceneManager.keyReleased(16);
					return;
				}
				if(hitTestCircle(px, py, 6, 0)) {
					sceneManager.keyReleased(27);
					return;
				}
				if(hitTestCircle(px, py, 7, 10)) {
					sceneManager.keyReleased(17);
					return;
				}
			}
			if(Game.state == 2) {
				for(int i = 0; i < slotY.length; i++) {
					if(hitTestSlot(px, py, i)) {
						selectedSlot = i;
						sceneManager.keyReleased(27);
						return;
					}
				}
				if(GameScreen2.menuIndex == 2) {
					if(hitTestButton(px, py, BTN_2, 0)) {
						sceneManager.keyReleased(1);
						return;
					}
					if(hitTestButton(px, py, BTN_3, 0)) {
						sceneManager.keyReleased(6);
						return;
					}
				}
			}
		}
		// Mirrors the state-15 mapping in handlePress, so each pressed grid key gets a matching
		// release.
		if(Game.state == 15) {
			if(hitTestButton(px, py, BTN_15, 0)) {
				sceneManager.keyReleased(16);
			}
			if(hitTestButton(px, py, BTN_6, 0)) {
				sceneManager.keyReleased(17);
			}
			if(hitTestButton(px, py, BTN_7, 0)) {
				sceneManager.keyReleased(18);
			}
			if(hitTestButton(px, py, BTN_8, 0)) {
				sceneManager.keyReleased(19);
			}
			if(hitTestButton(px, py, BTN_9, 0)) {
				sceneManager.keyReleased(20);
			}
			if(hitTestButton(px, py, BTN_10, 0)) {
				sceneManager.keyReleased(21);
			}
			if(hitTestButton(px, py, BTN_11, 0)) {
				sceneManager.keyReleased(22);
			}
			if(hitTestButton(px, py, BTN_12, 0)) {
				sceneManager.keyReleased(23);
			}
			if(hitTestButton(px, py, BTN_13, 0)) {
				sceneManager.keyReleased(24);
			}
			if(hitTestButton(px, py, BTN_14, 0)) {
				sceneManager.keyReleased(25);
			}
			if(hitTestButton(px, py, BTN_16, 0)) {
				sceneManager.keyReleased(3);
			}
		}
	}
}
