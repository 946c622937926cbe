package com.sprintpcs.media;

/**
 * Stand-in for the handset's audio API, which this machine lacks: a sound held as the bytes of a
 * WAV file.
 */
public final class Clip
{
	private final byte[] data;

	public Clip(byte[] data)
	{
		this.data = data;
	}

	/** The playing time that the WAV header gives: data size (offset 40) over byte rate (28). */
	long lengthMillis()
	{
		return littleEndian(40) * 1000L / littleEndian(28);
	}

	private long littleEndian(int offset)
	{
		return (data[offset] & 255) | (data[offset + 1] & 255) << 8 | (data[offset + 2] & 255) << 16
				| (long) (data[offset + 3] & 255) << 24;
	}
}
