/*
 * Runs the command-line dictionary load: Getopt options choose what to do, properties are read
 * from a config directory or the user's home, and CreateSchema runs the schema script before
 * CSVparser loads the chosen CSV tables. Schema creation opens, uses and closes its own connection
 * before the parser opens a second one, and both share the same Props object. Generated SQL can
 * also be echoed to a file or standard output. Any exception is printed and ends the run.
 */
package EDU.syriria.nmrstar.dictionary;

import gnu.getopt.Getopt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * This class loads database tables for the NMR<em>-STAR</em>
 * dictionary, using JDBC(back-end).
 */
public class Load
{

/**
 * Print out a short summary of how the command-line utility functions.
 */
	public static void usage()
	{
		System.err.print( "Usage: java EDU.syriria.nmrstar.dictionary.Load [-h] [-n] [-t] [-s] [-1] [-2] [-3] [-4]" );
		System.err.println( " [-5] [-6] [-7] [-8] [-9] [-c DIR] [-s FILE]" );
		System.err.println( "  -h: print this usage summary" );
		System.err.println( "  -n: do not load dictionary into database" );
		System.err.println( "  -t: do not load tables (create schema only)" );
		System.err.println( "  -s: do not create schema" );
		System.err.println( "  -1: load category group table only" );
		System.err.println( "  -2: load enumeration detail table only" );
		System.err.println( "  -3: load enumeration header table only" );
		System.err.println( "  -4: load enumeration ties table only" );
		System.err.println( "  -5: load item (tag) table only" );
		System.err.println( "  -6: load manual override table only" );
		System.err.println( "  -7: load super group table only" );
		System.err.println( "  -8: load tag validation table only" );
		System.err.println( "  -9: load CIF match table only" );
		System.err.println( "  -o FILE: output SQL INSERT statements to FILE (use dash to print to stdout)" );
		System.err.println( "  -c DIR: use configuration (properties) files in directory DIR instead of user's home directory" );
		System.err.println( "By default the program will load all dictionary tables into database" );
	}

	public static void main( String[] args )
	{
		try
		{
			// By default, load all tables and create schema
			boolean loadData = true;
			// skipTables is set by -t and later clears every table choice. skipSchema is set by -s
			// and keeps the schema connection closed.
			boolean skipTables = false;
			boolean skipSchema = false;

			// Index i holds the choice made by option digit i+1, so -1 sets index 0 and -9 sets
			// index 8.
			boolean[] loadTable = new boolean[CSVparser.NUMTABLES];
			for ( int i = 0; i < loadTable.length; i++ )
			{
				loadTable[i] = false;
			}

			// The colons after c and o mark those two options as taking an argument, read through
			// getOptarg.
			Getopt gopt = new Getopt( "EDU.syriria.nmrstar.dictionary.Load", args, "hnst123456789c:o:" );
			int c;
			String configDir = null;
			String outFile = null;
			while ( (c = gopt.getopt()) != -1 )
			{
				switch ( c )
				{
					case 'h':
						usage();
						return;
					case 'n':
						loadData = false;
						break;
					case 't':
						skipTables = true;
						break;
					case 's':
						skipSchema = true;
						break;
					case '1':
						loadTable[0] = true;
						break;
					case '2':
						loadTable[1] = true;
						break;
					case '3':
						loadTable[2] = true;
						break;
					case '4':
						loadTable[3] = true;
						break;
					case '5':
						loadTable[4] = true;
						break;
					case '6':
						loadTable[5] = true;
						break;
					case '7':
						loadTable[6] = true;
						break;
					case '8':
						loadTable[7] = true;
						break;
					case '9':
						loadTable[8] = true;
						break;
					case 'c':
						configDir = gopt.getOptarg();
						break;
					case 'o':
						outFile = gopt.getOptarg();
						break;
					default:
						usage();
						return;
				}
			}

			// With -n and no -o there is neither a database load nor SQL output, so the run ends
			// before any properties are read.
			if ( (loadData == false) && (outFile == null) )
			{
				return;
			}

			// get properties from directory
			if ( configDir != null )
			{
				// A trailing separator is added so that plain concatenation forms paths; for
				// example, -c conf becomes conf/ and the category group properties become
				// conf/cat_grp.properties.
				if ( configDir.charAt( configDir.length() - 1 ) != File.separatorChar )
				{
					configDir += File.separatorChar;
				}
			}
			else
			{
				configDir = System.getProperty( "user.home" ) + File.separatorChar;
			}
				
			Props props = new Props();
			// configDir is always set by this point, so properties come from dictionary.properties
			// in that directory, not from the Props default.
			if ( configDir != null )
			{
				props.setPropFile( configDir + Props.DEF_PROPFILE );
			}
			props.load();

			// Determine where SQL will go.
			PrintStream sqlStream = null;
			if ( outFile != null )
			{
				if ( outFile.equals( "-" ) )
				{
					sqlStream = System.out;
				}
				else
				{
					sqlStream = new PrintStream( new FileOutputStream( outFile ) );
				}
			}
			
			CreateSchema sch = new CreateSchema( props );
			if ( loadData && !skipSchema )
			{
				// Without this connection, createTables still runs with no statement, and it only
				// echoes the script's SQL to sqlStream, if one is given.
				sch.openDB( false );
			}

			// Create the empty database tables and indexes
			sch.createTables( sqlStream );

			// If the connection was never opened, this returns false and does nothing.
			sch.closeDB();


			CSVparser parser = new CSVparser( props );

			/// by default, load all tables
			if ( skipTables )
			{
				// -t overrides any digit options, so no table is parsed and only the schema step
				// runs.
				for ( int i = 0; i < loadTable.length; i++ )
				{
					loadTable[i] = false;
				}
			}
			else
			{
				// if loadTable is empty, then set all tables to true
				boolean noTable = true;
				for ( int i = 0; i < loadTable.length; i++ )
				{
					if ( loadTable[i] == true )
					{
						noTable = false;
						break;
					}
				}
				// No digit option given means every table is loaded.
				if ( noTable )
				{
					for ( int i = 0; i < loadTable.length; i++ )
					{
						loadTable[i] = true;
					}
				}
			}

			if ( loadData )
			{
				// With auto-commit off, each parse commits its own table or rolls it back on
				// failure, so one bad file leaves the other tables loaded.
				parser.openDB( false );		
			}

			// Load dictionary tables
			if ( loadTable[0] )
			{
				// The parses run in index order, so with -9 the CIF match table is loaded last,
				// unlike CSVparser.main, where it comes second.
				parser.parse( configDir + CSVparser.SFCAT_PROPFILE, sqlStream );
			}
			if ( loadTable[1] )
			{
				parser.parse( configDir + CSVparser.ENUMDTL_PROPFILE, sqlStream );
			}
			if ( loadTable[2] )
			{
				parser.parse( configDir + CSVparser.ENUMHDR_PROPFILE, sqlStream );
			}
			if ( loadTable[3] )
			{
				parser.parse( configDir + CSVparser.ENUMTIE_PROPFILE, sqlStream );
			}
			if ( loadTable[4] )
			{
				parser.parse( configDir + CSVparser.TAG_PROPFILE, sqlStream );
			}
			if ( loadTable[5] )
			{
				parser.parse( configDir + CSVparser.MANOVER_PROPFILE, sqlStream );
			}
			if ( loadTable[6] )
			{
				parser.parse( configDir + CSVparser.SGRP_PROPFILE, sqlStream );
			}
			if ( loadTable[7] )
			{
				parser.parse( configDir + CSVparser.VAL_PROPFILE, sqlStream );
			}
			if ( loadTable[8] )
			{
				parser.parse( configDir + CSVparser.CIFMATCH_PROPFILE, sqlStream );
			}

			parser.closeDB();

			// A file named with -o is closed; standard output stays open.
			if ( (sqlStream != null) && (sqlStream != System.out) )
			{
				sqlStream.close();
			}
		}
		catch ( Exception e )
		{
			System.err.println( e.getLocalizedMessage() );
			e.printStackTrace();
		}
	}
}
