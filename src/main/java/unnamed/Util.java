/*
 * Static helpers: a lazily seeded random integer, two URL-style encoders with different rules, an
 * array prepend, and a license date lookup that tries a record store first and then an app
 * property.
 */
package unnamed;

import java.util.Date;
import java.util.Random;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class Util
{
    
    private static Random r = null;
    
    public static int randomInt( int upperLimit)
    {
        int r1 = 0;
        if ( r == null)
        {
            r = new Random();
            // Seeded once from the current time on first use; later calls share the generator.
            r.setSeed( ( new Date()).getTime());
        }
        r1 = r.nextInt();
        if ( r1 < 0)
        {
            // Negative draws are flipped before the modulo, so for example -23 with upperLimit 10
            // gives 3. Integer.MIN_VALUE stays negative when negated, and an upperLimit of 0
            // throws ArithmeticException.
            r1 = -r1;
        }
        
        r1 = r1 % upperLimit;
        
        return r1;
    }

    
    private static char[] hexDigit =
    {
        '0','1','2','3',
        '4','5','6','7',
        '8','9','A','B',
        'C','D','E','F'
    };
    public static String urlEncode( String data)
    {
        StringBuffer output = new StringBuffer();
        // Encodes the bytes of the platform's default charset, so a non-ASCII character becomes
        // several escapes; for example "a b/" gives "a+b%2F".
        byte[] bytes = data.getBytes();
        for( int i=0; i < bytes.length; i++)
        {
            //Now test against valid URL characters
            if( (bytes[i] >= 48 && bytes[i] <= 57) ||  // 0-9
                (bytes[i] >= 65 && bytes[i] <= 90) ||  // A-Z
                (bytes[i] >= 97 && bytes[i] <= 122)   // a-z
        )
            {
                //It's an alphanumeric character
                output.append((char) bytes[i]);
            }
            else
            {
                if( bytes[i] == 32)
                {
                    //It's a space
                    output.append('+');
                }
                else
                {
                    //It's a special character
                    output.append('%');
                    // The mask keeps the high digit right for negative bytes: byte 0xC3 shifts to
                    // -4, and masking gives 0xC.
                    output.append(hexDigit[(bytes[i] >> 4) & 0x000f]);
                    output.append(hexDigit[bytes[i] & 0x000f]);
                }
            }
        }

      return( output.toString());
    }


    public static String[] prependString( String[] strings, String first)
    {
        String[] result = new String[strings.length + 1];
        try
        {
            System.arraycopy( strings,0, result, 1, strings.length);
            result[0] = first;
        }
        catch ( Exception e) {}
        return result;
    }
	
	/**
	 * Rules differ from urlEncode. '&' becomes "&amp;", and the range ',' to ';' (which includes
	 * the digits, '-', '.', '/' and ':') is kept, along with letters, '_' and '?'. Everything else
	 * becomes % followed by the lower-case hex of the char value, so "a=b" gives "a%3db". Null
	 * returns null.
	 */
	public static String encodeParam( String str)
	{
		if ( str == null) return str;
		StringBuffer buf = new StringBuffer( str.length() *3);
		try
		{
			for ( int i=0; i < str.length(); i++)
			{
				char _c = str.charAt( i);
				if ( _c == '&')
				{
					buf.append( "&amp;");
				}
				else if ( _c == ' ')
				{
					buf.append( '+');
				}
				else if (
					( 
						( ( _c >= ',') && ( _c <= ';'))
						|| ( ( _c >= 'A') && ( _c <= 'Z'))
						|| ( ( _c >= 'a') && ( _c <= 'z'))
					)
					|| ( _c == '_')
					|| ( _c == '?')
					)
				{
					buf.append( _c);
				}
				else
				{
					buf.append('%');
					// Values up to 0xf get a leading zero so the escape has two digits, as in a
					// tab becoming "%09"; values above 0xff give more digits, as in "%20ac".
					if (_c > 0xf)
					{
						buf.append( Integer.toHexString(_c));
					}
					else
					{
						buf.append( "0" + Integer.toHexString(_c));
					}
				}
			}
		}
		catch ( Exception e)
		{
			return null;
		}
		return buf.toString();
	}

	public static boolean isEnabled()
	{
		return true;
	}

	public static boolean ready = false;
	public static String readLicenseDate( MIDlet app)
	{
	   
	   byte[] record = null;
	   // The record store is read while holding PackManager.lock, so this cannot overlap other
	   // code that synchronizes on that lock.
	   synchronized( PackManager.lock)
	   {
         
	      RecordStore rs = null;
	      try
	      {
	         // The store is opened without being created. A missing store or record leaves record
	         // null, and the store is closed in finally whenever it was opened.
	         rs = RecordStore.openRecordStore( "spcs_license_store", false);
	         record = rs.getRecord( 1);
	      }
	      catch ( RecordStoreNotFoundException e)
	      {
	         ;
	      }
	      catch ( RecordStoreException e)
	      {
	         ;
	      }
	      finally
	      {
	         try
	         {
	            if ( rs != null)
	            {
	               rs.closeRecordStore();
	            }
	         }
	         catch ( RecordStoreException e) {}
	      }
	      
	   }
	   
	   // When no record was read, falls back to the app property, then to fixed error text.
	   if ( record != null)
	   {
	      return new String( record);
	   }
	   String expireDate = app.getAppProperty( "Content-DRM-Until");
	   
	   if ( expireDate != null)
	   {
	      return expireDate;
	   }
	   return "ERROR NO DATE FOUND";
	}
	public Util()
    {
    }
}
