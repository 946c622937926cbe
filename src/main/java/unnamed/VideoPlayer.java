package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Plays one video at a time on its own thread through the shared static player. state is 0 when
 * stopped, 1 after a successful start and 2 once the display is placed. isReady holds only at 1.
 */
public final class VideoPlayer implements Runnable
{
	public static VideoPlayer current = null;
	public static int width = 100, height = 100;
	public String locator = "";
	public Object displayTarget = null;
	public boolean cancelled = false;
	public static int state = 0;
	
	public static Player player;
	public static VideoControl videoControl;
	
	private VideoPlayer(String locator, Object displayTarget)
	{
		this.locator = locator;
        this.displayTarget = displayTarget;
	}

	public void run()
	{
		// stop() waits until the player has started and its display is placed. The display is
		// placed only when startPlayer succeeded; an exception while placing it is swallowed and
		// state stays 1.
		synchronized (VideoPlayer.class)
		{
			if (startPlayer(locator, displayTarget, this))
				applyDisplay(0, width, height);
		}
	}
	
	public final static boolean isReady()
	{
		if (state == 1)
			return true;
		return false;
	}
	
	public final static synchronized void stop()
	{
		if (player != null)
		{
			try
			{
				videoControl.setVisible(false);
				player.stop();
				player.deallocate();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		state = 0;
		if (current != null)
		{
			// Lets a thread still starting up see the stop and skip display setup.
			current.cancelled = true;
			current = null;
		}
		player = null;
	}
	
	private static void applyDisplay(int offset, int width, int height)
	{
		try
		{
			// offset is used for both x and y.
			videoControl.setDisplayLocation(offset, offset);
			videoControl.setDisplaySize(width, height);
			videoControl.setVisible(true);
			state = 2;
		}
		catch (Exception e)
		{
		}
	}
	
	public static void play(String locator, Object displayTarget)
	{
		current = new VideoPlayer(locator, displayTarget);
		(new Thread(current)).start();
	}
	
	private static boolean startPlayer(String locator, Object displayTarget, VideoPlayer playerState)
	{
		boolean result = true;
	    try
	    {
			player = Manager.createPlayer(locator);
			player.realize();
			videoControl = (VideoControl) player.getControl("VideoControl");
			if ((playerState != null) && playerState.cancelled || (videoControl == null))
			{
				result = false;
				return result;
			}
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, displayTarget);
			videoControl.setDisplayFullScreen(false);
			player.start();
	    }
	    catch (Exception e)
	    {
	    	result = false;
	    }
	    finally
	    {
	    	if (result)
	    		state = 1;
	    	else if (player != null)
	    	{
	    		// A player that did not start is released.
	    		player.close();
	    		player = null;
	    	}
	    }
		return result;
	}
}
