/*
 * Runs a screen state machine for a small overs-and-wickets game: a background thread started by
 * the constructor advances timed screens and renders gameplay frames, while paint draws each
 * screen and keyPressed moves between them. The state field is shared by the key callbacks, paint,
 * that thread and GameTimerTask, which feeds the redrawRequests counter the loop consumes.
 * Language files are probed at start, and the chosen file fills the static texts captions used by
 * the menu and dialogs. Three MIDI players for music, effects and speech are built on demand,
 * share one volumeLevel, and are torn down on pause, hide and quit. Subclasses supply gameplay,
 * drawing, persistence and timer control through the abstract methods.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public abstract class GameCanvasBase extends GameCanvas implements Runnable {

	//application states; menu entries map directly to the states 1-6
	static final int CONTINUE_GAME = 1;
	static final int INTRO = 2;
	static final int HELP = 3;
	static final int SOUND_CONFIG = 4;
	static final int ABOUT = 5;
	static final int QUIT = 6;
	/**
	 * Values 8 to 12 lie outside the menu range 1..6, so a menu selection can never land on them.
	 */
	static final int LOGO = 8;
	static final int MENU = 9;
	static final int SPLASH = 10;
	static final int LANG_MENU = 11;
	static final int GAME = 12;

	private int screenWidth;
	private PlayerListener soundListener;
	/**
	 * Indices 0 to 5 are the menu rows, index 3 doubles as the sound screen title and index 6 is
	 * the exit prompt.
	 */
	protected static final String[] texts = new String[19]; //captions loaded from the language file
	private static String[] languageFiles = new String[]{ //language resource files
			"/lan/lang.en",
			"/lan/lang.de",
			"/lan/lang.es",
			"/lan/lang.it",
			"/lan/lang.fr"};
	/**
	 * Indices into languageFiles of the files that opened, packed from the front, with
	 * languageCount saying how many are valid. If only the German and French files exist it holds
	 * {1,4,-1,-1,-1} with a count of 2.
	 */
	private int[] availableLanguages = { -1,-1,-1,-1,-1 };
	private int languageCount = 0;

	private BitmapFont bigFont;
	BitmapFont font;

	/**
	 * keyPressed on MENU copies menuIndex straight into this field, so menu rows and the state
	 * numbers 1..6 must stay aligned.
	 */
	public int state;
	private Player musicPlayer = null;
	private Player effectPlayer = null;
	private Player speechPlayer = null;
	RecordStoreWrapper recordStoreWrapper;
	Vector records;
	Timer timer;
	TimerTask timerTask;
	
	private String[] menuItems = { "CONTINUE", "NEWGAME", "HELP", "SOUND", "ABOUT", "EXIT"}; //contents of menu
	Image selectorImage;
	private Image volumeOffImage;
	private Image volumeOnImage;

	/**
	 * One-based: menuIndex k marks menu row k-1, so its value equals the state that row opens. The
	 * value 2 marks texts[1] and opens INTRO.
	 */
	int menuIndex;	
	int menuTop = 40; //top coordinate of menu
	private int menuSpacing = 30; //distance between options
	/**
	 * Incremented by GameTimerTask and reset to 0 by the run loop after each update, so several
	 * ticks still give one update.
	 */
	int redrawRequests;
	/**
	 * Counted up by GameTimerTask alongside redrawRequests; INTRO's FIRE resets it to 0.
	 */
	int deliveryTimer;
	/**
	 * Ranges 0 to 5; each step is 20 on the 0..100 VolumeControl scale, and 0 switches sound off.
	 */
	private int volumeLevel = 5;
	/**
	 * Offscreen buffer of this GameCanvas; the run loop draws into it and publishes it with
	 * flushGraphics.
	 */
	Graphics backBuffer = getGraphics();

	int target;
	int phaseStarted; //0 until the first frame of the menu or of a match has set up its sound
	int wickets;
	int balls;
	int frameStep;

	String[][] teamNames={ {"BANGALORE_BULLS","CHENNAI_CHALLENGERS","HYDERABAD_CHARGERS","DELHI_HEROES","KOLKATA_RIDERS"},
			{"CHENNAI_CHALLENGERS","DELHI_HEROES","BANGALORE_BULLS","KOLKATA_RIDERS","HYDERABAD_CHARGERS"},
			{"DELHI_HEROES", "KOLKATA_RIDERS", "CHENNAI_CHALLENGERS", "HYDERABAD_CHARGERS", "BANGALORE_BULLS"},
			{"KOLKATA_RIDERS", "HYDERABAD_CHARGERS", "BANGALORE_BULLS", "CHENNAI_CHALLENGERS", "DELHI_HEROES"},
			{"HYDERABAD_CHARGERS","KOLKATA_RIDERS", "BANGALORE_BULLS", "DELHI_HEROES", "CHENNAI_CHALLENGERS"}}; //order of teams in league
	int matchIndex;
	int teamIndex = -1;
	int maxWickets = 5;
	int overs = 5;
	int runs = 0;
	int currentOvers = 0;
	int runsPerOver = 7;
	private boolean soundEnabled = true;
	boolean showingMessage;
	boolean paused;
	boolean confirmExit;
	boolean animating;
	/**
	 * Cleared by quitGame to end the loop in run on the other thread.
	 */
	private volatile boolean running=true;
	private VolumeControl musicVolume;
	private VolumeControl effectVolume;
	private VolumeControl speechVolume;
	Random random;
	private int languageIndex;
	private int scrollOffset;

	/**
	 * Sets up resources and then starts the thread running run(), so every field run and paint
	 * read must be assigned before that start call.
	 */
	public GameCanvasBase() {
		super(false);
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
		setFullScreenMode(true);
		state = LANG_MENU;
		screenWidth = getWidth();
		getHeight();
		// Must come before the thread starts, because run picks LOGO or LANG_MENU from
		// languageCount.
		detectLanguages();
		recordStoreWrapper = new RecordStoreWrapper();
		records = new Vector();
		try{
            volumeOffImage = Image.createImage("/vol0.png");
            volumeOnImage = Image.createImage("/vol1.png");
		}catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The character strings give the glyph order in each font strip; if loading fails the
			// font stays null.
			font = new BitmapFont(Image.createImage("/lan/font_small.png"), "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:-/\";'!\\.#*()", 0);
			bigFont = new BitmapFont(Image.createImage("/lan/font_big.png"), "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890!\"#$%&'()*+,-.^:;<>=?@[]\\/`_{}~|", 0);
		} catch (Exception ex) {
		}
		// Starts on row 1 (NEWGAME), since CONTINUE is hidden when nothing is paused or saved.
		menuIndex = 2;
		loadSounds();
		Thread t = new Thread(this);
		t.start();
	}

	/**
	 * Reads exactly texts.length UTF strings in order; if the stream ends or fails early, the
	 * remaining entries keep their previous values.
	 */
	private void loadStrings(final String filename) {
		DataInputStream dis = null;
		try {
			InputStream is = getClass().getResourceAsStream(filename);
			dis = new DataInputStream(is);
			for (int i=0; i<texts.length; i++)
			texts[i] = dis.readUTF();
		} catch (Exception ex) {
		} finally {
			try { dis.close(); } catch (Exception ex) { }
		}
	}

	/**
	 * A file counts as present if it opens and one byte can be read; a missing resource gives a
	 * null stream whose read throws, so that index is skipped.
	 */
	private void detectLanguages() {
		InputStream is;
		for (int i=0; i<languageFiles.length; i++) {
			try {
				is = getClass().getResourceAsStream(languageFiles[i]);
				is.read();
				is.close();
				availableLanguages[languageCount++] = i;
			} catch (Exception ex) {
			}
		}
		// With one language there is nothing to choose, so its strings load here and run goes
		// straight to LOGO.
		if (languageCount == 1) loadStrings(languageFiles[availableLanguages[0]]);
	}

	private void drawLanguageMenu(Graphics g) {
		//draw a simple language menu
		final String[] languageNames = new String[] {"English", "Deutsch", "Espa\u00f1ol", "Italiano", "Fran\u00e7ais"};
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		g.setColor(0);
		for (int i=0; i<languageCount; i++)
			g.drawString(languageNames[availableLanguages[i]], screenWidth / 2, getHeight() / 4 + i * 20, Graphics.HCENTER | Graphics.TOP);
		// Rows are 20 pixels apart starting a quarter of the height down, and the selector is
		// drawn at the row of languageIndex.
		g.drawImage(selectorImage, 0, getHeight() / 4 + 20 * languageIndex, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Does nothing while a player exists, so stopMusic must clear it before another tune can load.
	 * The music loops without end and reports events to a SoundEventListener.
	 */
	public final void loadMusic(final String resource_name)
	{
		if (musicPlayer != null) return;
		InputStream is = getClass().getResourceAsStream("/sound/" + resource_name);
		try {
			musicPlayer = Manager.createPlayer(is, "audio/midi");
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (MediaException ex) {
			ex.printStackTrace();
		}
		// Creation failed, so no listener or volume is set and the field stays null.
		if (musicPlayer == null) return;
		soundListener = new SoundEventListener(this);
		musicPlayer.addPlayerListener(soundListener);
		try {
			musicPlayer.realize();
			musicPlayer.setLoopCount(-1);
			musicVolume = (VolumeControl) (musicPlayer.getControl("VolumeControl"));
			// volumeLevel 5 gives 100 and 3 gives 60.
			musicVolume.setLevel(volumeLevel * 20);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same pattern as loadMusic but plays once and has no listener; a second call before
	 * stopEffect keeps the old player.
	 */
	public final void loadEffect(final String filename)
	{
		System.out.println(filename);

		if (effectPlayer != null) return;
		InputStream is = getClass().getResourceAsStream("/sound/" + filename);
		try {
			effectPlayer = Manager.createPlayer(is, "audio/midi");
			effectPlayer.realize();
			effectVolume = (VolumeControl) (effectPlayer.getControl("VolumeControl"));
			effectVolume.setLevel(volumeLevel * 20);
		} catch (MediaException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same pattern as loadEffect, for the speech player.
	 */
	public final void loadSpeech(final String filename)
	{
		System.out.println(filename);
		if (speechPlayer != null) return;
		InputStream is = getClass().getResourceAsStream("/sound/" + filename);
		try {
			speechPlayer = Manager.createPlayer(is, "audio/midi");
			speechPlayer.realize();
			speechVolume = (VolumeControl) (speechPlayer.getControl("VolumeControl"));
			speechVolume.setLevel(volumeLevel * 20);
		} catch (MediaException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Calls loadSounds first so the subclass can create the player before it is started or stopped
	 * here.
	 */
	public final void applyMusicState()
	{
		loadSounds();
		try {
			if (!soundEnabled) { //if configured to be silent
				if (musicPlayer != null) musicPlayer.stop();
				return;
			}
			if (musicPlayer == null) { return; }
			musicPlayer.start();

		} catch (MediaException ex) {
			ex.printStackTrace();
		}
	}

	public final void applyEffectState()
	{
		loadSounds();
		try {
			if (!soundEnabled) { //if configured to be silent
				if (effectPlayer != null) effectPlayer.stop();
				return;
			}

			if (effectPlayer == null) { return; }
			effectPlayer.start();
		} catch (MediaException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void applySpeechState()
	{
		loadSounds();
		try {
			if (!soundEnabled) { //if configured to be silent
				if (speechPlayer != null) speechPlayer.stop();
				return;
			}

			if (speechPlayer == null) { return; }
			speechPlayer.start();
		} catch (MediaException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void stopMusic()
	{
		try{
			if (musicPlayer != null) {
				musicPlayer.stop();
				// Deallocating and clearing lets the next loadMusic build a fresh player.
				musicPlayer.deallocate();
				musicPlayer = null;
			}
		} catch (MediaException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void stopEffect()
	{
		try{
			if (effectPlayer != null) {
				effectPlayer.stop();
				effectPlayer.deallocate();
				effectPlayer = null;
			}
		} catch (MediaException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void stopSpeech()
	{
		try{
			if (speechPlayer != null) {
				speechPlayer.stop();
				speechPlayer.deallocate();
				speechPlayer = null;
			}
		} catch (MediaException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public abstract void resetGame();

	abstract void releaseSprites();

	/**
	 * Draws the screen for the current state; CONTINUE_GAME and QUIT perform actions instead of
	 * drawing.
	 */
	public void paint(Graphics g) {
		switch (state) {
			case CONTINUE_GAME:
				// Draws nothing: it clears the message and step counter, restarts a paused timer,
				// reloads a saved game when records exist, then switches to GAME for later frames.
				showingMessage = false;
				frameStep = 0;
				stopMusic();
				if (paused) {
					startTimer();
					paused = false;
				}
				if (records.size() > 0) {
					System.out.println("contin  " + records.size());
					loadGame();
					resetGame();
				}
				state = GAME;
			break;
			case INTRO:
				drawIntro(g);
				break;
			case HELP:
				g.setColor(0xa9f5f2);
				g.fillRect(0, 0, getWidth(), getHeight());
				try {
					g.drawImage(Image.createImage("/helptxt.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
			case SOUND_CONFIG:
				g.setColor(0xa9f5f2);
				g.fillRect(0, 0, getWidth(), getHeight());
				try {
					
					g.setColor(0);
					bigFont.drawString(g, texts[3], screenWidth/2, 2, Graphics.HCENTER|Graphics.TOP);
					g.drawImage(volumeOffImage, getWidth()/2, getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
					// The clip reveals only the left 10*volumeLevel pixels of the full bar,
					// starting 25 pixels left of centre, so level 3 shows 30 pixels over the empty
					// bar.
					g.setClip(getWidth()/2-25, getHeight()/2-15, 10*volumeLevel, 40);
					g.drawImage(volumeOnImage, getWidth()/2, getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);

				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
			case ABOUT:
				g.setColor(0xa9f5f2);
				g.fillRect(0, 0, getWidth(), getHeight());
				try {
					g.drawImage(Image.createImage("/abttxt.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
			case QUIT:
				quitGame();
			break;
			case LOGO:
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, getWidth(), getHeight());
				try {
					g.drawImage(Image.createImage("/logo.png"), getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
			case MENU:
				
				try {
					g.drawImage(Image.createImage("/menubg.png"), 0, 0, Graphics.TOP|Graphics.LEFT);
					// With no paused game and no saved records, the CONTINUE row (texts[0]) is
					// left out and navigation keeps menuIndex in 2..6.
					if(!paused && records.size()<=0)
					for (int i=1; i<menuItems.length; i++) {
						bigFont.drawString(g, texts[i], getWidth()-getWidth()/3-getWidth()/10, menuTop + menuSpacing * i, Graphics.LEFT | Graphics.HCENTER);
					}
					else
					for (int i=0; i<menuItems.length; i++) {
						bigFont.drawString(g, texts[i], getWidth()-getWidth()/3-getWidth()/10, menuTop + menuSpacing * i, Graphics.LEFT | Graphics.HCENTER);
					}
					// Selector y is menuTop + menuSpacing*(menuIndex-1), the row of
					// texts[menuIndex-1]; with menuIndex 2 it sits at 40+30 = 70, beside NEWGAME.
					g.drawImage(selectorImage, getWidth()-getWidth()/5-getWidth()/10-(selectorImage.getWidth()<<2), menuTop - menuSpacing + menuSpacing * menuIndex, Graphics.RIGHT | Graphics.TOP);
					startMenuMusic();
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
			case SPLASH:

				g.setColor(255, 255, 255);
				g.fillRect(0, 0, getWidth(), getHeight());
				try {
					g.drawImage(Image.createImage("/splash.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
			case LANG_MENU:
				drawLanguageMenu(g);
			break;
			case GAME:
				// While paused the gameplay is not drawn; the message overlay appears only with
				// both flags set, as the star-key pause sets them.
				if (!paused)
					drawGameplay(g);
				if (showingMessage && paused)
					drawWithMessage(g);
				
				if (confirmExit) {
					drawConfirmDialog(g);
				}
			break;
		}
	}

	abstract void startTimer();

	abstract void loadGame();

	/**
	 * Redraws the game frame under the prompt; # confirms and * cancels, matching keyPressed.
	 */
	private void drawConfirmDialog(Graphics g) {
		try {
			drawGameplay(g);
				font.drawString(g, texts[6]+"!", getWidth()/2, getHeight()/2, Graphics.HCENTER|Graphics.VCENTER );
				font.drawString(g, "YES(#)", getWidth(), getHeight(), Graphics.RIGHT|Graphics.BOTTOM );
				font.drawString(g, "NO(*)", 0, getHeight(), Graphics.LEFT|Graphics.BOTTOM );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	abstract void startMenuMusic();

	abstract void loadSounds();

	abstract void persistGame();

	abstract void drawGameplay(Graphics g);

	abstract void drawIntro(Graphics g);

	abstract void drawWithMessage(Graphics g);

	/**
	 * Reached from paint in the QUIT state and from the # key in the exit dialog.
	 */
	private void quitGame() {
		this.stopMusic();
		this.stopEffect();
		this.stopSpeech();
		try {
			persistGame();
			// Cleared only if persistGame returns normally; exitGame runs either way.
			running=false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		exitGame();
	}

	abstract void exitGame();

	abstract void stopTimer();

	/**
	 * Hidden during INTRO or GAME, the match is paused and saved with confirmExit set, so the exit
	 * dialog shows first on return. The players are released in every state so nothing plays while
	 * hidden.
	 */
	public void hideNotify() {
		try {
			if (state == GAME || state == INTRO) {
				if(showingMessage)
					showingMessage=false;
				paused = true;
				confirmExit = true;
				stopTimer();
				persistGame();
			}
			frameStep = 0;
			if (musicPlayer != null) {
				stopMusic();
				musicPlayer = null;
			}
			if (effectPlayer != null) {
				stopEffect();
				effectPlayer = null;
			}
			if (speechPlayer != null) {
				stopSpeech();
				speechPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The if-chain handles language choice and the GAME star and pound keys; the switch below
	 * reads state again, so a key that changed state is also seen by the new state's case.
	 */
	public void keyPressed(int ky) {
		int action = getGameAction(ky);
		getGraphics();
		try {
			if (state == LANG_MENU) {
				if (action == Canvas.DOWN) {
					System.out.println("count:::"+languageIndex);
					// Wraps from the last row to the first: with 3 languages, index 2 exceeds 1
					// and returns to 0.
					if (languageIndex > languageCount - 2) languageIndex = 0;
					else languageIndex++;
				}
				if (action == Canvas.UP) {
					languageIndex--;
					if (languageIndex < 0) languageIndex = languageCount - 1;
				}
				if (action == Canvas.FIRE) {
					// Maps the selected row to its file through availableLanguages.
					loadStrings(languageFiles[availableLanguages[languageIndex]]);
					state = LOGO;
				}
			}

			if(confirmExit)
			{
				// Star in the dialog dismisses it and shows the paused view, with showingMessage and
				// paused both true.
				if (state == GAME && ky == Canvas.KEY_STAR  && paused)
				{
					confirmExit = false;
					
					showingMessage = true;
					
					paused = true;
			
					stopMusic();
					stopEffect();
					stopSpeech();
					persistGame();
					frameStep = 0;
					repaint();
					repaint();
				}
				else if (ky == Canvas.KEY_POUND && state == GAME) {
						// Pound in the dialog quits for good, while star above only closes the
						// dialog.
						quitGame();
					repaint();
				}
			}
			else if (!paused && !showingMessage && state == GAME && ky == Canvas.KEY_STAR  && !animating)//pause;
			{
				// Star pauses only outside an animation, and the match is saved at once.
				showingMessage = true;
				paused = true;
			
				stopMusic();
				stopEffect();
				stopSpeech();
				persistGame();
				frameStep = 0;
				repaint();
			}
			else if (showingMessage && ky == Canvas.KEY_STAR && state == GAME) {
				startTimer();
				showingMessage = false;
				paused = false;
				repaint();
			}
			else //pause + back to menu
			if (ky == Canvas.KEY_POUND && state == GAME) {
				try {
				
				// Pound leaves the match paused and saved, so the menu then lists CONTINUE.
				if (state == GAME) {
					paused = true;
					persistGame();
					stopTimer();
				
						stopEffect();
						stopSpeech();
						stopMusic();
						frameStep = 0;
				}
					state = MENU;
					repaint();
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		switch (state) {
			case INTRO:
				if (action == Canvas.FIRE) {
					state = GAME;
					// Starts a fresh match: counters and runs reset, resetGame runs, and a new
					// target is drawn.
					redrawRequests = 0;
					stopMusic();
					if(paused)
					{//resume
						paused=false;
					}
					phaseStarted = 0;
					balls = 0;
					wickets = 0;
					deliveryTimer = 0;
					resetGame();
					runs = 0;
					currentOvers = 0;
					// Math.abs of a remainder by 5 gives 0..4. With overs 5, runsPerOver 7
					// and matchIndex 0, the target is 35..39.
					target=overs*runsPerOver+Math.abs(random.nextInt()%5)+matchIndex*5;
				}
				
			break;
			case HELP:
				if (action == Canvas.FIRE || ky == Canvas.KEY_NUM5 || ky == Canvas.KEY_POUND) {
					state = MENU;
					repaint();
				}
				if (action == Canvas.UP) {
					if (0 * scrollOffset > 0) {
						scrollOffset--;
						break;
					}
				}
				if (action == Canvas.DOWN) {
					if(0*scrollOffset<0)
					{
						scrollOffset++;
						break;
					}
					
				}
			break;
			case SOUND_CONFIG:
				if (action == Canvas.FIRE || ky == Canvas.KEY_POUND) {
					state = MENU;
					repaint();
				}
				if (action == Canvas.LEFT) {
					// Lowers by one step down to 0, where sound is switched off; players that
					// exist take the new level at once.
					if (volumeLevel > 0) {
						volumeLevel--;
						if (musicPlayer != null) musicVolume.setLevel(volumeLevel * 20);
						if (effectPlayer != null) effectVolume.setLevel(volumeLevel * 20);
						if (speechPlayer != null) speechVolume.setLevel(volumeLevel * 20);
					}
					if (volumeLevel == 0) soundEnabled = false;
					state = SOUND_CONFIG;
					repaint();
					break;
				}
				if (action == Canvas.RIGHT) {
					// Raises by one step up to 5 and re-enables sound, even from 0.
					if (volumeLevel < 5) {
						soundEnabled = true;
						volumeLevel++;
						if (musicPlayer != null) musicVolume.setLevel(volumeLevel * 20);
						if (effectPlayer != null) effectVolume.setLevel(volumeLevel * 20);
						if (speechPlayer != null) speechVolume.setLevel(volumeLevel * 20);
					}
					state = SOUND_CONFIG;
					repaint();
					break;
				}
			break;
			case ABOUT:
				if (action == Canvas.FIRE || ky == Canvas.KEY_NUM5 || ky == Canvas.KEY_POUND) {
					state = MENU;
					repaint();
				}
				if (action == Canvas.UP) {
					if (0 * scrollOffset > 0) {
						scrollOffset--;
						break;
					}
				}
				if (action == Canvas.DOWN) {
					if (0*scrollOffset<0)
					{
					scrollOffset++;
					break;
					}
				}
			break;
			case MENU:
				// Steps through the rows and wraps after 6: back to 2 while CONTINUE is hidden,
				// otherwise to 1.
				if (action == Canvas.DOWN || ky==Canvas.KEY_NUM8) {
					if (!paused && records.size()<=0) {
						if (menuIndex > menuItems.length - 1) menuIndex = 2;
						else menuIndex++;
					}
					else
					{
						if (menuIndex > menuItems.length - 1) menuIndex = 1;
						else menuIndex++;
					}
				}
				if (action == Canvas.UP || ky==Canvas.KEY_NUM2 ) {
					// Wraps below the first visible row to 6, the EXIT row.
					menuIndex--;
					if (!paused && records.size()<=0) {
						if (menuIndex < 2) {
							menuIndex = menuItems.length;
						}
					}
					else
					{if (menuIndex <=0) {
						menuIndex = menuItems.length;
						}
					}
				}
				if (action == Canvas.FIRE || ky == Canvas.KEY_NUM5) {
					// menuIndex is the state number, so 1 continues, 2 opens the intro and 6 quits
					// on the next paint.
					state = menuIndex;
					if(state==INTRO){
						// A new game picks a random team 0..4 and deletes saved records, so
						// CONTINUE is hidden afterwards.
						teamIndex=Math.abs(random.nextInt()%5);
						releaseSprites();
						if(	records!=null && 
								records.size()>0 )	{
							records.removeAllElements();
							RecordStoreWrapper.delete("CricketFun");
							System.out.println("REmoved all elements");
						}
						matchIndex=0;
						
					}
					
				}
				repaint();
			break;
			case GAME:
				if(!paused)
				handleKeyAction(ky);
			break;
		}
	}

	abstract void handleKeyAction(int ky);

	private static void sleepOneSecond() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loops until quitGame clears running; no state advances while paused.
	 */
	public void run() {
		if(languageCount==1)
		state = LOGO;
		else
		state = LANG_MENU;
		while (running) {
			if (!paused) {
				if (state == LANG_MENU) repaint();
			
				// LOGO and SPLASH are checked one after the other in the same pass, so the logo
				// shows for one second, the splash for one more, then MENU.
				if (state == LOGO) {
					sleepOneSecond();
					state = SPLASH;
					repaint();
				}
				if (state == SPLASH) {
					sleepOneSecond();
					state = MENU;
					repaint();
				}
				if (state == INTRO)
					repaint();
				if (state == GAME) {
					// Timer ticks accumulate in redrawRequests. However many arrived, one
					// updateGame and one drawn frame consume them all.
					if (!paused && redrawRequests > 0) {
						updateGame();
						redrawRequests = 0;
						drawGameplay(backBuffer);
						flushGraphics();
					} else if (showingMessage && paused) {
						drawWithMessage(backBuffer);
						flushGraphics();
					}
				
					if (confirmExit) {
						drawConfirmDialog(backBuffer);
						flushGraphics();
					}
				}
			}
		}
	}

	abstract void updateGame();

	/**
	 * Forwards key releases to the subclass only during unpaused GAME.
	 */
	protected void keyReleased(int ky) {
		getGameAction(ky);
		this.getGraphics();
		if (state == GAME && !paused) {
			handleKeyRelease(ky);
		}
	}

	abstract void handleKeyRelease(int ky);

	/**
	 * Forwards key repeats to the subclass only during unpaused GAME.
	 */
	protected void keyRepeated(int ky) {
		getGameAction(ky);
		this.getGraphics();
		if (state == GAME && !paused) {
			handleKeyRepeat(ky);
		}
	}

	abstract void handleKeyRepeat(int ky);

}
