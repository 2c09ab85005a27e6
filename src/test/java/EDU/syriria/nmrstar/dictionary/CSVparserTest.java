/*
 * Checks the CSV-to-SQL step in two ways. The first runs CSVparser as a child process in a copy of
 * conf/ and asserts both the SQL it prints and the row counts left in the dictionary database. The
 * second calls parse in-process, which writes a throwaway CSV and a property file describing a
 * three-column table, then captures the SQL the parser prints. The child-process tests need the
 * tables to exist already, so each one first runs CreateSchema or load().
 */
package EDU.syriria.nmrstar.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import EDU.syriria.nmrstar.JobTestCase;

/** CSVparser: the nine tables loaded from the working directory, and the rules of one table. */
public class CSVparserTest extends JobTestCase
{
	@Test
	public void loadsEveryTable() throws Exception
	{
		// The tables must exist before CSVparser fills them. -Duser.home=. points the home
		// directory at the working directory, where the copied settings are.
		run( "-Duser.home=.", "EDU.syriria.nmrstar.dictionary.CreateSchema" );
		String out = run( "-Duser.home=.", "EDU.syriria.nmrstar.dictionary.CSVparser" );
		// The output is SQL text in which a table is cleared with DELETE before its inserts, as
		// shown here for VALIDATIONLINKS.
		assertTrue( out.contains( "DELETE FROM VALIDATIONLINKS;\n" ) );
		assertTrue( out.contains( "INSERT INTO ADITSUPERGRP (superGrpId, superGrpName, ViewFlags, description) VALUES "
			+ "(2, 'Experimental_descriptions', 'Y', 'Experiments, samples and conditions');\n" ) );
		assertEquals( Arrays.asList( "15" ), query( "dictionary", "select count(*) from dict" ) );
	}

	@Test
	public void keepsTheRowsOfATableThatFails() throws Exception
	{
		load();
		File csv = new File( fDir, "super_grp.csv" );
		// Renaming the superGrpName header makes the super-group CSV fail. The counts then show
		// that the 2 super-group rows from load() and the 15 dict rows both remain.
		Files.write( csv.toPath(), read( "super_grp.csv" ).replace( "superGrpName", "bogus" ).getBytes() );
		run( "-Duser.home=.", "EDU.syriria.nmrstar.dictionary.CSVparser" );
		assertEquals( Arrays.asList( "2|15" ), query( "dictionary", "select (select count(*) from aditSuperGrp), (select count(*) from dict)" ) );
	}

	/** Parses csv as table t of columns id (integer), name and note; returns the SQL, or null on failure. */
	private String parse( String csv ) throws Exception
	{
		File data = fTmp.newFile();
		Files.write( data.toPath(), csv.getBytes() );
		File props = fTmp.newFile();
		Files.write( props.toPath(), ( "CSVTable.filename=" + data.getPath() + "\nCSVTable.numcols=3\nDBTable.name=t\n"
			+ "CSVTable.col1=id\nDBTable.col1=ID\nDBTable.type1=integer\n"
			+ "CSVTable.col2=name\nDBTable.col2=NAME\nDBTable.type2=string\n"
			+ "CSVTable.col3=note\nDBTable.col3=NOTE\nDBTable.type3=string\n" ).getBytes() );
		ByteArrayOutputStream sql = new ByteArrayOutputStream();
		// A Props with no settings is enough here because the property file names the CSV, the
		// table and the column types itself. The PrintStream autoflushes, so sql holds all of the
		// output when parse returns.
		boolean ok = new CSVparser( new Props() ).parse( props.getPath(), new PrintStream( sql, true ) );
		return ok ? sql.toString() : null;
	}

	@Test
	public void mapsHeadersAndQuotesValues() throws Exception
	{
		// The column list follows the header order note,id,name, not the numbering in the
		// properties. A quoted field keeps its comma, O'Neil has its quote doubled, the integer id
		// is unquoted and an empty note becomes null.
		assertEquals( "DELETE FROM T;\n"
			+ "INSERT INTO T (NOTE, ID, NAME) VALUES ('a, b', 1, 'O''Neil');\n"
			+ "INSERT INTO T (NOTE, ID, NAME) VALUES (null, 2, 'x');\n",
			parse( "note,id,name\nTBL_BEGIN\n\"a, b\",1,O'Neil\n,2,x\nTBL_END\n" ) );
	}

	@Test
	public void rejectsBadTables() throws Exception
	{
		// There are three failures here: a header naming an unconfigured column, a row with more
		// fields than the header, and data without the TBL_BEGIN and TBL_END markers.
		assertEquals( null, parse( "id,bogus\nTBL_BEGIN\n1,x\nTBL_END\n" ) );
		assertEquals( null, parse( "id,name\nTBL_BEGIN\n1,x,y\nTBL_END\n" ) );
		assertEquals( null, parse( "id,name\n1,x\n" ) );
	}
}
