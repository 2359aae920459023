/*
 * Checks the parts the jobs rest on, inside a running MIDlet. These are BitmapFont placement and
 * its clip, record order in the store, the score row and its banners, the order of the progress
 * records, and a catch. Match checks use the Game helpers and scripted draws.
 */
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

/** The rules that the jobs rest on, inside a running MIDlet. */
public class GameRulesTest extends Game {

	/** Draws "AB" from a strip of a red A and a blue B, 4x6 each, and gives where A begins. */
	private static int[] placeOfText(int anchor) {
		// In the 8x6 strip, columns 0 to 3 are red (A) and 4 to 7 are blue (B).
		int[] strip = new int[8 * 6];
		for (int i = 0; i < strip.length; i++) strip[i] = i % 8 < 4 ? 0xFFFF0000 : 0xFF0000FF;
		BitmapFont font = new BitmapFont(Image.createRGBImage(strip, 8, 6, false), "AB", 0);
		Image image = Image.createImage(40, 40);
		Graphics g = image.getGraphics();
		g.setClip(1, 2, 37, 36);
		font.drawString(g, "AB", 20, 20, anchor);
		// drawString must hand back the clip it was given.
		assertArrayEquals(new int[] {1, 2, 37, 36}, new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});

		int[] rgb = new int[40 * 40];
		image.getRGB(rgb, 0, 40, 0, 0, 40, 40);
		// The first red pixel in row order is A's top-left corner. Blue four pixels to the right
		// shows that B follows straight on.
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & 0xFFFFFF) == 0xFF0000) {
				assertEquals(0x0000FF, rgb[i + 4] & 0xFFFFFF);
				return new int[] {i % 40, i / 40};
			}
		}
		return null;
	}

	@Test
	public void bitmapFontPlacesTextByAnchorAndRestoresTheClip() {
		assertArrayEquals(new int[] {20, 20}, placeOfText(Graphics.LEFT | Graphics.TOP));
		// Anchor 0 places text like LEFT | TOP.
		assertArrayEquals(new int[] {20, 20}, placeOfText(0));
		// "AB" is 8 px wide, so RIGHT at x 20 starts it at 12, and HCENTER starts it at 16.
		assertArrayEquals(new int[] {12, 12}, placeOfText(Graphics.RIGHT | Graphics.BOTTOM));
		assertArrayEquals(new int[] {16, 20}, placeOfText(Graphics.HCENTER | Graphics.TOP));
	}

	@Test
	public void recordStoreReadsBackInWriteOrderAndDeletes() {
		RecordStoreWrapper store = new RecordStoreWrapper();
		store.open("RulesTest");
		store.writeRecord("longer first");
		store.writeRecord("b");
		store.writeRecord("third");
		assertEquals(Arrays.asList("longer first", "b", "third"), store.readRecords());
		store.close();

		// Once deleted, the store reopens empty, and it is deleted again so that no file is left
		// under user.home.
		RecordStoreWrapper.delete("RulesTest");
		store.open("RulesTest");
		assertEquals(0, store.readRecords().size());
		store.close();
		RecordStoreWrapper.delete("RulesTest");
	}

	@Test
	public void scoreRowShowsOversAndTheRequiredRunRateBanner() {
		Game.play();
		canvas.target = 30;
		canvas.runs = 5;
		canvas.balls = 12;
		canvas.wickets = 1;
		boolean rate = false, wicketsInHand = false;
		// The banner texts need not both show in one frame, so 32 frames are drawn. The over
		// count, 12 balls shown as 2.0, must show in each.
		for (int i = 0; i < 32; i++) {
			Game.Drawn drawn = new Game.Drawn();
			canvas.drawGameplay(drawn);
			assertTrue(drawn.shows("2.0"));
			rate |= drawn.shows("REQ RUN RATE:8.1");
			wicketsInHand |= drawn.shows("WICKETS IN HAND:4");
		}
		assertTrue(rate && wicketsInHand);
	}

	@Test
	public void progressIsSavedAndLoadedInOneOrder() {
		Game.play();
		// The record order is matchIndex, teamIndex, wickets, balls, two zeros, target, then runs.
		Vector order = new Vector(Arrays.asList("1", "4", "2", "9", "0", "0", "41", "17"));
		canvas.matchIndex = 1;
		canvas.teamIndex = 4;
		canvas.wickets = 2;
		canvas.balls = 9;
		canvas.target = 41;
		canvas.runs = 17;
		canvas.persistGame();
		assertEquals(order, Game.saved());

		canvas.records = new Vector(Arrays.asList("0", "1", "3", "12", "0", "0", "50", "20"));
		// loadGame reads the same positions and then empties the store.
		canvas.loadGame();
		assertEquals(Arrays.asList(0, 1, 3, 12, 50, 20), Arrays.asList(canvas.matchIndex, canvas.teamIndex, canvas.wickets, canvas.balls, canvas.target, canvas.runs));
		assertEquals(0, Game.saved().size());
	}

	@Test
	public void aSwingAgainstTheArrowCanBeCaught() {
		Game.play();
		Game.bowl(0, 0, 2, 50, 0, 0);
		Game.frames(3);
		// A LEFT swing against a right arrow is caught: one wicket and no runs.
		Game.action(Canvas.LEFT);
		Game.frames(20);
		assertEquals(1, canvas.wickets);
		assertEquals(0, canvas.runs);
	}
}
