package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.sprintpcs.media.Clip;

import tm.Resources;

/**
 * The app's HTTP side. request() queues a Request that one worker thread sends to
 * http://host/page, retrying a failed one until retries is used up; send() fetches a mix on a
 * thread of its own and plays it.
 */
public final class Network implements Runnable
{
	/** host[:port] of the server. */
	public static String host = null;
	/** Failed sends so far; a request is tried again while this stays under MAX_RETRIES. */
	public static int retries = 0;
	public static String dataPage = "data.bin";
	public static String limitsPage = "settings.txt";

	private static final int MAX_RETRIES = 3;
	private static final Vector queue = new Vector();
	private static Thread worker = null;
	private static Resources app = null;
	private static boolean sending = false;

	public static void request(boolean post, String page, Hashtable params, NetworkCallback callback, Resources app)
	{
		synchronized (queue)
		{
			Network.app = app;
			queue.addElement(new Request(post, page, params, callback));
			if (worker == null)
			{
				worker = new Thread(new Network());
				worker.start();
			}
			queue.notify();
		}
	}

	/** Drops what is queued; a request being sent goes on. */
	public static void reset()
	{
		queue.removeAllElements();
	}

	/** True while nothing is being sent. */
	public static boolean isAvailable()
	{
		return !sending;
	}

	/** Posts params to the full url, then plays the reply as a clip; the loading screen closes. */
	public static void send(final Resources app, final String url, final String params)
	{
		new Thread()
		{
			public void run()
			{
				Clip clip = null;
				String status = null;
				try
				{
					clip = new Clip(exchange(url, params, true, null));
				}
				catch (IOException e)
				{
					status = e.getMessage();
				}
				if (Resources.currentScreen == app.loadingScreen)
					app.loadingScreen.dismiss();
				if (clip != null)
					AudioLoopPlayer.playClip(clip);
				else
					app.showError("Network not available: " + status);
			}
		}.start();
	}

	public void run()
	{
		while (true)
		{
			Request request;
			synchronized (queue)
			{
				while (queue.isEmpty())
				{
					try
					{
						queue.wait();
					}
					catch (InterruptedException e)
					{
					}
				}
				request = (Request) queue.elementAt(0);
				queue.removeElementAt(0);
			}
			try
			{
				byte[] reply = exchange("http://" + host + "/" + Util.encodeParam(request.page), encode(request.params),
						request.post, request.callback);
				if (request.callback != null)
					request.callback.handleResponse(request.page, reply);
			}
			catch (Exception e)
			{
				if (++retries < MAX_RETRIES)
					queue.insertElementAt(request, 0);
				else
				{
					app.networkFailed = true;
					if (request.callback != null)
						request.callback.onNetworkError(e.getMessage());
				}
			}
			if (queue.isEmpty() && request.callback != null)
				request.callback.onNetworkIdle();
		}
	}

	/** The params and the account, url-encoded as key=value pairs joined by '&'. */
	private static String encode(Hashtable params)
	{
		if (app.getAccount() != null)
			params.put("account", app.getAccount());
		StringBuffer text = new StringBuffer();
		for (Enumeration keys = params.keys(); keys.hasMoreElements();)
		{
			String key = (String) keys.nextElement();
			if (text.length() > 0)
				text.append('&');
			text.append(Util.urlEncode(key)).append('=').append(Util.urlEncode((String) params.get(key)));
		}
		return text.toString();
	}

	/**
	 * Sends body to url (as the query when post is false) and returns the reply, counting it in
	 * Progress and ticking the callback as it arrives. A status other than 200 throws
	 * "status;message".
	 */
	static byte[] exchange(String url, String body, boolean post, NetworkCallback callback) throws IOException
	{
		Progress.read = 0;
		HttpConnection connection = (HttpConnection) Connector.open(post ? url : url + "?" + body);
		sending = true;
		try
		{
			if (post)
			{
				connection.setRequestMethod(HttpConnection.POST);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.openOutputStream();
				out.write(body.getBytes());
				out.close();
			}
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
				throw new IOException(connection.getResponseCode() + ";" + connection.getResponseMessage());
			Progress.length = (int) connection.getLength();
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;)
			{
				reply.write(buffer, 0, n);
				Progress.read += n;
				if (callback != null)
					callback.onTick(Progress.percent());
			}
			in.close();
			return reply.toByteArray();
		}
		finally
		{
			sending = false;
			connection.close();
		}
	}
}
