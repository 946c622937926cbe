/*
 * Starts StandInServer on a free port, copies the shipped JAD with the test's replacements and
 * that port, launches the app headless from the copy, and waits until the app object and its first
 * screen exist. Tests then share the returned app, poll for later states with await, and read the
 * current displayable through shown().
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

import server.StandInServer;
import tm.Resources;

/** Starts the stand-in server and the app in MicroEmulator's headless host, from the shipped JAD. */
final class Emulator
{
	/** replacements: pairs of JAD text and what it becomes. */
	static Resources start(String... replacements) throws Exception
	{
		// Port 0 lets the system pick a free port, so 8080 need not be free.
		HttpServer server = StandInServer.start(0);
		String jad = new String(Files.readAllBytes(Paths.get("mixer.jad")));
		// Replacements are pairs applied in order; an odd count reads past the array and throws.
		for (int i = 0; i < replacements.length; i += 2)
			jad = jad.replace(replacements[i], replacements[i + 1]);
		File file = File.createTempFile("mixer", ".jad");
		file.deleteOnExit();
		// The port rewrite runs after the replacements, so a replacement that removes
		// "localhost:8080" keeps its own host.
		Files.write(file.toPath(), jad.replace("localhost:8080", "localhost:" + server.getAddress().getPort()).getBytes());
		Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--appclassloader", "system",
				"--propertiesjad", file.getPath(), "tm.Resources" });
		await(() -> AudioLoopPlayer.app != null && Resources.currentScreen != null);
		return AudioLoopPlayer.app;
	}

	static void await(BooleanSupplier condition) throws InterruptedException
	{
		// The condition is tested before each 50 ms sleep, so a condition that is already true
		// returns at once; after 15 s the assertion fails with "timed out".
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(50))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	/** What the display shows, alerts included. */
	static Displayable shown()
	{
		return Display.getDisplay(AudioLoopPlayer.app).getCurrent();
	}
}
