/*
 * Receiver for network results: response pages, errors, idle notices and timer ticks.
 */
package unnamed;

public interface NetworkCallback
{
	boolean handleResponse( String page, byte[] response);
	void onNetworkError( String status);
	void onNetworkIdle();
	void onTick( int timerVal);
}
