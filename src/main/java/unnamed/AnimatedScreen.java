package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tm.Resources;

/**
 * The main mix screen (Resources.primaryScreen): the title and the sprites of the downloaded data
 * above the four parts' sounds. A row opens that part's sounds; Tempo steps the tempo, '*' makes a
 * new random mix, '#' plays the mix, and Advanced chooses the phone the mix is made for.
 */
public final class AnimatedScreen extends ListScreen
{
	/** The demo's buy text, from the server's settings reply. */
	public static String buyExitText = null;

	private ChoiceScreen phones;
	private Vector sprites = new Vector();
	private Vector images = new Vector();

	public AnimatedScreen(Resources app)
	{
		super(app, null);
		phones = new ChoiceScreen(app, "Select Phone", app.phoneNames, 0);
		phones.owner = this;
		showTempoCommand();
		showMainCommand();
	}

	public final void showNotify()
	{
		startTimer(200);
	}

	public final void hideNotify()
	{
		stopTimer();
	}

	public final void loadItems()
	{
		setItems(app.packManager.getSelectedDisplayNames());
	}

	/**
	 * Each entry of the data is an 11-byte header, its first four bytes the length of the PNG
	 * that follows; the entries' sprites stand one under another below the title.
	 */
	public final void drawContent(Graphics g)
	{
		drawBackground(g);
		drawTitle(Resources.serverTitle, 4, g);
		byte[] data = app.activeData;
		int y = 6 + Resources.titleStyle.lineHeight;
		for (int offset = 0, i = 0; data != null && offset + 11 <= data.length; i++)
		{
			int length = (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8
					| (data[offset + 3] & 255);
			if (i == images.size())
				images.addElement(Image.createImage(data, offset + 11, length));
			AnimatedSprite sprite = AnimatedSprite.obtain(sprites, offset, data, offset, (byte) 1);
			sprite.posY = y;
			sprite.update();
			sprite.draw(g, (Image) images.elementAt(i));
			y += sprite.frameHeight;
			offset += 11 + length;
		}
	}

	public final void onSelect(int index)
	{
		app.packManager.setCurrentPart(index);
		Resources.secondaryScreen.loadItems();
		app.show(Resources.secondaryScreen);
	}

	public final void onTempo()
	{
		app.packManager.toggleTempo();
		deferRepaint();
	}

	public final void onDigit(int digit)
	{
		if (digit == 11)
		{
			app.packManager.randomizeAll();
			loadItems();
			deferRepaint();
		}
		else if (digit == 12)
			app.applySettings();
	}

	public final void onAdvanced()
	{
		app.show(phones);
	}

	/** From the phone choice: its value ends the mix URL from now on. */
	public final void activate()
	{
		if (Resources.currentScreen != phones)
			super.activate();
		else
		{
			Resources.urlSuffix = phones.chosenValue;
			app.showMainScreen();
		}
	}

	public final void onBack()
	{
		if (Resources.currentScreen == phones)
			app.showMainScreen();
		else
			app.showMenu();
	}
}
