package EDU.syriria.nmrstar.dictionary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Properties;

/**
 * This class is for reading or creating a <strong>properties file</strong>,
 * which controls exactly how the NMR-STAR dictionary is loaded into
 * the database, table by table.
 */
public class Props
{
	/**
	 * Program name for documentation purposes.
	 */
	public static final String PROGNAME = "NMR-STAR dictionary";

	/**
	 * Default properties file (in user's home directory).
	 */
	public static final String DEF_PROPFILE = "dictionary.properties";

	/**
 	 * The string <em>DB.Driver</em>, which is the name of the
	 * key-value pair used to label the Java class that implements
	 * the JDBC driver in the property file.
	 */
	public static final String DB_DRIVER = "DB.Driver";

	/**
 	 * The string <em>DB.Url</em>, which is the name of the
	 * key-value pair used to label the database URL in the 
	 * property file.
	 */
	public static final String DB_URL = "DB.Url";

	/**
 	 * The string <em>DB.User</em>, which is the name of the
	 * key-value pair used to label the database user in the 
	 * property file.
	 */
	public static final String DB_USER = "DB.User";

	/**
 	 * The string <em>DB.Password</em>, which is the name of the
	 * key-value pair used to label the database password in the 
	 * property file.
	 */
	public static final String DB_PASS = "DB.Password";

	/**
	 * The string <em>Schema.pretables</em>, which is the name of the
	 * key-value pair used to label the the script which builds
	 * the tables and indices in the properties file.
	 */
	public static final String SCHEMA_SCRIPT = "Schema.pretables";

	/**
	 * Used to help define data types for columns in the database tables.
	 * The string is used to name an INTEGER data type column.
	 */
	public static final String PROPVAL_DBINT = "integer";

	/**
	 * Used to help define data types for columns in the database tables.
	 * The string is used to name a STRING data type column.
	 */
	public static final String PROPVAL_DBSTRING = "string";

	/**
	 * Integer data types.
	 */
	public static final int INTEGER = 0;

	/**
	 * String data types.
	 */
	public static final int STRING = 1;

	/**
	 * Java <em>Properties</em> object (effectively, a set of
	 * key-value pairs with convenience functions like file
	 * <em>load()</em> and <em>store()</em> methods for reading
	 * or writing this set, or portions of this set, to/from an
	 * external file. The properties consist of name-value pairs
	 * (the purpose of which is to configure program behavior
	 * by specifying switches, settings, and/or file names for 
	 * various input/output streams).
	 */
	private Properties fProps = null;

	/**
	 * File containing properties. If <code>null</code>,
	 * defaults to the properties file in the
	 * user's home directory with the name
	 * <em>dictionary.properties</em>.
	 */
	private String fPropFile = null;

	/**
	 * Construct an instance of the Props class. Once created, this
	 * object is ready to add properties (to construct a new properties
	 * file) or to retrieve previously-defined properties from an 
	 * existing properties file.
	 */
	public Props()
	{
		// Starts empty; nothing is read until load is called.
		fProps = new Properties();
	}

	/**
	 * Get file which stores the properties. If <code>null</code>,
	 * the default is configuration file is the file with the name
	 * <em>dictionary.properties</em>.
	 *
	 * @return properties file.
	 */
	public String getPropFile()
	{
		// This returns the bare file name, which resolves against the working directory. load()
		// with no file set reads from the user's home directory instead.
		if ( fPropFile == null )
		{
			return DEF_PROPFILE;
		}
		return fPropFile;
	}

	/**
	 * Set the properties file to be used.
	 *
	 * @param  fname		The file that stores the new properties.
	 */
	public void setPropFile( String fname )
	{
		fPropFile = fname;
	}

	/**
	 * Load properties into this map from existing <em>DEFAULT</em>
	 * property file.
	 *
	 * @return <code>true</code> for success; <code>false</code> for failure.
	 */
	public boolean load()
	{
		if ( fPropFile == null )
		{
			// Example: with user.home set to /home/u, this reads /home/u/dictionary.properties.
			return load( System.getProperty( "user.home" ) + File.separatorChar + DEF_PROPFILE );
		}

		return load( fPropFile );
	}

	/**
	 * Load properties into this map from existing property file.
	 *
	 * @param  fname		The file that contains the properties.
	 *
	 * @return <code>true</code> for success; <code>false</code> for failure.
	 */
	public boolean load( String fname )
	{
		try
		{
			FileInputStream stream =
				new FileInputStream( fname );

			// Properties.load adds to the keys already held. Loading a second file overrides
			// matching keys and keeps the rest.
			fProps.load( stream );
			stream.close();
		}
		catch ( Exception e )
		{
			// A missing or unreadable file is reported and returns false; keys loaded earlier stay
			// in place.
			System.err.println( e.getLocalizedMessage() );
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Store the set of properties into an external file.
	 *
	 * @return <code>true</code> for success; <code>false</code> for failure.
	 */
	public boolean store()
	{
		if ( fPropFile == null )
		{
			// Unlike load(), this writes to the working directory when no file is set.
			return store( DEF_PROPFILE );
		}

		return store( fPropFile );
	}

	/**
	 * Store the set of properties into an external file.
	 *
	 * @param  fname		The file where the properties are written.
	 *
	 * @return <code>true</code> for success; <code>false</code> for failure.
	 */
	public boolean store( String fname )
	{
		try
		{
			FileOutputStream stream =
				new FileOutputStream( fname );

			// PROGNAME is written as a comment line at the top of the file.
			fProps.store( stream, PROGNAME );
			stream.close();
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
	 * Adds a new property into the internal
	 * property list.
	 *
	 * @param	key		Property name.
	 * @param	value	Value of property.
	 */
	public void put( String key, String value )
	{
		// Properties rejects a null key or value with a NullPointerException.
		fProps.setProperty( key, value );
	}

	/**
	 * Get property value for corresponding key.
	 *
	 * @param	key		Property name.
	 *
	 * @return	Value of property.
	 */
	public String get( String key )
	{
		// Returns null for an absent key; callers treat null and the empty string alike as
		// missing.
		return fProps.getProperty( key );
	}

	/**
	 * List all of properties to a <em>java.io.PrintStream</em>,
	 * such as <em>System.out</em>.
	 *
	 * @param	out		An output <em>PrintStream</em> object.
	 */
	public void list( PrintStream out )
	{
		fProps.list( out );
	}

	/**
	 * List all of the properties to a <em>java.io.PrintWriter</em>.
	 *
	 * @param	out		An output <em>PrintWriter</em> object.
	 */
	public void list( PrintWriter out )
	{
		fProps.list( out );
	}

	public static void main( String [] args )
	{
		Props props = new Props();
		if ( args.length > 0 )
		{
			// An optional first argument names the file. A load failure still lists whatever
			// properties are held, possibly none.
			props.setPropFile( args[ 0 ] );
		}

		props.load();
		props.list( System.out );
	}

}
