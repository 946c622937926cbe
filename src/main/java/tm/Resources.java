package tm;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.AnimatedScreen;
import unnamed.AnimatedSprite;
import unnamed.AudioLoopPlayer;
import unnamed.ConnectionPinger;
import unnamed.DetailScreen;
import unnamed.Network;
import unnamed.PackManager;
import unnamed.SplashScreen;
import unnamed.SplashScreen2;
import unnamed.StyleScreen;
import unnamed.TextStyle;
import unnamed.Tokenizer;
import unnamed.Util;

/**
 * The MIDlet that the host starts from the JAD. The first startApp reads the JAD settings, loads
 * the images, creates the pack manager and the screens, and shows the splash screen; the screens
 * then move between each other through show, goBack and the show* calls.
 */
public final class Resources extends MIDlet
{
	public static Displayable currentScreen = null;
	public static StyleScreen homeScreen = null;
	public static StyleScreen styleScreen = null;
	public static AnimatedScreen primaryScreen = null;
	public static DetailScreen secondaryScreen = null;

	public static Image backgroundImage, overlayImage, overlay, splashBg, splashFrame, footer, progressBar;
	public static Image slowIcon, fastIcon, fastestIcon, startImage, frame0, frame1, frame2, frame3;
	public static Image anim1, anim2, anim3, anim4, anim5, bgTile, tileImage, logo, label, icon;
	public static TextStyle titleStyle = null;
	public static TextStyle[] textStyles = null;

	/** What the loading screen shows instead of its progress: the ready overlay, or a status line. */
	public static final class GameState
	{
		public boolean ready = false;
		public String statusText = null;
	}
	public static GameState gameState = new GameState();

	// handset flags from the JAD
	public static boolean noLabels, altSoftKeys, tempoAtLeft, showOverlay, autoApply, skipIntro;
	public static boolean remapPlayerEvents, demoMode;

	// values from the server's settings reply
	public static int pingInterval = 5000;
	public static String serverNotice = null;
	public static String serverTitle = null;
	public static int serverLimit = 0;
	public static String serverTag = null;

	/** The chosen phone's ending of the mix URL. */
	public static String urlSuffix = "";
	public static int currentStateId = 0;
	public static long lastInputTime = 0;
	public static long idleTimeoutMs = 30000;
	public static long lastTick = 0;
	public static boolean expired = false;
	public static boolean splashDone = false;

	/** limits[1] stays negative until the settings reply has loaded them; limits[0] is the user level. */
	public int[] limits = { -1, -1, -1, -1 };
	public boolean networkFailed = false;
	/** -1 when no action waits. */
	public int pendingAction = -1;
	public byte[] downloadedData = null;
	public byte[] activeData = null;
	public String endCycle = null;
	public String buyUrl = null;
	public String[] pendingSelection = null;
	public int appStateId = 0;
	public SplashScreen2 loadingScreen = null;
	public PackManager packManager = null;
	public String[] phoneNames;
	public int screenHeight;

	private String[] phoneValues;
	private String account = null;
	private Display display = null;
	private Displayable previousScreen = null;
	private ConnectionPinger pinger = null;

	protected void startApp()
	{
		if (display != null)
			return;
		display = Display.getDisplay(this);
		Network.host = getAppProperty("Server-Host");
		noLabels = flag("noLabels");
		altSoftKeys = flag("altSoftKeys");
		tempoAtLeft = flag("tempoAtLeft");
		showOverlay = flag("showOverlay");
		autoApply = flag("autoApply");
		skipIntro = flag("skipIntro");
		remapPlayerEvents = flag("remapPlayerEvents");
		demoMode = flag("demoMode");
		if (demoMode)
			endCycle = Util.readLicenseDate(this);

		// "Name=suffix,Name=suffix"
		Tokenizer phones = new Tokenizer(getAppProperty("Phones"), ",");
		phoneNames = new String[phones.countTokens()];
		phoneValues = new String[phoneNames.length];
		for (int i = 0; i < phoneNames.length; i++)
		{
			String phone = phones.nextToken();
			phoneNames[i] = phone.substring(0, phone.indexOf('='));
			phoneValues[i] = phone.substring(phone.indexOf('=') + 1);
		}

		backgroundImage = image("backgroundImage");
		overlayImage = image("overlayImage");
		overlay = image("overlay");
		splashBg = image("splashBg");
		splashFrame = image("splashFrame");
		footer = image("footer");
		progressBar = image("progressBar");
		slowIcon = image("slowIcon");
		fastIcon = image("fastIcon");
		fastestIcon = image("fastestIcon");
		startImage = image("startImage");
		frame0 = image("frame0");
		frame1 = image("frame1");
		frame2 = image("frame2");
		frame3 = image("frame3");
		anim1 = image("anim1");
		anim2 = image("anim2");
		anim3 = image("anim3");
		anim4 = image("anim4");
		anim5 = image("anim5");
		bgTile = image("bgTile");
		tileImage = image("tileImage");
		logo = image("logo");
		label = image("label");
		icon = image("icon");
		titleStyle = new TextStyle(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xFFFFFF);
		textStyles = new TextStyle[] { new TextStyle(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xFFFFFF) };

		AudioLoopPlayer.app = this;
		AudioLoopPlayer.setListenerEnabled(true);
		packManager = new PackManager(this);
		SplashScreen splash = new SplashScreen(this);
		homeScreen = styleScreen = new StyleScreen(this);
		loadingScreen = new SplashScreen2(this);
		primaryScreen = new AnimatedScreen(this);
		secondaryScreen = new DetailScreen(this);
		show(splash);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	private boolean flag(String name)
	{
		return "true".equals(getAppProperty(name));
	}

	/** The image of that name under /TM_IPOD/, or null where the app ships none. */
	private static Image image(String name)
	{
		try
		{
			return Image.createImage("/TM_IPOD/" + name + ".png");
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/** The loading screen is passed over as the screen before, so that back never returns to it. */
	public void show(Displayable screen)
	{
		if (currentScreen != loadingScreen)
			previousScreen = currentScreen;
		currentScreen = screen;
		display.setCurrent(screen);
	}

	public void goBack()
	{
		show(previousScreen);
	}

	public void showMenu()
	{
		styleScreen.loadItems();
		show(styleScreen);
	}

	public void showScreen(String name)
	{
		if (name.equals("style"))
			showMenu();
	}

	public void showMainScreen()
	{
		primaryScreen.loadItems();
		show(primaryScreen);
	}

	/** The settings reply loads the packs, and SplashScreen then shows the menu. */
	public void loadPacks()
	{
		loadingScreen.setActive(false);
		show(loadingScreen);
	}

	public void startup()
	{
		if (pinger == null)
			pinger = new ConnectionPinger(this);
	}

	public void tick(int timerVal)
	{
		AudioLoopPlayer.refreshCurrent();
	}

	/** Plays the current mix: the loading screen shows while the mix downloads. */
	public void applySettings()
	{
		if (packManager.isSelectionEmpty())
		{
			showMessage("Choose a sound for at least one part first.");
			return;
		}
		loadingScreen.setActive(true);
		show(loadingScreen);
		AudioLoopPlayer.startLoopPlayback(this, packManager.getSelectionUrl(), "account=" + Util.urlEncode(account));
	}

	public void showAlert(String title, String text)
	{
		final Alert alert = new Alert(title, text, null, null);
		alert.setTimeout(Alert.FOREVER);
		// Runs after the screen changes already asked for, which the display makes in turn.
		display.callSerially(new Runnable()
		{
			public void run()
			{
				display.setCurrent(alert, currentScreen);
			}
		});
	}

	public void showError(String text)
	{
		showAlert("Error", text);
	}

	public void showMessage(String text)
	{
		showAlert("Message", text);
	}

	public void showPage(String name)
	{
		if (name.equals("expired"))
		{
			Form page = new Form("Trial ended");
			page.append("The trial period of this application has ended.");
			show(page);
		}
	}

	public String getAccount()
	{
		return account;
	}

	public void setAccount(String account)
	{
		this.account = account;
	}

	public int getUserLevel()
	{
		return limits[0];
	}

	public String getChoiceValue(int index)
	{
		return phoneValues[index];
	}

	/** Scrolling sprites wrap at the screen's right edge. */
	public void setScreenWidth(int width)
	{
		AnimatedSprite.maxPosition = width;
	}

	public void setScreenHeight(int height)
	{
		screenHeight = height;
	}

	public static void log(String text)
	{
		System.out.println(text);
	}
}
