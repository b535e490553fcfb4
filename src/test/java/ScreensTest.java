/*
 * Tests that title music stops when sound is turned off or play starts, and plays again or gives
 * way to the win music. It also checks that two text screens scroll only between their ends. Each
 * test starts at the title menu through Phone.menu(false) and reads player states and the cursor
 * and phase statics.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

//jobs 11, 12 and 14: sound, the scrolled texts and the music
public class ScreensTest
{
	@Test
	public void soundOffStopsMusicAndOnStartsIt() throws Exception
	{
		Phone.menu(false);
		// RIGHT from index 0 reaches the sound toggle at 3, which each FIRE flips.
		Phone.press(Canvas.RIGHT);
		Phone.press(Canvas.FIRE);
		assertFalse(CatCanvas.soundOn);
		assertTrue(CatCanvas.titleMusic.getState() != Player.STARTED);
		Phone.press(Canvas.FIRE);
		assertTrue(CatCanvas.soundOn);
		assertEquals(Player.STARTED, CatCanvas.titleMusic.getState());
	}

	@Test
	public void musicFollowsTitleAndPlay() throws Exception
	{
		Phone.menu(false);
		assertEquals(Player.STARTED, CatCanvas.titleMusic.getState());
		Phone.press(Canvas.FIRE);
		Phone.until(200);
		assertTrue(CatCanvas.titleMusic.getState() != Player.STARTED);
		Phone.endLevel(Phone.goal());
		assertEquals(Player.STARTED, CatCanvas.winMusic.getState());
	}

	@Test
	public void instructionsScrollWithinTheirEnds() throws Exception
	{
		Phone.menu(false);
		for(int i = 0; i < 3; i++)
			Phone.press(Canvas.RIGHT);
		Phone.press(Canvas.FIRE);
		Phone.until(500);
		int line = CatCanvas.font.getLineHeight();
		Phone.press(Canvas.UP);
		// cursor is the text's top y, 25 at rest, and UP cannot take it higher.
		assertEquals(25, CatCanvas.cursor);
		int last = 0;
		// DOWN is pressed until cursor stops changing; at that end, phase lies between 128 - 3
		// lines and 128 - 2 lines.
		for(int i = 0; i < 100 && last != CatCanvas.cursor; i++) {
			last = CatCanvas.cursor;
			Phone.press(Canvas.DOWN);
		}
		assertTrue(CatCanvas.cursor < 25 - line);
		assertTrue(CatCanvas.phase <= 128 - 2 * line);
		assertTrue(CatCanvas.phase > 128 - 3 * line);
		for(int i = 0; i < 100 && CatCanvas.cursor < 25; i++)
			Phone.press(Canvas.UP);
		assertEquals(25, CatCanvas.cursor);
		Phone.press(Canvas.FIRE);
		Phone.until(10);
		Phone.press(Canvas.RIGHT);
		Phone.press(Canvas.FIRE);
		Phone.until(800);
		Phone.press(Canvas.DOWN);
		// On this screen DOWN leaves cursor at 25.
		assertEquals(25, CatCanvas.cursor);
		assertTrue(Phone.text(Phone.draw(), 1, 25, 126, 60));
	}
}
