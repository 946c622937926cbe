/*
 * urlEncode turns a space into '+' and other non-alphanumerics into uppercase %XX. encodeParam
 * keeps ':', '/', '?' and '_', escapes '=' and tab in lowercase hex, writes '&' as "&amp;", and
 * returns null for null.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilTest
{
	@Test
	public void urlEncodeKeepsLettersAndDigitsOnly()
	{
		assertEquals("a+b%2F9Z", Util.urlEncode("a b/9Z"));
	}

	@Test
	public void encodeParamKeepsUrlCharactersAndEscapesTheRest()
	{
		assertEquals("http://h/x?a%3db&amp;c+d%09_", Util.encodeParam("http://h/x?a=b&c d\t_"));
		assertNull(Util.encodeParam(null));
	}

	@Test
	public void prependStringPutsTheStringFirst()
	{
		assertArrayEquals(new String[] { "a", "b", "c" }, Util.prependString(new String[] { "b", "c" }, "a"));
	}
}
