package unnamed;

/**
 * The download that Network is reading: the bytes read so far of the length the server gave.
 */
public final class Progress
{
	static int read = 0;
	static int length = 0;

	/** 0 to 100; 0 while the length is unknown. */
	public static int percent()
	{
		if (length <= 0)
			return 0;
		return (int) ((long) read * 100 / length);
	}
}
