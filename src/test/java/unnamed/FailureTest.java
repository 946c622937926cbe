/*
 * Points the host at port 1 and removes the product-code line, then checks two things. Signup
 * gives up after its retries with a network alert and returns to the home screen. A payment query
 * fails before it sends a request.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

import tm.Resources;

/** The app started with no server behind its host and no product code in its JAD. */
public class FailureTest
{
	static Resources app;

	@BeforeClass
	public static void start() throws Exception
	{
		// The second pair includes "\n", so the whole product-code line goes.
		app = Emulator.start("Server-Host: localhost:8080", "Server-Host: localhost:1", "MP-Product-Code: 1001\n", "");
	}

	@Test
	public void afterItsRetriesTheSignupShowsTheNetworkAlert() throws Exception
	{
		Emulator.await(() -> Emulator.shown() instanceof Alert);
		assertTrue(((Alert) Emulator.shown()).getString().startsWith("Network not available: "));
		assertEquals(3, Network.retries);
		assertTrue(app.networkFailed);
		assertSame(Resources.homeScreen, Resources.currentScreen);
	}

	@Test
	public void paymentsWithoutAProductCodeFailBeforeAnyRequest()
	{
		try
		{
			new PaymentClient(app).queryCcs(1);
			fail();
		}
		catch (Exception e)
		{
			// The message is a code and its text, joined by ';'.
			assertEquals("2006;Game code not specified in JAD file.", e.getMessage());
		}
	}
}
