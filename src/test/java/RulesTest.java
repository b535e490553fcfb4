/*
 * Checks CatCanvas's static rules on one MIDlet, started once with records in memory and its loop
 * stopped. The rules are progress and score arithmetic, the catch area, velocity toward a target,
 * text wrapping and clipped drawing, and the layout of the score code. Each test sets the statics
 * it reads first, because all tests share one canvas and run in any order.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

//the rules that play rests on
public class RulesTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start("memory");
		Phone.steady();
	}

	@Test
	public void addProgressDoublesClampsAndAlertsOnce()
	{
		CatCanvas.progressGoal = 144; //threshold 108
		CatCanvas.progress = CatCanvas.score = 105;
		CatCanvas.doubleTimer = CatCanvas.alertTimer = 0;
		// 105 + 5 = 110 passes 108 and starts a 75-frame alert; the next add is still above 108
		// and gives no second alert.
		CatCanvas.addProgress(5);
		assertEquals(110, CatCanvas.progress);
		assertEquals(5 * 15, CatCanvas.alertTimer);
		CatCanvas.alertTimer = 0;
		CatCanvas.addProgress(1);
		assertEquals(0, CatCanvas.alertTimer);
		CatCanvas.doubleTimer = 1;
		// With doubleTimer above 0 the 3 counts as 6, so 111 becomes 117.
		CatCanvas.addProgress(3);
		assertEquals(117, CatCanvas.score);
		// A loss larger than both values leaves score and progress at 0, not negative.
		CatCanvas.addProgress(-100);
		assertEquals(0, CatCanvas.score);
		assertEquals(0, CatCanvas.progress);
	}

	@Test
	public void hitTestCatchesUpperThreeQuartersOfCatchWidth()
	{
		int x = CatCanvas.playerState[2] = 64 << 10, y = CatCanvas.playerState[3] = 125 << 10;
		int h = CatCanvas.catHeight, half = CatCanvas.targetWidth >> 1;
		// Inside points lie one unit within the edges and outside points lie on them: the area is
		// open between y - h and y - h/4, and between x - targetWidth/2 and x + targetWidth/2.
		int inside[][] = {{x, y - h + 1}, {x, y - (h >> 2) - 1}, {x - half + 1, y - h / 2}, {x + half - 1, y - h / 2}};
		int outside[][] = {{x, y - h}, {x, y - (h >> 2)}, {x - half, y - h / 2}, {x + half, y - h / 2}};
		for(int i = 0; i < inside.length; i++) {
			assertTrue(CatCanvas.hitTest(new int[] {1, 0, inside[i][0], inside[i][1]}));
			assertFalse(CatCanvas.hitTest(new int[] {1, 0, outside[i][0], outside[i][1]}));
		}
	}

	@Test
	public void computeVelocityInEachQuadrant()
	{
		//from, to in pixels; then velX, velY
		int cases[][] = {
			{58, 100, 116, 5, 625, -1024}, {0, 10, 100, 0, 1024, -102},
			{0, 0, 100, 50, 1024, 512}, {0, 0, 50, 100, 512, 1024},
			{100, 0, 0, 50, -1024, 512}, {50, 0, 0, 100, -512, 1024},
			{100, 50, 0, 0, -1024, -512}, {50, 100, 0, 0, -512, -1024},
			{0, 0, 0, 0, 0, 0}};
		for(int i = 0; i < cases.length; i++) {
			int c[] = cases[i];
			// Inputs are shifted into fixed point. The longer axis gets 1024 and the other its
			// share: case 0 moves 58 across and 95 up, so velY is -1024 and velX is 58 * 1024 / 95
			// = 625. Zero movement gives 0, 0.
			Phone.canvas.computeVelocity(c[0] << 10, c[1] << 10, c[2] << 10, c[3] << 10);
			assertEquals("case " + i, c[4], CatCanvas.velX);
			assertEquals("case " + i, c[5], CatCanvas.velY);
		}
	}

	@Test
	public void wrapTextBreaksLinesToWidth()
	{
		String text = "The cat walks left and right to catch what is thrown|over the screen";
		// wrapText ends every line with '|', keeps a '|' already in the text as a break, and
		// splits a word wider than 60 partway through.
		String wrapped = CatCanvas.wrapText(text, 60, '|');
		assertTrue(wrapped.endsWith("|"));
		String lines[] = wrapped.substring(0, wrapped.length() - 1).split("\\|");
		assertTrue(lines.length > 3);
		for(int i = 0; i < lines.length; i++)
			assertTrue(lines[i], CatCanvas.font.stringWidth(lines[i]) <= 60);
		assertEquals(text.replace('|', ' '), String.join(" ", lines));
		assertTrue(wrapped.indexOf("thrown|over") > 0);
		String word = CatCanvas.wrapText("WWWWWWWWWWWWWWWWWWWW", 60, '|');
		assertEquals("WWWWWWWWWWWWWWWWWWWW", word.replace("|", ""));
		assertTrue(word.indexOf('|') < word.length() - 1);
	}

	@Test
	public void drawWrappedSkipsAboveAndStopsBelow()
	{
		Image img = Image.createImage(128, 128);
		int line = CatCanvas.font.getLineHeight();
		// 'a|b|c|d' draws three lines from y 10, because d has no closing '|', and returns the y
		// just below the last line.
		assertEquals(10 + 3 * line, CatCanvas.drawWrapped(img.getGraphics(), "a|b|c|d", 64, 10, 0, 128));
		assertTrue(Phone.text(img, 0, 10 + 2 * line, 128, line));
		assertFalse(Phone.text(img, 0, 10 + 3 * line, 128, line));
		// A line that starts above the fifth argument is skipped, and a sixth argument of 15 lets
		// only the first line, at y 10, be drawn.
		assertEquals(10 + line, CatCanvas.drawWrapped(img.getGraphics(), "a|b|c|", 64, 10, 0, 15));
		img = Image.createImage(128, 128);
		CatCanvas.drawWrapped(img.getGraphics(), "a|b|", 64, 0, line + 1, 128);
		assertFalse(Phone.text(img, 0, 0, 128, line));
		assertTrue(Phone.text(img, 0, line, 128, line));
	}

	@Test
	public void encodeScoreLayout()
	{
		// XOR with the code of 0, whose plain form is 10000000, removes the key and leaves the
		// plain form, which starts with the digit count: 3 for 123, 7 for 1234567.
		int key = Integer.parseInt(Phone.canvas.encodeScore(0)) ^ 10000000;
		assertEquals(31321123, Integer.parseInt(Phone.canvas.encodeScore(123)) ^ key);
		assertEquals(71234567, Integer.parseInt(Phone.canvas.encodeScore(1234567)) ^ key);
	}
}
