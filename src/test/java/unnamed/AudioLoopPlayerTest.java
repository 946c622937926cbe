/*
 * Checks which player events AudioLoopPlayer counts as finished loops, and how playClip uses up
 * the pending count. Its fields are static, so each test sets the flags it relies on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import tm.Resources;

/** Which player events count as a finished loop; while a clip is being played each one is counted. */
public class AudioLoopPlayerTest
{
	@Test
	public void eventsThatEndALoopCountOnlyWhileRepeating()
	{
		AudioLoopPlayer listener = new AudioLoopPlayer();
		AudioLoopPlayer.playing = true;
		AudioLoopPlayer.autoRepeat = true;
		// Each assertion checks the running total after all the events before it.
		listener.playerUpdate(3, null);
		assertEquals(2, AudioLoopPlayer.loopCount);
		listener.playerUpdate(2, null);
		listener.playerUpdate(7, null);
		assertEquals(2, AudioLoopPlayer.loopCount);
		listener.playerUpdate(1, null);
		assertEquals(3, AudioLoopPlayer.loopCount);

		// Remapping changes which events count, and the flag stays set after this test.
		Resources.remapPlayerEvents = true;
		listener.playerUpdate(5, null);
		assertEquals(3, AudioLoopPlayer.loopCount);
		listener.playerUpdate(4, null);
		assertEquals(5, AudioLoopPlayer.loopCount);

		AudioLoopPlayer.autoRepeat = false;
		listener.playerUpdate(6, null);
		assertEquals(5, AudioLoopPlayer.loopCount);
	}

	@Test
	public void playClipStopsOnceForEachPendingLoop()
	{
		AudioLoopPlayer.autoRepeat = true;
		// One playClip call uses up both pending loops while repeat is on, even with no clip.
		AudioLoopPlayer.loopCount = 2;
		AudioLoopPlayer.playClip(null);
		assertEquals(0, AudioLoopPlayer.loopCount);
	}
}
