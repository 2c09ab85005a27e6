/*
 * Builds a validator database from an NMR-STAR dictionary database. It reads connection settings
 * from two property sets and opens one JDBC connection to each database. It then runs an SQL
 * script to create the validator schema and copies dictionary rows into SFCATS, TAGS, VALENUMS and
 * TAGDEPS. The validation mode fMode picks one character of each row's validation flag string, and
 * rows whose character is 'I' are left out. Calls follow the order in main: open both connections,
 * createSchema, loadSFCategories and loadTags, then loadValueEnums and loadValidationLinks, which
 * keep only rows whose tag sequence is already in TAGS.
 */
package EDU.syriria.nmrstar.dictionary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ValidatorDB {

    /**
     * Filename containing local properties
     */
    public static final String LOCAL_PROPFILE="validator.properties";

    /**
     * Property key for the dictionary version
     */
    public static String PROPKEY_VERSION="Dictionary.version";

    /**
     * Dictionary-side settings; its DB.Driver, DB.Url, DB.User and DB.Password keys feed
     * openDictionaryDB.
     */
    private Props fGlobalProps=null;
    /**
     * Validator-side settings: the DB.* keys for openValidatorDB, the Schema.pretables script path
     * and the dictionary version that createSchema writes.
     */
    private Props fLocalProps=null;

    /**
     * Source connection, only queried; set by openDictionaryDB and null if opening failed.
     */
    private Connection fDictConn=null;
    /**
     * Target connection that receives the schema and every INSERT; set by openValidatorDB.
     */
    private Connection fValConn=null;

    /* index into the validation flag strings */
    private int fMode=0;

    public ValidatorDB(String dir, int mode) {
	String propDir=null;
	// A trailing separator is added when absent, so "/a/b" and "/a/b/" give the same file paths.
	// With a null or empty dir, the global properties come from Props' default and the local ones
	// from validator.properties in the user's home directory.
	if (!(dir==null||dir.equals("")))
	    if (dir.charAt(dir.length()-1)!=File.separatorChar)
		propDir=dir+File.separatorChar;
	    else
		propDir=dir;
	/*
	 * global properties
	 */
	fGlobalProps=new Props();
	if (propDir!=null)
	    fGlobalProps.setPropFile(propDir+"dictionary.properties");
	fGlobalProps.load();
	/*
	 * local properties
	 */
	fLocalProps=new Props();
	if (propDir!=null)
	    fLocalProps.setPropFile(propDir+LOCAL_PROPFILE);
	else
	    fLocalProps.setPropFile(System.getProperty("user.home")+File.separatorChar+LOCAL_PROPFILE);
	fLocalProps.load();

	// fMode is used directly as a character index, so it must be smaller than the length of every
	// validation flag string read later, or charAt throws and the load method returns false.
	fMode=mode;
    }

    /*
     * doubles single quotes so a value can sit inside an SQL string literal
     */
    private static String escape(String s) {
	if (s==null)
	    return null;
	// Example: O'Brien becomes O''Brien, so the '...' quoting in the INSERT statements stays
	// balanced.
	return s.replace("'","''");
    }

    public Connection
    openDB(String dbDriver, String dbUrl, String user, String password,
	   boolean tran) {
	Connection c=null;
	try{
	    // Instantiating the driver class loads it so DriverManager can find it by URL; a failure
	    // here or while connecting is printed and turned into a null return.
	    Class.forName(dbDriver).newInstance();
	    c=DriverManager.getConnection(dbUrl,user,password);
	    // The flag goes straight to setAutoCommit: true makes each statement commit on its own,
	    // while false leaves changes pending until an explicit commit such as the one in
	    // createSchema.
	    c.setAutoCommit(tran);
	}
	catch(Exception e){
	    System.err.println(e.getLocalizedMessage());
	    e.printStackTrace();
	    return null;
	}

	return c;
    }

    /**
     * Returns false when openDB gave null; the connection stays in fDictConn for the load methods.
     */
    public boolean openDictionaryDB(boolean tran) {
	fDictConn=
	    openDB(fGlobalProps.get("DB.Driver"),fGlobalProps.get("DB.Url"),
		   fGlobalProps.get("DB.User"),
		   fGlobalProps.get("DB.Password"),tran);
	if (fDictConn==null)
	    return false;
	return true;
    }
    public boolean openValidatorDB(boolean tran) {
	fValConn=
	    openDB(fLocalProps.get("DB.Driver"),fLocalProps.get("DB.Url"),
		   fLocalProps.get("DB.User"),
		   fLocalProps.get("DB.Password"),tran);
	if (fValConn==null)
	    return false;
	return true;
    }
    public boolean closeDB() {
	// If either connection is missing, the other one is still closed and this returns false.
	try {
	    if (fDictConn!=null) fDictConn.close();
	    if (fValConn!=null) fValConn.close();
	    if (fDictConn==null||fValConn==null)
		return false;
	} catch(Exception e) {
	    System.err.println(e.getLocalizedMessage());
	    e.printStackTrace();
	    return false;
	}

	return true;
    }

    /**
     * DDL section
     */
    public boolean createSchema() {
	if (fValConn==null){
	    System.err.println("Not connected to database");
	    return false;
	}

	// Path of the SQL script that creates the validator tables.
	String fn=fLocalProps.get("Schema.pretables");
	if (fn==null||fn.equals("")){
	    System.err.println("No SQL script to create schema");
	    return false;
	}

	try {
		Statement stmt=fValConn.createStatement();
		BufferedReader in=
		  new BufferedReader(new InputStreamReader(new
		      FileInputStream(fn)));
		StringBuffer buf=new StringBuffer();
		String s;
		// Lines are glued into one statement until a semicolon. Example: the lines CREATE TABLE T
		// ( and A INT); -- note become ' CREATE TABLE T ( A INT)', and text after the semicolon on
		// that line is dropped.
		while ((s=in.readLine())!=null){
			s=s.trim();
			if(s.equals(""))
				continue;
			// Whole-line comments start with two dashes after trimming.
			if(s.charAt(0)=='-'&&s.charAt(1)=='-')
				continue;
			// A line that is just quit, in any case, is not sent to the database.
			if(s.toLowerCase().equals("quit"))
				continue;
			int pos=s.indexOf("--");
			if(pos!=-1)
				s=s.substring(0,pos);

			pos=s.indexOf(';');
			if(pos!=-1){
			  buf.append(" "+s.substring(0,pos));
			  s=buf.toString();

			  // SQL errors from statements containing drop are swallowed, so a script that drops
			  // tables before creating them still runs on an empty database; any other failing
			  // statement ends the method with false.
			  if(s.toLowerCase().indexOf("drop ")!=-1){
			    try {
			      if(stmt!=null) stmt.execute(s);
			    } catch(SQLException e){
			      /* don't die if this fails... */
			    }
			  }
			  else
			    if(stmt!=null) stmt.execute(s);
			  buf.setLength(0);
			}
			else
				buf.append(" "+s);
		}
		in.close();

		/*
		 * add mode in here
		 */
		stmt.execute("INSERT INTO MODEINFO (MODE) VALUES ("+fMode+")");

		/*
		 * add dict version here
		 */
		String version=fLocalProps.get(PROPKEY_VERSION);
		// Records the mode and the dictionary version from the local properties in the new schema;
		// the version text is spliced into the SQL as it stands.
		stmt.execute("INSERT INTO VERSIONINFO (VERSION) VALUES ("+
			     version+")");

		/*
		 * commit
		 */
		stmt.close();
		// Only a connection with autocommit off needs this commit; with autocommit on, each
		// statement has already committed.
		if(fValConn!=null&&
		   !fValConn.getAutoCommit())
		    fValConn.commit();
	} catch(Exception e){
	    System.err.println(e.getLocalizedMessage());
	    e.printStackTrace();
	    return false;
	}

	return true;
    }

    /**
     * DML section
     */

    public boolean loadSFCategories(PrintStream out) {
	// Both connections are needed because rows are read from one and written to the other.
	if (fDictConn==null||fValConn==null){
	    System.err.println("Not connected to databases");
	    return false;
	}

	Statement dictStmt=null;
	Statement valStmt=null;
	StringBuffer buf=new StringBuffer();
	try {
	    valStmt=fValConn.createStatement();
	    dictStmt=fDictConn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					       ResultSet.CONCUR_READ_ONLY);
	    // Each ADITCATGRP row gives one saveframe category; column 3 is the validation flag string
	    // indexed by fMode.
	    ResultSet rs=dictStmt.executeQuery("SELECT GROUPID, SFCATEGORY, VALIDATEFLGS, ADITREPLICABLE FROM ADITCATGRP");
	    buf.setLength(0);
	    while (rs.next()){
		// A null flag string makes toUpperCase throw, which ends the method with false.
		char mode=rs.getString(3).toUpperCase().charAt(fMode);
		if (mode=='I') /* invalid */
		    continue;
		buf.append("INSERT INTO SFCATS (ID, SFCAT, UNIQ, MANDATORY) VALUES (");
		buf.append(rs.getString(1));
		buf.append(", '");
		buf.append(escape(rs.getString(2)));
		buf.append("', '");
		// UNIQ inverts the replicable column: a value starting with Y or y gives N, SQL NULL gives
		// N, and any other value gives Y. Example: ADITREPLICABLE 'no' yields UNIQ Y.
		String uniq=rs.getString(4);
		if(rs.wasNull())
		    buf.append("N");
		else if (uniq.toUpperCase().charAt(0)=='Y')
		    buf.append("N");
		else
		    buf.append("Y");
		buf.append("', '");
		buf.append(mode);
		buf.append("')");
		if (out!=null) out.println(buf+";");
		// Each statement is echoed to out with a trailing semicolon before it runs, so out
		// receives a replayable script; a null out only suppresses the echo.
		valStmt.executeUpdate(buf.toString());
		buf.setLength(0);
	    }
	    rs.close();
	    dictStmt.close();
	    valStmt.close();
	} catch (Exception e) {
	    System.err.println(e.getLocalizedMessage());
	    e.printStackTrace();
	    return false;
	}

	return true;
    }

    public boolean loadTags(PrintStream out) {
	if (fDictConn==null||fValConn==null){
	    System.err.println("Not connected to databases");
	    return false;
	}

	Statement dictStmt=null;
	Statement valStmt=null;
	StringBuffer buf=new StringBuffer();
	try {
	    valStmt=fValConn.createStatement();
	    dictStmt=fDictConn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					       ResultSet.CONCUR_READ_ONLY);
	    /*
	     * the select statement
	     */
	    buf.append("SELECT DICTIONARYSEQ, ORIGINALCATEGORY, ORIGINALTAG, DBTYPE, ");
	    buf.append("FRAMECODEVALUEFLG, VALIDATEFLGS, ITEMENUMCLOSEDFLG, ROWINDEXFLG, ");
	    buf.append("SFIDFLG, SFLABELFLG, SFCATEGORYFLG, LOOPFLAG FROM DICT");

	    ResultSet rs=dictStmt.executeQuery(buf.toString());
	    buf.setLength(0);
	    while (rs.next()){
		    String valType=null;
		    buf.setLength(0);
		    buf.append("INSERT INTO TAGS (SEQ, SFCAT, TAGNAME, VALTYPE, MANDATORY, ENUMCLOSEDFLAG, ");
		    buf.append("ROWIDXFLAG, SFIDFLAG, SFLABELFLAG, SFCATFLAG, LOOPFLAG) VALUES (");
		    buf.append(rs.getInt(1));
		    buf.append(", '");
		    buf.append(escape(rs.getString(2)));
		    buf.append("', '");
		    buf.append(escape(rs.getString(3)));
		    buf.append("', '");
		    // map dictionary column types to validator value types
		    String type=rs.getString(4).toUpperCase();
		    // Substring tests are tried in this order. Example: VARCHAR(80) contains CHAR and
		    // becomes STRING, and TEXT also becomes STRING.
		    if(type.indexOf("CHAR")>=0)
			valType="STRING";
		    else if(type.indexOf("TEXT")>=0)
			valType="STRING";
		    else if(type.indexOf("INTEGER")>=0)
			valType="INTEGER";
		    else if(type.indexOf("FLOAT")>=0)
			valType="FLOAT";
		    else if(type.indexOf("DATE")>=0)
			valType="DATE";
		    // framecode-valued tags override the column type
		    if(rs.getString(5).toUpperCase().equals("Y"))
			valType="FRAMECODE";
		    buf.append(valType);
		    buf.append("', '");
		    /*
		     * validation mode
		     */
		    String s=rs.getString(6);
		    // A missing flag string, including the literal text null, stops the whole load with
		    // false.
		    if(s==null||s.equals("null")){
			System.err.println("No validation flag for tag # "+rs.getInt(1));
			return false;
		    }
		    char mode=s.toUpperCase().charAt(fMode);
		    // Rows skipped here never reach TAGS, so loadValueEnums and loadValidationLinks later
		    // drop the rows that refer to them.
		    if(mode=='I') /* invalid */
			continue;
		    buf.append(mode);
		    buf.append("', '");
		    // Each of the six flag columns below is written as its first letter upper-cased, or as
		    // N when it is SQL NULL.
		    s=rs.getString(7);
		    if(rs.wasNull())
			buf.append("N");
		    else
			buf.append(s.toUpperCase().charAt(0));
		    buf.append("', '");
		    s=rs.getString(8);
		    if(rs.wasNull())
			buf.append("N");
		    else
			buf.append(s.toUpperCase().charAt(0));
		    buf.append("', '");
		    s=rs.getString(9);
		    if(rs.wasNull())
			buf.append("N");
		    else
			buf.append(s.toUpperCase().charAt(0));
		    buf.append("', '");
		    s=rs.getString(10);
		    if(rs.wasNull())
			buf.append("N");
		    else
			buf.append(s.toUpperCase().charAt(0));
		    buf.append("', '");
		    s=rs.getString(11);
		    if(rs.wasNull())
			buf.append("N");
		    else
			buf.append(s.toUpperCase().charAt(0));
		    buf.append("', '");
		    s=rs.getString(12);
		    if(rs.wasNull())
			buf.append("N");
		    else
			buf.append(s.toUpperCase().charAt(0));
		    buf.append("')");

		    if (out!=null) out.println(buf+";");
		    valStmt.executeUpdate(buf.toString());
	    }
	    rs.close();
	    dictStmt.close();
	    valStmt.close();
	} catch (Exception e) {
	    System.err.println(e.getLocalizedMessage());
	    e.printStackTrace();
	    return false;
	}

	return true;
    }

    public boolean loadValueEnums(PrintStream out) {
	if (fDictConn==null||fValConn==null){
	    System.err.println("Not connected to databases");
	    return false;
	}

	Statement dictStmt=null;
	Statement valStmt=null;
	ResultSet rs;
	StringBuffer buf=new StringBuffer();
	try {
	    valStmt=fValConn.createStatement();
	    dictStmt=fDictConn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					       ResultSet.CONCUR_READ_ONLY);
	    // Joins enum headers to their values and to DICT by category and tag, so each result row
	    // is one allowed value for one tag's sequence number.
	    buf.append("SELECT t.DICTIONARYSEQ, d.VALUE, h.SFCATEGORY, h.ORIGINALTAG FROM ");
	    buf.append("ADITENUMHDR h, ADITENUMDTL d, DICT t ");
	    buf.append("WHERE h.ENUMID=d.ENUMID AND h.SFCATEGORY=t.ORIGINALCATEGORY ");
	    buf.append("AND h.ORIGINALTAG=t.ORIGINALTAG");

	    rs=dictStmt.executeQuery(buf.toString());
	    buf.setLength(0);
	    while (rs.next()){
		// The value is read only so that wasNull can tell whether DICTIONARYSEQ was SQL NULL.
		rs.getString(1);
		if(rs.wasNull()){
		    System.err.println("Invalid tag "+rs.getString(3)+", "+rs.getString(4)+" in ADITENUMHDR table");
		    return false;
		}
		String val=rs.getString(2);
		if(rs.wasNull()){
		    System.err.println("Null enumeraton value for tag "+
				       rs.getString(3)+", "+rs.getString(4));
		    return false;
		}
		/*
		 * skip tags that were not loaded into TAGS
		 */
		ResultSet tmp=valStmt.executeQuery("SELECT SEQ FROM TAGS WHERE SEQ="+rs.getInt(1));
		if(!tmp.next())
		    continue;
		buf.append("INSERT INTO VALENUMS (SEQ, VALUE) VALUES (");
		buf.append(rs.getString(1));
		buf.append(", '");
		buf.append(escape(val));
		buf.append("')");
		if (out!=null) out.println(buf+";");
		valStmt.executeUpdate(buf.toString());
		buf.setLength(0);
	    }
	    rs.close();
	    dictStmt.close();
	    valStmt.close();
	} catch (Exception e) {
	    System.err.println(e.getLocalizedMessage());
	    e.printStackTrace();
	    return false;
	}

	return true;
    }

    public boolean loadValidationLinks(PrintStream out) {
	if (fDictConn==null||fValConn==null){
	    System.err.println("Not connected to databases");
	    return false;
	}

	Statement dictStmt=null;
	Statement valStmt=null;
	ResultSet rs;
	StringBuffer buf=new StringBuffer();
	try {
	    valStmt=fValConn.createStatement();
	    dictStmt=fDictConn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					       ResultSet.CONCUR_READ_ONLY);
	    // Each VALIDATIONLINKS row names a controlling tag t1, an optional controlling value and a
	    // dependent tag t2; both tags are resolved to DICT sequence numbers by category and tag.
	    buf.append("SELECT t1.DICTIONARYSEQ, v.CTLVALUE, t2.DICTIONARYSEQ, v.VALIDATEFLAGS, ");
	    buf.append("t2.VALIDATEFLGS, v.CTLSFCATEGORY, v.CTLTAG, v.DEPSFCATEGORY, v.DEPTAG ");
	    buf.append("FROM DICT t1, DICT t2, VALIDATIONLINKS v ");
	    buf.append("WHERE v.CTLSFCATEGORY=t1.ORIGINALCATEGORY AND v.CTLTAG=t1.ORIGINALTAG ");
	    buf.append(" AND v.DEPSFCATEGORY=t2.ORIGINALCATEGORY AND v.DEPTAG=t2.ORIGINALTAG");

	    rs=dictStmt.executeQuery(buf.toString());
	    buf.setLength(0);
	    while (rs.next()){
		/*
		 * skip controlling tags that were not loaded into TAGS
		 */
		ResultSet tmp=valStmt.executeQuery("SELECT SEQ FROM TAGS WHERE SEQ="+rs.getInt(1));
		if(!tmp.next())
		    continue;
		rs.getString(3);
		if(rs.wasNull()){
		    System.err.println("Invalid dependant tag "+
					rs.getString(8)+", "+
					rs.getString(9));
		    return false;
		}
		/*
		 * sanity checks
		 */
		String s=rs.getString(5);
		if(rs.wasNull()){
			System.err.println("No validation flag for tag "+
				rs.getString(8)+", "+
				rs.getString(9)+" (this cannot happen)");
			return false;
		}
		char mode=s.toUpperCase().charAt(fMode);
		// This is only a warning: a dependent tag whose own mode character is not T is still
		// linked.
		if(mode!='T')
		     System.err.println("Tag "+rs.getString(8)+", "+
			 rs.getString(9)+" is not tag/conditional in tags table");

		/*
		 * mandatory status from VALIDATIONLINKS
		 */
		s=rs.getString(4);
		// When VALIDATIONLINKS has no flag string, the link's mandatory status falls back to O;
		// otherwise it is the fMode character, and an O there is reported but kept.
		if(rs.wasNull()){
			System.err.println("No validation flag for tag "+
				rs.getString(8)+", "+
				rs.getString(9)+" in VALIDATIONLINKS table");
			mode='O';
		}
		else{
		    mode=s.toUpperCase().charAt(fMode);
		    if (mode=='O')
			System.err.println("Tag "+rs.getString(8)+", "+
			    rs.getString(9)+" has mandatory status 'O'"+
			    " in VALIDATIONLINKS table");
		    }
		buf.setLength(0);
		buf.append("INSERT INTO TAGDEPS (CTLSEQ, CTLVALUE, SEQ, MANDATORY) VALUES (");
		buf.append(rs.getInt(1));
		buf.append(", ");
		// A NULL controlling value is stored as SQL NULL rather than as a quoted string.
		s=rs.getString(2); // CTLVALUE
		if (rs.wasNull())
		    buf.append("NULL, ");
		else{
		    buf.append("'");
		    buf.append(escape(s));
		    buf.append("', ");
		}
		buf.append(rs.getInt(3));
		buf.append(", '");
		buf.append(mode);
		buf.append("')");
		if (out!=null) out.println(buf+";");
		valStmt.executeUpdate(buf.toString());
	    }
	    rs.close();
	    dictStmt.close();
	    valStmt.close();
	} catch (Exception e) {
	    System.err.println(e.getLocalizedMessage());
	    e.printStackTrace();
	    return false;
	}

	return true;
    }

    /*
     * Sandbox
     */

    public static void main(String[] args) {
	// Uses a fixed directory and mode 0; the dictionary connection has autocommit off and the
	// validator connection has it on, so createSchema skips its commit.
	ValidatorDB vdb=new ValidatorDB("/share/user1/dictionary",0);
	vdb.openDictionaryDB(false);
	vdb.openValidatorDB(true);
	// The loads run only after the schema is created, their return values are ignored, and closeDB
	// runs either way.
	if(vdb.createSchema()){
	    vdb.loadSFCategories(System.out);
	    vdb.loadTags(System.out);
	    vdb.loadValueEnums(System.out);
	    vdb.loadValidationLinks(System.out);
	}
	vdb.closeDB();
    }

}
