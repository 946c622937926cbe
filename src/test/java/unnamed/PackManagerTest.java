/*
 * Each test builds a fresh PackManager on the shared app and loads the fixed pack text below
 * through pendingData and reload(). @BeforeClass first waits for the app's own pack load.
 * urlSuffix is cleared before every test because one test sets it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import tm.Resources;

/** Pack data: "A: One" and "A: Two" share group 1; "B" gives only its name; "A: One" comes twice. */
public class PackManagerTest
{
	static Resources app;
	PackManager packs;

	@BeforeClass
	public static void start() throws Exception
	{
		app = Emulator.start();
		Emulator.await(() -> PackManager.loaded);
	}

	@Before
	public void load()
	{
		packs = new PackManager(app);
		// Each pack is a tab-separated line (name, tempo, group, then optional fields) followed by
		// four lines of sounds. The first line of pack 0 lists two sounds, a1 and a2.
		packs.pendingData = "header\nA: One\t360\t1\t0\t5\t2\na1\ta2\nb1\nc1\nd1\nA: One\t480\t2\nm1\nn1\no1\np1\n"
				+ "B\ne1\nf1\ng1\nh1\nA: Two\t600\t1\ni1\nj1\nk1\nl1\n";
		packs.reload();
		Resources.urlSuffix = "";
	}

	@Test
	public void missingHeaderFieldsTakeTheirDefaults() throws Exception
	{
		// Pack 1 gives only tempo 480 and group 2. It comes out enabled, with limit 0 and locked,
		// and has no sibling because no other pack has group 2.
		packs.selectPack(1);
		assertEquals(480, packs.tempo);
		assertTrue(packs.isPackEnabled());
		assertEquals(0, packs.getCurrentLimit());
		assertTrue(packs.isCurrentLocked());
		assertFalse(packs.hasGroupSibling());
		// Pack 0's fields 0, 5, 2 make it disabled with limit 5. It shares group 1 with "A: Two".
		packs.selectPack(0);
		assertEquals(360, packs.tempo);
		assertFalse(packs.isPackEnabled());
		assertEquals(5, packs.getCurrentLimit());
		assertTrue(packs.hasGroupSibling());
	}

	@Test
	public void aPackUnlocksAtItsMaxLevel() throws Exception
	{
		packs.selectPack(0);
		// Pack 0's last field is 2: with app.limits[0] at 2 it is unlocked, at 1 locked.
		app.limits[0] = 2;
		assertFalse(packs.isCurrentLocked());
		app.limits[0] = 1;
		assertTrue(packs.isCurrentLocked());
	}

	@Test
	public void subItemsListEachRunOfAStyleOnceAndARepeatedNameOnce()
	{
		// With null, the style before ':' is listed once per run: A, A, B, A gives A, B, A. "B"
		// has no name after a colon, so it gives null.
		assertArrayEquals(new String[] { "A", "B", "A" }, packs.getSubItems(null));
		assertArrayEquals(new String[] { "One", "Two" }, packs.getSubItems("A"));
		assertNull(packs.getSubItems("B"));
	}

	@Test
	public void selectPackClampsToTheLastPackAndTakesARandomOneBelowZero() throws Exception
	{
		// Index 9 is past the last of four packs, so it clamps to index 3, "A: Two".
		packs.selectPack(9);
		assertEquals("A: Two", packs.getCurrentPackName());
		assertEquals(600, packs.tempo);
		packs.selectPack(-1);
		assertEquals(packs.getCurrentPackName().equals("A: One") ? 5 : 0, packs.getCurrentLimit());
	}

	@Test
	public void applySelectionCountsMissesOrFourWhenNothingMatches()
	{
		// "zz" is the only miss; null and "< EMPTY >" are not counted. a2 is the second sound on
		// its line, hence level 2, and "720" gives fastestTempo.
		assertEquals(1, packs.applySelection("720", "a2", "zz", null, "< EMPTY >"));
		assertArrayEquals(new String[] { "a2", null, null, null }, packs.selectedNames);
		assertEquals(2, packs.getCurrentPartLevel());
		assertEquals(PackManager.fastestTempo, packs.tempo);
		// Every named sound misses, so the result is 4; "fast" resets the tempo to baseTempo.
		assertEquals(4, packs.applySelection("fast", "zz", null, null, null));
		assertEquals(PackManager.baseTempo, packs.tempo);
		assertTrue(packs.isSelectionEmpty());
		assertNull(packs.getSelectionUrl());
	}

	@Test
	public void theMixUrlIsCacheableOnlyWhenOnePackGivesEverySound()
	{
		// a1 and b1 both come from pack 0, so the path gets "cacheable/". j1 comes from "A: Two",
		// so the second URL does not.
		packs.applySelection("480", "a1", "b1", null, null);
		Resources.urlSuffix = "?large";
		assertEquals("http://" + Network.host + "/ymix/cacheable/480/a1Drums/b1Bass?large", packs.getSelectionUrl());
		packs.applySelection("480", "a1", "j1", null, null);
		assertEquals("http://" + Network.host + "/ymix/480/a1Drums/j1Bass?large", packs.getSelectionUrl());
	}
}
