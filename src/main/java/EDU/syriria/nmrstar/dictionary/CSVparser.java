package EDU.syriria.nmrstar.dictionary;

import EDU.syriria.csv.CSVLexer;
import EDU.syriria.csv.Yytoken;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * This class is for reading the Comma-Separated Value (<em>CSV</em>)
 * files which contain the table data for the <em>NMR-STAR</em>
 * dictionary. It also operates on the <em>properties</em> files
 * that control various details of how the script behaves.
 * The purpose of the <em>properties</em> files is to make it
 * straightforward to map the information in each CSV data file
 * onto the list of columns in a database table.
 */

public class CSVparser
{
	/**
	 * Number of database tables used to store dictionary content.
	 */
	public static final int NUMTABLES = 9;

	/**
	 * <strong>Name of properties file which controls how the
	 * content of this CSV file is stored in the database:</strong>
	 * <br><br>
	 *
	 * NMR-STAR Category Group Database Table
	 */
	public static final String SFCAT_PROPFILE = "cat_grp.properties";

	/**
	 * <strong>Name of properties file which controls how the
	 * content of this CSV file is stored in the database:</strong>
	 * <br><br>
	 *
	 * NMR-STAR Tag to CIF Tag cross-ref Database Table
	 */
	public static final String CIFMATCH_PROPFILE = "nmr_cif_match.properties";

	/**
	 * <strong>Name of properties file which controls how the
	 * content of this CSV file is stored in the database:</strong>
	 * <br><br>
	 *
	 * NMR-STAR Tag Enumeration Detail Database Table
	 */
	public static final String ENUMDTL_PROPFILE = "enum_dtl.properties";

	/**
	 * <strong>Name of properties file which controls how the
	 * content of this CSV file is stored in the database:</strong>
	 * <br><br>
	 *
	 * NMR-STAR Tag Enumeration Header Database Table
	 */
	public static final String ENUMHDR_PROPFILE = "enum_hdr.properties";

	/**
	 * <strong>Name of properties file which controls how the
	 * content of this CSV file is stored in the database:</strong>
	 * <br><br>
	 *
	 * NMR-STAR Tag Enumeration Tie-to-Tag Database Table
	 */
	public static final String ENUMTIE_PROPFILE = "enum_ties.properties";

	/**
	 * <strong>Name of properties file which controls how the
	 * content of this CSV file is stored in the database:</strong>
	 * <br><br>
	 *
	 * Dump of NMR-STAR Item Table Database Table
	 */
	public static final String TAG_PROPFILE = "item_tbl.properties";

	/**
	 * <strong>Name of properties file which controls how the
	 * content of this CSV file is stored in the database:</strong>
	 * <br><br>
	 *
	 * NMR-STAR Tag Manual Override Database Table
	 */
	public static final String MANOVER_PROPFILE = "man_over.properties";

	/**
	 * <strong>Name of properties file which controls how the
	 * content of this CSV file is stored in the database:</strong>
	 * <br><br>
	 *
	 * NMR-STAR Tag Super Group Database Table
	 */
	public static final String SGRP_PROPFILE = "super_grp.properties";

	/**
	 * <strong>Name of properties file which controls how the
	 * content of this CSV file is stored in the database:</strong>
	 * <br><br>
	 *
	 * NMR-STAR Tag Validation Database Table
	 */
	public static final String VAL_PROPFILE = "tag_validation.properties";

	/**
	 * Attribute "CSVTable.filename": name of the Comma-Separated
	 * Value file containing database records. The value for this
	 * field is specified in the properties file.
	 */
	public static final String PROPKEY_CSVFILE = "CSVTable.filename";


	/**
	 * Attribute "CSVTable.numcols": number of columns in the
	 * <em>CSV</em> file containing database records. The value
	 * for this integer field is specified in the properties file.
	 */
	public static final String PROPKEY_NUMCOLS = "CSVTable.numcols";

	/**
	 * Prefix used to name attributes in the <em>properties</em>
	 * file that specify the names of the columns in the <em>CSV</em>
	 * file containing the database records. These attribute
	 * names are automatically constructed by appending an integer
	 * value, starting at one, to the prefix. For example,
	 * the first column name attribute would be "CSVTable.col1".
	 */
	public static final String PROPKEY_CSVCOLPREFIX = "CSVTable.col";

	/**
	 * Prefix used to name attributes in the <em>properties</em>
	 * file that specify the names of the columns to fill in the
	 * target database table. These attribute
	 * names are automatically constructed by appending an integer
	 * value, starting at one, to the prefix. For example,
	 * the first column name attribute would be "DBTable.col1".
	 */
	public static final String PROPKEY_DBCOLPREFIX = "DBTable.col";

	/**
	 * Prefix used to name attributes in the <em>properties</em>
	 * file that specify the datatypes of the columns in the
	 * target database table. These attribute
	 * names are automatically constructed by appending an integer
	 * value, starting at one, to the prefix. For example,
	 * the first column datatype attribute would be "DBTable.type1".
	 * The value for this field is specified in the properties file.
	 */
	public static final String PROPKEY_DBTYPEPREFIX = "DBTable.type";

	/**
	 * Attribute constant used to name attributes in the
	 * properties file that specify the names of the
	 * target database table. This is for
	 * pre-existing tables only (i.e. tables that have already
	 * been created in the database via some other means,
	 * typically the "pretables" SQL script).
	 * The value for this field must be specified in the
	 * properties file.
	 */
	public static final String PROPKEY_DBTABLE = "DBTable.name";

	/** Global properties loaded from the .properties file. */
	Props fGlobalProps = null;

	/** Database connection information. */
	Connection fConn = null;

	/** CSV file (file containing the dictionary content). */
	protected String fCsvTableName = null;
	
	/** Number of columns in CSV table. */
	protected String fNumCols = null;

	/** Prefix used in CSV properties file for naming CSV columns. */
	protected String fCsvColPrefix = null;

	/** Prefix used in CSV properties file for naming DB columns. */
	protected String fDbColPrefix = null;

	/** Prefix used in CSV properties file for naming DB columns
	 * and their corresponding data types.
	 */
	protected String fDbColTypePrefix = null;

	/** Table name used in CSV properties file. */
	protected String fDbTableName = null;


	/**
	 * Creates a new <em>CSVparser</em> instance, with the 
	 * properties file set to the default, which in turn is based on
	 * by reading in the default properties file in the
	 * "<strong>home</strong>" directory for the current user.
	 */
	public CSVparser()
	{
		// With no file set, Props.load reads dictionary.properties from the user's home directory.
		// A failed load leaves the properties empty, and openDB then returns false.
		fGlobalProps = new Props();
		fGlobalProps.load();
		initVars();
	}

	/**
	 * Creates a new <em>CSVparser</em> instance from an
	 * existing <em>properties</em> files object.
	 * This is useful when the properties are read from a file with a
	 * custom filename, or when properties are programmatically
	 * modified prior to invoking the CSV file management system.
	 *
	 * @param	pprops 	The global properties object.
	 */
	public CSVparser( Props pprops )
	{
		fGlobalProps = pprops;
		initVars();
	}

	private void initVars()
	{
		// These fields hold property key names, not values; parse looks the values up through
		// them.
		fCsvTableName = PROPKEY_CSVFILE;
		fNumCols = PROPKEY_NUMCOLS;
		fCsvColPrefix = PROPKEY_CSVCOLPREFIX;
		fDbColPrefix = PROPKEY_DBCOLPREFIX;
		fDbColTypePrefix = PROPKEY_DBTYPEPREFIX;
		fDbTableName = PROPKEY_DBTABLE;
	}

	/**
	 * Opens connection to the specified JDBC back-end database.
	 * A property file is required for this method to work properly.
	 * The property file specifies how to communicate with the database.
	 *
	 * @param	doAutoCommit		Should auto-commit mode be on?
	 *
	 * @return	true on success
	 */
	public boolean openDB( boolean doAutoCommit )
	{
		String driverName = null;
		String dbUrl = null;

		// Extract the JDBC driver info
		driverName = fGlobalProps.get( Props.DB_DRIVER );
		// Without a driver no connection is made. fConn stays null, and parse then only writes SQL
		// text to its stream, if one is given.
		if ( (driverName == null) || driverName.equals( "" ) )
		{
			return false;		// no can do; must specify driver
		}

		// this might throw exceptions
		try
		{
			// Register the JDBC driver
			Class.forName( driverName ).newInstance();
	
			// Extract the database URL
			dbUrl = fGlobalProps.get( Props.DB_URL );
			if ( (dbUrl == null) || dbUrl.equals( "" ) )
			{
				return false;		// no can do; must specify how to locate database
			}
	
			// Open a connection to the database
			fConn = DriverManager.getConnection( dbUrl,
				fGlobalProps.get( Props.DB_USER ),
				fGlobalProps.get( Props.DB_PASS ) );
			// With auto-commit off, parse commits the delete and the inserts of each file together,
			// and rolls them back when the file fails.
			fConn.setAutoCommit( doAutoCommit );
	
		}
		catch ( Exception e )
		{
			System.err.println( e.getLocalizedMessage() );
			e.printStackTrace();
			return false;
		}

		// destroy the now-useless local props object
		fGlobalProps = null;

		// The properties object was dropped above, so openDB can succeed only once per instance.
		return true;
	}


	/**
	 * Closes connection to the back-end database.
	 *
	 * @return	true on success
	 */
	public boolean closeDB()
	{
		// Returns false when no connection was ever opened.
		if ( fConn== null )
		{
			return false;
		}

		try
		{
			fConn.close();
			return true;
		}
		catch( Exception e )
		{
			System.err.println( e.getLocalizedMessage() );
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Quote all the single quotes in a string.
	 * Single quotes are doubled so that the string can be
	 * used inside a quoted SQL literal.
	 *
	 * @param pstring	String to operate on.
	 *
	 * @return String with quoted quotes.
	 */
	public String quoteString( String pstring )
	{			
		// Each single quote is doubled, so O'Neil becomes O''Neil. pstring must not be null;
		// callers check before calling.
		StringBuffer buf = new StringBuffer();

		for ( int i = 0; i < pstring.length(); i++ )
		{
			buf.append( pstring.charAt( i ) );
			if ( pstring.charAt( i ) == '\'' )
			{
				buf.append( "'" );
			}
		}

		return buf.toString();
	}

	/**
	 * Locates specified column by searching CSV properties.
	 *
	 * @param  numCols		Number of columns to search through.
	 *
	 * @return Index of column that matches (indexes start at 1), or -1 if 
	 *         not found.
	 */
	private int getColumnIndex( int numCols, String colName, Props props )
	{
		// Columns are numbered from 1 to match keys like "CSVTable.col1", so a header equal to the
		// value of CSVTable.col3 returns 3. If a CSVTable.colN key is missing before a match is
		// found, get returns null and equals throws; parse reports that as failure.
		for ( int i = 1; i <= numCols; i++ )
		{
			if ( props.get( fCsvColPrefix + i ).equals( colName ) )
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Parse the CSV file described by the properties file
	 * in <em>propFile</em>. If a SQL stream is passed in via
	 * <em>sqlStream</em>, the parse routine also prints SQL
	 * INSERT statements used to populate the database.
	 *
	 * @param  propFile		Name of properties file.
	 *
	 * @param  sqlStream	An <em>PrintStream</em> object for outputing SQL.
	 *
	 * @return <em>true</em> on success; <em>false</em> on failure.
	 */
	public boolean parse( String propFile, PrintStream sqlStream )
	{
		// A properties file that fails to load is only reported. The empty Props then yields null
		// for the CSV file name, and parse returns false at the next check.
		Props props = new Props();
		props.setPropFile( propFile );
		props.load();

		Statement stmt = null;
		BufferedReader reader = null;

		// Name of the CSV data file
		String csvTableFileName = props.get( fCsvTableName );
		if ( (csvTableFileName == null) || csvTableFileName.equals( "" ) )
		{
			return false;
		}

		// The table name is required; it is upper-cased and placed into the DELETE and INSERT
		// statements as it stands.
		String dbTableName = props.get( fDbTableName );
		if ( (dbTableName == null) || dbTableName.equals( "" ) )
		{
			return false;
		}
		// Table names are used in upper case
		dbTableName = dbTableName.toUpperCase();

		int numCols;
		Yytoken t;
		StringBuffer sqlBuf = new StringBuffer();

		try
		{
			if ( fConn != null )
			{
				stmt = fConn.createStatement();
			}

			// The table is emptied before the CSV file is even opened. With auto-commit off the
			// delete is committed only with the inserts, so a failure below leaves the previous
			// rows in place.
			if ( stmt != null )
			{
				// clear out old data
				stmt.execute( "DELETE FROM " + dbTableName );
			}

			if ( sqlStream != null )
			{
				sqlStream.println( "DELETE FROM " + dbTableName + ";" );
			}

			// A missing or non-numeric CSVTable.numcols throws NumberFormatException, which is
			// caught below as failure.
			numCols = Integer.parseInt( props.get( fNumCols ) );

			// Create an instance of CSVLexer which will read data from
			// this input stream:
			InputStream inStrm =
				new FileInputStream( csvTableFileName );
			reader =
				new BufferedReader( new InputStreamReader( inStrm ) );

			CSVLexer lexer = new CSVLexer( reader );
			int h = -1;
			// A header line with more than numCols fields overruns this array; the exception is
			// caught below and parse returns false.
			String [] headerText = new String [ numCols ];

			// process column headers; token type 1 marks the end of a line
			t = lexer.yylex();
			// The header line is read up to and including the token of type 1, which marks the end
			// of a line. h ends as the index of the last header, so three headers give h = 2 and
			// arrays of length 3. An empty file leaves h at -1 and gives zero-length arrays.
			while ( t != null )
			{
				h++;
				if ( t == null )
				{
					return false;
				}
				// Record text from token
				headerText[ h ] = t.getText();
				if ( t.getType() == 1 )
				{
					break;
				}
				t = lexer.yylex();
			}

			// Map incoming headers to correct database column
			int [] dbHdrs = new int[ h + 1 ];
			String [] dbVals = new String[ h + 1 ];
			// dbHdrs[j] holds the 1-based property column number for CSV position j. It picks the
			// DBTable.col and DBTable.type keys for that field.
			for ( int j = 0; j < dbHdrs.length; j++ )
			{
				// An unknown header aborts the parse; no rows are inserted, and the delete is
				// rolled back.
				dbHdrs[ j ] = getColumnIndex( numCols, headerText[ j ], props );
				if ( dbHdrs[ j ] == -1 )
				{
					System.err.println( "Invalid column name: " + headerText[ j ] );
					return false;
				}
			}

			int c = -1;

			// step 1: find database table create #Xref line
			t = lexer.yylex();
			// Tokens are skipped until one containing "TBL_". If the file has no such token, yylex
			// returns null and getText throws. The catch turns that into a false return, and the
			// delete is rolled back.
			while ( t.getText().indexOf( "TBL_" ) < 0 )
			{
				t = lexer.yylex();
			}

			// step 2: find start of record
			while ( t.getType() != 1 )
			{
				t = lexer.yylex();
			}

			// step 3: initialize arrays which hold record values to null
			for ( int j = 0; j < dbVals.length; j++ )
			{
				dbVals[ j ] = null;
			}

			// step 4: jump into main record-processing loop
			t = lexer.yylex();
			// The loop ends at the next token containing "TBL_", or at end of input. Records after
			// that marker are never inserted.
			while ( t != null )
			{
				// break from record-processing loop when final table tag encountered
				if ( t.getText().indexOf( "TBL_" ) >= 0 )
				{
					break;
				}

				c++;
				// A row with more fields than headers stops the parse. Rows already executed are
				// kept only if auto-commit is on; otherwise they are rolled back with the delete.
				if ( c >= dbVals.length )
				{
					System.err.println( "Too many columns in CSV table" );
					return false;
				}

				// Record current value
				dbVals[ c ] = t.getText();

				// An empty field is stored as null. String columns then receive the SQL literal
				// null. For integer columns StringBuffer.append writes the text "null", so both
				// end up as SQL NULL.
				if ( dbVals[ c ] == null || dbVals[ c ].equals( "" ) )
				{
					dbVals[ c ] = null;
				}

				// The type 1 token is the last field of the row, and its value was stored above,
				// so the row is complete here.
				if ( t.getType() == 1 )
				{
					// found end of line; now dump this line
					// to a database table

					sqlBuf.setLength( 0 );
					// Every position, the first included, uses the DBTable.col and DBTable.type
					// keys numbered by dbHdrs[j], so the CSV headers may come in any order.
					// Example: headers mapped to 1 and 3, with types string and integer, give
					// INSERT INTO TBL (a, c) VALUES ('x', 5), where a and c are the values of
					// DBTable.col1 and DBTable.col3.
					sqlBuf.append( "INSERT INTO " );
					sqlBuf.append( dbTableName );
					sqlBuf.append( " (" );
					sqlBuf.append( props.get( fDbColPrefix + dbHdrs[ 0 ] ) );
					for ( int j = 1; j < dbHdrs.length; j++ )
					{
						sqlBuf.append( ", " );
						sqlBuf.append( props.get( fDbColPrefix + dbHdrs[ j ] ) );
					}
					sqlBuf.append( ") VALUES (" );

					// pull in first value (no comma)
					if ( props.get( fDbColTypePrefix + dbHdrs[ 0 ] ).equals( Props.PROPVAL_DBINT ) )
					{
						// Integer values are written unquoted, exactly as read.
						sqlBuf.append( dbVals[ 0 ] );
					}
					else
					{
						if ( dbVals[ 0 ] != null )
						{
							sqlBuf.append( "'" );
							sqlBuf.append( quoteString( dbVals[ 0 ] ) );
							sqlBuf.append( "'" );
						}
						else
						{
							sqlBuf.append( "null" );
						}
					}

					// add the value for each column
					for ( int j = 1; j < dbHdrs.length; j++ )
					{
						sqlBuf.append( ", " );
						// Only the exact, case-sensitive type value Props.PROPVAL_DBINT
						// ("integer") is left unquoted; any other type is quoted. A missing
						// DBTable.typeN key throws and fails the parse.
						if ( props.get( fDbColTypePrefix + dbHdrs[ j ] ).equals( Props.PROPVAL_DBINT ) )
						{
							sqlBuf.append( dbVals[ j ] );
						}
						else
						{
							if ( dbVals[ j ] != null )
							{
								sqlBuf.append( "'" );
								sqlBuf.append( quoteString( dbVals[ j ] ) );
								sqlBuf.append( "'" );
							}
							else
							{
								sqlBuf.append( "null" );
							}
						}
					}
					sqlBuf.append( ")" );

					// dump to SQL engine via JDBC
					if ( stmt != null )
					{
						stmt.executeUpdate( sqlBuf.toString() );
					}

					// dump to SQL stream
					if ( sqlStream != null )
					{
						sqlStream.println( sqlBuf + ";" );
					}

					// reset for the next record
					c = -1;
					// Clearing the values means a row with fewer fields than headers inserts null
					// for its trailing columns.
					for ( int j = 0; j < dbVals.length; j++ )
					{
						dbVals[ j ] = null;
					}
				}

				t = lexer.yylex();
			}

			/** END MAIN PARSE LOOP **/

			// Commit the insert statements
			if ( (fConn != null) && !fConn.getAutoCommit() )
			{
				// With auto-commit off, the delete and the inserts are committed only here, after
				// every row of the file has been executed.
				fConn.commit();
			}

			// free up resources
			if ( stmt != null )
			{
				stmt.close();
			}

			// read the remaining tokens to the end of the input
			t = lexer.yylex();
			// Tokens left after the end marker are read and discarded.
			while ( t != null )
			{
				t = lexer.yylex();
			}
		}
		catch ( Exception e )
		{
			System.err.println( e.getLocalizedMessage() );
			e.printStackTrace();
			return false;
		}
		finally
		{
			// A failed parse undoes its delete and inserts; after the commit of a successful one
			// there is nothing left to roll back.
			try
			{
				if ( (fConn != null) && !fConn.getAutoCommit() )
				{
					fConn.rollback();
				}
				if ( stmt != null )
				{
					stmt.close();
				}
				if ( reader != null )
				{
					reader.close();
				}
			}
			catch ( Exception e )
			{
				System.err.println( e.getLocalizedMessage() );
			}
		}

		return true;
	}

	public static void main( String[] args )
	{
		// Runs with auto-commit off, so each parse commits its own table. The properties files are
		// given as bare names, resolved against the working directory. Each parse runs even if the
		// database did not open, and in that case it only prints the SQL.
		CSVparser csv = new CSVparser();
		boolean opened = csv.openDB( false );

		csv.parse( SFCAT_PROPFILE, System.out );
		csv.parse( CIFMATCH_PROPFILE, System.out );
		csv.parse( ENUMDTL_PROPFILE, System.out );
		csv.parse( ENUMHDR_PROPFILE, System.out );
		csv.parse( ENUMTIE_PROPFILE, System.out );
		csv.parse( TAG_PROPFILE, System.out );
		csv.parse( MANOVER_PROPFILE, System.out );
		csv.parse( SGRP_PROPFILE, System.out );
		csv.parse( VAL_PROPFILE, System.out );

		if ( opened )
		{
			csv.closeDB();
		}
	}

}
