package unnamed;

import java.util.Hashtable;

/**
 * The thread that sends PaymentClient's calls. call() hands it one request and waits; the reply's
 * key=value lines come back as a Hashtable, and a failure as Exception("code;message").
 */
public final class PaymentWorker extends Thread
{
	private String url = null;
	private String body = null;
	private boolean post = false;
	private boolean pending = false;
	private Hashtable reply = null;
	private String failure = null;

	public PaymentWorker(PaymentClient client)
	{
	}

	/** With sendJarFileAsContent the parameters are posted as the content, else sent as the query. */
	public final synchronized Hashtable call(String page, String params, String fullPath, boolean sendJarFileAsContent)
		throws Exception
	{
		url = fullPath;
		body = params;
		post = sendJarFileAsContent;
		failure = null;
		pending = true;
		notifyAll();
		while (pending)
			wait();
		if (failure != null)
			throw new Exception(failure);
		return reply;
	}

	public final synchronized void run()
	{
		while (true)
		{
			try
			{
				while (!pending)
					wait();
				reply = new Hashtable();
				Tokenizer lines = new Tokenizer(new String(Network.exchange(url, body, post, null)), "\n");
				while (lines.hasMoreTokens())
				{
					String line = lines.nextToken();
					int equals = line.indexOf('=');
					if (equals > 0)
						reply.put(line.substring(0, equals), line.substring(equals + 1));
				}
			}
			catch (Exception e)
			{
				failure = e.getMessage();
			}
			pending = false;
			notifyAll();
		}
	}
}
