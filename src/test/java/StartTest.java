/*
 * Tests the start path. The loop runs by itself after start. A first start asks for a language and
 * stores it. The intro passes through states 1, 2 and 3 to the title menu at 10, and the menu
 * cycles its entries. firstStart clears the files so the language question appears; a later start
 * finds the choice and goes to state 1.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

//jobs 1 to 4: start, the language of the first start, the intro and the title menu
public class StartTest
{
	@Test
	public void startShowsCanvasAndRunsLoop() throws Exception
	{
		Phone.start("memory");
		assertEquals(0, CatCanvas.state);
		int f = CatCanvas.frameCount;
		Thread.sleep(500);
		// The loop is still running here, so frameCount must rise by more than 3 in half a second.
		assertTrue(CatCanvas.frameCount > f + 3);
	}

	@Test
	public void firstStartAsksLanguageAndLaterStartsUseIt() throws Exception
	{
		Phone.firstStart();
		Phone.steady();
		assertEquals(0, CatCanvas.state);
		assertEquals(2, CatCanvas.langNames.length);
		// UP from the first of two languages wraps to the second, and two DOWNs wrap back to it
		// before FIRE chooses it.
		Phone.press(Canvas.UP);
		assertEquals(1, CatCanvas.cursor);
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.FIRE);
		assertEquals(1, CatCanvas.state);
		assertEquals("Verder", CatCanvas.texts[1]);
		// After the choice the store holds three records, and record 2 holds no data.
		assertEquals(3, CatCanvas.store.getNumRecords());
		assertNull(CatCanvas.store.getRecord(2));
		Phone.start("file");
		assertEquals(1, CatCanvas.state);
		assertEquals("Verder", CatCanvas.texts[1]);
	}

	@Test
	public void introShowsLogosThenTitleMenu() throws Exception
	{
		Phone.start("memory");
		Phone.steady();
		Phone.press(Canvas.FIRE);
		Vector seen = new Vector();
		int darkest = 255;
		for(int i = 0; i < 300 && CatCanvas.state != 10; i++) {
			if(!seen.contains(new Integer(CatCanvas.state)))
				seen.addElement(new Integer(CatCanvas.state));
			// While in state 1, cursor must fall to 0 at some frame.
			if(CatCanvas.state == 1)
				darkest = Math.min(darkest, CatCanvas.cursor);
			Phone.frames(1);
		}
		assertEquals("[1, 2, 3]", seen.toString());
		assertEquals(0, darkest);
		assertEquals(10, CatCanvas.state);
		assertEquals(50, CatCanvas.images[0].getHeight());
	}

	@Test
	public void menuWrapsAndSkipsContinueWithoutSave() throws Exception
	{
		Phone.menu(false);
		// Without a save, RIGHT goes 0, 3, 5, 6, 7, 8 and back to 0, skipping 1, 2 and 4; LEFT
		// from 0 wraps to 8.
		int order[] = {3, 5, 6, 7, 8, 0};
		for(int i = 0; i < order.length; i++) {
			Phone.press(Canvas.RIGHT);
			assertEquals(order[i], CatCanvas.menuIndex);
		}
		Phone.press(Canvas.LEFT);
		assertEquals(8, CatCanvas.menuIndex);
		Phone.press(Canvas.RIGHT);
		Phone.press(Canvas.FIRE);
		Phone.until(200);
		assertEquals(200, CatCanvas.state);
		assertEquals(0, CatCanvas.level);
		// A new game starts at level 0 with 50 throws.
		assertEquals(50, CatCanvas.spawnsLeft);
	}
}
