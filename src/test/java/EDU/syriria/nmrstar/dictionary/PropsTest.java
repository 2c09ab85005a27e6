package EDU.syriria.nmrstar.dictionary;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import EDU.syriria.nmrstar.JobTestCase;

/** Props: listing the settings of the home directory or of a named file. */
public class PropsTest extends JobTestCase
{
	@Test
	public void listsTheSettings() throws Exception
	{
		assertTrue( run( "-Duser.home=.", "EDU.syriria.nmrstar.dictionary.Props" ).contains( "Schema.pretables=dictionary_schema.sql\n" ) );
		assertTrue( run( "EDU.syriria.nmrstar.dictionary.Props", "validator.properties" ).contains( "Dictionary.version=3.1\n" ) );
	}
}
