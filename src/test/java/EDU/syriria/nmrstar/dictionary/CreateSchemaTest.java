/*
 * Checks that CreateSchema runs a script as statements. One test runs it as a child process using
 * the settings of the copied conf files. The others call runScript, which points the settings at a
 * private H2 in-memory database and reads back the echo of each statement and whether table T3 was
 * made.
 */
package EDU.syriria.nmrstar.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.Test;

import EDU.syriria.nmrstar.JobTestCase;

/** CreateSchema: the schema script run from the home directory's settings, and how it is read. */
public class CreateSchemaTest extends JobTestCase
{
	@Test
	public void createsTheSchemaFromTheHomeDirectory() throws Exception
	{
		// The echo shows how script text is reduced: a leading space, the lines joined into one,
		// and no trailing semicolon.
		String out = run( "-Duser.home=.", "EDU.syriria.nmrstar.dictionary.CreateSchema" );
		assertTrue( out.contains( " CREATE TABLE aditEnumDtl ( enumId INTEGER, value VARCHAR(127), detail VARCHAR(127) )\n" ) );
		// Nine tables in the PUBLIC schema, one for each table that CSVparser fills.
		assertEquals( Arrays.asList( "9" ), query( "dictionary", "select count(*) from information_schema.tables where table_schema = 'PUBLIC'" ) );
	}

	/** Runs script on a fresh in-memory database; returns the result, the echo and the rows of t1. */
	private String runScript( String script ) throws Exception
	{
		File f = fTmp.newFile();
		Files.write( f.toPath(), script.getBytes() );
		Props props = new Props();
		props.put( Props.DB_DRIVER, "org.h2.Driver" );
		// Naming the in-memory database after the fresh temporary file gives each call its own
		// database, so one script test never sees another's T3.
		props.put( Props.DB_URL, "jdbc:h2:mem:" + f.getName() );
		props.put( Props.DB_USER, "sa" );
		props.put( Props.DB_PASS, "" );
		props.put( Props.SCHEMA_SCRIPT, f.getPath() );
		CreateSchema sch = new CreateSchema( props );
		// openDB has to succeed first, because createTables and the query below both use the
		// connection it leaves in fConn.
		assertTrue( sch.openDB( true ) );
		ByteArrayOutputStream echo = new ByteArrayOutputStream();
		boolean ok = sch.createTables( new PrintStream( echo, true ) );
		// The query runs on the same open connection before closeDB, because an H2 in-memory
		// database lasts only while a connection to it is open.
		ResultSet rs = sch.fConn.createStatement().executeQuery(
			"select count(*) from information_schema.tables where table_name = 'T3'" );
		rs.next();
		String result = ok + "\n" + echo + "T3 tables: " + rs.getInt( 1 );
		sch.closeDB();
		return result;
	}

	@Test
	public void readsCommentsAndStatementsOverSeveralLines() throws Exception
	{
		// Comment lines, blank lines and end-of-line comments are dropped, and a statement runs on
		// until its semicolon. The double space after the parenthesis is where the end-of-line
		// comment was cut. The DROP of a missing table still leaves the result true and the INSERT
		// after it runs.
		assertEquals( "true\n"
			+ " CREATE TABLE t3 (  a INTEGER, b VARCHAR(10) )\n"
			+ " DROP TABLE nosuch\n"
			+ " INSERT INTO t3 (a, b) VALUES (1, 'x')\n"
			+ "T3 tables: 1",
			runScript( "-- a comment line\n\nCREATE TABLE t3 ( -- an end-of-line comment\n\ta INTEGER,\n\tb VARCHAR(10)\n);\n"
				+ "DROP TABLE nosuch;\nINSERT INTO t3 (a, b) VALUES (1, 'x');\nquit\n" ) );
	}

	@Test
	public void stopsAtAFailingStatement() throws Exception
	{
		// Here the first statement fails, so the result is false and the CREATE after it never
		// runs, which leaves 0 T3 tables.
		String result = runScript( "INSERT INTO nosuch VALUES (1);\nCREATE TABLE t3 (a INTEGER);\n" );
		assertTrue( result.startsWith( "false\n" ) );
		assertTrue( result.endsWith( "T3 tables: 0" ) );
	}
}
