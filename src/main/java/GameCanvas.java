/*
 * Runs the game on its own thread, started by the MIDlet. run() sets up music, touch input, menu
 * and game, then loops once per frame: it updates the timers, passes input to the active screen
 * and waits until paint has drawn the frame. A screen change is either immediate or goes through
 * the loading screen. In the second case changeScreen records the target, paint draws the black
 * loading frame and sets loadingDrawn, and the loop then unloads the old screen and loads the new
 * one. Key events arrive on the UI thread, are buffered under the canvas lock and are consumed by
 * the loop.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * <p>
 * The main canvas of the game. It runs the game loop on a 360x640 screen and
 * passes input and painting to the current screen.
 * </p>
 */
public final class GameCanvas extends Canvas
    implements SoundTracks, Runnable {
     
    /**
     * Play time taken right after the loading switch; compared with playTime only when timed is
     * set.
     */
    private static long markTime;

    /**
     * Set by the constructor so other classes can reach the running canvas.
     */
    public static GameCanvas instance = null;

    public static BitmapFont smallFont = null;

    public static BitmapFont largeFont = null;

    /**
     * Screen to unload once the loading frame has been drawn; set only by a deferred changeScreen.
     */
    private int previousScreen;

    private int nextScreen;

    public Midlet midlet = null;

    /**
     * Starts on the splash screen; run() also switches to it immediately before the loop begins.
     */
    private int screen = 3;

    /**
     * Set by paint after the loading frame is drawn, so the slow unload and load happen only once
     * that frame is visible.
     */
    private boolean loadingDrawn = false;

    /**
     * Makes the unload and load of a deferred switch run once per loading screen, although the
     * loop passes that branch on every frame.
     */
    private boolean loadingSwitched = false;

    private boolean timed = false;

    /**
     * The value 2147483642 marks "no key" for pendingPress, pendingRelease and heldKey.
     */
    private int pendingPress = 2147483642;

    private int pendingRelease = 2147483642;

    /**
     * While a key is held, keyPressed ignores new presses; the field is cleared only when the loop
     * consumes the matching release.
     */
    public int heldKey = 2147483642;

    private boolean running = false;

    private int lastTick = 0;

    /**
     * Milliseconds since lastTick that have been counted so far; updateTimers splits each new
     * slice into playTime or pauseTime.
     */
    private int totalTime = 0;

    public int playTime = 0;

    private int pauseTime = 0;

    private boolean paused = false;

    /**
     * Lets only the first resumeGame after a pause take effect; pauseGame clears it.
     */
    private boolean resumeQueued = false;

    /**
     * Cleared before repaint and set by paint; the loop waits on it, so the frame rate follows
     * painting.
     */
    private boolean frameReady = false;

    private Splash splash = null;

    private Menu menu = null;

    private Game game = null;

    /**
     * True while the width is not 360; paint then shows the turn-the-device message and the game
     * stays paused.
     */
    private boolean wrongSize = false;


    public GameCanvas(Midlet midlet) {
        instance = this;
        this.midlet = midlet;
        Obj_s.loadStrings();
        menu = new Menu();
        game = new Game();
        splash = new Splash();

        smallFont = new BitmapFont("font.obj", "font_1.png",(char)33,0,0,false,true);
        largeFont = new BitmapFont("font.obj", "font_2.png",(char)33,0,0,false,false);
        // getGlyphIndex serves as the line height in paint and TextRenderer, so this adds 6 pixels
        // of line spacing to the large font.
        largeFont.setGlyphIndex(largeFont.getGlyphIndex() + 6);
    }

    public final void run() {
        this.setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);

        running = true;
        // The cast truncates, but updateTimers does all of its arithmetic in int, so the
        // differences still come out right when the value wraps.
        lastTick = (int) System.currentTimeMillis();
        pauseTime = 0;

        playTime = totalTime = 0;

        Music.init( SoundTracks.tracks.length );

        // the first track loops forever, the others play once
        for (int i = 0; i < SoundTracks.tracks.length; i++) {
            Music.add(("/"+SoundTracks.tracks[i]), 0,(i == 0x00000000)?-1:1);
        }

        // Music.play does nothing while music is disabled, so no track starts until it is enabled.
        Music.setEnabled( false );

        TouchGrid.init();
        updateTimers();
        menu.initialize();
        game.init();
        System.out.println("m_gameProcess.Init()");
        // 0: menu, 2: loading, 3: splash, 4: game
        changeScreen(3,true,false);
        while(running)
        {
            try
            {
                // Runs only after paint has shown the loading frame. The first pass swaps the
                // screens; later passes wait for the switch condition.
                if(screen == 2 && loadingDrawn )
                {
                    if(!loadingSwitched)
                    {
                        loadingSwitched = true;
                        exitScreen( previousScreen );
                        enterScreen( nextScreen );
                        updateTimers();

                        markTime = playTime;
                    }
                    updateTimers();
                    // timed is false after every deferred changeScreen, so the switch happens once
                    // more than 2000 ms have passed since run started.
                    if(!timed && totalTime > 2000 )
                    {
                        screen = nextScreen;
                    }
                    if(timed && playTime - markTime > 2000 )
                    {
                        screen = nextScreen;
                    }
                }

                updateTimers();
                game.time = playTime;
                // Touch cells are computed before any screen reads them and reset at the end of
                // the frame, so each touch event is seen for one frame.
                TouchGrid.computeCells();
                if ( menu != null && screen == 0 )
                {
                    menu.handleKeys();
                }
                if ( menu != null && screen == 4 )
                {
                    game.handleTouch();
                }
                if ( menu != null && screen == 3 )
                {
                    splash.update( playTime );
                    if(splash.isFinished())
                    {
                        // Queues the menu through the loading screen, then frees the splash image.
                        returnToMenu();
                        splash.release();
                    }
                }
                // a width other than 360 means the screen is not in portrait orientation
                TextRenderer.screenWidth = getWidth();
                if (getWidth() != 360) {
                    // Pauses only on the frame where the width first changes, and resumes only on
                    // the frame where it returns to 360.
                    if (!wrongSize) {
                        pauseGame();
                    }
                    wrongSize = true;
                } else {
                    if (wrongSize) {
                        resumeGame();
                    }
                    wrongSize = false;
                }

                // keys come from the UI thread: the frame takes and clears them under the lock that
                // keyPressed/keyReleased hold, so none that arrives meanwhile is lost
                synchronized(this) {
                if ( menu != null && pendingPress != 2147483642 && screen == 0 )
                {
                    menu.handleAction( pendingPress );
                }
                if ( menu != null && pendingRelease != 2147483642 && screen == 0 )
                {
                    // Clearing heldKey lets keyPressed accept the next press.
                    heldKey = 2147483642;
                    menu.releaseKey( pendingRelease );
                    pendingRelease = 2147483642;
                }

                if ( game != null && pendingPress != 2147483642 && screen == 4 )
                {
                    game.pressedKey = pendingPress;
                    game.setAction( pendingPress );
                }
                if ( game != null && pendingRelease != 2147483642 && screen == 4 )
                {
                    game.pressedKey = -1;
                    game.keyReleased( pendingRelease );

                    heldKey = 2147483642;
                    pendingRelease = 2147483642;
                }

                // Both buffers are cleared on every frame, so keys that come in during the splash
                // or the loading screen are dropped.
                pendingRelease = pendingPress = 2147483642 ;
                }
                TouchGrid.reset();
            }catch(Exception e)
            {
            }
            // The loop does not move on until paint reports a drawn frame. wait(50) releases the
            // lock so that paint can run.
            frameReady = false;
            repaint();
            synchronized(this) {
                try {
                    while (!frameReady) {
                        wait(50);
                    }
                }catch(Exception exc)
                {
                    // An exception from wait, for example an interrupt, ends the loop.
                    running = false;
                }
            }
        }
        // running is already false at this point, so the wait loop in Midlet.destroyApp ends at
        // once.
        menu = null;
        game = null;
        try {
            midlet.destroyApp(false);
        } catch (Exception e) {
        }
    }

    /**
     * <p>
     * Is called when a key is pressed.
     * </p>
     */
    protected final synchronized void keyPressed(int key) {
        key = mapKey(key);
        // A press counts only when no key is held, so holding one key blocks the others until its
        // release is consumed.
        if (heldKey == 2147483642) {
            pendingPress = key;
            heldKey = key;
        }
    }

    /**
     * <p>
     * Is called when a key is released.
     * </p>
     * @param key
     */
    protected final synchronized void keyReleased(int key) {
        key = mapKey(key);
        if (pendingRelease == 2147483642) {
            // The stored release is the held key, not the code just released, so it always pairs
            // with the buffered press.
            pendingRelease = heldKey;
        }
    }

    /**
     * Maps the given key code; game actions are mapped to digit keys.
     * 
     * @param keyCode  the key code
     * @return         the mapped key code
     */
    private final int mapKey(int keyCode) {
        // check for digit keys
        if ((keyCode < '0') || (keyCode > '9')) {
            // check for #, * and the two soft keys as these
            // are not fired as game actions
            if ((keyCode != '#') && (keyCode != '*') && (keyCode != -6)
                    && (keyCode != -7)) {
                // key code -11 is treated like the right soft key
                if (keyCode == 0xfffffff5) {
                    keyCode = -7;
                } else {
                    try {
                        // A key with an action outside these five, or with no action, becomes the
                        // raw game action number, 0 if it has none. If getGameAction throws, the
                        // code is kept.
                        int action = getGameAction(keyCode);
                        // map the action to one of the digit keys
                        switch (action) {
                        case 1: // Canvas.UP:
                            action = '2';
                            break;
                        case 2: // Canvas.LEFT:
                            action = '4';
                            break;
                        case 5: // Canvas.RIGHT:
                            action = '6';
                            break;
                        case 6: // Canvas.DOWN:
                            action = '8';
                            break;
                        case 8: // Canvas.FIRE:
                            action = '5';
                            break;
                        default:
                            break;
                        }
                        keyCode = action;
                    } catch (IllegalArgumentException e) {
                        // ignore
                    }
                }
            }
        }
        return keyCode;
    }

    protected final void pointerPressed(int x, int y) {
        // Touch callbacks only record the position in TouchGrid; the game loop reads it between
        // computeCells and reset.
        TouchGrid.press( x , y );
    }

    protected final void pointerReleased(int x, int y) {
        TouchGrid.setRelease( x , y );
    }

    protected final void pointerDragged(int x, int y) {
        TouchGrid.setMoveX( x , y );
    }

    /**
     * An immediate change swaps screens right away. Otherwise the loading screen (2) is shown, and
     * run() and paint finish the switch.
     */
    private synchronized void changeScreen(
        int scr,
        boolean immediate,
        boolean showAds) {
        if (immediate) {
            exitScreen(screen);
            enterScreen(scr);
            updateTimers();
            screen = scr;
        } else {
            previousScreen = screen;
            // Clearing loadingDrawn makes the next paint draw the loading frame, which is the step
            // that lets the loop continue.
            screen = 2;
            loadingDrawn = false;
            loadingSwitched = false;
            timed = false;
            nextScreen = scr;

        }
    }

    /**
     * Only the menu (0) and the game (4) have resources to load and free.
     */
    private void enterScreen(int scr) {
        if (scr == 0) {
            menu.loadBackgrounds();
        }

        if (scr == 4) {
            game.startLevel();
        }
    }

    private void exitScreen(int scr) {
        if (scr == 4) {
            game.unload();
        }

        if (scr == 0) {
            menu.releaseBackgrounds();
        }
    }

    /**
     * Synchronized on the same lock as the key handlers and the frame wait in run(), so notifyAll
     * here wakes that wait.
     */
    public final synchronized void paint(Graphics graphics) {
        if (!wrongSize) {
            if ( menu != null && screen == 0 )
            {
                menu.paint( graphics );
            }

            if ( game != null && screen == 4)
            {
                game.draw( graphics );
            }

            if ( splash != null && screen == 3 )
            {
                splash.render( graphics );
            }

            // draw the black loading screen once
            if(screen == 2 )
            {
                Graphics g = graphics;
                if(!loadingDrawn)
                {
                    g.setClip(0,0,360,640);
                    g.setColor(0,0,0);
                    g.fillRect(0,0,360,640);

                    loadingDrawn = true;

                    String s = Obj_s.getString(19);
                    s+="...";
                    int w = smallFont.stringWidth(s);
                    // Centered on a 360-wide screen: for a text 100 wide, x = (360 - 100) / 2 =
                    // 130, at mid-height y = 320.
                    TextRenderer.drawString(
                        g,
                        (360 - w)/2 ,
                        320 ,
                        s,
                        smallFont);
                }
            }
        } else {
            if (largeFont != null) {
                // The message area is 640x360, the landscape size.
                graphics.setClip(0, 0, 640, 360);
                graphics.setColor(929355);
                graphics.fillRect(0, 0, 640, 360);

                String[] lines = largeFont.wrapText(Obj_s
                        .getString(40),
                        640);

                // Block centering: for 3 lines with a line height of 30, the block is 90 tall and
                // starts at (360 - 90) / 2 = 135. Each line is drawn half a line above its slot.
                int initialY = lines.length * largeFont.getGlyphIndex();
                initialY = (360 - initialY) / 2;
                int stringWidth = 0;
                for (int i = 0; i != lines.length; i++) {
                    stringWidth = largeFont.stringWidth(lines[i]);
                    TextRenderer.drawString(
                            graphics,
                            (640 - stringWidth) / 2,
                            initialY - largeFont.getGlyphIndex() / 2, lines[i],
                            largeFont);
                    initialY += largeFont.getGlyphIndex();
                }

            }
        }
        // Set on every paint, in both branches, so the loop is never left waiting longer than its
        // 50 ms retries.
        frameReady = true;
        notifyAll();

    }

    public final void updateTimers() {
        // Gives the time since the last call. Example: lastTick 1000, totalTime 500, now 1700
        // gives elapsed 200 and totalTime 700.
        int elapsedTime = (int) System.currentTimeMillis() - lastTick - totalTime;
        totalTime += elapsedTime;
        if (paused) {
            pauseTime += elapsedTime;
        } else {
            playTime += elapsedTime;
        }
    }

    public final void stopRunning() {
        running = false;
    }

    public final boolean isRunning() {
        return running;
    }

    /**
     * pauseTime restarts at 0 on each pause, and the music is stopped.
     */
    public final void pauseGame() {
        paused = true;
        resumeQueued = false;
        pauseTime = 0;
        Music.stop();
    }

    /**
     * Does not restart the music; only the paused state is cleared.
     */
    public final void resumeGame() {
        if (paused && !resumeQueued) {
            paused = false;
            resumeQueued = true;
        }
    }

    public final void returnToMenu() {
        Music.stop();
        changeScreen(0, false, false);
    }

    /**
     * The switch is deferred, so setState and Music.play run before the game's startLevel, which
     * the loop calls later through enterScreen.
     */
    public final void startGame() {
        changeScreen(4, false, false);
        Game.instance.setState(0);
        Music.play(0);
    }

    public final void showScene()
    {
        changeScreen( 4 , false , false );
        Game.instance.setState( 4 );
    }

    protected final void showNotify() {
        // Resumes on return to the foreground, except in these three game states.
        if( Game.instance.state != 14 &&
            Game.instance.state != 17 &&
            Game.instance.state != 6 ){
            
            resumeGame();
        }
    }

    protected final void hideNotify() {
        pauseGame();
    }

}
