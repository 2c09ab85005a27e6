/*
 * Runs DictionaryHTMLizer in a copy of conf/ after loading the dictionary and checks its pages by
 * fixed HTML fragments. page() also asserts that every relative href or src target exists in the
 * working directory, so a link to a page that was never written fails the test.
 */
package EDU.syriria.nmrstar.dictionary;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import EDU.syriria.nmrstar.JobTestCase;

/** DictionaryHTMLizer: the pages of the shipped dictionary, plain and framed. */
public class DictionaryHTMLizerTest extends JobTestCase
{
	/** Reads a page, checking that every file it links to or shows was written beside it. */
	private String page( String name ) throws Exception
	{
		String html = read( name );
		// The case-insensitive pattern takes each href or src target up to a quote or '#'. So
		// 'Entry.html#_Entry.Title' is checked as the file Entry.html, and the anchor itself is
		// not checked.
		Matcher m = Pattern.compile( "(?i)(?:href|src)=['\"]([^'\"#]+)" ).matcher( html );
		while ( m.find() )
		{
			assertTrue( name + " links to " + m.group( 1 ), new File( fDir, m.group( 1 ) ).exists() );
		}
		return html;
	}

	@Test
	public void writesThePages() throws Exception
	{
		load();
		// -c . reads the settings from the working directory, and without -f the plain set of
		// pages is written.
		run( "EDU.syriria.nmrstar.dictionary.DictionaryHTMLizer", "-c", "." );
		assertTrue( page( "SuperGroupPage.html" ).contains( "<A HREF=\"SaveFramePage.html#experiment_list\" >\n\n"
			+ "         experiment_list (Experiment list)" ) );
		assertTrue( page( "SaveFramePage.html" ).contains( "<A HREF='TablePage.html#ContactPerson' >\nContact persons (ContactPerson)</A></LI>" ) );
		String tables = page( "TablePage.html" );
		assertTrue( tables.contains( "<A HREF='Entry.html#_Entry.Title' >_Entry.Title</A>" ) );
		assertTrue( tables.contains( "above table, <A HREF='Experiment.html'  >see this page</A>" ) );
		// An enumerated tag links to a page named enum_ plus the tag, opened in the enum_popup
		// target. For _Entry.Type this gives enum__Entry.Type.html, with two underscores.
		assertTrue( page( "Entry.html" ).contains( "<A HREF=\"enum__Entry.Type.html\" TARGET=\"enum_popup\">" ) );
		assertTrue( page( "enum__Entry.Type.html" ).contains( "<FONT COLOR=black>small molecule</FONT>" ) );
		assertTrue( page( "ContactPerson.html" ).contains( "<A HREF='Entry.html#ID' >Entry, ID</A>" ) );
	}

	@Test
	public void writesTheFramedPages() throws Exception
	{
		load();
		// -f writes the framed set instead: pages prefixed with frame_ whose links carry frame
		// TARGET names, plus frame_index and four title pages.
		run( "EDU.syriria.nmrstar.dictionary.DictionaryHTMLizer", "-f", "-c", "." );
		assertTrue( page( "frame_index.html" ).contains( "<frame src=\"frame_TablePage.html#ContactPerson\" name=\"dbTable\">" ) );
		assertTrue( page( "frame_SuperGroupPage.html" ).contains( "<A HREF=\"frame_SaveFramePage.html#entry_information\" TARGET=\"SaveFr\">" ) );
		// Pages that have no fragment to check are still read so that their links are verified.
		page( "frame_SaveFramePage.html" );
		assertTrue( page( "frame_TablePage.html" ).contains( "above table, <A HREF='frame_Entry.html' TARGET=\"tagDetail\" >see this page</A>" ) );
		page( "frame_Experiment.html" );
		for ( String title : new String[] { "Supergroup", "Saveframe", "TagCategories", "TagDetails" } )
		{
			page( title + "FrameTitle.html" );
		}
	}
}
