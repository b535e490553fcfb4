/*
 * Loads a font file once into a list of characters, one width and x offset per glyph, and a PNG
 * strip, then measures and draws text by finding each character in that list and copying its slice
 * of the strip. Measuring and drawing use the same advance, the glyph width plus spacing. That is
 * why a string placed with stringWidth for HCENTER or RIGHT lands where drawString's loop puts its
 * glyphs.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//draws text from a strip of glyph images loaded from a font file
class BitmapFont
{
	//the font file: the characters held (writeUTF), the glyph height (byte), one width per
	//character (byte), then the length (int) and bytes of a png with the glyphs side by side
	String chars;
	int widths[], offsets[];
	Image strip;
	int height, spacing, row, lineSpacing;

	//spacing is added after every character, lineSpacing to the height of a line, and row picks
	//the row of glyphs in the strip, for files that hold the glyphs in several colours
	public BitmapFont(String file, int spacing, int row, int lineSpacing)
	{
		this.spacing = spacing;
		this.row = row;
		this.lineSpacing = lineSpacing;
		try {
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(file));
			chars = dis.readUTF();
			height = dis.readByte();
			widths = new int[chars.length()];
			offsets = new int[chars.length()];
			// Offsets are running sums of the widths: widths 3, 5 and 4 give offsets 0, 3 and 8,
			// the x where each glyph starts in a row of the strip.
			for(int i = 0, x = 0; i < widths.length; i++) {
				widths[i] = dis.readByte();
				offsets[i] = x;
				x += widths[i];
			}
			byte data[] = new byte[dis.readInt()];
			dis.readFully(data);
			dis.close();
			strip = Image.createImage(data, 0, data.length);
		} catch(Exception e) {
		}
	}

	public int getHeight()
	{
		return height;
	}

	public int getLineHeight()
	{
		return height + lineSpacing;
	}

	//width of the glyph with its spacing; 0 for characters the font lacks
	public int charWidth(char ch)
	{
		// indexOf returns the first match, so a character listed twice always uses its first
		// width.
		int i = chars.indexOf(ch);
		if(i < 0)
			return 0;
		return widths[i] + spacing;
	}

	public int stringWidth(String s)
	{
		int w = 0;
		for(int i = 0; i < s.length(); i++)
			w += charWidth(s.charAt(i));
		return w;
	}

	//moves y up by the height for a BOTTOM anchor
	final int top(int y, int anchor)
	{
		// Only BOTTOM moves y; every other vertical anchor is drawn as TOP.
		if((anchor & Graphics.BOTTOM) != 0)
			return y - height;
		return y;
	}

	//draws glyph i with its top left at x, y
	final void drawGlyph(Graphics g, int i, int x, int y)
	{
		// The source y is row * height, so row 1 takes the second band of the strip; all rows
		// share the first row's offsets and widths.
		g.drawRegion(strip, offsets[i], row * height, widths[i], height, 0, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void drawChar(Graphics g, char ch, int x, int y, int anchor)
	{
		int i = chars.indexOf(ch);
		if(i < 0)
			return;
		if((anchor & Graphics.HCENTER) != 0)
			x -= widths[i] / 2;
		else if((anchor & Graphics.RIGHT) != 0)
			x -= widths[i];
		drawGlyph(g, i, x, top(y, anchor));
	}

	public void drawString(Graphics g, String s, int x, int y, int anchor)
	{
		// stringWidth also counts the spacing after the last character, so that trailing gap is
		// part of the centring and right alignment.
		if((anchor & Graphics.HCENTER) != 0)
			x -= stringWidth(s) / 2;
		else if((anchor & Graphics.RIGHT) != 0)
			x -= stringWidth(s);
		y = top(y, anchor);
		//one lookup a character for both the glyph and the advance
		for(int c = 0; c < s.length(); c++) {
			int i = chars.indexOf(s.charAt(c));
			if(i >= 0) {
				drawGlyph(g, i, x, y);
				x += widths[i] + spacing;
			}
		}
	}

	public void drawNumber(Graphics g, int n, int x, int y, int anchor)
	{
		// A negative number gets a leading '-', which is drawn only if the font's chars hold it.
		drawString(g, "" + n, x, y, anchor);
	}
}
