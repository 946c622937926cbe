package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's web server, the mixing server, the billing server (always unpaid) and the
 * licence side (always refuses), on localhost. It answers each page from the request and the data
 * files beside it (packs.txt, sprite.png). With arguments, main() then starts MicroEmulator's
 * window with them.
 */
public final class StandInServer
{
	/** The pages served, in order. */
	public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private static int accounts = 0;

	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", StandInServer::serve);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		start(8080);
		if (args.length > 0)
			org.microemu.app.Main.main(args);
	}

	private static void serve(HttpExchange exchange) throws IOException
	{
		String page = exchange.getRequestURI().getPath().substring(1);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;)
			body.write(b);
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> form = parse("POST".equals(exchange.getRequestMethod()) ? body.toString() : query);
		log.add(page);
		System.out.println("stand-in server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + form);

		byte[] reply;
		if (page.equals("DoUserSignup.php"))
			reply = (newAccount() + "\n").getBytes();
		else if (page.equals("data.bin"))
			reply = sprites();
		else if (page.equals("settings.txt"))
			reply = settings(form, exchange.getRequestHeaders().getFirst("Host")).getBytes();
		else if (page.equals("ping.txt") || page.equals("loop+audio"))
			reply = page.getBytes();
		else if (page.startsWith("ymix/"))
			reply = mix(page.substring(5));
		else if (page.equals("mpapi/charge") || page.equals("mpapi/ccs"))
			reply = ("status=unpaid\ncode=" + form.get("code") + "\nccode=" + form.get("ccode") + "\n").getBytes();
		else
			reply = null;

		exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
		if (reply != null)
			exchange.getResponseBody().write(reply);
		exchange.close();
	}

	private static synchronized int newAccount()
	{
		return ++accounts;
	}

	private static Map<String, String> parse(String text) throws IOException
	{
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&"))
		{
			int equals = pair.indexOf('=');
			form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		return form;
	}

	/**
	 * The settings reply: a tab-separated line (limits, then notice at 8, title at 9, ping
	 * interval at 11, limit at 13, tag at 15), a blank line, the buy URL, the BUYEXIT line, a
	 * blank line, the count of news lines and the news, then the pack data. EXPIRED instead whenever
	 * a licence date is posted, whatever its value: the licence side always refuses.
	 */
	private static String settings(Map<String, String> form, String host) throws IOException
	{
		if (form.get("endCycle") != null)
			return "EXPIRED " + form.get("endCycle") + "\n";
		String packs = new String(Files.readAllBytes(Paths.get("stubs/server/packs.txt")));
		int count = packs.split("\n").length / 5;
		String[] fields = { "0", "10", "0", "0", "0", "0", "-", "-",
				"Welcome, account " + form.get("account"), "Ringtone Mixer", "-", "5000", "-", String.valueOf(count), "-", "stand-in" };
		return String.join("\t", fields) + "\n\nhttp://" + host + "/buy\nBUYEXIT: Buy the full version\n\n1\n"
				+ count + " packs served\n" + packs;
	}

	/**
	 * The sprite data: one entry made from sprite.png, a strip of square frames. The entry is an
	 * 11-byte header (PNG length, kind, frame count and repeats, frame delay, width, height), then
	 * the PNG.
	 */
	private static byte[] sprites() throws IOException
	{
		byte[] png = Files.readAllBytes(Paths.get("stubs/server/sprite.png"));
		int width = ((png[18] & 255) << 8) | (png[19] & 255);
		int height = ((png[22] & 255) << 8) | (png[23] & 255);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(png.length);
		out.writeByte(1);
		out.writeByte((width / height) << 4);
		out.writeByte(0x22);
		out.writeShort(width);
		out.writeShort(height);
		out.write(png);
		return bytes.toByteArray();
	}

	/**
	 * The mix for [cacheable/]tempo/sound/... : one bar of four beats at tempo/4 beats a minute,
	 * each sound a tone of its own pitch, as an 8 kHz 8-bit mono WAV.
	 */
	private static byte[] mix(String path) throws IOException
	{
		String[] parts = path.replaceFirst("^cacheable/", "").split("/");
		int samples = 8 * 960000 / Integer.parseInt(parts[0]);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes(36 + samples));
		out.writeBytes("WAVEfmt ");
		out.write(new byte[] { 16, 0, 0, 0, 1, 0, 1, 0, 0x40, 0x1f, 0, 0, 0x40, 0x1f, 0, 0, 1, 0, 8, 0 });
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(samples));
		for (int i = 0; i < samples; i++)
		{
			double sum = 0;
			for (int p = 1; p < parts.length; p++)
				sum += Math.sin(2 * Math.PI * i * (220 + Math.floorMod(parts[p].hashCode(), 440)) / 8000);
			out.writeByte(128 + (int) (100 * sum / parts.length));
		}
		return bytes.toByteArray();
	}
}
