package unnamed;

/**
 * SplashScreen matches the first argument of handleResponse against the page it requested.
 */
public interface NetworkCallback
{
	boolean handleResponse( String url, byte[] response);
	void onNetworkError( String status);
	void onIdle2();
	void onTick( int timerVal);
}
