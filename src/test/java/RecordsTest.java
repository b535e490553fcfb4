/*
 * Tests what survives a restart with records kept in files: a game saved on pause, and the score
 * table written at exit. Each test begins with Phone.menu(true), which clears the stored files. It
 * then ends the MIDlet through leavePausedAndStart or the exit path and calls Phone.start("file")
 * to load what was stored.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

//jobs 10 and 13: a saved game and the records across starts, exit
public class RecordsTest
{
	@Test
	public void pausedGameContinuesOnNextStart() throws Exception
	{
		Phone.menu(true);
		Phone.press(Canvas.FIRE);
		Phone.until(200);
		Phone.endLevel(Phone.goal());
		Phone.press(-7);
		Phone.until(200);
		CatCanvas.score = 40;
		CatCanvas.progress = 15;
		// Score 40 and progress 15 are saved in level 1. The restored game restarts the level with
		// score 25 (40 - 15), progress 0 and 50 throws.
		Phone.leavePausedAndStart();
		assertTrue(Phone.canvas.hasSave);
		assertEquals(2, CatCanvas.menuIndex);
		Phone.until(10);
		Phone.press(Canvas.FIRE);
		Phone.until(200);
		assertEquals(1, CatCanvas.level);
		assertEquals(25, CatCanvas.score);
		assertEquals(0, CatCanvas.progress);
		assertEquals(50, CatCanvas.spawnsLeft);
		assertFalse(Phone.canvas.hasSave);
		//a new game in place of the stored one drops it
		Phone.leavePausedAndStart();
		Phone.until(10);
		// LEFT from index 2 picks 0, a new game, which drops the save: after it the menu goes from
		// 0 straight to 3.
		Phone.press(Canvas.LEFT);
		Phone.press(Canvas.FIRE);
		Phone.until(200);
		Phone.endLevel(0);
		Phone.press(-6);
		Phone.until(10);
		Phone.press(Canvas.RIGHT);
		assertEquals(3, CatCanvas.menuIndex);
		Phone.press(Canvas.LEFT);
		Phone.press(Canvas.FIRE);
		Phone.until(200);
		Phone.frames(40);
		int left = CatCanvas.spawnsLeft;
		Phone.press(-7);
		Phone.until(10);
		Phone.press(Canvas.FIRE);
		Phone.until(200);
		assertEquals(0, CatCanvas.level);
		assertEquals(left, CatCanvas.spawnsLeft);
	}

	@Test
	public void exitStoresTableAndEnds() throws Exception
	{
		Phone.menu(true);
		CatCanvas.names.setElementAt("TOPCAT", 0);
		CatCanvas.scores.setElementAt(new Integer(77), 0);
		Phone.press(Canvas.LEFT);
		Phone.press(Canvas.FIRE);
		Phone.until(666);
		assertNotNull(CatCanvas.images[51]);
		//the loop runs the goodbye and the exit, as after the destroy it waits on a repaint
		Phone.canvas.startThread();
		for(int i = 0; i < 200 && CatCanvas.thread != null; i++)
			Thread.sleep(50);
		assertNull(CatCanvas.thread);
		Phone.start("file");
		// The restart lands in state 1 because the language was stored, and without a save because
		// only the table was written.
		assertEquals(1, CatCanvas.state);
		assertFalse(Phone.canvas.hasSave);
		assertEquals(5, CatCanvas.names.size());
		assertEquals("TOPCAT", CatCanvas.names.elementAt(0));
		assertEquals(new Integer(77), CatCanvas.scores.elementAt(0));
		// Rows the test did not set keep the name EMPTY.
		assertEquals("EMPTY", CatCanvas.names.elementAt(4));
	}
}
