/*
 * Runs Load as a child process in a copy of conf/ and checks what it loaded by counting the rows
 * of each dictionary table through COUNTS. The counts come back joined by '|' in the order the
 * subqueries are listed.
 */
package EDU.syriria.nmrstar.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import EDU.syriria.nmrstar.JobTestCase;

/** Load: the dictionary's schema and nine tables, and the options that narrow it. */
public class LoadTest extends JobTestCase
{
	private static final String COUNTS = "select (select count(*) from aditSuperGrp), (select count(*) from aditCatGrp),"
		+ " (select count(*) from dict), (select count(*) from aditEnumHdr), (select count(*) from aditEnumDtl),"
		+ " (select count(*) from enumTies), (select count(*) from manualOverride), (select count(*) from nmrCifMatch),"
		+ " (select count(*) from validationLinks)";

	@Test
	public void loadsAllNineTables() throws Exception
	{
		load();
		// Read in COUNTS order, there are 2 super groups, 3 category groups and 15 dict rows, then
		// 1, 3, 1, 1, 2 and 1 for the remaining tables.
		assertEquals( Arrays.asList( "2|3|15|1|3|1|1|2|1" ), query( "dictionary", COUNTS ) );
		assertEquals( Arrays.asList( "40|_Entry.Type|VARCHAR(31)|Y|MMMMIM" ),
			query( "dictionary", "select dictionarySeq, originalTag, dbType, enumeratedFlg, validateFlgs from dict where dictionarySeq = 40" ) );
	}

	@Test
	public void printsTheSqlWithoutADatabase() throws Exception
	{
		// -n writes the SQL to the -o file without opening a database, so the H2 file
		// dictionary.mv.db is never created.
		run( "EDU.syriria.nmrstar.dictionary.Load", "-c", ".", "-n", "-o", "load.sql.out" );
		String sql = read( "load.sql.out" );
		assertTrue( sql.contains( "CREATE TABLE dict (" ) );
		assertTrue( sql.contains( "INSERT INTO ADITENUMDTL (enumId, value, detail) VALUES (1, 'other', 'Anything else, as the depositor''s own term');" ) );
		assertFalse( new File( fDir, "dictionary.mv.db" ).exists() );
	}

	@Test
	public void loadsOneTable() throws Exception
	{
		// With -3, only aditEnumHdr, the fourth COUNTS column, gets rows. The other tables exist
		// but are empty, so the schema is still created.
		run( "EDU.syriria.nmrstar.dictionary.Load", "-c", ".", "-3" );
		assertEquals( Arrays.asList( "0|0|0|1|0|0|0|0|0" ), query( "dictionary", COUNTS ) );
	}
}
