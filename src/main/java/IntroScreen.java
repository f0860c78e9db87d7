/*
 * Runs the intro as a stage machine driven by the static stage field. processInput reads keys,
 * pointer hover and taps each frame and advances or skips stages. renderFrame clears the 3D target
 * and draws the world only in stage 4, while paint draws the 2D layer and makes the timed stage
 * changes. Stages 0 to 2 show a tiled background with the start prompt or a logo, and fadeOut and
 * fadeIn pass between them, sharing fadeCounter and fadeTriggered. Stage 4 plays the world's intro
 * animation, then adds random lightning, rain and a blinking continue button once world.state
 * reaches 3. Leaving stage 5 sets exitRequested, so paint frees resources and switches the input
 * mode.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Intro screen scene: start prompt, Mobi3D logo, developer logo, 3D intro scene
 * with rain and lightning, and the story pages, joined by fade transitions.
 * State-based: stage 0=start prompt, 1=Mobi3D logo, 2=developer logo, 4=3D intro scene, 5=story.
 */
public final class IntroScreen extends BaseCanvas {
    /**
     * Static, so it keeps its value across instances; the constructor does not set it back to 0.
     * Stage 2 hands over directly to 4.
     */
    public static int stage = 0;
    /**
     * Sum of frameTime, added in processInput and set to 0 at every stage change; stages 1 and 2
     * leave after it passes 2000, and stage 4 uses it for the 3000 blink cycle.
     */
    private int timer = 0;

    // Image resources
    private Image mobiLogo = null;
    private Image devLogo = null;
    /**
     * A single 320×181 tile, drawn four times with mirror and rotate transforms to cover the
     * screen in stages 0 to 2.
     */
    private Image background = null;
    /**
     * On screens up to 250 tall these hold copies scaled by ImageUtil.scale; on taller ones, the
     * images as loaded.
     */
    private Image story1 = null;
    private Image story2 = null;
    private Image story3 = null;

    // Random white zig-zag lines: a main path and two branches, one x position per screen row
    private int[] boltMain;
    /**
     * -1 marks rows where a branch is absent; the draw loop skips those rows because -1 fails its
     * x >= 2 test.
     */
    private int[] boltBranch1;
    private int[] boltBranch2;

    // Falling rain drops; dropLimit is how many drops may become visible
    private int dropLimit;
    private int[] rainX;
    private int[] rainY;
    /**
     * Rows moved per frame, from 2 to 9.
     */
    private int[] rainSpeed;
    private int[] rainColor;
    /**
     * A drop turns true only when it wraps while its index is below dropLimit, and nothing here
     * turns it false again.
     */
    private boolean[] rainActive;

    // Fade transition
    private int[] fadeColors;   // black with rising alpha
    private int[] fadeBuffer;   // full-screen overlay pixels
    /**
     * Index into fadeColors, stepped by 2: fadeOut raises it 0, 2, …, 14 and fadeIn lowers 14 to
     * 2. Paint waits for 14 to change stage, and the start value 15 lies outside both until stage
     * 0 sets it to 0.
     */
    private int fadeCounter;
    /**
     * True while fading out; false lets stages 1 and 2 fade in.
     */
    private boolean fadeTriggered;

    // Story page (0-2)
    private int storyPage;
    /**
     * Checked at the end of paint; once set, releaseAssets and Input.setMode(1) run there.
     */
    private boolean exitRequested;

    public IntroScreen() {
        // Sixteen overlay colours. The helpers read only even indices, because fadeCounter moves
        // in steps of 2 from 0 or from 14.
        this.fadeColors = new int[] { 0, 285212672, 570425344, 855638016,
                1140850688, 1426063360, 1711276032, 1996488704,
                -2013265920, -1728053248, -1442840576, -1157627904,
                -872415232, -587202560, -301989888, -16777216 };
        this.fadeCounter = 15;
        this.fadeTriggered = false;
        this.storyPage = 0;
        // Allocated once and refilled with one colour on each fade step, then blended over the
        // whole screen by drawRGB with alpha processing on.
        this.fadeBuffer = new int[Config.screenWidth * Config.screenHeight];
        // Created here, but started only by key 64 or the right tap in stage 0, and at most once,
        // guarded by Config.soundStarted.
        Config.soundPlayer = new GameProgress();
        try {
            this.mobiLogo = Image.createImage("/7s_Mobi3D.png");
            this.devLogo = Image.createImage("/7s_dev_Logo.png");
            this.background = Image.createImage("/7s_dev_Logo1.png");
            // Screens over 250 pixels tall use the story images unchanged; smaller ones get scaled
            // copies.
            if (Config.screenHeight > 250) {
                this.story1 = Image.createImage("/7s_stroyImage1.png");
                this.story2 = Image.createImage("/7s_stroyImage2.png");
                this.story3 = Image.createImage("/7s_stroyImage3.png");
            } else {
                this.story1 = ImageUtil.scale(Image.createImage("/7s_stroyImage1.png"), 100, 40);
                this.story2 = ImageUtil.scale(Image.createImage("/7s_stroyImage2.png"), 100, 40);
                this.story3 = ImageUtil.scale(Image.createImage("/7s_stroyImage3.png"), 100, 40);
            }
        } catch (Exception e) {
            // A failed load is only printed; any image not yet assigned stays null.
            System.out.println("Error: " + e);
        }
        camera.setPerspective(61.928f, 0.1f, 2000.0f);
        // An existing world is reused, and load(0) is called on it in either case.
        if (world == null) {
            world = new GameWorld();
        }
        world.load(0);
        background3D.setColor(3540229);
        background3D.setColorClearEnable(true);
        startTime = System.currentTimeMillis();
    }

    @Override
    public final void handleKey(int i) {
        // Only -22 and -7 act, and only in stage 4 before the animation reaches 19800. They jump
        // GameWorld.animTime to INTRO_END, the same skip that key 64 and the right tap perform.
        switch (i) {
            case -22:
            case -7:
                if (IntroScreen.stage == 4 && GameWorld.animTime < 19800) {
                    GameWorld.animTime = GameWorld.INTRO_END;
                }
                return;
        }
    }

    @Override
    public final void onEnter() {
    }

    @Override
    public final void processInput() {
        // The timer advances before any input is handled, so a stage change below that sets timer
        // to 0 drops this frame's time.
        this.timer += frameTime;
        if (IntroScreen.stage == 4) {
            // world.update runs only in stage 4.
            world.update(0);
        }
        // Key codes arrive through Input.keyCode and are cleared after this switch, so each one is
        // handled in one frame only.
        switch (Input.keyCode) {
            case 16:
                if (IntroScreen.stage == 4) {
                    // The state 3 test runs before the state 2 test. A press in state 2 only ends
                    // the animation and moves to state 3, and a second press reaches the story; in
                    // the other order one press would go straight through. intro.time > 1000 stops
                    // a press right at the start from skipping.
                    if (world.state == 3) {
                        this.fadeTriggered = false;
                        this.timer = 0;
                        game.barHeight = 80;
                        if (Input.highlight > 0) {
                            Input.highlight = 0;
                        }
                        IntroScreen.stage = 5;
                    }
                    if (world.state == 2 && world.intro.time > 1000) {
                        GameWorld.animTime = GameWorld.INTRO_END;
                        // animate(6400) poses the intro scene at time 6400; while state is 3,
                        // paint re-poses it at 6399 every frame.
                        world.intro.root.animate(6400);
                        world.state = 3;
                    }
                }
                break;
            case 32:
                // Starting a fade sets fadeCounter to 0; paint then runs fadeOut each frame and
                // switches to stage 1 when the counter reaches 14.
                if (IntroScreen.stage == 0 && !this.fadeTriggered) {
                    this.fadeTriggered = true;
                    this.fadeCounter = 0;
                    this.timer = 0;
                }
                break;
            case 64:
                // Key 64 and the right tap also call soundPlayer.start(), while key 32 and the
                // left tap only start the fade. The soundStarted flag lets start() run at most
                // once.
                if (IntroScreen.stage == 0 && !this.fadeTriggered) {
                    if (!Config.soundStarted) {
                        Config.soundStarted = true;
                        Config.soundPlayer.start();
                    }
                    this.fadeTriggered = true;
                    this.fadeCounter = 0;
                    this.timer = 0;
                } else if (IntroScreen.stage == 5) {
                    this.exitRequested = true;
                    if (Input.highlight > 0) {
                        Input.highlight = 0;
                    }
                } else if (IntroScreen.stage == 4 && GameWorld.animTime < 19800) {
                    if (Input.highlight > 0) {
                        Input.highlight = 0;
                    }
                    GameWorld.animTime = GameWorld.INTRO_END;
                }
                break;
        }
        Input.keyCode = 0;
        // Hover highlight is 1 for the bottom-left 50×60 corner and 2 for the bottom-right one.
        // Each is set only while highlight is 0, so the first area that matches keeps it until an
        // action sets it back to 0.
        if (Config.pointerX > 0 && Config.pointerX < 50 && Config.pointerY > Config.screenHeight - 60 && Config.pointerY < Config.screenHeight && Input.highlight == 0) {
            Input.highlight = 1;
        }
        if (Config.pointerX > Config.screenWidth - 50 && Config.pointerX < Config.screenWidth && Config.pointerY > Config.screenHeight - 60 && Config.pointerY < Config.screenHeight && Input.highlight == 0) {
            Input.highlight = 2;
        }
        // Highlight 3 marks the stage's central control: the start prompt in stage 0, the continue
        // button once world.state is 3 in stage 4, and the page title in stage 5. The corner tests
        // above run first, so they take precedence.
        switch (IntroScreen.stage) {
            case 0:
                // On a 240×320 screen the prompt area spans half of boldWidth(15) either side of x
                // 120, with y from 120 to 200.
                if (Config.pointerX > (Config.screenWidth >> 1) - (text.boldWidth(15) >> 1) && Config.pointerX < (Config.screenWidth >> 1) + (text.boldWidth(15) >> 1) && Config.pointerY > (Config.screenHeight >> 1) - 40 && Config.pointerY < (Config.screenHeight >> 1) + 40 && Input.highlight == 0) {
                    Input.highlight = 3;
                    break;
                }
                break;
            case 4:
                if (world.state == 3 && Config.pointerX > (Config.screenWidth >> 1) - (text.boldWidth(9) >> 1) + 30 && Config.pointerX < (Config.screenWidth >> 1) + (text.boldWidth(9) >> 1) + 30 && Config.pointerY > Config.screenHeight - 60 && Config.pointerY < Config.screenHeight && Input.highlight == 0) {
                    Input.highlight = 3;
                    break;
                }
                break;
            case 5:
                if (Config.pointerX > (Config.screenWidth >> 1) - (text.boldWidth(56 + storyPage) >> 1) && Config.pointerX < (Config.screenWidth >> 1) + (text.boldWidth(56 + storyPage) >> 1) && Config.pointerY > 2 && Config.pointerY < 60 && Input.highlight == 0) {
                    Input.highlight = 3;
                    break;
                }
                break;
        }
        // Right corner: x from width-50 to width, y from height-60 to height. Inside it, stage 0
        // starts the fade and the sound, and the nested test handles the stage 5 exit and the
        // stage 4 skip; both need Input.rightTapped.
        if (Config.pressX >= Config.screenWidth - 50 && Config.pressX <= Config.screenWidth && Config.pressY >= Config.screenHeight - 60 && Config.pressY <= Config.screenHeight) {
            if (IntroScreen.stage == 0 && !this.fadeTriggered && Input.rightTapped) {
                if (!Config.soundStarted) {
                    Config.soundStarted = true;
                    Config.soundPlayer.start();
                }
                this.fadeTriggered = true;
                this.fadeCounter = 0;
                this.timer = 0;
                // Setting pressX and pressY to -1 makes the later region checks in this update fail,
                // so one tap triggers at most one action. It also stops the stage 0 glow for that
                // tap.
                Config.pressX = -1;
                Config.pressY = -1;
                if (Input.highlight > 0) {
                    Input.highlight = 0;
                }
                Input.rightTapped = false;
            }
            // Nested in the corner test, so a press must pass both. After stage 0 has set pressX
            // to -1 it fails, and rightTapped is cleared here whether or not a stage matched.
            if (Config.pressX >= Config.screenWidth - (5 + text.boldWidth(14)) && Config.pressX <= Config.screenWidth && Config.pressY >= Config.screenHeight - 80 && Config.pressY <= Config.screenHeight && Input.rightTapped) {
                if (IntroScreen.stage == 5) {
                    // world.finished is set only on this tap exit, not by key 64 or by the end of
                    // the last page.
                    world.finished = true;
                    this.exitRequested = true;
                    if (Input.highlight > 0) {
                        Input.highlight = 0;
                    }
                    Config.pressX = -1;
                    Config.pressY = -1;
                } else if (IntroScreen.stage == 4 && GameWorld.animTime < 19800) {
                    GameWorld.animTime = GameWorld.INTRO_END;
                    if (Input.highlight > 0) {
                        Input.highlight = 0;
                    }
                    Config.pressX = -1;
                    Config.pressY = -1;
                }
                Input.rightTapped = false;
            }
        }
        // Left corner, 52 rows high to match the left button drawn at height-52. A tap here clears
        // highlight and leftTapped in any stage, but acts only in stage 0.
        if (Config.pressX >= 0 && Config.pressX <= 50 && Config.pressY >= Config.screenHeight - 52 && Config.pressY <= Config.screenHeight && Input.leftTapped) {
            if (IntroScreen.stage == 0 && !this.fadeTriggered) {
                this.fadeTriggered = true;
                this.fadeCounter = 0;
                this.timer = 0;
                Config.pressX = -1;
                Config.pressY = -1;
            }
            if (Input.highlight > 0) {
                Input.highlight = 0;
            }
            Input.leftTapped = false;
        }
        // Centre tap on the continue button, with the same bounds as the button drawn in stage 4.
        // It repeats the key 16 logic in the same order, and selectPressed is cleared whenever a
        // press lands inside, in any stage.
        if (Config.pressX >= (Config.screenWidth >> 1) - (text.boldWidth(9) >> 1) + 30 && Config.pressX <= (Config.screenWidth >> 1) + (text.boldWidth(9) >> 1) + 30 && Config.pressY >= Config.screenHeight - 60 && Config.pressY <= Config.screenHeight && Input.selectPressed) {
            if (IntroScreen.stage == 4) {
                if (world.state == 3) {
                    this.fadeTriggered = false;
                    this.timer = 0;
                    game.barHeight = 80;
                    if (Input.highlight > 0) {
                        Input.highlight = 0;
                    }
                    IntroScreen.stage = 5;
                    Config.pressX = -1;
                    Config.pressY = -1;
                }
                if (world.state == 2 && world.intro.time > 1000) {
                    GameWorld.animTime = GameWorld.INTRO_END;
                    world.intro.root.animate(6400);
                    world.state = 3;
                    if (Input.highlight > 0) {
                        Input.highlight = 0;
                    }
                    Config.pressX = -1;
                    Config.pressY = -1;
                }
            }
            Input.selectPressed = false;
        }
    }

    @Override
    public final void renderFrame() {
        try {
            // bindTarget and releaseTarget must pair; the finally block releases even if clearing
            // or rendering throws, and errors are only printed.
            g3d.bindTarget(graphics);
            g3d.clear(background3D);
            if (IntroScreen.stage == 4) {
                world.render();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            g3d.releaseTarget();
        }
    }

    @Override
    public final void paint() {
        // The fade- and timer-driven stage changes happen here in paint, after drawing, not in
        // processInput.
        switch (IntroScreen.stage) {
            case 0:
                // The tile fills the four corners: mirrored at top-left, plain at top-right (x =
                // width-320), rotated 180° at bottom-left and mirrored and rotated at
                // bottom-right. On a 240-wide screen the top-right copy starts at x = -80.
                graphics.drawRegion(background, 0, 0, 320, 181, Sprite.TRANS_MIRROR, 0, 0, 0);
                graphics.drawImage(background, Config.screenWidth - 320, 0, 0);
                graphics.drawRegion(background, 0, 0, 320, 181, Sprite.TRANS_ROT180, 0, Config.screenHeight - 181, 0);
                graphics.drawRegion(background, 0, 0, 320, 181, Sprite.TRANS_MIRROR_ROT180, Config.screenWidth - 320, Config.screenHeight - 181, 0);
                GameScreen.drawPanelAt(game.frameTile, game.frameLeft, game.frameRight, (Config.screenHeight >> 1) - 22, 1, Config.screenWidth >> 2);
                text.drawPlain(15, (Config.screenWidth >> 1) - (text.boldWidth(15) >> 1) + 8, (Config.screenHeight >> 1) - 10);
                // The right button comes from sheet column x 50 and the left from column 0, both
                // 50×50 and 52 rows above the bottom.
                graphics.drawRegion(game.buttonSheet, 50, 0, 50, 50, Sprite.TRANS_NONE, Config.screenWidth - 50, Config.screenHeight - 52, 0);
                graphics.drawRegion(game.buttonSheet, 0, 0, 50, 50, Sprite.TRANS_NONE, 0, Config.screenHeight - 52, 0);
                // fadeOut runs before the stage test, so the frame that reaches 14 still draws the
                // darkest overlay reached before switching.
                if (this.fadeTriggered && this.fadeCounter < 15) {
                    fadeOut();
                }
                if (this.fadeTriggered && this.fadeCounter == 14) {
                    IntroScreen.stage = 1;
                    this.timer = 0;
                    this.fadeTriggered = false;
                    if (Input.highlight > 0) {
                        Input.highlight = 0;
                    }
                }
                break;
            case 1:
                graphics.drawRegion(background, 0, 0, 320, 181, Sprite.TRANS_MIRROR, 0, 0, 0);
                graphics.drawImage(background, Config.screenWidth - 320, 0, 0);
                graphics.drawRegion(background, 0, 0, 320, 181, Sprite.TRANS_ROT180, 0, Config.screenHeight - 181, 0);
                graphics.drawRegion(background, 0, 0, 320, 181, Sprite.TRANS_MIRROR_ROT180, Config.screenWidth - 320, Config.screenHeight - 181, 0);
                graphics.drawImage(mobiLogo, (Config.screenWidth >> 1) - 137, (Config.screenHeight >> 1) - 56, 0);
                // On entry fadeCounter is 14 and fadeTriggered false, so fadeIn lowers it to 2
                // over six frames. Both branches then stay idle until timer passes 2000, and
                // fadeOut climbs from 2 to 14 in six more frames.
                if (!this.fadeTriggered && this.fadeCounter > 0) {
                    fadeIn();
                } else if (this.fadeTriggered && this.fadeCounter < 15) {
                    fadeOut();
                }
                // Set again on every frame after 2000, which starts the fade-out that ends at 14
                // and moves on.
                if (this.timer > 2000) {
                    this.fadeTriggered = true;
                }
                if (this.fadeTriggered && this.fadeCounter == 14) {
                    IntroScreen.stage = 2;
                    this.timer = 0;
                    this.fadeTriggered = false;
                    if (Input.highlight > 0) {
                        Input.highlight = 0;
                    }
                }
                break;
            case 2:
                graphics.drawRegion(background, 0, 0, 320, 181, Sprite.TRANS_MIRROR, 0, 0, 0);
                graphics.drawImage(background, Config.screenWidth - 320, 0, 0);
                graphics.drawRegion(background, 0, 0, 320, 181, Sprite.TRANS_ROT180, 0, Config.screenHeight - 181, 0);
                graphics.drawRegion(background, 0, 0, 320, 181, Sprite.TRANS_MIRROR_ROT180, Config.screenWidth - 320, Config.screenHeight - 181, 0);
                graphics.drawImage(devLogo, (Config.screenWidth >> 1) - 96, (Config.screenHeight >> 1) - 117, 0);
                if (!this.fadeTriggered && this.fadeCounter > 0) {
                    fadeIn();
                } else if (this.fadeTriggered && this.fadeCounter < 15) {
                    fadeOut();
                }
                if (this.timer > 2000) {
                    this.fadeTriggered = true;
                }
                if (this.fadeTriggered && this.fadeCounter == 14) {
                    // The stage 4 arrays are built on the switch frame: one bolt entry per screen
                    // row, and rain pools of 2 × width drops.
                    this.boltMain = new int[Config.screenHeight];
                    this.boltBranch1 = new int[Config.screenHeight];
                    this.boltBranch2 = new int[Config.screenHeight];
                    this.dropLimit = 0;
                    // Drops are sized 2 × screenWidth, but dropLimit's cap keeps only a small part
                    // of them ever visible.
                    this.rainX = new int[Config.screenWidth << 1];
                    this.rainSpeed = new int[Config.screenWidth << 1];
                    this.rainY = new int[Config.screenWidth << 1];
                    this.rainColor = new int[Config.screenWidth << 1];
                    this.rainActive = new boolean[Config.screenWidth << 1];
                    for (int i = 0; i < Config.screenWidth << 1; i++) {
                        // Speed 2 to 9, x 0 to width-1, y 0 to height-1; Math.abs is needed
                        // because % keeps the sign of the negative random value.
                        this.rainSpeed[i] = 2 + Math.abs(Config.random.nextInt() % 8);
                        this.rainX[i] = Math.abs(Config.random.nextInt() % Config.screenWidth);
                        this.rainY[i] = Math.abs(Config.random.nextInt() % Config.screenHeight);
                        this.rainColor[i] = 17 | -(64 + Math.abs(Config.random.nextInt() % 64));
                        // All drops start hidden and appear only after wrapping in paint.
                        this.rainActive[i] = false;
                    }
                    IntroScreen.stage = 4;
                    this.timer = 0;
                    this.fadeTriggered = false;
                    if (Input.highlight > 0) {
                        Input.highlight = 0;
                    }
                }
                break;
            case 4:
                // The skip button shows only until the animation reaches 19800. Its box must stay
                // in step with the right-side tap area in processInput.
                if (GameWorld.animTime < 19800) {
                    graphics.setColor(16771656);
                    // Example: with boldWidth(14) = 40 on a 240-wide screen, the outline starts at
                    // x 240-40-12 = 188 and is 46 wide.
                    graphics.drawRoundRect((Config.screenWidth - text.boldWidth(14)) - 8 - 4, (Config.screenHeight - 36) - 2, text.boldWidth(14) + 6, 29, 20, 20);
                    graphics.setColor(12585992);
                    graphics.fillRoundRect(((Config.screenWidth - text.boldWidth(14)) - 8) - 3 + 1, (Config.screenHeight - 36) - 2 + 1, text.boldWidth(14) + 4, 28, 20, 20);
                    text.drawBold(14, Config.screenWidth - text.boldWidth(14) - 8, Config.screenHeight - 36);
                }
                // The code below runs only after the animation ends (state 3). The camera is
                // re-posed at INTRO_END and the intro root held at 6399 every frame.
                if (world.state == 3) {
                    GameWorld.animTime = GameWorld.INTRO_END;
                    world.camera.animate(GameWorld.animTime);
                    world.camera.getCompositeTransform(world.cameraTransform);
                    // The aspect ratio is width over height as floats; 240×320 gives 0.75.
                    world.camera.setPerspective(60.0f, (float) Config.screenWidth / Config.screenHeight, 0.1f, 20000.0f);
                    g3d.setCamera(world.camera, world.cameraTransform);
                    world.intro.root.animate(6399);
                    // About 12% of frames draw a bolt: abs(nextInt % 100) is 0 to 99, and 12 of
                    // those values pass. Nothing carries over between frames, so the bolt
                    // flickers.
                    if (Math.abs(Config.random.nextInt() % 100) < 12) {
                        this.boltMain[0] = Math.abs(Config.random.nextInt() % Config.screenWidth);
                        this.boltBranch1[0] = this.boltMain[0];
                        this.boltBranch2[0] = this.boltMain[0];
                        // branchStart is 2 to height-1, so row-2 in the branch loops is never
                        // below branchStart-1. branchEnd adds 1 to about height/2; rows from
                        // branchEnd on are cleared, or none are if it lies past the last row.
                        int branchStart = Math.abs(Config.random.nextInt() % (Config.screenHeight - 2)) + 2;
                        int branchEnd = branchStart + (Math.abs(Config.random.nextInt() % Config.screenHeight) >> 1) + 1;
                        for (int row = 1; row < Config.screenHeight; row++) {
                            // abs(nextInt % 10) > 5 is true for 6 to 9, four values out of ten, so
                            // the main path steps right with 40% chance and left with 60% on each
                            // row.
                            if (Math.abs(Config.random.nextInt() % 10) > 5) {
                                this.boltMain[row] = this.boltMain[row - 1] + 1;
                            } else {
                                this.boltMain[row] = this.boltMain[row - 1] - 1;
                            }
                            this.boltBranch1[row] = -1;
                            this.boltBranch2[row] = -1;
                        }
                        // Each branch forks from the main path at branchStart. The row before it
                        // holds -1, so the first comparison normally takes the right-leaning rule.
                        this.boltBranch1[branchStart] = this.boltMain[branchStart];
                        for (int row = branchStart + 1; row < Config.screenHeight; row++) {
                            // After a left step the branch steps left (40%) or goes straight;
                            // otherwise it goes straight (40%) or steps right. A branch keeps
                            // moving left only through unbroken left steps, and any straight step
                            // returns it to the right-leaning rule.
                            if (this.boltBranch1[row - 2] > this.boltBranch1[row - 1]) {
                                this.boltBranch1[row] = this.boltBranch1[row - 1] + (Math.abs(Config.random.nextInt() % 10) > 5 ? -1 : 0);
                            } else {
                                this.boltBranch1[row] = this.boltBranch1[row - 1] + (Math.abs(Config.random.nextInt() % 10) > 5 ? 0 : 1);
                            }
                        }
                        this.boltBranch2[branchStart] = this.boltMain[branchStart];
                        for (int row = branchStart + 1; row < Config.screenHeight; row++) {
                            if (this.boltBranch2[row - 2] > this.boltBranch2[row - 1]) {
                                this.boltBranch2[row] = this.boltBranch2[row - 1] + (Math.abs(Config.random.nextInt() % 10) > 5 ? -1 : 0);
                            } else {
                                this.boltBranch2[row] = this.boltBranch2[row - 1] + (Math.abs(Config.random.nextInt() % 10) > 5 ? 0 : 1);
                            }
                        }
                        for (int row = branchEnd; row < Config.screenHeight; row++) {
                            this.boltBranch1[row] = -1;
                            this.boltBranch2[row] = -1;
                        }
                        // Each row draws two white points, one pixel either side of the path but
                        // not the path pixel itself. The 2 to width-3 test keeps both on screen
                        // and skips rows holding -1; row 0 is never drawn.
                        for (int row = 1; row < Config.screenHeight; row++) {
                            if (this.boltMain[row] >= 2 && this.boltMain[row] < Config.screenWidth - 2) {
                                graphics.setColor(-1);
                                graphics.drawLine(this.boltMain[row] - 1, row, this.boltMain[row] - 1, row);
                                graphics.drawLine(this.boltMain[row] + 1, row, this.boltMain[row] + 1, row);
                            }
                            if (this.boltBranch1[row] >= 2 && this.boltBranch1[row] < Config.screenWidth - 2) {
                                graphics.setColor(-1);
                                graphics.drawLine(this.boltBranch1[row] - 1, row, this.boltBranch1[row] - 1, row);
                                graphics.drawLine(this.boltBranch1[row] + 1, row, this.boltBranch1[row] + 1, row);
                            }
                            if (this.boltBranch2[row] >= 2 && this.boltBranch2[row] < Config.screenWidth - 2) {
                                graphics.setColor(-1);
                                graphics.drawLine(this.boltBranch2[row] - 1, row, this.boltBranch2[row] - 1, row);
                                graphics.drawLine(this.boltBranch2[row] + 1, row, this.boltBranch2[row] + 1, row);
                            }
                        }
                    }
                    this.dropLimit += 2;
                    // dropLimit grows by 2 per frame up to screenWidth/2. With width 240 the cap
                    // is 120, so even indices 0..118 can show, which is 60 drops at most.
                    this.dropLimit = this.dropLimit > (Config.screenWidth >> 1) ? Config.screenWidth >> 1 : this.dropLimit;
                    // Even drops are moved, wrapped and drawn. The odd loop below moves and wraps
                    // odd drops but never draws them, so only the even half is ever seen.
                    for (int drop = 0; drop < Config.screenWidth << 1; drop += 2) {
                        this.rainY[drop] = this.rainY[drop] + this.rainSpeed[drop];
                        if (this.rainY[drop] >= Config.screenHeight) {
                            // A drop turns visible only when it wraps past the bottom and its
                            // index is below dropLimit. Visible drops therefore always enter from
                            // row 0, and the rain thickens as dropLimit grows.
                            if (drop < this.dropLimit) {
                                this.rainActive[drop] = true;
                            }
                            // Wrapping to row 0 drops the overshoot, so every drop restarts
                            // exactly at the top.
                            this.rainY[drop] = 0;
                        }
                        if (this.rainActive[drop]) {
                            graphics.setColor(this.rainColor[drop]);
                            // Each visible drop is a 1×3 rectangle at its fixed x.
                            graphics.fillRect(this.rainX[drop], this.rainY[drop], 1, 3);
                        }
                    }
                    for (int drop = 1; drop < Config.screenWidth << 1; drop += 2) {
                        this.rainY[drop] = this.rainY[drop] + this.rainSpeed[drop];
                        if (this.rainY[drop] >= Config.screenHeight) {
                            if (drop < this.dropLimit) {
                                this.rainActive[drop] = true;
                            }
                            this.rainY[drop] = 0;
                        }
                    }
                    // the continue button blinks: shown for 2 s, hidden until 3 s
                    if (this.timer < 2000) {
                        graphics.setColor(16771656);
                        // Centred plus 30 px. The hover and centre-tap areas in processInput use the
                        // same bounds, so change them together.
                        graphics.drawRoundRect(((Config.screenWidth >> 1) - (text.boldWidth(9) >> 1)) + 30 - 4, (Config.screenHeight - 36) - 2, text.boldWidth(9) + 6, 29, 20, 20);
                        graphics.setColor(12585992);
                        graphics.fillRoundRect(((Config.screenWidth >> 1) - (text.boldWidth(9) >> 1)) + 30 - 3 + 1, (Config.screenHeight - 36) - 2 + 1, text.boldWidth(9) + 4, 28, 20, 20);
                        text.drawBold(9, ((Config.screenWidth >> 1) - (text.boldWidth(9) >> 1)) + 30, Config.screenHeight - 36);
                    } else if (this.timer > 3000) {
                        this.timer = 0;
                    }
                }
                break;
            case 5:
                // game.scrollFinished advances pages 0 → 1 → 2, clearing the flag each time; when
                // page 2 finishes, exit is requested instead.
                if (game.scrollFinished) {
                    if (this.storyPage < 2) {
                        this.storyPage++;
                        game.scrollFinished = false;
                    } else {
                        this.fadeTriggered = false;
                        this.timer = 0;
                        this.exitRequested = true;
                    }
                }
                if (Config.screenHeight > 250) {
                    // The text top is height/2 + height/8 + height/32 - 33; for height 320 that is
                    // 160+40+10-33 = 177. Screens over 250 tall pass 118 and 2, others 80 and 1.
                    game.drawScrollingText(28 + this.storyPage, (((Config.screenHeight >> 1) + (Config.screenHeight >> 3)) + (Config.screenHeight >> 5)) - 33, 118, 2, 1);
                } else {
                    game.drawScrollingText(28 + this.storyPage, (((Config.screenHeight >> 1) + (Config.screenHeight >> 3)) + (Config.screenHeight >> 5)) - 33, 80, 1, 1);
                }
                if (this.storyPage == 0) {
                    // Centred by the image's own width, with the top at height/8 + 10, which is 50
                    // for height 320.
                    graphics.drawImage(story1, (Config.screenWidth >> 1) - (story1.getWidth() >> 1), (Config.screenHeight >> 3) + 10, 0);
                } else if (this.storyPage == 1) {
                    graphics.drawImage(story2, (Config.screenWidth >> 1) - (story2.getWidth() >> 1), (Config.screenHeight >> 3) + 10, 0);
                } else if (this.storyPage == 2) {
                    graphics.drawImage(story3, (Config.screenWidth >> 1) - (story3.getWidth() >> 1), (Config.screenHeight >> 3) + 10, 0);
                }
                game.drawBar(0, Config.screenWidth >> 2);
                // The title id follows the page, 56 to 58. The stage 5 hover test uses the same
                // width with y 2 to 60.
                text.drawBold(56 + this.storyPage, (Config.screenWidth >> 1) - (text.boldWidth(56 + this.storyPage) >> 1), 10);
                graphics.setColor(16771656);
                // The exit button sits 32 rows above the bottom, left of the right edge by
                // boldWidth(14) + 10; the tap that acts on it is the nested right-corner test in
                // processInput.
                graphics.drawRoundRect(((Config.screenWidth - text.boldWidth(14)) - 10) - 4, (Config.screenHeight - 32) - 2, text.boldWidth(14) + 6, 29, 20, 20);
                graphics.setColor(12585992);
                graphics.fillRoundRect(((Config.screenWidth - text.boldWidth(14)) - 10) - 3 + 1, (Config.screenHeight - 32) - 2 + 1, text.boldWidth(14) + 4, 28, 20, 20);
                text.drawBold(14, (Config.screenWidth - text.boldWidth(14)) - 10, Config.screenHeight - 32);
                break;
        }
        // Pressed overlays show only in stage 0 when game.hasPointer is set. They follow the raw
        // press position, so one appears while a press stays inside a button's box.
        if (game.hasPointer && IntroScreen.stage == 0) {
            if (Config.pressX >= Config.screenWidth - 50 && Config.pressX <= Config.screenWidth && Config.pressY >= Config.screenHeight - 60 && Config.pressY <= Config.screenHeight) {
                graphics.drawImage(game.pressedOverlay, Config.screenWidth - 50, Config.screenHeight - 52, 0);
            }
            if (Config.pressX >= 0 && Config.pressX <= 50 && Config.pressY >= Config.screenHeight - 52 && Config.pressY <= Config.screenHeight) {
                graphics.drawImage(game.pressedOverlay, 0, Config.screenHeight - 52, 0);
            }
            if (Config.pressX >= Config.screenWidth - 55 && Config.pressX <= Config.screenWidth && Config.pressY >= Config.screenHeight - 60 && Config.pressY <= Config.screenHeight) {
                graphics.drawImage(game.pressedOverlay, Config.screenWidth - 46, (Config.screenHeight - 60) + 12, 0);
            }
        }
        // Resources are released before switching screens, because stages 4 and 5 and the fades
        // use what releaseAssets clears.
        if (this.exitRequested) {
            releaseAssets();
            Input.setMode(1);
        }
    }

    /**
     * Each call lowers fadeCounter by 2 and blends that colour over the screen. It stops at 2, so
     * fadeColors[2] is the last overlay drawn and later frames draw none.
     */
    private void fadeIn() {
        if (!this.fadeTriggered && this.fadeCounter > 2) {
            this.fadeCounter -= 2;
            for (int i = 0; i < Config.screenWidth * Config.screenHeight; i++) {
                this.fadeBuffer[i] = this.fadeColors[this.fadeCounter];
            }
            graphics.drawRGB(this.fadeBuffer, 0, Config.screenWidth, 0, 0, Config.screenWidth, Config.screenHeight, true);
        }
    }

    /**
     * Each call raises fadeCounter by 2, up to 14, and covers the screen with that colour.
     * Starting from 0 it takes seven calls, and paint switches stage on the frame that reaches 14.
     */
    private void fadeOut() {
        if (this.fadeTriggered && this.fadeCounter < 14) {
            this.fadeCounter += 2;
            // The loop fills all width × height entries, which is exactly the size the constructor
            // gave the buffer.
            for (int i = 0; i < Config.screenWidth * Config.screenHeight; i++) {
                this.fadeBuffer[i] = this.fadeColors[this.fadeCounter];
            }
            graphics.drawRGB(this.fadeBuffer, 0, Config.screenWidth, 0, 0, Config.screenWidth, Config.screenHeight, true);
        }
    }

    @Override
    public final void releaseAssets() {
        this.mobiLogo = null;
        this.devLogo = null;
        this.story1 = null;
        this.boltMain = null;
        this.boltBranch1 = null;
        this.boltBranch2 = null;
        this.rainX = null;
        this.rainY = null;
        this.rainSpeed = null;
        this.rainColor = null;
        this.rainActive = null;
        this.fadeColors = null;
        this.fadeBuffer = null;
        // Only the intro part of the shared world is cleared; the world object itself stays.
        world.intro = null;
        ImageUtil.release(5);
        System.gc();
    }

    @Override
    public final void onExit() {
    }
}
