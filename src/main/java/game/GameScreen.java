/*
 * Runs a scrolling platform game on a 128×128 full-screen canvas. A java.util.Timer calls
 * updateFrame every 35 ms; it advances a state machine keyed on state and blits the scrolled tile
 * world into an off-screen frame. Its closing repaint and serviceRepaints make paint run at once,
 * and paint adds sprites, the overlay chosen by nextState, the black transition bars and the level
 * banner, then copies the frame to the display. All game data sits in static fields shared by
 * these methods: an int-row sprite table, a level grid of tile bytes and behaviour codes read from
 * resources, player and camera positions in thousandths of a pixel, and per-boss values packed
 * into bossState. startLevel builds a level and spawns its sprites from the codes, and state 20
 * then runs input, physics, hazards and updateSprites until the player dies or every egg drop spot
 * is used. High scores and one save record live in two RecordStores, and screen text comes from a
 * one-entry-per-line language resource.
 */
package game;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Nearly every field is static and is shared between the timer thread that runs updateFrame and
 * paint and the event thread that delivers keys; only worldDirect and screenDirect belong to the
 * instance.
 */
class GameScreen extends FullCanvas
{
// Images
static Image      worldImage;
/**
 * World buffer of 144×144 pixels, one 16-pixel tile wider and taller than the screen, so blitting
 * it at a sub-tile offset of 0 to -15 still covers the whole screen; redrawEdge shifts it and
 * repaints only the exposed row or column.
 */
static Graphics   worldGraphics;
DirectGraphics	  worldDirect;
/**
 * Off-screen frame: updateFrame blits the world buffer into it, paint draws sprites and text over
 * it and then copies it to the display in a single draw.
 */
static Image      screenImage;
static Graphics   screenGraphics;
DirectGraphics	  screenDirect;

/**
 * Picture slots addressed by the sprite table's image index. Slots 0 and 1 are swapped between
 * logo, title and story pictures, slots 18 to 36 hold per-level pictures that startLevel reloads,
 * and the slots filled by initGraphics stay for the whole run.
 */
static Image[]    images;
/**
 * Loop counter shared by many methods; spawnSprite, drawText, drawSprites, resetGame and others
 * overwrite it, so a caller looping on loopIndex finds it changed after calling one of them.
 */
static int        loopIndex;

// Global Keys
static int        keyCode;
/**
 * gameAction is the game action of the last pressed key and keyCode its raw code; both stay set
 * while the key is held, drop to 0 on any release, and many handlers clear them to consume a
 * press.
 */
static int        gameAction;

// Screen
static int        screenWidth = 128, screenHeight = 128;

// Main Class
static main       midlet;

// Screen Transition
static int        fadeR, fadeG, fadeB;

// States
static int        state = 0, 
	          nextState = 0, 
	          stateTimer = 0;

// Scores
static RecordStore scoreStore;

// Timers
static Timer       timer;
/**
 * Milliseconds between updateFrame runs. Countdowns throughout are in frames, so 40 frames are
 * about 1.4 s.
 */
static int         frameDelay = 35;

// Player
static  String    playerName = "       ";
/**
 * Points of the current game: +25 per egg picked up, +150 per boss stunned, +250 per egg dropped
 * on a spot; saveScores sets it to 0 once it enters the table.
 */
static  int       score = 0;

// Menus Settings
static  String    sfxOn = "YES";
static  String    musicOn = "YES";
/**
 * Highlighted row: 1 to 5 in the options menu and 1 or 2 in the new/continue menu, wrapping at
 * both ends in each.
 */
static  int       menuCursor = 1;
static  int       saveFlag = 0;

// High Scores
static  String[]  scoreNames;    
/**
 * Six-entry table ordered highest first, index i mirroring store record i+1; scoreValues[5] is the
 * value a finished game must beat to reach name entry.
 */
static  int[]     scoreValues;

// Other
static  int       nameCursor = 0;
/**
 * Editable copy of playerName's seven characters during name entry; state 803 rebuilds playerName
 * from it every frame.
 */
static  char[]    nameChars;

// Just Random Values
static  Random    random;

// Lives Counter and Transition Screens
static  int       lives = 5;  

// Sprites
static  int[][]   sprites;
/**
 * Each sprite row holds [0] state (-1 free, 0 hidden, 1 drawn, -99 hidden but still updated), [1]
 * images index, [2] and [3] pixel position, [4] Graphics anchor, [5] DirectGraphics transform, [6]
 * 1 for screen coordinates, [7] behaviour type, and [8] to [10] data whose meaning depends on the
 * type.
 */
static  int       maxSprites = 60;
static  int       spriteCount = 0;

// Tiles and Background Images
static Image      tileImage;
static Image      backImage;
/**
 * Count of 16-pixel icons across tileImage, needed to address mirrored tiles in drawLevelTiles.
 */
static int        tilesPerRow = 0;

// Font
static  Image     fontImage;
/**
 * Glyph cells in fontImage are charWidth wide and charSize tall; drawText advances one cell per
 * character.
 */
static  int       charWidth  = 8;

// Font cell
static  int       charSize   = 8;

// Player
static int        playerX = 0, 
				playerY = 0, 
				playerSprite = 0;
/**
 * facing is 0 for right and 1 for left; lastMove and moveRepeat make the walk picture advance on
 * every second movePlayer call in one direction.
 */
static int		  facing = 0, 
				lastMove = -1, 
				moveRepeat = 0;

// Logo
static int	  	  logoSprite, bannerSprite, explosionSprite, droppedEgg;

// Level Specification
static byte[]     levelTiles;
/**
 * levelTiles holds the icon id drawn in each cell and levelCodes the behaviour code, both
 * row-major with levelWidth cells per row.
 */
static byte[]     levelCodes;
static int        levelWidth = 0, levelHeight = 0;

// Camera
static int        scrollTileX=0, scrollTileY=0, prevScrollX=-1, prevScrollY=-1;
/**
 * One row per level: [0] is sheet × 100 + map, which startLevel splits into the icons and level
 * resource names, and [1] is the background number.
 */
static int[][]    levelTable;
/**
 * Index into levelTable, 0 to 9 while playing; 10 marks a finished game, which the continue menu
 * turns back into a new one.
 */
static int        level = 0;

// Level Special Tiles
static byte       startCode  = 84, 
				solidCode  = 82, 
				edgeCode   = 81,
				heartCode  = 86,
				hazardCode = 83;

// Scene
static int        transition = 0, transitionPos = 0, transitioning = 0;

// Timing
static long       lastTimeMillis;
static int		  t = 0;
/**
 * Frame counter of the title cycle: paint shows the logo while it is between 110 and 289, the
 * high-score table from 99 down to 1, and restarts it at 300.
 */
static int		  introTimer = 0;

// Camera
static int        cameraX = 0, cameraY = 0;
/**
 * cameraX and cameraY give the view's top-left corner in thousandths of a pixel; scrollCamera
 * derives scrollTileX/Y as the tile under that corner and drawOffsetX/Y as minus the remaining 0
 * to 15 pixels, where the world buffer is blitted.
 */
static int        drawOffsetX = 0, drawOffsetY = 0;

// Movement Speed
static int        jumpOffset = 0;
/**
 * jumping is 1 while updateJump moves the player along an arc; jumpOffset is its vertical speed in
 * thousandths of a pixel per frame, negative going up.
 */
static int        jumping = 0;

// Other
static int        loadedLevel = -1;
/**
 * Set when a jump starts and cleared only once the player stands with nothing pressed, so holding
 * UP cannot start a second jump on landing.
 */
static int		  jumpStarted = 0;
/**
 * 1 while applyGravity finds the player airborne; it blocks the step-down and the idle reset in
 * state 20.
 */
static int		  falling = 0;
/**
 * Frames left of the hit explosion that showExplosion started.
 */
static int		  explosionTimer = 0;
/**
 * projectileActive, projectileSpeed and projectileY drive the arc of droppedEgg in
 * updateProjectile; speed and Y are in thousandths of a pixel.
 */
static int		  projectileActive = 0;
static int		  projectileSpeed = 0;
static int		  projectileY = 0;
static int		  shotCooldown = 0;
static int		  healthSpare = 0;
static int		  health = 3;
/**
 * Frames of protection after a hit; while above 0, state 20 toggles the player sprite each frame
 * and the contact checks that test it skip the player.
 */
static int		  hurtTimer = 0;
/**
 * Counts the death sequence from 50: at 10 the bars start to close, and state 20 moves on to state
 * 12 once it has reached 1 with the bars shut.
 */
static int		  deathTimer = 0;
static int		  animFrame = 0;
static int		  animTick = 0;
/**
 * Checkpoint that saveCheckpoint writes on every frame the player stands on ground; state 12
 * respawns the player and camera there.
 */
static int		  savedX = 0, 
				savedY = 0, 
				savedCameraX = 0, 
				savedCameraY = 0;
static int		  explosionType = 0;
static int		  resetFlag = 0;
static int		  jumpLock = -1;
static int		  extraLifeTimer = 0;
/**
 * Negative while the level-start banner shows (paint counts it up from -40), positive while the
 * level-end banner and closing bars run (counted down from 90), 0 otherwise.
 */
static int		  bannerTimer = 0;
/**
 * Walking speed in thousandths of a pixel per frame, kept between -5000 and 5000 and changed by
 * 500 per movePlayer call.
 */
static int		  horizontalSpeed = 0;
/**
 * Idle frames before horizontalSpeed drops to 0, so a quick re-press keeps the speed already built
 * up.
 */
static int		  runCooldown = 5;

// Sounds
static Sound[]    sounds;
/**
 * 1 while the options menu was opened from play; its last row then returns to state 20 instead of
 * the title.
 */
static int		  paused = 0;
static int		  scorePopupTimer = 0;
static int		  scorePopupValue = 0;
static int		  scorePopupX = 0;
static int		  scorePopupY = 0;
/**
 * Level clock shown in the HUD; state 20 takes one unit every 40 frames, and at 0 the player dies
 * and the clock restarts at 50.
 */
static int		  timeLeft = 0;
static int		  timeTickCounter = 0;
/**
 * Dialog box drawn over play: 0 none, 11 to 16 from dialog cells, 50 and 51 after the first egg
 * drop, 100 when a boss takes an egg. While it is non-zero, state 20 logic and the clock are held.
 */
static int		  dialogId = 0;
static int		  spareCounter = 0;
static int		  blinkTimer = 0;
/**
 * Flipped by paint every fourth frame; blinking prompts and warnings are drawn only while it is 1.
 */
static int		  blinkOn = 0;
/**
 * Upward launch speed of a jump: 2000 at the start, raised by 1000 per frame while UP stays held,
 * up to 8000.
 */
static int		  jumpPower = 0;
static int		  jumpHeld = 0;
static int		  spareFlag = 0;
static int		  introPhase = 0;
/**
 * Non-zero during a step-down or death arc; it lets updateJump pass through floors and raises the
 * arc's top speed by 2000 per unit.
 */
static int		  bounceTimer = 0;
/**
 * Pixels applyGravity may fall this frame; grows by one per airborne frame.
 */
static int		  fallSteps = 4;
static int		  throwSprite1, throwSprite2, throwSprite3, bossSprite, bossSprite2;
static int		  bossJumpSpeed, bossDropping, bossAirborne, bossFallSteps, bossHoldsEgg;
/**
 * Per-boss values kept between frames: slots 0, 1, 4, 5, 8 for bossSprite and 2, 3, 6, 7, 9 for
 * bossSprite2, holding jump speed, drop flag, airborne flag, fall steps and held-egg flag in that
 * order.
 */
static int[]      bossState;
/**
 * Slot of the first of four crumbling-stone sprites that startLevel spawns back to back.
 */
static int        stoneStart;
static int		  eggs = 0;
static int		  eggTotal = 0;
static int		  spareCount;
/**
 * Extra downward draw offset for a stunned boss, set and cleared within one boss update.
 */
static int        drawYOffset = 0;
static int		  bossOneTouched;
static int		  bossTwoTouched;
static int		  noEggTimer = 0;
/**
 * Set by startLevel from the code-90 cells; a level without any ends as soon as its start banner
 * is gone.
 */
static int		  dropSpotsLeft = 0;
static int		  firstDropDone = 0;
/**
 * Dialog to open when the current one closes; only dialog 50 sets it, chaining to 51.
 */
static int		  dialogNext = 0;
static int		  spawnedFlag = 0;
/**
 * Loading-banner phase: 0 fading in, 1 holding then fading out, 2 done.
 */
static int		  fadePhase = 0;
static int		  blinkCounter = 10;
static int		  walkFrame2 = 0;
static int		  walkFrame = 0;
static int		  walkTimer = 0;

// Language Texts
static InputStream      langStream;
/**
 * Lines of the language resource in file order; loadTexts fills the first 86 and the screens
 * address them by number.
 */
static String[]         texts;

// Final Save System
static RecordStore      saveStore;
/**
 * 1 when a save record exists, read at start-up or written at game over; it sends the title's
 * start key to the new/continue menu.
 */
static int              hasSave = 0;

/**
 * The order matters: initGraphics must create the sprite table and pictures before anything spawns
 * a sprite, and the timer starts last, so the first frame finds every array, sound and text
 * already in place.
 */
public GameScreen(main m) 
{
	// Assign Reference
	midlet = m;

	// Screen
	initGraphics();

	// Data
	loadSaveGame();

	// AI
	bossState = new int[10];

	// Levels
	levelTable = new int[10][2];
	// Example: entry 107 with 1 makes startLevel load icons1.png, level7.NOK and background 1.
	levelTable[0][0] = 101; levelTable[0][1] = 1;
	levelTable[1][0] = 102; levelTable[1][1] = 1;
	levelTable[2][0] = 103; levelTable[2][1] = 2;
	levelTable[3][0] = 104; levelTable[3][1] = 2;
	levelTable[4][0] = 105; levelTable[4][1] = 2;
	levelTable[5][0] = 106; levelTable[5][1] = 2;
	levelTable[6][0] = 107; levelTable[6][1] = 1;
	levelTable[7][0] = 108; levelTable[7][1] = 3;
	levelTable[8][0] = 109; levelTable[8][1] = 3;
	levelTable[9][0] = 110; levelTable[9][1] = 3;

	// High-Scores
	scoreNames = new String[6];
	scoreValues = new int[6];
	nameChars = new char[7];

	// loadScores fills the two arrays above, so they are allocated first.
	loadScores();

	// Sounds
	sounds = new Sound[6];

	// Each tune is tone data written as hex and decoded by hexToBytes; a failure ends the block,
	// leaving that entry and the later ones null.
	try
	{
		sounds[0] = new Sound( hexToBytes("024a3a400401431c622718a2f430c49861a8a88b0bd0c3126986e2a24c2f430c49b61c420c31455892315166248d545d86186185584629235513620c452718831549a618620c20c312718831149c620c5544584984d89391418aa4c31445892315156248d544584d8458934c30c5156248c545989235517618618615611624d3105a2934c416aa4c30b31059892cc4166288b1246261846aa22c49c620c312618718a28c4148a4c35451845882d1496620b55445846282354916156208b1645800"), Sound.FORMAT_TONE);
		sounds[1] = new Sound( hexToBytes("024a3a400400ab1a718830849c6288b10610a22c24c4184289309a12610a2ac2282282ac26c22c26c4984184289a0ab12610a2c834c30c2cc2a420c22c22c26c2ac22822c3082a82cc49a628b20d312658a30c2cc2a8498628ab09b12610a26c28c494428a30b20b312598a2a449120000"), Sound.FORMAT_TONE);
		sounds[2] = new Sound( hexToBytes("024a3a4004000b2082d449388000"), Sound.FORMAT_TONE);
		sounds[3] = new Sound( hexToBytes("024a3a4004002932a22c49861c61741b61661a615619618614613617616612620e1000"), Sound.FORMAT_TONE);
		sounds[4] = new Sound( hexToBytes("024a3a400400211e45a560618a22c22c22c49b816813820dc1245800"), Sound.FORMAT_TONE);
		sounds[5] = new Sound( hexToBytes("024a3a400400152056882d4493a1ca16a288d000"), Sound.FORMAT_TONE);
	}
	catch( Exception ex )
	{
	}

	// Language
	texts = new String[90];

	// paint draws entries of texts from the first frame on, so they are read before the timer
	// starts.
	loadTexts();

	// Recycle
	random = new Random();

	// Timers
	timer = new Timer();
	// No initial delay, then one updateFrame per frameDelay milliseconds on the timer's own
	// thread.
	timer.schedule(new TimerTask()
	{
		public void run()
		{
			updateFrame();
		}
	}, 0, frameDelay);
}

/**
 * Stores the press for the frame code, which reads and clears it; raw code -6 is
 * FullCanvas.KEY_SOFTKEY1 and -7 KEY_SOFTKEY2, the two soft keys the menus test.
 */
protected void keyPressed(int keyCode_) 
{
	gameAction = getGameAction(keyCode_);
	keyCode = keyCode_;
}

/**
 * Any release clears both fields, even while another key is still down.
 */
protected void keyReleased(int keyCode_) 
{
	gameAction = 0;
	keyCode = 0;
}

/**
 * One frame of game logic chosen by state; nextState separately picks the overlay paint draws, so
 * a state can run with no overlay (nextState 0) or with another screen's. The closing repaint and
 * serviceRepaints make paint finish before the method returns.
 */
public void updateFrame()     
{
	lastTimeMillis = System.currentTimeMillis();

	// Begin Logo Animation ( 1 Frame )
	switch( state )
	{
	case 0:

		// Each logo picture stays 50 frames, about 1.75 s; paint draws images[1] straight onto the
		// display while nextState is 1.
		stateTimer = 50;
		state = 1;
		nextState = 1;

		// The fade starts near white; state 70 lowers it by 25 per frame.
		fadeR = 250; fadeG = 250; fadeB = 250;

		try {images[1] = Image.createImage("/mig1.png");} 
		catch (Exception ex) {}

	break;

	// Begin Logo Animation ( 2 Frame )
	case 1:

		if( stateTimer > 0 )
		{
			stateTimer--;
		}
		else
		{
			// The first picture is released before the second loads, so both are never held at
			// once.
			images[1] = null;
			System.gc();

			try {images[1] = Image.createImage("/mig2.png");} 
			catch(Exception ex) {}

			stateTimer = 50;
			state = 2;
			nextState = 1;
		}	
	break;

	// Show the second logo frame, then fade
	case 2:

		if( stateTimer > 0 )
		{
			stateTimer--;
		}
		else
		{
			// nextState 71 has no overlay in paint and stops it drawing images[1] once the logo is
			// gone.
			state = 70;
			nextState = 71;
			images[1] = null;
			System.gc();
		}
	break;

	//  Main Menu
	case 10:

		// -6 starts a game: with a save it first asks new or continue (state 804), otherwise it
		// closes the bars and goes to the story (state 300).
		if(keyCode == -6)
		{
			timeLeft = 99;

			// Continue game?
			if(hasSave == 1)
			{
				deactivateSprite(logoSprite);

				// Continue Screen
				nextState = 804;
				state = 804;
				keyCode = 0;
				gameAction = 0;
				menuCursor = 1;
			}
			else
			{
				// Start
				transition = 1;
				transitionPos = 0;
				state = 300;
				nextState = 300;
				stateTimer = 0;

				// Reset values
				level = 0;
				lives = 5;

				// Go
				deactivateSprite(logoSprite);
			}
		}

		// -7 opens the options menu from the title.
		if(keyCode == -7)
		{
			// Options
			state = 800;
			nextState = 800;

			// Hide
			deactivateSprite(logoSprite);
		}

		// The logo slides down from y -60 by 2 pixels a frame and stops at 20, after 40 frames.
		if(getSpriteY(logoSprite)<20)
			setSpritePosition(logoSprite,getSpriteX(logoSprite),(getSpriteY(logoSprite)+2));	

		// The world buffer holds the title backdrop drawn in state 72; blitting it each frame
		// wipes the previous frame's sprites and text.
		screenGraphics.setClip(0, 0, screenWidth, screenHeight);

		// Draw Screen and Sprites
		screenGraphics.drawImage(worldImage, drawOffsetX, drawOffsetY, 20);	
	break;

	// Menu to Game Transition
	case 11:
		// Waits until paint has fully closed the bars, so the level loads behind a black screen.
		if(transitionPos == 68)
		{
			deactivateSprite(logoSprite);

			// Free data
			images[0] = null;
			images[1] = null;
			System.gc();

			// Transition
			resetGame();
			transition = 2;
			// bannerTimer -40 shows the level number for 40 frames while the bars open.
			bannerTimer = -40;
			state = 20;
			nextState = 20;
			startLevel(level);
			redrawEdge(0);
		}
	break;

	// Death to Level Transition
	case 12:
		// takeHit has already taken the life. With lives left the player reappears at the last
		// ground checkpoint without reloading the level, so the level's objects keep their current
		// state; otherwise the game ends.
		if(transitionPos == 68 && lives > 0)
		{
			// On-Spot Checkpoint Respawn
			playerX = savedX; 
			playerY = savedY;
			cameraX = savedCameraX; 
			cameraY = savedCameraY;

			// scrollBy 0 leaves the restored camera in place; the call only recomputes scroll
			// tiles and draw offsets before the full redraw.
			scrollCamera(4,0);
			redrawEdge(0);

			// Redraw
			screenGraphics.setClip(0, 0, screenWidth, screenHeight);	

			// Draw Screen and Sprites
			screenGraphics.drawImage(  worldImage, drawOffsetX, drawOffsetY, 20);	

			shotCooldown = 0;
			deathTimer = 0;

			// Transition
			transition = 2;

			state = 20;
			nextState = 20;
		}
		else
		{
			state = 13;
			nextState = 13;

			// Free Level data
			images[20] = null;
			images[21] = null;
			images[23] = null;
			images[24] = null;
			images[25] = null;
			images[26] = null;
			images[27] = null;
			images[28] = null;
			images[29] = null;
			images[30] = null;
			images[31] = null;
			images[32] = null;
			images[33] = null;
			images[34] = null;
			images[35] = null;
			images[36] = null;
			tileImage = null; 
			levelTiles = null;
			levelCodes = null;
			backImage = null;
			System.gc();

			// Game Over music
			if(musicOn == "YES")
				playSound(1);

			// Recycle Sprites
			for(loopIndex=2;loopIndex<maxSprites;loopIndex++)
			{		
				resetSprite(loopIndex);
			}
			// Slots 0 and 1 keep the banner and logo sprites spawned by initGraphics.
			spriteCount = 2;

			// Go
			transition = 2;

			// Save Data
			saveGame();
			// saveGame writes the current values, then saveGameLogged overwrites the same record
			// with lives set to 5, so a later continue starts the saved level with five lives.
			saveGameLogged();

			// Continue
			hasSave = 1;
		}

	break;

	// Game Over
	case 13:
		// Any key leaves: a score above the sixth entry goes to name entry, otherwise straight to
		// the title init, with transitionPos snapped to 68 so state 72's opening starts from fully
		// closed bars.
		if(keyCode != 0) 
		{  
			keyCode = 0;
			gameAction = 0;

			if(scoreValues[5] < score) 
			{
				state = 803;
				nextState = 803;
			}
			else 
			{
				nextState = 0;
				state = 72;
				transitionPos = 68;
			}
		}
	break;

	// Congratz!
	case 14:
		if(keyCode != 0)
		{
			keyCode = 0;
			state = 13;
			nextState = 13;
		}
	break;

	// Playing
	case 20:

		// Play logic, the clock and the world blit are all held while a dialog is open or the game
		// is paused; paint keeps drawing the dialog over the last frame.
		if ((paused == 0) && (dialogId == 0))
		{
			// Decrease Time limit
			if (timeTickCounter > 0)
			{
				timeTickCounter--;
			} 
			else 
			{
				// One clock unit per 40 frames, about 1.4 s at the 35 ms period.
				timeTickCounter = 40;
				if (timeLeft > 0)
				{
					timeLeft--;
				} 
				else 
				{
					// Running out of time always kills: health 1 sends takeHit into its death
					// branch, and the clock restarts at 50.
					timeLeft = 50;
					health = 1;

					takeHit();
				}
			}

			// Drop Egg
			if (keyCode == KEY_STAR && getTileAt(playerX / 1000, playerY / 1000 + 10) == 90 && dialogId != 100)
			{
				// The drop uses KEY_STAR while the cell 10 pixels below playerY is a drop spot
				// (code 90); the key is consumed whether or not an egg is carried.
				keyCode = 0;

				// Enough eggs?
				if (eggs > 0) 
				{
					// First drop shows a dialog
					if (firstDropDone == 0) 
					{
						firstDropDone = 1;
						dialogId = 50;
					}

					// Sub
					eggs--;
					// dropSpotsLeft counts unused drop spots; at 0 paint ends the level.
					dropSpotsLeft--;
					// The setTile below swaps code 90 for 80, so the spot cannot take a second
					// egg, while its picture stays (tile -1); only that one buffer cell is then
					// redrawn, at column playerX / 16000 - scrollTileX, e.g. playerX 72000 with
					// scrollTileX 2 gives column 2.
					eggTotal--;

					// Mark the drop spot as used
					setTile(playerX / 1000, playerY / 1000 + 10, (byte) -1, (byte) 80);

					// Redraw redrawarea
					drawLevelTiles(playerX / 16000 - scrollTileX, playerX / 16000 - scrollTileX + 1, ((playerY + 10000) / 16000 - scrollTileY), ((playerY + 10000) / 16000 - scrollTileY + 1));

					// Popup 
					activateSprite(spawnSprite(35, ((playerX / 16000) * 16) + 15, ((playerY / 16000) * 16) - 38, 17, 0, 0, 700, 0, 0, 0));
					score += 250;
					scorePopupValue = 250;
					scorePopupTimer = 50;
					// Popup coordinates are screen-relative in thousandths: with sprite x 100 and
					// scrollTileX 3 the value is (100 - 48 - 10) × 1000 = 42000, drawn at x 42.
					scorePopupX = (getSpriteX(playerSprite) - (scrollTileX * 16) - 10) * 1000;
					scorePopupY = (getSpriteY(playerSprite) - (scrollTileY * 16) - 15) * 1000;

					if (sfxOn == "YES") playSound(4);
				} 
				else 
				{
					noEggTimer = 10;
					keyCode = 0;
				}
			}

			// Explosion animation
			if (explosionTimer > 0) 
			{
				// Counting down from 5, timer values 4, 3, 2 and 1 show images 4, 5, 4 and 3, and
				// at 0 the next frame hides the sprite.
				explosionTimer--;
				if (explosionTimer == 5) {setSpriteImage(explosionSprite, 3);}
				if (explosionTimer == 4) {setSpriteImage(explosionSprite, 4);}
				if (explosionTimer == 3) {setSpriteImage(explosionSprite, 5);}
				if (explosionTimer == 2) {setSpriteImage(explosionSprite, 4);}
				if (explosionTimer == 1) {setSpriteImage(explosionSprite, 3);}
			} 
			else {deactivateSprite(explosionSprite);}

			// The blink flips the sprite between hidden (0) and drawn (1) each frame; the activate
			// after the position update makes it visible again once the timer ends.
			if (hurtTimer > 0 && deathTimer == 0) 
			{
				hurtTimer--;
				if (getSpriteState(playerSprite) == 0) activateSprite(playerSprite); else deactivateSprite(playerSprite);
			}

			// Death spin: image 8 rotated by 0, 90, 180 and 270 degrees through the DirectGraphics
			// transform, one step every second frame.
			if (deathTimer > 1) 
			{
				deathTimer--;
				setSpriteImage(playerSprite, 8);
				activateSprite(playerSprite);

				if (animTick > 0) 
				{
					animTick--;
				} 
				else 
				{
					animTick = 1;
					if (animFrame == 3) 
					{
						animFrame = 0;
					} 
					else 
					{
						animFrame++;
					}
				}

				setSpriteFlags(playerSprite, 90 * animFrame);

				// At deathTimer 10 the bars start closing; 17 frames of 4 pixels bring
				// transitionPos to 68.
				if (deathTimer == 10) 
				{
					transition = 1;
					transitionPos = 0;
				}
			}

			// deathTimer stops at 1, so this waits for the bars, which take longer than the last 9
			// frames of the count.
			if (transitionPos == 68 && deathTimer == 1) 
			{
				state = 12;
				setSpriteFlags(playerSprite, 0);
			}

			// Crumbling floor under the player
			if (getTileAt(playerX / 1000, playerY / 1000 + 25) == 89) 
			{
				// Code 89 25 pixels below the player starts a crumbling stone on that cell, unless
				// an active stone already works on the player's cell; stones store the triggering
				// player position in [8] and [9], compared here at tile size.
				int occupied = 0;
				for (int stone = stoneStart; stone < stoneStart + 4; ++stone) 
				{
					if ((sprites[stone][0] == 1) && (sprites[stone][8] / 16000 == playerX / 16000) && sprites[stone][9] / 16000 == playerY / 16000) occupied = 1;
				}

				for (int stone = stoneStart; stone < stoneStart + 4; ++stone) 
				{
					// The first stone not drawn is placed at the centre of the crumbling cell with
					// a 20-frame count, and setting stone past the range stops after one. Example:
					// playerX 50000, playerY 30000 put it at (56, 56).
					if (sprites[stone][0] != 1 && occupied == 0) 
					{
						sprites[stone][8] = playerX;
						sprites[stone][9] = playerY;
						sprites[stone][10] = 20;
						setSpritePosition(stone, ((playerX / 1000) / 16) * 16 + 8, (((playerY / 1000) + 25) / 16) * 16 + 8);
						setSpriteImage(stone, 32);
						activateSprite(stone);
						stone = stoneStart + 4;
					}
				}
			}

			// Hit by a thrown boss carrot
			for (loopIndex = throwSprite2; loopIndex < throwSprite2 + 2; loopIndex++) 
			{
				// Checks both boss carrots, relying on throwSprite3 being the slot right after
				// throwSprite2 as startLevel spawns them; the box is 10 pixels either side and 27
				// below the player's top. spawnSprite below leaves loopIndex at maxSprites, which
				// ends this loop after a hit that costs an egg.
				if (getSpriteX(loopIndex) > getSpriteX(playerSprite) - 10 && getSpriteX(loopIndex) < getSpriteX(playerSprite) + 10 && getSpriteY(loopIndex) > getSpriteY(playerSprite) && getSpriteY(loopIndex) < getSpriteY(playerSprite) + 27 && hurtTimer == 0 && getSpriteState(loopIndex) != 0) 
				{
					deactivateSprite(loopIndex);

					takeHit();

					if (eggs > 0) 
					{
						eggs--;

						// Lose a carried egg
						droppedEgg = spawnSprite(17, getSpriteX(playerSprite), getSpriteY(playerSprite) + 20, 3, 0, 0, 40, 0, 0, 0);
						// Only one dropped egg is animated at a time; each drop overwrites
						// droppedEgg and the projectile fields.
						projectileActive = 1;
						projectileSpeed = -4000;
						// The egg spawns 20 pixels lower, then moves up to the player's y, where
						// updateProjectile starts its arc.
						projectileY = getSpriteY(playerSprite) * 1000;
						setSpritePosition(droppedEgg, getSpriteX(playerSprite), (projectileY / 1000));
						activateSprite(droppedEgg);
					}
				}
			}

			// Projectile
			updateProjectile();

			// Trigger Special tiles
			if (getTileAt(playerX / 1000, playerY / 1000 + 10) == 116 && deathTimer == 0) 
			{
				// The tile above holds the dialog number
				dialogId = getTileAt(playerX / 1000, playerY / 1000) - 100 + 10;

				// Valid Interval ?
				if (dialogId >= 11 && dialogId <= 16)
				{
					// Delete Dialog tile
					setTile((playerX / 1000), (playerY / 1000) + 10, (byte) -1, (byte) 80);
				} 
				else 
				{
					// A code 103 in the cell at playerY gives dialog 13; values outside 11 to 16
					// are dropped here and leave the trigger cell in place to fire again.
					dialogId = 0;
				}
			}

			// Spikes
			if (getTileAt(playerX / 1000, playerY / 1000 + 10) == hazardCode && deathTimer == 0 && hurtTimer == 0) 
			{
				// Hurt player
				takeHit();
			} 

			if (deathTimer == 0) 
			{
				// Left & Right
				if (gameAction == RIGHT && getTileAt((playerX / 1000) + 10, (playerY / 1000) + 10) != edgeCode && getTileAt((playerX / 1000) + 10, (playerY / 1000) + 10) != solidCode && playerX / 1000 < levelWidth * 16 - 32) 
				{
					// Walking right needs the cell 10 pixels ahead, at playerY + 10, to be neither
					// edge nor solid, and keeps the player short of the last 32 pixels of the
					// level.
					movePlayer(6);
				}

				// The same test 10 pixels to the left, keeping the player beyond the first 32
				// pixels.
				if (gameAction == LEFT && getTileAt((playerX / 1000) - 10, (playerY / 1000) + 10) != edgeCode && getTileAt((playerX / 1000) - 10, (playerY / 1000) + 10) != solidCode && playerX / 1000 > 32) 
				{
					movePlayer(4);
				}

				// While UP stays held the launch speed grows by 1000 a frame, replacing
				// updateJump's slowdown; from 2000 it reaches 8000 in 6 frames. Releasing clears
				// jumpHeld, so pressing again mid-air adds nothing.
				if (gameAction == UP && jumping == 1 && jumpPower < 8000 && jumpHeld == 1) 
				{
					jumpPower += 1000;
					jumpOffset = jumpPower * -1;
					jumpHeld = 1;
				}

				// Jump
				if (gameAction == UP && jumping != 1 && jumpStarted == 0) 
				{
					// horizontalSpeed restarts at 0, so later walking in the air builds speed from
					// rest.
					jumpStarted = 1;
					jumpHeld = 1;
					horizontalSpeed = 0;

					jumpPower = 2000;
					movePlayer(2);
				}

				// Step
				if (gameAction == DOWN && jumping == 0 && bounceTimer == 0 && playerY / 16000 < 10 && falling == 0) 
				{
					// DOWN hops down through the floor: a -3000 hop with bounceTimer set, allowed
					// only on ground and in the top 10 tile rows.
					bounceTimer = 1;
					movePlayer(8);
				}

				// Shoot
				if (gameAction == FIRE && getSpriteState(throwSprite1) == 0) 
				{
					// One player carrot at a time: FIRE works only while throwSprite1 is hidden.
					// [8] takes facing (0 right, 1 left) and [9] its starting fall speed of 500.
					setSpritePosition(throwSprite1, getSpriteX(playerSprite), getSpriteY(playerSprite) + 10);
					sprites[throwSprite1][8] = facing;
					sprites[throwSprite1][9] = 500;
					activateSprite(throwSprite1);

					// Throw frame
					setSpriteImage(playerSprite, 11);
				}
			}

			// Do we have a jump to do ?
			updateJump();

			// Apply gravity to the player
			applyGravity();

			// Stop walking
			if (gameAction == 0 && keyCode == 0 && jumping == 0 && falling == 0 && deathTimer == 0) 
			{
				// Reached only when nothing is pressed and the player is on ground; clearing
				// jumpStarted here is what allows the next jump.
				jumpStarted = 0;
				resetFlag = 0;
				lastMove = 0;

				// Standing frame
				setSpriteImage(playerSprite, 9);

				if (runCooldown > 0) 
				{
					runCooldown--;
				} 
				else 
				{
					runCooldown = 5;
					horizontalSpeed = 0;
				}

				if (facing == 0) setSpriteFlags(playerSprite, 0);
				if (facing == 1) setSpriteFlags(playerSprite, 8192);
			}

			// Letting go of everything mid-jump ends the launch boost.
			if (gameAction == 0 && keyCode == 0 && jumping == 1) 
			{
				jumpHeld = 0;
			}

			// Move Player Sprite Images to map positions
			setSpritePosition(playerSprite, playerX / 1000, playerY / 1000);			

			// The player sprite is anchored top-centre (17) at the player's pixel position, set
			// just above.
			if (hurtTimer == 0) activateSprite(playerSprite);

			screenGraphics.setClip(0, 0, screenWidth, screenHeight);	

			// Draw Screen and Sprites
			screenGraphics.drawImage(  worldImage, drawOffsetX, drawOffsetY, 20);	

			// Update Sprites
			if (dialogId == 0) updateSprites();
		}
	break;

	// Fade Main Logo
	case 70:
		// From 250 down by 25: 10 frames to black, filling the whole frame each time.
		if(fadeR > 0)
		{
			fadeR-=25;
			fadeG-=25;
			fadeB-=25;

			screenGraphics.setColor(fadeR, fadeG, fadeB);
			screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
		}
		else
		{
			state = 71;
			nextState = 71;
			setSpritePosition(bannerSprite,24,57);
			activateSprite(bannerSprite);

			if(musicOn == "YES")
				playSound(0);
		}
	break;

	// LOADING Banner
	case 71:

		// The 81×13 banner area fades from black to 250 in 10 frames; fadeR then jumps to 650, so
		// nothing is repainted for (650 - 250) / 25 = 16 frames before the fade out takes 10 more.
		if(fadePhase == 0)
		{
			// Fade In
			if(fadeR < 250)
			{
				fadeR+=25;
				screenGraphics.setColor(fadeR, fadeR, fadeR);
				screenGraphics.fillRect(24,57,81,13);
			}
			else
			{
				fadePhase = 1;
				fadeR = 650;
			}
		} 
		else 
		{
			// Fade Out
			if(fadeR > 0)
			{
				fadeR-=25;

				if(fadeR <= 250)
				{
					screenGraphics.setColor(fadeR, fadeR, fadeR);
					screenGraphics.fillRect(24,57,81,13); 
				}
			}
			else
			{
				fadePhase = 2;
				state = 72;
				nextState = 0;
			}
		}

	break;

	// Init Level
	case 72:

		// Kill unneeded Banner Sprite
		deactivateSprite(logoSprite);
		// Builds the title screen: level0.NOK with icons1.png and background 0 becomes the
		// backdrop, and the logo sprite starts 60 pixels above the screen.
		deactivateSprite(bannerSprite);

		// Free logo bitmap memory
		images[0] = null;
		System.gc();

		// Game Reset
		resetGame();
		// Game over and name entry leave transitionPos at 68: the bars open from there
		transition = 2;

		// Clear first-drop and boss-spawn flags
		firstDropDone = 0;
		spawnedFlag = 0;

		// loadLevel is called directly, so loadedLevel stays at resetGame's -1 and the first
		// startLevel reloads its own map.
		loadTileSheet("icons1.png");
		loadLevel("level0.NOK");
		loadBackground(0);
		redrawEdge(0);

		try
		{
			// Re-allocate screen logo
			images[0] = Image.createImage("/logo.png");
		}
		catch( Exception ex )
		{
		}

		// Begin
		state = 10;
		nextState = 10;
		setSpritePosition(logoSprite, 9, -60);
		activateSprite(logoSprite);

		// Blink timer
		stateTimer = 10;

		// Idle screen
		introTimer = 200;

	break;

	// Load story screen
	case 300:
		// Waits for closed bars, then swaps images 0 and 1 for the story pictures and opens the
		// bars again.
		if(transitionPos == 68)
		{
			state = 301;
			nextState = 301;

			// Recycle Sprites & props
			images[0] = null;
			images[1] = null;
			System.gc();	

			try
			{
				images[0] = Image.createImage("/frunnyhead.png");
				images[1] = Image.createImage("/frunnyeye.png");
			}
			catch( Exception ex )
			{
			}

			introPhase = 0;
			transition = 2;			
		}	
	break;

	// Show Story
	case 301:

		// Only the backdrop is drawn here; paint's case 301 pages through the story and starts the
		// game.
		screenGraphics.setClip(0, 0, screenWidth, screenHeight);

		// Draw Screen and Sprites
		screenGraphics.drawImage(  worldImage, drawOffsetX, drawOffsetY, 20);	
	break;

	// OPTIONS Menu
	case 800:

		// Keys
		if (gameAction == DOWN) 
		{
			// gameAction stays set while a key is held, so it is cleared to move one row per
			// press.
			if (menuCursor == 5) menuCursor = 1;else menuCursor++;
			gameAction = 0;
		}
		if (gameAction == UP) 
		{
			if (menuCursor == 1) menuCursor = 5;else menuCursor--;
			gameAction = 0;
		}
		// The -6 soft key and FIRE both select the highlighted row.
		if (keyCode == -6 || gameAction == FIRE) 
		{
			if (menuCursor == 1) 
			{
				if (sfxOn == "YES") sfxOn = "NO";else sfxOn = "YES";
			}
			if (menuCursor == 2) 
			{
				if (musicOn == "YES") 
				{
					musicOn = "NO";
					sounds[0].stop();
				} 
				else 
				{
					musicOn = "YES";
					playSound(0);
				}
			}
			// Row 3 shows the credits: state 801 waits for a key while paint draws overlay 802.
			if (menuCursor == 3) 
			{
				nextState = 802;
				state = 801;
			}
			// Row 4 saves level, lives, score and the sound settings, then state 900 ends the
			// application.
			if (menuCursor == 4) 
			{
				// SAVE
				saveGame();

				// Exit
				nextState = 0;
				state = 900;
			}
			// Row 5 goes back: into play if the menu was opened as a pause, else to the title,
			// showing the logo again only if introTimer is in the range where paint shows it.
			if (menuCursor == 5) 
			{
				if (paused == 1) 
				{
					state = 20;
					nextState = 20;
					paused = 0;
				} 
				else 
				{
					// Show logo again
					if (introTimer > 100 && introTimer < 290) 
					{
						activateSprite(logoSprite);
					}

					// Restart idle
					nextState = 10;
					state = 10;
					keyCode = 0;
					gameAction = 0;
				}
			}

			// Clearing both after any selection keeps a held key from selecting again on the next
			// frame.
			gameAction = 0;
			keyCode = 0;
		}

		screenGraphics.setClip(0, 0, screenWidth, screenHeight);	

		// Draw Screen and Sprites
		screenGraphics.drawImage(  worldImage, drawOffsetX, drawOffsetY, 20);

	break;

	// CREDITS
	case 801:	

		// Any key returns from the credits to the options menu.
		if (keyCode != 0) 
		{
			nextState = 800;
			state = 800;

			// Reset
			gameAction = 0;
			keyCode = 0;
		}

		screenGraphics.setClip(0, 0, screenWidth, screenHeight);	

		// Draw Screen and Sprites
		screenGraphics.drawImage(  worldImage, drawOffsetX, drawOffsetY, 20);

	break;

	// Name entry
	case 803:
	{
		// playerName always has seven characters here: loadScores leaves seven dots and this state
		// rebuilds the name from nameChars every frame.
		nameChars[0] = playerName.charAt(0);
		nameChars[1] = playerName.charAt(1);
		nameChars[2] = playerName.charAt(2);
		nameChars[3] = playerName.charAt(3);
		nameChars[4] = playerName.charAt(4);
		nameChars[5] = playerName.charAt(5);
		nameChars[6] = playerName.charAt(6);

		int ch = nameChars[nameCursor];

		// LEFT and RIGHT move the cursor between positions 0 and 6 without wrapping.
		if (gameAction == LEFT && nameCursor != 0) nameCursor--;
		if (gameAction == RIGHT && nameCursor != 6) nameCursor++;

		// Cycle through 0-9 and A-Z
		if (gameAction == DOWN) 
		{
			// DOWN steps forward through '0'-'9' then 'A'-'Z' and wraps to '0': on '9' (57) it
			// jumps to 64 so the increment gives 'A', and 'Z' gives '0'. A starting '.' passes '/'
			// first.
			if (ch == 57) ch = 64;
			if (ch < 90) 
			{
				ch++;
			} 
			else 
			{
				ch = 48;
			}

			nameChars[nameCursor] = (char)ch;
		}

		if (gameAction == UP) 
		{
			// UP runs the other way: 'A' (65) becomes 58 so the decrement gives '9', and '0' or
			// anything below it wraps to 'Z'.
			if (ch == 65) ch = 58;
			if (ch > 48) 
			{
				ch--;
			} 
			else 
			{
				ch = 90;
			}

			nameChars[nameCursor] = (char)ch;
		}
		// One step a press, however long the key is held
		gameAction = 0;

		// -6 confirms: the name enters the table, the table is read back from the store, and the
		// title init starts with the bars closed.
		if (keyCode == -6) 
		{
			saveScores();

			saveFlag = 0;
			readScores();
			nextState = 0;
			state = 72;
			transitionPos = 68;

			keyCode = 0;
			gameAction = 0;
			fadeR = 255;
		}

		playerName = "" + nameChars[0] + nameChars[1] + nameChars[2] + nameChars[3] + nameChars[4] + nameChars[5] + nameChars[6];

	break;
	}

	// New / Continue Menu
	case 804:

		// While a direction is held the cursor moves on every fourth frame, as stateTimer counts 3
		// frames between moves.
		if (stateTimer > 0) 
		{
			stateTimer--;
		} 
		else 
		{
			// Keys
			if (gameAction == DOWN) 
			{
				stateTimer = 3;

				if (menuCursor == 2) 
				{
					menuCursor = 1;
				} 
				else 
				{
					menuCursor++;
				}
			}
			if (gameAction == UP) 
			{
				stateTimer = 3;

				if (menuCursor == 1) 
				{
					menuCursor = 2;
				} 
				else 
				{
					menuCursor--;
				}
			}

			// 1 = New Game
			// 2 = Continue Game
			if (keyCode == -6 || gameAction == FIRE) 
			{
				// A new game clears level, lives and score; the stored record stays until the next
				// game over or save.
				if (menuCursor == 1) 
				{
					// Start
					transition = 1;
					transitionPos = 0;
					state = 300;
					nextState = 300;
					stateTimer = 0;

					// Reset values
					level = 0;
					lives = 5;
					score = 0;

					// Purge logo
					deactivateSprite(logoSprite);
				}
				// Continue plays from the current level, lives and score, which loadSaveGame set
				// at start-up or the last game left behind.
				if (menuCursor == 2) 
				{
					System.out.println("optioncur 2 level=" + level);
					System.out.println("lives=" + lives);
					System.out.println("score=" + score);

					if (level == 10)
					{
						level = 0;
						lives = 5;
						score = 0;
					}

					// Go
					transition = 1;
					transitionPos = 0;
					// State 11 loads the level once the bars have closed.
					state = 11;
					nextState = 0;
					stateTimer = 0;
					timeLeft = 99;

				}

				gameAction = 0;
				keyCode = 0;
			}

		}

		screenGraphics.setClip(0, 0, screenWidth, screenHeight);	

		// Draw Screen and Sprites
		screenGraphics.drawImage(  worldImage, drawOffsetX, drawOffsetY, 20);		

	break;

	// Exit Application
	case 900:

		midlet.quit();

	break;

	default:
	break;
	}

	// Repaint screen and SYNC
	repaint();
	serviceRepaints();
}

/**
 * Draws sprites over what updateFrame left in screenImage, then the overlay for nextState, the
 * transition bars and the level-end banner, and copies the result to the display. It also drives
 * some state changes: closed bars at a level end start the next level or the finish screen, and
 * the soft key in play opens the pause menu.
 */
public void paint(Graphics g)     
{
	drawSprites(screenDirect);

	// Some timing for certain blinking text effects..
	if (blinkTimer > 0) 
	{
		// The timer counts 3, 2, 1, 0 between flips, so blinkOn changes every fourth paint.
		blinkTimer--;
	} 
	else 
	{
		blinkTimer = 3;
		if (blinkOn == 0) 
		{
			blinkOn = 1;} else {blinkOn = 0;
		}
	}

	switch(nextState)
	{
	case 10:

		// Draw company logo
		drawText(screenGraphics, "c STUDIO", screenWidth/2, 100, 3);

		// Blinking soft key label
		if(stateTimer > 5)
		{ 
			// The label shows for 5 frames (stateTimer 10 down to 6) and hides for 6, then the
			// count restarts at 10.
			stateTimer--;
			drawOutlinedText(screenGraphics, texts[0].substring(1,3), 3, 115, 0xffffff, 20);
		} 
		else 
		{
			if (stateTimer > 0) 
			{
				stateTimer--;
			} 
			else 
			{
				stateTimer = 10;
			}
		}
		drawOutlinedText(screenGraphics, texts[1], 114, 115, 0xffffff, 17);

		// Idle timer
		if ((introTimer > 0 && introTimer < 100) && (transitionPos == 0)) 
		{
			// The table shows while introTimer is from 1 to 99 and the bars are open; reaching 0
			// restarts the cycle at 300.
			introTimer--;

			// High-score view
			drawOutlinedText( screenGraphics, texts[2], screenWidth/2, 10, 0xffffff, 17);

			for(int i=0;i<6;i++)
			{
				// Name
				drawText( screenGraphics, " " + (i + 1) + " " + scoreNames[i], 0, 30 + i*10, 0);

				// Score
				drawText( screenGraphics, "" + scoreValues[i], 115, 30 + i*10, 1);

				if(introTimer == 0)
					introTimer = 300;
			}
		} 
		else 
		{
			introTimer--;
		}

		if (introTimer < 110) 
		{
			deactivateSprite(logoSprite);
		} 
		else 
		{
			if (introTimer < 290) activateSprite(logoSprite);
		}
	break;

	// Game over
	case 13:

		screenGraphics.setColor(0x15760E);
		screenGraphics.fillRect(0, 0 , screenWidth, screenHeight);

		// texts[4] replaces texts[3] when the game ended on level 9.
		if (level != 9) 
		{
			drawOutlinedText(screenGraphics, texts[3], (screenWidth / 2), 40, 0xffffff, 17);
		} 
		else 
		{
			drawOutlinedText(screenGraphics, texts[4], (screenWidth / 2), 40, 0xffffff, 17);
		}

		if (score > 0) 
		{
			drawOutlinedText(screenGraphics, texts[5], screenWidth / 2, 55, 0xffffff, 17);
			drawText(screenGraphics, "" + score, 64, 70, 3);
		}

		// High-Score check
		if (scoreValues[5] < score) 
		{
			drawOutlinedText(screenGraphics, texts[6], screenWidth / 2, 80, 0xffffff, 17);
		}

		if (blinkOn == 1) 
		{
			drawText(screenGraphics, "d", screenWidth / 2, 115, 3);
		}
	break;

	// Finished
	case 14:

		screenGraphics.setColor(5677897);
		screenGraphics.fillRoundRect(2, 2, screenWidth - 4, screenHeight - 4, 10, 10);

		screenGraphics.setColor(0xffffff);
		screenGraphics.drawRoundRect(2, 2, screenWidth - 4, screenHeight - 4, 10, 10);

		drawOutlinedText(screenGraphics, texts[16], screenWidth/2, 5, 0xffffff, 17);
		drawOutlinedText(screenGraphics, texts[17], screenWidth/2, 20, 0xffffff, 17);
		drawOutlinedText(screenGraphics, texts[18], screenWidth/2, 35, 0xffffff, 17);

		drawOutlinedText(screenGraphics, texts[7], screenWidth/2, 70, 0xffffff, 17);
	break;

	// Ingame
	case 20:
		if (paused == 0) 
		{
			// Level complete when all drop spots are used
			if (dropSpotsLeft == 0 && bannerTimer == 0)
			{
				// bannerTimer 90 runs the end banner while the bars close; the bannerTimer == 0
				// test keeps this from firing during the start banner or again during the end one.
				bannerTimer = 90;
				transitionPos = 0;
				transition = 1;
			}

			if (extraLifeTimer > 0) 
			{
				extraLifeTimer--;

				//EXTRA LEBEN
				drawOutlinedText(screenGraphics, texts[8], screenWidth/2, 5, 0xffffff, 17);
			}

			if (noEggTimer > 0) 
			{
				noEggTimer--;

				drawOutlinedText(screenGraphics, texts[9], screenWidth/2, 60, 0xffffff, 17);
			}

			// Render
			if (bannerTimer < 0) 
			{
				// Level Start Banner
				screenGraphics.setColor(5677897);
				screenGraphics.fillRoundRect(15, 50, screenWidth - 30, screenHeight - 100, 10, 10);

				screenGraphics.setColor(0xffffff);
				screenGraphics.drawRoundRect(15, 50, screenWidth - 30, screenHeight - 100, 10, 10);

				// Counting up from -40 shows the level for 40 frames, as level + 1 between the
				// first and third characters of texts[10].
				bannerTimer++;
				drawOutlinedText( screenGraphics, texts[10].charAt(0) + " " + (level + 1) + " " + texts[10].charAt(2), screenWidth / 2, 60, 0xffffff, 17);
			}

			// Time out Danger Warning
			if (timeLeft < 10 && blinkOn == 1) 
			{
				drawOutlinedText(screenGraphics, texts[11], screenWidth/2, 15, 0xffffff, 17);
			}

			// HUD
			drawText(screenGraphics, "" + score, 117, 3, 1);
			screenGraphics.drawImage(images[2], 1, 2, 20);

			// Anchor 0 draws left-aligned; the score above uses anchor 1, which puts its last
			// digit at x 117 and the others to its left.
			drawText(screenGraphics, "" + lives, 20, 3, 0);
			screenGraphics.drawImage(images[16], (screenWidth / 2) - 21, 2, 20);

			drawText(screenGraphics, "" + timeLeft, (screenWidth / 2) - 10, 3, 0);
			screenGraphics.drawImage(images[17], 1, (screenHeight - images[17].getHeight()) - 1, 20);

			drawText(screenGraphics, "" + eggs, 20, (screenHeight - 13), 1);

			// Score Popup
			if (scorePopupTimer > 0 && scorePopupValue > 0) 
			{
				// The popup rises 1.5 pixels a frame for 50 frames, 75 pixels in all.
				scorePopupTimer--;
				scorePopupY -= 1500;
				drawText(screenGraphics, "" + scorePopupValue, scorePopupX / 1000, scorePopupY / 1000, 0);
			}

			// The box covers the frame on every paint; dialogNext is reset first, so only a case
			// that sets it chains to another dialog.
			if (dialogId > 0) 
			{
				screenGraphics.setColor(5677897);
				screenGraphics.fillRoundRect(2, 2, screenWidth - 4, screenHeight - 4, 10, 10);

				screenGraphics.setColor(0xffffff);
				screenGraphics.drawRoundRect(2, 2, screenWidth - 4, screenHeight - 4, 10, 10);

				dialogNext = 0;

				switch (dialogId) 
				{
				case 11:	

					screenGraphics.drawImage(images[17], screenWidth / 2, 16, 3);					
					drawOutlinedText(screenGraphics, texts[20], screenWidth / 2, 35, 0xffffff, 17);
					drawOutlinedText(screenGraphics, texts[21], screenWidth / 2, 50, 0xffffff, 17);
					drawOutlinedText(screenGraphics, texts[22], screenWidth / 2, 65, 0xffffff, 17);

					drawOutlinedText(screenGraphics, texts[7], screenWidth / 2, 90, 0xffffff, 17);

					break;

				case 12:

					screenGraphics.drawImage(images[17], screenWidth / 2, 16, 3);

					drawOutlinedText(screenGraphics, texts[23], screenWidth / 2, 35, 0xffffff, 17);
					drawOutlinedText(screenGraphics, texts[24], screenWidth / 2, 50, 0xffffff, 17);

					drawOutlinedText(screenGraphics, texts[7], screenWidth / 2, 90, 0xffffff, 17);
					break;

				case 13:

					drawOutlinedText(screenGraphics, texts[25], screenWidth / 2, 35, 0xffffff, 17);
					drawOutlinedText(screenGraphics, texts[26], screenWidth / 2, 50, 0xffffff, 17);

					drawOutlinedText(screenGraphics, texts[7], screenWidth / 2, 90, 0xffffff, 17);
					break;

				case 14:

					drawOutlinedText(screenGraphics, texts[27], screenWidth / 2, 35, 0xffffff, 17);
					drawOutlinedText(screenGraphics, texts[28], screenWidth / 2, 50, 0xffffff, 17);
					drawOutlinedText(screenGraphics, texts[29], screenWidth / 2, 65, 0xffffff, 17);

					drawOutlinedText(screenGraphics, texts[7], screenWidth / 2, 90, 0xffffff, 17);					

					// Spawn + render 1st boss
					spawnedFlag = 1;
					// Dialog 14 brings in the first boss, which startLevel leaves hidden on the
					// first level; spawnedFlag makes later startLevel calls show it at once.
					setSpriteImage(bossSprite, 24);
					setSpriteFlags(bossSprite, 8192);
					activateSprite(bossSprite);
					break;

				case 15:

					drawOutlinedText(screenGraphics, texts[30], screenWidth / 2, 35, 0xffffff, 17);
					drawOutlinedText(screenGraphics, texts[31], screenWidth / 2, 50, 0xffffff, 17);
					drawOutlinedText(screenGraphics, texts[32], screenWidth / 2, 65, 0xffffff, 17);
					drawOutlinedText(screenGraphics, texts[7], screenWidth / 2, 90, 0xffffff, 17);				
					break;

				case 50:

					drawOutlinedText(screenGraphics, texts[33], screenWidth / 2, 35, 0xffffff, 17);
					drawOutlinedText(screenGraphics, texts[34], screenWidth / 2, 50, 0xffffff, 17);
					drawOutlinedText(screenGraphics, texts[35], screenWidth / 2, 65, 0xffffff, 17);

					drawOutlinedText(screenGraphics, texts[7], screenWidth / 2, 90, 0xffffff, 17);

					dialogNext = 51;
					break;

				case 51:

					drawOutlinedText(screenGraphics, texts[36], screenWidth / 2, 5, 0xffffff, 17);
					drawOutlinedText(screenGraphics, texts[37], screenWidth / 2, 20, 0xffffff, 17);
					drawOutlinedText(screenGraphics, texts[38], screenWidth / 2, 35, 0xffffff, 17);
					drawOutlinedText(screenGraphics, texts[39], screenWidth / 2, 50, 0xffffff, 17);
					drawOutlinedText(screenGraphics, texts[40], screenWidth / 2, 65, 0xffffff, 17);
					drawOutlinedText(screenGraphics, texts[41], screenWidth / 2, 80, 0xffffff, 17);

					drawOutlinedText(screenGraphics, texts[85], screenWidth / 2, 100, 0xffffff, 17);
					break;

				// A boss received an egg
				case 100:

					// Boss name suffix
					String bossName ="";

					// Both flags are tested so the picture and name follow whichever boss took the
					// egg; both are cleared when the dialog closes.
					if (bossOneTouched == 1)
					{
						screenGraphics.drawImage(images[20], screenWidth / 2, 16, 3);
						bossName = texts[66];
					}

					if (bossTwoTouched == 1)
					{
						bossName = texts[67];
						screenGraphics.drawImage(images[26], screenWidth / 2, 16, 3);
					}

					drawOutlinedText(screenGraphics, texts[42] + bossName, screenWidth / 2, 35, 0xffffff, 17);
					drawOutlinedText(screenGraphics, texts[43], screenWidth / 2, 50, 0xffffff, 17);
					drawOutlinedText(screenGraphics, texts[44], screenWidth / 2, 65, 0xffffff, 17);
					drawOutlinedText(screenGraphics, texts[45], screenWidth / 2, 80, 0xffffff, 17);

					drawOutlinedText(screenGraphics, texts[85], screenWidth / 2, 95, 0xffffff, 17);

				break;

				default:
				break;
				}

				// Close the dialog
				if (gameAction == FIRE || transitionPos == 68) 
				{
					// FIRE or fully closed bars close the dialog; clearing gameAction stops the
					// same press from throwing a carrot on the next frame.
					dialogId = 0;
					if(dialogNext > 0) dialogId = dialogNext;
					gameAction = 0;

					// Value Reset
					bossOneTouched = 0;
					bossTwoTouched = 0;
				}
			}
		}
	break;

	// WORLD INFO
	case 301:     
	{
		screenGraphics.setColor(5677897);
		screenGraphics.fillRoundRect(2, 44, screenWidth - 4, screenHeight - 4 - 44, 10, 10);

		screenGraphics.setColor(0xffffff);
		screenGraphics.drawRoundRect(2, 44, screenWidth - 4, screenHeight - 4 - 44, 10, 10);

		// Character head
		screenGraphics.drawImage(images[0], 0, 0, 20);

		// Eye blinking
		int eyeChance = (random.nextInt() >>> 1) % 500;

		// The eye picture is drawn when a random 0 to 499 (kept non-negative by the unsigned
		// shift) is under 350 and blinkOn is set, for at most 10 such frames before blinkCounter
		// refills.
		if(blinkCounter == 0) blinkCounter = 10;

		if (eyeChance < 350 && blinkOn == 1 && blinkCounter > 0 )
		{
			screenGraphics.drawImage(images[1], 40, 13, 20);
			blinkCounter--;
		}

		if (blinkOn == 1) {drawText(screenGraphics, "d", screenWidth/2, 115, 3);}

		// stateTimer leaves 10 blank frames between pages, and keyCode is cleared at the end of
		// this case every paint, so one press turns one page.
		if (stateTimer > 0)
		{
			stateTimer--;
		}
		else
		{
			switch(introPhase)
			{
			case 0:

				drawOutlinedText(screenGraphics, texts[46], screenWidth/2, 50, 0xffffff, 17);
				drawOutlinedText(screenGraphics, texts[47], screenWidth/2, 65, 0xffffff, 17);
				drawOutlinedText(screenGraphics, texts[48], screenWidth/2, 80, 0xffffff, 17);
				drawOutlinedText(screenGraphics, texts[49], screenWidth/2, 95, 0xffffff, 17);

				if(keyCode != 0) {introPhase++;stateTimer = 10;}

				break;

			case 1:

				drawOutlinedText(screenGraphics, texts[50], screenWidth/2, 60, 0xffffff, 17);
				drawOutlinedText(screenGraphics, texts[51], screenWidth/2, 75, 0xffffff, 17);

				if(keyCode != 0) {introPhase++;stateTimer = 10;}
				break;

			case 2:

				drawOutlinedText(screenGraphics, texts[52], screenWidth/2, 55, 0xffffff, 17);
				drawOutlinedText(screenGraphics, texts[53], screenWidth/2, 70, 0xffffff, 17);
				drawOutlinedText(screenGraphics, texts[54], screenWidth/2, 85, 0xffffff, 17);

				if(keyCode != 0) {introPhase++;stateTimer = 10;}

				break;

			// The last page starts the game: state 11 loads level 0 behind closing bars.
			case 3:

				drawOutlinedText(screenGraphics, texts[55], screenWidth/2, 70, 0xffffff, 17);

				// Start
				if(keyCode != 0) {
					state = 11;
					nextState = 0;
					transition = 1;
					transitionPos = 0;} 
				break;

			default:
				break;
			}	

		}

		keyCode = 0;

	break;
	}

	// OPTIONS Menu
	case 800:
	{
		// Highlight bar at y 15 + 15 × menuCursor, so row 1 lands at 30, the first item's y.
		screenGraphics.setColor(0, 0, 0);
		screenGraphics.fillRect(3, 15 + menuCursor * 15, 122, 14);

		drawOutlinedText(screenGraphics, texts[56], screenWidth/2, 5, 0xffffff, 17);

		String onOff ="";

		// SFX
		if (sfxOn == "YES") onOff = texts[68]; else onOff = texts[69];
		drawOutlinedText(screenGraphics, texts[57] + ": " + onOff, screenWidth/2, 30, 0xffffff, 17);

		// Music
		if(musicOn == "YES") onOff = texts[68];else onOff = texts[69];
		drawOutlinedText(screenGraphics, texts[58] + ": " + onOff, screenWidth/2, 45, 0xffffff, 17);

		drawOutlinedText(screenGraphics, texts[59], screenWidth/2, 60, 0xffffff, 17);

		drawOutlinedText(screenGraphics, texts[60], screenWidth/2, 75, 0xffffff, 17);
		drawOutlinedText(screenGraphics, texts[61], screenWidth/2, 90, 0xffffff, 17);

	break;
	}

	// CREDITS
	case 802:

		drawOutlinedText(screenGraphics, texts[70], screenWidth/2, 5, 0xffffff, 17);
		drawOutlinedText(screenGraphics, texts[71], screenWidth/2, 18, 0xffffff, 17);

		drawOutlinedText(screenGraphics, texts[72], screenWidth/2, 31, 0xffffff, 17);	

		drawOutlinedText(screenGraphics, texts[77], screenWidth/2, 44, 0xffffff, 17);
		drawOutlinedText(screenGraphics, texts[78], screenWidth/2, 57, 0xffffff, 17);

		drawOutlinedText(screenGraphics, texts[82], screenWidth/2, 70, 0xffffff, 17);
		drawOutlinedText(screenGraphics, texts[83], screenWidth/2, 83, 0xffffff, 17);

		drawOutlinedText(screenGraphics, texts[84], screenWidth/2, 96, 0xffffff, 17);

		if (blinkOn == 1) drawText(screenGraphics, "d", screenWidth/2, 115, 3);

	break;

	// WELCOME to High-Scorers
	case 803:

		screenGraphics.setColor(0x15760E);
		screenGraphics.fillRect(0, 0 , screenWidth, screenHeight);

		drawOutlinedText(screenGraphics, texts[62], screenWidth / 2, 10, 0xffffff, 17);
		drawOutlinedText(screenGraphics, texts[63], screenWidth / 2, 25, 0xffffff, 17);

		drawText(screenGraphics, "" + score, 64, 40, 3);

		drawOutlinedText(screenGraphics, texts[64], screenWidth / 2, 60, 0xffffff, 17);

		// Your name
		drawOutlinedText(screenGraphics, texts[65], 3, 109, 0xffffff, 20);

		// Name cursor
		screenGraphics.setColor(255,255,255);
		// The box frames the character under the cursor: x 39 + 8 × nameCursor, one pixel around
		// the 8-pixel glyph drawn at 40 + 8 × nameCursor.
		screenGraphics.drawRect(39 + (nameCursor * 8), 79, 9, 9);

		drawText(screenGraphics, "" + playerName.charAt(0), 40, 80, 0);
		drawText(screenGraphics, "" + playerName.charAt(1), 48, 80, 0);
		drawText(screenGraphics, "" + playerName.charAt(2), 56, 80, 0);
		drawText(screenGraphics, "" + playerName.charAt(3), 64, 80, 0);
		drawText(screenGraphics, "" + playerName.charAt(4), 72, 80, 0);
		drawText(screenGraphics, "" + playerName.charAt(5), 80, 80, 0);
		drawText(screenGraphics, "" + playerName.charAt(6), 88, 80, 0);

	break;

	// New / Continue Menu
	case 804:

		screenGraphics.setColor(0, 0, 0);
		// Bar at 15 + 14 × menuCursor: 29 for the first row (text at 30) and 43 for the second
		// (text at 44).
		screenGraphics.fillRect(3, 15 + menuCursor * 14, 122, 14);

		drawOutlinedText(screenGraphics, texts[79], screenWidth/2, 30, 0xffffff, 17);

		if (hasSave == 1) 
		{
			drawOutlinedText(screenGraphics, texts[80], screenWidth/2, 44, 0xffffff, 17);
		}
	break;

	default:
	break;
	}

	// Scene Transition
	if(transition == 1) 
	{
		// Closing bars grow 4 pixels a frame at top and bottom, so 17 frames bring transitionPos
		// to 68 and the two 68-pixel bars overlap across the 128-pixel screen; states wait for 68
		// before swapping content.
		if (transitionPos < 68) 
		{
			transitionPos += 4; 
			transitioning = 1;
		} 
		else  
		{
			transitioning = 0;
			transition = 0;
		}

		screenGraphics.setColor(0, 0, 0);
		screenGraphics.fillRect(0, 0, screenWidth, transitionPos);
		screenGraphics.fillRect(0, screenHeight - transitionPos, screenWidth, screenHeight);
	}
	// Opening runs the same steps in reverse, from 68 down to 0.
	if(transition == 2)
	{			
		if (transitionPos > 0) 
		{
			transitionPos -= 4;
			transitioning = 1;
		} 
		else 
		{
			transitioning = 0;
			transition = 0;
		}

		screenGraphics.setColor(0, 0, 0);
		screenGraphics.fillRect(0, 0, screenWidth, transitionPos);
		screenGraphics.fillRect(0, screenHeight - transitionPos, screenWidth, screenHeight);
	}

	// Level Banner
	if (bannerTimer > 0) 
	{
		// Music start
		if (bannerTimer == 90) 
		{
			if (musicOn == "YES" && level < 19) 
			{
				playSound(0);
			} 
			else 
			{
				if (musicOn == "YES") playSound(1);
			}
		}

		// The end banner counts down from 90; its text shows while the bars close, and once they
		// are closed the next level or the finish screen is set up.
		bannerTimer--;

		if (transitionPos < 68) 
		{
			drawOutlinedText(screenGraphics, texts[12], screenWidth/2, 50, 0xffffff, 17);

			// Score Info Level
			drawOutlinedText( screenGraphics, texts[13] + " " + score, screenWidth/2, 65, 0xffffff, 17);
		}

		if(transitionPos == 68)
		{
			// Levels below 9 continue through state 11 with level incremented; after level 9 the
			// finish screen follows and level becomes 10.
			if (level < 9) 
			{
				state = 11;
				nextState = 0;

				level++;
			} 
			else 
			{
				resetGame();

				// Free level data
				images[20] = null;
				images[21] = null;
				images[23] = null;
				images[24] = null;
				images[25] = null;
				images[26] = null;
				images[27] = null;
				images[28] = null;
				images[29] = null;
				images[30] = null;
				images[31] = null;
				images[32] = null;
				images[33] = null;
				images[34] = null;
				images[35] = null;
				images[36] = null;
				tileImage = null; 
				levelTiles = null;
				levelCodes = null;
				backImage = null;
				System.gc();

				state = 14;
				nextState = 14;
				level = 10;
				transition = 2;

				// bannerTimer 0 keeps this block from running again.
				bannerTimer = 0;
			}
		}
	}

	// DRAW ALL TO SCREEN
	g.setClip(0, 0, screenWidth, screenHeight);
	// The finished frame reaches the display in one draw.
	g.drawImage(screenImage, 0, 0, 20);

	// PAUSE (IF PAUSE-ABLE SCREEN)
	if (keyCode == -6 && state == 20 && paused != 0 && lives != 0 && transition != 1 && transition != 2) 
	{
		paused = 0;
		keyCode = 0;
	}
	// The soft key in play, with no dialog, lives left and no transition running, opens the
	// options menu as a pause.
	if (keyCode == -6 && state == 20 && dialogId == 0 && lives != 0 && transition != 1 && transition != 2) 
	{
		paused = 1;
		keyCode = 0;

		state = 800;
		nextState = 800;
	}

	// Draw the logo frame directly
	if(nextState == 1)
	{
		// During the logo states images[1] is drawn straight onto the display over the copied
		// frame.
		if(images[1] != null)
		{
			g.setColor(16777215);
			g.drawImage(images[1], 0, 0, 20);
		}
	}

}

/**
 * Marks every sprite slot free, loads the fixed pictures and the font, creates the two off-screen
 * buffers once, and spawns the banner and logo sprites, which land in slots 0 and 1 and survive
 * resetGame. A failed picture load leaves the rest of that block unloaded.
 */
public void initGraphics() 
{
	// Sprites
	loopIndex = 0;

	sprites = new int[maxSprites][11];
	while(loopIndex < maxSprites)
	{			
		sprites[loopIndex][0] = -1;		
		loopIndex++;
	}

	images = new Image[37];

	try
	{
		images[0] = Image.createImage("/iecom.png");				
		images[2] = Image.createImage("/lives.png");
		images[3] = Image.createImage("/explo1.png");
		images[4] = Image.createImage("/explo2.png");
		images[5] = Image.createImage("/explo3.png");
		images[6]=Image.createImage("/herz.png");
		images[7]=Image.createImage("/f1.png");
		images[8]=Image.createImage("/f2.png");
		images[9]=Image.createImage("/f3.png");
		images[11]=Image.createImage("/f4.png");
		images[15]=Image.createImage("/moehre.png");
		images[16]=Image.createImage("/clock.png");
		images[17]=Image.createImage("/ei.png");
	}
	catch(IOException ex) 
	{
	}

	// Font
	try
	{
		fontImage = Image.createImage("/font.png");
	}
	catch(Exception ex){}

	// Create our virtual screen
	if(screenGraphics == null) 
	{
		screenImage = Image.createImage(screenWidth, screenHeight);
		screenGraphics = screenImage.getGraphics();
		screenDirect = DirectUtils.getDirectGraphics(screenGraphics);
	}

	// Create our virtual world
	if(worldGraphics == null) 
	{
		worldImage = Image.createImage(screenWidth + 16, screenHeight + 16);
		worldGraphics = worldImage.getGraphics();		
		worldDirect = DirectUtils.getDirectGraphics(worldGraphics);
	}

	// Spawn FADE Sprites
	bannerSprite = spawnSprite(0, 0, 0, 20, 0, 1, 0, 0, 0, 0);

	// Spawn Main logo Sprites
	logoSprite = spawnSprite(0, 0, 0, 20, 0, 1, 0, 0, 0, 0);
}

/**
 * Opens or creates the Scores store; an empty store gets six default entries so readScores and
 * saveScores have six records to address, and then the table is read.
 */
public void loadScores() 
{
	// SCORES
	try 
	{
		scoreStore = RecordStore.openRecordStore("Scores", true);

		if (scoreStore.getNumRecords() == 0) 
		{
			// Well there are no scores.. add some :-)
			playerName = "FRUNNY";
			addScore(5000);
			playerName = "ACE";
			addScore(4000);
			playerName = "STAR";
			addScore(3000);
			playerName = "HERO";
			addScore(2000);
			playerName = "ROOKIE";
			addScore(1000);
			playerName = "NEWBIE";
			addScore(500);

			// Reset
			playerName = "       ";

			readScores();
		} 
		else 
		{
			readScores();
		}

	} 
	catch (Exception ex) 
	{
	}

	// Seven dots give name entry its seven editable positions.
	playerName = ".......";
}

/**
 * Inserts score into the ordered table and rewrites all six records. Example: values 5000, 4000,
 * 3000, 2000, 1000, 500 and score 2500 shift entries 3 and 4 down, put 2500 at index 3 and drop
 * 500.
 */
public void saveScores() 
{
	for(int i=0;i<6;i++)
	{
		if(score > scoreValues[i])
		{
			for(int k=5;k>i;k--)
			{
				scoreValues[k] = scoreValues[k-1];
				scoreNames[k] = scoreNames[k-1];
			}
			scoreValues[i] = score;
			scoreNames[i] = playerName;	

			// Zeroing score after the insert stops later indexes from inserting it again.
			score = 0;
		}
	}

	// write scores back to store
	for(int i = 1; i < 7; i++)
	{
		// Entry i-1 goes to record i, each the name in the DataOutputStream UTF form followed by a
		// 4-byte int.
		try
		{
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(bas);
			d.writeUTF(scoreNames[i-1]);
			d.writeInt(scoreValues[i-1]);
			d.close();
			byte b[] = bas.toByteArray();
			scoreStore.setRecord(i, b, 0, b.length);
			bas.close();
		} 
		catch (Exception ex) 
		{
		}
	}
}

/**
 * Reads records 1 to 6 back into the table; a record that fails to read leaves its entry
 * unchanged.
 */
public void readScores()
{
	// Read highscore
	for(int i = 1; i < 7; i++)
	{
		try
		{
			byte b[] = scoreStore.getRecord(i);
			DataInputStream d = new DataInputStream(new ByteArrayInputStream(b));
			scoreNames[i-1] = d.readUTF();
			scoreValues[i-1] = d.readInt();
			d.close();
		} 
		catch (Exception ex) 
		{
		}
	}
}

/**
 * Appends one record with playerName and the given value in the layout readScores expects.
 */
public void addScore(int scoreValue) 
{				
	try 
	{
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bas);
		d.writeUTF(playerName);
		d.writeInt(scoreValue);
		d.close();
		byte b[] = bas.toByteArray();
		scoreStore.addRecord(b, 0, b.length);
		bas.close();
	} 
	catch (Exception ex) 
	{
	}
}

/**
 * Claims the first free slot (state -1), stores the ten arguments in row order and leaves it
 * hidden (state 0), so callers activate it themselves. It returns the slot, or -1 when all slots
 * are taken, recounts spriteCount as the number of non-free slots for drawSprites, and leaves
 * loopIndex at maxSprites.
 */
public int spawnSprite(int image, int x, int y, int anchor, int transform, int screenFixed, int type, int pox, int poy, int lo)
{
	int found = -1;

	spriteCount = 0;
	loopIndex = 0;
	while(loopIndex < maxSprites)
	{			
		if(sprites[loopIndex][0] == -1)
		{
			sprites[loopIndex][0] = 0; 
			sprites[loopIndex][1] = image; 
			sprites[loopIndex][2] = x;
			sprites[loopIndex][3] = y;
			sprites[loopIndex][4] = anchor;
			sprites[loopIndex][5] = transform;
			sprites[loopIndex][6] = screenFixed;
			sprites[loopIndex][7] = type;
			sprites[loopIndex][8] = pox;
			sprites[loopIndex][9] = poy;
			sprites[loopIndex][10] = lo;			

			found = loopIndex;

			// Moving the counter past the end stops the search at the first free slot.
			loopIndex = maxSprites;			
		}
		spriteCount++;
		loopIndex++;
	}

	if(found == -1)
	{
		System.out.println("E! NO MORE SPRITES // spritecount=" + spriteCount);
	}

	// Check spritecount
	spriteCount = 0;
	loopIndex = 0;
	while(loopIndex < maxSprites)
	{			
		if(sprites[loopIndex][0] != -1)
		{
			spriteCount++;
		}
		loopIndex++;
	}

	return found;
}

/**
 * Runs the per-frame behaviour of every drawn or blinking sprite by its type in [7]: popups, extra
 * lives, falling cones, crumbling stones, rolling balls, bosses, thrown carrots and eggs. Contacts
 * with the player call takeHit or change eggs, lives and score.
 */
public void updateSprites()
{
	// Animation
	if(walkTimer > 0)
		walkTimer--;
	else
	{
		// With walkTimer at 0, walkFrame counts 0 to 3 and walkFrame2 3 down to 0 each frame,
		// giving the two ball directions opposite spins.
		if(walkFrame == 3) walkFrame = 0; else walkFrame++;
		if(walkFrame2 == 0) walkFrame2 = 3; else walkFrame2--;
	}

	// Handle Sprite Animation / AI
	for(int i=0;i<maxSprites;i++)
	{
		if(sprites[i][0] == 1 || sprites[i][0] == -99)
		{		
			// Only sprites from one screen left to two screens right of the view's left edge are
			// updated, except types 20 to 29, 500 to 519 and 800 to 819, which always are; a
			// stunned boss (520) falls outside that range.
			if((sprites[i][2] > (scrollTileX*16) - screenWidth && sprites[i][2] < (scrollTileX*16) + screenWidth+screenWidth) || (sprites[i][7] >= 20 && sprites[i][7] < 30) || (sprites[i][7] >=800 && sprites[i][7] < 820) || (sprites[i][7] >= 500 && sprites[i][7] < 520))
			{
				// Show Frames
				if(sprites[i][7] == 700)
				{
					// Type 700 switches between drawn (1) and hidden-but-updated (-99) every fifth
					// frame.
					if(sprites[i][10] > 0)
					{
						sprites[i][10]--;
					}
					else
					{
						sprites[i][10] = 4;

						// IF Invisible then show, or vice versa
						if(sprites[i][0] == -99)
							activateSprite(i);
						else
							sprites[i][0] = -99;

					}
				}

				// Extra life
				if(sprites[i][7] == 1000)
				{
					// Touch box: within 10 pixels horizontally and from 10 above to 27 below the
					// player's top.
					if(getSpriteX(i) > getSpriteX(playerSprite)-10 && getSpriteX(i) < getSpriteX(playerSprite)+10 && getSpriteY(i) > getSpriteY(playerSprite)-10 && getSpriteY(i) < getSpriteY(playerSprite)+27)
					{
						lives++;
						deactivateSprite(i);
						if(sfxOn == "YES") playSound(2);
						extraLifeTimer = 25;
					}
				}

				// Falling cone waits for the player to pass below
				if(sprites[i][7] == 900)
				{
					// Type 900 waits until the player is within 8 pixels horizontally and lower
					// than it, then becomes 901.
					if(getSpriteX(playerSprite) > getSpriteX(i)-8 && getSpriteX(playerSprite) < getSpriteX(i)+8 && getSpriteY(playerSprite) > getSpriteY(i))
					{
						sprites[i][7] = 901;
					}					
				}

				// Active
				if(sprites[i][7] == 901)
				{
					// Type 901 falls 3 pixels a frame until its own position is on a solid or
					// crumbling cell.
					if(getTileAt(sprites[i][2], sprites[i][3]) != solidCode && getTileAt(sprites[i][2], sprites[i][3]) != 89)			
						setSpritePosition(i, getSpriteX(i), getSpriteY(i)+3);
					else
						sprites[i][7] = 902;
				}

				// Types 902 to 906 step the explosion images 3, 4, 5, 4, 3 one per frame, and 907
				// hides the sprite.
				switch(sprites[i][7])
				{
				case 902:
					setSpriteImage(i, 3);
					sprites[i][7] = 903;
					break;

				case 903:
					setSpriteImage(i, 4);
					sprites[i][7] = 904;
					break;

				case 904:
					setSpriteImage(i, 5);
					sprites[i][7] = 905;
					break;

				case 905:
					setSpriteImage(i, 4);
					sprites[i][7] = 906;
					break;

				case 906:
					setSpriteImage(i, 3);
					sprites[i][7] = 907;
					break;

				case 907:
					deactivateSprite(i);
					break;

				default:
					break;
				}

				// A falling cone that reaches the player explodes at once and hurts.
				if(sprites[i][7] == 901)
				{
					if(getSpriteX(i) > getSpriteX(playerSprite)-8 && getSpriteX(i) < getSpriteX(playerSprite)+8 && getSpriteY(i) > getSpriteY(playerSprite) && getSpriteY(i) < getSpriteY(playerSprite)+25 && hurtTimer == 0)
					{
						sprites[i][7] = 902;
						takeHit();
					}
				}

				// Crumbling stone
				if(sprites[i][7] == 600)
				{
					// [10] falls by 2 from 20. At 14 the cell's tile becomes empty and its code
					// 80, so the floor stops holding the player; below 14 the stone sinks (20 -
					// [10]) / 3 pixels a frame and changes picture at 10 and 6. Example: at 12 it
					// sinks 2 pixels, at 2 it sinks 6.
					if(sprites[i][10] > 0)
					{
						sprites[i][10] = sprites[i][10] - 2;					

						if(sprites[i][10] < 14) {setSpritePosition(i, getSpriteX(i), getSpriteY(i) +  ((20 - sprites[i][10]) / 3));setSpriteImage(i, 32);}
						if(sprites[i][10] < 10) setSpriteImage(i, 33);
						if(sprites[i][10] < 6) setSpriteImage(i, 34);

						// The stored player position ([8], [9]) locates the cell 25 pixels below
						// it, the same cell state 20 tested.
						if(sprites[i][10] == 14)
						{
							setTile(sprites[i][8] / 1000, (sprites[i][9] / 1000) +25, (byte)0, (byte)80);

							// Redraw redrawarea
							drawLevelTiles((sprites[i][8] / 16000) - scrollTileX, (sprites[i][8] / 16000) - scrollTileX + 1, (((sprites[i][9] + 25000) / 16000) - scrollTileY), (((sprites[i][9] + 25000) / 16000) - scrollTileY + 1));
						}
					}
					else
					{
						deactivateSprite(i);
					}
				}

				// Fast enemy
				if(sprites[i][7] >= 800 && sprites[i][7] <= 820)
				{	
					if(sprites[i][7] == 801) setSpriteFlags(i, 90 * walkFrame);
					if(sprites[i][7] == 802) setSpriteFlags(i, 90 * walkFrame2);

					// Falling
					for(int step=0;step<sprites[i][10];step++)
					{
						// Falls up to [10] half-pixel steps, testing 21 pixels below; [8] is 1
						// while airborne and [10] grows by one per airborne frame, back to 4 on
						// landing. Example: off a ledge it falls 2, then 2.5, then 3 pixels per
						// frame.
						if(getTileAt(getSpriteX(i), sprites[i][9] / 1000 + 21) != solidCode && getTileAt(getSpriteX(i), sprites[i][9] / 1000 + 21) != 89)
						{
							sprites[i][9] = sprites[i][9] + 500;
							sprites[i][8] = 1;						
						}
						else
						{
							step = sprites[i][10];
							sprites[i][10] = 4;
							sprites[i][8] = 0;
						}
					}
					if(sprites[i][8] == 1) sprites[i][10]++;

					switch(sprites[i][7])
					{
					// 801 rolls left and 802 right, 2 pixels a frame, turning when the cell 20
					// pixels ahead is an edge.
					case 801:

						if(getTileAt(getSpriteX(i) - 20, sprites[i][9] / 1000) == edgeCode)							
							sprites[i][7] = 802;

						setSpritePosition(i, getSpriteX(i) - 2, sprites[i][9] / 1000);						
						break;

					case 802:

						if(getTileAt(getSpriteX(i) + 20, sprites[i][9] / 1000) == edgeCode)							
							sprites[i][7] = 801;			

						setSpritePosition(i, getSpriteX(i) + 2, sprites[i][9] / 1000);
						break;

					default:
						break;
					}

					// A ball hurts only while grounded ([8] 0).
					if(sprites[i][8] == 0 && getSpriteX(i) > getSpriteX(playerSprite) - 10 && getSpriteX(i) < getSpriteX(playerSprite) + 10 && getSpriteY(i) > getSpriteY(playerSprite) - 10 && getSpriteY(i) < getSpriteY(playerSprite) + 27 && hurtTimer == 0)
					{
						takeHit();
					}

					// Offscreen: respawn at a random position above the level
					if(getSpriteY(i) > 160 && getSpriteX(i) > getSpriteX(playerSprite) + screenWidth + 32 || getSpriteY(i) > 160 && getSpriteX(i) < getSpriteX(playerSprite) - screenWidth - 32)
					{
						// Once below y 160 and more than a screen plus 32 pixels from the player,
						// the ball restarts 100 pixels above the top at a random x inside the
						// level, heading the other way.
						sprites[i][9] = -100000;
						setSpritePosition(i,(random.nextInt() >>> 1) % (levelWidth * 16),sprites[i][9]/1000);

						// Flip direction
						if(sprites[i][7] == 801)
							sprites[i][7] = 802;
						else
							sprites[i][7] = 801;

					}
				}
				// End Fast enemy

				// Boss AI
				if(sprites[i][7] >= 500 && sprites[i][7] <= 520)
				{
					// [10] counts frames to the next decision. A new mode is drawn only while the
					// boss stands on ground (bossAirborne 0): 500 idle, 501 walk left, 502 walk
					// right, 503 high jump, 504 drop down. 520 is stunned.
					if(sprites[i][10] > 0)
					{
						sprites[i][10]--;
					}
					else
					{				
						// Action reset						
						if(i == bossSprite && sprites[i][7] == 520) setSpriteImage(i, 20);
						if(i == bossSprite2 && sprites[i][7] == 520) setSpriteImage(i, 26);
						if(sprites[i][7] == 520) drawYOffset = 0;

						// Timer reset		
						sprites[i][10] = (random.nextInt() >>> 1) % 75;

						// This boss's own values, not the ones the other boss left
						bossAirborne = bossState[i == bossSprite2 ? 6 : 4];
						bossHoldsEgg = bossState[i == bossSprite2 ? 9 : 8];

						// Mode change
						if(bossAirborne == 0)
						{
							// Picks mode 500 to 504 at random.
							int mode = (random.nextInt() >>> 1) % 5;
							sprites[i][7] = 500 + mode;
						}


						// Idle
						if(sprites[i][7] == 500)
						{
							sprites[i][10] = 5;
						}

						// Follow Right
						if(sprites[i][7] == 501 && getSpriteX(i) < getSpriteX(playerSprite) && bossHoldsEgg == 0)
						{
							// Chasing turns only while the boss holds no egg (bossHoldsEgg 0).
							sprites[i][7] = 502;
						}

						// Follow Left
						if(sprites[i][7] == 502 && getSpriteX(i) > getSpriteX(playerSprite) && bossHoldsEgg == 0)
						{
							sprites[i][7] = 501;
						}

						// High Jump
						if(sprites[i][7] == 503)
						{
							// Picture 26 or above marks the second boss, whose values sit in slots
							// 2 and 3; the leap goes only if the cell 38 pixels above ([9] + 10 -
							// 48) is solid or crumbling, so the boss leaps only onto a platform.
							if(getSpriteImage(i) >= 26)
							{
								bossState[2] = -9000;
								bossState[3] = 0;
							}
							else
							{
								bossState[0] = -9000;
								bossState[1] = 0;
							}

							sprites[i][10] = 200;

							// Cancel the jump without solid ground at the target height
							if(getTileAt(sprites[i][8]/1000, sprites[i][9]/1000 + 10 - 48) != solidCode && getTileAt(sprites[i][8]/1000, sprites[i][9]/1000 + 10 - 48) != 89)
							{
								sprites[i][7] = 500;
								sprites[i][10] = 5;
							}
						}

						// Jump down
						if(sprites[i][7] == 504)
						{
							// A drop is a -3000 hop with the drop flag set, carried out by the 503
							// motion; it goes only if the cell 80 pixels lower ([9] + 90) is solid
							// or crumbling.
							if(getSpriteImage(i) >= 26)
							{
								bossState[2] = -3000;
								bossState[3] = 1;
							}
							else
							{
								bossState[0] = -3000;
								bossState[1] = 1;
							}

							sprites[i][7] = 503;
							sprites[i][10] = 200;

							// Cancel the jump without solid ground below
							if(getTileAt(sprites[i][8]/1000, sprites[i][9]/1000 + 10 + 80) != solidCode && getTileAt(sprites[i][8]/1000, sprites[i][9]/1000 + 10 + 80) != 89)
							{
								sprites[i][7] = 500;
								sprites[i][10] = 5;
							}
						}				

					}	

					// Just for shorter code
					int f = 0;
					// f shifts picture indexes by 6 for the second boss, whose pictures sit in
					// slots 26 to 30 instead of 20 to 24.
					bossJumpSpeed = 0; bossDropping = 0;
					if(i==bossSprite)
					{
						f = 0;
						bossJumpSpeed = bossState[0];
						bossDropping = bossState[1];
						bossAirborne = bossState[4];
						bossFallSteps = bossState[5];
						bossHoldsEgg = bossState[8];
					}
					if(i==bossSprite2)
					{
						f = 6;
						bossJumpSpeed = bossState[2];
						bossDropping = bossState[3];
						bossAirborne = bossState[6];
						bossFallSteps = bossState[7];
						bossHoldsEgg = bossState[9];						
					}

					// Hit by thrown carrot ? 
					if(getSpriteState(throwSprite1) != 0 && getSpriteImage(i) != 18 && getSpriteX(throwSprite1) > getSpriteX(i)-10 && getSpriteX(throwSprite1) < getSpriteX(i)+10 && getSpriteY(throwSprite1) > getSpriteY(i) && getSpriteY(throwSprite1) < getSpriteY(i)+27)
					{
						// A boss showing picture 18 cannot be hit again until it recovers; the
						// stun lasts 150 - 10 × level frames, 60 on level 9.
						sprites[i][7] = 520;
						sprites[i][10] = 150 - level * 10;
						deactivateSprite(throwSprite1);

						// Score Popup
						showExplosion(0, getSpriteX(i), getSpriteY(i) -5);
						score += 150;
						scorePopupValue = 150;
						scorePopupTimer = 50;
						scorePopupX = (getSpriteX(playerSprite) - (scrollTileX * 16) - 10) * 1000;
						scorePopupY = (getSpriteY(playerSprite) - (scrollTileY * 16) - 15) * 1000;	

						// Boss drops the egg it holds
						if(bossHoldsEgg > 0)
						{
							droppedEgg = spawnSprite(17, getSpriteX(i), getSpriteY(i)+20, 3, 0, 0, 40, 0, 0, 0);
							bossHoldsEgg = 0;
							projectileActive = 1;
							projectileSpeed = -4000;
							projectileY = getSpriteY(i) * 1000;
							setSpritePosition(droppedEgg, getSpriteX(i), (projectileY / 1000));
							activateSprite(droppedEgg);
						}

						if(sfxOn == "YES") playSound(2);
					}

					// Gravity works like the player's: 1 pixel per step, one more step per
					// airborne frame, reset to 4 on ground, where bossAirborne becomes 0.
					if(sprites[i][7] != 503 && sprites[i][7] != 504)
					{
						// Gravity
						bossAirborne = 1;

						for(int step=0;step<bossFallSteps;step++)
						{
							if(getTileAt(sprites[i][8]/1000, sprites[i][9]/1000 + 25) != solidCode && getTileAt(sprites[i][8]/1000, sprites[i][9]/1000 + 25) != 89)
							{
								sprites[i][9] = sprites[i][9] + 1000;
								setSpriteImage(i, 24 + f);
							}
							else
							{
								step = bossFallSteps;
								bossFallSteps = 4;
								bossAirborne = 0;
							}
						}
						bossFallSteps++;
					}
					else
					{
						// No gravity while jumping
						bossAirborne = 0;
						bossFallSteps = 4;
					}

					// Direction
					int lower = 0, upper = 0, direction = 0;
					// Only walking bosses have a throw window, 10 to 40 pixels ahead in the
					// walking direction; other modes leave lower and upper at 0, which no position
					// meets. direction becomes the carrot's [8]: 1 left, 0 right.
					if(sprites[i][7] == 501) {lower = -40; upper = -10;direction = 1;}
					if(sprites[i][7] == 502) {lower = 10; upper = 40;direction = 0;}

					// Each carried egg makes the boss throw more often
					if(eggs > 0)
						loopIndex = ((random.nextInt() >>> 1) % 80) - (eggs*5) - (level*5);
					else
						loopIndex = ((random.nextInt() >>> 1) % 150) - (level * 10);			 

					// throw carrot
					if(getSpriteX(playerSprite) > getSpriteX(i)+lower && getSpriteX(playerSprite) < getSpriteX(i)+upper && getSpriteY(playerSprite) + 15 > getSpriteY(i) && getSpriteY(playerSprite) + 15 < getSpriteY(i) + 25 && hurtTimer == 0 && loopIndex < 50)
					{
						// The throw needs loopIndex under 50: without eggs on level 0, 0 to 149
						// gives a 1 in 3 chance per frame; carrying 2 eggs on level 0, 0 to 79
						// minus 10 gives 3 in 4. Each boss throws its own carrot, only while that
						// carrot is hidden.
						if(i == bossSprite && getSpriteState(throwSprite2) == 0)
						{
							setSpritePosition(throwSprite2, getSpriteX(i), getSpriteY(i));
							sprites[throwSprite2][8] = direction;
							sprites[throwSprite2][9] = 500;
							activateSprite(throwSprite2);
						}

						if(i == bossSprite2 && getSpriteState(throwSprite3) == 0)
						{
							setSpritePosition(throwSprite3, getSpriteX(i), getSpriteY(i));
							sprites[throwSprite3][8] = direction;
							sprites[throwSprite3][9] = 500;
							activateSprite(throwSprite3);
						}
					}

					// Animation Render
					switch(sprites[i][7])
					{
					case 500:

						setSpriteImage(i, 20 + f);
						break;

					case 501:
						// Turn around at an edge tile
						if(getTileAt(sprites[i][8]/1000 - 10, sprites[i][9]/1000) == edgeCode) sprites[i][7] = 502;

						// Walks 2.5 pixels a frame on level 0 and 0.2 more per level, cycling
						// pictures 21 to 24 (plus f).
						sprites[i][8] = sprites[i][8] - (2500+level*200);						
						setSpriteFlags(i, 8192);					

						if(getSpriteImage(i) == 24 + f)
							setSpriteImage(i, 21 + f);
						else
							setSpriteImage(i, getSpriteImage(i) + 1);

						break;

					case 502:
						// Turn around at an edge tile
						if(getTileAt(sprites[i][8]/1000 + 10, sprites[i][9]/1000) == edgeCode) sprites[i][7] = 501;

						sprites[i][8] = sprites[i][8] + (2500+level*200);
						setSpriteFlags(i, 0);					

						if(getSpriteImage(i) == 24 + f)
							setSpriteImage(i, 21 + f);
						else
							setSpriteImage(i, getSpriteImage(i) + 1);

						break;

					case 503:

						// Speed rises by 500 a frame up to 5000 for a leap or 7000 for a drop,
						// then the boss idles. Rising moves whole pixels only; falling tests
						// ground per pixel except during a drop, which passes through floors.
						// Example: a -9000 leap climbs 72 pixels over 17 frames.
						if(bossJumpSpeed < 5000+bossDropping*2000) 
							bossJumpSpeed += 500;
						else 
						{
							sprites[i][7] = 500;
							sprites[i][10] = 0;							
							bossJumpSpeed = bossDropping = 0;
						}

						if(bossJumpSpeed < 0)
							for(int step=0;step<bossJumpSpeed*-1/1000;step++){sprites[i][9] = sprites[i][9] - 1000;}
						else
							for(int step=0;step<bossJumpSpeed/1000;step++)
							{
								sprites[i][9] = sprites[i][9] + 1000;

								// Stop jumping when stand on solid
								if(bossDropping == 0 && ( getTileAt(sprites[i][8]/1000, sprites[i][9]/1000 + 25) == solidCode && bossJumpSpeed > 0 || getTileAt(sprites[i][8]/1000, sprites[i][9]/1000 + 25) == 89 && bossJumpSpeed > 0 ))
								{
									sprites[i][7] = 500;
									sprites[i][10] = 0;

									step = bossJumpSpeed / 1000;
									bossJumpSpeed = bossDropping = 0;
								}
							}

						setSpriteImage(i, 24 + f);
						break;

					case 520:

						// On ground the stunned boss shows picture 18, flips every frame and is
						// drawn 15 pixels lower.
						if(bossAirborne == 0)
						{
							setSpriteImage(i, 18);

							// FLIP
							if(getSpriteFlags(i) == 0)
								setSpriteFlags(i, 8192);
							else
								setSpriteFlags(i, 0);

							// Y Draw offset
							drawYOffset = 15;
						}

						break;

					default:
						break;
					}

					// Save Info
					if(i == bossSprite) 
					{
						bossState[0] = bossJumpSpeed; 
						bossState[1] = bossDropping;
						bossState[4] = bossAirborne;
						bossState[5] = bossFallSteps;
						bossState[8] = bossHoldsEgg;
					}
					if(i == bossSprite2) 
					{
						bossState[2] = bossJumpSpeed; 
						bossState[3] = bossDropping;
						bossState[6] = bossAirborne;
						bossState[7] = bossFallSteps;
						bossState[9] = bossHoldsEgg;
					}

					bossJumpSpeed = bossDropping = 0;

					// Refresh pos
					setSpritePosition(i, sprites[i][8]/1000, sprites[i][9]/1000 + drawYOffset);
					drawYOffset = 0;
				}

				// Thrown carrot
				if(sprites[i][7] == 10)
				{
					// [9] is the fall speed in thousandths, growing by 200 a frame from 500, so
					// the carrot flies 6 pixels a frame sideways and drops 0 pixels for two
					// frames, then 1, later 2 and more.
					sprites[i][9] = sprites[i][9] + 200;

					// Check Map Pos
					int dir;
					if(sprites[i][8] == 0) dir = 10; else dir = -10;

					// It flies while the cell 10 pixels ahead is neither solid nor crumbling and
					// it stays inside the level; otherwise it bursts.
					if(getTileAt(getSpriteX(i) + dir, getSpriteY(i)) != solidCode && getTileAt(getSpriteX(i) + dir, getSpriteY(i)) != 89 && getSpriteX(i) > 0 && getSpriteX(i) < levelWidth * 16 && getSpriteY(i) < levelHeight * 16)
					{
						if(sprites[i][8] == 0) {setSpriteFlags(i, 0);setSpritePosition(i, getSpriteX(i) + 6, getSpriteY(i) + (sprites[i][9]/1000));}
						if(sprites[i][8] == 1) {setSpriteFlags(i, 8192);setSpritePosition(i, getSpriteX(i) - 6, getSpriteY(i) + (sprites[i][9]/1000));}
					}
					else
					{
						// Hit wall
						if(sfxOn == "YES") {playSound(5);}
						deactivateSprite(i);
						showExplosion(0, getSpriteX(i), getSpriteY(i) -5);
					}
				}

				// EGGS
				if(sprites[i][7] == 40)
				{
					// Picked up within 10 pixels horizontally and up to 40 below the player's top;
					// resetSprite then frees the slot.
					if(getSpriteX(i) > getSpriteX(playerSprite)-10 && getSpriteX(i) < getSpriteX(playerSprite)+10 && getSpriteY(i) > getSpriteY(playerSprite) && getSpriteY(i) < getSpriteY(playerSprite)+40 && hurtTimer == 0)
					{
						eggs++;
						score += 25;
						scorePopupValue = 25;
						scorePopupTimer = 50;
						scorePopupX = (getSpriteX(playerSprite) - (scrollTileX * 16) - 10) * 1000;
						scorePopupY = (getSpriteY(playerSprite) - (scrollTileY * 16) - 15) * 1000;

						if(sfxOn == "YES") playSound(2);
						deactivateSprite(i);
						resetSprite(i);
					}

					// BOSS 1&2
					for(loopIndex = 0; loopIndex<2;loopIndex++)
					{
						int boss;
						if(loopIndex == 0) boss = bossSprite; else boss = bossSprite2;

						// A level without that boss leaves its slot at 0, the banner, which is no boss
						if(getSpriteX(i) > getSpriteX(boss)-10 && getSpriteX(i) < getSpriteX(boss)+10 && getSpriteY(i) > getSpriteY(boss) && getSpriteY(i) < getSpriteY(boss)+40 && sprites[boss][7] >= 500 && sprites[boss][7] != 520)
						{

							// A boss takes an egg only while active (type 500 or more), not
							// stunned and holding none; it keeps it in bossState until a carrot
							// knocks it loose.
							if(boss == bossSprite && bossState[8] == 0)
							{
								bossState[8] = 1;

								deactivateSprite(i);
								resetSprite(i);

								// Show the boss dialog
								dialogId = 100;
								bossOneTouched = 1;
							}

							if(boss == bossSprite2 && bossState[9] == 0)
							{
								bossState[9] = 1;

								deactivateSprite(i);
								resetSprite(i);

								dialogId = 100;
								bossTwoTouched = 1;
							}				
						}
					}
				}				

			}
		}
	}
}

/**
 * Draws every sprite in state 1 with its anchor and transform through DirectGraphics, inside a
 * clip one pixel in from the frame edges, scanning slots 0 to spriteCount.
 */
public void drawSprites(DirectGraphics g)
{
	// Clip
	screenGraphics.setClip(1,1,screenWidth-2, screenHeight-2);

	try
	{
		for(loopIndex = 0; loopIndex<spriteCount+1;loopIndex++)
		{	
			if(sprites[loopIndex][0] == 1)
			{
				if(sprites[loopIndex][6] != 1)
				{
					// World sprites move to frame coordinates: x - 16 × scrollTileX + drawOffsetX,
					// so x 200 with scrollTileX 10 and drawOffsetX -5 gives 35; sprites more than
					// 32 pixels outside the frame are skipped.
					int drawX = sprites[loopIndex][2] - (scrollTileX * 16) + drawOffsetX;
					int drawY = sprites[loopIndex][3] - (scrollTileY * 16) + drawOffsetY;

					if((drawX >= 0 - 32) && (drawX + getSpriteWidth(loopIndex)) <= screenWidth + 32 && (drawY >= 0 - 32) && (drawY + getSpriteHeight(loopIndex) <= screenHeight + 32))
						g.drawImage(images[sprites[loopIndex][1]], drawX, drawY, sprites[loopIndex][4], sprites[loopIndex][5]);
				}
				else
				{
					// Screen sprites ([6] = 1) use their stored position unchanged.
					g.drawImage(images[sprites[loopIndex][1]], sprites[loopIndex][2], sprites[loopIndex][3], sprites[loopIndex][4], sprites[loopIndex][5]);
				}
			}		
		}
	} catch(Exception ex) {System.out.println("DRAWSPRITE ERR=" + ex + " i=" + loopIndex + " bobgfx[" +  sprites[loopIndex][1] + "]");}	


	// End Clip
	screenGraphics.setClip(0,0,screenWidth, screenHeight);
}

/**
 * Hides a sprite but keeps its slot and data; updateSprites and drawSprites skip state 0.
 */
public void deactivateSprite(int a)
{
	sprites[a][0] = 0;
}

public void activateSprite(int a)
{
	sprites[a][0] = 1;
}

/**
 * Frees the slot for spawnSprite by clearing every field.
 */
public void resetSprite(int a)
{
	sprites[a][0] = -1;
	sprites[a][1] = 0;
	sprites[a][2] = 0;
	sprites[a][3] = 0;
	sprites[a][4] = 0;
	sprites[a][5] = 0;
	sprites[a][6] = 0;
	sprites[a][7] = 0;
	sprites[a][8] = 0;
	sprites[a][9] = 0;
	sprites[a][10] = 0;
}

public void setSpritePosition(int index, int x, int y)
{
	sprites[index][2] = x;
	sprites[index][3] = y;
}

public void setSpriteFlags(int index,int flags)
{
	sprites[index][5] = flags;
}

public int getSpriteFlags(int index)
{
	return sprites[index][5];
}

public int getSpriteX(int index)
{
	return sprites[index][2];
}

public int getSpriteY(int index)
{
	return sprites[index][3];
}

public void setSpriteImage(int index, int gfx)
{
	sprites[index][1] = gfx;
}

public int getSpriteImage(int index)
{
	return sprites[index][1];
}

public int getSpriteHeight(int a)
{
	return images[getSpriteImage(a)].getHeight();
}

public int getSpriteWidth(int a)
{
	return images[getSpriteImage(a)].getWidth();
}

public int getSpriteState(int a)
{
	return sprites[a][0];
}

/**
 * Loads /back<i>.png after releasing the old picture, so the two are never held together; on
 * failure backImage stays null.
 */
public void loadBackground(int i)
{
	// Load background
	try
	{
		backImage = null;
		System.gc();

		backImage = Image.createImage("/back" + i + ".png");
	} catch (Exception ex)
	{

	}
}

public void loadTileSheet(String fileName)
{
	tileImage = null;
	System.gc();
	try
	{
		tileImage = Image.createImage("/" + fileName);
		// Icons are 16 pixels wide in one row: a 320-pixel sheet gives 20. On failure the old
		// count stays.
		tilesPerRow =  tileImage.getWidth() / 16;
	} catch (Exception ex)
	{
	}            
}

/**
 * Draws text in the system small proportional font with a black copy one pixel down-right as a
 * shadow, then restores the caller's colour; p is a Graphics anchor such as 17 (top, horizontal
 * centre) or 20 (top, left).
 */
public void drawOutlinedText(Graphics  g, String text, int x, int y, int color, int p)
{
	int oldColor = g.getColor();

	g.setColor(0);
	g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)); 
	g.drawString(text, x + 1, y + 1, p);
	g.setColor(color);
	g.drawString(text, x, y, p);		

	g.setColor(oldColor);
}

/**
 * Draws bitmap text from fontImage by clipping to one 8×8 cell and drawing the whole glyph strip
 * shifted left by glyph × 8, so only that glyph lands in the cell. p 0 aligns left at x, 1 right
 * with the last character at x, and 3 centres; the caller's clip is restored at the end.
 */
public void drawText(Graphics g, String text, int x, int y, int p)
{
	int clipx = g.getClipX(), clipy = g.getClipY(), cliph = g.getClipHeight(), clipw = g.getClipWidth();

	// Centring moves x back by half the text width: 5 characters move it 20 pixels.
	if(p == 3) {x -= (text.length() * charWidth) / 2; p = 0;}

	// Draw from left to right
	if (p == 0) 
	{
		for(loopIndex=0;loopIndex<text.length();loopIndex++)
		{
			int glyph;
			glyph = text.charAt(loopIndex);

			// Strip order: '0'-'9' at 0 to 9, 'A'-'Z' at 10 to 35 ('A' is 65 - 55), '.' at 36, 'c'
			// and 'd' at 37 and 38. Any other character draws nothing but still takes a cell.
			if(glyph == 46) 
			{
				glyph = 36;			
				g.setClip(x + loopIndex * charWidth, y, charSize, charSize);
				g.drawImage(fontImage, (x + loopIndex * charWidth) -  (charWidth * glyph), y, 20);
			}

			// 'c' and 'd' map to special glyphs
			if(glyph == 99 || glyph == 100)
			{
				glyph -= 62;
				g.setClip(x + loopIndex * charWidth, y, charSize, charSize);
				g.drawImage(fontImage, (x + loopIndex * charWidth) - (charWidth * glyph), y, 20);
			}

			if (glyph > 47 && glyph < 58) 
			{
				glyph = glyph - 48;
				g.setClip(x + loopIndex * charWidth, y, charSize, charSize);
				g.drawImage(fontImage, (x + loopIndex * charWidth) - (charWidth * glyph), y, 20);
			} 
			else if(glyph > 64 && glyph < 91) 
			{
				glyph = glyph - 55;
				g.setClip(x + loopIndex * charWidth, y, charSize, charSize);
				g.drawImage(fontImage, (x + loopIndex * charWidth) - (charWidth * glyph), y, 20);
			}
		}
	}

	// Draw from right to left
	if (p == 1)
	{
		// offset counts cells leftward from x while the string is read from its end.
		int offset = 0;
		for(loopIndex=text.length()-1;loopIndex>-1;loopIndex--)
		{
			int  glyph;
			glyph = text.charAt(loopIndex);

			if(glyph == 46) 
			{
				glyph = 36;	
				g.setClip(x - offset * charWidth, y, charSize, charSize);
				g.drawImage(fontImage, (x - offset * charWidth) -  (charWidth * glyph), y, 20);
			}

			// 'c' and 'd' map to special glyphs
			if(glyph == 99 || glyph == 100)
			{
				glyph -= 62;
				g.setClip(x - offset * charWidth, y, charSize, charSize);
				g.drawImage(fontImage, (x - offset * charWidth) - (charWidth * glyph) , y, 20);
			}

			if (glyph > 47 && glyph < 58) 
			{
				glyph = glyph - 48;
				g.setClip(x - offset * charWidth, y, charSize, charSize);
				g.drawImage(fontImage, (x - offset * charWidth) - (charWidth * glyph), y, 20);
			} 
			else if(glyph > 64 && glyph < 91) 
			{
				glyph = glyph - 55;
				g.setClip(x - offset * charWidth, y, charSize, charSize);
				g.drawImage(fontImage, (x - offset * charWidth) - (charWidth * glyph), y, 20);
			}
			offset++;
		}
	}

	g.setClip(clipx, clipy, clipw, cliph);
}


/**
 * Reads /<fileName>: one byte of width, one of height, then width × height tile bytes and as many
 * code bytes, both row-major; a 40 × 8 map takes 2 + 320 + 320 bytes. Scrolling returns to the
 * top-left tile, and if reading fails the size comes from whatever bytes were read, 0 if none.
 */
public void loadLevel(String fileName)    
{                
	// Clear map
	levelTiles = null;
	levelCodes = null;
	System.gc();

	byte[] dX = new byte[1];
	byte[] dY = new byte[1];

	// Read
	try
	{
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + fileName));

		// Read level width and height
		in.read(dX, 0, 1);
		in.read(dY, 0, 1);

		int size = dX[0] * dY[0];

		levelTiles = new byte[size];
		levelCodes = new byte[size];

		// Tiles Info
		in.readFully(levelTiles, 0, size);

		// Special Info
		in.readFully(levelCodes, 0, size);

		// Close stream
		in.close();
	} catch (Exception ex)
	{
	}            
	levelWidth  = dX[0];
	levelHeight = dY[0];

	scrollTileX = scrollTileY = 0;

	dX = dY = null;
	System.gc();
}

/**
 * Updates the 9 × 9-tile world buffer after the camera crossed a tile boundary: 0 redraws
 * everything, 6 and 4 shift it left or right by 16 pixels, 8 and 2 up or down, and the exposed
 * column or row is redrawn from the map. The codes follow the phone keypad digits, as in
 * movePlayer and scrollCamera.
 */
public void redrawEdge(int scroll)
{
	worldGraphics.setColor(7719423);

	// sx..ex and sy..ey are half-open tile ranges; 0 to 9 covers the whole 144-pixel buffer.
	int sx = 0, ex = 0, sy = 0, ey = 0;

	// Full redraw
	if(scroll == 0)
	{
		// Draw redraw frame
		sx = 0; ex = 9; sy = 0; ey = 9; 

		// Remember scroll info
		prevScrollX = scrollTileX; prevScrollY = scrollTileY;

	}

	// Scrolled up
	if(scroll == 2)
	{
		// Draw redraw frame
		sx = 0; ex = 9; sy = 0; ey = 1; 

		// Shift the buffer down, row by row
		loopIndex = 128;
		// A shift toward higher coordinates copies one 16-pixel strip at a time from the far edge
		// inward, so each strip's source is read before an earlier copy covers it; strip 0 is left
		// for the redraw.
		while(loopIndex > 0)
		{		

			worldGraphics.setClip(0, loopIndex, 144, 16);

			worldGraphics.drawImage(worldImage, 0, 16 , 20);	

			loopIndex-=16;
		}
	}

	// Scrolled down
	if(scroll == 8)
	{
		// Draw redraw frame
		sx = 0; ex = 9; sy = 8; ey = 9; 

		// Shift the buffer up
		worldGraphics.drawImage(worldImage, 0, -16 , 20);	
	}

	// Scrolled left
	if(scroll == 4)
	{
		// Draw redraw frame
		sx = 0; ex = 1; sy = 0; ey = 9; 

		// Shift the buffer right, column by column
		loopIndex = 128;
		// The same strip-by-strip copy as the upward shift, by columns.
		while(loopIndex > 0)
		{		

			worldGraphics.setClip(loopIndex, 0, 16, 144);

			worldGraphics.drawImage(worldImage, 16, 0 , 20);	

			loopIndex-=16;
		}

	}

	// Scrolled right
	if(scroll == 6)
	{
		// Draw redraw frame
		sx = 8; ex = 9; sy = 0; ey = 9; 

		// Shift the buffer left
		worldGraphics.drawImage(worldImage, -16, 0 , 20);	
	}

	// Draw modded section
	drawLevelTiles(sx, ex, sy, ey);
}


// Draw Tile (uses backimage)
public void drawTile(int x, int y)
{
	// Fills buffer cell (x, y) from the background, which repeats vertically every rows tiles; row
	// (scrollTileY + y) mod rows follows the vertical scroll, so a 64-pixel background (4 rows)
	// with scrollTileY 6 shows its row 3 in cell row 1. Horizontally the picture stays at the
	// buffer origin.
	int rows, row;
	rows = backImage.getHeight()/16;
	row = (scrollTileY + y) % rows;

	worldGraphics.setClip(x * 16, y * 16, 16, 16);
	worldGraphics.drawImage(backImage, (x * 16), (y * 16)-(row * 16) , 20);		
}

public void onLevelLoaded()
{
}

/**
 * Redraws buffer cells sx..ex-1 by sy..ey-1: background first, then the map tile of cell plus
 * scroll tile, shown by clipping to the cell and shifting the sheet. Id 0 leaves the background,
 * negative ids draw mirrored icons, and rows above the map show background only. An error is
 * printed and ends the redraw.
 */
public void drawLevelTiles(int sx, int ex, int sy, int ey)
{
	int originX = scrollTileX;
	int originY = scrollTileY;
	int currentTileID = 0;
	int iconX = 0;
	int dX = 0;
	int dY = 0;

	try
	{

		// Top to bottom
		for(dY = sy;dY<ey;dY++)
			// Left to right
			for(dX = sx;dX<ex;dX++)
			{		

				// Draw a background image tile
				drawTile(dX, dY);

				// Set tile draw area
				worldGraphics.setClip(dX * 16, dY * 16, 16, 16);

				// Offscreen awareness. (0 Line)
				if(dY + originY >= 0)
				{
					// Position in array
					currentTileID = levelTiles[((dY + originY) * levelWidth)  + dX + originX];						

					// Skip empty space
					if(currentTileID != 0)
					{
						// A negative byte b selects icon b + 127 from the sheet flipped with
						// DirectGraphics transform 8192, where that icon sits at tilesPerRow - (b
						// + 128); b = -127 gives icon 0, found at the flipped sheet's last
						// position.
						if(currentTileID < 0)
						{	
							// Negative ids are drawn mirrored
							currentTileID += 256;
							currentTileID -= 128;

							iconX = tilesPerRow - currentTileID;

							worldDirect.drawImage(tileImage, (dX * 16)-(iconX * 16), (dY * 16), 20, 8192);		
						} 
						else 
						{
							// Positive id n is icon n - 1: id 3 shifts the sheet 32 pixels left.
							iconX = currentTileID - 1;							

							// Draw
							worldGraphics.drawImage(tileImage, (dX * 16)-(iconX * 16), (dY * 16), 20);	
						}
					}

				} 
				else 
				{
					// Above the map: background only
					worldGraphics.drawImage(backImage, dX * 16, dY * 16, 20);
				}
			}

			// Render it
			worldGraphics.setClip(0, 0, screenWidth+16, screenHeight+16);

	} catch(Exception e) {System.out.println("DRAWIT ERR=" + e);System.out.println("ix=" + dX + " iy=" + dY);System.out.println("icondat=" + currentTileID);System.out.println("iconx=" + iconX);}

}

/**
 * Moves the camera by scrollBy thousandths in a keypad direction, only while the player is past
 * the buffer centre on the side it moves toward, and never beyond the level's left, right or
 * bottom edge; upward has no edge limit. It then derives scroll tiles and draw offsets and calls
 * redrawEdge when the scroll tile changed.
 */
public void scrollCamera(int scrollDirection, int scrollBy) // 2 = UP && 8 == DOWN
{

	switch(scrollDirection)
	{
	// The centre test uses 144 / 2 minus half the sprite size: a 16-pixel-wide sprite gives 64.
	case 4:
		// Camera is on left side
		if(playerX / 1000 - (scrollTileX * 16) < (screenWidth + 16) / 2 - getSpriteWidth(playerSprite) / 2)
		{
			if(cameraX - scrollBy > 0) cameraX -= scrollBy;
		}
		break;

	case 6:
		if(playerX / 1000 - (scrollTileX * 16) > (screenWidth + 16) / 2 - getSpriteWidth(playerSprite) / 2)
			if((cameraX + scrollBy + (screenWidth * 1000)) < levelWidth * 16000) cameraX += scrollBy;
		break;

	case 2:
		if(playerY / 1000 - (scrollTileY * 16) < (screenHeight+16) / 2 - getSpriteHeight(playerSprite) / 2)
			cameraY -= scrollBy;
		break;

	case 8:
		if(playerY / 1000 - (scrollTileY * 16) > (screenHeight+16) / 2 - getSpriteHeight(playerSprite) / 2)
			if((cameraY + scrollBy + (screenHeight * 1000)) < levelHeight * 16000) cameraY += scrollBy;
		break; 

	default:
		break;
	}

	// Just Set the camera position
	scrollTileX = cameraX / 16000;
	// Division truncates toward zero, so a negative cameraY needs one tile less: cameraY -5000
	// gives scrollTileY -1 and drawOffsetY -11.
	scrollTileY = cameraY / 16000;

	if(cameraY < 0) scrollTileY--;

	// Example: cameraX 40000 gives scrollTileX 2 and drawOffsetX -8.
	drawOffsetX = ((cameraX / 1000) - (scrollTileX * 16)) * (-1);
	drawOffsetY = ((cameraY / 1000) - (scrollTileY * 16)) * (-1);

	// Only the one row or column facing the given direction is redrawn per call.
	if(scrollTileX != prevScrollX && scrollDirection == 6) redrawEdge(6);
	if(scrollTileX != prevScrollX && scrollDirection == 4) redrawEdge(4);
	if(scrollTileY != prevScrollY && scrollDirection == 8) redrawEdge(8);
	if(scrollTileY != prevScrollY && scrollDirection == 2) redrawEdge(2);

	prevScrollX = scrollTileX;
	prevScrollY = scrollTileY;
}

/**
 * Returns the behaviour code of the cell holding pixel (x, y) at index (y / 16) × levelWidth + x /
 * 16, so (40, 37) reads row 2, column 2. A coordinate of 0 or less or an index outside the array
 * gives 0.
 */
public int getTileAt(int x, int y)
{
	try
	{
		if(y <= 0 || x <= 0)
		{
			return 0;
		}

		byte code = levelCodes[(y / 16) *  levelWidth + (x / 16)];

		// Codes 124-126 behave as edges
		if(code >= 124 && code <= 126) code = edgeCode;

		return code;
	} catch(Exception ex)
	{
		return 0;
	}
}

// Special codes: 81 edge, 82 floor, 83 spikes, 84 level start, 85 egg,
// 86 extra life, 87/88 bosses, 89 crumbling floor, 90 egg drop spot,
// 91 ball spawner, 96 falling cone, 116 dialog trigger
public void setTile(int x, int y, byte tile, byte special)
{
	// Cells are addressed exactly as in getTileAt; an index outside the arrays changes nothing.
	try
	{
		// -1 leaves the value unchanged
		if(tile != -1) levelTiles[(y / 16) *  levelWidth + (x / 16)] = tile;
		if(special != -1) levelCodes[(y / 16) *  levelWidth + (x / 16)] = special;
	} catch(Exception ex)
	{

	}
}

/**
 * Loads level p: map and tile sheet only when its code changed, then background, per-level
 * pictures, sprites spawned from the codes, player start, clock and camera. The clock starts at
 * levelWidth + 10 - 5 × level, 55 for a 60-tile level on level 3. Run after resetGame, which frees
 * slots from 2 on, so the player, carrot, stone and explosion sprites get consecutive slots.
 */
public void startLevel(int p)
{
	// Load a new scene only if it changed
	if(levelTable[p][0] != loadedLevel)
	{
		loadedLevel = levelTable[p][0];			

		// Example: code 110 gives sheet 1 and map 10, loading icons1.png and level10.NOK.
		int sheet = loadedLevel / 100;
		int map = loadedLevel - (sheet * 100);

		loadTileSheet("icons" + sheet + ".png");
		loadLevel("level" + map + ".NOK");	
		
		// Scene specific events
		onLevelLoaded();
	}

	// Specific for levels
	timeLeft = levelWidth + 10 - (level * 5);

	// Background
	loadBackground(levelTable[p][1]);

	// Recycle Sprites & props
	loopIndex = 18;
	// Slots 18 to 36 are cleared together and reloaded below, releasing the previous level's boss
	// and prop pictures.
	while(loopIndex < 37) 
	{
		images[loopIndex] = null;
		loopIndex++;
	}
	System.gc();

	try
	{
		images[32] = Image.createImage("/stone1.png");
		images[33] = Image.createImage("/stone2.png");
		images[34] = Image.createImage("/stone3.png");		
		images[35] = Image.createImage("/fahne.png");
		images[18] = Image.createImage("/jm_grass.png");
	}
	catch (IOException ex)
	{
		System.err.println("ERROR: GFX LOADING " + ex);
	}

	// Level Specific Objects
	for(int i = 0;i<levelHeight;i++)
		for(int x = 0;x<levelWidth;x++)
		{
			// Boss 1
			if(levelCodes[i*levelWidth + x] == 87)
			{
				// Boss pictures load on the first cell carrying that code.
				if(images[20] == null)
				{
					try
					{
						images[20] = Image.createImage("/j0.png");
						images[21] = Image.createImage("/j1.png");
						images[22] = Image.createImage("/j2.png");
						images[23] = Image.createImage("/j3.png");
						images[24] = Image.createImage("/j4.png");
					}
					catch (Exception ex)
					{	
					}
				}

				// Spawn first boss
				bossSprite = spawnSprite(20, 0, 0, 17, 0, 0, 500, x * 16000, i * 16000 - 9000, 0);

				// Begin to show
				if(spawnedFlag > 0  || level > 0)
					activateSprite(bossSprite);
			}

			// Boss 2
			if(levelCodes[i*levelWidth + x] == 88)
			{
				if(images[26] == null)
				{
					try
					{
						images[26] = Image.createImage("/m0.png");
						images[27] = Image.createImage("/m1.png");
						images[28] = Image.createImage("/m2.png");
						images[29] = Image.createImage("/m3.png");
						images[30] = Image.createImage("/m4.png");
					}
					catch (Exception ex)
					{	
					}
				}

				// Boss positions live in [8] and [9] in thousandths, 9 pixels above the cell's
				// top; updateSprites places the sprite from them.
				bossSprite2 = spawnSprite(26, 0, 0, 17, 0, 0, 500, x * 16000, i * 16000 - 9000, 0);
				activateSprite(bossSprite2);
			}

			// Ball spawner
			if(levelCodes[i*levelWidth + x] == 91)
			{
				if(images[19] == null)
				{
					try
					{
						images[19] = Image.createImage("/bigball.png");
					}
					catch (Exception ex)
					{	
					}
				}

				// Balls start at the cell's left x with [9] 5 pixels above its top, rolling left
				// (801) with 4 fall steps.
				activateSprite(spawnSprite(19, x * 16,0,17,0,0,801,0,i * 16000 - 5000,4));
			}

			// Level Beginning
			if(levelCodes[i*levelWidth + x] == startCode)
			{
				// The player starts 4 pixels above the start cell's top.
				playerX = x * 16000; 
				playerY = i * 16000;		
				playerY -= 4000;
			}

			// Eggs
			if(levelCodes[i*levelWidth + x] == 85)
			{
				// Eggs sit centred in their cell, 12 pixels down; anchor 3 centres the picture
				// there.
				activateSprite(spawnSprite(17, x * 16 + 8, i * 16 + 12, 3, 0, 0, 40, 0, 0, 0));
				eggTotal++;
			}

			// Egg drop spots
			if(levelCodes[i*levelWidth + x] == 90)
				dropSpotsLeft++;

			// Falling cone
			if(levelCodes[i*levelWidth + x] == 96)
			{
				if(images[36] == null)
				{
					try
					{
						images[36] = Image.createImage("/zapfen.png");
					}
					catch (Exception ex)
					{
					}
				}

				activateSprite(spawnSprite(36, x*16 + 8, i*16 + 8, 3, 0, 0, 900, 0, 0, 0));
			}

			// Extra life
			if(levelCodes[i*levelWidth + x] == heartCode)
				activateSprite(spawnSprite(6, x*16 + 8, i*16 + 8, 3, 0, 0, 1000, 0, 0, 0));
		}

	// Player
	playerSprite = spawnSprite(7, 0, 0, 17, 0, 0, 0, 0, 0, 0);

	// Thrown carrots
	throwSprite1 = spawnSprite(15, 0,0,3,0,0,10,0,0,1);
	// These sprites are spawned after the level scan, so their slot numbers depend on how many
	// level sprites came first.
	throwSprite2 = spawnSprite(15, 0,0,3,0,0,10,0,0,2);
	throwSprite3 = spawnSprite(15, 0,0,3,0,0,10,0,0,3);

	// Crumbling stones
	stoneStart = spawnSprite(32, 0, 0, 3, 0, 0, 600, 0, 0, 0);
	// These four stones must follow stoneStart directly; state 20 scans stoneStart to stoneStart + 3.
	spawnSprite(32, 0, 0, 3, 0, 0, 600, 0, 0, 0);
	// The three spawns here return slots stoneStart + 1 to + 3 because the stone slots are free
	// and taken in order.
	spawnSprite(32, 0, 0, 3, 0, 0, 600, 0, 0, 0);
	spawnSprite(32, 0, 0, 3, 0, 0, 600, 0, 0, 0);

	// Explosion sprite
	explosionSprite = spawnSprite(3, 0, 0, 3, 0, 0, 0, 0, 0, 0);

	// Set camera position
	cameraX = playerX - ((screenWidth / 2) * 1000);
	// The camera is centred on the player, then kept inside the level: player x 100 pixels gives
	// cameraX 100000 - 64000 = 36000.
	cameraY = playerY - ((screenHeight / 2) * 1000);

	// Border Check
	if(cameraX < 0) cameraX = 0;
	if(cameraY < 0) cameraY = 0;
	// A camera past the right end is set 10 pixels short of it: a 40-tile (640-pixel) level gets
	// (640 - 128 - 10) × 1000 = 502000.
	if(cameraX > (levelWidth * 16000) - (screenWidth * 1000)) cameraX = ((levelWidth * 16) - screenWidth - 10) * 1000;
	if(cameraY > (levelHeight * 16000) - (screenHeight * 1000)) cameraY = ((levelHeight * 16) - screenHeight - 10) * 1000;

	// Direction 0 moves nothing; it only derives scroll tiles and offsets for the full redraw
	// state 11 does next.
	scrollCamera(0,0);
}

/**
 * Applies one input in keypad directions: 2 jumps, 8 steps down, 4 and 6 walk. Walking changes
 * speed by 500 per call up to 5 pixels a frame, moves the camera by the speed's size and steps the
 * walk picture through 7, 8, 9.
 */
public void movePlayer( int moveDirection)
{        	
	if(moveDirection != lastMove) moveRepeat = 0;

	switch(moveDirection)
	{
	case 2:

		if(jumping != 1) {jumping = 1;jumpOffset = jumpPower * (-1);jumpLock = -1;}

		break;

	case 4:

		facing = 1;

		// From rest, speed reaches -5000 after 10 calls; reversing from +5000 passes 4500 down to
		// 500 first, so the player keeps drifting right for 9 calls.
		if(horizontalSpeed > -5000) horizontalSpeed-=500;

		// An edge or code-112 cell 10 pixels right of the player sets the speed to -2000 unless it
		// is already -5000.
		if(getTileAt((playerX+10000) / 1000, (playerY /1000) + 10) == edgeCode && horizontalSpeed > -5000 || getTileAt((playerX+10000) / 1000, (playerY /1000) + 10) == 112 && horizontalSpeed > -5000)
		{
			horizontalSpeed = -2000;
		}

		if(horizontalSpeed < 0) scrollCamera(4, horizontalSpeed * -1); else scrollCamera(4, horizontalSpeed);

		playerX += horizontalSpeed;

		// moveRepeat alternates 1 and 0, so the picture changes on every second call; a change of
		// direction resets it and changes the picture at once.
		if(moveRepeat > 0) 
			moveRepeat--;
		else
		{
			moveRepeat = 1;

			setSpriteFlags(playerSprite, 8192);

			if(getSpriteImage(playerSprite) >= 7 && getSpriteImage(playerSprite) <= 9)
			{
				if(getSpriteImage(playerSprite) == 9)
					setSpriteImage(playerSprite, 7);
				else
					setSpriteImage(playerSprite, getSpriteImage(playerSprite)+1);
			}
			else
			{
				setSpriteImage(playerSprite, 7);
			}
		}
		break;

	case 6:

		facing = 0;

		if(horizontalSpeed < 5000)  horizontalSpeed+=500;

		// The right-hand test looks at the player's own x (10 pixels right, minus 10).
		if(getTileAt((playerX+10000) / 1000 - 10, (playerY /1000) + 10) == edgeCode && horizontalSpeed < 5000 || getTileAt((playerX+10000) / 1000 - 10, (playerY /1000) + 10) == 112 && horizontalSpeed < 5000)
		{
			horizontalSpeed = 2000;
		}

		if(horizontalSpeed < 0) scrollCamera(6, horizontalSpeed * -1); else scrollCamera(6, horizontalSpeed);

		playerX += horizontalSpeed;

		if(moveRepeat > 0) 
			moveRepeat--;
		else
		{
			moveRepeat = 1;

			setSpriteFlags(playerSprite, 0);

			if(getSpriteImage(playerSprite) >= 7 && getSpriteImage(playerSprite) <= 9)
			{
				if(getSpriteImage(playerSprite) == 9)
					setSpriteImage(playerSprite, 7);
				else
					setSpriteImage(playerSprite, getSpriteImage(playerSprite)+1);
			}
			else
			{
				setSpriteImage(playerSprite, 7);
			}
		}
		break;

	case 8:

		// The step-down hop uses bounceTimer 1, so updateJump lets it pass floors until its speed
		// reaches 7000.
		if(jumping != 1) {jumping = 1;jumpOffset = -3000;jumpLock = -1;bounceTimer = 1;}

		break;

	default:
		break;
	}
	lastMove = moveDirection;
}

/**
 * Moves the player one frame along the jump arc: speed grows by 500 to 5000 + 2000 × bounceTimer,
 * rising whole pixels and falling pixel by pixel with a ground test 20 pixels below, which ends
 * the jump unless the player is dying or stepping down. Example: a -2000 jump rises 1, 1 and 0
 * pixels in its first three frames.
 */
public void updateJump()
{
	if(jumping != 1 || jumpLock != -1)
	{
		jumping = 0;
	}
	else
	{
		// Dying player drifts left
		if(deathTimer > 0) 
		{
			playerX -= 1000;
			scrollCamera(4,1000);
		}

		// Reaching the top speed ends the arc and hands the player to applyGravity.
		if(jumpOffset < 5000+bounceTimer*2000) 
			jumpOffset += 500;
		else {jumping = 0;bounceTimer = 0;}

		if(jumpOffset < 0)
			for(int step=0;step<jumpOffset*-1/1000;step++)
				playerY = playerY - 1000;
		else
			for(int step=0;step<jumpOffset/1000;step++) 
			{
				playerY = playerY + 1000;

				// Stop jumping when stand on solid
				if(deathTimer == 0  && bounceTimer == 0 && ( getTileAt(playerX/1000, playerY/1000 + 20) == solidCode || jumpOffset > 0 && getTileAt(playerX/1000, playerY/1000 + 20) == 89 || getTileAt(playerX/1000, playerY/1000 + 20) == edgeCode ))
				{
					jumping = 0;
					// Setting step to the loop limit stops the fall for this frame.
					step = jumpOffset / 1000;
				}
			}

		// The camera follows by the speed's size; scrollCamera moves it only when the player is
		// past centre.
		if(jumpOffset < 0) scrollCamera(2, jumpOffset *-1); else scrollCamera(8, jumpOffset);

		// Jump frame
		if(deathTimer == 0)
		{	
			setSpriteImage(playerSprite, 8);
			if(facing == 1) setSpriteFlags(playerSprite, 8192); else  setSpriteFlags(playerSprite, 0);
		}
	}
}

/**
 * While neither jumping nor dying, drops the player up to fallSteps pixels one at a time, stopping
 * on a solid, crumbling or edge cell 20 pixels below. fallSteps ends every grounded frame at 5, so
 * a fall covers 5, 6, 7 pixels on successive frames.
 */
public void applyGravity()
{
	// Make falling if not on a solid tile
	if( jumping == 0 && deathTimer == 0 && jumpLock == -1)
	{	
		falling = 1;

		for(int step=0;step<fallSteps;step++)
		{
			if(getTileAt(playerX/1000, playerY/1000 + 20) != solidCode && getTileAt(playerX/1000, playerY/1000 + 20) != 89 && getTileAt(playerX/1000, playerY/1000 + 20) != edgeCode)
			{
				playerY = playerY + 1000;
				// The camera follows each pixel of the fall.
				scrollCamera(8, 1000);

				setSpriteImage(playerSprite, 8);
				if(facing == 1) setSpriteFlags(playerSprite, 8192); else  setSpriteFlags(playerSprite, 0);
			}
			else
			{
				step = fallSteps;
				saveCheckpoint();
				falling = 0;

				fallSteps = 4;
			}
		}

		fallSteps++;

	}
	else
	{
		falling = 0;
	}
}

/**
 * Plays tune soundIndex once, from the array the constructor fills.
 */
public void playSound(int soundIndex)
{
	sounds[soundIndex].play(1);
}

// Decodes a hex string into bytes
private static byte[] hexToBytes(String hex) throws Exception
{
	if (hex.length() % 2 != 0)
	{
		throw new Exception("E");
	}

	// Each pair of hex digits becomes one byte, values above 127 wrapping negative: "0aff" gives
	// {10, -1}. parseInt accepts a leading '-', so a pair starting with one is rejected before
	// parsing.
	byte[] data = new byte[hex.length() / 2];
	for (int i = 0; i < data.length; i++)
	{
		String pair = hex.substring(i * 2, i * 2 + 2);
		if (pair.charAt(0) == '-')
		{
			throw new Exception("E");
		}

		int value;
		try
		{
			value = Integer.parseInt(pair, 16);
		}
		catch (NumberFormatException ex)
		{
			throw new Exception("E" + pair);
		}
		data[i] = (byte) value;
	}
	return data;
}

/**
 * health is the hits left in the current life. Above 1 a hit costs one and knocks the player up. At
 * 1 the player dies: lives drop, deathTimer 50 runs the death spin, and bounceTimer 5 lets the arc
 * pass through floors.
 */
public void takeHit()
{
	if(health > 1) 
	{
		health--;

		if(sfxOn == "YES") playSound(2);

		showExplosion(0, playerX / 1000, playerY / 1000 + 15);

		// A non-fatal hit knocks the player up with a -5000 jump and grants 100 frames of
		// protection.
		hurtTimer = 100;
		jumping = 1;
		jumpOffset = -5000;

	} 
	else 
	{
		// Death
		if(sfxOn == "YES") playSound(3);

		showExplosion(0, playerX / 1000, playerY / 1000 + 15);

		// Die!
		health = 3;
		// deathTimer 50 starts the spin and leftward drift in state 20, and jumpOffset -8000 with
		// bounceTimer 5 gives an arc that speeds up to 15000 before it ends.
		deathTimer = 50;
		shotCooldown = 5;
		healthSpare = 3;
		animFrame = 0;
		animTick = 0;
		lives--;
		hurtTimer = 100;
		jumping = 1; 
		bounceTimer = 5;
		jumpOffset = -8000;
		horizontalSpeed = 0;       		
	}


}

/**
 * Moves the last dropped egg (droppedEgg) one pixel per frame sideways: right while the view's
 * left edge is in the left half of the level, else left. Its speed rises from -4000 by 250 to
 * 4500, which takes 34 frames, then it rests.
 */
public void updateProjectile()
{
	int direction;

	if(scrollTileX < levelWidth/2)
		direction = 1;
	else
		direction = -1;

	// Dropped egg arcs sideways and falls
	if(projectileActive ==  1)
	{
		// The body runs at most once a frame; loopIndex 2 ends it once the speed has reached 4500.
		for(loopIndex=0;loopIndex<1;loopIndex++)
		{
			// Speeds -3750 up to 4500 lift the egg 30 pixels by frame 15 and leave it 12750
			// thousandths below its start after 34 frames.
			if(projectileSpeed < 4500) 
			{
				projectileSpeed += 250;
				projectileY += projectileSpeed;

				setSpritePosition(droppedEgg, getSpriteX(droppedEgg) + direction, projectileY / 1000);

			} 
			else 
			{
				loopIndex = 2;
			}
		}
	}
}

/**
 * Returns play variables to their start values and frees sprite slots 2 and up, keeping the banner
 * and logo sprites in slots 0 and 1; level, lives and score are left to the callers.
 */
public void resetGame()
{
	cameraX = 0; cameraY = 0;
	drawOffsetX = 0; drawOffsetY = 0;
	jumpOffset = 0;
	jumping = 0;
	loadedLevel = -1;
	jumpStarted = 0;
	falling = 0;
	explosionTimer = 0;
	projectileActive = 0;
	projectileSpeed = 0;
	projectileY = 0;
	shotCooldown = 0;
	healthSpare = 0;
	health = 3;
	hurtTimer = 0;
	deathTimer = 0;
	animFrame = 0;
	animTick = 0;
	savedX = 0; savedY = 0;savedCameraX = 0; savedCameraY  = 0;
	explosionType = 0;
	resetFlag = 0;
	jumpLock = -1;
	extraLifeTimer = 0;
	bannerTimer = 0;
	timeLeft = 99;
	timeTickCounter = 0;
	dialogId = 0;
	spareCounter = 0;
	spareFlag = 0;
	introPhase = 0;
	eggs = 0;
	eggTotal = 0;
	bossOneTouched = 0;
	bossTwoTouched = 0;
	noEggTimer = 0;
	dropSpotsLeft = 0;
	drawYOffset = 0;
	// Boss slots of an earlier level would name this level's sprites as bosses
	bossSprite = 0; bossSprite2 = 0;
	loopIndex = 0;

	while(loopIndex < 10) 
	{
		bossState[loopIndex] = 0;
		loopIndex++;
	}

	// Recycle sprites 
	loopIndex = 2;
	while(loopIndex < maxSprites) 
	{	
		resetSprite(loopIndex);
		loopIndex++;
	}
	spriteCount = 2; 
}

/**
 * Starts the five-frame hit animation of explosionSprite at pixel x, y; state 20 plays it and then
 * hides it.
 */
public void showExplosion(int explosionId, int x, int y)
{
	explosionTimer = 5;
	explosionType = explosionId;

	setSpritePosition(explosionSprite, x, y);
	activateSprite(explosionSprite);
}

public void saveCheckpoint()
{
	savedX = playerX;
	savedY = playerY;

	savedCameraX = cameraX;
	savedCameraY = cameraY;
}

/**
 * Reads the first 86 lines of /LAN.txt into texts; a failure leaves the remaining entries null.
 */
public void loadTexts()
{
	try
	{
		langStream = getClass().getResourceAsStream("/LAN.txt");

		for(loopIndex = 0;loopIndex<86;loopIndex++)
			texts[loopIndex] = readLine(langStream);

		langStream.close();
	}
	catch (Exception ex)
	{
	}
}

/**
 * Reads bytes up to a newline or end of stream, dropping carriage returns, and decodes them with
 * decodeUtf. An empty line gives "" unless the stream had ended, which gives null; a read error
 * gives "x".
 */
public String readLine(InputStream is) throws java.io.IOException 
{
	String l = null;
	try 
	{
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		int i;

		while ((i = is.read()) != -1 && i != '\n')
			if (i != '\r') bas.write(i);

		bas.close();

		byte[] ls = bas.toByteArray();
		if (ls.length > 0) 
		{
			l = decodeUtf(ls);
		} 
		else 
		{
			if (i != -1) 
			{
				l = "";
			}
		}
	} 
	catch (Exception e) 
	{
		return "x";
	}

	return l;
}

/**
 * Lets DataInputStream.readUTF decode raw bytes by prefixing the two-byte big-endian length it
 * expects: 5 bytes get 0x00 0x05. Malformed input returns null.
 */
public static String decodeUtf(byte data[]) 
{
	String result = null;
	if (data == null) return null;
	try 
	{
		byte buf[] = new byte[data.length + 2];
		buf[0] = (byte) (data.length >>> 8);
		buf[1] = (byte) (data.length >>> 0);
		System.arraycopy(data, 0, buf, 2, data.length);
		ByteArrayInputStream bas = new ByteArrayInputStream(buf);
		DataInputStream in = new DataInputStream(bas);
		result = in.readUTF();
	} 
	catch (Exception ex) 
	{
		result = null;
	}
	return result;
}

/**
 * Reads record 1 of the savegame store, created if missing: level, lives, score, then the sound
 * and music flags as ints (1 is on). Success sets hasSave; a missing or unreadable record leaves
 * the defaults.
 */
public void loadSaveGame() 
{
	// Create or load last entry
	try 
	{
		saveStore = RecordStore.openRecordStore("savegame", true);

		if (saveStore.getNumRecords() != 0) 
		{
			try 
			{
				byte b[] = saveStore.getRecord(1);
				DataInputStream d = new DataInputStream(new ByteArrayInputStream(b));
				level = d.readInt();
				lives = d.readInt();
				score = d.readInt();

				if(d.readInt() == 1) sfxOn = "YES"; else sfxOn = "NO";
				if(d.readInt() == 1) musicOn = "YES"; else musicOn = "NO";

				d.close();

				hasSave = 1;
			} 
			catch (Exception ex) 
			{
			}
		}
		saveStore.closeRecordStore();
	} 
	catch (Exception ex) 
	{
	}
}

/**
 * Writes the same record as saveGame, but with lives set to 5 in both the field and the record,
 * and prints the values first.
 */
public void saveGameLogged() 
{
	System.out.println("level= " + level);
	System.out.println("lives= " + lives);
	System.out.println("score= " + score);

	try 
	{
		saveStore = RecordStore.openRecordStore("savegame", true);
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bas);

		lives = 5;
		d.writeInt(level);
		d.writeInt(lives);
		d.writeInt(score);

		if(sfxOn == "YES") d.writeInt(1);else d.writeInt(0);
		if(musicOn == "YES") d.writeInt(1);else d.writeInt(0);


		d.close();

		byte b[] = bas.toByteArray();

		if (saveStore.getNumRecords() == 0) 
		{
			saveStore.addRecord(b, 0, b.length);
		} 
		else 
		{
			saveStore.setRecord(1, b, 0, b.length);
		}

		bas.close();
		saveStore.closeRecordStore();
	} 
	catch (Exception ex) 
	{
	}
}

/**
 * Writes level, lives, score and the two sound settings as five ints in the layout loadSaveGame
 * reads, adding the record on the first save and replacing record 1 after that.
 */
public void saveGame() 
{
	try 
	{
		saveStore = RecordStore.openRecordStore("savegame", true);
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bas);

		d.writeInt(level);
		d.writeInt(lives);
		d.writeInt(score);

		if(sfxOn == "YES") d.writeInt(1);else d.writeInt(0);
		if(musicOn == "YES") d.writeInt(1);else d.writeInt(0);


		d.close();

		byte b[] = bas.toByteArray();

		if (saveStore.getNumRecords() == 0) 
		{
			saveStore.addRecord(b, 0, b.length);
		} 
		else 
		{
			saveStore.setRecord(1, b, 0, b.length);
		}

		bas.close();
		saveStore.closeRecordStore();
	} 
	catch (Exception ex) 
	{
	}
}
}
