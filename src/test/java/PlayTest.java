/*
 * Tests a level and what follows it, starting each from Phone.play or Phone.menu so the seed and
 * state are fixed, then setting CatCanvas statics directly and stepping frames. States used: 10
 * title menu, 200 play, 201 passed, 202 failed, 399 name entry, 400 and 401 the score table and
 * its code.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

//jobs 5 to 9: a level, its result, the name for the score, the table and pausing
public class PlayTest
{
	@Test
	public void catWalksWithinScreenAndLevelThrowsAll() throws Exception
	{
		Phone.play();
		Phone.canvas.keyPressed(Phone.canvas.getKeyCode(Canvas.LEFT));
		Phone.frames(15);
		// Positions are fixed point with 10 fraction bits, so 131072 is 128 << 10, the right edge.
		// Holding LEFT for 15 frames and then RIGHT for 25 reaches each clamp, half the cat's
		// width from the edge.
		assertEquals(CatCanvas.catWidth >> 1, CatCanvas.playerState[2]);
		Phone.canvas.keyPressed(Phone.canvas.getKeyCode(Canvas.RIGHT));
		Phone.frames(25);
		assertEquals(131072 - (CatCanvas.catWidth >> 1), CatCanvas.playerState[2]);
		Phone.canvas.keyReleased(0);
		assertTrue(Phone.text(Phone.draw(), 1, 1, 12, 10));
		assertTrue(Phone.text(Phone.draw(), 116, 1, 11, 10));
		// Single frames run while play lasts; the level ends by itself once the throws are spent,
		// which leaves spawnsLeft at -1.
		for(int i = 0; i < 3000 && CatCanvas.state == 200; i++)
			Phone.frames(1);
		assertEquals(-1, CatCanvas.spawnsLeft);
		assertTrue(CatCanvas.nextState == 201 || CatCanvas.nextState == 202);
	}

	@Test
	public void catchingEachKind() throws Exception
	{
		Phone.play();
		CatCanvas.enemyState[8] = Integer.MAX_VALUE; //no throws of its own
		// The objects are spawned in the cat's centre column, half its height above its base,
		// which is inside the area hitTest accepts.
		int x = CatCanvas.playerState[2], y = CatCanvas.playerState[3] - (CatCanvas.catHeight >> 1);
		Phone.canvas.spawn(CatCanvas.hazardsA, 21, x, y, 3, 0, 201, 21, 22, 1, 0, 0);
		Phone.frames(1);
		assertEquals(1, CatCanvas.score);
		// Each catch makes a flying item (type 210) with the points in slot 7, and the score gets
		// them when it lands: from 1, type 202 gives 6, 203 gives 16, 204 gives 6 and 206 gives 1.
		int types[] = {202, 203, 204, 206}, points[] = {5, 10, -10, -5}, scores[] = {6, 16, 6, 1};
		for(int t = 0; t < types.length; t++) {
			Phone.canvas.spawn(CatCanvas.projectiles, 17, x, y, 3, 0, types[t], 0, 0, 1, 0, 0);
			Phone.frames(1);
			int flying[] = null;
			for(int i = 0; i < CatCanvas.projectiles.length; i++)
				if(CatCanvas.projectiles[i][6] == 210)
					flying = CatCanvas.projectiles[i];
			assertEquals(points[t], flying[7]);
			assertEquals(scores[t] - points[t], CatCanvas.score);
			// A negative flying[0] marks the slot as ended; by then the points have been added.
			for(int i = 0; i < 100 && flying[0] >= 0; i++)
				Phone.frames(1);
			assertEquals(scores[t], CatCanvas.score);
		}
		Phone.canvas.spawn(CatCanvas.projectiles, 3, x, y, 3, 0, 205, 0, 0, 1, 0, 0);
		Phone.canvas.spawn(CatCanvas.projectiles, 11, x, y, 3, 0, 207, 0, 0, 1, 0, 0);
		Phone.frames(1);
		// Types 205 and 207 together leave slowTimer and doubleTimer at 150 frames each.
		assertEquals(10 * 15, CatCanvas.slowTimer);
		assertEquals(10 * 15, CatCanvas.doubleTimer);
	}

	@Test
	public void passedLevelGoesOnToTheNext() throws Exception
	{
		Phone.play();
		CatCanvas.score = Phone.goal();
		Phone.endLevel(Phone.goal());
		assertEquals(201, CatCanvas.state);
		// pendingScore holds the score that may go into the table, and images[51] is loaded for
		// the result screen and null again once the next level starts.
		assertEquals(Phone.goal(), Phone.canvas.pendingScore);
		assertNotNull(CatCanvas.images[51]);
		// The right soft key (-7) moves on to the next level, which starts with progress 0.
		Phone.press(-7);
		Phone.until(200);
		assertEquals(1, CatCanvas.level);
		assertEquals(0, CatCanvas.progress);
		assertNull(CatCanvas.images[51]);
	}

	@Test
	public void failedLevelRetriesOrGoesToMenu() throws Exception
	{
		Phone.play();
		int progress = Phone.goal() - 1;
		CatCanvas.score = 100;
		Phone.endLevel(progress);
		assertEquals(202, CatCanvas.state);
		Phone.press(-7);
		Phone.until(200);
		assertEquals(0, CatCanvas.level);
		// A retry takes the level's progress back off the score: 100 - (goal - 1).
		assertEquals(100 - progress, CatCanvas.score);
		Phone.endLevel(0);
		// On a failed result, the left soft key (-6) leaves for the title menu.
		Phone.press(-6);
		Phone.until(10);
		assertEquals(10, CatCanvas.state);
	}

	//name entry moves only on even frames
	static void key(int action)
	{
		// When frameCount is even, one frame runs first, so every press falls on the same frame
		// parity.
		if((CatCanvas.frameCount & 1) == 0)
			Phone.frames(1);
		Phone.press(action);
	}

	@Test
	public void nameForScoreGoesIntoTable() throws Exception
	{
		Phone.play();
		CatCanvas.score = 30;
		Phone.endLevel(Phone.goal());
		Phone.press(-6);
		Phone.until(399);
		key(Canvas.DOWN);
		key(Canvas.RIGHT);
		key(Canvas.UP);
		key(Canvas.UP);
		// Three LEFTs from the second character go to the first, then wrap to the eighth and
		// seventh, where DOWN turns A into B.
		key(Canvas.LEFT);
		key(Canvas.LEFT);
		key(Canvas.LEFT);
		key(Canvas.DOWN);
		assertEquals("B9AAAABA", CatCanvas.nameBuffer.toString());
		Phone.draw();
		key(Canvas.FIRE);
		Phone.until(201);
		assertEquals("B9AAAABA", CatCanvas.names.elementAt(0));
		assertEquals(new Integer(30), CatCanvas.scores.elementAt(0));
		assertEquals(5, CatCanvas.names.size());
		// pendingScore -1 means no score waits for entry, and the table stays at five rows.
		assertEquals(-1, Phone.canvas.pendingScore);
	}

	@Test
	public void tableKeepsFiveRowsEqualScoreBelow() throws Exception
	{
		Phone.menu(false);
		CatCanvas.state = 399;
		CatCanvas.names.removeAllElements();
		CatCanvas.scores.removeAllElements();
		Phone.canvas.pendingScore = 30;
		Phone.press(Canvas.FIRE);
		// With the table emptied, the score is added as the only row.
		assertEquals("[30]", CatCanvas.scores.toString());
		int table[] = {50, 30, 30, 0, 0};
		CatCanvas.names.removeAllElements();
		CatCanvas.scores.removeAllElements();
		for(int i = 0; i < table.length; i++) {
			CatCanvas.names.addElement("OLD");
			CatCanvas.scores.addElement(new Integer(table[i]));
		}
		Phone.until(201);
		CatCanvas.state = 399;
		Phone.canvas.pendingScore = 30;
		Phone.press(Canvas.FIRE);
		// The new 30 goes below the two 30s already there, and the lowest row, 0, drops off so
		// five rows remain.
		assertEquals("[50, 30, 30, 30, 0]", CatCanvas.scores.toString());
		assertEquals(CatCanvas.nameBuffer.toString(), CatCanvas.names.elementAt(3));
		assertEquals(5, CatCanvas.names.size());
	}

	@Test
	public void highScoresShowCodeOfTopScore() throws Exception
	{
		Phone.menu(false);
		Phone.press(Canvas.RIGHT);
		Phone.press(Canvas.RIGHT);
		Phone.press(Canvas.FIRE);
		Phone.until(400);
		// The right soft key only opens the code screen 401 once the top row is TOPCAT with 123;
		// before that, and with an empty table, the state stays at 400.
		Phone.press(-7);
		Phone.frames(20);
		assertEquals(400, CatCanvas.state);
		//a table never stored is empty
		CatCanvas.names.removeAllElements();
		CatCanvas.scores.removeAllElements();
		Phone.draw();
		Phone.press(-7);
		Phone.frames(20);
		assertEquals(400, CatCanvas.state);
		CatCanvas.names.addElement("TOPCAT");
		CatCanvas.scores.addElement(new Integer(123));
		Phone.press(-7);
		Phone.until(401);
		Phone.frames(1);
		// code holds encodeScore of the top score while 401 shows, and is null again after leaving
		// it.
		assertEquals(Phone.canvas.encodeScore(123), Phone.canvas.code);
		assertTrue(Phone.text(Phone.draw(), 1, 40, 126, 40));
		Phone.press(-7);
		Phone.until(400);
		assertNull(Phone.canvas.code);
		Phone.press(Canvas.FIRE);
		Phone.until(10);
		assertEquals(10, CatCanvas.state);
	}

	@Test
	public void pauseGoesToMenuAndContinueResumes() throws Exception
	{
		Phone.play();
		Phone.frames(40);
		int x = CatCanvas.playerState[2], left = CatCanvas.spawnsLeft, score = CatCanvas.score;
		// The right soft key during play pauses to the title menu with index 2 selected and a save
		// kept.
		Phone.press(-7);
		Phone.until(10);
		assertEquals(2, CatCanvas.menuIndex);
		assertTrue(Phone.canvas.hasSave);
		// With a save, LEFT goes from 2 to 0 and RIGHT back to 2, so index 1 is skipped.
		Phone.press(Canvas.LEFT);
		assertEquals(0, CatCanvas.menuIndex);
		Phone.press(Canvas.RIGHT);
		assertEquals(2, CatCanvas.menuIndex);
		Phone.press(Canvas.FIRE);
		Phone.until(200);
		assertEquals(x, CatCanvas.playerState[2]);
		assertEquals(left, CatCanvas.spawnsLeft);
		assertEquals(score, CatCanvas.score);
		assertFalse(Phone.canvas.hasSave);
		// A host pause during play does the same as the soft key.
		CatCanvas.midlet.pauseApp();
		Phone.until(10);
		assertEquals(2, CatCanvas.menuIndex);
		assertTrue(Phone.canvas.hasSave);
	}
}
