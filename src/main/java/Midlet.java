import javax.microedition.midlet.MIDlet;

/**
 * <p>
 * The main class of the MIDlet.
 * </p>
 */
public class Midlet extends MIDlet {

    private GameCanvas gameView;

    private Thread thread;


    protected void startApp() {
        if (thread == null) {
            // create a new game window
            gameView = new GameCanvas(this);

            // create and start the new game thread
            thread = new Thread(gameView);
            thread.start();
        } else {
            // resume game window
            gameView.resumeGame();
        }
    }

    protected void pauseApp() {
        if (thread != null) {
            // pause game window
            gameView.pauseGame();
        }
    }

    public void destroyApp(boolean unconditional) {
        // clean up the game thread
        if (thread != null) {
            try {
                gameView.stopRunning();
                while (gameView.isRunning()) {
                    Thread.sleep(200);
                }
                thread = null;
                gameView = null;
            } catch (Exception e) {
            }
        }

        // call MIDlet methods to clean up memory
        notifyDestroyed();
    }

}
