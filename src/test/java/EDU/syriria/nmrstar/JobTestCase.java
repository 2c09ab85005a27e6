package EDU.syriria.nmrstar;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Base of the tests that run a program as the README does: a copy of conf/ in a temporary
 * folder is the working directory of a child java process with this test's classpath.
 */
public abstract class JobTestCase
{
	@Rule
	public TemporaryFolder fTmp = new TemporaryFolder();

	/** The working directory of the runs: a copy of conf/. */
	protected File fDir = null;

	@Before
	public void copyConf() throws IOException
	{
		fDir = fTmp.getRoot();
		for ( File f : new File( "conf" ).listFiles() )
		{
			if ( f.getName().matches( ".*\\.(csv|properties|sql|jpg)" ) )
			{
				Files.copy( f.toPath(), new File( fDir, f.getName() ).toPath() );
			}
		}
	}

	/** Runs java with args in the working directory and returns what it printed on standard output. */
	protected String run( String... args ) throws Exception
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add( System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java" );
		cmd.add( "-cp" );
		cmd.add( System.getProperty( "java.class.path" ) );
		for ( String a : args )
		{
			cmd.add( a );
		}
		File out = fTmp.newFile();
		new ProcessBuilder( cmd ).directory( fDir ).redirectOutput( out ).redirectError( ProcessBuilder.Redirect.DISCARD ).start().waitFor();
		return read( out );
	}

	/** Loads the shipped dictionary into the working directory's database. */
	protected void load() throws Exception
	{
		run( "EDU.syriria.nmrstar.dictionary.Load", "-c", "." );
	}

	protected String read( String name ) throws IOException
	{
		return read( new File( fDir, name ) );
	}

	private String read( File f ) throws IOException
	{
		return new String( Files.readAllBytes( f.toPath() ), StandardCharsets.ISO_8859_1 );
	}

	/** Returns the rows of a query on the H2 database db of the working directory, columns joined by '|'. */
	protected List<String> query( String db, String sql ) throws Exception
	{
		List<String> rows = new ArrayList<String>();
		try ( Connection c = DriverManager.getConnection( "jdbc:h2:" + new File( fDir, db ) + ";NON_KEYWORDS=VALUE;IFEXISTS=TRUE", "sa", "" );
			Statement st = c.createStatement();
			ResultSet rs = st.executeQuery( sql ) )
		{
			while ( rs.next() )
			{
				StringBuilder b = new StringBuilder();
				for ( int i = 1; i <= rs.getMetaData().getColumnCount(); i++ )
				{
					b.append( i > 1 ? "|" : "" ).append( rs.getString( i ) );
				}
				rows.add( b.toString() );
			}
		}
		return rows;
	}
}
