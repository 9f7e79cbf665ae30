import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>
 * Shows the sequence of splash screens.
 * </p>
 */
public final class Splash implements SplashData {

    private int index = 0;

    private int startTime = 0;

    private Image image = null;

    private String path = null;

    private boolean finished = false;


    public Splash() {
        load();
    }

    public final boolean isFinished() {
        return finished;
    }

    private void load() {
        for (int i = 0; i < suffixes.length; ++i) {
            if (image == null) {
                // try to load the image for the current screen
                path = (String) (prefixes[index] + suffixes[i]);
                image = Obj_s.loadImage(path);
            } else {
                break;
            }
        }
    }

    public final void release() {
        Obj_s.releaseImage(path);
        image = null;
    }

    public final void update(int time) {
        if (startTime == 0) {
            startTime = time;
        }
        if ((time - startTime) > durations[index]) {
            // advance to the next screen
            if (index < (prefixes.length - 1)) {
                // release the current image and load the next one
                Obj_s.releaseImage(path);
                image = null;
                ++index;
                load();
                startTime = time;
            } else {
                finished = true;
            }
        }
    }

    public final void render(Graphics graphics) {
        // fill the background
        graphics.setColor(colors[index]);
        graphics.fillRect(0, 0, 360,
                640);
        // draw the splash screen image
        graphics.drawImage(image, 180,
                320, Graphics.HCENTER | Graphics.VCENTER);
    }

}

interface SplashData {
	String[] prefixes = {"thq", "play_thq", "dreamworks", "logo_shamrock0"};
	int[] durations = {1500, 1500, 1500, 1500};
	String[] suffixes = {".png", ".png", ".png", ".png"};
	int[] colors = {0xffffff, 0xffffff, 0xffffff, 0xffffff};
}
