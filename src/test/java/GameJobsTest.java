/*
 * Checks each player-facing job on a freshly started MIDlet. Keys go in through the Game helpers,
 * and then the canvas fields, the record store or a recorded paint are read back. Match tests stop
 * the game timer, so ticks come only from frames.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

/** One test a job of the game, each on a fresh start of the MIDlet. */
public class GameJobsTest extends Game {

	/**
	 * Paints the intro screen into a recorder so that shows can find its captions.
	 */
	private Game.Drawn intro() {
		Game.Drawn drawn = new Game.Drawn();
		canvas.drawIntro(drawn);
		return drawn;
	}

	@Test
	public void startReachesTheMainMenuThroughTheLanguageMenu() {
		assertEquals(GameCanvasBase.LANG_MENU, canvas.state);
		Game.toMenu();
		// With no saved game and no pause, the cursor starts on row 2, since row 1 is not offered.
		assertEquals(2, canvas.menuIndex);
	}

	@Test
	public void languageMenuWrapsAndLoadsTheChosenCaptions() {
		Game.action(Canvas.UP);
		Game.action(Canvas.FIRE);
		// texts is static, so choosing a language replaces the shared captions at once.
		assertEquals("NOUVEAU JEU", GameCanvasBase.texts[1]);
		assertEquals(GameCanvasBase.LOGO, canvas.state);

		canvas.state = GameCanvasBase.LANG_MENU;
		Game.action(Canvas.DOWN);
		Game.action(Canvas.DOWN);
		Game.action(Canvas.FIRE);
		assertEquals("NEUES SPIEL", GameCanvasBase.texts[1]);
	}

	@Test
	public void mainMenuWrapsWithinTheVisibleRowsAndOpensTheRow() {
		Game.toMenu();
		Game.action(Canvas.UP);
		assertEquals(6, canvas.menuIndex);
		Game.action(Canvas.DOWN);
		assertEquals(2, canvas.menuIndex);
		// Keys 8 and 2 move like DOWN and UP, so two presses of 2 from row 3 wrap: 3 to 2 to 6.
		Game.press(Canvas.KEY_NUM8);
		assertEquals(3, canvas.menuIndex);
		Game.press(Canvas.KEY_NUM2);
		Game.press(Canvas.KEY_NUM2);
		assertEquals(6, canvas.menuIndex);

		// Being paused, or having a saved record, makes row 1 reachable, so DOWN from 6 wraps to 1
		// rather than to 2.
		canvas.paused = true;
		Game.action(Canvas.DOWN);
		assertEquals(1, canvas.menuIndex);
		Game.action(Canvas.UP);
		assertEquals(6, canvas.menuIndex);
		canvas.paused = false;
		canvas.records.addElement("0");
		Game.action(Canvas.DOWN);
		assertEquals(1, canvas.menuIndex);

		Game.action(Canvas.DOWN);
		Game.action(Canvas.DOWN);
		// Row 3 opens HELP.
		Game.action(Canvas.FIRE);
		assertEquals(GameCanvasBase.HELP, canvas.state);
	}

	@Test
	public void helpAndAboutGoBackOnFireFiveOrPound() {
		Game.toMenu();
		int[] screens = {GameCanvasBase.HELP, GameCanvasBase.ABOUT};
		int[] keys = {canvas.getKeyCode(Canvas.FIRE), Canvas.KEY_NUM5, Canvas.KEY_POUND};
		for (int screen : screens) {
			for (int key : keys) {
				// A menu row opens the state with the same number, so putting the screen constant
				// into menuIndex opens that screen.
				canvas.menuIndex = screen;
				Game.action(Canvas.FIRE);
				assertEquals(screen, canvas.state);
				Game.press(key);
				assertEquals(GameCanvasBase.MENU, canvas.state);
			}
		}
	}

	@Test
	public void soundScreenMovesTheVolumeAndTurnsSoundOffAtZero() throws Exception {
		Game.toMenu();
		canvas.menuIndex = GameCanvasBase.SOUND_CONFIG;
		Game.action(Canvas.FIRE);
		// soundEnabled is private, so it is read through reflection.
		java.lang.reflect.Field soundEnabled = GameCanvasBase.class.getDeclaredField("soundEnabled");
		soundEnabled.setAccessible(true);
		// Six LEFT presses reach level 0 from the starting level. There each level opens 10 px of
		// the lit image, and at 0 sound goes off.
		for (int i = 0; i < 6; i++) Game.action(Canvas.LEFT);
		assertEquals(0, litWidth());
		assertFalse(soundEnabled.getBoolean(canvas));
		Game.action(Canvas.RIGHT);
		assertEquals(10, litWidth());
		assertTrue(soundEnabled.getBoolean(canvas));
		for (int i = 0; i < 5; i++) Game.action(Canvas.RIGHT);
		assertEquals(50, litWidth());

		Game.action(Canvas.FIRE);
		assertEquals(GameCanvasBase.MENU, canvas.state);
		// The cursor stays on the sound row, so FIRE reopens the screen and # also leaves it.
		Game.action(Canvas.FIRE);
		Game.press(Canvas.KEY_POUND);
		assertEquals(GameCanvasBase.MENU, canvas.state);
	}

	/** The lit volume image is drawn through a clip 10 px wide per level. */
	private int litWidth() {
		Game.Drawn drawn = new Game.Drawn();
		canvas.paint(drawn);
		return drawn.clipWidth;
	}

	@Test
	public void newGamePicksATeamAndStartsMatchOneAtItsTarget() {
		Game.toMenu();
		// The draws give team 3 and a target offset of 4. The nonzero score is set first, so that
		// a new game can be seen to clear it.
		Game.script(3, 4);
		canvas.runs = 5;
		canvas.balls = 7;
		canvas.wickets = 2;
		Game.action(Canvas.FIRE);
		assertEquals(GameCanvasBase.INTRO, canvas.state);
		assertEquals(3, canvas.teamIndex);
		assertTrue(intro().shows("MATCH-1"));
		assertTrue(intro().shows("KOLKATA"));

		Game.enterMatch();
		assertEquals(GameCanvasBase.GAME, canvas.state);
		// The scripted 4 lands the target at 39.
		assertEquals(5 * 7 + 4, canvas.target);
		assertEquals(0, canvas.runs);
		assertEquals(0, canvas.balls);
		assertEquals(0, canvas.wickets);
	}

	@Test
	public void battingScoresByTheSwingFrameAndCountsOutsAndWides() {
		Game.play();
		// Swing frames 1, 2 and 3 score 1, 2 and 4. A boundaryType of 1 turns frame 3 into a six,
		// and each delivery counts one ball.
		assertEquals(1, runsFromSwing(1, 0));
		assertEquals(1, canvas.balls);
		assertEquals(2, runsFromSwing(2, 0));
		assertEquals(4, runsFromSwing(3, 0));
		assertEquals(6, runsFromSwing(3, 1));
		assertEquals(0, canvas.wickets);

		// An unplayed fast ball in lane 3 takes a wicket and is the fifth ball.
		Game.bowl(0, 3, 2);
		Game.frames(12);
		assertEquals(1, canvas.wickets);
		assertEquals(5, canvas.balls);

		int runs = canvas.runs;
		// A ball in lane 2 adds one run but no ball, as a wide.
		Game.bowl(0, 2, 2);
		Game.frames(12);
		assertEquals(runs + 1, canvas.runs);
		assertEquals(5, canvas.balls);
	}

	/**
	 * A fast ball down lane 0 under a right arrow meets the batsman on the seventh tick; the swing
	 * starts so that it is on swingFrame then.
	 */
	private int runsFromSwing(int swingFrame, int boundaryType) {
		int before = canvas.runs;
		Game.bowl(0, 0, 2, 10, 1, 10, boundaryType);
		Game.frames(5 - swingFrame);
		Game.action(Canvas.RIGHT);
		// Thirty more ticks let the struck ball finish, so its runs are counted.
		Game.frames(30);
		return canvas.runs - before;
	}

	@Test
	public void reachingTheTargetMovesOnUntilTheFinalAndLossesEndTheSeries() {
		Game.play();
		canvas.runs = canvas.target;
		// One tick at the target moves the game to the next match's intro, with a new target of 40
		// to 44.
		Game.frames(1);
		assertEquals(GameCanvasBase.INTRO, canvas.state);
		assertEquals(1, canvas.matchIndex);
		assertTrue(canvas.target >= 40 && canvas.target <= 44);
		assertTrue(intro().shows("MATCH-2"));
		// The intro caption follows matchIndex: 1 and 2 give MATCH-2 and MATCH-3, 3 gives
		// SEMI-FINAL, and 4 gives FINAL.
		canvas.matchIndex = 2;
		assertTrue(intro().shows("MATCH-3"));
		canvas.matchIndex = 3;
		assertTrue(intro().shows("SEMI-FINAL"));
		canvas.matchIndex = 4;
		assertTrue(intro().shows("FINAL") && !intro().shows("SEMI-FINAL"));

		Game.enterMatch();
		// A save is written first, so assertSeriesOver can show that ending the series erases it.
		canvas.persistGame();
		canvas.runs = canvas.target;
		Game.frames(1);
		assertSeriesOver();

		// FIRE on the menu starts a new game and enterMatch starts it, so winning the final and
		// losing on overs or on wickets are each checked.
		Game.action(Canvas.FIRE);
		Game.enterMatch();
		canvas.persistGame();
		canvas.balls = canvas.overs * 6;
		Game.frames(1);
		assertSeriesOver();

		Game.action(Canvas.FIRE);
		Game.enterMatch();
		canvas.persistGame();
		canvas.wickets = canvas.maxWickets;
		Game.frames(1);
		assertSeriesOver();
	}

	private void assertSeriesOver() {
		assertEquals(GameCanvasBase.MENU, canvas.state);
		assertEquals(0, canvas.matchIndex);
		assertEquals(0, Game.saved().size());
	}

	@Test
	public void starPausesSavesAndResumesAtTheOldTickRate() {
		Game.toMenu();
		Game.action(Canvas.FIRE);
		Game.action(Canvas.FIRE);
		// The timer is left running here. The first star pauses, shows a message and saves the
		// eight progress records.
		Game.press(Canvas.KEY_STAR);
		assertTrue(canvas.paused && canvas.showingMessage);
		assertEquals(8, Game.saved().size());

		Game.press(Canvas.KEY_STAR);
		assertFalse(canvas.paused);
		canvas.deliveryTimer = 0;
		// After resuming, at most 14 ticks should pass in a second.
		Game.sleep(1000);
		assertTrue("ticks in a second: " + canvas.deliveryTimer, canvas.deliveryTimer <= 14);
	}

	@Test
	public void poundSavesToTheMenuAndContinueResumesTheMatch() {
		Game.play();
		canvas.runs = 3;
		int target = canvas.target;
		Game.press(Canvas.KEY_POUND);
		assertEquals(GameCanvasBase.MENU, canvas.state);
		// Runs are the last of the saved records.
		assertEquals("3", Game.saved().lastElement());

		Game.action(Canvas.UP);
		// A saved game makes row 1 reachable, so one UP from row 2 lands on it.
		assertEquals(GameCanvasBase.CONTINUE_GAME, canvas.menuIndex);
		Game.action(Canvas.FIRE);
		// The game loop does the loading, so the state is polled.
		Game.waitFor(() -> canvas.state == GameCanvasBase.GAME);
		assertFalse(canvas.paused);
		assertEquals(3, canvas.runs);
		assertEquals(target, canvas.target);
	}

	@Test
	public void hidingPromptsToExitStarDismissesAndPoundQuits() {
		Game.play();
		canvas.hideNotify();
		assertTrue(canvas.paused && canvas.confirmExit);
		// Star dismisses the exit prompt but leaves the game paused.
		Game.press(Canvas.KEY_STAR);
		assertFalse(canvas.confirmExit);
		assertTrue(canvas.paused);

		canvas.hideNotify();
		assertTrue(canvas.confirmExit);
		Game.press(Canvas.KEY_POUND);
		Game.waitFor(() -> !Game.running());
	}

	@Test
	public void exitSavesAndTheNextStartContinuesOnce() {
		Game.play();
		canvas.runs = 4;
		canvas.balls = 8;
		canvas.wickets = 1;
		canvas.matchIndex = 2;
		int target = canvas.target, team = canvas.teamIndex;
		Game.press(Canvas.KEY_POUND);
		canvas.menuIndex = GameCanvasBase.QUIT;
		Game.action(Canvas.FIRE);
		Game.waitFor(() -> !Game.running());

		// The record store lives in files, so the saved progress is still there after a fresh
		// start. The later quit in @After closes this second run.
		Game.start();
		Game.toMenu();
		assertEquals(8, canvas.records.size());
		Game.action(Canvas.UP);
		Game.action(Canvas.FIRE);
		Game.waitFor(() -> canvas.state == GameCanvasBase.GAME);
		assertEquals(4, canvas.runs);
		assertEquals(8, canvas.balls);
		assertEquals(1, canvas.wickets);
		assertEquals(2, canvas.matchIndex);
		assertEquals(team, canvas.teamIndex);
		assertEquals(target, canvas.target);
		// Continuing empties both the in-memory records and the store, so a save can be continued
		// only once.
		assertEquals(0, canvas.records.size());
		assertEquals(0, Game.saved().size());
	}
}
