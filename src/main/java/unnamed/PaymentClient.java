/*
 * Sends payment requests through a background PaymentWorker. Each public call builds a query
 * string, appends the page name to a base URL taken from the app properties, and returns the
 * Hashtable that the worker's call produces. The worker is started in the constructor, before any
 * request can be made.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class PaymentClient
{

	//----------------------------------------------------
	private MIDlet midlet;
	//----------------------------------------------------
	private PaymentWorker worker;
	//----------------------------------------------------
	private String baseUrl;
	//----------------------------------------------------
	public PaymentClient( MIDlet midlet)
	{
		this.midlet = midlet;
		worker = new PaymentWorker( this);
		worker.start();

		String MP_URI = this.midlet.getAppProperty( "MP-URI");
		String MP_API = this.midlet.getAppProperty( "MP-API");
		if ( MP_API == null)
		{
			MP_API = "mpapi";
		}
		baseUrl = ( MP_URI + MP_API);
	}

	public final Hashtable requestCharge( int ccode, String price, String itemName)
		throws Exception
	{
		String pcParam = "code=" + getProductCode();
		String codeParam = "ccode=" + ccode;
		String priceParam = "price=" + price;
		String labelParam = "label=" + itemName;
		// Values are appended exactly as given, not encoded.
		String paramString = pcParam + "&" + codeParam + "&" + priceParam + "&";
		paramString += labelParam;

		return post( "charge", paramString, true);
	}

	public final Hashtable queryCcs( int ccode)
		throws Exception
	{
		String pcParam = "code=" + getProductCode();
		String codeParam = "ccode=" + ccode;
		String paramString = pcParam + "&" + codeParam;

		return post( "ccs", paramString, true);
	}

	private int getProductCode()
		throws Exception
	{
		String code = this.midlet.getAppProperty( "MP-Product-Code");
		if ( code == null)
		{
			throw new Exception( "2006;Game code not specified in JAD file.");
		}

		// A value that is not a decimal integer throws NumberFormatException.
		return Integer.parseInt( code);
	}

	private Hashtable post( String page, String parameters, boolean sendJarFileAsContent)
		throws Exception
	{
		String fullPath = this.baseUrl + "/" + page;
		return this.worker.call( page, parameters, fullPath, sendJarFileAsContent);
	}
	//----------------------------------------------------
}
