/*
 * Leading, trailing and repeated tabs give no empty tokens, so "\t\t3\t\t5\t" yields two.
 * nextToken past the end returns null rather than throwing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TokenizerTest
{
	@Test
	public void runsOfDelimitersSeparateOnceAndTheEndGivesNull()
	{
		Tokenizer tokens = new Tokenizer("\t\t3\t\t5\t", "\t");
		assertEquals(2, tokens.countTokens());
		assertEquals("3", tokens.nextToken());
		assertEquals("5", tokens.nextToken());
		assertFalse(tokens.hasMoreTokens());
		assertNull(tokens.nextToken());
	}
}
