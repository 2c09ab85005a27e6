package EDU.syriria.nmrstar.dictionary;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class builds the database <strong><em>schema</em></strong> for the
 * <em>NMR-STAR</em> dictionary.
 */
public class CreateSchema
{
	/** Global properties. */
  	private Props fProps = null;

	/** Database connection information. */
	Connection fConn = null;


	/**
	 * Creates a new <em>CreateSchema</em> instance, with the 
	 * properties file set to the default, which in turn is based on
	 * by reading in the default properties file in the
	 * "<strong>home</strong>" directory for the current user.
	 */
	public CreateSchema()
	{
		fProps = new Props();
		fProps.load();
	}

	/**
	 * Creates a new <em>CreateSchema</em> instance from an
	 * existing <em>Props</em> object.
	 * This is useful when the properties are read from a file with a
	 * custom filename, or when properties are programmatically
	 * modified prior to invoking the database schema creation methods.
	 *
	 * @param	pprops	The properties object
	 */
	public CreateSchema( Props pprops )
	{
		fProps = pprops;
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
		// Unlike CSVparser.openDB, this keeps the properties, so it may be called again.
		String driverName = null;
		String dbUrl = null;

		// Extract the JDBC driver info
		driverName = fProps.get( Props.DB_DRIVER );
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
			dbUrl = fProps.get( Props.DB_URL );
			if ( (dbUrl == null) || dbUrl.equals( "" ) )
			{
				return false;		// no can do; must specify how to locate database
			}
	
			// Open a connection to the database
			fConn = DriverManager.getConnection( dbUrl,
				fProps.get( Props.DB_USER ),
				fProps.get( Props.DB_PASS ) );
			fConn.setAutoCommit( doAutoCommit );
	
		}
		catch ( Exception e )
		{
			System.err.println( e.getLocalizedMessage() );
			e.printStackTrace();
			return false;
		}

		return true;
	}


	/**
	 * Closes connection to the back-end database.
	 *
	 * @return	true on success
	 */
	public boolean closeDB()
	{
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
	 * Creates database tables.
	 * The SQL can be sent to standard outputStream as well.
	 */
	public boolean createTables( PrintStream stream )
	{
		// Schema.pretables must name the SQL script; without it nothing is run.
		String fileName = fProps.get( Props.SCHEMA_SCRIPT );
		if ( (fileName == null) || fileName.equals( "" ) )
		{
			return false;
		}

		try
		{
			// Create empty database tables and indexes
			Statement stmt = null;
			// Without a connection the script is only echoed to the stream.
			if ( fConn != null )
			{
				stmt = fConn.createStatement();
			}
			InputStream inStrm =
				new FileInputStream( fileName );
			BufferedReader reader =
				new BufferedReader( new InputStreamReader( inStrm ) );
			StringBuffer sqlCommand = new StringBuffer();
			String s;
			// Lines are joined with a space until a ';' ends the statement. Comment lines, blank
			// lines and "quit" lines are skipped.
			while ( (s = reader.readLine()) != null )
			{
				// trim whitespace
				s = s.trim();

				// skip comment lines, empty lines, and quit lines
				if ( s.equals( "" )
					|| (s.charAt( 0 ) == '-' && s.charAt( 1 ) == '-')
						|| s.toLowerCase().equals( "quit" ) )
				{
					continue;
				}

				// we can safely remove endline comments
				int commentIdx = s.indexOf( "--" );
				if ( commentIdx != -1 )
				{
					// get rid of the comment
					s = s.substring( 0, commentIdx );
				}

				// look for a statement terminator
				int idx = s.indexOf( ';' );
				// Only the text before the first ';' on a line is used, and the rest of that line
				// is dropped. So each line may end at most one statement.
				if ( idx != -1 )
				{
					// found a statement terminator
					sqlCommand.append( " " + s.substring( 0, idx ) );

					// process SQL statement
					s = sqlCommand.toString();
					String ls = s.toLowerCase();
					// Any statement containing "drop " has its SQLException ignored, so dropping a
					// table that does not yet exist does not stop the script.
					if ( ls.indexOf( "drop " ) != -1 )
					{
						if ( stmt != null )
						{
							try
							{
								stmt.execute( s );
							}
							catch ( SQLException e )
							{
								// silently swallow any exceptions from "drop" commands
							}
						}
					}
					else
					{
						if ( stmt != null )
						{
							// Any other SQL failure ends the method with false, and the later
							// statements in the script are not run.
							stmt.execute( s );
						}
					}

					// echo statement if stream specified
					if ( stream != null )
					{
						// The echoed statement carries no trailing ';'.
						stream.println( s );
					}

					// reset buffer for new statement
					sqlCommand.setLength( 0 );

					// skip the rest of this line
				}
				else
				{
					// continuation of a statement over
					// many lines
					sqlCommand.append( " " + s );
				}
			}

			// free up resources
			reader.close();
			if ( stmt != null )
			{
				stmt.close();
			}

			// Commit the schema statements
			if ( (fConn != null) && !fConn.getAutoCommit() )
			{
				// With auto-commit off, the whole schema is committed only after every statement
				// has run.
				fConn.commit();
			}

		}
		catch ( Exception e )
		{
			System.err.println( e.getLocalizedMessage() );
			e.printStackTrace();
			return false;
		}
		return true;
	}


	public static void main( String [] args )
	{
		CreateSchema sch = new CreateSchema();
		boolean opened = sch.openDB( true );

		if ( opened )
		{
			sch.createTables( System.out );
			sch.closeDB();
		}
	}
}
