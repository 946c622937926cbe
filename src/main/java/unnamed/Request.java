/*
 * Holds one network call: whether it posts, the page name, its parameter table and the callback
 * for the result, all filled in by the constructor.
 */
package unnamed;

import java.util.Hashtable;

public final class Request
{

	//--------------------------------------------------------------------
	public boolean post;
	public String page;
	public Hashtable params;
	public NetworkCallback callback;
	//--------------------------------------------------------------------
	public Request(
		boolean post, 
		String page, 
		Hashtable params, 
		NetworkCallback callback
	)
	{
		this.post = post;
		this.page = page;
		this.params = params;
		this.callback = callback;
	}
	//--------------------------------------------------------------------
}
