package com.sprintpcs.media;

/**
 * Stand-in for the handset's audio player, which this machine lacks. It plays nothing aloud: it
 * tells the listener 2 when a clip starts and 1 once the clip's length has passed; stop() ends the
 * clip and tells nothing.
 */
public final class Player
{
	private static PlayerListener listener;
	/** Counts the clips started and stopped, so that a stopped clip tells nothing more. */
	private static int current = 0;

	public static void addPlayerListener(PlayerListener playerListener)
	{
		listener = playerListener;
	}

	public static synchronized void stop()
	{
		current++;
	}

	public static void play(final Clip clip, int repeat)
	{
		final int id;
		synchronized (Player.class)
		{
			id = ++current;
		}
		new Thread()
		{
			public void run()
			{
				tell(id, 2, clip);
				try
				{
					Thread.sleep(clip.lengthMillis());
				}
				catch (InterruptedException e)
				{
				}
				tell(id, 1, clip);
			}
		}.start();
	}

	private static void tell(int id, int event, Clip clip)
	{
		PlayerListener playerListener = listener;
		if (id == current && playerListener != null)
			playerListener.playerUpdate(event, clip);
	}
}
