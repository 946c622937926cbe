/*
 * Runs the app in demo mode, where the licence date decides whether the trial page replaces the
 * app.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import server.StandInServer;
import tm.Resources;

/** The app in demo mode: the server refuses the licence date that it posts, so the trial has ended. */
public class DemoTest
{
	static Resources app;

	@BeforeClass
	public static void start() throws Exception
	{
		// The JAD's demoMode line is switched to true, so startApp reads the licence date here,
		// before either test stores a record.
		app = Emulator.start("demoMode: false", "demoMode: true");
	}

	@Test
	public void withNoLicenceDateTheTrialHasEndedAndOnlyTheExpiredPageShows() throws Exception
	{
		Emulator.await(() -> Emulator.shown() instanceof Form);
		assertEquals("Trial ended", ((Form) Emulator.shown()).getTitle());
		// With no record stored, the date that is read is this error text. settings.txt is still
		// fetched, but no pack loads.
		assertEquals("ERROR NO DATE FOUND", app.endCycle);
		assertTrue(Resources.expired);
		assertTrue(StandInServer.log.contains("settings.txt"));
		assertFalse(PackManager.loaded);
	}

	@Test
	public void theLicenceDateComesFromItsRecordStore() throws Exception
	{
		// readLicenseDate returns the text of the record stored under this store name.
		RecordStore store = RecordStore.openRecordStore("spcs_license_store", true);
		store.addRecord("2030-01-31".getBytes(), 0, 10);
		store.closeRecordStore();
		assertEquals("2030-01-31", Util.readLicenseDate(app));
	}
}
