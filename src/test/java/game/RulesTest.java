/*
 * Checks the lower-level rules that the JobsTest scenarios rest on: map loading, boss and clock
 * rules, the score and save records, name entry, camera and tile bounds, text drawing, line and
 * hex parsing, and the sprite pool. Most tests reach a known state through Phone's boot, title or
 * play, then call GameScreen methods or set its static fields directly. Several put fields or the
 * state back at the end, so later tests start from the usual values. The map test also loads a
 * separate copy of GameScreen through its own class loader to feed it short reads.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The rules that the jobs rest on.
 */
public class RulesTest
{
	@Test
	public void everyMapOpensPlayableAndLevelOneHoldsTheFiveTriggers() throws Exception
	{
		title();
		// Each of the ten level indexes must open with the player placed, at least one drop spot,
		// enough eggs for all the spots, and a clock of at least 30.
		for (int n = 0; n < 10; n++)
		{
			screen.resetGame();
			GameScreen.level = n;
			screen.startLevel(n);
			assertTrue(GameScreen.playerX > 0);
			assertTrue(GameScreen.dropSpotsLeft > 0 && GameScreen.eggTotal >= GameScreen.dropSpotsLeft);
			assertTrue(GameScreen.timeLeft >= 30);
		}
		screen.loadLevel("level1.NOK");
		int triggers = 0;
		// Starting at index levelWidth skips the top row, so every cell checked has a cell above
		// it at i − levelWidth.
		for (int i = GameScreen.levelWidth; i < GameScreen.levelCodes.length; i++)
		{
			int above = GameScreen.levelCodes[i - GameScreen.levelWidth];
			// A code 116 with 101 to 105 above it sets bit above − 101, so 101 sets bit 0 and 105
			// sets bit 4; all five together give 0b11111 = 31.
			if (GameScreen.levelCodes[i] == 116 && above >= 101 && above <= 105) triggers |= 1 << (above - 101);
		}
		assertEquals(31, triggers);

		// A phone's resource stream may hand over fewer bytes a read than asked for
		byte[] codes = GameScreen.levelCodes;
		ClassLoader shortReads = new ClassLoader(RulesTest.class.getClassLoader())
		{
			public InputStream getResourceAsStream(String name)
			{
				return new FilterInputStream(getParent().getResourceAsStream(name))
				{
					public int read(byte[] b, int off, int len) throws IOException
					{
						// Each bulk read is capped at 7 bytes, so a loader that counts on one read
						// filling its buffer would come up short.
						return super.read(b, off, Math.min(len, 7));
					}
				};
			}

			// Its own copy of GameScreen, whose getClass() finds the streams here
			protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException
			{
				// Every class other than GameScreen comes from the parent loader.
				if (!name.equals("game.GameScreen")) return super.loadClass(name, resolve);
				try
				{
					DataInputStream in = new DataInputStream(getResourceAsStream(name.replace('.', '/') + ".class"));
					byte[] b = new byte[in.available()];
					in.readFully(b);
					return defineClass(name, b, 0, b.length);
				}
				catch (IOException ex)
				{
					throw new ClassNotFoundException(name, ex);
				}
			}
		};
		// The map loader of that copy, made without its constructor
		Class copy = shortReads.loadClass("game.GameScreen");
		// Unsafe.allocateInstance creates the object without running any constructor, so none of
		// the copy's constructor code runs before loadLevel.
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object maker = unsafe.get(null);
		Object loaded = maker.getClass().getMethod("allocateInstance", Class.class).invoke(maker, copy);
		Method load = copy.getMethod("loadLevel", String.class);
		Field read = copy.getDeclaredField("levelCodes");
		load.setAccessible(true);
		read.setAccessible(true);
		load.invoke(loaded, "level1.NOK");
		// levelCodes is static, so read.get(null) gives the copy's array, which must match the one
		// loaded with full reads.
		assertArrayEquals(codes, (byte[]) read.get(null));
	}

	@Test
	public void bossCarrotHitCostsTheCarriedEgg() throws Exception
	{
		play(1);
		place(10, 12);
		frames(1);
		GameScreen.eggs = 1;
		int carrot = GameScreen.throwSprite2;
		// The boss carrot is set on the player, 10 pixels below the player's position (units
		// divided by 1000 give pixels), and then activated.
		screen.setSpritePosition(carrot, GameScreen.playerX / 1000, GameScreen.playerY / 1000 + 10);
		screen.activateSprite(carrot);
		frames(1);
		// In one frame the carrot is gone, the egg is lost, health drops to 2, projectileActive is
		// set, and the egg is dropped with field 7 at 40, as in job08.
		assertEquals(0, screen.getSpriteState(carrot));
		assertEquals(0, GameScreen.eggs);
		assertEquals(2, GameScreen.health);
		assertEquals(1, GameScreen.projectileActive);
		assertEquals(40, GameScreen.sprites[GameScreen.droppedEgg][7]);
	}

	@Test
	public void onlyThisLevelsBossesTakeEggs() throws Exception
	{
		// Opening level index 4 first leaves its bosses' state behind; level index 0 must not let
		// those bosses act.
		play(4);
		play(0);
		// Hurt, the player neither picks up the egg nor is taken for a boss
		GameScreen.hurtTimer = 100;
		place(7, 12);
		frames(2);
		assertEquals(0, GameScreen.dialogId);
		// After two frames on column 7 no dialog is open and bossState[9] is still 0.
		assertEquals(0, GameScreen.bossState[9]);
	}

	@Test
	public void clockTicksEveryFortyOneFramesAndKillsAtZero() throws Exception
	{
		play(1);
		place(10, 12);
		// A counter of 0 makes the next frame tick, 20 to 19, and the 41st frame after that gives
		// 18.
		GameScreen.timeLeft = 20;
		GameScreen.timeTickCounter = 0;
		frames(1);
		assertEquals(19, GameScreen.timeLeft);
		frames(40);
		assertEquals(19, GameScreen.timeLeft);
		frames(1);
		assertEquals(18, GameScreen.timeLeft);

		// At 0 the clock kills: lives go from 5 to 4, the death timer already reads 49 after that
		// frame, and the clock is reset to 50.
		GameScreen.timeLeft = 0;
		GameScreen.timeTickCounter = 0;
		frames(1);
		assertEquals(50, GameScreen.timeLeft);
		assertEquals(49, GameScreen.deathTimer);
		assertEquals(4, GameScreen.lives);
		// The death runs out, so the next level starts on the ground
		frames(70);
	}

	@Test
	public void highScoreGoesInItsPlaceAndTheStoreKeepsTheTable() throws Exception
	{
		boot();
		// The table starts full and descending, with names P0 to P5.
		int[] values = {600, 500, 400, 300, 200, 100};
		for (int i = 0; i < 6; i++)
		{
			GameScreen.scoreValues[i] = values[i];
			GameScreen.scoreNames[i] = "P" + i;
		}
		GameScreen.playerName = "NEW";
		GameScreen.score = 450;
		// 450 fits between 500 and 400, so it goes to index 2, P2 to P4 move down one place and
		// the 100 falls off; the score is reset to 0.
		screen.saveScores();
		assertEquals(0, GameScreen.score);
		assertEquals("[600, 500, 450, 400, 300, 200]", java.util.Arrays.toString(GameScreen.scoreValues));
		assertEquals("NEW", GameScreen.scoreNames[2]);
		assertEquals("P3", GameScreen.scoreNames[4]);

		// 50 is below the last entry, 200, so the table stays as it is.
		GameScreen.score = 50;
		screen.saveScores();
		assertEquals(200, GameScreen.scoreValues[5]);

		// Fresh empty arrays show that readScores rebuilds the table from the record store, with
		// P4 now at index 5.
		GameScreen.scoreValues = new int[6];
		GameScreen.scoreNames = new String[6];
		screen.readScores();
		assertEquals("[600, 500, 450, 400, 300, 200]", java.util.Arrays.toString(GameScreen.scoreValues));
		assertEquals("P4", GameScreen.scoreNames[5]);
	}

	@Test
	public void gameOverRecordKeepsFiveLivesAndOnlyAWholeRecordCounts() throws Exception
	{
		boot();
		// A record saved with 0 lives holds 5 lives and sets lives to 5; level 7 and sound effects
		// "NO" come back through loadSaveGame.
		GameScreen.level = 7;
		GameScreen.lives = 0;
		GameScreen.sfxOn = "NO";
		screen.saveGameLogged();
		assertEquals(5, GameScreen.lives);
		GameScreen.lives = 0;
		GameScreen.sfxOn = "YES";
		screen.loadSaveGame();
		assertEquals(7, GameScreen.level);
		assertEquals(5, GameScreen.lives);
		assertEquals("NO", GameScreen.sfxOn);

		// A 4-byte record 1 is too short to be a whole save, so loadSaveGame leaves hasSave at 0.
		RecordStore store = RecordStore.openRecordStore("savegame", true);
		store.setRecord(1, new byte[] {0, 0, 0, 3}, 0, 4);
		store.closeRecordStore();
		GameScreen.hasSave = 0;
		screen.loadSaveGame();
		assertEquals(0, GameScreen.hasSave);
		// Sound effects are switched back on for later tests.
		GameScreen.sfxOn = "YES";
	}

	@Test
	public void nameEntryCyclesDigitsAndLettersWithinSevenPlaces() throws Exception
	{
		boot();
		GameScreen.state = 803;
		// Characters cycle 0 to 9, then A to Z: DOWN steps forward with Z wrapping to 0, and UP
		// steps back with 0 wrapping to Z. The taps below change 9 to A, Z to 0, 0 to Z and A to
		// 9, giving "A0Z9...".
		GameScreen.playerName = "9Z0A...";
		GameScreen.nameCursor = 0;
		// A held key takes one step
		hold(DOWN, 4);
		hold(RIGHT, 4);
		tap(DOWN);
		tap(RIGHT);
		tap(UP);
		tap(RIGHT);
		tap(UP);
		assertEquals("A0Z9...", GameScreen.playerName);
		// From place 3, five LEFT taps stop at 0, and eight RIGHT taps stop at 6, the last of the
		// seven places.
		for (int i = 0; i < 5; i++) tap(LEFT);
		assertEquals(0, GameScreen.nameCursor);
		for (int i = 0; i < 8; i++) tap(RIGHT);
		assertEquals(6, GameScreen.nameCursor);
		// The shared screen goes back to the title, leaving name entry.
		GameScreen.state = 72;
		frames(1);
	}

	@Test
	public void cameraStopsAtTheMapEndsAndHandlesANegativeTop() throws Exception
	{
		play(1);
		place(40, 12);
		// (44 − 8) × 16000 − 1000 = 575000 puts the camera past the clamp that place uses, (44 −
		// 9) × 16000 = 560000, and scrollCamera(6, 5000) leaves it there.
		GameScreen.cameraX = (44 - 8) * 16000 - 1000;
		screen.scrollCamera(6, 5000);
		assertEquals((44 - 8) * 16000 - 1000, GameScreen.cameraX);

		place(3, 12);
		// Near the left end, at column 3, scrollCamera(4, 5000) keeps the camera at 3000.
		GameScreen.cameraX = 3000;
		screen.scrollCamera(4, 5000);
		assertEquals(3000, GameScreen.cameraX);

		// Crossing a tile boundary shifts the buffer one tile
		GameScreen.cameraX = 15000;
		GameScreen.playerX = 100000;
		screen.scrollCamera(6, 2000);
		// One tile is 16000 units, so crossing 16000 makes the tile column 1; drawOffsetX −1 and
		// prevScrollX 1 record the shift.
		assertEquals(1, GameScreen.scrollTileX);
		assertEquals(-1, GameScreen.drawOffsetX);
		assertEquals(1, GameScreen.prevScrollX);

		// A camera 5 pixels above 0 lies in tile row −1, 11 pixels below that tile's top at −16,
		// which gives −1 and −11; division toward zero would give row 0 instead.
		GameScreen.cameraY = -5000;
		screen.scrollCamera(0, 0);
		assertEquals(-1, GameScreen.scrollTileY);
		assertEquals(-11, GameScreen.drawOffsetY);
	}

	@Test
	public void tilesOutsideTheMapReadEmptyAndIgnoreWrites() throws Exception
	{
		play(4);
		int below = GameScreen.levelHeight * 16 + 5;
		// Left of the map (x −5) and below its last row (levelHeight × 16 + 5) read 0, as do the
		// two cells in column 0 and row 0 checked first.
		assertEquals(0, screen.getTileAt(0, 100));
		assertEquals(0, screen.getTileAt(100, 0));
		assertEquals(0, screen.getTileAt(-5, 100));
		assertEquals(0, screen.getTileAt(50, below));
		// Edge codes 124 to 126 read as 81
		assertEquals(81, screen.getTileAt(24, 10 * 16 + 8));

		// A write below the map is dropped.
		screen.setTile(50, below, (byte) 3, (byte) 82);
		assertEquals(0, screen.getTileAt(50, below));
		// A tile byte of −1 leaves levelTiles untouched while the code is still written, so the
		// cell reads 85.
		int tile = GameScreen.levelTiles[12 * GameScreen.levelWidth + 3];
		screen.setTile(3 * 16, 12 * 16, (byte) -1, (byte) 85);
		assertEquals(tile, GameScreen.levelTiles[12 * GameScreen.levelWidth + 3]);
		assertEquals(85, screen.getTileAt(3 * 16, 12 * 16));
	}

	// Columns of the 128 x 8 strip that the font coloured
	private String drawn(String text, int x, int p) throws Exception
	{
		// Draws on black, reads pixel row 4 and lists each run of non-black columns as start-end.
		Image img = Image.createImage(128, 8);
		Graphics g = img.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 128, 8);
		boot().drawText(g, text, x, 0, p);
		// drawText must leave the clip at the full width of 128.
		assertEquals(128, g.getClipWidth());
		int[] row = new int[128];
		img.getRGB(row, 0, 128, 0, 4, 128, 1);
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < 128; i++)
		{
			boolean on = (row[i] & 0xffffff) != 0;
			boolean before = i > 0 && (row[i - 1] & 0xffffff) != 0;
			if (on && !before) s.append(i).append('-');
			if (!on && before) s.append(i - 1).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void drawTextAlignsLeftRightAndCentred() throws Exception
	{
		// "250" with p 3 at 64 covers 52 to 75, 24 columns centred on 64; in "2 5" the space adds
		// 8 blank columns between two 8-column digits.
		assertEquals("52-75", drawn("250", 64, 3));
		assertEquals("92-107", drawn("25", 100, 1));
		assertEquals("10-17 26-33", drawn("2 5", 10, 0));
		assertEquals("10-25", drawn("c.", 10, 0));
	}

	@Test
	public void linesAndUtfDecodeOrFallBack() throws Exception
	{
		boot();
		InputStream in = new ByteArrayInputStream("ab\r\n\n\u00e9\n".getBytes("UTF-8"));
		// readLine splits at \n and drops the \r, returns "" for an empty line, decodes the two
		// UTF-8 bytes of é, and returns null at the end of the stream.
		assertEquals("ab", screen.readLine(in));
		assertEquals("", screen.readLine(in));
		assertEquals("\u00e9", screen.readLine(in));
		assertNull(screen.readLine(in));
		// A lone 0xc3 lead byte lacks its continuation byte, so decodeUtf returns null.
		assertNull(GameScreen.decodeUtf(new byte[] {(byte) 0xc3}));
		InputStream broken = new InputStream()
		{
			public int read() throws IOException
			{
				throw new IOException();
			}
		};
		// A stream that fails on read gives "x" and no exception.
		assertEquals("x", screen.readLine(broken));
	}

	@Test
	public void hexToBytesRejectsBadInput() throws Exception
	{
		Method hex = GameScreen.class.getDeclaredMethod("hexToBytes", String.class);
		hex.setAccessible(true);
		// "0aff" gives 0x0a = 10 and 0xff, which is −1 as a signed byte.
		assertArrayEquals(new byte[] {10, -1}, (byte[]) hex.invoke(null, "0aff"));
		// Odd length, a sign and non-hex digits must each throw a plain Exception, which
		// reflection wraps in an InvocationTargetException.
		String[] bad = {"abc", "-f", "zz"};
		for (int i = 0; i < bad.length; i++)
		{
			try
			{
				hex.invoke(null, bad[i]);
				fail(bad[i]);
			}
			catch (InvocationTargetException ex)
			{
				assertEquals(Exception.class, ex.getCause().getClass());
			}
		}
	}

	@Test
	public void spawnSpriteGivesMinusOneWhenThePoolIsFull() throws Exception
	{
		title();
		// Sprites are spawned until the pool refuses; the count then equals maxSprites, and one
		// more spawn still gives −1.
		while (screen.spawnSprite(3, 0, 0, 3, 0, 0, 0, 0, 0, 0) != -1)
		{
		}
		assertEquals(GameScreen.maxSprites, GameScreen.spriteCount);
		assertEquals(-1, screen.spawnSprite(3, 0, 0, 3, 0, 0, 0, 0, 0, 0));
		// The shared screen goes back to the title for later tests.
		title();
	}
}
