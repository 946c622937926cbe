package unnamed;

import javax.microedition.lcdui.Graphics;

import tm.Resources;

/**
 * The loading screen (Resources.loadingScreen), shown while the packs load and while a mix
 * downloads. ListScreen draws it; it adds its message on top.
 */
public final class SplashScreen2 extends ListScreen
{
	public SplashScreen2(Resources app)
	{
		super(app, null);
	}

	public final void showNotify()
	{
		startTimer(250);
	}

	public final void hideNotify()
	{
		stopTimer();
	}

	public final int paintScreen(Graphics g)
	{
		int bottom = super.paintScreen(g);
		drawNetworkStatus(g);
		return bottom;
	}

	/** Returns to the screen shown before this one. */
	public final void dismiss()
	{
		app.goBack();
	}
}
