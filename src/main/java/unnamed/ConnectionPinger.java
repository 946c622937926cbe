/*
 * Polls the server in the background. The constructor starts a thread that sleeps for the
 * configured interval and, when the network is available, opens and closes an HTTP connection to
 * the ping page; it ignores any error so polling continues. As a network callback it also parses
 * tab-separated integer limits from a response into the app's limits array, but only while
 * limits[1] is still negative.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import tm.Resources;

public final class ConnectionPinger implements
		NetworkCallback, Runnable
{

	//--------------------------------------------------------------------
	private Resources app;
	//--------------------------------------------------------------------
	private int pingInterval = 5000;
	//--------------------------------------------------------------------
	public ConnectionPinger( Resources app)
	{
		this.app = app;
		// Copied once, so later changes to Resources.pingInterval do not affect a pinger that is
		// already running.
		pingInterval = Resources.pingInterval;

		Thread t = new Thread(this);
		t.start();
	}
	//--------------------------------------------------------------------
	private boolean stopped = false;
	public final void run()
	{
		while ( !stopped )
		{
			try
			{
				Thread.sleep( pingInterval);
			}
			catch ( InterruptedException e)
			{
				;
			}

			try
			{
				if ( Network.isAvailable())
				{
					ping();
				}
			}
			catch ( Exception e)
			{
				;
			}
		}
	}
	//--------------------------------------------------------------------
	private static void ping() throws Exception {
		
		String pingUrl = "http://"+Network.host+"/ping.txt";
		HttpConnection connection = (HttpConnection) Connector.open(pingUrl);
        try
        {
            // Reading the response code makes the request actually go out; the connection is
            // closed even when that throws.
            connection.getResponseCode();
        }
        finally
        {
            connection.close();
        }
	}
	//--------------------------------------------------------------------
	public final boolean handleResponse( String page, byte[] data)
	{
		String response = new String( data);
		if ( this.app.limits[1] < 0)
		{
			Tokenizer tokenizer = new Tokenizer( response.trim(), "\t");
			int idx = 0;
			while ( tokenizer.hasMoreTokens())
			{
				String token = tokenizer.nextToken();
				// Tokens fill limits from index 0 upward; a non-numeric token throws
				// NumberFormatException.
				int tokenInt = Integer.parseInt( token);

				this.app.limits[idx] = tokenInt;
				idx++;
			}
		}

		return true;
	}
	//--------------------------------------------------------------------
	public final void onNetworkError( String status)
	{
		this.app.showError( "Network not available: " + status + " " + "Press OK to return to ToneMaker.");
	}

	public final void onTick( int timerVal)
	{

	}

	public final void onNetworkIdle()
	{

	}
	//--------------------------------------------------------------------
}
