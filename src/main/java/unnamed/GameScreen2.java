package unnamed;

import java.util.Random;

import main.GameMIDlet;

public class GameScreen2 extends Screen
{
    /**
     * Percent of the loading bar, derived in drawLoading as Game.loadCounter * 100 / 25 and capped
     * at 100, so each loading frame adds 4.
     */
    int loadingPercent;
    int loadingOffset;
    /**
     * Text id handed to textBox.setText or texts.getText. pickLevelText sets 66 to 77,
     * drawLevelIntro sets 78 or 79, the tip paths set 55, 56, 57 and 83, and drawGameOver sets 80
     * or 81.
     */
    int textId;
    /**
     * Screen height captured once, at construction.
     */
    public short initialHeight;
    String levelText;
    /**
     * Number of live enemy slots, fixed by initPlayer for each level: 1 on story-mode levels 4, 8
     * and 12, 7 on other story levels above 8, and 5 otherwise, which includes every level in mode
     * 1. Every enemy loop here is bounded by it, so it must match the array built in initPlayer.
     */
    public static int enemyCount;
    /**
     * Level of the special-attack meter, from 0 to meterMax. drawStatusBars fills or drains it
     * each frame, and keyPressed reads it for key 16.
     */
    public int meterLevel;
    int gaugeStartX;
    /**
     * labelX, labelStartX and labelY place the '>' markers of the progress bar. initLevelStats
     * starts labelX at progressBase and centres labelY in the bar row below groundY.
     */
    int labelX;
    int labelStartX;
    int labelY;
    /**
     * Pixels of the level covered, recomputed each play frame by updateProgress from elapsedTicks.
     * A non-boss story level ends once it reaches screenWidth.
     */
    int progress;
    int labelInnerHeight;
    /**
     * Whole ticks of play per pixel of progress, set by initLevelStats as the level's tick total
     * divided by screenWidth.
     */
    int progressStep;
    int pauseTime;
    boolean hitFlag;
    /**
     * Set while the player touches a pickup; cleared when the pickup's collect animation (pickup
     * state 3) ends in updateHazards.
     */
    boolean hitLockFlag;
    /**
     * When true, updateGame skips the enemy, shot, collision, progress, goal and pickup updates
     * but still moves the player and the ground. setupLevel clears it.
     */
    boolean paused;
    /**
     * The four move flags are static so that keyPressed and keyReleased can set them. keyPressed
     * sets one during play, any key release clears all four, and updateGame calls movePlayer while
     * any of them is set.
     */
    public static boolean moveLeft;
    public static boolean moveRight;
    public static boolean moveUp;
    public static boolean moveDown;
    /**
     * Starts each level at scrollStep. In play, each direction key adds 3 while it is below 6.
     */
    int scrollSpeed;
    int startX;
    /**
     * Set by collecting a type 1 pickup. While it is set, drawScene allows 3 bullets instead of 1
     * and each bullet overlap costs an enemy 2 health. updatePowerTimer clears it after
     * poweredTicks reaches 100.
     */
    boolean powered;
    int lastMenuIndex;
    /**
     * Number of sceneLayers entries that clearLevelObjects clears.
     */
    int layerCount;
    Player player;
    /**
     * Enemy slots, enemyCount long. When a slot's active flag drops, spawnEnemies refills that
     * slot on the next play frame, so slots are reused and never reallocated mid-level.
     */
    Enemy[] enemies;
    /**
     * A single effect entity; checkPlayerPickup only resets its collected flag.
     */
    Entity[] effects;
    /**
     * Pickup entities. initHazards allocates 3, but every loop in this class covers index 0 only,
     * so at most one pickup is in play at a time.
     */
    Entity[] specialEnemies;
    /**
     * Frames spent in player state 0, counted by drawScene. Once it exceeds 80, updatePlayerState
     * leaves state 0 at the next animation end and zeroes it.
     */
    int idleTicks;
    int scrollPos;
    /**
     * setupLevel recomputes minSpeed as (level - 1) / 3 + 15, which gives 15 on levels 1 to 3 and
     * 18 on levels 10 to 12. spawnEnemy uses it as both ends of the speed range outside Game.state
     * 1. maxSpeed is set to 20 in the constructor.
     */
    public static int minSpeed;
    public static int maxSpeed;
    /**
     * Frames of play on the current level, counted only while Game.state is 4. It drives progress,
     * the enemy type mix in spawnEnemies and the back strip scroll.
     */
    int elapsedTicks;
    int progressBase;
    /**
     * Game.width at level start. It is the progress bar length and the distance a non-boss level
     * must cover.
     */
    int screenWidth;
    int labelHeight;
    int colorA;
    int colorB;
    /**
     * Horizontal offset for drawing the boss attack in state 24, taken from the beam frame width
     * in spawnEnemy: the full width when mirrored, half of it otherwise.
     */
    int attackOffsetX;
    int topBarHeight;
    /**
     * Set whenever the meter is full and cleared by the key 16 attack. It gates the second HUD
     * button, its 'S' label and highlight slot 5.
     */
    public static boolean meterFull;
    /**
     * Upper end of meterLevel; drawStatusBars scales the power bar by it.
     */
    public static int meterMax = 100;
    /**
     * Pixels the player moves per frame in movePlayer. setupLevel replaces the initial 6 with 12
     * on levels divisible by 4 and with 10 on all other levels.
     */
    public static int scrollStep = 6;
    /**
     * Size given to each enemy shot box in spawnEnemy.
     */
    public static int shotHeight = 17;
    public static int shotWidth = 16;
    /**
     * messageX, messageY, messageWidth, boxYLarge and boxYMedium place the message boxes.
     * drawLevelIntro and drawTutorial recompute them before each draw.
     */
    public static int messageX = 0;
    public static int messageY;
    public static int messageWidth = 0;
    public static int boxYLarge = 0;
    public static int boxYMedium = 0;
    static int spareCounterA = 0;
    static int spareCounterB = 0;
    static int spareCounterC = 0;
    static int spareCounterD = 0;
    static int spareLimit = 100;
    static int spareCounterE = 0;
    static int spareCounterF = 0;
    static int spareCounterG = 0;
    static int spareCounterH = 0;
    static int spareCounterI = 0;
    public static Random random = new Random();
    /**
     * Source for randomBetween. Every random placement, speed and type choice in this class draws
     * from it.
     */
    public static Randomizer randomSource = new Randomizer();
    /**
     * blinkCounter and blinkOn drive the health bar blink in drawStatusBars. blinkCounter2 and
     * blinkOn2 run the same cycle for the progress bar near its end.
     */
    public int blinkCounter;
    public int blinkCounter2;
    public boolean blinkOn;
    public boolean blinkOn2;
    public final byte maxLives = 15;
    public Layer[] sceneLayers;
    /**
     * Two tiles each, placed side by side by initBackLayers and initFrontLayers. scrollGround
     * moves the front pair and drawFrontLayers draws it.
     */
    Tile[] backLayers;
    Tile[] frontLayers;
    public GameImage loadingImage;
    GameImage foregroundImage;
    GameImage skyImage;
    GameImage shotImage;
    GameImage endImage;
    GameImage levelStartImage;
    GameImage winImage;
    GameImage loseImage;
    public static GameImage backdropImage;
    public static GameImage tileImage;
    public static GameImage iconImage;
    /**
     * One back strip image and three ground images; loadLevelImages points groundImages[2] at the
     * same image as groundImages[0]. clearImages nulls the entries but keeps the arrays.
     */
    GameImage[] backStripImages;
    GameImage[] groundImages;
    /**
     * tickCounter2 advances once per drawScrollingTiles call and sets the menu tile scroll.
     */
    int tickCounter;
    int tickCounter2;
    /**
     * HUD positions indexed by control slot. layoutControls fills slots 0, 1 and 4 to 7; slots 2
     * and 3 keep 0.
     */
    public static int[] spriteX = new int[8];
    public static int[] spriteY = new int[8];
    /**
     * Frame sizes of HUD buttons 4, 5 and 6, read in layoutControls. Each Width field holds
     * frameHeight and each Height field holds frameWidth of the same button.
     */
    public static int sprite6Width;
    public static int sprite6Height;
    public static int sprite5Height;
    public static int sprite5Width;
    public static int sprite4Width;
    public static int sprite4Height;
    /**
     * selectedIndex is the HUD slot drawn highlighted and selectedSprite is the button image used
     * for the highlight; both are set through setSelectedIndex.
     */
    public static int selectedIndex;
    public static int selectedSprite;
    /**
     * HUD buttons, loaded by startLevel only when still null. resetLevel does not clear them, so
     * they are kept across levels. hudSpritesScaled holds a scaled copy of each.
     */
    public static Button[] hudSprites;
    public static Button[] hudSpritesScaled;
    /**
     * Half the width and height difference between buttons 5 and 6, set by layoutControls.
     */
    static int spriteOffsetX;
    static int spriteOffsetY;
    /**
     * Distance from the right edge within which drawProgressBar starts its blink counter.
     */
    public int nearRange;
    /**
     * curtainTop and curtainBottom are the heights of the black bars that drawCurtains grows by 12
     * px per frame toward curtainTarget, a quarter of the screen height. They go back to 0 on the
     * result screens and when page 3 or the cheat key resets the level.
     */
    int curtainTop;
    int curtainBottom;
    int curtainTarget;
    public static int menuTick;
    public static int topMargin = 30;
    /**
     * bottomMargin is the space layoutControls keeps below the HUD buttons.
     */
    public static int bottomMargin = 30;
    Game game;
    /**
     * Tip flags for mode 0 (story prefix) and mode 1 (endless prefix). Each flag moves from 0 to 1
     * once, when its tip first opens, and nothing here sets it back to 0. Each tip therefore shows
     * once per screen instance in each mode.
     */
    int storyHealthTip;
    int storyPowerTip;
    int storyFreezeTip;
    int storyControlsTip;
    int endlessHealthTip;
    int endlessPowerTip;
    int endlessFreezeTip;
    int endlessControlsTip;
    /**
     * Current menu page, 0 to 3. showMenu sets it and keeps the previous page in lastMenuIndex.
     */
    public static int menuIndex;
    GameScreen app;
    /**
     * True while the meter refills, false while it drains after the key 16 attack.
     */
    public boolean meterFilling;
    boolean showDialog;
    /**
     * Enemy sprite set. Its animations are indexed by enemy state, so an enemy's state also names
     * its animation.
     */
    SpriteSet particles;
    /**
     * Pickup sprite set: animations 0 to 2 match the pickup types and animation 3 is the collect
     * animation.
     */
    SpriteSet hazardSprites;
    OnlineDialog dialog;
    /**
     * Baseline of the play area, 20 px above the screen bottom. It bounds movement and spawning
     * and holds the progress bar row.
     */
    int groundY;
    /**
     * Set on death or level end. While it is true, keyPressed ignores all input; tickBlink clears
     * it after 21 calls.
     */
    public boolean transState;
    /**
     * Selects alternate boss placements and frames in spawnEnemy, drawEnemies and the hit tests.
     * The constructor sets it false.
     */
    public boolean mirrored;
    /**
     * On boss levels, an unpowered bullet deals damage only once its x reaches Game.width minus
     * this value.
     */
    private int shotLimitX;
    /**
     * Counter that tickBlink uses to time transState.
     */
    public byte menuAnimFrame;
    public static Menu menu;
    /**
     * Counts frames of power-up use in updatePowerTimer; the power-up ends at 100.
     */
    int poweredTicks;
    /**
     * Marks a finished level so that drawResult or drawGameOver saves the high scores once.
     */
    boolean levelFinished;
    /**
     * Delays the high-score save in drawGameOver by one frame.
     */
    boolean flashFlag;
    boolean resetState;
    
    /**
     * Sets defaults for a new play screen. The level always starts at 1, and the shared minSpeed
     * and maxSpeed are set here before setupLevel adjusts minSpeed per level.
     */
    public GameScreen2() {
        endImage = null;
        levelStartImage = null;
        winImage = null;
        loseImage = null;
        tickCounter = 0;
        tickCounter2 = 0;
        nearRange = 40;
        curtainTop = 0;
        curtainBottom = 0;
        initialHeight = Game.height;
        game = getGame();
        InputState.enabled = true;
        GameScreen2.minSpeed = 15;
        GameScreen2.maxSpeed = 20;
        storyHealthTip = 0;
        storyPowerTip = 0;
        storyFreezeTip = 0;
        storyControlsTip = 0;
        endlessHealthTip = 0;
        endlessPowerTip = 0;
        endlessFreezeTip = 0;
        endlessControlsTip = 0;
        app = GameScreen.instance;
        Game.level = 1;
        // powered still holds its default false at this point, so bulletCount starts at 1.
        // drawScene applies the same rule again every frame.
        if (this.powered) {
            Layout.bulletCount = 3;
        }
        else {
            Layout.bulletCount = 1;
        }
        this.meterFilling = true;
        particles = null;
        hazardSprites = null;
        dialog = new OnlineDialog(game);
        groundY = Game.height - 20;
        mirrored = false;
        shotLimitX = 250;
    }
    
    /**
     * Runs layoutControls first so the positions follow the current screen size. It then draws
     * button 4, the second copy when the meter is full, and the highlight chosen by
     * setSelectedIndex.
     */
    public static void drawControls(final GraphicsContext g) {
        layoutControls();
        // The selection highlight is drawn under button 4 unless button 4 is the selected one, in
        // which case it goes on top. The second copy of button 4, 100 px to the left at slot 5,
        // appears only while meterFull is set.
        if (GameScreen.fireQueued && GameScreen2.selectedIndex != 4) {
            GameScreen2.hudSprites[GameScreen2.selectedSprite].draw(g, GameScreen2.spriteX[GameScreen2.selectedIndex], GameScreen2.spriteY[GameScreen2.selectedIndex], 0);
        }
        GameScreen2.hudSprites[4].draw(g, GameScreen2.spriteX[4], GameScreen2.spriteY[4], 0);
        if (GameScreen2.meterFull) {
            GameScreen2.hudSprites[4].draw(g, GameScreen2.spriteX[4] - 100, GameScreen2.spriteY[4], 0);
        }
        if (GameScreen.fireQueued && GameScreen2.selectedIndex == 4) {
            GameScreen2.hudSprites[GameScreen2.selectedSprite].draw(g, GameScreen2.spriteX[GameScreen2.selectedIndex], GameScreen2.spriteY[GameScreen2.selectedIndex], 0);
        }
    }
    
    /**
     * Maps a HUD slot to the sprite used for its highlight: slots 0, 2 and 3 use button 5, slot 1
     * uses button 0 and slot 4 uses button 3. Any value outside 0 to 5 is stored as the index but
     * leaves selectedSprite as it was.
     */
    public static void setSelectedIndex(final int selectedIndex) {
        GameScreen2.selectedIndex = selectedIndex;
        switch (selectedIndex) {
            case 0: {
                GameScreen2.selectedSprite = 5;
                break;
            }
            case 1: {
                GameScreen2.selectedSprite = 0;
                break;
            }
            case 2: {
                GameScreen2.selectedSprite = 5;
                break;
            }
            case 3: {
                GameScreen2.selectedSprite = 5;
                break;
            }
            case 4: {
                GameScreen2.selectedSprite = 3;
                break;
            }
            // Slot 5 changes the highlight only while meterFull is set; otherwise the previous
            // sprite stays.
            case 5: {
                if (GameScreen2.meterFull) {
                    GameScreen2.selectedSprite = 3;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Reads the button sizes and places the HUD slots relative to the screen. Example for a 240 by
     * 320 screen with a 20 px icon and sprite6Width 40: spriteX[4] = 240 - 60 = 180 and spriteY[4]
     * = 320 - 40 - 30 - 35 = 215. Slot 5 sits 100 px further left at x 80, slots 0 and 1 sit 20 px
     * lower at x 60 and 120, and slot 6 is at x 200, y 12. Needs iconImage and hudSprites loaded.
     */
    public static void layoutControls() {
        GameScreen2.sprite6Width = GameScreen2.hudSprites[6].frameHeight(6);
        GameScreen2.sprite6Height = GameScreen2.hudSprites[6].frameWidth(6);
        GameScreen2.sprite5Width = GameScreen2.hudSprites[5].frameHeight(5);
        GameScreen2.sprite5Height = GameScreen2.hudSprites[5].frameWidth(5);
        GameScreen2.spriteOffsetX = (GameScreen2.hudSprites[5].width - GameScreen2.hudSprites[6].width) / 2;
        GameScreen2.spriteOffsetY = (GameScreen2.hudSprites[5].height - GameScreen2.hudSprites[6].height) / 2;
        GameScreen2.sprite4Width = GameScreen2.hudSprites[4].frameHeight(4);
        GameScreen2.sprite4Height = GameScreen2.hudSprites[4].frameWidth(4);
        GameScreen2.spriteX[4] = Game.width - GameScreen2.iconImage.getWidth() * 3;
        GameScreen2.spriteY[4] = Game.height - GameScreen2.sprite6Width - GameScreen2.bottomMargin - 35;
        GameScreen2.spriteX[5] = Game.width - GameScreen2.iconImage.getWidth() * 3 - 100;
        GameScreen2.spriteY[5] = GameScreen2.spriteY[4];
        GameScreen2.spriteX[0] = Game.width >> 2;
        GameScreen2.spriteY[0] = GameScreen2.spriteY[4] + 20;
        GameScreen2.spriteX[1] = Game.width >> 1;
        GameScreen2.spriteY[1] = GameScreen2.spriteY[4] + 20;
        GameScreen2.spriteX[6] = Game.width - GameScreen2.iconImage.getWidth() * 2;
        GameScreen2.spriteY[6] = 12;
        GameScreen2.spriteX[7] = Game.width >> 1;
        GameScreen2.spriteY[7] = 0;
    }
    
    /**
     * Returns a value from min to max inclusive. A Java remainder keeps the sign of the dividend
     * and is smaller in magnitude than the divisor, so its absolute value lies in 0 to max - min.
     * Example: min 15 and max 20 give a divisor of 6; a remainder of -4 becomes 4 and the result
     * is 19. When min equals max the divisor is 1 and the result is always min.
     */
    public static int randomBetween(final int min, final int max) {
        return Math.abs(GameScreen2.randomSource.nextInt() % (max + 1 - min)) + min;
    }
    
    /**
     * Called once per drawn player frame from drawPlayer. The condition reduces to powered with
     * bullet i flying, so each flying bullet adds one tick per frame while powered. With three
     * bullets in the air, the 100-tick limit therefore comes three times sooner. Reaching 100 ends
     * the power-up and restarts the count.
     */
    void updatePowerTimer(final GraphicsContext g) {
        for (int i = 0; i < Layout.bulletCount; ++i) {
            if ((!this.player.bullets[i].flying || this.powered) && this.powered && this.player.bullets[i].flying) {
                ++this.poweredTicks;
                if (this.poweredTicks >= 100) {
                    this.powered = false;
                    this.poweredTicks = 0;
                }
            }
        }
    }
    
    /**
     * Grows a black bar from the top and one from the bottom by 12 px per frame. Example at height
     * 320: the top bar stops at 84, the first step at or past 80. The bottom bar stops at 72, the
     * first step at or past 65, which is the curtainTarget - 15 point that drawLevelIntro and
     * keyPressed wait for.
     */
    public void drawCurtains(final GraphicsContext g) {
        this.topBarHeight = Game.height >> 2;
        this.curtainTarget = Game.height >> 2;
        g.setColor(0);
        if (this.curtainTop < this.topBarHeight) {
            this.curtainTop += 12;
        }
        g.fillRect(0, 0, Game.width, this.curtainTop);
        if (this.curtainBottom < this.curtainTarget - 15) {
            this.curtainBottom += 12;
        }
        // The rectangle starts at the bottom bar's top edge and runs past the screen bottom, so
        // only curtainBottom pixels of it show.
        g.fillRect(0, Game.height - this.curtainBottom, Game.width, Game.height + this.curtainBottom);
    }
    
    /**
     * Draws the state 6 intro. Story levels 4 and 8 show the curtains and, once the bottom curtain
     * is in place, the level's text in a box below it. Every other level shows a plain box with
     * 'Level : ' and the level number.
     */
    public void drawLevelIntro(final GraphicsContext g) {
        if ((Game.level == 4 || Game.level == 8) && Game.mode != 1) {
            this.drawCurtains(g);
        }
        if (Game.level == 4 || Game.level == 8) {
            if (this.curtainBottom >= this.curtainTarget - 15) {
                if (Game.level == 4) {
                    this.textId = 78;
                }
                else if (Game.level == 8) {
                    this.textId = 79;
                }
                // The text starts two lines below the top of the bottom curtain.
                final int top = Game.height - this.curtainBottom + (Game.lineHeight << 1);
                // Line count is the intro box height minus two soft-key heights, in text lines,
                // plus 2. Example: box 200, soft key 20 and line height 16 give 2 + 160 / 16 = 12
                // lines.
                final int lines = 2 + (Layout.introBoxHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight;
                this.app.textBox.setText(this.textId, lines);
                this.app.textBox.draw(g, top, true, 1);
                g.setClip(0, 0, Game.width, Game.height);
                this.game.drawSoftKeys(42, -1, g, false);
            }
        }
        else {
            final int charHeight = this.app.font.charHeight('R');
            GameScreen2.messageWidth = Game.width;
            // Shift binds more loosely than minus, so this is (height - lineHeight) / 2.
            GameScreen2.messageY = Game.height - Game.lineHeight >> 1;
            this.app.font.setStyle(GameScreen.bodyGlyphs);
            // The box is two character heights tall and is centred on the screen's middle row.
            this.drawBox(g, GameScreen2.messageX, (Game.height >> 1) - charHeight, GameScreen2.messageWidth, charHeight << 1);
            this.app.font.drawString(g, "Level : " + Game.level, Game.width >> 1, (Game.height >> 1) + 4, 65);
            this.game.drawSoftKeys(42, -1, g, false);
        }
    }
    
    /**
     * Loading runs as state 16. drawLoading advances Game.loadCounter once per frame, and the
     * level is built in the frame in which the counter reaches 10. Example: at counter 9 the bar
     * shows 36 percent and the counter steps to 10, so startLevel runs in that same paint, well
     * before the bar reaches 100 and onLoadingDone picks the next state.
     */
    @Override
    public void paint(final GraphicsContext g) {
        if (Game.state != 16) {
            Game.ticker.update();
            this.render(g);
        }
        else {
            this.drawLoading(g);
            if (Game.loadCounter == 10) {
                this.startLevel();
            }
        }
    }
    
    /**
     * Fills the box in one colour, then draws two 1 px outlines inset by 2 and 3 px, which
     * together form a 2 px frame line.
     */
    void drawBox(final GraphicsContext g, final int x, final int y, final int width, final int height) {
        g.setColor(2099026);
        g.fillRect(x, y, width, height);
        g.setColor(2753026);
        g.drawRect(x + 2, y + 2, width - 4, height - 4);
        g.setColor(2753026);
        g.drawRect(x + 2 + 1, y + 2 + 1, width - 4 - 2, height - 4 - 2);
    }
    
    /**
     * Draws every active enemy from the particles set at its bounds. On story-mode levels 4, 8 and
     * 12, the boss attack states 10, 18 and 24 get per-state x offsets, and the boss health gauge
     * is drawn outside intro state 6. Each pass of the loop also draws all enemy shots.
     */
    void drawEnemies(final GraphicsContext g, final boolean front) {
        for (int i = 0; i < GameScreen2.enemyCount; ++i) {
            if ((Game.level != 12 && Game.level != 4 && Game.level != 8) || Game.mode == 1) {
                if (this.enemies[i].active) {
                    this.particles.draw(g, Game.palette, false, this.enemies[i].state, this.enemies[i].frame, this.enemies[i].bounds.x, this.enemies[i].bounds.y, 1);
                }
                this.drawEnemyShots(g);
            }
            else {
                if (this.enemies[i].active) {
                    if (this.enemies[i].state == 10 || this.enemies[i].state == 18 || this.enemies[i].state == 24 || this.enemies[i].state == 16 || this.enemies[i].state == 7 || this.enemies[i].state == 20) {
                        if (this.enemies[i].state == 10) {
                            this.particles.draw(g, Game.palette, false, this.enemies[i].state, this.enemies[i].frame, this.enemies[i].bounds.x + this.enemies[i].hitBox.width, this.enemies[i].bounds.y, 1);
                        }
                        else if (this.enemies[i].state == 18) {
                            // State 18 is drawn shifted left from the hit box's right end: by 64
                            // px when mirrored and by 220 px otherwise.
                            if (this.mirrored) {
                                this.particles.draw(g, Game.palette, false, this.enemies[i].state, this.enemies[i].frame, this.enemies[i].bounds.x + this.enemies[i].hitBox.width - 64, this.enemies[i].bounds.y, 1);
                            }
                            else {
                                this.particles.draw(g, Game.palette, false, this.enemies[i].state, this.enemies[i].frame, this.enemies[i].bounds.x + this.enemies[i].hitBox.width - 220, this.enemies[i].bounds.y, 1);
                            }
                        }
                        else if (this.enemies[i].state == 24) {
                            // State 24 is drawn at the hit box's right end plus attackOffsetX,
                            // which spawnEnemy sets from the beam frame.
                            this.particles.draw(g, Game.palette, false, this.enemies[i].state, this.enemies[i].frame, this.attackOffsetX + (this.enemies[i].hitBox.x + this.enemies[i].hitBox.width), this.enemies[i].bounds.y, 1);
                        }
                    }
                    else {
                        this.particles.draw(g, Game.palette, false, this.enemies[i].state, this.enemies[i].frame, this.enemies[i].bounds.x, this.enemies[i].bounds.y, 1);
                    }
                }
                this.drawEnemyShots(g);
                if (Game.state != 6) {
                    this.drawBossHealth(this.enemies[i], g);
                }
            }
        }
    }
    
    /**
     * Draws a 45 by 17 px gauge 2 px in from the right edge, just above the boss: white frame,
     * black inside, green fill. The fill width is health * 41 / 50, matching the 50 health
     * spawnEnemy gives a boss. Example: health 25 fills 20 of the 41 px; health 0 gives no fill.
     */
    void drawBossHealth(final Enemy enemy, final GraphicsContext g) {
        final Rect rect = new Rect();
        int y;
        if (Game.level != 8) {
            y = enemy.bounds.y;
        }
        else if (this.mirrored) {
            y = enemy.bounds.y;
        }
        else {
            // On level 8 when not mirrored, the gauge base moves to the boss's vertical centre
            // minus 27 px.
            y = enemy.bounds.y + (enemy.bounds.height >> 1) - 17 - 10;
        }
        rect.set(Game.width - 2 - 45, y - 17, 45, 17);
        rect.fill(g, rect, 16777215);
        rect.set(Game.width - 2 - 45 + 1, y - 17 + 1, 45 - 2, 17 - 2);
        rect.fill(g, rect, 0);
        final int innerWidth = 45 - 4;
        final int fillWidth = enemy.health * innerWidth / 50;
        final int barX = Game.width - 2 - 45 + 2;
        final int barY = y - 17 + 2;
        final int barHeight = 17 - 4;
        rect.set(barX, barY, fillWidth, barHeight);
        rect.fill(g, rect, 3394610);
    }
    
    @Override
    public void onHide(final boolean flag) {
    }
    
    /**
     * Overlap test for two rectangles; it is not symmetric. Horizontally both comparisons are
     * strict, so rectangles that only share a vertical edge do not meet. Vertically the first
     * comparison uses >=, so a first rectangle whose bottom edge lies exactly on the second's top
     * edge counts as overlapping. Example: first y 0 height 10 and second y 10 overlap, while
     * first x 0 width 10 and second x 10 do not.
     */
    boolean intersects(final Rect first, final Rect second) {
        return first.x + first.width > second.x && first.x < second.x + second.width && first.y + first.height >= second.y && first.y < second.y + second.height;
    }
    
    /**
     * Acts on the chosen menu entry. keyPressed calls it only with key 8, 27 or 21, so on pages 1
     * and 3 only key 27 gets past the early return. On page 0, action 10 turns sound off and
     * action 11 turns it on, each swapping Game.soundLabel so page 0 shows the other label next
     * time; action 23 resumes play. Page 1 restarts the level through loading state 16, and page 3
     * tears the level down and leaves through switchTo(1, true).
     */
    public void selectMenuItem(final int key) {
        // The page's selection is taken from GameScreen.selectedSlot before the action is looked up.
        GameScreen2.menu.pages[GameScreen2.menuIndex].selected = GameScreen.selectedSlot;
        boolean started = false;
        switch (GameScreen2.menuIndex) {
            case 0: {
                // Entries with action -1 or -2 skip the action switch but can still open a
                // sub-page below.
                if (GameScreen2.menu.items[GameScreen2.menu.pages[GameScreen2.menuIndex].selected].action == -1 || GameScreen2.menu.items[GameScreen2.menu.pages[GameScreen2.menuIndex].selected].action == -2) {
                    break;
                }
                switch (GameScreen2.menu.items[GameScreen2.menu.pages[GameScreen2.menuIndex].selected].action) {
                    case 10: {
                        Game.soundLabel = 11;
                        GameScreen.soundOn = false;
                        this.app.stopSounds();
                        started = false;
                        break;
                    }
                    case 11: {
                        Game.soundLabel = 10;
                        GameScreen.soundOn = true;
                        this.app.stopSounds();
                        this.app.playSound((byte)4);
                        break;
                    }
                    case 23: {
                        Game.ticker.reset();
                        Game.state = 4;
                        Game.lastTouchX = -1;
                        Game.lastTouchY = -1;
                        // started suppresses the page navigation below, because play has resumed.
                        started = true;
                        break;
                    }
                }
                break;
            }
            case 1: {
                if (key == 8 || key == 21) {
                    return;
                }
                Game.state = 16;
                GameScreen2.menuIndex = 0;
                break;
            }
            case 3: {
                if (key == 8 || key == 21) {
                    return;
                }
                this.curtainTop = 0;
                this.curtainBottom = 0;
                this.resetLevel();
                Settings.nextPage = 0;
                Game.fadeStep = 0;
                this.switchTo(1, true);
                break;
            }
        }
        // Unless play resumed, the menu's target page for this entry is shown. The page is reset
        // only when it differs from the current one.
        if (!started && GameScreen2.menu.canEnter(GameScreen2.menuIndex)) {
            final int target = GameScreen2.menu.targetPage(GameScreen2.menuIndex);
            this.showMenu(target, target != GameScreen2.menuIndex);
        }
    }
    
    /**
     * Releases the enemy and player sprite sets and drops the objects. The player's sprite set is
     * released and nulled before the player itself is released.
     */
    void releaseResources() {
        if (this.particles != null) {
            this.particles.release();
            this.particles = null;
        }
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; ++i) {
                this.enemies[i].release();
            }
            this.enemies = null;
        }
        if (this.player != null) {
            this.player.sprites.release();
            this.player.sprites = null;
            this.player.release();
            this.player = null;
        }
    }
    
    /**
     * Full teardown, used before a level is built and on every exit to another screen. It clears
     * the images, then the level objects, then calls the onLevelEnd hook, then releases the shared
     * background images.
     */
    void resetLevel() {
        this.clearImages();
        this.clearLevelObjects();
        this.onLevelEnd();
        this.releaseBackgroundImages();
    }
    
    /**
     * Drops the scene layers, the pickup sprites, the enemy and player resources and the shot
     * image.
     */
    public void clearLevelObjects() {
        for (int i = 0; i < this.layerCount; ++i) {
            if (this.sceneLayers[i] != null) {
                this.sceneLayers[i] = null;
            }
        }
        this.releaseHazardSprites();
        this.releaseResources();
        if (this.shotImage != null) {
            this.shotImage = null;
        }
        if (this.enemies != null) {
            for (int i = 0; i < GameScreen2.enemyCount; ++i) {
                this.enemies[i] = null;
            }
        }
        if (this.effects != null) {
            for (int i = 0; i < 1; ++i) {
                this.effects[i] = null;
            }
        }
    }
    
    /**
     * Counts frames while transState is set and clears it on the 21st call, so keyPressed ignores
     * input for that many frames after a death or level end.
     */
    public void tickBlink() {
        if (this.transState) {
            ++this.menuAnimFrame;
            if (this.menuAnimFrame > 20) {
                this.transState = false;
                this.menuAnimFrame = 0;
            }
        }
    }
    
    /**
     * Chooses the state that follows loading. Story mode shows the level start text (state 8) with
     * the level's text loaded, mode 1 goes straight to play, and any other mode goes to the intro
     * (state 6). A restart from menu page 1 always goes straight to play.
     */
    public void onLoadingDone() {
        if (Game.mode == 0) {
            Game.state = 8;
            this.pickLevelText();
            this.app.textBox.setText(this.textId, 10);
        }
        else if (Game.mode == 1) {
            Game.state = 4;
            // lastTouchX and lastTouchY are set to -1 on every entry into play, here and in
            // keyPressed.
            Game.lastTouchX = -1;
            Game.lastTouchY = -1;
        }
        else {
            Game.state = 6;
        }
        if (GameScreen2.menuIndex == 1) {
            Game.state = 4;
            Game.lastTouchX = -1;
            Game.lastTouchY = -1;
        }
    }
    
    /**
     * Builds a level from scratch. resetLevel runs first so that no sprites or images from the
     * previous level remain. The HUD buttons are loaded only when still missing, and setupLevel
     * then loads everything else.
     */
    public void startLevel() {
        this.resetLevel();
        Game.ticker.reset();
        if (GameScreen2.hudSprites == null) {
            GameScreen2.hudSprites = ResourceLoader.loadButtons(10240);
            GameScreen2.hudSpritesScaled = new Button[GameScreen2.hudSprites.length];
            for (int i = 0; i < GameScreen2.hudSprites.length; ++i) {
                GameScreen2.hudSpritesScaled[i] = GameScreen2.hudSprites[i].scaled(160);
            }
        }
        this.setupLevel();
    }
    
    /**
     * Loads the player, enemies, pickups and images for the level and starts the meter full.
     * clearImages runs here and again inside loadLevelImages.
     */
    public void loadLevel() {
        this.meterFilling = true;
        this.clearImages();
        this.releaseEndImages();
        this.initPlayer();
        this.loadLevelImages();
        this.loadBackgroundImages();
        if (GameScreen2.iconImage == null) {
            GameScreen2.iconImage = ResourceLoader.getImage(6146);
        }
        this.meterLevel = GameScreen2.meterMax;
        GameScreen2.meterFull = true;
    }
    
    /**
     * Builds the player and an enemy array enemyCount long for the current level, and loads the
     * shot image and enemy sprites if they are missing. The player sprites load only for
     * Game.theme 0 or 1. The starting x is 10 when mirrored and -100 otherwise; setupLevel later
     * replaces the bounds with a frame box computed from this position.
     */
    void initPlayer() {
        this.player = new Player();
        this.player.sprites = new SpriteSet();
        if (this.shotImage == null) {
            this.shotImage = ResourceLoader.getImage(18432);
        }
        if (Game.theme == 0 || Game.theme == 1) {
            final int[] ids = { 13312 };
            this.player.sprites.load(ids);
            this.player.sprites.loadAnimations(16384);
        }
        if (this.mirrored) {
            this.player.bounds.x = 10;
        }
        else {
            this.player.bounds.x = -100;
        }
        // In story mode a boss level uses a single enemy slot, for the boss. Mode 1 uses 5 slots
        // on every level.
        if ((Game.level != 12 && Game.level != 4 && Game.level != 8) || Game.mode == 1) {
            if (Game.level > 8 && Game.mode != 1) {
                GameScreen2.enemyCount = 7;
            }
            else {
                GameScreen2.enemyCount = 5;
            }
        }
        else {
            GameScreen2.enemyCount = 1;
        }
        this.enemies = new Enemy[GameScreen2.enemyCount];
        for (int i = 0; i < GameScreen2.enemyCount; ++i) {
            this.enemies[i] = new Enemy();
        }
        this.effects = new Entity[1];
        for (int j = 0; j < 1; ++j) {
            this.effects[j] = new Entity();
        }
        // startLevel has just released particles through resetLevel, so the set is reloaded for
        // each level.
        if (this.particles == null) {
            this.particles = new SpriteSet();
            final int[] ids = { 14337 };
            this.particles.load(ids);
            this.particles.loadAnimations(14336);
        }
        this.initHazards();
    }
    
    /**
     * Allocates the pickup entities and loads the pickup sprite set with its animations.
     */
    void initHazards() {
        this.specialEnemies = new Entity[3];
        for (int i = 0; i < 3; ++i) {
            this.specialEnemies[i] = new Entity();
        }
        this.hazardSprites = new SpriteSet();
        final int[] ids = { 15361 };
        this.hazardSprites.load(ids);
        this.hazardSprites.loadAnimations(15360);
    }
    
    /**
     * Advances play by one frame. Outside Game.state 4 it only resets the theme, so render can
     * call it from the intro, tutorial, level-start and level-finished states without advancing
     * play. The order matters: spawning comes before movement, and collisions come after movement.
     * A death caused by this frame's hits becomes an end state on the next call, through
     * updatePlayerState.
     */
    void updateGame() {
        // Game.theme is set to 0 at the start of every call, so every Game.theme * 3 + 4 in the
        // enemy update below evaluates to 4.
        Game.theme = 0;
        if (Game.state == 4) {
            ++this.elapsedTicks;
            this.spawnEnemies();
            if (Game.level != 12 || Game.level != 4 || Game.level != 8 || Game.mode == 1) {
                this.spawnHazards();
            }
            this.updatePlayerState();
            this.updatePlayerShot();
            if (!this.paused) {
                this.updateEnemies();
                this.updateShots();
                // Body contact is no longer tested once the player is in state 9.
                if (this.player.state != 9) {
                    this.checkEnemyHits();
                }
                this.checkEnemyCollisions();
                this.checkShotHits();
                this.updateProgress();
                this.checkLevelGoal();
                this.updateHazards();
                this.checkPlayerPickup();
            }
            // movePlayer runs after the collision tests, so its step takes effect in the next
            // frame's tests.
            if (GameScreen2.moveUp || GameScreen2.moveDown || GameScreen2.moveLeft || GameScreen2.moveRight) {
                this.movePlayer();
            }
            this.scrollGround();
            // Health at or below 0 forces state 9. updatePlayerState turns that into Game.endState
            // on the next frame, and transState blocks input in the meantime.
            if (this.player.health <= 0) {
                this.player.state = 9;
                this.transState = true;
            }
        }
    }
    
    /**
     * Moves the two ground tiles 10 px left per frame and moves a tile that has fully left the
     * screen back behind the other. Tile 0 subtracts 10 because tile 1 has not moved yet this
     * frame. Example with 240 px tiles: in the frame tile 0 reaches -250, tile 1 is still at 0, so
     * tile 0 goes to 0 + 240 - 10 = 230. Tile 1 then moves to -10 and ends at 230, leaving no gap.
     * Tile 1 is placed against tile 0's already-moved position, so nothing is subtracted for it.
     */
    void scrollGround() {
        for (int i = 0; i < 2; ++i) {
            this.frontLayers[i].x -= 10;
            if (this.frontLayers[i].x + this.frontLayers[i].image.getWidth() < 0) {
                if (i == 0) {
                    this.frontLayers[i].image = this.groundImages[i];
                    this.frontLayers[i].x = this.frontLayers[(i + 1) % 2].x + this.frontLayers[i].image.getWidth() - (i + 1) % 2 * 10;
                    this.frontLayers[i].y = Game.height - this.frontLayers[i].image.getHeight();
                }
                else {
                    this.frontLayers[i].image = this.groundImages[i];
                    this.frontLayers[i].x = this.frontLayers[(i + 1) % 2].x + this.frontLayers[i].image.getWidth() - (i + 1) % 2 * 10;
                    this.frontLayers[i].y = Game.height - this.frontLayers[i].image.getHeight();
                }
            }
        }
    }
    
    /**
     * Moves the player one scrollStep in a single direction per frame, checking up, left, right
     * and down in that order. The position is clamped to the play area: top at Layout.topLimit -
     * 70, left at 0, right at the screen width minus the player width, bottom at groundY minus a
     * quarter of topLimit minus the player height.
     */
    void movePlayer() {
        final int x = this.player.bounds.x;
        final int y = this.player.bounds.y;
        if (GameScreen2.moveUp) {
            // An overshooting step is not split. While the player is still inside the limit it
            // moves a full step, and it snaps to the limit only on the next frame. Example: limit
            // 30, y 35 and step 10 give y 25, then 30.
            if (this.player.bounds.y > Layout.topLimit - 70) {
                this.player.bounds.y -= GameScreen2.scrollStep;
            }
            else {
                this.player.bounds.y = Layout.topLimit - 70;
            }
        }
        else if (GameScreen2.moveLeft) {
            if (this.player.bounds.x > 0) {
                this.player.bounds.x -= GameScreen2.scrollStep;
            }
            else {
                this.player.bounds.x = 0;
            }
        }
        else if (GameScreen2.moveRight) {
            if (this.player.bounds.x < Game.width - this.player.bounds.width) {
                this.player.bounds.x += GameScreen2.scrollStep;
            }
            else {
                this.player.bounds.x = Game.width - this.player.bounds.width;
            }
        }
        else if (GameScreen2.moveDown) {
            // Example: groundY 300, topLimit 80 and player height 60 give a lowest y of 300 - 20 -
            // 60 = 220.
            final int lowest = this.groundY - (Layout.topLimit >> 2) - this.player.bounds.height;
            if (this.player.bounds.y < lowest) {
                this.player.bounds.y += GameScreen2.scrollStep;
            }
            else {
                this.player.bounds.y = lowest;
            }
        }
        // Move the hit boxes along with the player
        this.player.hitBoxes[0].x += this.player.bounds.x - x;
        this.player.hitBoxes[0].y += this.player.bounds.y - y;
        this.player.hitBoxes[1].x += this.player.bounds.x - x;
        this.player.hitBoxes[1].y += this.player.bounds.y - y;
        this.player.hitBoxes[2].x += this.player.bounds.x - x;
        this.player.hitBoxes[2].y += this.player.bounds.y - y;
    }
    
    /**
     * Maps levels 1 to 12 to text ids 66 to 77 (level + 65) and loads that text into levelText.
     * Any other level keeps the previous textId.
     */
    public void pickLevelText() {
        switch (Game.level) {
            case 1: {
                this.textId = 66;
                break;
            }
            case 2: {
                this.textId = 67;
                break;
            }
            case 3: {
                this.textId = 68;
                break;
            }
            case 4: {
                this.textId = 69;
                break;
            }
            case 5: {
                this.textId = 70;
                break;
            }
            case 6: {
                this.textId = 71;
                break;
            }
            case 7: {
                this.textId = 72;
                break;
            }
            case 8: {
                this.textId = 73;
                break;
            }
            case 9: {
                this.textId = 74;
                break;
            }
            case 10: {
                this.textId = 75;
                break;
            }
            case 11: {
                this.textId = 76;
                break;
            }
            case 12: {
                this.textId = 77;
                break;
            }
        }
        this.levelText = GameScreen.texts.getText(this.textId);
    }
    
    public void drawIcon(final GraphicsContext g, final int x, final int y, final int anchor) {
        g.drawImage(GameScreen2.iconImage, x, y, 20);
    }
    
    /**
     * Draws the pickup in one of two depth passes. The back pass takes a pickup whose top is at or
     * above the top of hit box 0, and the front pass takes one below it, so drawScene can draw the
     * player between the two passes. Pickups in collect state 3 are left to drawPickupEffect.
     */
    void drawHazards(final GraphicsContext g, final boolean front) {
        for (int i = 0; i < 1; ++i) {
            if ((front && this.specialEnemies[i].bounds.y > this.player.hitBoxes[0].y || !front && this.specialEnemies[i].bounds.y <= this.player.hitBoxes[0].y) && this.specialEnemies[i].active && this.specialEnemies[i].state != 3) {
                this.hazardSprites.draw(g, Game.palette, false, this.specialEnemies[i].type, this.specialEnemies[i].frame, this.specialEnemies[i].bounds.x, this.specialEnemies[i].bounds.y, 1);
            }
        }
    }
    
    /**
     * On first show it builds the menu and opens page 0. When shown again during play it opens the
     * pause menu: Game.state is 18 while showMenu runs and ends at 2, the menu state.
     */
    @Override
    public void onShow(final boolean resumed) {
        if (!resumed) {
            GameScreen2.menu = new Menu(this.game);
            this.game.menuActive = true;
            GameScreen2.menu.init(7, 4);
            this.showMenu(0, true);
            GameScreen2.menuTick = 0;
        }
        else if (Game.state == 4) {
            Game.state = 18;
            this.showMenu(0, true);
            Game.state = 2;
        }
    }
    
    /**
     * Loads the win and lose images if they are missing. Screens up to 600 px tall use one set of
     * image ids and taller screens another.
     */
    void loadBackground() {
        if (this.winImage == null) {
            if (Game.height <= 600) {
                this.winImage = ResourceLoader.getImage(40960);
            }
            else {
                this.winImage = ResourceLoader.getImage(11264);
            }
        }
        if (this.loseImage == null) {
            if (Game.height <= 600) {
                this.loseImage = ResourceLoader.getImage(39936);
            }
            else {
                this.loseImage = ResourceLoader.getImage(8193);
            }
        }
    }
    
    /**
     * Nulls every level image so that loadLevelImages reloads it. The arrays themselves are kept,
     * which is why loadLevelImages checks the entries and not the arrays.
     */
    void clearImages() {
        if (this.skyImage != null) {
            this.skyImage = null;
        }
        if (this.winImage != null) {
            this.winImage = null;
        }
        if (this.loseImage != null) {
            this.loseImage = null;
        }
        if (this.backStripImages != null) {
            for (int i = 0; i < 1; ++i) {
                this.backStripImages[i] = null;
            }
        }
        if (this.backLayers != null) {
            for (int j = 0; j < 2; ++j) {
                this.backLayers[j] = null;
            }
        }
        if (this.groundImages != null) {
            for (int k = 0; k <= 2; ++k) {
                this.groundImages[k] = null;
            }
        }
        if (this.frontLayers != null) {
            for (int l = 0; l < 2; ++l) {
                this.frontLayers[l] = null;
            }
        }
        if (this.foregroundImage != null) {
            this.foregroundImage = null;
        }
        if (this.endImage != null) {
            this.endImage = null;
        }
        if (this.levelStartImage != null) {
            this.levelStartImage = null;
        }
    }
    
    void releaseHazardSprites() {
        if (this.hazardSprites != null) {
            this.hazardSprites.release();
            this.hazardSprites = null;
        }
    }
    
    /**
     * Moves the boss in slot 0 up or down by 5 px per frame toward the player while it is in a
     * tracking state (12, 15 or 19). It moves down when hit box 0's top plus a quarter of the
     * heights of hit boxes 0 and 1 lies below the boss top plus the level offset. It moves up when
     * that top plus half those heights is at or above it, which leaves a dead band between.
     * Example with both heights 40 and hit box top 100: the thresholds are 120 and 140, so a boss
     * line of 110 moves down, 130 stays and 150 moves up.
     */
    void followPlayerHeight() {
        for (int i = 0; i < 1; ++i) {
            if (this.enemies[i].state == 12 || this.enemies[i].state == 15 || this.enemies[i].state == 19) {
                int offset;
                if (Game.level == 4) {
                    offset = Layout.bossShotOffsetY;
                }
                else if (Game.level == 8) {
                    offset = Layout.bossTrackOffset;
                }
                else if (Game.level == 12) {
                    offset = 10;
                }
                else {
                    offset = 0;
                }
                if (this.player.hitBoxes[0].y + (this.player.hitBoxes[0].height + this.player.hitBoxes[1].height >> 2) > this.enemies[i].bounds.y + offset) {
                    this.enemies[i].bounds.y += 5;
                    // On screens taller than 220 px the boss cannot go below groundY minus twice
                    // the player height. Its hit box moves only while the boss is above that
                    // limit, and the bounds are clamped to it.
                    int limit = Game.height;
                    if (Game.height > 220) {
                        limit = this.groundY - (this.player.bounds.height << 1);
                    }
                    if (this.enemies[i].bounds.y < limit) {
                        this.enemies[i].hitBox.y += 5;
                    }
                    if (this.enemies[i].bounds.y <= limit) {
                        continue;
                    }
                    this.enemies[i].bounds.y = limit;
                }
                else if (this.player.hitBoxes[0].y + (this.player.hitBoxes[0].height + this.player.hitBoxes[1].height) / 2 <= offset + this.enemies[i].bounds.y) {
                    this.enemies[i].bounds.y -= 5;
                    this.enemies[i].hitBox.y -= 5;
                }
            }
        }
    }
    
    void checkState() {
    }
    
    /**
     * Advances the pickup in slot 0. In states 0 to 2 it drifts left by its speed and loops its
     * animation. Only at a loop end is it checked for having left the screen, so it can stay
     * active briefly while off-screen. State 3, the collect animation, plays once, then frees the
     * slot and clears hitLockFlag so spawnHazards can place a new pickup.
     */
    void updateHazards() {
        for (int i = 0; i < 1; ++i) {
            if (this.specialEnemies[i].active) {
                switch (this.specialEnemies[i].state) {
                    case 0: {
                        ++this.specialEnemies[i].frame;
                        this.specialEnemies[i].bounds.x -= this.specialEnemies[i].speed;
                        if (this.specialEnemies[i].frame == this.hazardSprites.animations[0].frameCount) {
                            if (this.specialEnemies[i].bounds.x + this.hazardSprites.animations[0].width < 0) {
                                this.specialEnemies[i].active = false;
                                this.specialEnemies[i].health = 0;
                            }
                            this.specialEnemies[i].frame = 0;
                            this.specialEnemies[i].state = 0;
                            continue;
                        }
                        continue;
                    }
                    case 1: {
                        ++this.specialEnemies[i].frame;
                        this.specialEnemies[i].bounds.x -= this.specialEnemies[i].speed;
                        if (this.specialEnemies[i].frame == this.hazardSprites.animations[1].frameCount) {
                            if (this.specialEnemies[i].bounds.x + this.hazardSprites.animations[1].width < 0) {
                                this.specialEnemies[i].active = false;
                                this.specialEnemies[i].health = 0;
                            }
                            this.specialEnemies[i].frame = 0;
                            this.specialEnemies[i].state = 1;
                            continue;
                        }
                        continue;
                    }
                    case 2: {
                        ++this.specialEnemies[i].frame;
                        this.specialEnemies[i].bounds.x -= this.specialEnemies[i].speed;
                        if (this.specialEnemies[i].frame == this.hazardSprites.animations[2].frameCount) {
                            if (this.specialEnemies[i].bounds.x + this.hazardSprites.animations[2].width < 0) {
                                this.specialEnemies[i].active = false;
                                this.specialEnemies[i].health = 0;
                            }
                            this.specialEnemies[i].frame = 0;
                            this.specialEnemies[i].state = 2;
                            continue;
                        }
                        continue;
                    }
                    case 3: {
                        ++this.specialEnemies[i].frame;
                        if (this.specialEnemies[i].frame < this.hazardSprites.animations[3].frameCount) {
                            continue;
                        }
                        this.specialEnemies[i].frame = 0;
                        this.specialEnemies[i].state = 0;
                        this.hitLockFlag = false;
                        this.specialEnemies[i].active = false;
                        continue;
                    }
                }
            }
        }
    }
    
    /**
     * In story mode only, switches a finished level to the state 13 screen: it clears the level
     * objects and plays sound 5.
     */
    void enterLevelDone() {
        if (Game.mode == 0) {
            Game.gameOver = false;
            Game.state = 13;
            this.clearLevelObjects();
            this.onBeforeSpawn();
            this.app.stopSounds();
            this.app.playSound((byte)5);
        }
    }
    
    /**
     * Story mode only. Levels other than 4, 8 and 12 end when progress reaches screenWidth. Levels
     * 4 and 8 end when the boss health is 0 or less, or when its defeat animation (state 7 on
     * level 4, 16 on level 8) reaches frameCount. Each end adds a 500 bonus to levelScore, adds
     * levelScore to Game.score, stores the result as savedScore for retries, advances Game.level
     * and enters state 21. Level 12 instead sets Game.endState to 10, the won ending.
     */
    void checkLevelGoal() {
        if (Game.mode == 0) {
            switch (Game.level) {
                case 1: {
                    if (this.progress >= this.screenWidth) {
                        this.transState = true;
                        Game.state = 21;
                        ++Game.level;
                        this.game.currentLevel = Game.level;
                        this.game.levelScore += 500;
                        Game.score += this.game.levelScore;
                        Game.savedScore = Game.score;
                        this.levelFinished = true;
                        break;
                    }
                    break;
                }
                case 2: {
                    if (this.progress >= this.screenWidth) {
                        this.transState = true;
                        Game.state = 21;
                        this.game.levelScore += 500;
                        Game.score += this.game.levelScore;
                        Game.savedScore = Game.score;
                        ++Game.level;
                        this.game.currentLevel = Game.level;
                        this.levelFinished = true;
                        break;
                    }
                    break;
                }
                case 3: {
                    if (this.progress >= this.screenWidth) {
                        this.transState = true;
                        Game.state = 21;
                        // setupLevel recomputes Game.theme from the level when the next level
                        // starts.
                        Game.theme = 1;
                        ++Game.level;
                        this.game.currentLevel = Game.level;
                        this.game.levelScore += 500;
                        Game.score += this.game.levelScore;
                        Game.savedScore = Game.score;
                        this.levelFinished = true;
                        break;
                    }
                    break;
                }
                case 4: {
                    for (int i = 0; i < GameScreen2.enemyCount; ++i) {
                        if (this.enemies[i].health <= 0 || (this.enemies[i].state == 7 && this.enemies[i].frame == this.particles.animations[7].frameCount)) {
                            this.transState = true;
                            Game.state = 21;
                            ++Game.level;
                            this.game.currentLevel = Game.level;
                            this.game.levelScore += 500;
                            Game.score += this.game.levelScore;
                            Game.savedScore = Game.score;
                            this.levelFinished = true;
                        }
                    }
                    break;
                }
                case 5: {
                    if (this.progress >= this.screenWidth) {
                        this.transState = true;
                        Game.state = 21;
                        ++Game.level;
                        this.game.currentLevel = Game.level;
                        this.game.levelScore += 500;
                        Game.score += this.game.levelScore;
                        Game.savedScore = Game.score;
                        this.levelFinished = true;
                        break;
                    }
                    break;
                }
                case 6: {
                    if (this.progress >= this.screenWidth) {
                        this.transState = true;
                        Game.state = 21;
                        ++Game.level;
                        this.game.currentLevel = Game.level;
                        this.game.levelScore += 500;
                        Game.score += this.game.levelScore;
                        Game.savedScore = Game.score;
                        this.levelFinished = true;
                        break;
                    }
                    break;
                }
                case 7: {
                    if (this.progress >= this.screenWidth) {
                        this.transState = true;
                        Game.state = 21;
                        ++Game.level;
                        this.game.currentLevel = Game.level;
                        this.game.levelScore += 500;
                        Game.score += this.game.levelScore;
                        Game.savedScore = Game.score;
                        this.levelFinished = true;
                        break;
                    }
                    break;
                }
                case 8: {
                    for (int j = 0; j < GameScreen2.enemyCount; ++j) {
                        if (this.enemies[j].health <= 0 || (this.enemies[j].state == 16 && this.enemies[j].frame == this.particles.animations[16].frameCount)) {
                            this.transState = true;
                            Game.state = 21;
                            ++Game.level;
                            this.game.currentLevel = Game.level;
                            this.game.levelScore += 500;
                            Game.score += this.game.levelScore;
                            Game.savedScore = Game.score;
                            this.levelFinished = true;
                        }
                    }
                    break;
                }
                case 9: {
                    if (this.progress >= this.screenWidth) {
                        this.transState = true;
                        Game.state = 21;
                        ++Game.level;
                        this.game.currentLevel = Game.level;
                        this.game.levelScore += 500;
                        Game.score += this.game.levelScore;
                        Game.savedScore = Game.score;
                        this.levelFinished = true;
                        break;
                    }
                    break;
                }
                case 10: {
                    if (this.progress >= this.screenWidth) {
                        this.transState = true;
                        Game.state = 21;
                        ++Game.level;
                        this.game.currentLevel = Game.level;
                        this.game.levelScore += 500;
                        Game.score += this.game.levelScore;
                        Game.savedScore = Game.score;
                        this.levelFinished = true;
                        break;
                    }
                    break;
                }
                case 11: {
                    if (this.progress >= this.screenWidth) {
                        this.transState = true;
                        Game.state = 21;
                        this.game.currentLevel = Game.level;
                        Game.theme = 0;
                        this.game.levelScore += 500;
                        Game.score += this.game.levelScore;
                        Game.savedScore = Game.score;
                        ++Game.level;
                        this.levelFinished = true;
                        break;
                    }
                    break;
                }
                case 12: {
                    for (int i = 0; i < GameScreen2.enemyCount; ++i) {
                        if (this.enemies[i].health <= 0 || (this.enemies[i].state == 20 && this.enemies[i].frame == this.particles.animations[20].frameCount)) {
                            // render's state 4 branch passes endState 10 to handleEndState, which
                            // opens the win screen.
                            Game.endState = 10;
                            this.game.levelScore += 500;
                            Game.score += this.game.levelScore;
                        }
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Converts play frames into pixels of progress: progress = elapsedTicks * screenWidth / T,
     * where T is the level's tick total, from 1200 on level 1 up to 3600 on level 11. Example at
     * width 240 on level 1: 600 ticks give 120, half the bar, and 1200 ticks give 240, the goal.
     * Level 12 has no case, so its progress stays at 0.
     */
    void updateProgress() {
        final int scaled = this.elapsedTicks * this.screenWidth;
        switch (Game.level) {
            case 1: {
                this.progress = scaled / 1200;
                break;
            }
            case 2: {
                this.progress = scaled / 1500;
                break;
            }
            case 3: {
                this.progress = scaled / 1800;
                break;
            }
            case 4: {
                this.progress = scaled / 2100;
                break;
            }
            case 5: {
                this.progress = scaled / 2400;
                break;
            }
            case 6: {
                this.progress = scaled / 2600;
                break;
            }
            case 7: {
                this.progress = scaled / 2800;
                break;
            }
            case 8: {
                this.progress = scaled / 3000;
                break;
            }
            case 9: {
                this.progress = scaled / 3200;
                break;
            }
            case 10: {
                this.progress = scaled / 3400;
                break;
            }
            case 11: {
                this.progress = scaled / 3600;
                break;
            }
        }
    }
    
    /**
     * Applies a pickup the player touches, unless the player is in state 0. The full player bounds
     * must overlap the pickup, and so must one of the three hit boxes. Type 0 heals 5 up to the
     * cap of 30 (27 becomes 30). Type 1 starts the power-up. Type 2 puts the player into state 0
     * from frame 0, where it stays until idleTicks passes 80. In every case the pickup then goes
     * to its collect state 3.
     */
    void checkPlayerPickup() {
        final Rect rect = new Rect();
        for (int i = 0; i < 1; ++i) {
            if (this.specialEnemies[i].active && this.player.state != 0) {
                rect.x = this.player.bounds.x;
                rect.y = this.player.bounds.y;
                rect.width = this.player.bounds.width;
                rect.height = this.player.bounds.height;
                this.effects[i].collected = false;
                if (this.intersects(rect, this.specialEnemies[i].bounds) && (this.intersects(this.player.hitBoxes[0], this.specialEnemies[i].bounds) || this.intersects(this.player.hitBoxes[1], this.specialEnemies[i].bounds) || this.intersects(this.player.hitBoxes[2], this.specialEnemies[i].bounds))) {
                    this.hitLockFlag = true;
                    if (this.specialEnemies[i].state == 0) {
                        // The cap is applied after the addition, so health 30 still gets 5 added
                        // and is then cut back to 30.
                        if (this.player.health <= 30) {
                            this.player.health += 5;
                            if (this.player.health >= 30) {
                                this.player.health = 30;
                            }
                        }
                        this.specialEnemies[i].state = 3;
                        this.specialEnemies[i].frame = 0;
                    }
                    else if (this.specialEnemies[i].state == 1) {
                        this.specialEnemies[i].state = 3;
                        this.powered = true;
                        this.specialEnemies[i].frame = 0;
                    }
                    else if (this.specialEnemies[i].state == 2) {
                        this.player.state = 0;
                        this.pauseTime = 0;
                        this.specialEnemies[i].state = 3;
                        this.specialEnemies[i].frame = 0;
                        this.player.frame = 0;
                    }
                }
            }
        }
    }
    
    /**
     * Tests enemy shots against the player; a player in state 0 takes no hits. On levels 4, 8 and
     * 12, a flying shot slot counts as a hit when the player overlaps the enemy hit box, and only
     * enemy frame 1 costs 2 health. On other levels the shot's own box must overlap the player
     * bounds and hit box 0 or 1, and costs 1 health. A hit uses up the shot and then either kills
     * the player (state 9 and transState) or plays hurt state 8 with sound 3.
     */
    void checkShotHits() {
        final Rect rect = new Rect();
        for (int i = 0; i < GameScreen2.enemyCount; ++i) {
            for (int j = 0; j < 4; ++j) {
                if (Game.level == 12 || Game.level == 4 || Game.level == 8) {
                    if (this.enemies[i].shots[j].flying) {
                        rect.x = this.player.bounds.x;
                        rect.y = this.player.bounds.y;
                        rect.width = this.player.bounds.width;
                        rect.height = this.player.bounds.height;
                        if (this.intersects(rect, this.enemies[i].hitBox) && this.player.state != 0 && this.intersects(this.player.hitBoxes[0], this.enemies[i].hitBox)) {
                            if (this.player.state != 0 && this.enemies[i].frame == 1) {
                                this.player.health -= 2;
                            }
                            if (this.player.health <= 0) {
                                // The frame resets only on entering state 9, so later hits do not
                                // restart the death animation.
                                if (this.player.state != 9) {
                                    this.player.frame = 0;
                                }
                                this.player.state = 9;
                                this.enemies[i].shots[j].flying = false;
                                this.transState = true;
                            }
                            else {
                                this.player.frame = 0;
                                this.player.state = 8;
                                this.enemies[i].shots[j].flying = false;
                                if (GameScreen.soundOn) {
                                    this.app.playSound((byte)3);
                                }
                            }
                        }
                    }
                }
                else if (this.enemies[i].shots[j].flying) {
                    rect.x = this.player.bounds.x;
                    rect.y = this.player.bounds.y;
                    rect.width = this.player.bounds.width;
                    rect.height = this.player.bounds.height;
                    if (this.intersects(rect, this.enemies[i].shots[j].box) && this.player.state != 0 && (this.intersects(this.player.hitBoxes[0], this.enemies[i].shots[j].box) || this.intersects(this.player.hitBoxes[1], this.enemies[i].shots[j].box))) {
                        if (this.player.state != 0) {
                            --this.player.health;
                        }
                        if (this.player.health <= 0) {
                            if (this.player.state != 9) {
                                this.player.frame = 0;
                            }
                            this.player.state = 9;
                            this.enemies[i].shots[j].flying = false;
                            this.transState = true;
                        }
                        else {
                            this.player.frame = 0;
                            this.player.state = 8;
                            this.enemies[i].shots[j].flying = false;
                            if (GameScreen.soundOn) {
                                this.app.playSound((byte)3);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Applies the player's attacks to each active enemy, unless player.attackLocked is set. Melee
     * states 1, 3 and 4 use a box to the right of hit box 0, and shooting states 2, 5, 6 and 7
     * test each flying bullet. hit marks a blow that counts; it triggers the defeat or reaction
     * handling at the end.
     */
    void checkEnemyCollisions() {
        final Rect attack = new Rect();
        final Rect target = new Rect();
        for (int i = 0; i < GameScreen2.enemyCount; ++i) {
            if (this.enemies[i].active && !this.player.attackLocked) {
                if ((Game.level == 12 || Game.level == 4 || Game.level == 8) && Game.mode == 0) {
                    target.x = this.enemies[i].bounds.x;
                    target.y = this.enemies[i].bounds.y;
                    target.width = this.enemies[i].bounds.width;
                    target.height = this.enemies[i].bounds.height;
                }
                else {
                    target.x = this.enemies[i].bounds.x;
                    target.y = this.enemies[i].bounds.y;
                    target.width = this.enemies[i].bounds.width;
                    target.height = this.enemies[i].bounds.height;
                }
                boolean hit = false;
                switch (this.player.state) {
                    case 1:
                    case 3:
                    case 4: {
                        attack.x = this.player.hitBoxes[0].x + this.player.hitBoxes[0].width;
                        attack.width = this.player.sprites.animations[this.player.state].width - this.player.hitBoxes[0].width - Layout.playerOffsetX;
                        attack.y = this.player.bounds.y - Layout.playerOffsetY;
                        // Shift binds more loosely than plus, so the height is (playerOffsetY +
                        // (hit box top - player top)) * 2.
                        attack.height = Layout.playerOffsetY + (this.player.hitBoxes[0].y - this.player.bounds.y) << 1;
                        // On story boss levels a melee state reaches the boss without any overlap.
                        // Health drops by 3 on every frame of the melee state that passes this
                        // test, but hit is true only on the middle frame, frameCount >> 1. Defeat
                        // and reaction handling therefore run once, for example on frame 4 of an
                        // 8-frame animation.
                        if (this.intersects(attack, target) || ((Game.level == 12 || Game.level == 4 || Game.level == 8) && Game.mode == 0)) {
                            hit = (this.player.frame == this.player.sprites.animations[this.player.state].frameCount >> 1);
                            this.enemies[i].health -= 3;
                        }
                        break;
                    }
                    case 2:
                    case 5:
                    case 6:
                    case 7: {
                        for (int j = 0; j < Layout.bulletCount; ++j) {
                            if (this.player.bullets[j].flying) {
                                attack.x = this.player.bullets[j].box.x;
                                attack.y = this.player.bullets[j].box.y;
                                attack.width = this.player.bullets[j].box.width;
                                attack.height = this.player.bullets[j].box.height;
                                if (this.intersects(attack, target)) {
                                    // A powered bullet takes 2 health on every frame it overlaps
                                    // and keeps flying. hit stays false, so the bullet alone
                                    // triggers no defeat handling.
                                    if (this.powered) {
                                        this.enemies[i].health -= 2;
                                    }
                                    else if (Game.level % 4 == 0) {
                                        // On levels divisible by 4 an unpowered bullet passes
                                        // through until its x is within shotLimitX of the right
                                        // edge. It then stops and takes 1 health, at most once per
                                        // enemy per frame.
                                        if (this.player.bullets[j].box.x >= Game.width - this.shotLimitX) {
                                            this.player.bullets[j].flying = false;
                                        }
                                        if (this.player.bullets[j].flying) {
                                            continue;
                                        }
                                        if (hit) {
                                            continue;
                                        }
                                        hit = true;
                                        --this.enemies[i].health;
                                    }
                                    else if (Game.level <= 4) {
                                        // On levels 1 to 3 the bullet is used up on contact.
                                        // Higher levels also put the player back into state 7.
                                        this.player.bullets[j].flying = false;
                                        hit = true;
                                        --this.enemies[i].health;
                                    }
                                    else {
                                        this.player.state = 7;
                                        this.player.bullets[j].flying = false;
                                        hit = true;
                                        --this.enemies[i].health;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                if (hit) {
                    // At 0 health the enemy enters a defeat state by type: type 0 goes to state 0,
                    // type 1 to state 2, type 2 to state 5, and type 4 to 7, or to 16 or 20 when
                    // it is already in the earlier one. The bounds shift 16 px up and left (type 2
                    // shifts only left), the frame restarts, and levelScore gains 10 for types 0
                    // and 1 or 20 for the others.
                    if (this.enemies[i].health <= 0) {
                        if (this.enemies[i].type == 0 && this.enemies[i].state != 0) {
                            this.enemies[i].state = 0;
                            this.enemies[i].bounds.x -= 16;
                            this.enemies[i].bounds.y -= 16;
                            this.game.levelScore += 10;
                            this.enemies[i].frame = 0;
                        }
                        else if (this.enemies[i].type == 1 && this.enemies[i].state != 2) {
                            this.enemies[i].state = 2;
                            this.enemies[i].bounds.x -= 16;
                            this.enemies[i].bounds.y -= 16;
                            this.game.levelScore += 10;
                            this.enemies[i].frame = 0;
                        }
                        else if (this.enemies[i].type == 2 && this.enemies[i].state != Game.theme * 3 + 5) {
                            this.enemies[i].state = 5;
                            this.enemies[i].bounds.x -= 16;
                            this.game.levelScore += 20;
                            this.enemies[i].frame = 0;
                        }
                        else if (this.enemies[i].type == 4 && this.enemies[i].state != 7) {
                            this.enemies[i].state = 7;
                            this.enemies[i].bounds.x -= 16;
                            this.enemies[i].bounds.y -= 16;
                            this.game.levelScore += 20;
                            this.enemies[i].frame = 0;
                        }
                        else if (this.enemies[i].type == 4 && this.enemies[i].state != 16) {
                            this.enemies[i].state = 16;
                            this.enemies[i].bounds.x -= 16;
                            this.enemies[i].bounds.y -= 16;
                            this.game.levelScore += 20;
                            this.enemies[i].frame = 0;
                        }
                        else if (this.enemies[i].type == 4 && this.enemies[i].state != 20) {
                            this.enemies[i].state = 20;
                            this.enemies[i].bounds.x -= 16;
                            this.enemies[i].bounds.y -= 16;
                            this.game.levelScore += 20;
                            this.enemies[i].frame = 0;
                        }
                    }
                    else if (this.enemies[i].health != 0 && this.enemies[i].type == 2) {
                        // A surviving type 2 replays state 4 from frame 0.
                        this.enemies[i].state = 4;
                        this.enemies[i].frame = 0;
                    }
                    else if (this.enemies[i].health != 0 && this.enemies[i].type == 4) {
                        // A surviving boss switches from its tracking state (12, 15, 19) to the
                        // matching attack state (10, 18, 24) and sets attackLocked. No further
                        // player attack lands until a new attack key, or the end of player state
                        // 10, clears it.
                        if (this.enemies[i].state == 12) {
                            this.enemies[i].state = 10;
                        }
                        else if (this.enemies[i].state == 15) {
                            this.enemies[i].state = 18;
                        }
                        else if (this.enemies[i].state == 19) {
                            this.enemies[i].state = 24;
                        }
                        this.enemies[i].frame = 0;
                        this.player.attackLocked = true;
                    }
                }
            }
        }
    }
    
    /**
     * Tests body contact between the player and each living, active enemy. Any contact costs the
     * enemy 1 health, except type 4 enemies, which are never hurt this way. Outside levels 4, 8
     * and 12 it also costs the player 1 health per frame, unless the player is in state 0 or
     * Settings.invincible is on. On those three levels the enemy hit box is used, contact is
     * ignored during attack states 10, 18 and 24, and only certain enemy frames hurt the player.
     */
    void checkEnemyHits() {
        final Rect rect = new Rect();
        for (int i = 0; i < GameScreen2.enemyCount; ++i) {
            if (this.enemies[i].active && this.enemies[i].health > 0) {
                rect.x = this.player.bounds.x;
                rect.y = this.player.bounds.y;
                rect.width = this.player.bounds.width;
                rect.height = this.player.bounds.height;
                if (Game.level == 12 || Game.level == 4 || Game.level == 8) {
                    if (this.intersects(rect, this.enemies[i].hitBox) && this.enemies[i].state != 10 && this.enemies[i].state != 18 && this.enemies[i].state != 24 && this.intersects(this.player.hitBoxes[0], this.enemies[i].hitBox)) {
                        if (this.enemies[i].type != 4) {
                            --this.enemies[i].health;
                        }
                        if (this.player.state != 0 && !Settings.invincible) {
                            // Contact costs 1 health and sets hurt state 8 only on enemy frame 2
                            // for levels 4 and 8. On level 12 this happens on frame 13, or on
                            // frame 2 when mirrored.
                            if (this.enemies[i].frame == 2 && Game.level != 12) {
                                --this.player.health;
                                this.player.state = 8;
                            }
                            else if (!this.mirrored && this.enemies[i].frame == 13 && Game.level == 12) {
                                --this.player.health;
                                this.player.state = 8;
                            }
                            else if (this.mirrored && this.enemies[i].frame == 2 && Game.level == 12) {
                                --this.player.health;
                                this.player.state = 8;
                            }
                        }
                        // If the contact defeated the enemy, the player replays state 8 from frame
                        // 0 with sound 3 and the enemy frame restarts. The enemy state is not
                        // changed here.
                        if (this.enemies[i].health <= 0) {
                            this.player.frame = 0;
                            if (this.player.state != 0) {
                                this.player.state = 8;
                                if (GameScreen.soundOn) {
                                    this.app.playSound((byte)3);
                                }
                            }
                            this.enemies[i].frame = 0;
                        }
                    }
                }
                else if (this.intersects(rect, this.enemies[i].bounds) && (this.intersects(this.player.hitBoxes[0], this.enemies[i].bounds) || this.intersects(this.player.hitBoxes[1], this.enemies[i].bounds))) {
                    if (this.enemies[i].type != 4) {
                        --this.enemies[i].health;
                    }
                    if (this.player.state != 0 && !Settings.invincible) {
                        --this.player.health;
                    }
                    // A defeated enemy gets the same defeat state, 16 px shift and score as in
                    // checkEnemyCollisions, except that type 2 also shifts up here.
                    if (this.enemies[i].health <= 0) {
                        this.player.frame = 0;
                        if (this.player.state != 0) {
                            this.player.state = 8;
                            if (GameScreen.soundOn) {
                                this.app.playSound((byte)3);
                            }
                        }
                        if (this.enemies[i].type == 0) {
                            this.enemies[i].state = 0;
                            this.enemies[i].bounds.x -= 16;
                            this.enemies[i].bounds.y -= 16;
                            this.game.levelScore += 10;
                        }
                        else if (this.enemies[i].type == 1) {
                            this.enemies[i].state = 2;
                            this.enemies[i].bounds.x -= 16;
                            this.enemies[i].bounds.y -= 16;
                            this.game.levelScore += 10;
                        }
                        else if (this.enemies[i].type == 2) {
                            this.enemies[i].state = 5;
                            this.enemies[i].bounds.x -= 16;
                            this.enemies[i].bounds.y -= 16;
                            this.game.levelScore += 20;
                        }
                        this.enemies[i].frame = 0;
                    }
                }
            }
        }
    }
    
    /**
     * Increases every shot slot's cooldown by one per frame, flying or not, and moves flying shots
     * left at the owner's speed plus 10, or plus 12 on story boss levels. Example: an enemy at
     * speed 15 moves its shots 25 px per frame. A shot is dropped once box.x + 10 falls below 0,
     * that is, once x is below -10.
     */
    void updateShots() {
        for (int i = 0; i < GameScreen2.enemyCount; ++i) {
            for (int j = 0; j < 4; ++j) {
                ++this.enemies[i].shots[j].cooldown;
                if (this.enemies[i].shots[j].flying) {
                    if ((Game.level == 12 || Game.level == 4 || Game.level == 8) && Game.mode != 1) {
                        this.enemies[i].shots[j].box.x -= this.enemies[i].speed + 12;
                    }
                    else {
                        this.enemies[i].shots[j].box.x -= this.enemies[i].speed + 10;
                    }
                    if (this.enemies[i].shots[j].box.x + 5 + 5 < 0) {
                        this.enemies[i].shots[j].flying = false;
                    }
                }
            }
        }
    }
    
    /**
     * Runs each active enemy's state machine. Defeat states 0, 2, 5 and 100 play once and free the
     * slot. Moving states 1, 3, 4 and 8 drift left by speed and loop. Boss states track the
     * player, attack and reset shot slots. spawnEnemies refills freed slots on the next frame.
     */
    void updateEnemies() {
        for (int i = 0; i < GameScreen2.enemyCount; ++i) {
            if (this.enemies[i].active) {
                switch (this.enemies[i].state) {
                    case 0: {
                        ++this.enemies[i].frame;
                        if (this.enemies[i].frame < this.particles.animations[this.enemies[i].state].frameCount) {
                            continue;
                        }
                        this.enemies[i].active = false;
                        this.enemies[i].state = 1;
                        this.enemies[i].frame = 0;
                        continue;
                    }
                    case 1: {
                        ++this.enemies[i].frame;
                        this.enemies[i].bounds.x -= this.enemies[i].speed;
                        if (this.enemies[i].frame != this.particles.animations[this.enemies[i].state].frameCount) {
                            continue;
                        }
                        // The off-screen check runs only when the animation wraps, so a drifting
                        // enemy can stay active for up to one loop past the left edge. When it
                        // leaves, its health is also set to 0.
                        if (this.enemies[i].bounds.x + this.particles.animations[1].width < 0) {
                            this.enemies[i].active = false;
                            this.enemies[i].health = 0;
                        }
                        this.enemies[i].frame = 0;
                        this.enemies[i].state = 1;
                        continue;
                    }
                    case 2: {
                        ++this.enemies[i].frame;
                        if (this.enemies[i].frame < this.particles.animations[this.enemies[i].state].frameCount) {
                            continue;
                        }
                        this.enemies[i].active = false;
                        this.enemies[i].state = 3;
                        this.enemies[i].frame = 0;
                        continue;
                    }
                    case 3: {
                        ++this.enemies[i].frame;
                        this.enemies[i].bounds.x -= this.enemies[i].speed;
                        if (this.enemies[i].frame != this.particles.animations[this.enemies[i].state].frameCount) {
                            continue;
                        }
                        if (this.enemies[i].bounds.x + this.particles.animations[3].width < 0) {
                            this.enemies[i].active = false;
                            this.enemies[i].health = 0;
                        }
                        this.enemies[i].frame = 0;
                        // State 3 fires only from shot slot 0. At each loop end it fires when the
                        // enemy is left of Game.width plus its own width, slot 0 is idle, and more
                        // than 20 frames have passed since that slot last fired. The shot starts
                        // at the enemy's x, 8 px above its vertical middle.
                        for (int j = 0; j < 1; ++j) {
                            if (this.enemies[i].bounds.x < Game.width + this.enemies[i].bounds.width && !this.enemies[i].shots[j].flying && this.enemies[i].shots[j].cooldown > 20) {
                                this.enemies[i].state = 3;
                                this.enemies[i].shots[j].flying = true;
                                this.enemies[i].shots[j].cooldown = 0;
                                this.enemies[i].shots[j].box.x = this.enemies[i].bounds.x;
                                this.enemies[i].shots[j].box.y = this.enemies[i].bounds.y + this.particles.animations[3].height / 2 - 8;
                                break;
                            }
                            this.enemies[i].state = 3;
                        }
                        continue;
                    }
                    case 4:
                    case 8: {
                        ++this.enemies[i].frame;
                        this.enemies[i].bounds.x -= this.enemies[i].speed;
                        if (this.enemies[i].frame != this.particles.animations[this.enemies[i].state].frameCount) {
                            continue;
                        }
                        if (this.enemies[i].bounds.x + this.particles.animations[Game.theme * 3 + 4].width < 0) {
                            this.enemies[i].active = false;
                            this.enemies[i].health = 0;
                        }
                        this.enemies[i].frame = 0;
                        // States 4 and 8 use shot slots 0 and 1 and fire from the first one that
                        // is idle and has a cooldown above 20, starting 2 px left of the enemy.
                        // The state is set to Game.theme * 3 + 4, which is 4 after updateGame's
                        // theme reset.
                        for (int k = 0; k < 2; ++k) {
                            if (this.enemies[i].bounds.x < Game.width + this.enemies[i].bounds.width && !this.enemies[i].shots[k].flying && this.enemies[i].shots[k].cooldown > 20) {
                                this.enemies[i].state = (byte)(Game.theme * 3 + 4);
                                this.enemies[i].shots[k].flying = true;
                                this.enemies[i].shots[k].cooldown = 0;
                                this.enemies[i].shots[k].box.x = this.enemies[i].bounds.x - 2;
                                this.enemies[i].shots[k].box.y = this.enemies[i].bounds.y + this.particles.animations[Game.theme * 3 + 4].height / 2 - 5;
                                break;
                            }
                            this.enemies[i].state = (byte)(Game.theme * 3 + 4);
                        }
                        continue;
                    }
                    case 5:
                    case 100: {
                        ++this.enemies[i].frame;
                        if (this.enemies[i].frame < this.particles.animations[this.enemies[i].state].frameCount) {
                            continue;
                        }
                        this.enemies[i].active = false;
                        this.enemies[i].state = (byte)(Game.theme * 3 + 4);
                        this.enemies[i].frame = 0;
                        continue;
                    }
                    // Boss defeat animations play to the end and then free the slot. The boss
                    // keeps following the player's height in the meantime.
                    case 7:
                    case 16:
                    case 20: {
                        ++this.enemies[i].frame;
                        if (this.enemies[i].frame >= this.particles.animations[this.enemies[i].state].frameCount) {
                            this.enemies[i].active = false;
                            if (this.enemies[i].state == 7) {
                                this.enemies[i].state = 7;
                            }
                            else if (this.enemies[i].state == 16) {
                                this.enemies[i].state = 16;
                            }
                            else if (this.enemies[i].state == 20) {
                                this.enemies[i].state = 20;
                            }
                        }
                        this.followPlayerHeight();
                        continue;
                    }
                    case 9: {
                        ++this.enemies[i].frame;
                        if (this.enemies[i].frame == this.particles.animations[this.enemies[i].state].frameCount) {
                            this.enemies[i].frame = 0;
                            this.enemies[i].active = true;
                            this.enemies[i].state = 9;
                        }
                        this.followPlayerHeight();
                        continue;
                    }
                    // When an attack animation ends, the boss returns to its tracking state: 10
                    // goes to 12, 18 to 15 and 24 to 19. State 19 then restarts from frame 13
                    // unless mirrored.
                    case 10:
                    case 18:
                    case 24: {
                        ++this.enemies[i].frame;
                        if (this.enemies[i].frame == this.particles.animations[this.enemies[i].state].frameCount) {
                            this.enemies[i].frame = 0;
                            if (this.enemies[i].state == 10) {
                                this.enemies[i].state = 12;
                            }
                            else if (this.enemies[i].state == 18) {
                                this.enemies[i].state = 15;
                            }
                            else if (this.enemies[i].state == 24) {
                                this.enemies[i].state = 19;
                                if (!this.mirrored) {
                                    this.enemies[i].frame = 13;
                                }
                                else {
                                    this.enemies[i].frame = 0;
                                }
                            }
                        }
                        this.followPlayerHeight();
                        continue;
                    }
                    case 12:
                    case 15:
                    case 19: {
                        // Tracking pauses while the player has no health left.
                        if (this.player.health <= 0) {
                            continue;
                        }
                        ++this.enemies[i].frame;
                        if (this.enemies[i].frame == this.particles.animations[this.enemies[i].state].frameCount) {
                            if (this.enemies[i].state == 19) {
                                if (!this.mirrored) {
                                    this.enemies[i].frame = 13;
                                }
                                else {
                                    this.enemies[i].frame = 0;
                                }
                            }
                            else {
                                this.enemies[i].frame = 0;
                            }
                            // At each loop end the boss resets the cooldown and position of its
                            // first idle shot slot, 27 px in from its left edge and
                            // Layout.bossShotOffsetY below its top, and sets the tracking state
                            // for the current level.
                            this.enemies[i].active = true;
                            for (int l = 0; l < 4; ++l) {
                                if (!this.enemies[i].shots[l].flying) {
                                    if (Game.level == 4) {
                                        this.enemies[i].state = 12;
                                    }
                                    else if (Game.level == 8) {
                                        this.enemies[i].state = 15;
                                    }
                                    else if (Game.level == 12) {
                                        this.enemies[i].state = 19;
                                    }
                                    this.enemies[i].shots[l].cooldown = 0;
                                    this.enemies[i].shots[l].box.x = this.enemies[i].bounds.x + 27;
                                    this.enemies[i].shots[l].box.y = this.enemies[i].bounds.y + Layout.bossShotOffsetY;
                                    break;
                                }
                                if (this.enemies[i].state == 12) {
                                    this.enemies[i].state = 12;
                                }
                                else if (this.enemies[i].state == 15) {
                                    this.enemies[i].state = 15;
                                }
                                else if (this.enemies[i].state == 19) {
                                    this.enemies[i].state = 19;
                                }
                            }
                        }
                        this.followPlayerHeight();
                        continue;
                    }
                    // State 34 drifts like state 3, and at each loop end it hands over to state 3.
                    case 34: {
                        ++this.enemies[i].frame;
                        this.enemies[i].bounds.x -= this.enemies[i].speed;
                        if (this.enemies[i].frame != this.particles.animations[this.enemies[i].state].frameCount) {
                            continue;
                        }
                        if (this.enemies[i].bounds.x + this.particles.animations[3].width < 0) {
                            this.enemies[i].active = false;
                        }
                        this.enemies[i].frame = 0;
                        this.enemies[i].state = 3;
                        continue;
                    }
                    // States 36 and 39 play once, then continue as the drifting state Game.theme *
                    // 3 + 4.
                    case 36:
                    case 39: {
                        ++this.enemies[i].frame;
                        if (this.enemies[i].frame != this.particles.animations[this.enemies[i].state].frameCount) {
                            continue;
                        }
                        this.enemies[i].frame = 0;
                        this.enemies[i].active = true;
                        this.enemies[i].state = (byte)(Game.theme * 3 + 4);
                        continue;
                    }
                }
            }
        }
    }
    
    /**
     * Moves bullet 0 only. It flies right at twice Layout.bulletSpeed on levels up to 4 and at
     * three times it after that (b + 2b). Example with bulletSpeed 8 on a 240 px screen: 16 or 24
     * px per frame. On non-boss levels the bullet ends once x passes 150, five eighths of the
     * width, and the player returns to state 7. On levels divisible by 4 it flies on to the right
     * edge.
     */
    void updatePlayerShot() {
        if (this.player.bullets[0].flying) {
            if (Game.level <= 4) {
                this.player.bullets[0].box.x += Layout.bulletSpeed << 1;
            }
            else {
                this.player.bullets[0].box.x += Layout.bulletSpeed + (Layout.bulletSpeed << 1);
            }
            if (this.player.bullets[0].box.x > (Game.width >> 1) + (Game.width >> 3)) {
                if (Game.level % 4 == 0) {
                    if (this.player.bullets[0].box.x >= Game.width) {
                        this.player.bullets[0].flying = false;
                    }
                }
                else {
                    this.player.bullets[0].flying = false;
                    this.player.state = 7;
                }
            }
        }
        else if (!this.player.bullets[0].flying && this.player.state != 3 && this.player.state != 4 && this.player.state != 1) {
            // With no bullet in flight and no melee attack running, bullet 0 is parked at the
            // player's x, and the player frame wraps if it has run past its animation. Any state
            // other than 0, 2, 6 and 8 becomes the default state 7.
            this.player.bullets[0].flying = false;
            this.player.bullets[0].box.x = this.player.bounds.x;
            try {
                if (this.player.frame >= this.player.sprites.animations[this.player.state].frameCount) {
                    this.player.frame = 0;
                }
                if (this.player.state != 8) {
                    if (this.player.state != 0 && this.player.state != 2 && this.player.state != 6) {
                        this.player.state = 7;
                    }
                }
                else {
                    this.player.state = 8;
                }
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Refills inactive enemy slots. In story mode each level picks a type by indexing a small
     * table with randomBetween(0, k). Most entries are 0, so the few non-zero entries set how
     * often types 1 and 2 appear, and k grows with elapsedTicks so those types appear later in the
     * level. Example, level 7: before tick 360 only type 0 appears. Until tick 840, indexes 0 to 4
     * give type 1 one time in five. After that, indexes 0 to 9 give type 1 and type 2 one time in
     * ten each. Boss levels spawn type 4.
     */
    void spawnEnemies() {
        if (Game.mode == 0) {
            for (int i = 0; i < GameScreen2.enemyCount; ++i) {
                if (!this.enemies[i].active) {
                    switch (Game.level) {
                        case 1: {
                            final byte[] types = new byte[1];
                            this.enemies[i].type = types[randomBetween(0, 0)];
                            break;
                        }
                        case 2: {
                            final byte[] types = new byte[7];
                            types[6] = 1;
                            if (this.elapsedTicks < 600) {
                                this.enemies[i].type = types[randomBetween(0, 0)];
                                break;
                            }
                            this.enemies[i].type = types[randomBetween(0, 6)];
                            break;
                        }
                        case 3: {
                            final byte[] types = new byte[7];
                            types[6] = 1;
                            if (this.elapsedTicks < 480) {
                                this.enemies[i].type = types[randomBetween(0, 0)];
                                break;
                            }
                            this.enemies[i].type = types[randomBetween(0, 6)];
                            break;
                        }
                        case 4:
                        case 8:
                        case 12: {
                            this.enemies[i].type = 4;
                            break;
                        }
                        case 5: {
                            final byte[] types = new byte[7];
                            types[5] = 1;
                            types[6] = 1;
                            if (this.elapsedTicks < 300) {
                                this.enemies[i].type = types[randomBetween(0, 0)];
                                break;
                            }
                            this.enemies[i].type = types[randomBetween(0, 6)];
                            break;
                        }
                        case 6: {
                            final byte[] types = new byte[7];
                            types[5] = 1;
                            types[6] = 1;
                            if (this.elapsedTicks < 300) {
                                this.enemies[i].type = types[randomBetween(0, 0)];
                                break;
                            }
                            this.enemies[i].type = types[randomBetween(0, 6)];
                            break;
                        }
                        case 7: {
                            final byte[] types = new byte[10];
                            types[4] = 1;
                            types[9] = 2;
                            if (this.elapsedTicks < 360) {
                                this.enemies[i].type = types[randomBetween(0, 0)];
                                break;
                            }
                            if (this.elapsedTicks < 840) {
                                this.enemies[i].type = types[randomBetween(0, 4)];
                                break;
                            }
                            this.enemies[i].type = types[randomBetween(0, 9)];
                            break;
                        }
                        case 9: {
                            final byte[] types = new byte[11];
                            types[4] = 1;
                            types[7] = 1;
                            types[10] = 2;
                            if (this.elapsedTicks < 360) {
                                this.enemies[i].type = types[randomBetween(0, 0)];
                                break;
                            }
                            if (this.elapsedTicks < 960) {
                                this.enemies[i].type = types[randomBetween(0, 4)];
                                break;
                            }
                            this.enemies[i].type = types[randomBetween(0, 10)];
                            break;
                        }
                        case 10: {
                            final byte[] types = new byte[11];
                            types[1] = 1;
                            types[4] = 1;
                            types[7] = 1;
                            types[10] = 2;
                            if (this.elapsedTicks < 360) {
                                this.enemies[i].type = types[randomBetween(0, 0)];
                                break;
                            }
                            if (this.elapsedTicks < 960) {
                                this.enemies[i].type = types[randomBetween(0, 4)];
                                break;
                            }
                            this.enemies[i].type = types[randomBetween(0, 10)];
                            break;
                        }
                        case 11: {
                            final byte[] types = new byte[11];
                            types[3] = 1;
                            types[4] = 1;
                            types[8] = 1;
                            types[10] = 2;
                            if (this.elapsedTicks < 300) {
                                this.enemies[i].type = types[randomBetween(0, 0)];
                                break;
                            }
                            if (this.elapsedTicks < 900) {
                                this.enemies[i].type = types[randomBetween(0, 4)];
                                break;
                            }
                            this.enemies[i].type = types[randomBetween(0, 10)];
                            break;
                        }
                    }
                    this.spawnEnemy(this.enemies[i].type, i);
                }
                // On boss levels the loop stops after slot 0, the only slot there.
                if (Game.level == 12 || Game.level == 4 || Game.level == 8) {
                    i = GameScreen2.enemyCount;
                }
            }
        }
        else if (Game.mode == 1) {
            // Mode 1 uses one table for every level: [0, 1, 1, 2, 2]. Before tick 600 only type 0
            // appears. Until tick 750, type 0 appears one time in three and type 1 two times in
            // three. After that, type 0 appears one time in five and types 1 and 2 two times in
            // five each.
            for (int i = 0; i < GameScreen2.enemyCount; ++i) {
                if (!this.enemies[i].active) {
                    final byte[] types = new byte[5];
                    types[1] = 1;
                    types[2] = 1;
                    types[3] = 2;
                    types[4] = 2;
                    if (this.elapsedTicks < 600) {
                        this.enemies[i].type = types[randomBetween(0, 0)];
                    }
                    else if (this.elapsedTicks < 750) {
                        this.enemies[i].type = types[randomBetween(0, 2)];
                    }
                    else {
                        this.enemies[i].type = types[randomBetween(0, 4)];
                    }
                    this.spawnEnemy(this.enemies[i].type, i);
                }
            }
        }
    }
    
    /**
     * Places a new pickup whenever slot 0 is free. The type comes from a table indexed by
     * randomBetween: levels 1 to 5 always give type 0, level 6 gives type 2 one time in three,
     * level 7 one time in four, and levels 8 to 11 one time in two. Level 12 has no case and
     * reuses the previous type. The calls whose result is not kept still advance randomSource.
     */
    void spawnHazards() {
        for (int i = 0; i < 1; ++i) {
            if (!this.specialEnemies[i].active) {
                switch (Game.level) {
                    case 1: {
                        final byte[] types = new byte[1];
                        randomBetween(0, 0);
                        this.specialEnemies[i].type = types[randomBetween(0, 0)];
                        break;
                    }
                    case 2: {
                        final byte[] types = new byte[1];
                        randomBetween(0, 0);
                        this.specialEnemies[i].type = types[randomBetween(0, 0)];
                        break;
                    }
                    case 3: {
                        final byte[] types = new byte[1];
                        this.specialEnemies[i].type = types[randomBetween(0, 0)];
                        break;
                    }
                    case 4: {
                        final byte[] types = new byte[1];
                        randomBetween(0, 2);
                        this.specialEnemies[i].type = types[randomBetween(0, 0)];
                        break;
                    }
                    case 5: {
                        final byte[] types = new byte[1];
                        randomBetween(0, 2);
                        this.specialEnemies[i].type = types[randomBetween(0, 0)];
                        break;
                    }
                    case 6: {
                        final byte[] types = new byte[3];
                        types[2] = 2;
                        randomBetween(0, 2);
                        this.specialEnemies[i].type = types[randomBetween(0, 2)];
                        break;
                    }
                    case 7: {
                        final byte[] types = new byte[4];
                        types[3] = 2;
                        randomBetween(0, 3);
                        this.specialEnemies[i].type = types[randomBetween(0, 3)];
                        break;
                    }
                    case 8:
                    case 9:
                    case 10:
                    case 11: {
                        final byte[] types = new byte[4];
                        types[2] = 2;
                        types[3] = 2;
                        this.specialEnemies[i].type = types[randomBetween(0, 3)];
                        break;
                    }
                }
                this.spawnHazard(this.specialEnemies[i].type, i);
            }
        }
    }
    
    /**
     * Turns Game.endState into a screen change; render calls it from the play branch. 9 is a death
     * in story mode: lose screen and sound 6. 10 is the finished game: win screen and sound 5. 13
     * records and submits the score, sets Settings.nextPage to 5 and switches screens. 15 is a
     * death outside story mode: it records the score and opens score entry (state 15). Every path
     * first clears the level objects, and paths 9, 13 and 15 add levelScore to Game.score.
     */
    public void handleEndState() {
        switch (Game.endState) {
            case 9: {
                this.clearLevelObjects();
                this.loadBackground();
                Game.gameOver = true;
                Game.state = 9;
                this.onBeforeSpawn();
                Game.score += this.game.levelScore;
                this.app.stopSounds();
                this.app.playSound((byte)6);
                break;
            }
            case 10: {
                this.clearLevelObjects();
                this.loadBackground();
                Game.state = 10;
                this.onBeforeSpawn();
                Game.gameWon = true;
                this.levelFinished = true;
                this.app.stopSounds();
                this.app.playSound((byte)5);
                this.transState = true;
                break;
            }
            case 13: {
                this.clearLevelObjects();
                this.transState = false;
                Game.score += this.game.levelScore;
                this.game.highScores.setScore(Game.score);
                this.game.highScores.submit("", Game.score, Game.mode);
                Settings.nextPage = 5;
                Game.fadeStep = 0;
                this.switchTo(1, true);
                break;
            }
            case 15: {
                this.clearLevelObjects();
                this.transState = false;
                Game.score += this.game.levelScore;
                this.game.highScores.setScore(Game.score);
                Game.state = 15;
                break;
            }
        }
    }
    
    /**
     * Advances the player animation and moves between states. State 7 is the default loop. Melee
     * states 1, 3 and 4, shooting states 2, 5 and 6, and hurt state 8 return to 7 when their
     * animation ends. State 0 loops until idleTicks passes 80. State 9 hands over to
     * Game.endState: 9 in story mode, 15 otherwise. State 10 ends in melee state 3 with
     * attackLocked cleared.
     */
    public void updatePlayerState() {
        switch (this.player.state) {
            case 0: {
                ++this.player.frame;
                if (this.player.frame == this.player.sprites.animations[0].frameCount) {
                    this.player.frame = 0;
                    if (this.idleTicks > 80) {
                        this.player.state = 7;
                        this.idleTicks = 0;
                        break;
                    }
                    this.player.state = 0;
                    break;
                }
                break;
            }
            case 1:
            case 3:
            case 4: {
                ++this.player.frame;
                if (this.player.frame == this.player.sprites.animations[this.player.state].frameCount) {
                    this.player.frame = 0;
                    this.player.state = 7;
                    break;
                }
                break;
            }
            case 2:
            case 5:
            case 6: {
                ++this.player.frame;
                if (this.player.state == 5) {
                    if (this.player.frame == this.player.sprites.animations[5].frameCount) {
                        this.player.frame = 0;
                        this.player.state = 7;
                    }
                }
                else if (this.player.state == 6) {
                    if (this.player.frame == this.player.sprites.animations[6].frameCount) {
                        this.player.frame = 0;
                        this.player.state = 7;
                    }
                }
                else if (this.player.state == 2 && this.player.frame == this.player.sprites.animations[2].frameCount) {
                    this.player.frame = 0;
                    this.player.state = 7;
                }
                // Bullets launch on frame 1 of a shooting state, from the player position plus the
                // bullet offsets set in setupLevel.
                if (this.player.frame == 1) {
                    // Only the first bullet is fired unless powered up
                    for (int i = 0; i < Layout.bulletCount; ++i) {
                        this.player.bullets[i].flying = true;
                        this.player.bullets[i].box.x = this.player.bounds.x + this.player.bulletOffsetX;
                        this.player.bullets[i].box.y = this.player.bounds.y + this.player.bulletOffsetY;
                        if (!this.powered) {
                            i = Layout.bulletCount;
                        }
                    }
                    break;
                }
                break;
            }
            case 7: {
                ++this.player.frame;
                if (this.player.frame == this.player.sprites.animations[this.player.state].frameCount) {
                    this.player.frame = 0;
                    this.player.state = 7;
                    break;
                }
                break;
            }
            case 8: {
                ++this.player.frame;
                if (this.player.frame == this.player.sprites.animations[this.player.state].frameCount) {
                    this.player.frame = 0;
                    this.player.state = 7;
                    break;
                }
                break;
            }
            case 9: {
                if (Game.mode == 0) {
                    Game.endState = 9;
                    break;
                }
                Game.endState = 15;
                break;
            }
            case 10: {
                ++this.player.frame;
                if (this.player.frame == this.player.sprites.animations[10].frameCount) {
                    this.player.frame = 0;
                    this.idleTicks = 0;
                    this.player.state = 3;
                    this.player.attackLocked = false;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Resets all per-level state and builds the level. In story mode the theme follows the level
     * band: levels 1 to 3 and 7 to 9 use 0, levels 4 to 6 and 10 to 12 use 1. Other modes use the
     * chosen theme. The player starts in state 7 at full health, and all enemies and the pickup
     * start inactive. The player's bounds, hit box 0 and bullet boxes come from one frame box of
     * the sprite set. The score restarts from savedScore in story mode and from 0 otherwise.
     */
    void setupLevel() {
        if (Game.level % 4 == 0) {
            GameScreen2.scrollStep = 12;
        }
        else {
            GameScreen2.scrollStep = 10;
        }
        this.paused = false;
        GameScreen2.meterFull = true;
        Game.gameOver = false;
        Game.gameWon = false;
        // endState 4 means no end is pending; render calls handleEndState only for other values.
        Game.endState = 4;
        if (Game.mode == 0) {
            if (Game.level >= 1 && Game.level < 4) {
                Game.theme = 0;
            }
            else if (Game.level >= 4 && Game.level < 7) {
                Game.theme = 1;
            }
            else if (Game.level >= 7 && Game.level < 10) {
                Game.theme = 0;
            }
            else if (Game.level >= 10 && Game.level <= 11) {
                Game.theme = 1;
            }
            else if (Game.level == 12) {
                Game.theme = 1;
            }
        }
        else {
            switch (Game.selectedTheme) {
                case 0: {
                    Game.theme = 0;
                    break;
                }
                case 1: {
                    Game.theme = 1;
                    break;
                }
            }
        }
        this.loadLevel();
        this.resetPlayer();
        this.initBackLayers();
        this.initFrontLayers();
        this.initLevelStats();
        for (int i = 0; i < GameScreen2.enemyCount; ++i) {
            this.enemies[i].active = false;
            this.enemies[i].frame = 0;
        }
        for (int j = 0; j < 1; ++j) {
            this.specialEnemies[j].active = false;
            this.specialEnemies[j].frame = 0;
        }
        this.elapsedTicks = 0;
        this.startX = Game.width;
        this.player.state = 7;
        this.player.frame = 0;
        this.scrollPos = 0;
        this.poweredTicks = 0;
        this.pauseTime = 0;
        GameScreen2.moveDown = false;
        GameScreen2.moveUp = false;
        GameScreen2.moveRight = false;
        GameScreen2.moveLeft = false;
        this.hitFlag = false;
        FrameBox box;
        if (Game.theme == 0) {
            box = this.player.sprites.getFrameBox(this.player.spriteId, this.player.state, this.player.frame, 1, this.player.bounds.x, this.player.bounds.y);
        }
        else {
            box = this.player.sprites.getFrameBox(this.player.spriteId, this.player.state, this.player.frame, 1, this.player.bounds.x, this.player.bounds.y);
        }
        // Hit box 0 is the frame box for state 7, frame 0 at the current position. The bounds are
        // copied from it below, so they match the drawn frame and not initPlayer's raw position.
        this.player.hitBoxes[0].x = box.x;
        this.player.hitBoxes[0].y = box.y;
        this.player.hitBoxes[0].width = box.width;
        this.player.hitBoxes[0].height = box.height;
        if ((Game.level == 12 || Game.level == 4 || Game.level == 8) && Game.mode != 1) {
            for (int k = 0; k < GameScreen2.enemyCount; ++k) {}
        }
        this.player.bounds.x = this.player.hitBoxes[0].x;
        this.player.bounds.y = this.player.hitBoxes[0].y;
        this.player.bounds.width = this.player.hitBoxes[0].width;
        this.player.bounds.height = this.player.hitBoxes[0].height;
        if (Game.theme == 0) {
            if (this.player.state == 5) {
                box = this.player.sprites.getFrameBox(this.player.spriteId, 5, 0, 1, this.player.bounds.x, this.player.bounds.y);
            }
            else if (this.player.state == 6) {
                box = this.player.sprites.getFrameBox(this.player.spriteId, 6, 0, 1, 0, 0);
            }
            else if (this.player.state == 2) {
                box = this.player.sprites.getFrameBox(this.player.spriteId, 2, 0, 1, 0, 0);
            }
        }
        else if (this.player.state == 5) {
            box = this.player.sprites.getFrameBox(this.player.spriteId, 5, 0, 1, 0, 0);
        }
        else if (this.player.state == 6) {
            box = this.player.sprites.getFrameBox(this.player.spriteId, 6, 0, 1, 0, 0);
        }
        else if (this.player.state == 2) {
            box = this.player.sprites.getFrameBox(this.player.spriteId, 2, 0, 1, 0, 0);
        }
        // The bullet starts at the frame box x minus Layout.playerOffsetX, relative to the player,
        // on the player's top line. Every bullet box takes the frame box size.
        this.player.bulletOffsetX = box.x - Layout.playerOffsetX;
        this.player.bulletOffsetY = 0;
        for (int l = 0; l < Layout.bulletCount; ++l) {
            this.player.bullets[l].flying = false;
            this.player.bullets[l].cooldown = 0;
            this.player.bullets[l].box.x = this.player.bounds.x + this.player.bulletOffsetX;
            this.player.bullets[l].box.y = this.player.bounds.y + this.player.bulletOffsetY;
            this.player.bullets[l].box.width = box.width;
            this.player.bullets[l].box.height = box.height;
        }
        this.powered = false;
        for (int i = 0; i < GameScreen2.enemyCount; ++i) {
            this.enemies[i].active = false;
        }
        this.game.levelScore = 0;
        Game.score = 0;
        if (Game.mode == 0) {
            Game.score = Game.savedScore;
        }
        this.scrollSpeed = GameScreen2.scrollStep;
        for (int j = 0; j < 1; ++j) {
            this.specialEnemies[j].state = 0;
            this.specialEnemies[j].frame = 0;
        }
        this.resetState = false;
        // Example: level 1 gives 0 / 3 + 15 = 15, and level 11 gives 10 / 3 + 15 = 18.
        GameScreen2.minSpeed = (Game.level - 1) / 3 + 15;
    }
    
    /**
     * Sets the progress bar geometry and the per-level pace. The marker row sits at groundY + 1,
     * half the 2 px difference between the bar height and the inner height. progressStep is the
     * level's tick total divided by screenWidth; at 240 px, level 1 gives 1200 / 240 = 5 ticks per
     * pixel.
     */
    void initLevelStats() {
        this.colorA = 16777215;
        this.gaugeStartX = 0;
        this.colorB = 3355443;
        this.labelHeight = 5;
        this.screenWidth = Game.width;
        this.progressBase = 0;
        this.progress = 0;
        this.labelInnerHeight = this.labelHeight - 2;
        this.labelX = this.progressBase;
        this.labelStartX = this.labelX;
        this.labelY = this.groundY + (this.labelHeight - this.labelInnerHeight >> 1);
        switch (Game.level) {
            case 1: {
                this.progressStep = 1200 / this.screenWidth;
                break;
            }
            case 2: {
                this.progressStep = 1500 / this.screenWidth;
                break;
            }
            case 3: {
                this.progressStep = 1800 / this.screenWidth;
                break;
            }
            case 4: {
                this.progressStep = 2100 / this.screenWidth;
                break;
            }
            case 5: {
                this.progressStep = 2400 / this.screenWidth;
                break;
            }
            case 6: {
                this.progressStep = 2600 / this.screenWidth;
                break;
            }
            case 7: {
                this.progressStep = 2800 / this.screenWidth;
                break;
            }
            case 8: {
                this.progressStep = 3000 / this.screenWidth;
                break;
            }
            case 9: {
                this.progressStep = 3200 / this.screenWidth;
                break;
            }
            case 10: {
                this.progressStep = 3400 / this.screenWidth;
                break;
            }
            case 11: {
                this.progressStep = 3600 / this.screenWidth;
                break;
            }
        }
    }
    
    /**
     * Places ground tiles 0 and 1 side by side from x 0, each aligned to the screen bottom;
     * scrollGround keeps them adjacent as they move.
     */
    void initFrontLayers() {
        this.frontLayers = new Tile[2];
        for (int i = 0; i < 2; ++i) {
            this.frontLayers[i] = new Tile();
        }
        this.frontLayers[0].image = this.groundImages[0];
        this.frontLayers[0].x = 0;
        this.frontLayers[0].y = Game.height - this.frontLayers[0].image.getHeight();
        this.frontLayers[1].image = this.groundImages[1];
        this.frontLayers[1].x = this.frontLayers[0].x + this.frontLayers[0].image.getWidth();
        this.frontLayers[1].y = Game.height - this.frontLayers[1].image.getHeight();
    }
    
    /**
     * Places two copies of the back strip side by side at the screen bottom.
     */
    void initBackLayers() {
        this.backLayers = new Tile[2];
        for (int i = 0; i < 2; ++i) {
            this.backLayers[i] = new Tile();
        }
        this.backLayers[0].image = this.backStripImages[0];
        this.backLayers[0].x = 0;
        this.backLayers[0].y = Game.height - this.backLayers[0].image.getHeight();
        this.backLayers[1].image = this.backStripImages[0];
        this.backLayers[1].x = this.backLayers[0].x + this.backLayers[0].image.getWidth();
        this.backLayers[1].y = Game.height - this.backLayers[0].image.getHeight();
    }
    
    /**
     * 30 is full health: the heal cap in checkPlayerPickup and the divisor of the health bar both
     * use it.
     */
    void resetPlayer() {
        this.player.health = 30;
    }
    
    /**
     * Loads the menu tile and backdrop, shared with drawMenuBackground, if they are missing.
     */
    void loadBackgroundImages() {
        if (GameScreen2.tileImage == null) {
            GameScreen2.tileImage = ResourceLoader.getImage(4096);
        }
        if (GameScreen2.backdropImage == null) {
            GameScreen2.backdropImage = ResourceLoader.getImage(37889);
        }
    }
    
    void releaseBackgroundImages() {
        if (GameScreen2.tileImage != null) {
            GameScreen2.tileImage = null;
        }
        if (GameScreen2.backdropImage != null) {
            GameScreen2.backdropImage = null;
        }
    }
    
    void onBeforeSpawn() {
    }
    
    void onLevelEnd() {
    }
    
    /**
     * Loads the level's images, by story level band or, in mode 1, by Game.selectedTheme: a
     * foreground, one back strip and two ground tiles, with ground slot 2 reusing slot 0. Boss
     * levels (divisible by 4) also load endImage for drawGameOver, chosen by screen height.
     */
    void loadLevelImages() {
        this.clearImages();
        if (this.skyImage == null) {
            this.skyImage = ResourceLoader.getImage(27648);
        }
        if (this.backStripImages == null) {
            this.backStripImages = new GameImage[1];
        }
        if (this.groundImages == null) {
            this.groundImages = new GameImage[3];
        }
        if (Game.mode == 0) {
            if (Game.level >= 1 && Game.level < 4) {
                if (this.foregroundImage == null) {
                    this.foregroundImage = ResourceLoader.getImage(1025);
                }
                if (this.backStripImages[0] == null) {
                    this.backStripImages[0] = ResourceLoader.getImage(20480);
                }
                if (this.groundImages[0] == null) {
                    this.groundImages[0] = ResourceLoader.getImage(20481);
                }
                // levelStartImage, which drawLevelStart draws, is loaded only for non-boss levels.
                // Boss levels (level % 4 == 0) get endImage instead.
                if (this.levelStartImage == null && Game.level % 4 != 0) {
                    this.levelStartImage = ResourceLoader.getImage(7168);
                }
                if (this.groundImages[1] == null) {
                    this.groundImages[1] = ResourceLoader.getImage(20482);
                }
                if (this.groundImages[2] == null) {
                    this.groundImages[2] = this.groundImages[0];
                }
            }
            else if (Game.level >= 4 && Game.level < 7) {
                if (this.foregroundImage == null) {
                    this.foregroundImage = ResourceLoader.getImage(3076);
                }
                if (this.backStripImages[0] == null) {
                    this.backStripImages[0] = ResourceLoader.getImage(21506);
                }
                if (this.groundImages[0] == null) {
                    this.groundImages[0] = ResourceLoader.getImage(21504);
                }
                if (this.levelStartImage == null && Game.level % 4 != 0) {
                    this.levelStartImage = ResourceLoader.getImage(7168);
                }
                if (this.groundImages[1] == null) {
                    this.groundImages[1] = ResourceLoader.getImage(21505);
                }
                if (this.groundImages[2] == null) {
                    this.groundImages[2] = this.groundImages[0];
                }
            }
            else if (Game.level >= 7 && Game.level < 10) {
                if (this.foregroundImage == null) {
                    this.foregroundImage = ResourceLoader.getImage(5121);
                }
                if (this.backStripImages[0] == null) {
                    this.backStripImages[0] = ResourceLoader.getImage(22528);
                }
                if (this.groundImages[0] == null) {
                    this.groundImages[0] = ResourceLoader.getImage(22529);
                }
                if (this.levelStartImage == null && Game.level % 4 != 0) {
                    this.levelStartImage = ResourceLoader.getImage(7168);
                }
                if (this.groundImages[1] == null) {
                    this.groundImages[1] = ResourceLoader.getImage(22530);
                }
                if (this.groundImages[2] == null) {
                    this.groundImages[2] = this.groundImages[0];
                }
            }
            else if (Game.level >= 10) {
                if (this.foregroundImage == null) {
                    this.foregroundImage = ResourceLoader.getImage(2050);
                }
                if (this.backStripImages[0] == null) {
                    this.backStripImages[0] = ResourceLoader.getImage(23552);
                }
                if (this.groundImages[0] == null) {
                    this.groundImages[0] = ResourceLoader.getImage(23553);
                }
                if (this.levelStartImage == null && Game.level % 4 != 0) {
                    this.levelStartImage = ResourceLoader.getImage(7168);
                }
                if (this.groundImages[1] == null) {
                    this.groundImages[1] = ResourceLoader.getImage(23554);
                }
                if (this.groundImages[2] == null) {
                    this.groundImages[2] = this.groundImages[0];
                }
            }
            if (Game.level % 4 == 0 && this.endImage == null) {
                if (Game.height <= 600) {
                    this.endImage = ResourceLoader.getImage(41984);
                }
                else {
                    this.endImage = ResourceLoader.getImage(5120);
                }
            }
        }
        else if (Game.mode == 1) {
            if (this.levelStartImage == null && Game.level % 4 != 0) {
                this.levelStartImage = ResourceLoader.getImage(7168);
            }
            switch (Game.selectedTheme) {
                case 0: {
                    if (this.foregroundImage == null) {
                        this.foregroundImage = ResourceLoader.getImage(1025);
                    }
                    if (this.backStripImages[0] == null) {
                        this.backStripImages[0] = ResourceLoader.getImage(20480);
                    }
                    if (this.groundImages[0] == null) {
                        this.groundImages[0] = ResourceLoader.getImage(20481);
                    }
                    if (this.groundImages[1] == null) {
                        this.groundImages[1] = ResourceLoader.getImage(20482);
                    }
                    if (this.groundImages[2] == null) {
                        this.groundImages[2] = this.groundImages[0];
                        break;
                    }
                    break;
                }
                case 1: {
                    if (this.foregroundImage == null) {
                        this.foregroundImage = ResourceLoader.getImage(1025);
                    }
                    if (this.backStripImages[0] == null) {
                        this.backStripImages[0] = ResourceLoader.getImage(21506);
                    }
                    if (this.groundImages[0] == null) {
                        this.groundImages[0] = ResourceLoader.getImage(21504);
                    }
                    if (this.groundImages[1] == null) {
                        this.groundImages[1] = ResourceLoader.getImage(21505);
                    }
                    if (this.groundImages[2] == null) {
                        this.groundImages[2] = this.groundImages[0];
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Drops the win and lose images so that loadBackground reloads them for the next result
     * screen.
     */
    void releaseEndImages() {
        if (this.winImage != null) {
            this.winImage = null;
        }
        if (this.loseImage != null) {
            this.loseImage = null;
        }
    }
    
    /**
     * Opens menu page page and fills in its entries or text. Page -1 means the root: both page
     * indexes go to 0 and the page is reset. Page 0 lists five labels, with the sound label third.
     * Pages 1 and 3 show text 47 or 48, wrapped and centred above the soft keys. Page 2 loads text
     * 82 into the scrolling text box.
     */
    public void showMenu(int page, boolean reset) {
        this.app.font.setStyle(GameScreen.bodyGlyphs);
        if (page == -1) {
            this.lastMenuIndex = 0;
            GameScreen2.menuIndex = 0;
            page = 0;
            reset = true;
        }
        this.lastMenuIndex = GameScreen2.menuIndex;
        GameScreen2.menuIndex = page;
        GameScreen2.menu.setStyle(7);
        GameScreen2.menu.setOffset(0);
        if (reset) {
            GameScreen2.menu.pages[page].reset();
        }
        GameScreen2.menu.setSpacing(6);
        switch (page) {
            case 0: {
                final int[] labels = { 23, 24, Game.soundLabel, 16, 25 };
                GameScreen2.menu.setup(page, labels, new int[] { -1, 1, 0, 2, 3 }, -1, -1, labels.length, -1, -1, -1, -1);
                GameScreen2.menu.setItems(page, labels, labels.length);
                break;
            }
            case 1: {
                GameScreen.textBlock.wrap(this.app.font, GameScreen.texts.getText(47), Game.width - (Menu.marginX << 1));
                Menu.textHeight = GameScreen.textBlock.getHeight();
                // Shift binds more loosely than minus, so the text top is (height - softKeyHeight
                // - textHeight) / 2, which centres it above the soft keys.
                Menu.textTop = Game.height - Game.softKeyHeight - Menu.textHeight >> 1;
                GameScreen2.menu.setup(page, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
            }
            case 2: {
                Menu.textTop = 0;
                // Minus binds more tightly than shift, so this reads height >> (1 - textTop * 2);
                // with textTop just set to 0 it equals height / 2. Example: height 320 and
                // softKeyHeight 20 give 8 lines plus Layout.helpLineOffset, and the box receives
                // one line fewer.
                final int lines = (Game.height >> 1 - (Menu.textTop << 1)) / Game.softKeyHeight + Layout.helpLineOffset;
                final String text = GameScreen.texts.getText(82);
                this.app.textBox.setString(text, lines - 1);
                GameScreen2.menu.setup(page, null, null, 16, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 3: {
                GameScreen.textBlock.wrap(this.app.font, GameScreen.texts.getText(48), Game.width - (Menu.marginX << 1));
                Menu.textHeight = GameScreen.textBlock.getHeight();
                Menu.textTop = Game.height - Game.softKeyHeight - Menu.textHeight >> 1;
                GameScreen2.menu.setup(page, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
            }
        }
    }
    
    /**
     * Tiles the menu image along the bottom and scrolls it 10 px left per call. Example: 64 px
     * tiles on call 7 give 70 % 64 = 6, so tiles are drawn at -6, 58, 122 and onward until past
     * the right edge.
     */
    public void drawScrollingTiles(final GraphicsContext g) {
        ++this.tickCounter2;
        final int width = GameScreen2.tileImage.getWidth();
        final int start = -(this.tickCounter2 * 10 % width);
        final int top = Game.height - GameScreen2.tileImage.getHeight();
        for (int i = start; i < Game.width; i += width) {
            g.drawImage(GameScreen2.tileImage, i, top, 20);
        }
    }
    
    /**
     * Handles a key press for the current Game.state; while transState is set, all input is
     * ignored. In state 15 keys go to score entry. Elsewhere key 15 is treated as 29. Direction
     * keys set move flags in play or move through menus and text. Keys 8, 27 and 21 confirm, 15
     * and 29 go back, 16 starts the meter attack, 17 acts only when GameMIDlet.cheatMode allows
     * it, and 21 also fires.
     */
    @Override
    public void keyPressed(int key) {
        if (!this.transState) {
            if (Game.state == 22) {
                switch (key) {
                    // Key 27 closes the notice and opens score entry.
                    case 27: {
                        Game.showingNotice = false;
                        Game.state = 15;
                        break;
                    }
                }
            }
            if (Game.state == 15) {
                switch (key) {
                    // Key 29 leaves score entry for settings page 0 and tears down the level.
                    case 29: {
                        Settings.nextPage = 0;
                        Game.fadeStep = 0;
                        this.switchTo(1, true);
                        this.resetLevel();
                        break;
                    }
                    default: {
                        // Map key codes to the character codes used for name entry
                        int code;
                        // Keys 16 to 25 become character codes 48 to 57, the digits '0' to '9'.
                        // Key 3 becomes 35, '#', and also ends entry. Other keys pass through
                        // unchanged.
                        if (key == 16) {
                            code = 48;
                        }
                        else {
                            code = key;
                        }
                        if (code == 17) {
                            code = 49;
                        }
                        if (code == 18) {
                            code = 50;
                        }
                        if (code == 19) {
                            code = 51;
                        }
                        if (code == 20) {
                            code = 52;
                        }
                        if (code == 21) {
                            code = 53;
                        }
                        if (code == 22) {
                            code = 54;
                        }
                        if (code == 23) {
                            code = 55;
                        }
                        if (code == 24) {
                            code = 56;
                        }
                        if (code == 25) {
                            code = 57;
                        }
                        if (code == 3) {
                            code = 35;
                            this.game.highScores.inputDone = true;
                        }
                        this.game.highScores.typeKey(code);
                        break;
                    }
                }
            }
            else {
                if (key == 15) {
                    key = 29;
                }
                switch (key) {
                    case 1:
                    case 18: {
                        switch (Game.state) {
                            case 4: {
                                GameScreen2.moveUp = true;
                                if (this.scrollSpeed < 6) {
                                    this.scrollSpeed += 3;
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                if (GameScreen2.menuIndex == 2) {
                                    this.app.textBox.scroll(true);
                                    break;
                                }
                                GameScreen2.menu.moveUp(GameScreen2.menuIndex);
                                break;
                            }
                            case 3:
                            case 5:
                            case 7:
                            case 8:
                            case 9: {
                                this.app.textBox.scroll(true);
                                break;
                            }
                        }
                        break;
                    }
                    case 2:
                    case 20: {
                        switch (Game.state) {
                            case 4: {
                                // Left and right move the player only on non-boss levels in story
                                // mode.
                                if (Game.level != 12 && Game.level != 4 && Game.level != 8 && Game.mode == 0) {
                                    GameScreen2.moveLeft = true;
                                }
                                if (this.scrollSpeed < 6) {
                                    this.scrollSpeed += 3;
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 4: {
                        break;
                    }
                    case 5:
                    case 22: {
                        switch (Game.state) {
                            case 4: {
                                if (Game.level != 12 && Game.level != 4 && Game.level != 8 && Game.mode == 0) {
                                    GameScreen2.moveRight = true;
                                }
                                if (this.scrollSpeed < 6) {
                                    this.scrollSpeed += 3;
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 6:
                    case 24: {
                        switch (Game.state) {
                            case 4: {
                                GameScreen2.moveDown = true;
                                if (this.scrollSpeed < 6) {
                                    this.scrollSpeed += 3;
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                if (GameScreen2.menuIndex == 2) {
                                    this.app.textBox.scroll(false);
                                    break;
                                }
                                GameScreen2.menu.moveDown(GameScreen2.menuIndex);
                                break;
                            }
                            case 3:
                            case 5:
                            case 7:
                            case 8:
                            case 9: {
                                this.app.textBox.scroll(false);
                                break;
                            }
                        }
                        break;
                    }
                    case 8:
                    case 27: {
                        switch (Game.state) {
                            // Dismissing a tip resumes play and marks the first tip flag found at
                            // 1 as done (2). The flags are checked in a fixed order: controls,
                            // health, power, freeze, with story before mode 1 for each.
                            case 5: {
                                Game.state = 4;
                                Game.lastTouchX = -1;
                                Game.lastTouchY = -1;
                                if (this.storyControlsTip == 1) {
                                    this.storyControlsTip = 2;
                                    break;
                                }
                                if (this.endlessControlsTip == 1) {
                                    this.endlessControlsTip = 2;
                                    break;
                                }
                                if (this.storyHealthTip == 1) {
                                    this.storyHealthTip = 2;
                                    break;
                                }
                                if (this.endlessHealthTip == 1) {
                                    this.endlessHealthTip = 2;
                                    break;
                                }
                                if (this.storyPowerTip == 1) {
                                    this.storyPowerTip = 2;
                                    break;
                                }
                                if (this.endlessPowerTip == 1) {
                                    this.endlessPowerTip = 2;
                                    break;
                                }
                                if (this.storyFreezeTip == 1) {
                                    this.storyFreezeTip = 2;
                                    break;
                                }
                                if (this.endlessFreezeTip == 1) {
                                    this.endlessFreezeTip = 2;
                                    break;
                                }
                                break;
                            }
                            case 6: {
                                // From the intro, the first press shows the controls tip, once
                                // per mode. Later presses start play, or enter state 23 when
                                // online. Boss levels 4 and 8 accept the press only once the
                                // curtains are in place.
                                if (Game.level == 4 || Game.level == 8) {
                                    if (this.curtainBottom >= this.curtainTarget - 15) {
                                        if (this.storyControlsTip == 0 && Game.mode == 0) {
                                            Game.state = 5;
                                            this.textId = 83;
                                            int lines;
                                            if (Game.height < 720) {
                                                lines = (Layout.introBoxHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight - 1;
                                            }
                                            else {
                                                lines = (Layout.introBoxHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight + 1;
                                            }
                                            this.app.textBox.setText(this.textId, lines);
                                            this.storyControlsTip = 1;
                                        }
                                        else if (this.endlessControlsTip == 0 && Game.mode == 1) {
                                            Game.state = 5;
                                            this.endlessControlsTip = 1;
                                            this.textId = 83;
                                            int lines;
                                            if (Game.height < 720) {
                                                lines = (Layout.introBoxHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight - 1;
                                            }
                                            else {
                                                lines = (Layout.introBoxHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight + 1;
                                            }
                                            this.app.textBox.setText(this.textId, lines);
                                        }
                                        else {
                                            if (!Game.onlineMode) {
                                                Game.state = 4;
                                            }
                                            else {
                                                Game.state = 23;
                                            }
                                            Game.lastTouchX = -1;
                                            Game.lastTouchY = -1;
                                        }
                                    }
                                }
                                else if (this.storyControlsTip == 0 && Game.mode == 0) {
                                    Game.state = 5;
                                    this.textId = 83;
                                    int lines;
                                    if (Game.height < 720) {
                                        lines = (Layout.introBoxHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight - 1;
                                    }
                                    else {
                                        lines = (Layout.introBoxHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight + 1;
                                    }
                                    this.app.textBox.setText(this.textId, lines);
                                    this.storyControlsTip = 1;
                                }
                                else if (this.endlessControlsTip == 0 && Game.mode == 1) {
                                    Game.state = 5;
                                    this.endlessControlsTip = 1;
                                    this.textId = 83;
                                    int lines;
                                    if (Game.height < 720) {
                                        lines = (Layout.introBoxHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight - 1;
                                    }
                                    else {
                                        lines = (Layout.introBoxHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight + 1;
                                    }
                                    this.app.textBox.setText(this.textId, lines);
                                }
                                else {
                                    if (!Game.onlineMode) {
                                        Game.state = 4;
                                    }
                                    else {
                                        Game.state = 23;
                                    }
                                    Game.lastTouchX = -1;
                                    Game.lastTouchY = -1;
                                }
                                break;
                            }
                            case 8: {
                                // From the level start text, story mode spawns the first enemies
                                // and shows the intro. levelStartImage is not drawn after this
                                // point.
                                if (Game.mode == 0) {
                                    this.spawnEnemies();
                                    Game.state = 6;
                                }
                                else {
                                    Game.state = 5;
                                }
                                this.levelStartImage = null;
                                break;
                            }
                            // The lose screen leads to score entry with the current score.
                            case 9: {
                                this.resetLevel();
                                this.game.highScores.setScore(Game.score);
                                Game.state = 15;
                                break;
                            }
                            // After the win screen the run restarts from world 1, level 1, with
                            // savedScore 0, and the high scores are saved before score entry.
                            case 10: {
                                this.resetLevel();
                                this.game.highScores.setScore(Game.score);
                                Game.world = 1;
                                Game.level = 1;
                                Game.savedScore = 0;
                                this.game.highScores.save();
                                Game.state = 15;
                                break;
                            }
                            // States 11 and 12 rebuild the level directly and show its start text.
                            case 11: {
                                Game.state = 8;
                                this.startLevel();
                                break;
                            }
                            case 12: {
                                Game.state = 8;
                                this.startLevel();
                                break;
                            }
                            case 2: {
                                this.selectMenuItem(key);
                                break;
                            }
                            // Confirming during play opens the pause menu, just as onShow does
                            // when the screen is resumed.
                            case 4: {
                                Game.state = 18;
                                this.showMenu(0, true);
                                Game.state = 2;
                                break;
                            }
                            case 1: {
                                Game.state = 4;
                                Game.lastTouchX = -1;
                                Game.lastTouchY = -1;
                                break;
                            }
                            // On the state 13 screen after a game over or a win, a high score
                            // above 0 leads to score entry; otherwise the screen stays. When
                            // neither flag is set, as after enterLevelDone, the key loads the next
                            // level through loading state 16.
                            case 13: {
                                if (Game.gameOver || Game.gameWon) {
                                    Game.gameOver = false;
                                    Game.gameWon = false;
                                    if (this.game.highScores.isHighScore(Game.score, Game.mode)) {
                                        if (Game.score > 0) {
                                            this.resetLevel();
                                            this.game.highScores.setScore(Game.score);
                                            Game.state = 15;
                                            break;
                                        }
                                        Game.state = 13;
                                        break;
                                    }
                                    break;
                                }
                                else {
                                    this.app.stopSounds();
                                    Game.state = 16;
                                    break;
                                }
                            }
                            // State 19 asks about online submission. Confirming shows the dialog
                            // in state 20 and starts SubmitTask on its own thread.
                            case 19: {
                                Game.state = 20;
                                OnlineDialog.mode = 20;
                                this.dialog.open();
                                new Thread(new SubmitTask(this)).start();
                                break;
                            }
                            case 21: {
                                this.showDialog = true;
                                break;
                            }
                            case 23: {
                                // Keys 8 and 21 are ignored here, so only key 27 starts the submit
                                // task from state 23.
                                if (key == 8 || key == 21) {
                                    break;
                                }
                                new Thread(new SubmitTask(this)).start();
                                break;
                            }
                        }
                        break;
                    }
                    case 15:
                    case 29: {
                        switch (Game.state) {
                            case 2: {
                                this.goBack();
                                break;
                            }
                            // Backing out of the lose screen reloads the level through state 16;
                            // story mode first restores Game.previousScore.
                            case 9: {
                                this.onLevelEnd();
                                Game.state = 16;
                                if (Game.mode != 1) {
                                    Game.score = Game.previousScore;
                                    break;
                                }
                                break;
                            }
                            case 13: {
                                if (Game.gameOver) {
                                    Game.gameOver = false;
                                    Game.gameWon = false;
                                    this.resetLevel();
                                    Settings.nextPage = 0;
                                    Game.fadeStep = 0;
                                    this.switchTo(1, true);
                                    break;
                                }
                                break;
                            }
                            // States 17, 19, 20 and 23 back out to settings page 0 and tear the
                            // level down. States 17 and 20 also close the online dialog and mark
                            // the submission as done.
                            case 19: {
                                Settings.nextPage = 0;
                                Game.fadeStep = 0;
                                this.switchTo(1, true);
                                this.resetLevel();
                                break;
                            }
                            case 17: {
                                Game.submitStep = 0;
                                this.dialog.visible = false;
                                this.dialog.result = null;
                                Game.submitDone = true;
                                Settings.nextPage = 0;
                                Game.fadeStep = 0;
                                this.switchTo(1, true);
                                this.resetLevel();
                                break;
                            }
                            case 20: {
                                Game.submitStep = 0;
                                this.dialog.visible = false;
                                this.dialog.result = null;
                                Game.submitDone = true;
                                Settings.nextPage = 0;
                                Game.fadeStep = 0;
                                this.switchTo(1, true);
                                this.resetLevel();
                                break;
                            }
                            case 23: {
                                Settings.nextPage = 0;
                                Game.fadeStep = 0;
                                this.switchTo(1, true);
                                this.resetLevel();
                                break;
                            }
                        }
                        break;
                    }
                    case 16: {
                        // The key 16 attack needs a full meter: meterFilling set and meterLevel at
                        // meterMax. Starting it clears meterFilling, so drawStatusBars drains the
                        // meter. It also clears meterFull, which hides the second button and
                        // its 'S' label until the meter refills. The attack state depends on the
                        // level band: 3 up to level 4, 4 for levels 5 to 8, 1 for levels 9 to 12.
                        if (Game.state == 4 && this.player.state != 0 && this.player.state != 10 && this.player.state != 3 && this.player.state != 4 && this.player.state != 1 && this.meterFilling && this.meterLevel >= GameScreen2.meterMax) {
                            GameScreen2.meterFull = false;
                            this.player.frame = 0;
                            this.scrollPos = 0;
                            this.hitFlag = false;
                            if (Game.level <= 4) {
                                this.player.state = 3;
                                this.player.attackLocked = false;
                            }
                            else if (Game.level > 4 && Game.level <= 8) {
                                this.player.state = 4;
                                this.player.attackLocked = false;
                            }
                            else if (Game.level > 8 && Game.level <= 12) {
                                this.player.state = 1;
                                this.player.attackLocked = false;
                            }
                            this.meterFilling = false;
                        }
                        break;
                    }
                    case 17: {
                        // Key 17 acts only in play and only when GameMIDlet.cheatMode equals
                        // "true". Setting elapsedTicks to 3600 meets every non-boss level goal in
                        // updateProgress, and setting the first enemy's health to 0 ends a boss
                        // level.
                        if (GameMIDlet.cheatMode != null && GameMIDlet.cheatMode.equals("true") && Game.state == 4) {
                            this.elapsedTicks = 3600;
                            this.enemies[0].health = 0;
                            this.curtainTop = 0;
                            this.curtainBottom = 0;
                            break;
                        }
                        break;
                    }
                    case 21: {
                        switch (Game.state) {
                            case 4: {
                                // Firing needs the play state, a player outside states 0, 2, 3, 5,
                                // 6, 9 and 10, and no bullet in flight. The shooting state then
                                // follows the level band: 5 up to level 4, 2 for levels 5 to 8 and
                                // 6 for levels 9 to 12.
                                if (this.player.state != 3 && this.player.state != 5 && this.player.state != 9 && this.player.state != 2 && this.player.state != 6 && this.player.state != 0 && this.player.state != 3 && this.player.state != 10) {
                                    boolean anyFlying = false;
                                    for (int i = 0; i < Layout.bulletCount; ++i) {
                                        if (this.player.bullets[i].flying) {
                                            anyFlying = true;
                                        }
                                    }
                                    if (!anyFlying) {
                                        this.player.frame = 0;
                                        if (this.player.state != 0) {
                                            if (Game.level <= 4) {
                                                this.player.state = 5;
                                            }
                                            else if (Game.level > 4 && Game.level <= 8) {
                                                this.player.state = 2;
                                            }
                                            else if (Game.level > 8 && Game.level <= 12) {
                                                this.player.state = 6;
                                            }
                                            this.player.attackLocked = false;
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                }
                                break;
                            }
                            // Key 21 repeats the confirm actions of keys 8 and 27 for states 8,
                            // 11, 12, 1, 2, 10, 13, 5, 6 and 21, has no action in states 9, 19 and
                            // 23, and differs in which branch may enter online state 23.
                            case 8: {
                                if (Game.mode == 0) {
                                    this.spawnEnemies();
                                    Game.state = 6;
                                }
                                else {
                                    Game.state = 5;
                                }
                                this.levelStartImage = null;
                                break;
                            }
                            case 11: {
                                this.startLevel();
                                Game.state = 8;
                                break;
                            }
                            case 12: {
                                this.startLevel();
                                Game.state = 8;
                                break;
                            }
                            case 1: {
                                Game.state = 4;
                                Game.lastTouchX = -1;
                                Game.lastTouchY = -1;
                                break;
                            }
                            case 2: {
                                this.selectMenuItem(key);
                                break;
                            }
                            case 10: {
                                this.resetLevel();
                                this.game.highScores.setScore(Game.score);
                                Game.world = 1;
                                Game.level = 1;
                                Game.savedScore = 0;
                                this.game.highScores.save();
                                Game.state = 15;
                                break;
                            }
                            case 13: {
                                if (Game.gameOver || Game.gameWon) {
                                    Game.gameOver = false;
                                    Game.gameWon = false;
                                    if (this.game.highScores.isHighScore(Game.score, Game.mode)) {
                                        if (Game.score > 0) {
                                            this.resetLevel();
                                            this.game.highScores.setScore(Game.score);
                                            Game.state = 15;
                                            break;
                                        }
                                        Game.state = 13;
                                        break;
                                    }
                                    break;
                                }
                                else {
                                    this.app.stopSounds();
                                    Game.state = 16;
                                    break;
                                }
                            }
                            case 5: {
                                if (!Game.onlineMode) {
                                    Game.state = 4;
                                }
                                else {
                                    Game.state = 23;
                                }
                                Game.lastTouchX = -1;
                                Game.lastTouchY = -1;
                                if (this.storyControlsTip == 1) {
                                    this.storyControlsTip = 2;
                                    break;
                                }
                                if (this.endlessControlsTip == 1) {
                                    this.endlessControlsTip = 2;
                                    break;
                                }
                                if (this.storyHealthTip == 1) {
                                    this.storyHealthTip = 2;
                                    break;
                                }
                                if (this.endlessHealthTip == 1) {
                                    this.endlessHealthTip = 2;
                                    break;
                                }
                                if (this.storyPowerTip == 1) {
                                    this.storyPowerTip = 2;
                                    break;
                                }
                                if (this.endlessPowerTip == 1) {
                                    this.endlessPowerTip = 2;
                                    break;
                                }
                                if (this.storyFreezeTip == 1) {
                                    this.storyFreezeTip = 2;
                                    break;
                                }
                                if (this.endlessFreezeTip == 1) {
                                    this.endlessFreezeTip = 2;
                                    break;
                                }
                                break;
                            }
                            case 6: {
                                if (Game.level == 4 || Game.level == 8) {
                                    if (this.curtainBottom >= this.curtainTarget - 15) {
                                        if (this.storyControlsTip == 0 && Game.mode == 0) {
                                            Game.state = 5;
                                            this.textId = 83;
                                            int lines;
                                            if (Game.height < 720) {
                                                lines = (Layout.introBoxHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight - 1;
                                            }
                                            else {
                                                lines = (Layout.introBoxHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight + 1;
                                            }
                                            this.app.textBox.setText(this.textId, lines);
                                            this.storyControlsTip = 1;
                                        }
                                        else if (this.endlessControlsTip == 0 && Game.mode == 1) {
                                            Game.state = 5;
                                            this.endlessControlsTip = 1;
                                            this.textId = 83;
                                            final int lines = (Layout.introBoxHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight - 1;
                                            this.app.textBox.setText(this.textId, lines);
                                        }
                                        else {
                                            Game.state = 4;
                                            Game.lastTouchX = -1;
                                            Game.lastTouchY = -1;
                                        }
                                    }
                                }
                                else if (this.storyControlsTip == 0 && Game.mode == 0) {
                                    Game.state = 5;
                                    this.textId = 83;
                                    int lines;
                                    if (Game.height < 720) {
                                        lines = (Layout.introBoxHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight - 1;
                                    }
                                    else {
                                        lines = (Layout.introBoxHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight + 1;
                                    }
                                    this.app.textBox.setText(this.textId, lines);
                                    this.storyControlsTip = 1;
                                }
                                else if (this.endlessControlsTip == 0 && Game.mode == 1) {
                                    Game.state = 5;
                                    this.endlessControlsTip = 1;
                                    this.textId = 83;
                                    int lines;
                                    if (Game.height < 720) {
                                        lines = (Layout.introBoxHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight - 1;
                                    }
                                    else {
                                        lines = (Layout.introBoxHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight + 1;
                                    }
                                    this.app.textBox.setText(this.textId, lines);
                                }
                                else {
                                    Game.state = 4;
                                    Game.lastTouchX = -1;
                                    Game.lastTouchY = -1;
                                }
                                break;
                            }
                            case 21: {
                                this.app.stopSounds();
                                this.showDialog = true;
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Loads the menu images if needed. Page 0 draws the scrolling tiles under the backdrop; the
     * other pages draw the tile image once at the screen centre.
     */
    public void drawMenuBackground(final GraphicsContext g) {
        if (GameScreen2.tileImage == null) {
            GameScreen2.tileImage = ResourceLoader.getImage(4096);
        }
        if (GameScreen2.backdropImage == null) {
            GameScreen2.backdropImage = ResourceLoader.getImage(37889);
        }
        if (GameScreen2.menuIndex == 0) {
            this.drawScrollingTiles(g);
            g.drawImage(GameScreen2.backdropImage, 0, 0, 20);
        }
        else {
            g.drawImage(GameScreen2.tileImage, Game.width >> 1, Game.height >> 1, 3);
        }
    }
    
    @Override
    public void destroy() {
        this.resetLevel();
    }
    
    /**
     * Goes to the parent page when the menu allows it, without resetting that page's selection.
     */
    void goBack() {
        if (GameScreen2.menu.canGoBack(GameScreen2.menuIndex)) {
            this.showMenu(GameScreen2.menu.parentPage(GameScreen2.menuIndex), false);
        }
    }
    
    /**
     * Draws the loading screen and advances Game.loadCounter by one per frame; 25 frames fill the
     * bar at 4 percent each. At 100 percent, onLoadingDone picks the next state and the counter
     * restarts. Example on a 240 px screen: barWidth is 240 / 100 * 100 + 4 = 204, so the marker x
     * and the yellow line length are 204 / 100 * percent = 2 * percent, which is 200 px when full.
     */
    public void drawLoading(final GraphicsContext g) {
        if (this.loadingImage == null) {
            this.loadingImage = ResourceLoader.getImage(2049);
        }
        this.loadingPercent = Game.loadCounter * 100 / 25;
        if (this.loadingPercent % 50 == 0) {
            this.loadingOffset = 0;
        }
        else {
            this.loadingOffset += 5;
        }
        if (this.loadingPercent >= 100) {
            this.loadingPercent = 100;
        }
        g.setColor(0);
        g.fillRect(0, 0, Game.width, Game.height);
        final int barWidth = Game.width / 100 * 100 + 4;
        g.drawImage(this.loadingImage, barWidth / 100 * this.loadingPercent, Game.height - (this.loadingImage.getHeight() << 1), 20);
        g.setColor(16776960);
        g.fillRect(0, Game.height - (this.loadingImage.getHeight() << 1) + 17, barWidth / 100 * this.loadingPercent, 1);
        if (this.loadingPercent < 100) {
            ++Game.loadCounter;
        }
        else {
            this.onLoadingDone();
            this.loadingPercent = 0;
            Game.loadCounter = 0;
        }
    }
    
    /**
     * Dispatches one frame on Game.state. The play states update before drawing. The intro,
     * tutorial and level-finished states draw first and then call updateGame, which acts only in
     * state 4. The result screens reset the curtains and count down transState.
     */
    void render(final GraphicsContext g) {
        switch (Game.state) {
            case 19: {
                this.drawSubmitPrompt(g);
                break;
            }
            // State 21 (level finished) draws one more frame; in story mode enterLevelDone then
            // moves on to the state 13 screen.
            case 21: {
                this.drawScene(g);
                this.updateGame();
                this.enterLevelDone();
                this.transState = false;
                this.showDialog = true;
                this.tickBlink();
                break;
            }
            case 1: {
                this.drawScene(g);
                break;
            }
            case 2: {
                // Pages 1 and 3 keep the play scene visible behind the menu; the other pages use
                // the menu background.
                if (GameScreen2.menuIndex == 1 || GameScreen2.menuIndex == 3) {
                    this.drawScene(g);
                }
                else {
                    this.drawMenuBackground(g);
                }
                GameScreen2.menu.draw(g, GameScreen2.menuIndex);
                break;
            }
            case 3: {
                this.checkState();
                break;
            }
            case 4:
            case 23: {
                this.updateGame();
                this.drawScene(g);
                if (Game.endState != 4) {
                    this.handleEndState();
                }
                // spawnHazard can switch to tutorial state 5 during updateGame; the HUD is then
                // skipped for that frame.
                if (Game.state != 5 && Game.state != 23) {
                    drawControls(g);
                    this.app.font.setStyle(GameScreen.bodyGlyphs);
                    if (GameScreen2.meterFull) {
                        if (Game.height >= 720) {
                            // The 'S' label marks the second button, which is drawn only with a
                            // full meter (meterFull).
                            this.app.font.drawChar(g, 'S', GameScreen2.spriteX[5] + (GameScreen2.sprite4Height >> 1) + 2, GameScreen2.spriteY[5] + (GameScreen2.sprite4Width >> 1) - 2, 0);
                        }
                        else {
                            this.app.font.drawChar(g, 'S', GameScreen2.spriteX[5] + (GameScreen2.sprite4Height >> 1) + 2, (GameScreen2.sprite4Width >> 1) + GameScreen2.spriteY[5], 0);
                        }
                    }
                    this.app.font.drawChar(g, 'F', GameScreen2.spriteX[4] + (GameScreen2.sprite4Height >> 1) + 3, (GameScreen2.sprite4Width >> 1) + GameScreen2.spriteY[4], 0);
                    this.drawIcon(g, GameScreen2.spriteX[6], GameScreen2.spriteY[6], 0);
                    // The progress bar is hidden in mode 1.
                    if (Game.mode != 1) {
                        this.drawProgressBar(g);
                    }
                }
                break;
            }
            case 5: {
                this.drawScene(g);
                this.updateGame();
                this.drawTutorial(g);
                break;
            }
            case 6: {
                this.drawScene(g);
                this.updateGame();
                this.drawLevelIntro(g);
                break;
            }
            case 8: {
                this.updateGame();
                this.drawLevelStart(g);
                this.game.highScores.tick();
                break;
            }
            case 9: {
                this.curtainTop = 0;
                this.curtainBottom = 0;
                this.drawResult(g);
                this.tickBlink();
                break;
            }
            case 10: {
                this.curtainTop = 0;
                this.curtainBottom = 0;
                this.drawResult(g);
                this.tickBlink();
                break;
            }
            // Shows text 85 over the menu background, centred horizontally and starting one
            // character height below the top of its centred block.
            case 22: {
                this.drawMenuBackground(g);
                this.app.font.setStyle(GameScreen.bodyGlyphs);
                GameScreen.textBlock.wrap(this.app.font, GameScreen.texts.getText(85), Game.width - 50);
                final int blockHeight = (this.app.font.charHeight('R') << 1) + GameScreen.textBlock.getHeight();
                final int top = (Game.height >> 1) - (blockHeight >> 1);
                GameScreen.textBlock.draw(g, Game.width - GameScreen.textBlock.getWidth() >> 1, top + this.app.font.charHeight('R'), 17);
                this.game.drawSoftKeys(90, -1, g, false);
                break;
            }
            case 11:
            case 12: {
                this.drawScene(g);
                break;
            }
            case 13: {
                this.drawGameOver(g);
                this.tickBlink();
                break;
            }
            case 15: {
                this.drawMenuBackground(g);
                this.fillBackground(g);
                this.game.highScores.update();
                this.game.highScores.draw(g);
                break;
            }
            case 17: {
                this.drawMenuBackground(g);
                this.game.highScores.drawScreen(g, Game.state);
                break;
            }
            case 20: {
                g.setColor(0);
                g.fillRect(0, 0, Game.width, Game.height);
                this.drawMenuBackground(g);
                this.dialog.draw(g);
                break;
            }
        }
    }
    
    /**
     * Draws the open tip over the scene. The first tip whose flag is 1 is drawn, checked in the
     * order controls, health, power, freeze. Each gets a screen-wide box centred vertically, its
     * text block and the soft keys; the health and freeze tips also draw an image below the
     * centre.
     */
    void drawTutorial(final GraphicsContext g) {
        GameScreen2.messageWidth = Game.width;
        GameScreen2.messageY = (Game.height >> 1) - 10;
        this.app.font.setStyle(GameScreen.bodyGlyphs);
        if (this.storyControlsTip == 1 || this.endlessControlsTip == 1) {
            // Lines of text that fit in the box: the box height minus two soft-key heights,
            // divided by the line height, minus 1. The text block is centred on the screen's
            // middle row.
            final int lines = (Layout.introBoxHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight - 1;
            GameScreen2.boxYLarge = (Game.height >> 1) - (Layout.introBoxHeight >> 1);
            if (Game.height < 720) {
                this.drawBox(g, GameScreen2.messageX, GameScreen2.boxYLarge, GameScreen2.messageWidth, Layout.introBoxHeight);
            }
            else {
                this.drawBox(g, GameScreen2.messageX, GameScreen2.boxYLarge, GameScreen2.messageWidth, Layout.introBoxHeight + 15);
            }
            this.app.textBox.draw(g, (Game.height >> 1) - (Game.lineHeight * lines >> 1), true, 1);
            g.setClip(0, 0, Game.width, Game.height);
            this.game.drawSoftKeys(42, -1, g, false);
        }
        else if (this.storyHealthTip == 1 || this.endlessHealthTip == 1) {
            GameScreen2.boxYMedium = (Game.height >> 1) - (Layout.healthTipHeight >> 1);
            this.drawBox(g, GameScreen2.messageX, GameScreen2.boxYMedium, GameScreen2.messageWidth, Layout.healthTipHeight);
            final int lines = (Layout.healthTipHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight - 1;
            this.app.textBox.draw(g, (Game.height >> 1) - (lines * Game.lineHeight >> 1), true, 1);
            g.setClip(0, 0, Game.width, Game.height);
            final GameImage image = ResourceLoader.getImage(35840);
            // Shift binds more loosely than plus, so the image is centred horizontally and its top
            // sits half its own height below the screen centre.
            g.drawImage(image, Game.width - image.getWidth() >> 1, Game.height + image.getHeight() >> 1, 20);
            this.game.drawSoftKeys(42, -1, g, false);
        }
        else if (this.storyPowerTip == 1 || this.endlessPowerTip == 1) {
            final int lines = (Layout.powerTipHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight - 1;
            GameScreen2.boxYMedium = (Game.height >> 1) - (Layout.powerTipHeight >> 1);
            this.drawBox(g, GameScreen2.messageX, GameScreen2.boxYMedium, GameScreen2.messageWidth, Layout.powerTipHeight);
            this.app.textBox.draw(g, (Game.height >> 1) - (Game.lineHeight * lines >> 1), true, 1);
            g.setClip(0, 0, Game.width, Game.height);
            this.game.drawSoftKeys(42, -1, g, false);
        }
        else if (this.storyFreezeTip == 1 || this.endlessFreezeTip == 1) {
            final int lines = (Layout.freezeTipHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight - 1;
            GameScreen2.boxYMedium = (Game.height >> 1) - (Layout.freezeTipHeight >> 1);
            this.drawBox(g, GameScreen2.messageX, GameScreen2.boxYMedium, GameScreen2.messageWidth, Layout.freezeTipHeight);
            this.app.textBox.draw(g, (Game.height >> 1) - (Game.lineHeight * lines >> 1), true, 1);
            g.setClip(0, 0, Game.width, Game.height);
            final GameImage image = ResourceLoader.getImage(36864);
            g.drawImage(image, Game.width - image.getWidth() >> 1, Game.height + image.getHeight() + 20 >> 1, 20);
            this.game.drawSoftKeys(42, -1, g, false);
        }
    }
    
    /**
     * Draws the result screen over the ground. A win shows the win image and saves the high scores
     * once, on the first frame after a finished level. A loss shows the lose image with a second
     * soft key.
     */
    public void drawResult(final GraphicsContext g) {
        this.drawBackStrip(g);
        this.drawFrontLayers(g);
        if (Game.gameWon) {
            g.drawImage(this.winImage, Game.width >> 1, Game.height >> 1, 3);
            if (this.levelFinished) {
                this.game.highScores.save();
                this.levelFinished = false;
            }
            g.setClip(0, 0, Game.width, Game.height);
            this.game.drawSoftKeys(42, -1, g, false);
        }
        else {
            g.drawImage(this.loseImage, Game.width >> 1, Game.height >> 1, 3);
            g.setClip(0, 0, Game.width, Game.height);
            this.game.drawSoftKeys(42, 52, g, false);
        }
        g.setClip(0, 0, Game.width, Game.height);
    }
    
    void drawSubmitPrompt(final GraphicsContext g) {
        this.drawMenuBackground(g);
        final int centerX = Game.width >> 1;
        // Centres the text vertically in the prompt area: (promptHeight - font height) / 2 +
        // promptTop.
        this.app.font.drawString(g, "Submit Online?", centerX, (Layout.promptHeight - this.app.font.getHeight() >> 1) + Layout.promptTop, 17);
        g.setClip(0, 0, Game.width, Game.height);
        this.game.drawSoftKeys(2, 3, g, false);
    }
    
    /**
     * Draws the level start page. Boss levels show the menu background; other levels show a black
     * screen with levelStartImage centred at the bottom. The level text is reloaded into the text
     * box every frame. It is drawn at mid-height on boss levels, otherwise at textTop times 2, or
     * times 4 on screens 600 px or taller.
     */
    void drawLevelStart(final GraphicsContext g) {
        if (Game.level % 4 == 0) {
            this.drawMenuBackground(g);
        }
        else if (Game.level % 4 != 0) {
            g.setColor(0);
            g.fillRect(0, 0, Game.width, Game.height);
            g.drawImage(this.levelStartImage, Game.width - this.levelStartImage.getWidth() >> 1, Game.height - this.levelStartImage.getHeight(), 20);
        }
        g.setClip(0, 0, Game.width, Game.height);
        this.pickLevelText();
        this.app.textBox.setText(this.textId, 10);
        if (Game.level % 4 == 0) {
            this.app.textBox.draw(g, Game.height >> 1, true, 1);
        }
        else if (Game.height < 600) {
            this.app.textBox.draw(g, Layout.textTop << 1, true, 1);
        }
        else {
            this.app.textBox.draw(g, Layout.textTop << 2, true, 1);
        }
        g.setClip(0, 0, Game.width, Game.height);
        g.setClip(0, 0, Game.width, Game.height);
        this.game.drawSoftKeys(42, -1, g, false);
    }
    
    public void fillBackground(final GraphicsContext g) {
        g.setColor(2753026);
        g.fillRect(0, 0, Game.width, Game.height);
    }
    
    /**
     * Draws the play scene back to front in the scene states. bulletCount follows powered each
     * frame, 3 or 1. The pickup is drawn in two passes split by height, so it can appear behind or
     * in front of the player. The status bars are hidden during the intro (state 6).
     */
    void drawScene(final GraphicsContext g) {
        switch (Game.state) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 8:
            case 11:
            case 23: {
                if (this.powered) {
                    Layout.bulletCount = 3;
                }
                else {
                    Layout.bulletCount = 1;
                }
                this.drawForeground(g);
                this.drawBackStrip(g);
                this.drawFrontLayers(g);
                this.drawHazards(g, false);
                this.drawPickupEffect(g);
                this.drawEnemies(g, false);
                this.drawPlayer(g);
                this.drawEnemies(g, true);
                this.drawHazards(g, true);
                if (Game.state != 6) {
                    this.drawStatusBars(g);
                }
                // idleTicks counts frames in player state 0, the count updatePlayerState waits on.
                // It advances whenever the scene is drawn, including the tutorial and intro
                // states.
                if (this.player.state == 0) {
                    ++this.idleTicks;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Any key release clears all four move flags before the switch, so releasing one key stops
     * movement in every direction; the cases below only repeat that for their states.
     */
    @Override
    public void keyReleased(final int key) {
        GameScreen2.moveLeft = false;
        GameScreen2.moveRight = false;
        GameScreen2.moveUp = false;
        GameScreen2.moveDown = false;
        switch (key) {
            case 1:
            case 18: {
                switch (Game.state) {
                    case 4:
                    case 5: {
                        GameScreen2.moveUp = false;
                        break;
                    }
                }
                break;
            }
            case 2:
            case 20: {
                switch (Game.state) {
                    case 4:
                    case 5: {
                        GameScreen2.moveLeft = false;
                        break;
                    }
                }
                break;
            }
            case 5:
            case 22: {
                switch (Game.state) {
                    case 4:
                    case 5: {
                        GameScreen2.moveRight = false;
                        break;
                    }
                }
                break;
            }
            case 6:
            case 24: {
                switch (Game.state) {
                    case 3:
                    case 4:
                    case 5:
                    case 8: {
                        GameScreen2.moveDown = false;
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Draws the sky, the power meter and the health bar, and advances both the meter and the
     * health blink. The sky image is drawn first, so the bars appear over it.
     */
    void drawStatusBars(final GraphicsContext g) {
        final Rect healthFrame = new Rect(Layout.healthBarX - 1, Layout.healthBarY - 1, Layout.healthBarWidth + 2, Layout.barHeight + 1);
        final Rect healthBar = new Rect();
        g.drawImage(this.skyImage, 0, 0, 20);
        final Rect powerBar = new Rect();
        // The width scales with meterLevel: 50 of meterMax 100 fills half of powerBarWidth.
        powerBar.set(Layout.powerBarX, Layout.powerBarY, this.meterLevel * Layout.powerBarWidth / GameScreen2.meterMax, Layout.barHeight);
        powerBar.fill(g, powerBar, 16776960);
        // meterLevel is the meter drawn above. After the key 16 attack clears meterFilling, the
        // meter drains 5 per frame (100 to 0 in 20 frames). Then meterFilling turns back on and it
        // refills 1 per frame, so a full bar takes 100 frames. Both directions pause in the menu
        // (2) and tutorial (5) states. meterFull is set again only once the meter is full.
        if (!this.meterFilling) {
            if (this.meterLevel > 0 && Game.state != 2 && Game.state != 5) {
                this.meterLevel -= 5;
            }
            else if (this.meterLevel <= 0) {
                this.meterFilling = true;
            }
        }
        else if (this.meterFilling) {
            if (this.meterLevel < GameScreen2.meterMax) {
                if (Game.state != 2 && Game.state != 5) {
                    ++this.meterLevel;
                }
            }
            else {
                GameScreen2.meterFull = true;
            }
        }
        // Example: health 15 with a 60 px bar gives a 30 px fill.
        healthBar.set(Layout.healthBarX, Layout.healthBarY, this.player.health * Layout.healthBarWidth / 30, Layout.barHeight);
        if (this.blinkOn) {
            healthBar.fill(g, healthBar, 16711680);
        }
        else {
            healthBar.fill(g, healthBar, 65280);
        }
        // The blink test uses the frame width, healthBarWidth + 2. Example: a 58 px bar gives 60 *
        // health / 30 = 2 * health, so the bar blinks below 15 health. While blinking, the bar is
        // red for counter values 2 to 4 of every 6 and green otherwise; in menu state 2 it stays
        // green.
        if (healthFrame.width * this.player.health / 30 < 30) {
            ++this.blinkCounter;
            if (this.blinkCounter % 6 == 2) {
                if (Game.state != 2) {
                    this.blinkOn = true;
                }
                else {
                    this.blinkOn = false;
                }
            }
            else if (this.blinkCounter % 6 == 5) {
                this.blinkOn = false;
            }
            if (this.blinkCounter > 100) {
                this.blinkCounter = 0;
            }
        }
        else {
            this.blinkOn = false;
            this.blinkCounter = 0;
        }
    }
    
    /**
     * Draws the progress bar on non-boss levels: a frame along groundY, the bar from progressBase
     * to the right end, and two '>' markers 4 and 8 px past the distance covered. progressBase is
     * updated after the draw, so the bar lags progress by one frame.
     */
    void drawProgressBar(final GraphicsContext g) {
        switch (Game.level) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11: {
                final Rect frame = new Rect(0, this.groundY - 1, this.screenWidth, this.labelHeight + 3);
                frame.draw(g, frame, 0);
                final Rect bar = new Rect(this.progressBase, this.groundY + 1, this.screenWidth, this.labelHeight);
                if (!this.blinkOn2) {
                    bar.fill(g, bar, 5101824);
                }
                else {
                    bar.fill(g, bar, 5101824);
                }
                this.progressBase = this.progress + 3;
                this.app.font.setStyle(GameScreen.bodyGlyphs);
                this.app.font.drawString(g, ">", this.labelX + this.progress + 4, this.labelY + 1 - (this.app.font.getHeight() - this.labelHeight >> 1) + 0, 17);
                this.app.font.drawString(g, ">", this.labelX + this.progress + 8, this.labelY + 1 - (this.app.font.getHeight() - this.labelHeight >> 1) + 0, 17);
                // Within nearRange of the right edge, the blink counter runs on the same 6-frame
                // cycle as the health bar.
                if (this.progress > Game.width - this.nearRange) {
                    ++this.blinkCounter2;
                    if (this.blinkCounter2 % 6 == 2) {
                        if (Game.state != 2) {
                            this.blinkOn2 = true;
                        }
                        else {
                            this.blinkOn2 = false;
                        }
                    }
                    else if (this.blinkCounter2 % 6 == 5) {
                        this.blinkOn2 = false;
                    }
                    if (this.blinkCounter2 > 100) {
                        this.blinkCounter2 = 0;
                    }
                    break;
                }
                this.blinkOn2 = false;
                this.blinkCounter2 = 0;
                break;
            }
        }
    }
    
    /**
     * Sets up enemy slot index for the given type. On story boss levels (4, 8, 12) it places the
     * boss at the right edge with 50 health and speed 0 in its tracking state, derives its hit box
     * from a frame box of that animation, and resets its four shot slots. Otherwise it sets
     * health, speed and drifting state by type and places the enemy beyond the right edge at a
     * random height between minY and maxY.
     */
    void spawnEnemy(final int type, final int index) {
        if ((Game.level == 12 || Game.level == 4 || Game.level == 8) && Game.mode != 1) {
            this.enemies[index].health = 50;
            this.enemies[index].speed = 0;
            this.enemies[index].behavior = 3;
            if (Game.level == 4) {
                this.enemies[index].state = 12;
            }
            else if (Game.level == 8) {
                this.enemies[index].state = 15;
            }
            else if (Game.level == 12) {
                this.enemies[index].state = 19;
            }
            this.enemies[index].bounds.width = this.particles.animations[this.enemies[index].state].width;
            this.enemies[index].bounds.height = this.particles.animations[this.enemies[index].state].height;
            this.enemies[index].frame = 0;
            if (Game.level == 4) {
                if (this.mirrored) {
                    this.enemies[index].bounds.x = Game.width - this.particles.animations[this.enemies[index].state].width + (this.particles.animations[this.enemies[index].state].width >> 4) - (this.particles.animations[this.enemies[index].state].width >> 7);
                }
                else {
                    this.enemies[index].bounds.x = Game.width - this.particles.animations[this.enemies[index].state].width;
                }
            }
            else if (Game.level == 8) {
                if (this.mirrored) {
                    this.enemies[index].bounds.x = Game.width - this.particles.animations[this.enemies[index].state].width;
                }
                else {
                    this.enemies[index].bounds.x = Game.width - this.particles.animations[this.enemies[index].state].width;
                }
            }
            else if (this.mirrored) {
                this.enemies[index].bounds.x = Game.width - this.particles.animations[this.enemies[index].state].width;
            }
            else {
                this.enemies[index].bounds.x = Game.width - this.particles.animations[this.enemies[index].state].width;
            }
            if (Game.level == 4) {
                // The boss height follows the player: 70 px above the player on level 4, level
                // with the player on level 12, and on level 8 centred 70 px above the player.
                this.enemies[index].bounds.y = this.player.bounds.y - 70;
            }
            else if (Game.level == 12) {
                this.enemies[index].bounds.y = this.player.bounds.y;
            }
            else {
                this.enemies[index].bounds.y = this.player.bounds.y - (this.enemies[index].bounds.height >> 1) - 70;
            }
            for (int j = 0; j < 4; ++j) {
                this.enemies[index].shots[j].flying = false;
                this.enemies[index].shots[j].cooldown = 0;
                this.enemies[index].shots[j].box.x = this.enemies[index].bounds.x;
                this.enemies[index].shots[j].box.y = this.enemies[index].bounds.y + this.particles.animations[this.enemies[index].state].height / 2 + Layout.bossShotOffsetY;
                this.enemies[index].shots[j].box.width = GameScreen2.shotWidth;
                this.enemies[index].shots[j].box.height = GameScreen2.shotHeight;
            }
            FrameBox frame = new FrameBox();
            FrameBox beamFrame = new FrameBox();
            if (Game.level == 4) {
                if (this.mirrored) {
                    frame = this.particles.getFrameBox(this.enemies[index].spriteId, this.enemies[index].state, this.enemies[index].frame, Layout.bossLayerLevel4, this.enemies[index].bounds.x, this.enemies[index].bounds.y);
                }
                else {
                    frame = this.particles.getFrameBox(this.enemies[index].spriteId, this.enemies[index].state, 4, Layout.bossLayerLevel4, this.enemies[index].bounds.x, this.enemies[index].bounds.y);
                }
            }
            else if (Game.level == 8) {
                frame = this.particles.getFrameBox(this.enemies[index].spriteId, this.enemies[index].state, this.enemies[index].frame, Layout.bossLayerLevel8, this.enemies[index].bounds.x, this.enemies[index].bounds.y);
            }
            else if (Game.level == 12) {
                if (this.mirrored) {
                    frame = this.particles.getFrameBox(this.enemies[index].spriteId, this.enemies[index].state, 1, Layout.bossLayerLevel12, this.enemies[index].bounds.x, this.enemies[index].bounds.y);
                    beamFrame = this.particles.getFrameBox(this.enemies[index].spriteId, this.enemies[index].state, 1, Layout.bossBeamLayer, this.enemies[index].bounds.x, this.enemies[index].bounds.y);
                }
                else {
                    frame = this.particles.getFrameBox(this.enemies[index].spriteId, this.enemies[index].state, 11, Layout.bossLayerLevel12, this.enemies[index].bounds.x, this.enemies[index].bounds.y);
                    beamFrame = this.particles.getFrameBox(this.enemies[index].spriteId, this.enemies[index].state, 12, Layout.bossBeamLayer, this.enemies[index].bounds.x, this.enemies[index].bounds.y);
                }
            }
            // The boss hit box spans from its left edge to the x of the chosen frame box, with
            // that frame's top and height. On level 4 without mirroring the frame is fixed at 4;
            // on level 12 it is 11, or 1 when mirrored.
            this.enemies[index].hitBox.x = this.enemies[index].bounds.x;
            this.enemies[index].hitBox.y = frame.y;
            this.enemies[index].hitBox.width = frame.x - this.enemies[index].bounds.x;
            this.enemies[index].hitBox.height = frame.height;
            System.out.println(frame.y);
            if (this.mirrored) {
                this.attackOffsetX = beamFrame.width;
            }
            else {
                this.attackOffsetX = beamFrame.width >> 1;
            }
            this.enemies[index].active = true;
        }
        else {
            // Vertical range: minY is Layout.topLimit - 70, and maxY is groundY minus hit box 2's
            // height, the HUD button height and the enemy's own height. sprite4Width falls back to
            // 50 while the HUD has not been laid out.
            final int minY = Layout.topLimit - 70;
            if (GameScreen2.sprite4Width <= 0) {
                GameScreen2.sprite4Width = 50;
            }
            int bottom = this.groundY - this.player.hitBoxes[2].height - GameScreen2.sprite4Width;
            int fastest;
            int slowest;
            // In Game.state 1 speeds range from 15 to 20. Otherwise minSpeed is used for both
            // ends, so every enemy on a level moves at the same speed.
            if (Game.state == 1) {
                fastest = 20;
                if (GameScreen2.sprite4Width <= 0) {
                    GameScreen2.sprite4Width = 50;
                }
                bottom = this.groundY - this.player.hitBoxes[2].height - GameScreen2.sprite4Width;
                slowest = 15;
            }
            else {
                slowest = GameScreen2.minSpeed;
                fastest = GameScreen2.minSpeed;
            }
            switch (type) {
                case 0: {
                    this.enemies[index].health = 1;
                    this.enemies[index].speed = randomBetween(slowest, fastest);
                    this.enemies[index].behavior = 0;
                    this.enemies[index].state = 1;
                    break;
                }
                case 1: {
                    this.enemies[index].health = 1;
                    this.enemies[index].speed = randomBetween(slowest, fastest);
                    this.enemies[index].behavior = 0;
                    this.enemies[index].state = 3;
                    break;
                }
                case 2: {
                    this.enemies[index].health = 2;
                    this.enemies[index].speed = randomBetween(slowest, fastest);
                    this.enemies[index].behavior = 0;
                    this.enemies[index].state = 4;
                    break;
                }
            }
            final int maxY = bottom - this.particles.animations[this.enemies[index].state].height;
            if (0 < GameScreen2.enemyCount) {
                if (this.enemies[0].active) {
                    if (this.enemies[0].bounds.y <= (maxY - minY >> 1) + minY) {
                        this.enemies[index].bounds.y = randomBetween(minY, maxY);
                    }
                    else {
                        this.enemies[index].bounds.y = randomBetween(minY, maxY);
                    }
                }
                else {
                    this.enemies[index].bounds.y = randomBetween(minY, maxY);
                }
            }
            // x lies past the right edge by the enemy width plus a random gap from width / 16 to
            // width / 8 + width / 16 * (level + 1). Example: width 240 on level 3 gives a gap of
            // 15 to 30 + 15 * 4 = 90 px.
            this.enemies[index].bounds.x = Game.width + this.particles.animations[this.enemies[index].state].width + randomBetween(Game.width >> 4, (Game.width >> 3) + (Game.width >> 4) * (Game.level + 1));
            this.enemies[index].bounds.width = this.particles.animations[this.enemies[index].state].width;
            this.enemies[index].bounds.height = this.particles.animations[this.enemies[index].state].height;
            this.enemies[index].frame = 0;
            this.enemies[index].active = true;
            // Only types 1 and 2 fire shots, so only they get their shot slots reset.
            if (type != 0) {
                for (int k = 0; k < 4; ++k) {
                    this.enemies[index].shots[k].flying = false;
                    this.enemies[index].shots[k].cooldown = 0;
                    this.enemies[index].shots[k].box.x = this.enemies[index].bounds.x;
                    this.enemies[index].shots[k].box.y = this.enemies[index].bounds.y + this.particles.animations[Game.theme * 3 + 4].height / 2;
                    this.enemies[index].shots[k].box.width = GameScreen2.shotWidth;
                    this.enemies[index].shots[k].box.height = GameScreen2.shotHeight;
                }
            }
            // Push the new enemy further right while it overlaps others
            for (int l = 0; l < GameScreen2.enemyCount - 1; ++l) {
                final Rect rect = new Rect();
                for (int other = l + 1; other < GameScreen2.enemyCount; ++other) {
                    rect.x = this.enemies[l].bounds.x;
                    rect.y = this.enemies[l].bounds.y;
                    rect.width = this.enemies[l].bounds.width;
                    rect.height = this.enemies[l].bounds.height;
                    if (this.intersects(rect, this.enemies[other].bounds)) {
                        this.enemies[index].bounds.x += 100;
                    }
                }
            }
        }
    }
    
    /**
     * Draws every flying enemy shot 5 px below the top of its box.
     */
    void drawEnemyShots(final GraphicsContext g) {
        for (int i = 0; i < GameScreen2.enemyCount; ++i) {
            for (int j = 0; j < 4; ++j) {
                if (this.enemies[i].shots[j].flying) {
                    g.drawImage(this.shotImage, this.enemies[i].shots[j].box.x, this.enemies[i].shots[j].box.y + 5, 20);
                }
            }
        }
    }
    
    /**
     * Places the pickup in slot index for the given type, and opens that type's tip the first time
     * it appears in the current mode. The pickup starts three or four screen widths to the right
     * with a speed of 7 to 10. Example: from x 960 on a 240 px screen at speed 8, it reaches the
     * right edge after 90 frames. Its height alternates between the two halves of the allowed
     * range, and it is pushed right and given the speed of any living enemy near it.
     */
    void spawnHazard(final int type, final int index) {
        final int height = this.groundImages[0].getHeight();
        if (GameScreen2.sprite4Width <= 0) {
            GameScreen2.sprite4Width = 50;
        }
        int bottom = this.groundY - this.player.hitBoxes[2].height - (GameScreen2.sprite4Width << 1);
        if (Game.mode == 1) {
            if (GameScreen2.sprite4Width <= 0) {
                GameScreen2.sprite4Width = 50;
            }
            bottom = this.groundY - this.player.hitBoxes[2].height - (GameScreen2.sprite4Width << 1);
        }
        // The first hazard of each type opens its tip (state 5), once in story mode and once in
        // mode 1. A tip flag is 0 while not yet shown and 1 while showing; keyPressed sets 2 when
        // the tip is dismissed.
        switch (type) {
            case 0: {
                if (Game.level != 12 || Game.level != 4 || Game.level != 8 || Game.mode == 1) {
                    if (this.storyHealthTip == 0 && Game.mode == 0) {
                        Game.state = 5;
                        this.storyHealthTip = 1;
                    }
                    else if (this.endlessHealthTip == 0 && Game.mode == 1) {
                        Game.state = 5;
                        this.endlessHealthTip = 1;
                    }
                    // The tip text is loaded on every spawn of this type, even when the tip is not
                    // shown again.
                    this.textId = 55;
                    final int lines = (Layout.healthTipHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight;
                    this.app.textBox.setText(this.textId, lines);
                }
                this.specialEnemies[index].speed = randomBetween(7, 10);
                this.specialEnemies[index].state = 0;
                if (Game.level >= 8) {
                    this.specialEnemies[index].bounds.x = Game.width * 3;
                }
                else {
                    this.specialEnemies[index].bounds.x = Game.width * 4;
                }
                this.specialEnemies[index].bounds.width = this.hazardSprites.animations[0].width;
                this.specialEnemies[index].bounds.height = this.hazardSprites.animations[0].height;
                this.specialEnemies[index].frame = 0;
                this.specialEnemies[index].active = true;
                this.specialEnemies[index].collected = false;
                break;
            }
            case 1: {
                if (this.storyPowerTip == 0 && Game.mode == 0) {
                    Game.state = 5;
                    this.storyPowerTip = 1;
                }
                else if (this.endlessPowerTip == 0 && Game.mode == 1) {
                    Game.state = 5;
                    this.endlessPowerTip = 1;
                }
                this.textId = 57;
                final int lines = (Layout.powerTipHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight;
                this.app.textBox.setText(this.textId, lines);
                this.specialEnemies[index].speed = randomBetween(7, 10);
                this.specialEnemies[index].state = 1;
                this.specialEnemies[index].bounds.x = Game.width * 3;
                this.specialEnemies[index].bounds.width = this.hazardSprites.animations[1].width;
                this.specialEnemies[index].bounds.height = this.hazardSprites.animations[1].height;
                this.specialEnemies[index].frame = 0;
                this.specialEnemies[index].active = true;
                this.specialEnemies[index].collected = false;
                break;
            }
            case 2: {
                if (this.storyFreezeTip == 0 && Game.mode == 0) {
                    Game.state = 5;
                    this.storyFreezeTip = 1;
                }
                else if (this.endlessFreezeTip == 0 && Game.mode == 1) {
                    Game.state = 5;
                    this.endlessFreezeTip = 1;
                }
                this.textId = 56;
                final int lines = (Layout.freezeTipHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight;
                this.app.textBox.setText(this.textId, lines);
                this.specialEnemies[index].speed = randomBetween(7, 10);
                this.specialEnemies[index].state = 2;
                this.specialEnemies[index].bounds.x = Game.width * 3;
                this.specialEnemies[index].bounds.width = this.hazardSprites.animations[2].width;
                this.specialEnemies[index].bounds.height = this.hazardSprites.animations[2].height;
                this.specialEnemies[index].frame = 0;
                this.specialEnemies[index].active = true;
                this.specialEnemies[index].collected = false;
                break;
            }
        }
        final int maxY = bottom - this.hazardSprites.animations[this.specialEnemies[index].state].height;
        if (0 < 1) {
            if (this.specialEnemies[0].active) {
                // With index 0, the only index spawnHazards passes, the slot was made active just
                // above. This test therefore compares the pickup's previous y with the middle of
                // the range and picks the other half. Example: a ground image 40 px tall and maxY
                // 200 put the middle at 120, so a previous y of 100 gives a new y from 120 to 200.
                if (this.specialEnemies[0].bounds.y <= (maxY - height >> 1) + height) {
                    this.specialEnemies[index].bounds.y = randomBetween(height + (maxY - height >> 1), maxY);
                }
                else {
                    this.specialEnemies[index].bounds.y = randomBetween(height, (maxY - height >> 1) + height);
                }
            }
            else {
                this.specialEnemies[index].bounds.y = randomBetween(height, maxY);
            }
        }
        // Any living enemy that overlaps the pickup's box, enlarged by a third of the screen width
        // and height, pushes the pickup 60 px right and gives it that enemy's speed; each such
        // enemy adds another 60 px.
        final Rect rect = new Rect();
        for (int i = 0; i < GameScreen2.enemyCount; ++i) {
            if (this.enemies[i].health > 0) {
                rect.x = this.specialEnemies[index].bounds.x;
                rect.y = this.specialEnemies[index].bounds.y;
                rect.width = this.specialEnemies[index].bounds.width + Game.width / 3;
                rect.height = this.specialEnemies[index].bounds.height + Game.height / 3;
                if (this.intersects(this.enemies[i].bounds, rect)) {
                    this.specialEnemies[index].bounds.x += 60;
                    this.specialEnemies[index].speed = this.enemies[i].speed;
                }
            }
        }
    }
    
    /**
     * While a pickup plays its collect animation (state 3), it is pinned near the player: 10 px to
     * the left and 35 px up in theme 0, or 4 px up in the other theme.
     */
    void drawPickupEffect(final GraphicsContext g) {
        for (int i = 0; i < 1; ++i) {
            if (this.specialEnemies[i].state == 3) {
                this.specialEnemies[i].bounds.x = this.player.bounds.x - 10;
                if (Game.theme == 0) {
                    this.specialEnemies[i].bounds.y = this.player.bounds.y - 35;
                }
                else {
                    this.specialEnemies[i].bounds.y = this.player.bounds.y - 4;
                }
            }
            if (this.specialEnemies[i].state == 3 && this.specialEnemies[i].active) {
                this.hazardSprites.draw(g, Game.palette, false, this.specialEnemies[i].state, this.specialEnemies[i].frame, this.specialEnemies[i].bounds.x, this.specialEnemies[i].bounds.y, 1);
            }
        }
    }
    
    /**
     * Wraps the frame if it has run past the animation, draws the player offset by
     * Layout.playerOffsetX and playerOffsetY, and advances the power-up timer once per drawn
     * frame.
     */
    void drawPlayer(final GraphicsContext g) {
        try {
            if (this.player.frame >= this.player.sprites.animations[this.player.state].frameCount) {
                this.player.frame = 0;
            }
            this.player.sprites.draw(g, Game.palette, false, this.player.state, this.player.frame, this.player.bounds.x - Layout.playerOffsetX, this.player.bounds.y - Layout.playerOffsetY, 1);
            this.updatePowerTimer(g);
        }
        catch (Exception ex) {}
        g.setClip(0, 0, Game.width, Game.height);
    }
    
    /**
     * Draws Game.width copies of foregroundImage side by side from x 0, at y Game.height with
     * anchor 36.
     */
    public void drawForeground(final GraphicsContext g) {
        for (int i = 0; i < Game.width; ++i) {
            g.drawImage(this.foregroundImage, this.foregroundImage.getWidth() * i, Game.height, 36);
        }
    }
    
    /**
     * Scrolls the back strip 10 px per play frame using elapsedTicks, so it stands still outside
     * play. The strip is tiled across the screen 50 px above the top of ground image 0.
     */
    void drawBackStrip(final GraphicsContext g) {
        if (this.backStripImages[0] != null) {
            final int width = this.backStripImages[0].getWidth();
            final int start = -(this.elapsedTicks * 10 % width);
            final int top = Game.height - this.groundImages[0].getHeight() - 50;
            for (int i = start; i < Game.width; i += width) {
                g.drawImage(this.backStripImages[0], i, top, 20);
            }
        }
    }
    
    void drawFrontLayers(final GraphicsContext g) {
        for (int i = 0; i < 2; ++i) {
            g.drawImage(this.frontLayers[i].image, this.frontLayers[i].x, this.frontLayers[i].y, 20);
        }
    }
    
    /**
     * Draws the state 13 screen. Game.level has already advanced, so Game.level - 1 is the level
     * just finished. After boss levels 4 and 8 it shows endImage with text 80 or 81; otherwise it
     * shows levels completed, text 87 and the score. After a game over the soft keys offer two
     * choices.
     */
    void drawGameOver(final GraphicsContext g) {
        this.drawMenuBackground(g);
        g.setColor(2099026);
        g.fillRect(0, 0, Game.width, Game.height);
        this.app.font.setStyle(GameScreen.bodyGlyphs);
        if (Game.level - 1 != 4 && Game.level - 1 != 8) {
            this.app.font.drawString(g, "Levels Completed: " + (Game.level - 1), Game.width >> 1, (Game.height >> 1) - (this.app.font.getHeight() << 3), 17);
            final String text = GameScreen.texts.getText(87);
            this.app.textBox.setString(text, 5);
            this.app.textBox.draw(g, (Game.height >> 1) - (this.app.font.getHeight() << 2), true, 1);
            g.setClip(0, 0, Game.width, Game.height);
            this.app.font.drawString(g, "Your Score : " + Game.score, Game.width >> 1, Game.height >> 1, 17);
        }
        else {
            if (this.endImage == null) {
                if (Game.height <= 600) {
                    this.endImage = ResourceLoader.getImage(41984);
                }
                else {
                    this.endImage = ResourceLoader.getImage(5120);
                }
            }
            g.drawImage(this.endImage, Game.width >> 1, Game.height >> 1, 3);
            if (Game.level - 1 == 4) {
                this.textId = 80;
            }
            else if (Game.level - 1 == 8) {
                this.textId = 81;
            }
            this.app.textBox.setText(this.textId, (Layout.introBoxHeight - (Game.softKeyImage.getHeight() << 1)) / Game.lineHeight + 2);
            this.app.textBox.draw(g, Layout.textTop << 2, true, 1);
            g.setClip(0, 0, Game.width, Game.height);
        }
        g.setClip(0, 0, Game.width, Game.height);
        if (!Game.gameOver) {
            this.game.drawSoftKeys(42, -1, g, false);
        }
        else {
            this.game.drawSoftKeys(38, 7, g, false);
        }
        // The save runs on the second frame after levelFinished is set while flashFlag is clear.
        // flashFlag is left true afterwards, so a later finished level saves on its first frame.
        if (this.levelFinished) {
            if (this.flashFlag) {
                this.game.highScores.save();
                this.levelFinished = false;
                this.flashFlag = false;
            }
            this.flashFlag = true;
        }
        g.setClip(0, 0, Game.width, Game.height);
    }
}
