/*
 * Checks ListScreen key handling and BaseCanvas busy and idle bookkeeping. Anonymous subclasses
 * record their callbacks in the instance fields digit and idleCalls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import tm.Resources;

/** The key and repaint rules that every screen rests on. */
public class ScreensTest
{
	static Resources app;
	int digit = -1;
	int idleCalls = 0;

	@BeforeClass
	public static void start() throws Exception
	{
		app = Emulator.start();
	}

	@Test
	public void listKeysWrapAroundAndPassDigits()
	{
		ListScreen list = new ListScreen(app, new String[] { "a", "b", "c" })
		{
			public void onDigit(int d)
			{
				digit = d;
			}

			/** A handset whose down key has a code of its own. */
			public int getGameAction(int keyCode)
			{
				return keyCode == -60 ? DOWN : super.getGameAction(keyCode);
			}
		};
		// Keys -1, 6 and 1 move a three-item selection from 0 to 2, then to 0, then back to 2,
		// wrapping at both ends. A handled key returns 1.
		assertEquals(1, list.handleKey(-1));
		assertEquals(2, list.selectedIndex);
		list.handleKey(6);
		assertEquals(0, list.selectedIndex);
		list.handleKey(1);
		assertEquals(2, list.selectedIndex);
		assertEquals(1, list.handleKey(-60));
		assertEquals(0, list.selectedIndex);
		// '*' and '#' reach onDigit as 11 and 12, and digit characters as their value.
		list.handleKey('*');
		assertEquals(11, digit);
		list.handleKey('#');
		assertEquals(12, digit);
		list.handleKey('7');
		assertEquals(7, digit);
		// Key 99 maps to no action, so the result is 0.
		assertEquals(0, list.handleKey(99));
		// setItems puts the selection back at 0.
		list.setItems(new String[] { "x" });
		assertEquals(0, list.selectedIndex);
	}

	@Test
	public void busyBracketsMergeRepaintsAndIdleCanvasesDeactivate()
	{
		BaseCanvas canvas = new ListScreen(app, null)
		{
			public void onIdle()
			{
				idleCalls++;
			}
		};
		// Busy brackets nest. Repaints deferred inside them stay counted until the outer endBusy
		// brings the depth to zero: both are still pending after the first endBusy and are cleared
		// after the second.
		canvas.beginBusy();
		canvas.beginBusy();
		canvas.deferRepaint();
		canvas.deferRepaint();
		canvas.endBusy();
		assertEquals(2, canvas.pendingRepaints);
		canvas.endBusy();
		assertEquals(0, canvas.pendingRepaints);

		canvas.setActive(true);
		assertTrue(canvas.active && canvas.idleStart > 0);
		// Moving idleStart back past idleTimeoutMs makes checkIdle call onIdle once and reset
		// idleStart to 0.
		canvas.idleStart -= Resources.idleTimeoutMs + 1;
		canvas.checkIdle();
		assertEquals(1, idleCalls);
		assertEquals(0, canvas.idleStart);

		// markActivity deactivates the canvas. Once lastActivity is more than 500 ms old,
		// checkIdle clears it to 0.
		canvas.markActivity();
		assertFalse(canvas.active);
		canvas.lastActivity -= 501;
		canvas.checkIdle();
		assertEquals(0, canvas.lastActivity);
	}
}
