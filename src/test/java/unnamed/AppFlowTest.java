/*
 * Drives the app through Emulator as a user would, from the splash screen to payments, while
 * StandInServer logs each page that is asked for. The tests share one app and run in name order.
 * Each test starts where the last one left the screens, packs and selection, so none of them can
 * run alone.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.await;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.StandInServer;
import tm.Resources;

/** The app as a user goes through it, one step after another, against the stand-in server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppFlowTest
{
	static Resources app;
	static PackManager packs;

	@BeforeClass
	public static void start() throws Exception
	{
		app = Emulator.start();
		packs = app.packManager;
	}

	@Test
	public void a_splashSignsUpLoadsTheDataAndSettingsThenShowsTheMenu() throws Exception
	{
		// The splash screen signs up, then fetches the data and the settings, and only after that
		// shows the styles, so the first three pages in the log must come in that order.
		await(() -> Resources.currentScreen == Resources.styleScreen);
		assertEquals(Arrays.asList("DoUserSignup.php", "data.bin", "settings.txt"), StandInServer.log.subList(0, 3));
		assertEquals("1", app.getAccount());
		// limits[1] stays negative until the settings reply loads it, so 10 shows that the reply
		// was read.
		assertEquals(10, app.limits[1]);
		assertEquals("Ringtone Mixer", Resources.serverTitle);
		assertEquals(5, Resources.serverLimit);
		assertEquals("stand-in", Resources.serverTag);
		assertTrue(app.activeData.length > 11);
		assertArrayEquals(new String[] { "Rock", "Hip Hop", "Techno", "Classic" }, Resources.styleScreen.items);
	}

	@Test
	public void b_aStyleListsItsPacksAndAPackLeadsOnAsItsLevelSays() throws Exception
	{
		StyleScreen styles = Resources.styleScreen;
		// Selecting Rock lists its two packs, and the next key brings back all four styles.
		styles.handleKey(-5);
		assertArrayEquals(new String[] { "Garage", "Arena" }, styles.items);
		styles.handleKey(-8);
		assertEquals(4, styles.items.length);
		// Techno: Pulse has a max level that the user's level reaches: back to the style.
		styles.handleKey(-2);
		styles.handleKey(-2);
		styles.handleKey(-5);
		styles.handleKey(-5);
		assertEquals("Techno: Pulse", packs.getCurrentPackName());
		assertSame(styles, Resources.currentScreen);
		assertArrayEquals(new String[] { "Pulse" }, styles.items);
		styles.handleKey(-8);
		assertEquals(2, styles.selectedIndex);
		styles.handleKey(-1);
		styles.handleKey(-1);
		styles.handleKey(-5);
		// Clearing the log lets the count below see only the requests that this step causes.
		StandInServer.log.clear();
		Resources.autoApply = true; // a pack that leads on plays its mix once
		styles.handleKey(-5);
		Resources.autoApply = false;
		assertSame(Resources.primaryScreen, Resources.currentScreen);
		assertArrayEquals(new String[] { "GarageKick", "GarageBass", "GarageChords", "GarageRiff" }, Resources.primaryScreen.items);
		await(() -> StandInServer.log.contains("ymix/cacheable/480/GarageKickDrums/GarageBassBass/GarageChordsRhythm/GarageRiffLead"));
		// The pause gives a second mix request time to arrive, if one were sent, before exactly
		// one is counted.
		Thread.sleep(500);
		assertEquals(1, StandInServer.log.stream().filter(page -> page.startsWith("ymix/")).count());
	}

	@Test
	public void c_theMainScreenStepsTheTempoAndMakesRandomMixes()
	{
		AnimatedScreen main = Resources.primaryScreen;
		assertEquals(PackManager.baseTempo, packs.tempo);
		// Each Tempo command steps from base to fast, fastest, slow and back to base, so the later
		// tests start at the base tempo.
		for (int tempo : new int[] { PackManager.fastTempo, PackManager.fastestTempo, PackManager.slowTempo, PackManager.baseTempo })
		{
			main.commandAction(new Command("Tempo", Command.OK, 0), main);
			assertEquals(tempo, packs.tempo);
		}
		List<String> garage = Arrays.asList("< EMPTY >", "GarageKick", "GarageSnare", "GarageToms", "GarageBass", "GarageFuzzBass",
				"GarageChords", "GarageStrum", "GarageRiff", "GarageSolo");
		// The random mix shows at once and uses only the Garage pack's sounds or its empty entry.
		main.handleKey('*');
		assertArrayEquals(packs.getSelectedDisplayNames(), main.items);
		assertTrue(garage.containsAll(Arrays.asList(main.items)));
	}

	@Test
	public void d_aRowOpensItsPartsSoundsAndTheGroupsOtherPack()
	{
		AnimatedScreen main = Resources.primaryScreen;
		DetailScreen detail = Resources.secondaryScreen;
		// Row 1 is the bass part; its list starts with "No Bass" and selects the part's current
		// level.
		main.selectedIndex = 1;
		main.handleKey(-5);
		assertSame(detail, Resources.currentScreen);
		assertArrayEquals(new String[] { "No Bass", "1: GarageBass", "2: GarageFuzzBass" }, detail.items);
		assertEquals(packs.getCurrentPartLevel(), detail.selectedIndex);
		// One key moves to the group's other pack and the other key moves back. After moving on
		// again, item 2 puts Arena's second bass into row 1.
		detail.handleKey(-4);
		assertEquals("Rock: Arena", packs.getCurrentPackName());
		assertArrayEquals(new String[] { "No Bass", "1: ArenaBass", "2: ArenaPickBass" }, detail.items);
		detail.handleKey(-3);
		assertEquals("Rock: Garage", packs.getCurrentPackName());
		detail.handleKey(-4);
		detail.selectedIndex = 2;
		detail.handleKey(-5);
		assertSame(main, Resources.currentScreen);
		assertEquals("ArenaPickBass", main.items[1]);
	}

	@Test
	public void e_playFetchesTheMixThenLoopsIt() throws Exception
	{
		AnimatedScreen main = Resources.primaryScreen;
		// Level 0 is each part's "No" entry, so the selection is empty and '#' must raise the
		// alert instead of a download.
		for (int part = 0; part < 4; part++)
		{
			packs.setCurrentPart(part);
			packs.setCurrentLevel(0);
		}
		main.handleKey('#');
		await(() -> Emulator.shown() instanceof Alert);
		assertEquals("Choose a sound for at least one part first.", ((Alert) Emulator.shown()).getString());

		packs.selectFirstSounds();
		StandInServer.log.clear();
		synchronized (StandInServer.log) // holds the server's replies back while the mix is requested
		{
			// While the log's lock holds the reply back, the request is in flight and Progress,
			// which resets when each exchange starts, reads 0.
			main.handleKey('#');
			await(() -> !Network.isAvailable());
			assertEquals(0, Progress.percent());
		}
		await(() -> Progress.percent() == 100); // before the loop request's own download
		await(() -> StandInServer.log.contains("loop+audio"));
		// The played URL has no cacheable segment and carries the Arena bass chosen in d_.
		assertTrue(StandInServer.log.contains("ymix/480/GarageKickDrums/ArenaBassBass/GarageChordsRhythm/GarageRiffLead"));
		assertSame(main, Resources.currentScreen);
	}

	@Test
	public void f_aChosenPhoneEndsTheMixUrl()
	{
		AnimatedScreen main = Resources.primaryScreen;
		Command advanced = new Command(BaseCanvas.advancedLabel, Command.CANCEL, 0);
		// The first visit is left without a choice, and the main screen returns.
		main.commandAction(advanced, main);
		((ChoiceScreen) Resources.currentScreen).handleKey(-8);
		assertSame(main, Resources.currentScreen);
		main.commandAction(advanced, main);
		ChoiceScreen phones = (ChoiceScreen) Resources.currentScreen;
		phones.selectedIndex = 1;
		// The value at index 1 of the JAD's Phones list becomes the URL suffix, and the selection
		// URL now ends with it.
		phones.handleKey(-5);
		assertSame(main, Resources.currentScreen);
		assertEquals("?compact", Resources.urlSuffix);
		assertTrue(packs.getSelectionUrl().endsWith("/GarageRiffLead?compact"));
	}

	@Test
	public void g_thePingerPingsWhileTheNetworkIsIdle() throws Exception
	{
		// The pinger that starts up during startup asks for ping.txt once the network is idle.
		await(() -> StandInServer.log.contains("ping.txt"));
	}

	@Test
	public void h_paymentsComeBackUnpaid() throws Exception
	{
		// PaymentClient's calls go through PaymentWorker, which turns the reply's key=value lines
		// into the Hashtable read here.
		PaymentClient payments = new PaymentClient(app);
		assertEquals("unpaid", payments.requestCharge(7, "1.99", "Pack").get("status"));
		Hashtable ccs = payments.queryCcs(7);
		assertEquals("unpaid", ccs.get("status"));
		assertEquals("1001", ccs.get("code"));
		assertEquals("7", ccs.get("ccode"));
	}
}
