/*
 * Drives the real MIDlet through Phone's headless helpers, one test per job of play, and checks
 * GameScreen's static fields after each step. The tests run in name order and share the one
 * GameScreen that Phone keeps, so each test first calls boot, title or play to reach a known
 * state. job01 and job17 clear Phone.screen, so the next boot starts the MIDlet anew. Positions
 * are in thousandths of a pixel, with 16000 to a 16-pixel tile, as Phone.place computes them.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job of the game, through the real MIDlet in the headless phone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest
{
	@Test
	public void job01StartShowsLogosLoadingAndTitle() throws Exception
	{
		// Clearing the shared screen makes boot start the MIDlet again, so this test sees the
		// start sequence and not a screen left by an earlier test.
		screen = null;
		boot();
		// boot returns once state reaches 10 or 30 seconds pass, so a 10 here shows the start
		// sequence finished in time.
		assertEquals(10, GameScreen.state);
		assertSame(screen, Display.getDisplay(GameScreen.midlet).getCurrent());
		assertTrue(GameScreen.sounds[0].playing);
		assertNotNull(GameScreen.images[0]);
		// The map loaded at start is 9 columns wide, the same 9 that place subtracts when it
		// clamps the camera.
		assertEquals(9, GameScreen.levelWidth);
		assertEquals(1, screen.getSpriteState(GameScreen.logoSprite));
		// A new store holds six scores
		assertEquals("[5000, 4000, 3000, 2000, 1000, 500]", java.util.Arrays.toString(GameScreen.scoreValues));
	}

	@Test
	public void job02TitleCyclesLogoAndHighScores() throws Exception
	{
		title();
		// After 110 frames the intro timer is inside its first span of 100 with the logo sprite in
		// state 0; another 110 frames take it past 100 and the logo is back in state 1.
		frames(110);
		assertTrue(GameScreen.introTimer > 0 && GameScreen.introTimer < 100);
		assertEquals(0, screen.getSpriteState(GameScreen.logoSprite));
		frames(110);
		assertTrue(GameScreen.introTimer > 100);
		assertEquals(1, screen.getSpriteState(GameScreen.logoSprite));
	}

	@Test
	public void job03NewGameTurnsStoryPagesIntoLevelOne() throws Exception
	{
		title();
		// With no save, the first soft key starts the story at state 300 rather than state 804,
		// which job18 reaches with a save.
		GameScreen.hasSave = 0;
		tap(SOFT1);
		assertEquals(300, GameScreen.state);
		frames(20);
		assertEquals(301, GameScreen.state);
		// Each of the four story pages shows its index in introPhase; FIRE turns the page and 10
		// frames let the turn finish.
		for (int page = 0; page < 4; page++)
		{
			assertEquals(page, GameScreen.introPhase);
			tap(FIRE);
			frames(10);
		}
		frames(20);
		assertEquals(20, GameScreen.state);
		// loadedLevel is 101 plus the level index: index 0 gives 101 here, index 1 gives 102 in
		// job06 and index 3 gives 104 in job18.
		assertEquals(101, GameScreen.loadedLevel);
		assertTrue(GameScreen.bannerTimer < 0);
	}

	@Test
	public void job04PlayerWalksJumpsHopsAndTheCameraFollows() throws Exception
	{
		play(1);
		int x = GameScreen.playerX;
		// The 27.5-pixel sum below reads as 27500 because positions are kept in thousandths of a
		// pixel; the frame after release adds nothing.
		hold(RIGHT, 10);
		// 0.5 pixel more each frame: 0.5 + 1 + ... + 5
		assertEquals(x + 27500, GameScreen.playerX);
		hold(RIGHT, 40);
		assertTrue(GameScreen.scrollTileX > 0);
		// The camera's tile column is its position divided by the 16000 units of a tile, so 40000
		// would give column 2.
		assertEquals(GameScreen.cameraX / 16000, GameScreen.scrollTileX);

		int y = GameScreen.playerY;
		// Eight frames of UP lift the player more than 40000 units, two and a half tiles; the next
		// 40 frames bring the feet back to the starting floor.
		hold(UP, 8);
		assertTrue(GameScreen.playerY < y - 40000);
		frames(40);
		assertEquals(y, GameScreen.playerY);

		// Standing on the row 9 floor, three rows above the start, DOWN hops the player off it; 40
		// frames later the feet are back at the height y held before the jump.
		place(24, 9);
		frames(2);
		tap(DOWN);
		frames(40);
		assertEquals(y, GameScreen.playerY);
	}

	@Test
	public void job05EggIsCollectedAndDroppedOnASpot() throws Exception
	{
		play(0);
		// Column 7 of level index 0 holds an egg, which one frame picks up for 25 points.
		place(7, 12);
		frames(1);
		assertEquals(1, GameScreen.eggs);
		assertEquals(25, GameScreen.score);

		place(11, 12);
		tap(STAR);
		assertEquals(0, GameScreen.eggs);
		// The drop adds 250 to the 25 already scored, and the tile above the spot, column 11 of
		// row 11, turns to code 80.
		assertEquals(275, GameScreen.score);
		assertEquals(1, GameScreen.dropSpotsLeft);
		assertEquals(80, screen.getTileAt(11 * 16, 11 * 16));
		// The first drop opens dialog 50; one FIRE moves it on to 51 and a second closes it to 0.
		assertEquals(50, GameScreen.dialogId);
		tap(FIRE);
		assertEquals(51, GameScreen.dialogId);
		tap(FIRE);
		assertEquals(0, GameScreen.dialogId);

		// With no egg carried, STAR on the second spot only starts the no-egg timer, and the spot
		// stays open.
		place(35, 12);
		tap(STAR);
		assertTrue(GameScreen.noEggTimer > 0);
		assertEquals(1, GameScreen.dropSpotsLeft);
	}

	@Test
	public void job06LastSpotEndsTheLevelIntoTheNext() throws Exception
	{
		play(0);
		// Set as past the first drop and carrying two eggs, so the two spots of level index 0 take
		// one egg each in turn.
		GameScreen.firstDropDone = 1;
		GameScreen.eggs = 2;
		place(11, 12);
		tap(STAR);
		place(35, 12);
		tap(STAR);
		assertEquals(0, GameScreen.dropSpotsLeft);
		assertTrue(GameScreen.bannerTimer > 0);
		frames(20);
		assertEquals(20, GameScreen.state);
		assertEquals(1, GameScreen.level);
		assertEquals(102, GameScreen.loadedLevel);
		// The clock starts at width + 10 - 5 x level and ticks at once
		assertEquals(44 + 10 - 5 - 1, GameScreen.timeLeft);
		// The level's background image is loaded together with the new map.
		assertNotNull(GameScreen.backImage);
	}

	@Test
	public void job07TenthLevelEndsWithCongratulationsThenGameOver() throws Exception
	{
		// Level index 9 is the tenth; with one egg and one spot left, a single drop at column 12
		// finishes the game.
		play(9);
		GameScreen.firstDropDone = 1;
		GameScreen.eggs = 1;
		GameScreen.dropSpotsLeft = 1;
		place(12, 12);
		tap(STAR);
		frames(20);
		// Finishing the tenth level gives state 14 with level counted up to 10; holding FIRE then
		// leads to 13, the same state job14 reaches after the last life.
		assertEquals(14, GameScreen.state);
		assertEquals(10, GameScreen.level);
		hold(FIRE, 2);
		frames(3);
		assertEquals(13, GameScreen.state);
	}

	@Test
	public void job08CarrotFliesAndStunsABossThatDropsItsEgg() throws Exception
	{
		play(2);
		// The boss idles, holding an egg
		int boss = GameScreen.bossSprite;
		GameScreen.sprites[boss][7] = 500;
		GameScreen.sprites[boss][10] = 200;
		GameScreen.bossState[8] = 1;
		place(10, 12);
		// One frame of RIGHT turns the player to the right, so the carrot flies that way at 6
		// pixels a frame and is gone, in state 0, within 60 frames.
		hold(RIGHT, 1);
		int carrot = GameScreen.throwSprite1;
		tap(FIRE);
		assertEquals(1, screen.getSpriteState(carrot));
		int x = screen.getSpriteX(carrot);
		frames(1);
		assertEquals(x + 6, screen.getSpriteX(carrot));
		frames(60);
		assertEquals(0, screen.getSpriteState(carrot));

		// The boss is put 20000 units, 20 pixels, ahead of the player, so the second carrot
		// reaches it within the 3 frames after the throw.
		GameScreen.sprites[boss][8] = GameScreen.playerX + 20000;
		// Immune, so no boss carrot knocks the player up meanwhile
		GameScreen.hurtTimer = 100;
		frames(10);
		int score = GameScreen.score;
		tap(FIRE);
		frames(3);
		// The hit moves the boss from state 500 to 520, scores 150, clears its egg flag and leaves
		// a dropped egg whose field 7 is 40, as a boss carrot on the player does in RulesTest.
		assertEquals(520, GameScreen.sprites[boss][7]);
		assertEquals(score + 150, GameScreen.score);
		assertEquals(0, GameScreen.bossState[8]);
		assertEquals(40, GameScreen.sprites[GameScreen.droppedEgg][7]);
	}

	@Test
	public void job09BossesAppearWalkThrowAndTakeEggs() throws Exception
	{
		play(0);
		int boss = GameScreen.bossSprite;
		// On level index 0 the boss stays inactive until the player reaches column 25, where one
		// frame opens dialog 14 and activates it.
		assertEquals(0, screen.getSpriteState(boss));
		place(25, 12);
		frames(1);
		assertEquals(14, GameScreen.dialogId);
		assertEquals(1, screen.getSpriteState(boss));
		tap(FIRE);

		// Level index 5 has both bosses active from its start.
		play(5);
		assertEquals(1, screen.getSpriteState(GameScreen.bossSprite));
		boss = GameScreen.bossSprite2;
		assertEquals(1, screen.getSpriteState(boss));
		int x = screen.getSpriteX(boss);
		int thrown = 0;
		// This waits up to 400 frames and stops as soon as the third throw sprite turns active.
		// Each frame the player is moved into the path of the boss's walk (state 501 or 502) and
		// made hittable again, so the boss has a target.
		for (int i = 0; i < 400 && thrown == 0; i++)
		{
			// The player stands 20 pixels ahead of the walking boss
			if (GameScreen.sprites[boss][7] == 501) GameScreen.playerX = (screen.getSpriteX(boss) - 20) * 1000;
			if (GameScreen.sprites[boss][7] == 502) GameScreen.playerX = (screen.getSpriteX(boss) + 20) * 1000;
			GameScreen.hurtTimer = 0;
			frames(1);
			thrown = screen.getSpriteState(GameScreen.throwSprite3);
		}
		assertEquals(1, thrown);
		// The boss moved while it waited to throw.
		assertTrue(screen.getSpriteX(boss) != x);

		// Boss 1 holds an egg, so it takes none of those it walks over
		GameScreen.bossState[8] = 1;
		place(28, 12);
		GameScreen.sprites[boss][8] = GameScreen.playerX + 40000;
		frames(1);
		// An egg sprite spawned 20 pixels below the second boss is taken by it within one frame:
		// dialog 100 opens, bossState[9] is set and the egg's state becomes -1.
		int egg = screen.spawnSprite(17, screen.getSpriteX(boss), screen.getSpriteY(boss) + 20, 3, 0, 0, 40, 0, 0, 0);
		screen.activateSprite(egg);
		frames(1);
		assertEquals(100, GameScreen.dialogId);
		assertEquals(1, GameScreen.bossState[9]);
		assertEquals(-1, screen.getSpriteState(egg));
	}

	@Test
	public void job10HitsCostALifeAndThePlayerRespawns() throws Exception
	{
		play(1);
		place(20, 12);
		frames(1);
		// Column 20 of level index 1 hurts the player: health falls to 2 and a 100-frame hurt
		// timer starts.
		assertEquals(2, GameScreen.health);
		assertEquals(100, GameScreen.hurtTimer);

		place(10, 12);
		frames(2);
		// savedX, after two frames on column 10, is the x that the respawn must put back.
		int x = GameScreen.savedX;
		// Facing left before the fatal hit is what the flag check at the end reads.
		hold(LEFT, 1);
		// With health at 1 and the hurt timer cleared, the next hit costs a life: lives go from 5
		// to 4 and a 50-frame death timer starts.
		GameScreen.health = 1;
		GameScreen.hurtTimer = 0;
		place(20, 12);
		frames(1);
		assertEquals(4, GameScreen.lives);
		assertEquals(50, GameScreen.deathTimer);
		// 70 frames outlast the death timer; play resumes at savedX with lives still at 4, so the
		// life is taken only once.
		frames(70);
		assertEquals(20, GameScreen.state);
		assertEquals(0, GameScreen.deathTimer);
		assertEquals(x, GameScreen.playerX);
		assertEquals(4, GameScreen.lives);
		// Still facing left when standing again
		GameScreen.hurtTimer = 0;
		frames(1);
		// 8192 is the mirror value that DirectGraphics turns into Sprite.TRANS_MIRROR.
		assertEquals(8192, screen.getSpriteFlags(GameScreen.playerSprite));
	}

	@Test
	public void job11HeartAddsALife() throws Exception
	{
		play(1);
		// A heart at column 26 of level index 1 raises lives from 5 to 6 in one frame and starts
		// the extra-life timer.
		place(26, 12);
		frames(1);
		assertEquals(6, GameScreen.lives);
		assertTrue(GameScreen.extraLifeTimer > 0);
	}

	@Test
	public void job12TriggerOpensTutorialDialogAndFireClosesIt() throws Exception
	{
		play(0);
		// Twelve frames of RIGHT from the start reach the first trigger: dialog 11 opens and the
		// tile at column 5 of row 11 turns to code 80.
		hold(RIGHT, 12);
		assertEquals(11, GameScreen.dialogId);
		assertEquals(80, screen.getTileAt(5 * 16, 11 * 16));
		tap(FIRE);
		assertEquals(0, GameScreen.dialogId);
	}

	@Test
	public void job13CrumblingFloorBreaksUnderThePlayer() throws Exception
	{
		play(3);
		// On the row 9 floor at column 17 of level index 3, four frames crumble the tile to code
		// 80, and 40 more let the player drop to the row 12 floor at 12 × 16000 − 20000 = 172000.
		place(17, 9);
		frames(4);
		assertEquals(80, screen.getTileAt(17 * 16, 9 * 16));
		frames(40);
		assertEquals(12 * 16000 - 20000, GameScreen.playerY);
	}

	@Test
	public void job14GameOverLeadsToNameEntryAndTheTable() throws Exception
	{
		play(1);
		// One life, one health and a score above the whole table make the hit at column 20 end the
		// game and put the score first.
		GameScreen.lives = 1;
		GameScreen.health = 1;
		GameScreen.score = 99999;
		place(20, 12);
		// 80 frames cover the hit and the death that follows; the game ends in state 13 and a save
		// is written (hasSave 1).
		frames(80);
		assertEquals(13, GameScreen.state);
		assertEquals(1, GameScreen.hasSave);
		tap(FIRE);
		// FIRE opens name entry in state 803, the same state RulesTest sets for its name tests.
		assertEquals(803, GameScreen.state);
		GameScreen.nameCursor = 0;
		// UP at place 0, RIGHT, then UP at place 1 give "ZZ....."; SOFT1 stores it with 99999 at
		// the top of the table and returns to state 10.
		tap(UP);
		tap(RIGHT);
		tap(UP);
		tap(SOFT1);
		assertEquals(99999, GameScreen.scoreValues[0]);
		assertEquals("ZZ.....", GameScreen.scoreNames[0]);
		assertEquals(10, GameScreen.state);
		// 120 frames finish the transition to the title, whose intro timer then starts over.
		frames(120);
		assertEquals(0, GameScreen.transitionPos);
		assertTrue(GameScreen.introTimer > 0 && GameScreen.introTimer < 100);
	}

	@Test
	public void job15PauseOpensOptionsAndBackResumes() throws Exception
	{
		play(1);
		place(10, 12);
		frames(1);
		// SOFT1 during play pauses into the options menu, state 800.
		tap(SOFT1);
		assertEquals(800, GameScreen.state);
		assertEquals(1, GameScreen.paused);
		// From row 1, the held UP lands on row 0, and FIRE there resumes play.
		GameScreen.menuCursor = 1;
		// A held key moves the cursor one row
		hold(UP, 4);
		tap(FIRE);
		assertEquals(20, GameScreen.state);
		assertEquals(0, GameScreen.paused);
		// The player is still at the column-10 position that place set, 10 × 16000 + 8000 =
		// 168000, so the pause moved nothing.
		assertEquals(10 * 16000 + 8000, GameScreen.playerX);
	}

	@Test
	public void job16OptionsSwitchSoundAndMusicAndShowCredits() throws Exception
	{
		title();
		// SOFT2 on the title opens the same options menu, state 800.
		tap(SOFT2);
		assertEquals(800, GameScreen.state);
		// Row 1 switches sound effects between "NO" and "YES" on each FIRE.
		GameScreen.menuCursor = 1;
		tap(FIRE);
		assertEquals("NO", GameScreen.sfxOn);
		tap(FIRE);
		assertEquals("YES", GameScreen.sfxOn);
		// One row down, FIRE switches music, stopping and restarting sound 0 with it.
		hold(DOWN, 4);
		tap(FIRE);
		assertEquals("NO", GameScreen.musicOn);
		assertFalse(GameScreen.sounds[0].playing);
		tap(FIRE);
		assertEquals("YES", GameScreen.musicOn);
		assertTrue(GameScreen.sounds[0].playing);
		// The next row opens the credits, state 801 with 802 queued in nextState; FIRE returns to
		// the menu.
		tap(DOWN);
		tap(FIRE);
		assertEquals(801, GameScreen.state);
		assertEquals(802, GameScreen.nextState);
		tap(FIRE);
		assertEquals(800, GameScreen.state);
		// Two rows further down, FIRE leaves the menu for state 10.
		tap(DOWN);
		tap(DOWN);
		tap(FIRE);
		assertEquals(10, GameScreen.state);
	}

	@Test
	public void job17SaveAndExitStoresTheRunAndLeaves() throws Exception
	{
		play(4);
		GameScreen.lives = 3;
		GameScreen.score = 1234;
		tap(SOFT1);
		// From row 3, one DOWN selects row 4, whose FIRE ends in state 900.
		GameScreen.menuCursor = 3;
		tap(DOWN);
		// Only the selecting frame: the next one leaves the MIDlet
		screen.keyPressed(FIRE);
		frames(1);
		screen.keyReleased(FIRE);
		assertEquals(900, GameScreen.state);
		// Clearing level before loadSaveGame shows that the stored 4 comes back from the record.
		GameScreen.level = 0;
		screen.loadSaveGame();
		assertEquals(4, GameScreen.level);
		assertEquals(3, GameScreen.lives);
		assertEquals(1234, GameScreen.score);

		// Leaving by the phone saves too; the next test starts the MIDlet anew
		GameScreen.score = 2000;
		// destroyApp saves the run, so the score changed just before it is what loadSaveGame reads
		// back.
		GameScreen.midlet.destroyApp(true);
		GameScreen.score = 0;
		screen.loadSaveGame();
		screen = null;
		assertEquals(2000, GameScreen.score);
	}

	@Test
	public void job18ContinuePlaysTheSavedRun() throws Exception
	{
		title();
		// As loadSaveGame leaves them at the start
		GameScreen.hasSave = 1;
		GameScreen.level = 3;
		GameScreen.lives = 2;
		GameScreen.score = 1234;
		// With a save, SOFT1 goes to state 804 rather than the story; 11 frames, DOWN and FIRE
		// then start the saved level index 3 as map 104 and keep its lives and score.
		tap(SOFT1);
		assertEquals(804, GameScreen.state);
		frames(11);
		tap(DOWN);
		frames(3);
		tap(FIRE);
		frames(20);
		assertEquals(20, GameScreen.state);
		assertEquals(104, GameScreen.loadedLevel);
		assertEquals(2, GameScreen.lives);
		assertEquals(1234, GameScreen.score);

		// A finished run starts over
		title();
		// Level 10 lies past the last index, 9, so continuing starts a new game at map 101 with 5
		// lives and no score.
		GameScreen.level = 10;
		tap(SOFT1);
		frames(11);
		tap(DOWN);
		frames(3);
		tap(FIRE);
		frames(20);
		assertEquals(101, GameScreen.loadedLevel);
		assertEquals(5, GameScreen.lives);
		assertEquals(0, GameScreen.score);
	}
}
