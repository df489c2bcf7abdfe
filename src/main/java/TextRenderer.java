import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font. The sheet path + ".png" holds the printable ASCII characters, 32 to 126, in equal
 * cells on one row; a cell is the sheet's width / 95 wide and its full height high.
 */
public class TextRenderer
{
	private Image sheet			= null;
	private int cellWidth		= 0;
	private int cellHeight		= 0;


	public TextRenderer(String path)
	{
		try {
			sheet				= Image.createImage(path + ".png");
			cellWidth			= sheet.getWidth() / 95;
			cellHeight			= sheet.getHeight();
		} catch (Exception e) {
			System.out.println("Unable to load font: " + path);
		}
	}


	public int getHeight() { return cellHeight; }


	public int stringWidth(String text) { return text.length() * cellWidth; }


	/**
	 * Draws each character from its cell through a clip inside the caller's clip, then puts the
	 * caller's clip back. Characters outside the sheet are left blank.
	 */
	public void drawString(Graphics g, String text, int x, int y)
	{
		var clipX			= g.getClipX();
		var clipY			= g.getClipY();
		var clipWidth		= g.getClipWidth();
		var clipHeight		= g.getClipHeight();

		for (var i = 0; i < text.length(); i++) {
			var cell		= text.charAt(i) - 32;
			if (sheet != null && cell > 0 && cell < 95) {
				g.setClip(clipX, clipY, clipWidth, clipHeight);
				g.clipRect(x, y, cellWidth, cellHeight);
				g.drawImage(sheet, x - (cell * cellWidth), y, Graphics.LEFT | Graphics.TOP);
			}
			x				+= cellWidth;
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}


	/**
	 * Draws the text wrapped to width, one line under another, and returns how many lines it took.
	 * The sheet's own colour is drawn; color is not applied.
	 */
	public int drawWrapped(Graphics g, String text, int x, int y, int color, int width)
	{
		var lines			= split("\n", wrap(text, width));
		for (var i = 0; i < lines.length; i++)
			drawString(g, lines[i], x, y + (i * cellHeight));

		return lines.length;
	}


	/**
	 * Puts "\n" between words so that each line fits width pixels. The text's own line breaks are
	 * kept, and a word wider than width gets a line of its own.
	 */
	public String wrap(String text, int width)
	{
		var result			= new StringBuffer();
		var paragraphs		= split("\n", text);
		for (var p = 0; p < paragraphs.length; p++) {
			if (p > 0)
				result.append('\n');

			var words		= split(" ", paragraphs[p]);
			var line		= "";
			for (var w = 0; w < words.length; w++) {
				if (line.length() == 0)
					line	= words[w];
				else if (stringWidth(line + " " + words[w]) <= width)
					line	+= " " + words[w];
				else {
					result.append(line).append('\n');
					line	= words[w];
				}
			}
			result.append(line);
		}
		return result.toString();
	}


	/**
	 * Splits text at every separator. Empty parts are kept, so "a\n\nb" gives three parts.
	 */
	public static String[] split(String separator, String text)
	{
		var parts			= new Vector();
		var start			= 0;
		var pos				= text.indexOf(separator);
		while (pos >= 0) {
			parts.addElement(text.substring(start, pos));
			start			= pos + separator.length();
			pos				= text.indexOf(separator, start);
		}
		parts.addElement(text.substring(start));

		var result			= new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
