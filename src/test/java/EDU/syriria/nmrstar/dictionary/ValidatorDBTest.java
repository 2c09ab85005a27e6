/*
 * Checks the SQL that ValidatorBin -d prints to standard output when given -s -. It shows how
 * dictionary flags become Y/N and M/O columns, how types become validator types, and which rows a
 * restrictive mode leaves out.
 */
package EDU.syriria.nmrstar.dictionary;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import EDU.syriria.nmrstar.JobTestCase;

/** ValidatorDB: what the validator tables take from the dictionary, as ValidatorBin -d -s - prints it. */
public class ValidatorDBTest extends JobTestCase
{
	@Test
	public void mapsFlagsAndTypes() throws Exception
	{
		load();
		// without -c, the settings come from the home directory
		String sql = run( "-Duser.home=.", "EDU.syriria.nmrstar.dictionary.ValidatorBin", "-d", "-m", "0", "-s", "-" );
		// In mode 0, all three categories appear with their unique and mandatory flags, along with
		// enumeration and dependency rows.
		assertTrue( sql.contains( "SFCATS (ID, SFCAT, UNIQ, MANDATORY) VALUES (1, 'entry_information', 'Y', 'M');" ) );
		assertTrue( sql.contains( "SFCATS (ID, SFCAT, UNIQ, MANDATORY) VALUES (2, 'contact_persons', 'N', 'O');" ) );
		assertTrue( sql.contains( "SFCATS (ID, SFCAT, UNIQ, MANDATORY) VALUES (3, 'experiment_list', 'N', 'O');" ) );
		assertTrue( sql.contains( "VALUES (30, 'entry_information', '_Entry.Title', 'STRING', 'M', 'N', 'N', 'N', 'N', 'N', 'N');" ) );
		// Only the start of these rows is matched, which checks the DATE, FLOAT, INTEGER and
		// FRAMECODE types without fixing every flag.
		assertTrue( sql.contains( "VALUES (50, 'entry_information', '_Entry.Submission_date', 'DATE', 'O'," ) );
		assertTrue( sql.contains( "VALUES (60, 'entry_information', '_Entry.Version', 'FLOAT', 'O'," ) );
		assertTrue( sql.contains( "VALUES (100, 'contact_persons', '_Contact_person.ID', 'INTEGER', 'M', 'N', 'Y', 'N', 'N', 'N', 'Y');" ) );
		assertTrue( sql.contains( "VALUES (220, 'experiment_list', '_Experiment.Sample_label', 'FRAMECODE', 'O'," ) );
		assertTrue( sql.contains( "INSERT INTO VALENUMS (SEQ, VALUE) VALUES (40, 'small molecule');" ) );
		// Tag 230 controls tag 240 through the value 'yes', with M in the MANDATORY column.
		assertTrue( sql.contains( "INSERT INTO TAGDEPS (CTLSEQ, CTLVALUE, SEQ, MANDATORY) VALUES (230, 'yes', 240, 'M');" ) );
	}

	@Test
	public void leavesOutWhatIsInvalidInTheMode() throws Exception
	{
		load();
		String sql = run( "EDU.syriria.nmrstar.dictionary.ValidatorBin", "-d", "-m", "4", "-c", ".", "-s", "-" );
		// Mode 4 drops contact_persons and _Entry.Type while _Entry.Version stays. The only
		// VALENUMS row shown belongs to seq 40, which is _Entry.Type, and here no VALENUMS or
		// TAGDEPS statements are printed at all.
		assertFalse( sql.contains( "'contact_persons', 'N', 'O'" ) );
		assertFalse( sql.contains( "'_Entry.Type'" ) );
		assertTrue( sql.contains( "'_Entry.Version'" ) );
		assertFalse( sql.contains( "VALENUMS" ) );
		assertFalse( sql.contains( "TAGDEPS" ) );
	}
}
