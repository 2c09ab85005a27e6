/*
 * Checks QuoteString's quoting through quote and through main, which prints each argument quoted
 * on its own line. main is tested by swapping System.out and restoring it in finally, so a failing
 * call cannot leave output redirected.
 */
package EDU.syriria.nmrstar.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** QuoteString: each value quoted by the rules of quote. */
public class QuoteStringTest
{
	@Test
	public void printsEachValueQuoted()
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut( new PrintStream( out, true ) );
		try
		{
			QuoteString.main( new String[] { "a b", "it's" } );
		}
		finally
		{
			System.setOut( stdout );
		}
		assertEquals( "\"a b\"\n\"it's\"\n", out.toString() );
	}

	@Test
	public void quotesByTheValuesContent()
	{
		// The quoting depends on content. Null or empty gives '.', and a newline or both kinds of
		// quote force a ;-delimited text field. Double quotes alone take single quotes, while a
		// tab or space takes double quotes.
		assertEquals( ".", QuoteString.quote( null ) );
		assertEquals( ".", QuoteString.quote( "" ) );
		assertEquals( "\n;\nline\nnext\n;", QuoteString.quote( "line\nnext" ) );
		assertEquals( "\n;\n'a' \"b\"\n;", QuoteString.quote( "'a' \"b\"" ) );
		assertEquals( "'say \"hi\"'", QuoteString.quote( "say \"hi\"" ) );
		assertEquals( "\"a\tb\"", QuoteString.quote( "a\tb" ) );
		assertEquals( "plain", QuoteString.quote( "plain" ) );
	}
}
