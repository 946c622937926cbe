/*
 * Splits text on a single delimiter character, using only the first character of the delims
 * argument. Runs of delimiters act as one separator, so "1\t\t2" yields "1" and "2" and no empty
 * tokens. hasMoreTokens saves the next token's start in nextIndex for nextToken, which clears it.
 * nextToken returns null when no token remains, and countTokens counts from the current position
 * without moving it.
 */
package unnamed;

public final class Tokenizer
{

	// ========================================================================

	private char delimiter = ' ';

	private String text;

	private int position = 0;

	private int nextIndex = -1;

	private int length = 0;

	// ========================================================================

	public Tokenizer( String s, String delims)
	{
		this.text = s;
		this.length = this.text.length();
		// An empty delims string throws StringIndexOutOfBoundsException here.
		this.delimiter = delims.charAt( 0);
	}

	// ------------------------------------------------------------------------
	private int skipDelimiters( int startPos)
	{
		int i;
		for ( i = startPos; i < this.length; i++)
		{
			char ch = this.text.charAt( i);
			if ( ch != this.delimiter) { return i; }
		}

		return i;
	}

	// ------------------------------------------------------------------------
	private int findDelimiter( int startPos)
	{
		// skip characters that are not delimiters
		int i = this.text.indexOf( this.delimiter, startPos);

		if ( i >= 0)
		{
			return i;
		}

		// With no further delimiter, the token runs to the end of the text.
		return this.length;
	}

	// ========================================================================

	public final int countTokens()
	{
		int count = 0;

		int i = this.position;
		while ( i < this.length)
		{
			// skip delimiters
			i = skipDelimiters( i);

			if ( i >= this.length) { return count; }

			// skip to next delimiter
			i = findDelimiter( i);
			count++;
		}
		return count;
	}

	// ========================================================================

	public final boolean hasMoreTokens()
	{
		this.nextIndex = skipDelimiters( this.position);
		if ( this.nextIndex < this.length) { return true; }
		return false;
	}

	// ========================================================================

	public final String nextToken()
	{
		// Without a prior hasMoreTokens call, delimiters are skipped here instead.
		this.position = ( this.nextIndex >= 0) ? this.nextIndex
				: skipDelimiters( this.position);

		this.nextIndex = -1;

		if ( this.position >= this.length) { return null; }

		// mark start of word
		int start = this.position;

		// skip to next delimiter
		this.position = findDelimiter( this.position);

		String token = this.text.substring( start, this.position);
		return token;
	}
}
