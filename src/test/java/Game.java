import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Runs the real EMidlet in MicroEmulator without a window and drives its canvas as the host does;
 * a test class that extends it gets a fresh start before each test. The record store lives in
 * files under user.home, so a saved game outlives a restart.
 */
public abstract class Game {

	static EMidlet midlet;
	static CricketGameCanvas canvas;

	@Before
	public void startGame() {
		start();
	}

	@After
	public void quitGame() {
		quit();
	}

	/** Returns once the canvas is current and its run() has set the first state, so keys count. */
	static void start() {
		// Loops still alive from an earlier start are noted, so the wait below needs a new one.
		final Set<Thread> earlier = gameLoops();
		// File storage keeps saved games between starts; 240 x 320 matches the clip defaults in
		// Drawn.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--resizableDevice", "240", "320", "EMidlet"});
		midlet = (EMidlet) MIDletBridge.getCurrentMIDlet();
		waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof CricketGameCanvas && !earlier.containsAll(gameLoops()));
		canvas = (CricketGameCanvas) Display.getDisplay(midlet).getCurrent();
		// A short grace after the loop thread appears, for run() to set the first state.
		sleep(50);
	}

	private static Set<Thread> gameLoops() {
		Set<Thread> loops = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement call : thread.getValue())
				if (call.getClassName().equals("GameCanvasBase") && call.getMethodName().equals("run")) loops.add(thread.getKey());
		return loops;
	}

	/**
	 * Leaves through the program's own exit, waits for the game loop to end, then drops what it
	 * saved. A match is left through '#' first, as a player does: the host never paints a frame that
	 * the loop flushes after the exit, and the loop would wait for it forever.
	 */
	static void quit() {
		if (running() && canvas.state == GameCanvasBase.GAME && !canvas.confirmExit) {
			press(Canvas.KEY_POUND);
			sleep(300);
		}
		if (running()) {
			// QUIT with a repaint makes the loop leave through the program's own exit path.
			canvas.state = GameCanvasBase.QUIT;
			canvas.repaint();
			waitFor(() -> !running());
		}
		waitFor(() -> gameLoops().isEmpty());
		// Deleted only after the loop has ended, so a save made on exit is dropped too.
		RecordStoreWrapper.delete("CricketFun");
	}

	static boolean running() {
		return MIDletBridge.getCurrentMIDlet() == midlet;
	}

	static void toMenu() {
		action(Canvas.FIRE);
		waitFor(() -> canvas.state == GameCanvasBase.MENU);
	}

	/** From the menu through NEW GAME and the intro into a match whose ticks the test gives. */
	static void play() {
		toMenu();
		action(Canvas.FIRE);
		enterMatch();
	}

	static void enterMatch() {
		action(Canvas.FIRE);
		// With the game's timer stopped, only frames() advances the match.
		canvas.stopTimer();
		sleep(300);
		canvas.redrawRequests = 0;
	}

	static void press(int key) {
		// Pressed and released together, as one stroke of the key.
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}

	static void action(int gameAction) {
		// getKeyCode gives the key this device maps to the game action.
		press(canvas.getKeyCode(gameAction));
	}

	/** One tick as run() handles it. */
	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			canvas.updateGame();
			canvas.drawGameplay(canvas.backBuffer);
		}
	}

	/** The game's next random draws are the given values, in order. */
	static void script(final int... draws) {
		canvas.random = new Random() {
			int next;
			public int nextInt() {
				// Once the script runs out, every further draw is 0.
				return next < draws.length ? draws[next++] : 0;
			}
		};
	}

	/** Starts a delivery: arrow, lane and pace come from the draws, then the swing's. */
	static void bowl(int... draws) {
		script(draws);
		// At 25 the next tick starts a delivery.
		canvas.deliveryTimer = 25;
		frames(1);
	}

	static Vector saved() {
		RecordStoreWrapper store = new RecordStoreWrapper();
		store.open("CricketFun");
		Vector records = store.readRecords();
		store.close();
		return records;
	}

	static void waitFor(BooleanSupplier condition) {
		// Polled every 20 ms; a condition still false after 15 s fails the test.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); sleep(20))
			if (System.currentTimeMillis() > end) fail("timed out");
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A Graphics that notes, for each image drawn, how far it starts left of the clip: for a
	 * BitmapFont glyph that is its place in the strip, so equal runs mean equal text.
	 */
	static final class Drawn extends Graphics {
		final StringBuffer glyphs = new StringBuffer();
		int clipX, clipWidth = 240;

		public void clipRect(int x, int y, int w, int h) { clipX = x; clipWidth = w; }
		public void setClip(int x, int y, int w, int h) { clipX = x; clipWidth = w; }
		public int getClipX() { return clipX; }
		public int getClipWidth() { return clipWidth; }
		public int getClipY() { return 0; }
		public int getClipHeight() { return 320; }
		/**
		 * clipX - x is the glyph's offset in the strip, so equal text gives equal runs of numbers.
		 */
		public void drawImage(Image image, int x, int y, int anchor) { glyphs.append(',').append(clipX - x); }
		public void drawRegion(Image image, int a, int b, int c, int d, int e, int f, int g, int h) { }
		public void fillRect(int x, int y, int w, int h) { }
		public void setColor(int rgb) { }
		public void setColor(int r, int g, int b) { }

		boolean shows(String text) {
			Drawn expected = new Drawn();
			canvas.font.drawString(expected, text, 0, 0, 0);
			// The trailing comma stops ",3,1" from matching inside ",3,12".
			return (glyphs + ",").contains(expected.glyphs + ",");
		}
	}
}
