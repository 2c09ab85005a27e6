/*
 * Tests ValidatorBin's two steps and their order. -d builds the validator database from the loaded
 * dictionary, -b reads that database and serializes a Dictionary to the -o file, and with neither
 * flag both steps run. The binary file is checked by reading it back with ObjectInputStream and
 * reading its private fields through reflection.
 */
package EDU.syriria.nmrstar.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import EDU.syriria.nmrstar.JobTestCase;
import EDU.syriria.validator.dictionary.Dictionary;

/** ValidatorBin: the validator tables and the binary dictionary of one mode. */
public class ValidatorBinTest extends JobTestCase
{
	private static Object field( Object o, String name ) throws Exception
	{
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones. setAccessible lets the test read private fields.
		Field f = o.getClass().getDeclaredField( name );
		f.setAccessible( true );
		return f.get( o );
	}

	/** Reads the dictionary file and checks that it holds the categories and tags of mode 4. */
	private void checkModeFour( String file ) throws Exception
	{
		Dictionary dict;
		try ( ObjectInputStream in = new ObjectInputStream( new FileInputStream( new File( fDir, file ) ) ) )
		{
			// Deserializing needs Dictionary and the classes it holds on this test's classpath,
			// the same classpath that run() passes to the child.
			dict = (Dictionary) in.readObject();
		}
		assertEquals( 4, field( dict, "fMode" ) );
		List<Object> names = new ArrayList<Object>();
		for ( Object c : (Vector<?>) field( dict, "fSFCategories" ) )
		{
			names.add( field( c, "fName" ) );
		}
		// Mode 4 keeps 2 of the 3 saveframe categories, leaving contact_persons out.
		assertEquals( Arrays.asList( "entry_information", "experiment_list" ), names );
		names.clear();
		for ( Object t : (Vector<?>) field( dict, "fTags" ) )
		{
			names.add( field( t, "fName" ) );
		}
		// 13 tags remain, and tags the mode rules out, such as _Entry.Type, are absent.
		assertEquals( 13, names.size() );
		assertEquals( false, names.contains( "_Entry.Type" ) || names.contains( "_Experiment.Raw_data_flag" ) );
	}

	@Test
	public void buildsTheDatabaseThenTheDictionary() throws Exception
	{
		load();
		run( "EDU.syriria.nmrstar.dictionary.ValidatorBin", "-d", "-m", "4", "-c", "." );
		// Mode and version each come from a one-row table. 3.1 matches Dictionary.version in
		// validator.properties, and the counts 2 and 13 match the binary file checked next.
		assertEquals( Arrays.asList( "4|3.1|2|13" ), query( "validator",
			"select (select mode from modeinfo), (select version from versioninfo), (select count(*) from sfcats), (select count(*) from tags)" ) );
		run( "EDU.syriria.nmrstar.dictionary.ValidatorBin", "-b", "-m", "4", "-c", ".", "-o", "dictionary.bin" );
		checkModeFour( "dictionary.bin" );
	}

	@Test
	public void writesNoDictionaryWithoutTheTables() throws Exception
	{
		// Without load() and -d there is no validator database to read, so -b ends without
		// creating the output file.
		run( "EDU.syriria.nmrstar.dictionary.ValidatorBin", "-b", "-m", "0", "-c", ".", "-o", "dictionary.bin" );
		assertFalse( new File( fDir, "dictionary.bin" ).exists() );
	}

	@Test
	public void buildsBothAtOnce() throws Exception
	{
		load();
		run( "EDU.syriria.nmrstar.dictionary.ValidatorBin", "-m", "4", "-c", ".", "-o", "dictionary.bin" );
		checkModeFour( "dictionary.bin" );
	}
}
