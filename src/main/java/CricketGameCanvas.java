/*
 * Runs the batting game on a MIDP game canvas. updateGame starts each delivery with a random lane,
 * speed and arrow direction, and drawGameplay steps the ball along the pitchXs/pitchYs path and
 * plays out the hit-ball flight. A ball is scored when the batsman's current swing frame touches
 * it or when it hits the stumps, and a swing key that matches the arrow sets a shot flag that
 * fixes the outcome. Score, wickets, balls and match counters are shared by the update, draw and
 * save/load methods. resetGame must build the sprites and start the GameTimerTask before the loop
 * runs, and releaseSprites tears them down between matches.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CricketGameCanvas extends GameCanvasBase
{
    private EMidlet midlet;
    private Image backgroundImage, backgroundImage2, stumpImage, batsmanImage, batsmanLeftImage,
                  batsmanIdleImage, ballImage, ballHitImage, arrowImages[], fielderImages[], fielderCatchImage;

    /**
     * The batsman sprite's sheet is swapped between a 4-frame idle image and 5-frame swing images,
     * and drawGameplay tells them apart with getFrameSequenceLength.
     */
    private Sprite backgroundSprite, backgroundOverlaySprite, stumpSprite, batsmanSprite, ballSprite, ballHitSprite, fielderSprite;
    private int ballIndex;
    /**
     * One row per delivery lane, chosen by pitchLane: the x screen points here and the matching y
     * points in pitchYs are visited by ballIndex. drawGameplay only advances while ballIndex is
     * below length - 1, so positions come from columns 0 to 7.
     */
    private int pitchXs[][] = {
                                {42, 57, 72, 84, 89, 112, 136, 193, 223},
                                {43, 64, 79, 89, 92, 107, 124, 139, 153},
                                {43, 64, 79, 89, 92, 99, 102, 100, 99}, // wide delivery
                                {43, 61, 83, 101, 118, 134, 144, 168, 196}
                               };
    private int pitchYs[][] = {
                                {96, 108, 125, 148, 175, 182, 187, 187, 182},
                                {104, 116, 140, 160, 182, 186, 202, 217, 238},
                                {104, 116, 140, 160, 182, 203, 225, 254, 311}, // wide delivery
                                {105, 114, 133, 157, 183, 212, 239, 262, 294}
                              };

    /**
     * Launch angles in degrees for a caught shot, measured from the right with screen y flipped:
     * 175 goes left, 40 goes up and right, and 270 goes straight down. The 270 angle also gets two
     * extra flight frames in drawGameplay.
     */
    private int catchTargets[] = {175, 40, 270};
    /**
     * twoPi is 2π in fixed point, so angleScale is 360 / 2π, about 57.3, the number of degrees
     * per radian.
     */
    private static int twoPi = FixedPoint.mul(FixedPoint.PI, FixedPoint.toFixed(2));
    private static int angleScale = FixedPoint.div(FixedPoint.toFixed(360), twoPi);
    /**
     * ballVelX and ballVelY are fixed-point velocities of the hit ball that grow by one unit
     * direction each frame, so the ball speeds up in flight. bannerTimer counts frames of the
     * end-of-over banner so its text can alternate.
     */
    private int ballVelX, ballVelY, bannerTimer;

    /**
     * shotResult holds the contact outcome: -1 caught, 0 no shot, 1 or 2 runs, and 3 a boundary
     * whose kind is boundaryType (0 for four, 1 for six). resultTimer counts flight frames of the
     * hit ball, and frameCount paces the slower deliveries.
     */
    private int shotDegrees, shotRadians, shotDirection, pitchLane, deliveryType, boundaryType, shotResult, resultTimer, frameCount;

    /**
     * The three direction flags are set only when the swing key agrees with shotDirection.
     * swingActive marks any running swing, and canSwing allows one swing per delivery.
     */
    private boolean loftedShot, legSideShot, offSideShot, ballBowled, swingActive, canSwing;

    private int fours, sixes, groundY, timerDelay;
    private boolean finished;

    /**
     * Seeds the random source, reads any saved records, picks a team row from 0 to 4 and sets a
     * first target if none exists. For example, overs 2 and runsPerOver 6 give 12 plus 0 to 4
     * runs. If one image fails to load, the rest of the block is skipped and those images stay
     * null.
     */
    public CricketGameCanvas(EMidlet midlet) {
	super();	

	ballVelX = 0;
	ballVelY = 0;
	bannerTimer = 0;
	shotResult = 0;
	resultTimer = 0;
	frameCount = 0;
	shotDirection = 0;
	pitchLane = 0;

	ballIndex = 0;	
	finished = false;

        legSideShot = false;
        loftedShot = false;
	ballBowled = false;
	offSideShot = false;

        random = new Random();
	random.setSeed(System.currentTimeMillis());

	this.midlet = midlet;

	// The records are read here so loadGame can restore a saved match before anything new is
	// written.
	recordStoreWrapper.open("CricketFun");
	records = recordStoreWrapper.readRecords();
	recordStoreWrapper.close();

	groundY = getHeight() / 3;
	getWidth();
	matchIndex = 0;

	// The % operator can return a negative value, so Math.abs keeps the index in 0..4; every
	// random choice in this class uses the same pattern.
	teamIndex = Math.abs(random.nextInt() % 5);

	if(target == 0) {
	    target = overs * runsPerOver + Math.abs(random.nextInt() % 5) + matchIndex * 5;
	}

	// Load the game images
	try {
            backgroundImage = Image.createImage("/bg.png");
            backgroundImage2 = Image.createImage("/bg1.png");
            batsmanImage = Image.createImage("/batsman.png");
            batsmanLeftImage = Image.createImage("/batsmanL.png");
            batsmanIdleImage = Image.createImage("/batsman1.png");
            stumpImage = Image.createImage("/stump0.png");
            ballImage = Image.createImage("/ball.png");
            ballHitImage = Image.createImage("/ball1.png");

            arrowImages = new Image[3];
            arrowImages[0] =  Image.createImage("/arrowR.png");
            arrowImages[1] =  Image.createImage("/arrowL.png");
            arrowImages[2] =  Image.createImage("/arrowU.png");

            fielderImages = new Image[2];
            // Fielder art is looked up by team name and match, so matchIndex must be a valid index
            // into teamNames[teamIndex].
            fielderImages[0] =  Image.createImage("/fielders/"+teamNames[teamIndex][matchIndex]+".png");
            fielderImages[1] =  Image.createImage("/fielders/"+teamNames[teamIndex][matchIndex]+"1.png");
            selectorImage =  Image.createImage("/rect.png");

	} catch(Exception e) {
	    e.printStackTrace();	    
	}

    }

    public final void loadSounds() {
	loadMusic("Menubgsound.mid");
	loadEffect("hit.mid");
	loadSpeech("act.mid");
    }

    /**
     * Advances and paints one frame. While the overlay is visible, it first steps the hit-ball
     * flight for the current shotResult. When a flight ends, it scores the shot, draws the result
     * over a nested call, flushes, pauses and resets for the next ball. It then paints the pitch,
     * scoreboard, batsman, fielder, stumps and the moving delivery. Any exception ends the frame
     * early and is only printed.
     */
    public final void drawGameplay(Graphics g) {
	try {
	    if(!finished && backgroundSprite != null) {
		try {
		    if (backgroundOverlaySprite.isVisible()) {
			
			if(shotResult == -1) {
			    
			    // A catch resolves on the 7th flight frame (resultTimer > 6), or on the 9th for
			    // the 270-degree shot.
			    int maxReps = 6;
			    if(shotDegrees == catchTargets[2]) {
				maxReps = 7 + 1;
			    }

			    // Adding the unit direction each frame means that after n frames the ball has
			    // moved roughly n(n+1)/2 pixels along shotRadians. The sine is negated because
			    // screen y grows downward.
			    ballVelX = FixedPoint.add(ballVelX, FixedPoint.cos(shotRadians));
			    ballVelY = FixedPoint.add(ballVelY, -FixedPoint.sin(shotRadians));
				
			    ballHitSprite.move(FixedPoint.toInt(ballVelX), FixedPoint.toInt(ballVelY));
			    resultTimer++;

			    if(resultTimer > maxReps) {
				resultTimer = 0;
				animating = true;				
				stopSpeech();
				applySpeechState();
				resultTimer = 0;

				ballSprite.setVisible(false);
				wickets++;
				ballHitSprite.setVisible(false);
				// The nested call still sees shotResult -1 with resultTimer at 0, so it moves the
				// hidden ball one more step and paints the scene under the caught text. It does
				// not recurse again, because resultTimer only reaches 1.
				drawGameplay(getGraphics());
				
				font.drawString(backBuffer, "CAUGHT OUT", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				getGraphics().drawImage(Image.createImage("/out.png"), 0, getHeight() - getHeight() / 5, Graphics.TOP | Graphics.LEFT);

				flushGraphics();
				// Clearing shotResult keeps the flight branches from running again once the pause
				// ends.
				shotResult = 0;

				pause(2000);

				// The hit ball is parked back at screen centre with zero velocity, ready for the
				// next shot's flight.
				ballHitSprite.setPosition(getWidth() / 2, getHeight() / 2);
				ballVelX = 0;
				ballVelY = 0;
				deliveryTimer = 0;

				animating = false;

				pitchLane = 0;
				
				batsmanSprite.setImage(batsmanIdleImage, batsmanIdleImage.getWidth() / 4, batsmanIdleImage.getHeight());
				batsmanSprite.setFrame(0);
				backgroundOverlaySprite.setVisible(false);
				ballHitSprite.setVisible(true);
			    }
			}

			if(shotResult == 1) {
			    
			    ballVelX = FixedPoint.add(ballVelX, FixedPoint.cos(shotRadians));
			    ballVelY = FixedPoint.add(ballVelY, -FixedPoint.sin(shotRadians));
				
			    ballHitSprite.move(FixedPoint.toInt(ballVelX), FixedPoint.toInt(ballVelY));
			    resultTimer++;

			    // A single flies for 6 frames before its run is added, and a two, below, flies for
			    // 10.
			    if(resultTimer > 5) {

				resultTimer = 0;
				animating = true;

				drawGameplay(getGraphics());

				font.drawString(backBuffer, "" + shotResult, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				font.drawString(backBuffer, texts[18], getWidth() / 2, getHeight() / 2 + 10, Graphics.HCENTER | Graphics.VCENTER);
				flushGraphics();

				// runs gains shotResult itself, so this branch adds 1 and the next one adds 2.
				runs += shotResult;

				shotResult = 0;
				pause(1000);

				backgroundOverlaySprite.setVisible(false);
				batsmanSprite.setFrame(0);
				ballHitSprite.setPosition(getWidth() / 2, getHeight() / 2);
				ballVelX = 0;
				ballVelY = 0;

				animating = false;
				pitchLane = 0;
			    }
			} else if (shotResult == 2) {
			    
			    ballVelX = FixedPoint.add(ballVelX, FixedPoint.cos(shotRadians));
			    ballVelY = FixedPoint.add(ballVelY, -FixedPoint.sin(shotRadians));
				
			    ballHitSprite.move(FixedPoint.toInt(ballVelX), FixedPoint.toInt(ballVelY));
			    resultTimer++;

			    if(resultTimer > 9) {

				animating = true;				
				resultTimer = 0;
				drawGameplay(getGraphics());

				font.drawString(backBuffer, "" + shotResult, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				font.drawString(backBuffer, texts[18], getWidth() / 2, getHeight() / 2 + 10, Graphics.HCENTER | Graphics.VCENTER);
				flushGraphics();

				runs += shotResult;
				shotResult = 0;

				pause(1000);

				backgroundOverlaySprite.setVisible(false);
				batsmanSprite.setFrame(0);
				ballHitSprite.setPosition(getWidth() / 2, getHeight() / 2);
				ballVelX = 0;
				ballVelY = 0;

				animating = false;
				pitchLane = 0;
			    }
			} else if (shotResult == 3) {

			    ballVelX = FixedPoint.add(ballVelX, FixedPoint.cos(shotRadians));
			    ballVelY = FixedPoint.add(ballVelY, -FixedPoint.sin(shotRadians));
				
			    ballHitSprite.move(FixedPoint.toInt(ballVelX), FixedPoint.toInt(ballVelY));

			    // Only sixes (boundaryType 1) step the hit-ball sprite through its three frames,
			    // one per flight frame, until frame 2.
			    if (ballHitSprite.getFrame() < 2 && boundaryType != 0) {
				ballHitSprite.nextFrame();
			    }

			    resultTimer++;

			    // On frame 17 the ball is hidden as having crossed the rope, and the boundary is
			    // scored on the next frame.
			    if(resultTimer == 17) {
				ballHitSprite.setVisible(false);				
			    }

			    if(resultTimer > 17) { // ball is out of screen bounds for a boundary

				animating = true;
				stopSpeech();
				applySpeechState();

				resultTimer = 0;
				if (shotDirection == 1) {
				    batsmanSprite.setImage(batsmanImage, batsmanImage.getWidth() / 5, batsmanImage.getHeight());					    

				}
				drawGameplay(getGraphics());

				// shotResult is 3 here, so a four adds 3 + 1 = 4 runs and a six adds 3 + 3 = 6.
				if (boundaryType == 0) {
				    fours++;

				    getGraphics().drawImage(Image.createImage("/four.png"), getWidth() / 2, getHeight() / 3, Graphics.HCENTER | Graphics.VCENTER);
										
				    font.drawString(backBuffer, "" + (shotResult + 1), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				    font.drawString(backBuffer, texts[18], getWidth() / 2, getHeight() / 2 + 10, Graphics.HCENTER | Graphics.VCENTER);
				    flushGraphics();
				    
				    runs += (shotResult + 1);

				} else {
				    sixes++;

				    getGraphics().drawImage(Image.createImage("/six.png"), getWidth() / 2, getHeight() / 3, Graphics.HCENTER | Graphics.VCENTER);
										
				    font.drawString(backBuffer, "" + (shotResult + 3), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				    font.drawString(backBuffer, texts[18], getWidth() / 2, getHeight() / 2 + 10, Graphics.HCENTER | Graphics.VCENTER);
				    flushGraphics();

				    runs += (shotResult + 3);
				}
				
				shotResult = 0;

				pause(2000);

				backgroundOverlaySprite.setVisible(false);
				ballHitSprite.setVisible(true);

				batsmanSprite.setImage(batsmanIdleImage, batsmanIdleImage.getWidth() / 4, batsmanIdleImage.getHeight());
				batsmanSprite.setFrame(0);

				ballHitSprite.setPosition(getWidth() / 2, getHeight() / 2);
				ballVelX = 0;
				ballVelY = 0;

				// This stops the hit sound before the next delivery. The hit ball goes back
				// to frame 0 because boundary shots step through up to three frames.
				stopEffect();
				// reset the ball
				ballHitSprite.setFrame(0);
				animating = false;
				
				pitchLane = 0;
			    }
			}
		    }


		} catch (Exception e) {
		    e.printStackTrace();
		}

	    }
	    // Draw the backdrop, leagues, team names and overs

	    if(backgroundSprite != null) {
		
		backgroundSprite.paint(g);

		// The fielder pictures are drawn with their bottoms at fixed y values 147 and 125, so each
		// team's art can have its own height.
		g.drawImage(fielderImages[0], 199, 147 - fielderImages[0].getHeight(), 0);
		g.drawImage(fielderImages[1], 132, 125 - fielderImages[1].getHeight(), 0);
		
		g.setColor(0x00, 0x00, 0x00);
		g.setColor(0x000000);
		
		font.drawString(g, texts[16], 0, 0, Graphics.TOP | Graphics.LEFT);
		font.drawString(g, "MW", getWidth() - 20, 0, Graphics.TOP | Graphics.RIGHT);
		font.drawString(g, texts[17], getWidth()/2, 0, Graphics.TOP | Graphics.RIGHT);
		
		// Draw the current score, overs played and number of wickets down
		g.setColor(255, 255, 255);
		font.drawString(g, "" + target, 0, 15, Graphics.TOP | Graphics.LEFT);
		font.drawString(g, "" + runs + " / " + wickets, getWidth() - 5, 15, Graphics.TOP | Graphics.RIGHT);
		// Shown as completed overs and balls; for example, balls 14 gives 2.2.
		font.drawString(g, "" + balls / 6 + "." + balls % 6, getWidth() / 2, 15, Graphics.TOP | Graphics.RIGHT);

				
		// Draw the four's and six's bar, the number of wickets in hand and the run rate at the end of the over		
	  if(balls % 6 == 0 && !ballBowled && balls != overs && !showingMessage && !finished) {
		    // The banner appears at the start of each over while no ball is in flight.
		    bannerTimer++;
		    g.setColor(0x2F6633);
				
		    g.fillRect(0, getHeight() - 15, getWidth(), getHeight());
		    font.drawString(g, "4X" + fours, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		    font.drawString(g, "6X" + sixes, getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
				
		    // bannerTimer 1 to 20 shows the required rate and 21 to 30 shows wickets in hand; at
		    // 31 it wraps to 0.
		    if(bannerTimer > 20) {
			font.drawString(g, "WICKETS IN HAND:" + (maxWickets - wickets), getWidth() / 4, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
			if(bannerTimer > 30)
			    bannerTimer = 0;
		    } else {
		        // The rate is printed as quotient then remainder. For example, target 40, runs 12,
		        // overs 5 and balls 12 give 28 / 3 = 9 and 28 % 3 = 1, shown as 9.1. A zero
		        // divisor throws, and the outer catch drops the rest of this frame.
		        font.drawString(g, "REQ RUN RATE:" + (target - runs) / (overs - balls / 6) + "." + (target - runs) % (overs - balls / 6), getWidth() / 4, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		    }
		}								

		// Swing sheets have 5 frames and advance every frame. The 4-frame idle sheet only animates
		// between deliveries, on every third deliveryTimer value.
		if((legSideShot || loftedShot || offSideShot) && batsmanSprite.getFrameSequenceLength() == 5) {
		    batsmanSprite.nextFrame();
		} else if(swingActive && batsmanSprite.getFrameSequenceLength() == 5) {
		    batsmanSprite.nextFrame();
		} else if (!ballBowled && deliveryTimer % 3 == 0 && batsmanSprite.getFrameSequenceLength() == 4) {
		    batsmanSprite.nextFrame();
		}

		// Only the swing sheets have a frame 4, so reaching it ends the swing. While the ball is
		// still coming the batsman stays on frame 4, and updateGame ignores contact on that frame,
		// so a swing that ends too early misses.
		if(batsmanSprite.getFrame() == 4) {
		    // reset the animation flag
		    legSideShot = false;
		    loftedShot = false;
		    offSideShot = false;
		    if(!ballBowled) {
			batsmanSprite.setFrame(0);
		    }
		    swingActive = false;
		}

		if (ballBowled) {

		    // The fielder sheet has frames 0 to 5 and plays once per delivery, stopping on the
		    // last frame.
		    if(fielderSprite.getFrame() < 5) {
			fielderSprite.nextFrame();
		    }

		    // The arrow for shotDirection shows only during the first two fielder frames. It tells
		    // the player which key turns contact into a fixed shot: right for 0, left for 1, up
		    // for 2.
		    if(shotDirection == 0 && fielderSprite.getFrame() < 2) { // Point the arrow to the right
			g.drawImage(arrowImages[0], 146, 193, 0);
		    }
		    if(shotDirection == 1 && fielderSprite.getFrame() < 2) { // Point the arrow to the left
			g.drawImage(arrowImages[1], 75, 215, 0);
		    }
		    if(shotDirection == 2 && fielderSprite.getFrame() < 2) { // Point the arrow upwards
			g.drawImage(arrowImages[2], 72, 176, 0);
		    }

		    ballSprite.paint(g);

		    // The position is set before ballIndex advances. On a fast delivery (deliveryType 2)
		    // each point shows for one frame, otherwise for two, so the path takes 8 or 16 frames.
		    if(ballIndex < pitchXs[0].length - 1) {
			ballSprite.setPosition(pitchXs[pitchLane][ballIndex], pitchYs[pitchLane][ballIndex]);

			if(deliveryType == 2) { // Fast delivery
			    ballIndex++; // advances on every frame
			} else if(frameCount % 2 == 0 ) {
					    
			    ballIndex++;

			}
			frameCount++;

		    } else {
			// The path is finished: the ball counts, returns to (width/5, height/3), which is the
			// spot updateGame checks before bowling again, and the batsman goes back to idle.
			ballIndex = 0;
			ballBowled = false;
			deliveryTimer = 0;
			ballHitSprite.setVisible(true);
			ballSprite.setPosition(getWidth() / 5, getHeight() / 3);
			batsmanSprite.setImage(batsmanIdleImage, batsmanIdleImage.getWidth() / 4, batsmanIdleImage.getHeight());
			batsmanSprite.setFrame(0);
					    
			legSideShot = false;
			loftedShot = false;
			offSideShot = false;

			balls++;
		    }			    
		}

		batsmanSprite.paint(g);	  
		fielderSprite.paint(g);

		stumpSprite.paint(g);

		// The same start-of-over condition as the banner shows the fixture between overs.
		if(balls % 6 == 0 && !ballBowled && balls != overs && !showingMessage && !finished) {
		    font.drawString(g, teamNames[teamIndex][matchIndex], getWidth() / 2, getHeight() / 2 - 10, Graphics.HCENTER | Graphics.VCENTER);
		    font.drawString(g, "VS", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		    font.drawString(g, "MUMBAI WARRIORS", getWidth() / 2, getHeight() / 2 + 10, Graphics.HCENTER | Graphics.VCENTER);
		}
		
		
		// The overlay and hit ball are painted last so the shot view covers the pitch while a
		// flight runs.
		if(backgroundOverlaySprite.isVisible()) {
		    backgroundOverlaySprite.paint(g);
		    ballHitSprite.paint(g);
		}


	    }

	    if(showingMessage) {
		font.drawString(g, texts[7], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	    }

	} catch(Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * matchIndex 0 to 2 are labelled MATCH-1 to MATCH-3, 3 is the semi-final and any higher value
     * is the final. Drawing errors are ignored.
     */
    public final void drawIntro(Graphics g) {
	try {
	    g.drawImage(backgroundImage, 0, 0, 0);
	    
	    if(matchIndex < 3) {
		font.drawString(g, "MATCH-" + (matchIndex + 1), getWidth() /2, getHeight() / 2 - 10, Graphics.HCENTER | Graphics.VCENTER); 
	    } else if (matchIndex < 4) {
		font.drawString(g, "SEMI-FINAL", getWidth() /2, getHeight() / 2 - 10, Graphics.HCENTER | Graphics.VCENTER); 
	    } else {
		font.drawString(g, "FINAL", getWidth() /2, getHeight() / 2 - 10, Graphics.HCENTER | Graphics.VCENTER); 
	    }

	    font.drawString(g, teamNames[teamIndex][matchIndex], getWidth() /2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER); 
	    font.drawString(g, "VS", getWidth() /2, getHeight() / 2 + 10, Graphics.HCENTER | Graphics.VCENTER); 
	    font.drawString(g, "MUMBAI WARRIORS", getWidth() /2, getHeight() / 2 + 20, Graphics.HCENTER | Graphics.VCENTER); 	
	} catch (Exception e) { }
    }


    /**
     * Builds every sprite for the current team and match, then starts the timer. updateGame uses
     * the sprites without null checks, so this must run first. Fielder images are reloaded because
     * teamIndex or matchIndex may have changed since construction.
     */
    public final void resetGame() {
	try {
	    finished = false;
	    showingMessage = false;
	    confirmExit = false;
	    
	    legSideShot = false;
	    loftedShot = false;
	    offSideShot = false;
	    ballBowled = false;
	    swingActive = false;

	    shotResult = 0;
	    resultTimer = 0;

	    fielderCatchImage = null;
	    fielderImages[0] = null;
	    fielderImages[1] = null;

	    System.out.println("the selected team is "+teamNames[teamIndex][matchIndex]);
	    fielderImages[0] =  Image.createImage("/fielders/"+teamNames[teamIndex][matchIndex]+".png");	    
	    fielderImages[1] =  Image.createImage("/fielders/"+teamNames[teamIndex][matchIndex]+"1.png");
	    fielderCatchImage =  Image.createImage("/fielders/"+teamNames[teamIndex][matchIndex]+"2.png");
	    System.out.println("images loaded");

	    backgroundSprite = new Sprite(backgroundImage);
	    backgroundOverlaySprite = new Sprite(backgroundImage2);
	    stumpSprite = new Sprite(stumpImage);
	    batsmanSprite = new Sprite(batsmanIdleImage, batsmanIdleImage.getWidth() / 4, batsmanIdleImage.getHeight());
	    ballSprite = new Sprite(ballImage);
	    
	    // On a 240 by 320 screen the stumps sit at x = 240 - 120 + 24 = 144, with their bottom
	    // edge at y = 320 - 64 + 5 = 261.
	    stumpSprite.setPosition(getWidth() - getWidth() / 2 + getWidth() / 10, 
				    getHeight() - getHeight() / 5 - stumpSprite.getHeight() + 5
			    );
	    
	    // The batsman stands left of the stumps, at x = 240 - 120 - 20 = 100 on that screen, with
	    // y taken from the stump top and the swing image height.
	    batsmanSprite.setPosition(getWidth() - getWidth() / 2 - getWidth() / 12,
				      stumpSprite.getY() - batsmanImage.getHeight() + getHeight() / 12
			      );
	    
	    ballSprite.setPosition(getWidth() / 5, getHeight() / 3);
	    
	    // The 3 hit-ball frames match the frame < 2 limit used for sixes in drawGameplay.
	    ballHitSprite = new Sprite(ballHitImage, ballHitImage.getWidth() / 3, ballHitImage.getHeight());
	    ballHitSprite.setPosition(getWidth() / 2, getHeight() / 2);

	    // The 6 catch frames match the frame < 5 limit in drawGameplay, and the sprite's bottom
	    // sits at y 146.
	    fielderSprite = new Sprite(fielderCatchImage, fielderCatchImage.getWidth() / 6, fielderCatchImage.getHeight());
	    fielderSprite.setPosition(45, 146 - fielderSprite.getHeight());

	    backgroundOverlaySprite.setVisible(false);

	    startTimer();

	} catch(Exception e) {
	    e.printStackTrace();
	}
    }
    
    /**
     * Stops the timer, then drops the sprites. With backgroundSprite null, drawGameplay skips the
     * scene until resetGame rebuilds everything.
     */
    public final void releaseSprites() {
	stopTimer();
	backgroundSprite = null;
	backgroundOverlaySprite = null;
	stumpSprite = null;
	batsmanSprite = null;
	ballSprite = null;
	ballHitSprite = null;
    }

    /**
     * One game tick. It starts a delivery when the ball is at rest, charges wides, resolves bat
     * and stump contact, and ends the match when the target is reached or the innings runs out.
     * The result screens it draws pause the calling thread.
     */
    public final void updateGame() {
	// phaseStarted acts as a latch: the effect is stopped once, and the flag is set back to 0 when
	// play returns to the menu.
	if(phaseStarted == 0) {
	    stopEffect();
	    phaseStarted = 1;
	}

	// While a shot is on screen, deliveryTimer is held at 0, so the next ball waits until it
	// climbs back to 25 after the overlay closes.
	if(backgroundOverlaySprite.isVisible()) {
	    deliveryTimer = 0;
	}
	

	// A ball is bowled only after deliveryTimer reaches 25, with the ball at its resting x and no
	// shot showing. Direction 0..2, lane 0..3 and speed 0..2 are drawn at random, so lane 2 comes
	// up about one ball in four.
	if(!finished && deliveryTimer >= 25 && 
	   ballSprite.getX() == getWidth() / 5 && 
	   !backgroundOverlaySprite.isVisible()) {
	    System.out.println("ball sprite" + ballSprite.getX());
	    ballBowled = true;
	    // canSwing lets handleKeyAction accept exactly one swing for this ball.
	    canSwing = true;
	    batsmanSprite.setFrame(0);

	    shotDirection = Math.abs(random.nextInt() % 3);

	    ballSprite.setVisible(true);

	    pitchLane  = Math.abs(random.nextInt() % 4);
			    
	    deliveryType = Math.abs(random.nextInt() % 3);
			    
	    fielderSprite.setFrame(0);

	    deliveryTimer = 0;
	}

	// A finished delivery down lane 2 counts as a wide
	if(!ballBowled && pitchLane == 2) {
	    System.out.println("Wide....");
	    // Resetting pitchLane first means the wide is charged once. balls-- cancels the balls++
	    // made when the path ended, and runs gains one. If a shot is on screen, no penalty is
	    // charged.
	    pitchLane = 0;

	    try {
		if(!backgroundOverlaySprite.isVisible()) {
		    balls--;
		    runs += 1;
				    
		    drawGameplay(getGraphics());
		    getGraphics().drawImage(Image.createImage("/wide.png"), 0, getHeight() - getHeight() / 5, Graphics.TOP | Graphics.LEFT);

		    backBuffer.setColor(0x2F6633);
		    backBuffer.fillRect(0, getHeight() - 15, getWidth(), getHeight());
			
		    font.drawString(backBuffer, "4X" + fours, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		    font.drawString(backBuffer, "6X" + sixes, getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);						
		    font.drawString(backBuffer, "REQ RUN RATE:" + (target - runs) / (overs - balls / 6) + "." + (target - runs) % (overs - balls / 6), getWidth() / 4, getHeight(), Graphics.BOTTOM | Graphics.LEFT);				    
		
		    flushGraphics();
		    pause(2000);
				    
		    deliveryTimer = 0;		
		    batsmanSprite.setImage(batsmanIdleImage, batsmanIdleImage.getWidth() / 4, batsmanIdleImage.getHeight());
		    batsmanSprite.setFrame(0);
		}

	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	// Contact uses bounding boxes each tick. Hiding ballSprite afterwards stops repeat contact,
	// because MIDP Sprite collision checks need both sprites visible.
	if(batsmanSprite.collidesWith(ballSprite, false)) {
	    if (!backgroundOverlaySprite.isVisible()) {

		System.out.println("collided" + batsmanSprite.getFrame());
		// Frame 0 gives no shot and frame 4 has no case, so only frames 1, 2 and 3 produce a shot,
		// with 1, 2 or 3 as the fixed result.
		switch(batsmanSprite.getFrame()) {

		case 0: // idle sprite
		    shotResult = 0;
		    break;

		case 1:
				    
		    stopEffect();
		    applyEffectState();
		    backgroundOverlaySprite.setVisible(true);
		    ballSprite.setVisible(false);

		    // Without a matching flag the outcome is random: 0 becomes a catch at one of
		    // catchTargets, while 1 or 2 keep their value as runs at the shotDegrees set by the
		    // key press. A matching flag overrides this, catch included, with a range of 0..69,
		    // 120..269 or 70..119.
		    shotResult = Math.abs(random.nextInt() % 3);
				    
		    if(shotResult == 0) {
			shotDegrees = catchTargets[Math.abs(random.nextInt() % 3)];
			shotResult = -1;
		    }

		    if(legSideShot) {
			shotDegrees = Math.abs(random.nextInt() % 70);
			shotResult = 1;
		    }
		    if(loftedShot) {
			shotDegrees = Math.abs(random.nextInt() % 150) + 120;
			shotResult = 1;
		    }
		    if(offSideShot) {
			shotDegrees = Math.abs(random.nextInt() % 50) + 70;
			shotResult = 1;
		    }	

		    // This turns shotDegrees into radians for the cos/sin steps. For example,
		    // 180 / 57.3 gives about π, and 270 gives about 3π/2.
		    shotRadians = FixedPoint.div(FixedPoint.toFixed(shotDegrees), angleScale);
			
				
		    break;

		case 2:
		    stopEffect();
		    applyEffectState();		    
		    backgroundOverlaySprite.setVisible(true);
		    ballSprite.setVisible(false);				    
				    
		    shotResult = Math.abs(random.nextInt() % 3);
				    
		    if(shotResult == 0) {
			shotDegrees = catchTargets[Math.abs(random.nextInt() % 3)];
			shotResult = -1;
		    }
				    
		    if(legSideShot) {
			shotDegrees = Math.abs( random.nextInt() % 70);
			shotResult = 2;
		    }
		    if(loftedShot) {
			shotDegrees = Math.abs( random.nextInt() % 150) + 120;
			shotResult = 2;
		    }
		    if(offSideShot) {
			shotDegrees = Math.abs( random.nextInt() % 50) + 70;
			shotResult = 2;
		    }

		    shotRadians = FixedPoint.div(FixedPoint.toFixed(Math.abs(shotDegrees)), angleScale);
				    
		    break;

		case 3:				    
		    stopEffect();
		    applyEffectState();
		    backgroundOverlaySprite.setVisible(true);				    
		    ballSprite.setVisible(false);
				    
		    shotResult = Math.abs(random.nextInt() % 3);
				    
		    if(shotResult == 0) {
			shotDegrees = catchTargets[Math.abs(random.nextInt() % 3)];
			shotResult = -1;
		    }


		    if(legSideShot) {
			shotDegrees = Math.abs( random.nextInt() % 70);
			shotResult = 3;
			// With a matching flag, frame 3 gives a boundary, and boundaryType picks a four (0) or
			// a six (1) with even chance.
			boundaryType = Math.abs(random.nextInt() % 2);
		    }
		    if(loftedShot) {
			shotDegrees = Math.abs( random.nextInt() % 150) + 120;
			shotResult = 3;
			boundaryType = Math.abs(random.nextInt() % 2);
		    }
		    if(offSideShot) {
			shotDegrees = Math.abs( random.nextInt() % 50) + 70;
			shotResult = 3;
			boundaryType = Math.abs(random.nextInt() % 2);
		    }
				    
		    shotRadians = FixedPoint.div(FixedPoint.toFixed(Math.abs(shotDegrees)), angleScale);
		    break;
		}
	    }
	}

	// Pixel-level collision, counted only when no shot is under way. ballSprite is hidden next so
	// the check cannot fire again on the following tick.
	if ((ballSprite.collidesWith(stumpSprite, true) && (shotResult == 0 || shotResult == 4))) {
	    try {
		resultTimer = 0;
		ballSprite.setVisible(false);
		wickets++;
		// The broken-stump image is shown 5 pixels up and left, then swapped back and moved back
		// by the same amount after the pause, so the stumps return to their exact spot.
		Image tempStump = Image.createImage("/stump1.png");
		stumpSprite.setImage(tempStump, tempStump.getWidth(), tempStump.getHeight());
		stumpSprite.move(-5, -5);
		stopSpeech();
		applySpeechState();
		drawGameplay(backBuffer);
		stumpSprite.paint(backBuffer);
		getGraphics().drawImage(Image.createImage("/out.png"), 0, getHeight() - getHeight() / 5, Graphics.TOP | Graphics.LEFT);
		backBuffer.setColor(0x2F6633);
		backBuffer.fillRect(0, getHeight() - 15, getWidth(), getHeight());
		
		font.drawString(backBuffer, "4X" + fours, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		font.drawString(backBuffer, "6X" + sixes, getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);						
		font.drawString(backBuffer, "REQ RUN RATE:" + (target - runs) / (overs - balls / 6) + "." + (target - runs) % (overs - balls / 6), getWidth() / 4, getHeight(), Graphics.BOTTOM | Graphics.LEFT);				    
		
		flushGraphics();

		shotResult = 0;

		pause(2000);

		ballHitSprite.setPosition(getWidth() / 2, getHeight() / 2);
		ballVelX = 0;
		ballVelY = 0;

		deliveryTimer = 0;
		stumpSprite.setImage(stumpImage, stumpImage.getWidth(), stumpImage.getHeight());
		stumpSprite.move(5, 5);
		
		batsmanSprite.setImage(batsmanIdleImage, batsmanIdleImage.getWidth() / 4, batsmanIdleImage.getHeight());
		batsmanSprite.setFrame(0);
		repaint();	
	    } catch(Exception e) {
		e.printStackTrace();
	    }
	}

	// Check for match or series ending conditions: run chase complete, all overs bowled or wickets depleted:
	if(runs >= target) {
	    // Reaching the target wins the match. If more matches remain, matchIndex advances, the
	    // scores reset and the target grows by 5 per match; for example, overs 2, runsPerOver 6
	    // and match 1 give 17 to 21. After the last match the series is won, the save is deleted
	    // and the menu returns.
	    finished = true;
	    System.out.println("score is "+runs);
	    try {
		// teamNames[1].length - 1 is used as the last match index for every team row.
		if (matchIndex < (teamNames[1].length) - 1) {
		    backgroundSprite.paint(backBuffer);
		    font.drawString(backBuffer, texts[8], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		    flushGraphics();
		    
		    pause(5000);
		    deliveryTimer = 0;
		    
		    // releaseSprites stops the timer, so the next match needs resetGame to start it again.
		    releaseSprites();
		    
		    stopSpeech();
		    stopEffect();
		    
		    matchIndex++;
		    runs = 0;
		    balls = 0;
		    wickets = 0;
		    target = overs * runsPerOver + Math.abs(random.nextInt() % 5) + matchIndex * 5;
		    state = INTRO;
		    
		} else {
		    getGraphics().drawImage(Image.createImage("/won.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		    flushGraphics();
		    
		    pause(5000);
		    
		    releaseSprites();
		    
		    stopSpeech();
		    stopEffect();
		    phaseStarted = 0;	    
		    matchIndex =0;
		    deliveryTimer = 0;
		    runs = 0;
		    target = overs * runsPerOver + Math.abs(random.nextInt() % 5) + matchIndex * 5;
		    state = MENU;
		    
		    finished=false;
		    menuIndex=2;			
		    
		    RecordStoreWrapper.delete("CricketFun");
		    if(records.size() > 0) {
			records.removeAllElements();
		    }
		}
		
		
		
		repaint();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	} else if((balls == overs * 6 || wickets == maxWickets) && !ballBowled && !backgroundOverlaySprite.isVisible()) {
	    // A loss is declared only after the ball has finished and no shot is on screen, so the
	    // last ball's runs or wicket are counted first.
	    finished = true;

	    drawGameplay(getGraphics());
	    
	    try {
		font.drawString(backBuffer, texts[10], (getWidth() / 2)  , getHeight() / 2 , Graphics.HCENTER | Graphics.VCENTER);
		flushGraphics();		
		
		pause(2000);
		
		stopSpeech();
		stopEffect();			
		stopTimer();
		releaseSprites();
		
		matchIndex =0;
		finished=false;			
		menuIndex=2;
		phaseStarted = 0;
		state = MENU;
		
		menuIndex = 2;
		
		RecordStoreWrapper.delete("CricketFun");
		  if(records.size() > 0) {
		      records.removeAllElements();
		  }
		
		repaint();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }
    
    /**
     * Cancels any running timer before scheduling a new GameTimerTask every 100 ms after
     * timerDelay, so this method never leaves two of its timers live.
     */
    public final void startTimer() {
    stopTimer();
    timer = new Timer();
    timerTask = new GameTimerTask(this);
    timer.schedule(timerTask, timerDelay, 100);

    }

    /**
     * Cancelling and nulling lets startTimer and releaseSprites call this repeatedly; with no
     * timer it only prints.
     */
    public final void stopTimer() {
	System.out.println("timer stop");
    if (timer != null) {
      timer.cancel();
      timer = null;
    }

    }


    /**
     * phaseStarted stops the menu music from being reapplied on each call until the flag is set
     * back to 0.
     */
    public final void startMenuMusic() {
        if(phaseStarted == 0) {
	    applyMusicState();
	    phaseStarted = 1;
        }
    }


    /**
     * Each direction accepts its game action or one raw key code, and canSwing limits it to the
     * first swing per delivery. The swing picks shotDegrees for its direction: left 120..269,
     * right 0..69, up 70..119. It sets the shot flag only when the direction agrees with the
     * arrow; for example, RIGHT with shotDirection 0 sets legSideShot.
     */
    public final void handleKeyAction(int key) {

	int gameAction = getGameAction(key);

	if(!finished && (gameAction == Canvas.LEFT || key == 4)) {
	    if(canSwing) {
		shotDegrees = Math.abs( random.nextInt() % 150) + 120;
		batsmanSprite.setImage(batsmanLeftImage, batsmanLeftImage.getWidth() / 5, batsmanLeftImage.getHeight());
		swingActive = true;
		canSwing = false;
		if (shotDirection == 1) {
		    loftedShot = true;
		}
	    }
	}

	if(!finished && (gameAction == Canvas.RIGHT || key == 32)) {

	    if(canSwing) {
		shotDegrees = Math.abs( random.nextInt() % 70);
		swingActive = true;
		canSwing = false;

		if (shotDirection == 0) {
		    legSideShot = true;
		}		
		batsmanSprite.setImage(batsmanImage, batsmanImage.getWidth() / 5, batsmanImage.getHeight());
	    }
	}
			
	if(!finished && (gameAction == Canvas.UP || key == 2)) {
	    if(canSwing) {
		shotDegrees = Math.abs( random.nextInt() % 50) + 70;
		batsmanSprite.setImage(batsmanImage, batsmanImage.getWidth() / 5, batsmanImage.getHeight());
		swingActive = true;
		canSwing = false;

		if (shotDirection == 2) {
		    offSideShot = true;
		}		
		
	    }
	}
    }

    /**
     * Blocks the calling thread, so each result screen stays up for the given time and the caller
     * does nothing else meanwhile. An interrupt cuts the wait short.
     */
    private static void pause(int milliseconds) {    
	try {
	    Thread.sleep(milliseconds);
	} catch(InterruptedException exception){ 
	    exception.printStackTrace();
	}
    }

    public final void handleKeyRelease(int key) {
	getGameAction(key);
	getGraphics();
    }

    public final void handleKeyRepeat(int key) {
	getGameAction(key);
	getGraphics();
    }

    // Saves the match progress to the record store
    public final void persistGame() {
	
        // Any old save is read and deleted first, so the eight values written next are not added
        // after old ones. They go in the order loadGame reads them: match, team, wickets, balls,
        // fours, sixes, target, runs.
        recordStoreWrapper.open("CricketFun");
	records = recordStoreWrapper.readRecords();
	recordStoreWrapper.close();
	if(records.size() > 0) {
	    RecordStoreWrapper.delete("CricketFun");
	    records.removeAllElements();
	}


	recordStoreWrapper.open("CricketFun");
	recordStoreWrapper.writeRecord(String.valueOf(matchIndex));
	recordStoreWrapper.writeRecord(String.valueOf(teamIndex));
	recordStoreWrapper.writeRecord(String.valueOf(wickets));
	recordStoreWrapper.writeRecord(String.valueOf(balls));
	recordStoreWrapper.writeRecord(String.valueOf(fours));
	recordStoreWrapper.writeRecord(String.valueOf(sixes));
	recordStoreWrapper.writeRecord(String.valueOf(target));
	recordStoreWrapper.writeRecord(String.valueOf(runs));
	recordStoreWrapper.close();

    }

    // Restores the saved match progress and clears the record store
    public final void loadGame() {
	// This relies on records having been read from the store, in the constructor or in persistGame,
	// in the order persistGame wrote them.
	matchIndex = Integer.parseInt(records.elementAt(0).toString());
	teamIndex =  Integer.parseInt(records.elementAt(1).toString());
	wickets =  Integer.parseInt(records.elementAt(2).toString());
	balls =  Integer.parseInt(records.elementAt(3).toString());
	fours =  Integer.parseInt(records.elementAt(4).toString());
	sixes =  Integer.parseInt(records.elementAt(5).toString());
	target =  Integer.parseInt(records.elementAt(6).toString());
	runs =  Integer.parseInt(records.elementAt(7).toString());
	// Deleting the store and clearing records after reading means a save restores once; a second
	// call without a new persistGame has nothing to read.
	RecordStoreWrapper.delete("CricketFun");
	records.removeAllElements();
    }

    /**
     * Paints the normal frame and then the texts[7] message centred on top; drawing errors are
     * ignored.
     */
    public final void drawWithMessage(Graphics g) {
	try {
	    drawGameplay(g);
	    font.drawString(g, texts[7], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	} catch (Exception e) { }
    }

    /**
     * destroyApp is called directly because notifyDestroyed tells the platform the MIDlet is
     * already destroyed, and the platform does not call destroyApp after that.
     */
    public final void exitGame() {

	System.out.println(" drawExit ");

	try {
	    midlet.destroyApp(false);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	midlet.notifyDestroyed();
    }    
}
