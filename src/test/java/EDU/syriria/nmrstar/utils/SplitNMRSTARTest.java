/*
 * Checks SplitNMRSTAR, which copies a STAR file to the main output and writes the saveframe named
 * by -n to a file of its own. As it copies, it re-lays the values: a tab between tag and value,
 * loops indented with tabs, and text fields between lines holding only ;.
 */
package EDU.syriria.nmrstar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Test;

import EDU.syriria.nmrstar.JobTestCase;
import EDU.syriria.sansj.STARLexer;

/** SplitNMRSTAR: one saveframe written to its own file, and how values are laid out. */
public class SplitNMRSTARTest extends JobTestCase
{
	@Test
	public void splitsOffTheSaveframe() throws Exception
	{
		Files.write( new File( fDir, "in.str" ).toPath(), ( "data_test\n# made for a test\n"
			+ "save_entry\n   _Entry.ID 15000\n   _Entry.Title 'it's a \"title\"'\nsave_\n\n"
			+ "save_sample_1\n   _Sample.Label $sample_1\nsave_\n" ).getBytes() );
		run( "EDU.syriria.nmrstar.utils.SplitNMRSTAR", "-n", "entry", "-s", "entry.str", "-i", "in.str", "-o", "out.str" );
		// The entry saveframe is gone from out.str, but the data_ header and the comment remain.
		assertEquals( "data_test\n# made for a test\nsave_sample_1\n_Sample.Label\t$sample_1\nsave_\n\n", read( "out.str" ) );
		// The split-off frame gets its own data_save_entry header, and the title holding both
		// kinds of quote becomes a ;-delimited text field.
		assertEquals( "data_save_entry\n\nsave_entry\n_Entry.ID\t15000\n_Entry.Title\t\n;\nit's a \"title\"\n;\n\nsave_\n",
			read( "entry.str" ) );
	}

	/** Splits text with no frame chosen and returns the main output. */
	private String copy( String text ) throws Exception
	{
		File in = fTmp.newFile();
		File out = fTmp.newFile();
		Files.write( in.toPath(), text.getBytes() );
		// No saveframe in these inputs is named none, so the main output is the whole input
		// re-laid, and the second file is never read.
		new SplitNMRSTAR( "none" ).split( in.getPath(), fTmp.newFile().getPath(), out.getPath() );
		return new String( Files.readAllBytes( out.toPath() ) );
	}

	@Test
	public void laysOutLoopsAndTextFields() throws Exception
	{
		// Loop values are regrouped into rows by the number of tags. 1 and 'a "b"' form the first
		// row even though 3 follows on the same input line, and 3 with "c d" forms the second.
		assertEquals( "loop_\n\t_A.x\n\t_A.y\n\n\t1\t'a \"b\"'\n\t3\t\"c d\"\nstop_\n\n",
			copy( "loop_ _A.x _A.y 1 'a \"b\"' 3\n\"c d\" stop_\n" ) );
		assertEquals( "_T.text\t\n;\nline one\n line two\n;\n\n", copy( "_T.text\n;\nline one\n line two\n;\n" ) );
	}

	@Test
	public void failsOnASyntaxError() throws Exception
	{
		// parse reports an unclosed quote by returning false.
		assertFalse( new SplitNMRSTAR( "none" ).parse( new STARLexer( new StringReader( "'not closed\n" ) ) ) );
	}
}
