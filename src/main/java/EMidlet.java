import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: one CricketGameCanvas, made current on the Display.
 */
public class EMidlet extends MIDlet {

	private CricketGameCanvas canvas;

	public void startApp() {
		// startApp runs again after pauseApp, so the canvas is only made once.
		if (canvas == null) canvas = new CricketGameCanvas(this);
		// Made current on every start, so the canvas shows again when the MIDlet resumes after a
		// pause.
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
