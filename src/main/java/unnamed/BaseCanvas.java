/*
 * An abstract MIDP canvas that the screens build on. A Timer chain calls refresh() every
 * timerDelay ms. paint() double-buffers through an off-screen image when the platform does not.
 * The show* methods keep one command in each of two soft-key slots, backCommand and selectCommand,
 * and commandAction routes presses to empty hook methods that subclasses override. busyDepth and
 * pendingRepaints merge repaints requested inside a busy section into one. lastActivity, idleStart
 * and setActive track user activity and idle time.
 */
package unnamed;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tm.Resources;

public abstract class BaseCanvas extends Canvas implements CommandListener
{
	/**
	 * The Timer now running, or null once stopped; scheduled tasks compare against it to end their
	 * chain.
	 */
	private Timer timer = null;
	public int timerDelay = 500;
	public Settings settings = new Settings();
	private Image backBuffer = null;
	private Graphics backGraphics = null;
	private Command backCommand = null;
	private Command selectCommand = null;
	/**
	 * Shared by all instances; the first constructor creates it.
	 */
	public static Command doneCommand = null;
	public boolean active = false;
	/**
	 * Millisecond timestamp set by markActivity; 0 means no activity is waiting for checkIdle.
	 */
	public long lastActivity = 0;
	/**
	 * Multiplies the 500 ms activity window in checkIdle: factor 3 gives 1500 ms.
	 */
	public int idleFactor = 1;
	/**
	 * Set to the current time by setActive(true); 0 turns off the idle timeout.
	 */
	public long idleStart = 0;
	public Resources app = null;
	public static String advancedLabel = "Advanced";
	/**
	 * Nesting count of beginBusy calls; while above zero, deferRepaint only counts requests in
	 * pendingRepaints.
	 */
	public int busyDepth = 0;
	public int pendingRepaints = 0;
	
	public BaseCanvas(Resources r)
	{
		app = r;
		setCommandListener(this);
		if (doneCommand == null)
			doneCommand = new Command("Done", Command.OK, 1);
	}
	
	public abstract void refresh();

	/**
	 * Any earlier timer is stopped first, so only one refresh chain runs; being synchronized, this
	 * can't interleave with a task's ownership check.
	 */
	public final synchronized void startTimer(int delay) {
		if (timer != null)
			stopTimer();
		timer = new Timer();
		timerDelay = delay;
		scheduleTask();
	}

	// One-shot task that re-arms itself before each refresh
	private void scheduleTask() {
		final Timer owner = timer;
		TimerTask task = new TimerTask() {
			public void run()
			{
				// The next run is queued timerDelay ms after this one starts. A refresh slower
				// than that is followed at once by the next, because one Timer thread runs them in
				// turn. A task of a timer that was stopped or replaced ends its chain.
				synchronized (BaseCanvas.this)
				{
					if (timer != owner)
						return;
					BaseCanvas.this.scheduleTask();
				}
				refresh();
			}
		};

		owner.schedule(task, timerDelay);
	}

	/**
	 * cancel() drops queued tasks, and nulling the field makes a task already running fail its
	 * owner check.
	 */
	public final synchronized void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public final void requestRepaint() {
		repaint();
	}

	public void paint(Graphics g)
	{
		int width = getWidth();
		int height = getHeight();
		
		// The platform already buffers, so the screen is drawn straight to g.
		if (isDoubleBuffered())
		{
			paintScreen(g);
		}
		else
		{
			// The back buffer is made at the canvas size on the first unbuffered paint and reused
			// afterwards.
			if (backBuffer == null)
			{
				backBuffer = Image.createImage(getWidth(), getHeight());
				backGraphics = backBuffer.getGraphics();
			}
			
			paintScreen(backGraphics);
			g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
	}

	public static void drawImage(Graphics gc, Image i, int sx, int sy, int a)
	{
		if (i != null)
			gc.drawImage(i, sx, sy, a);
	}
  
	/**
	 * The image is a horizontal strip of the given number of equal frames, and frame counts from 0.
	 * Example: 120 px wide with frames=4 gives fw=30, so frame 2 starts at x=60.
	 */
	public static void drawFrame(Graphics gc, Image i, int sx, int sy, int frame, int frames, int a)
	{
		if (i != null)
		{
			 // frames must be positive; 0 makes this division throw ArithmeticException.
			 int fw = i.getWidth() / frames;
			 gc.drawRegion(i, fw * frame, 0, fw, i.getHeight(), 0, sx, sy, a);
		}
	}
 
	/**
	 * Any exception from drawRegion, such as a region lying outside the image, is swallowed and
	 * nothing is drawn.
	 */
	public static void drawRegionSafe(Graphics gc, Image i, int x, int y, int w, int h, int tx, int ty, int a)
	{
		try
		{
			if (i != null)
				gc.drawRegion(i, x, y, w, h, 0, tx, ty, a);
		}
		catch (Exception e)
		{
			return;
		}
	}
 
	public final void drawBackground(Graphics g)
	{
		if (Resources.backgroundImage != null)
			BaseCanvas.drawImage(g, Resources.backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		else
		{
			// With no background image loaded, the whole canvas gets a solid fill.
			g.setColor(141, 175, 207);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	public abstract int paintScreen(Graphics g);

	/**
	 * Each show* method removes the command held in its slot before adding the new one, so the
	 * slot keeps at most one of its own commands at a time.
	 */
	public final void showBackCommand()
	{
		if (backCommand != null)
			removeCommand(backCommand);
		backCommand = new Command("Back", Command.EXIT, 1);
		addCommand(backCommand);
	}

	public final void showCancelCommand()
	{
		if (backCommand != null)
			removeCommand(backCommand);
		backCommand = new Command("Cancel", Command.CANCEL, 1);
		addCommand(backCommand);
	}

	public final void showSelectCommand()
	{
		if (selectCommand != null)
			removeCommand(selectCommand);
		// A blank label keeps the soft key but shows no text.
		if (Resources.noLabels)
			selectCommand = new Command(" ", Command.OK, 0);
		else
			selectCommand = new Command("Select", Command.OK, 0);
		addCommand(selectCommand);
	}

	public final void showOkCommand()
	{
		if (selectCommand != null)
			removeCommand(selectCommand);
		if (Resources.noLabels)
			selectCommand = new Command(" ", Command.OK, 0);
		else
			selectCommand = new Command("Ok", Command.OK, 0);
		addCommand(selectCommand);
	}

	/**
	 * Places the advancedLabel command in the back slot: type OK with altSoftKeys, otherwise
	 * CANCEL, and blank under noLabels only in the second case.
	 */
	public final void showMainCommand()
	{
		if (Resources.altSoftKeys)
		{
			if (backCommand != null)
				removeCommand(backCommand);
			backCommand = new Command(advancedLabel, Command.OK, 0);
		}
		else
		{
			if (backCommand != null)
				removeCommand(backCommand);
			if (Resources.noLabels)
				backCommand = new Command(" ", Command.CANCEL, 0);
			else
				backCommand = new Command(advancedLabel, Command.CANCEL, 0);
		}
		addCommand(backCommand);
	}

	public final void showTempoCommand()
	{
		if (selectCommand != null)
			removeCommand(selectCommand);
		String caption = "Tempo";
		if (Resources.altSoftKeys)
		{
			if (Resources.tempoAtLeft)
				selectCommand = new Command(caption, Command.SCREEN, 0);
			else
				selectCommand = new Command(caption, Command.CANCEL, 0);
			addCommand(selectCommand);
		}
		else
			selectCommand = new Command(caption, Command.OK, 0);
		addCommand(selectCommand);
	}
	
	/**
	 * These empty hooks are reached from commandAction and handleKey; subclasses override the ones
	 * they need.
	 */
	public void onSave ()
	{
		
	}
	
	public void onBack ()
	{
		
	}
	
	public void activate ()
	{
		
	}
	
	public void onExit ()
	{
		
	}

	public void onCancel ()
	{
		
	}
	
	public void onAdvanced ()
	{
		
	}
	
	public void onTempo ()
	{
		
	}
	
	public void keyPressed(int keyCode)
	{
		handleKey(keyCode);
	}
	
	/**
	 * Key codes -8, 255 and 80 act as back. Returns 1 when the key was handled and 0 otherwise, so
	 * an override can call this first and read the result.
	 */
	public int handleKey(int keyCode)
	{
		if (keyCode == -8 || keyCode == 255 || keyCode == 80)
		{
			onBack();
			// deferRepaint, not repaint, so that inside a busy section the request is only
			// counted.
			deferRepaint();
			return 1;
		}
		return 0;
	}

	/**
	 * Checks run in order: command type STOP, then labels Save, advancedLabel, Tempo, OK or Done,
	 * New Mix, which is ignored, and last the identity of the two slot commands.
	 */
	public void commandAction(Command c, Displayable d)
	{
		if (c.getCommandType() == Command.STOP)
		{
			onExit();
			return;
		}
		else if ((c.getLabel() == "Save"))
		{
			onSave();
			return;
		}
		else if ((c.getLabel() == advancedLabel))
		{
			onAdvanced();
			return;
		}
		else if ((c.getLabel() == "Tempo"))
		{
			onTempo();
			return;
		}
		else if ((c.getLabel() == "OK") || (c.getLabel() == "Done"))
			activate();
		else if ((c.getLabel() == "New Mix"))
		{
			return;
		}
		else
		{
			if (c == backCommand)
			{
				// On this screen state with tempoAtLeft, back runs onBack at once, outside a busy
				// section.
				if (Resources.tempoAtLeft && (Resources.currentStateId == app.appStateId))
				{
					onBack();
					return;
				}
				else
				{
					// Repaints asked for by onCancel or onBack pile up here and are issued once,
					// by endBusy.
					beginBusy();
					if (c.getLabel() == "Cancel")
						onCancel();
					else
						onBack();
					endBusy();
				}
			}
			else if (c == selectCommand)
			{
				activate();
				return;
			}
		}
	}

	/**
	 * resetIdle then clears idleStart and makes the canvas inactive.
	 */
	public final void markActivity()
	{
		lastActivity = new Date().getTime();
		resetIdle();
	}

	public final boolean checkIdle()
	{
	   long d,ts;
		if (checkIdleTimeout())
			return true;
		if (lastActivity > 0)
		{
			ts = new Date().getTime();
			d = ts - lastActivity;
			// With idleFactor 1, input 600 ms ago gives d=600 > 500, so lastInputTime is stamped,
			// lastActivity is cleared so this fires once, and the canvas becomes inactive.
			if (d > idleFactor * 500)
			{
				Resources.lastInputTime = new Date().getTime();
				lastActivity = 0;
				setActive(false);
			}
		}
		return false;
	}
   
	public void onIdle()
	{
		
	}
	   
	/**
	 * Calls onIdle once idleStart is older than Resources.idleTimeoutMs, then clears idleStart so it
	 * stays quiet until setActive(true).
	 */
	final public boolean checkIdleTimeout()
	{
	   long d,ts;
		if (idleStart > 0)
		{
			ts = new Date().getTime();
			d = ts - idleStart;
			if (d > Resources.idleTimeoutMs)
			{
				onIdle();
				idleStart = 0;
				return false;
			}
		}
		return false;
	}
 
	public final void resetIdle()
	{
		idleStart = 0;
		setActive(false);
	}
   
	/**
	 * Both checks return a constant true.
	 */
	public static boolean isEnabled()
	{
		return true;
	}
   
	public static boolean isAvailable()
	{
		return true;
	}

	/**
	 * true stamps idleStart to start the idle timeout and clears lastActivity; false zeroes
	 * idleStart. The repaint is then serviced at once unless a busy section is counting it.
	 */
	public final void setActive(boolean newValue)
	{
		active = newValue;
		if (newValue)
			lastActivity = 0;
		idleStart = newValue ? new Date().getTime() : 0;
		deferRepaint();
		flushRepaints();
	}
	
	public final void beginBusy()
	{
		busyDepth++;
	}
	
	/**
	 * Calls must pair with beginBusy; only the outermost endBusy issues a single repaint, and only
	 * if any were deferred.
	 */
	public final void endBusy()
	{
		busyDepth--;
		if ((busyDepth == 0) && (pendingRepaints > 0))
		{
			pendingRepaints = 0;
			repaint();
		}
	}
	
	public final void deferRepaint()
	{
		if (busyDepth > 0)
			pendingRepaints++;
		else
			repaint();
	}
	
	/**
	 * serviceRepaints makes any queued repaint paint before this returns.
	 */
	public final void flushRepaints()
	{
		serviceRepaints();
	}
   
	public final void removeCommands()
	{
		if (backCommand != null)
			removeCommand(backCommand);
		if (selectCommand != null)
			removeCommand(selectCommand);
	}
	
	/**
	 * Draws only when the overlay is on and its image is loaded: the clip is reset to the full
	 * canvas, an 8 px black strip is filled across the top and the image goes at the origin.
	 */
	public final void drawHeader (Graphics g)
	{
		if (Resources.showOverlay && (Resources.overlayImage != null))
		{
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), 8);
			drawImage(g, Resources.overlayImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
	}
}
