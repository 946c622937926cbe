package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font and a colour that text is measured and drawn in.
 */
public final class TextStyle
{
	public int lineHeight;
	private Font font;
	private int color;

	public TextStyle(Font font, int color)
	{
		this.font = font;
		this.color = color;
		this.lineHeight = font.getHeight();
	}

	public final int measure(String text)
	{
		return font.stringWidth(text);
	}

	public final void draw(Graphics g, String text, int x, int y, int anchor)
	{
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}
}
