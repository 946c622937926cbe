/*
 * Checks how AnimatedSprite reads an 11-byte header, keeps sprites in a caller's cache, steps its
 * frames and scrolls. Each test builds its sprite from HEADER or from a copy with one byte
 * changed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;

public class AnimatedSpriteTest
{
	/** Kind 7, 4 frames repeated twice, no delay, a 320 x 32 strip. */
	static final byte[] HEADER = { 0, 0, 0, 0, 7, 0x42, 0x00, 0x01, 0x40, 0x00, 0x20 };

	@Test
	public void theHeaderGivesKindFramesAndSizeAndTheCacheKeepsTheSprite()
	{
		Vector cache = new Vector();
		AnimatedSprite sprite = AnimatedSprite.obtain(cache, 1, HEADER, 0, (byte) 0);
		assertEquals(7, sprite.kind);
		assertEquals(4, sprite.frameCount);
		assertEquals(320, sprite.frameWidth);
		assertEquals(32, sprite.frameHeight);
		// Byte 5 goes from 0x42 to 0x82 and the count goes from 4 to 8, so the frame count sits in
		// that byte's upper four bits.
		byte[] eight = HEADER.clone();
		eight[5] = (byte) 0x82;
		assertEquals(8, AnimatedSprite.obtain(cache, 2, eight, 0, (byte) 0).frameCount);
		// Key 1 is already cached, so the same sprite comes back even though no data is given.
		assertSame(sprite, AnimatedSprite.obtain(cache, 1, null, 0, (byte) 1));
	}

	@Test
	public void framesStopAtZeroOnceTheRepeatsAreUsedUp()
	{
		AnimatedSprite sprite = AnimatedSprite.obtain(new Vector(), 1, HEADER, 0, (byte) 0);
		// Four frames played twice: seven updates reach frame 3 of the second run, and after that
		// the frame holds at 0.
		for (int i = 0; i < 7; i++)
			sprite.update();
		assertEquals(3, sprite.frameIndex);
		sprite.update();
		sprite.update();
		assertEquals(0, sprite.frameIndex);
	}

	@Test
	public void aScrollingSpriteMovesFourPixelsAFrameAndWraps()
	{
		// Kind 1 scrolls; with the edge at 6, the first step reaches 4 and the next one, 8, wraps
		// to 0.
		AnimatedSprite.maxPosition = 6;
		AnimatedSprite sprite = AnimatedSprite.obtain(new Vector(), 1, HEADER, 0, (byte) 1);
		sprite.update();
		assertEquals(4, sprite.posX);
		sprite.update();
		assertEquals(0, sprite.posX);
	}

	@Test
	public void theDelayHoldsTheFrame()
	{
		byte[] slow = HEADER.clone();
		slow[6] = 0x25;
		AnimatedSprite sprite = AnimatedSprite.obtain(new Vector(), 1, slow, 0, (byte) 0);
		sprite.update();
		assertEquals(0, sprite.frameIndex);
	}
}
