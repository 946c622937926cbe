package com.sprintpcs.media;

/**
 * Stand-in for the handset's audio API, which this machine lacks: the listener that Player tells
 * of its events (2 when a clip starts, 1 when it has played through).
 */
public interface PlayerListener
{
	void playerUpdate(int event, Object eventData);
}
