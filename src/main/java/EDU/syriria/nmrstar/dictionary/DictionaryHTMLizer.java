/*
 * Reads the NMR-STAR dictionary tables over JDBC and writes a set of linked static HTML pages: a
 * supergroup page, a saveframe category page, a tag category page, one detail file per database
 * table and one enumeration popup per enumerated tag, plus an optional frameset index. main parses
 * the arguments, loads the connection settings, opens one connection kept in a static field, then
 * calls the page makers in a fixed order. oneTableMaker feeds tagDetailTableMaker, which calls
 * enumerationFetch, and all of them share that connection. Before each file open or query the code
 * stores the file name or SQL text in static fields, so main's handlers can report what failed.
 * processArgs must run first, because every file name and link target is built from the prefix and
 * target fields it sets.
 */
package EDU.syriria.nmrstar.dictionary;

import java.io.File;

/**
 * Generates a set of HTML pages describing the NMR-STAR dictionary from the dictionary database tables:
 * supergroups, saveframe categories, tag categories (database tables), tag details and enumerations.
 * Optionally a frame based index page is written as well.
 */
public class DictionaryHTMLizer {
	/**
	 * Defaults only: main replaces the URL, login and password with values read from the
	 * properties file before it connects.
	 */
	static String sqlURL    = new String ("jdbc:oracle:thin:@db.example:1521:PROD");
	static String sqlLogin  = new String ("logname");
	static String sqlPasswd = new String ("password_here");
	/**
	 * An empty value means setPropFile is never called, so Props keeps whatever property file
	 * location it uses by default.
	 */
	static String confdir = new String("");

	/**
	 * Holds the name of the file most recently opened for writing, and the FileNotFoundException
	 * handler in main prints it.
	 */
	static String mostRecentFName = "";
	/**
	 * Holds the text of the statement most recently built, and the SQLException handler in main
	 * prints it.
	 */
	static String currentSQL = "";

	/**
	 * The single connection opened in main; every query method creates its statements on it, so it
	 * must be open before any page maker runs.
	 */
	static java.sql.Connection sqlCon = null;
	static java.io.PrintStream sfFile = null;
	static java.io.PrintStream tblFile = null;

	// frame usage:
	static boolean frameFlg = false;
	/**
	 * Added to the front of generated page names and the links to them, so a frame run writes
	 * files such as frame_TablePage.html and the plain set is left in place; enum_ files and the
	 * frame title pages get no prefix.
	 */
	static String  framePrefix = "";

	// superGroup (goup of save frame categories) file and target info:
	static String superGroupPageName = "SuperGroupPage.html";
	/**
	 * Empty by default, so the TARGET clause is empty and links open in the current window;
	 * processArgs sets the name that frameIndexMaker gives to the matching frame.
	 */
	static String superGroupTarget = "";
	static String superGroupTargetClause = "";

	// savefame detail page and target info:
	static String saveFramePageName = "SaveFramePage.html";
	static String saveFrameTarget = "";
	static String saveFrameTargetClause = "";

	// database table detail page and target info:
	static String dbTablePageName = "TablePage.html";
	static String dbTableTarget = "";
	static String dbTableTargetClause = "";

	// database field (tag, item, description,enumeration info, etc.) detail page:
	static String tagDetailTarget = "";
	static String tagDetailTargetClause = "";

	// General formatting and presentation information:
	static String bodyColorSettings = " BGCOLOR=\"#FFFFCC\" TEXT=\"#660000\" LINK=\"#666633\" VLINK=\"#999966\" ALINK=\"#999966\" ";
 	/**
 	 * Reversed palette, used only for the four small frame title pages.
 	 */
 	static String bodyInvertColorSettings = " BGCOLOR=\"#660000\" TEXT=\"#FFFFCC\" LINK=\"#FFFF33\" VLINK=\"#FFFF66\" ALINK=\"#FFFF66\" ";
	/**
	 * Wraps the warning sentences in the tag detail tables for the secondary index and internal
	 * flags.
	 */
	static String textStandoutOn = "<FONT COLOR=black><STRONG>";
	static String textStandoutOff = "</STRONG></FONT>";


	/**
	 * Returns false after printing the usage text when there are no arguments or any argument is
	 * unknown, and main then exits before connecting. Any argument must therefore be given for a
	 * run to proceed. Matching uses startsWith, so "-fx" counts as the frame switch and "-conf"
	 * counts as the directory switch. For example, {"-f", "-c", "conf"} enables frames and sets
	 * confdir to "conf".
	 */
	public static boolean processArgs (String[] argv) {
		String usage = "Usage:"
					 + "  -f or --frame = activate frame usage\n"
					 + "        -c <DIR> or --confdir <DIR> = directory with configuration file (dictionary.properties)\n";
		if (argv.length < 1) {
			System.err.println (usage);
			return false;
		}
		else {
			for (int i = 0; i < argv.length; i++) {
				// Sets the prefix and all four frame targets together; the TARGET clauses must
				// name the frames that frameIndexMaker later declares, or links open new windows.
				if (argv[i].startsWith("-f") || argv[i].equalsIgnoreCase("--frame") ) {
					System.out.println ("Frame page generation enabled.");
					frameFlg = true;
					framePrefix="frame_";

					 superGroupTarget = "superG";
					 superGroupTargetClause = "TARGET=\"" + superGroupTarget + "\"";

					 saveFrameTarget = "SaveFr";
					 saveFrameTargetClause = "TARGET=\"" + saveFrameTarget + "\"";

					 dbTableTarget = "dbTable";
					 dbTableTargetClause = "TARGET=\"" + dbTableTarget + "\"";

					tagDetailTarget = "tagDetail";
					tagDetailTargetClause = "TARGET=\"" + tagDetailTarget + "\"";
				}
				else if (argv[i].startsWith("-c") || argv[i].equalsIgnoreCase("--confdir")) {
					// The directory switch consumes the next argument; if it is the last argument,
					// confdir keeps its old value and the loop ends.
					i++;
					if (i < argv.length) {
						confdir = argv[i];
					}
				} else {
					System.err.println (usage);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Runs the whole generation in sequence. Any exception ends the run at the step where it
	 * happens, and the matching handler reports the last file name or SQL text stored in the
	 * static fields.
	 */
	public static void main (String[] argv) {
		try {
			System.out.println ("Version: $Id: DictionaryHTMLizer.java,v 1.1 2003/06/27 01:57:36 devuser Exp $"); // for rcs

			if (!processArgs(argv)) {
				return;
			}

			// set up the connection to the dictionary database:
			// properties file:

			Props props = new Props ();
			if (!confdir.equals("")) {
				String s = ""; 
				// Adds a separator only when one is missing, so "conf" and "conf/" both give
				// "conf/dictionary.properties" on a system that uses '/'.
				if (confdir.charAt(confdir.length()-1) != File.separatorChar) {
					s = confdir + File.separatorChar + "dictionary.properties";
				} else {
					s = confdir + "dictionary.properties";
				}
				props.setPropFile (s);
			}
			props.load();

			String dbDriver = props.get ("DB.Driver");
			// A missing or empty driver class or URL ends the program here with no message
			// printed.
			if (dbDriver == null || dbDriver.equals ("")) return;

			// Loading the driver class lets it register with DriverManager, which getConnection
			// below relies on to resolve the URL.
			Class.forName (dbDriver).newInstance();
			
			sqlURL = props.get ("DB.Url");
			if (sqlURL == null || sqlURL.equals ("")) return;
			sqlLogin = props.get ("DB.User");
			sqlPasswd = props.get ("DB.Password");
			sqlCon = java.sql.DriverManager.getConnection(sqlURL, sqlLogin, sqlPasswd);

			// write index page: 
			if (frameFlg) { frameIndexMaker(); }
 
			System.out.print ("Making Supercategory Page...");
			superGroupMaker();
			System.out.println ("done.");

			System.out.print ("Making Saveframe Page...");
			sfPageMaker();
			System.out.println ("done.");

			System.out.print ("Making Tables summary Page");
			dbTablePageMaker ();
			System.out.println ("done.");

			sqlCon.close();
		}
		catch (java.sql.SQLException e) {
			// Every handler below relies on currentSQL or mostRecentFName having been set just
			// before the step that failed.
			System.err.println ();
			System.err.println("SQLException: " + e.getMessage() + ":" + e.getSQLState());
			System.err.println ("Error occurred while attempting this SQL statement:");
			System.err.println (currentSQL);
		}
		catch (java.io.FileNotFoundException f) {
			System.err.println ("File not found Exception on filename '" + mostRecentFName + "' " + ": " + f.getMessage());
		}
		catch (Exception e) {
			String s = new String (e.getClass().getName());
			System.err.println ("Exception " + s + "\n" + e.getMessage());
		}
	}



	/**
	 * Writes the frameset index, a stub page for the tag detail pane and four title pages that
	 * show images this method only refers to. The left 75% is split into a top 40% row, holding
	 * the supergroup and saveframe panes side by side, and a tag category pane below; the right
	 * column is the tag detail pane. Each content pane sits under a 28-pixel title frame. The name
	 * attributes come from the target fields, so the TARGET clauses in the other pages land in the
	 * correct pane.
	 */
	public static void frameIndexMaker () throws java.io.FileNotFoundException {
		mostRecentFName = new String (framePrefix + "index.html");
		java.io.PrintStream f = new java.io.PrintStream (new java.io.FileOutputStream (mostRecentFName));
		f.println ( "<html>");
		f.println ( "<head>");
		f.println ( "  <title>NMR-STAR dictionary</title>");
		f.println ( "</head>");
		f.println("<frameset cols=\"75%,*\">" );
		f.println("  <frameset rows=\"40%,*\">" );
 
		f.println("    <frameset cols=\"40%,*\">" );
		f.println("      <frameset rows=\"28,*\">" );
		f.println("        <frame src=\"SupergroupFrameTitle.html\">" );
		f.println("        <frame src=\"" + framePrefix + superGroupPageName + "\"" + " name=\"" + superGroupTarget + "\">" );
		f.println("      </frameset>" );
 
		f.println("      <frameset rows=\"28,*\">" );
		f.println("        <frame src=\"SaveframeFrameTitle.html\">" );
		// The starting anchors must match an sfCategory anchor from sfPageMaker and a
		// dbTableManual anchor from dbTablePageMaker; if they do not match, the pane opens at the
		// top of the page.
		f.println("        <frame src=\"" + framePrefix + saveFramePageName + "#contact_persons\"" + " name=\"" + saveFrameTarget + "\">" );
		f.println("      </frameset>" );
		f.println("    </frameset>" );
 
		f.println("    <frameset rows=\"28,*\">" );
		f.println("      <frame src=\"TagCategoriesFrameTitle.html\">" );
		f.println("       <frame src=\"" + framePrefix + dbTablePageName + "#ContactPerson\"" + " name=\"" + dbTableTarget + "\">" );
		f.println("    </frameset>" );
		f.println("  </frameset>" );
 
		f.println(" <frameset rows=\"28,*\">" );
		f.println("   <frame src=\"TagDetailsFrameTitle.html\">" );
		// The stub name is written with a literal "frame_" rather than framePrefix; this method
		// runs only in frame mode, where the two are the same.
		f.println("   <frame src=\"frame_tagDetailFrameStub.html\" name=\"" + tagDetailTarget + "\">" );
		f.println("  </frameset>" );
		f.println("</frameset>" );
		f.println("</html>");
		f.close();

		java.io.PrintStream tmp = new java.io.PrintStream (new java.io.FileOutputStream ("frame_tagDetailFrameStub.html"));
		tmp.println ( "<html>");
		tmp.println ( "<head>");
		tmp.println ( "  <title>stub page</title>");
		tmp.println ( "</head>");
		tmp.println("<body " + bodyColorSettings + ">");
		tmp.println("   <BR>&nbsp;<BR>&nbsp;<BR>&nbsp;<BR>&nbsp;<h3>(Tag detail frame)</h3>");
		tmp.println ( "</body>");
		tmp.println ( "</html>");
		tmp.close();

		mostRecentFName = new String ("SupergroupFrameTitle.html");
		java.io.PrintStream supergroupTitle;
		supergroupTitle = new java.io.PrintStream (new java.io.FileOutputStream (mostRecentFName));
		supergroupTitle.println("<html>");
		supergroupTitle.println("<head><title>frame title</title></head>");
		supergroupTitle.println("<body " + bodyInvertColorSettings + ">");
		supergroupTitle.println("   <img src=\"SupergroupFrameTitle.jpg\">");
		supergroupTitle.println("</body>");
		supergroupTitle.close();

		mostRecentFName = new String ("SaveframeFrameTitle.html");
		java.io.PrintStream saveframeTitle;
		saveframeTitle = new java.io.PrintStream (new java.io.FileOutputStream (mostRecentFName));
		saveframeTitle.println("<html>");
			saveframeTitle.println("<head><title>frame title</title></head>");
		saveframeTitle.println("<body " + bodyInvertColorSettings + ">");
		saveframeTitle.println("   <img src=\"SaveframeFrameTitle.jpg\">");
		saveframeTitle.println("</body>");
		saveframeTitle.close();

		mostRecentFName = new String ("TagCategoriesFrameTitle.html");
		java.io.PrintStream tagCategoriesTitle;
		tagCategoriesTitle = new java.io.PrintStream (new java.io.FileOutputStream (mostRecentFName));
		tagCategoriesTitle.println("<html>");
			tagCategoriesTitle.println("<head><title>frame title</title></head>");
		tagCategoriesTitle.println("<body " + bodyInvertColorSettings + ">");
		tagCategoriesTitle.println("   <img src=\"TagCategoriesFrameTitle.jpg\">");
		tagCategoriesTitle.println("</body>");
		tagCategoriesTitle.close();

		mostRecentFName = new String ("TagDetailsFrameTitle.html");
		java.io.PrintStream tagDetailsTitle;
		tagDetailsTitle = new java.io.PrintStream (new java.io.FileOutputStream (mostRecentFName));
		tagDetailsTitle.println("<html>");
			tagDetailsTitle.println("<head><title>frame title</title></head>");
		tagDetailsTitle.println("<body " + bodyInvertColorSettings + ">");
		tagDetailsTitle.println("   <img src=\"TagDetailsFrameTitle.jpg\">");
		tagDetailsTitle.println("</body>");
		tagDetailsTitle.close();
	}



	/**
	 * Writes one section per row of aditCatGrp, ordered case-insensitively by sfCategory and
	 * anchored by sfCategory. The supergroup page and the lists from sfCatForTblFetch link to
	 * these anchors. Each section links back to its supergroup and, through a second query, lists
	 * the tag categories that dict records for that saveframe category.
	 */
	public static void sfPageMaker () throws java.io.FileNotFoundException, java.sql.SQLException {

		mostRecentFName = new String (framePrefix + saveFramePageName);
		java.io.PrintStream f = new java.io.PrintStream (new java.io.FileOutputStream (mostRecentFName));
		f.println ( "<html>");
		f.println ( "<head>");
		f.println ( "  <title>NMR-STAR dictionary: SaveFramePage</title>");
		f.println ( "</head>");
		f.println("<body " + bodyColorSettings + ">");
		f.println ( "<h2>NMR-STAR dictionary: Saveframes</h2>");

		java.sql.Statement s = sqlCon.createStatement ();
		// The resultAsString indexes below follow this select order, so the help column (3) is
		// printed as the description and the view name (4) as the name.
		currentSQL  = "select aditReplicable, allowUserFcode, catGrpViewHelp, catGrpViewName, groupId, mandatoryNumber, sfCategory, superGrpId, superGrpName\n"
					  + "from aditCatGrp\n order by UPPER(sfCategory)\n";
		s.execute (currentSQL);
		java.sql.ResultSet rs = s.getResultSet();

		boolean resultsPendingFlg = rs.next();

		while (resultsPendingFlg) {
			String replicable = resultAsString (rs, 1);
			String allowUserFcode = resultAsString (rs, 2);
			String description = resultAsString (rs, 3);
			String saveFrameName = resultAsString (rs, 4);
			String groupId = resultAsString (rs, 5);
			String mandatoryNumber = resultAsString (rs, 6);
			String sfCategory = resultAsString (rs, 7);
			String superGrpId = resultAsString (rs, 8);
			String superGrpName = resultAsString (rs, 9);

			String replFlg;
			// Only a first character of Y or y counts as replicable, so "Yes" gives yes, while "N"
			// or an empty value (SQL NULL becomes "") gives no.
			if (replicable.length() > 0 && (replicable.charAt(0) == 'Y' || replicable.charAt(0) == 'y')) {
				replFlg = "yes";
			} else {
				replFlg = "no";
			} 

			f.println("  <A NAME=\"" + sfCategory + "\"></A>\n");
			f.println("  <H3>Saveframe category : " + sfCategory + "</H3>" );  		
			f.println("  <TT>Name</TT>: " + saveFrameName + "<BR>");
			f.println("  <TT>Belongs to superGroup " + superGrpId + " : </TT>" 
						+ "<A HREF=\"" + framePrefix + superGroupPageName + "#" + superGrpId + "\" " + superGroupTargetClause + ">\n " 			+ "         "
					    + superGrpName 
					    + "</A><BR>");
			f.println("  <TT>Mandatory Number: </TT>" + mandatoryNumber + "<BR>");
			f.println("  <TT>Is Replicable?: </TT>" + replFlg + "<BR>");
			f.println("  <BR>");
			f.println("  <TT>Saveframe Description: </TT>" + description + "<BR>");
			f.println("    <EM>Contains tag categories:</EM><BR>");
			f.println("      <UL>");
			// A second Statement is needed because executing another query on s would close rs,
			// which the outer loop is still reading.
			java.sql.Statement s2 = sqlCon.createStatement();
			// The distinct applies to all four columns, so each tag category appears once per
			// combination rather than once per tag.
			currentSQL = "select distinct \n"
						 + "aditcatgrpid, aditcatviewname, dbtablemanual, originalcategory\n"
						 + " from dict\n"
						 + "where originalcategory = '" + sfCategory + "' \n";
			s2.execute (currentSQL);
			java.sql.ResultSet rs2 = s2.getResultSet();
			boolean rs2HasMoreFlg = rs2.next();
			while (rs2HasMoreFlg) {
				// Links to the dbTableManual anchor that dbTablePageMaker writes, in the pane
				// named by dbTableTargetClause.
				f.println("        <LI>" 
						   + "<A HREF='" + framePrefix + dbTablePageName + "#" + resultAsString (rs2, 3) + "' " + dbTableTargetClause + ">"
						 );
				f.println(resultAsString (rs2, 2) + " (" + resultAsString (rs2, 3) + ")" 
						   + "</A></LI>");

				rs2HasMoreFlg = rs2.next();
			}
			// Closing the statement also closes rs2, following the usual JDBC rule.
			s2.close();
			
			f.println ("      </UL>");
			f.println("  <P>");

			resultsPendingFlg = rs.next();
		}
		rs.close();
		s.close();

		f.println("</body>");
		f.println("</html>");
		f.close();
	}

/**
 * Writes one section per supergroup, ordered by id. Each section has two anchors, one for the id
 * and one for the name, so a link by either resolves; sfPageMaker links by id. An inner query
 * lists the saveframe categories of the supergroup as links to the saveframe page.
 */
public static void superGroupMaker () throws java.io.FileNotFoundException, java.sql.SQLException {

	mostRecentFName = new String (framePrefix + superGroupPageName);
	java.io.PrintStream f = new java.io.PrintStream (new java.io.FileOutputStream (mostRecentFName));
	f.println ( "<html>");
	f.println ( "<head>");
	f.println ( "  <title>NMR-STAR dictionary: SuperGroup</title>");
	f.println ( "</head>");
	f.println("<body " + bodyColorSettings + ">");
	f.println ( "<h2>NMR-STAR dictionary: Supergroups (collections of saveframes)</h2>");

	java.sql.Statement s = sqlCon.createStatement ();
	currentSQL  = "select superGrpId, superGrpName, ViewFlags, description from aditSuperGrp\n order by superGrpId\n";
	s.execute (currentSQL);
	java.sql.ResultSet rs = s.getResultSet();
	boolean rsHasMoreFlg = rs.next();
	while (rsHasMoreFlg) {
		String superGrpId = resultAsString (rs, 1);
		String superGrpName = resultAsString (rs, 2);
		String viewFlags = resultAsString (rs, 3);
		String description = resultAsString (rs, 4);

		f.println("  <A NAME=\"" + superGrpId + "\"></A>\n");
		f.println("  <A NAME=\"" + superGrpName + "\"></A>\n");
		f.println("  <H3>Supergroup " + superGrpId + " : " + superGrpName + "</H3>");
		f.println("  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; " + description + "<BR>");

		java.sql.Statement s2 = sqlCon.createStatement ();
		// Uses its own Statement for the same reason as in sfPageMaker: the outer rs must stay
		// open. This statement text is not stored in currentSQL.
		s2.execute ("select groupId, superGrpId, sfCategory, catGrpViewName\n"
					 + "from aditCatGrp\n"
					 + "where superGrpID = '" + superGrpId + "'\n"
					 + "order by UPPER(sfCategory)\n");
		java.sql.ResultSet rs2 = s2.getResultSet();

		f.println("  Contains these saveframe categories:\n");
		f.println("  <UL>\n");

		boolean rs2HasMoreResultsFlg = rs2.next();
			while (rs2HasMoreResultsFlg) {

			String s2GroupId = resultAsString (rs2, 1);
			String saveFrameCategory = resultAsString (rs2, 3);
			String description2 = resultAsString (rs2, 4);

			// The anchor is the sfCategory value, which matches the anchor sfPageMaker writes for
			// the same category.
			f.println("     <LI><A HREF=\"" + 
						framePrefix + saveFramePageName + "#" + saveFrameCategory + "\" " + saveFrameTargetClause + ">\n");
			f.println("         " + saveFrameCategory + " (" + description2 + ")" + "\n");
			f.println("     </A></LI>\n");

			rs2HasMoreResultsFlg = rs2.next();
		} // end of while loop over sf categories
		rs2.close();
		s2.close();

		f.println("  </UL>\n");
		f.println("  <P>");

		rsHasMoreFlg = rs.next();
	}
	rs.close();
	s.close();

	f.println("</body>");
	f.println("</html>");
	f.close();	
}

// one table entry in the header or whole file summary of all fields in a db table:
public static void oneTableMaker (java.io.PrintStream f, 
								   String dbTableManual, 
			                       String catManual, 
                                   String originalCategory)
                                    throws java.io.FileNotFoundException, java.sql.SQLException {
	// Writes one summary table into the caller's open page f, with one row per field of
	// dbTableManual whose originalCategory matches, and at the same time writes a full detail file
	// for that table. The caller must provide the page head and body; this method closes only its
	// own TABLE element.
	f.println("  <TABLE BORDER=1>");
	f.println("    <TR>");
	f.println("      <TH>tag<BR>name</TH>");
	f.println("      <TH>database<BR>column name</TH>");
	f.println("      <TH>depositiion<br>mandatory<br>code</TH>");
	f.println("      <TH>data type</TH>");
	f.println("      <TH>indexed<BR>for<BR>searching</TH>");
	f.println("      <TH>internal<BR>use<BR>only</TH>");
	f.println("      <TH>part of<BR>the<BR>primary<BR>key</TH>");

		f.println("    </TR>");

	// setup second file handle: 
	String tagFileName = convertTableNameToFName (dbTableManual);
	// The detail file name is the table name made file-safe plus the prefix; for example, table
	// "a/b" in frame mode gives "frame_a_b.html". The same name is used in the links at 524 and
	// 545.
	mostRecentFName = new String (framePrefix + tagFileName);
	java.io.PrintStream f2 = new java.io.PrintStream (new java.io.FileOutputStream (mostRecentFName));
	f2.println ( "<html>");
	f2.println ( "<head>");
	f2.println ( "  <title>NMR-STAR dictionary: detail of " + dbTableManual + " table</title>");
	f2.println ( "</head>");
	f2.println("<body " + bodyColorSettings + ">");
	f2.println ( "<h2>NMR-STAR dictionary: database table: <A HREF='" 
	  + framePrefix + dbTablePageName + "#" + dbTableManual + "' " + dbTableTargetClause + ">"
	  + dbTableManual
	  + "</A></h2>");
	f2.println ( "<EM>Detailed description of the fields</EM>\n");

	// go get the data for this table: 
	java.sql.Statement s = sqlCon.createStatement ();
	// Field positions 1 to 20 below follow this select list; ordering by dictionarySeq makes the
	// summary rows and the detail sections come out in dictionary order.
	currentSQL = "select \n"
				 + "  dictionarySeq,\n"
				 + "  originalTag,\n"
				 + "  depMandatory,\n"
				 + "  dbColumnManual,\n"
				 + "  dbType,\n"
				 + "  indexFlag,\n"
				 + "  internalFlag,\n"
				 + "  primaryKey,\n"
				 + "  dbNullable,\n"
				 + "  enumeratedFlg,\n"
				 + "  itemEnumClosedFlg,\n"
				 + "  rowIndexFlg,\n"
				 + "  sfIdFlg,\n"
				 + "  foreignTable,\n"
				 + "  foreignColumn,\n"
				 + "  description,\n"
				 + "  aditItemViewName,\n"
				 + "  example,\n"
				 + "  help,\n"
				 + "  originalCategory\n"
				 + "from dict\n"
				 + "where dbTableManual = '" + dbTableManual + "'\n"
				 + "  and originalCategory = '" + originalCategory + "'\n"
				 + "order by dictionarySeq\n";
 	s.execute (currentSQL);
	java.sql.ResultSet rs = s.getResultSet();
	boolean rsHasMoreResultsFlg = rs.next();
	while (rsHasMoreResultsFlg) {
		String nmrStarOrigName = "";
		String dbColumnManual = "";
		String dbType = "";
		String indexFlag = "";
		String internalFlag = "";
		String primaryKey = "";
		String depMandatory = "";

		String dictionarySeq = resultAsString (rs, 1);
		nmrStarOrigName = resultAsString (rs, 2);
		depMandatory =  resultAsString (rs, 3);
		dbColumnManual =  resultAsString (rs, 4);
		dbType = resultAsString (rs, 5);
		indexFlag = resultAsString (rs, 6);
		internalFlag = resultAsString (rs, 7);
		primaryKey =  resultAsString (rs, 8);

		// Each yes/no column counts as true only when its first character is Y or y; an empty
		// value, which includes SQL NULL, counts as false.
		boolean isPrimaryKey = (primaryKey.length() > 0) 
							 && (primaryKey.charAt(0) == 'Y' || primaryKey.charAt(0) == 'y');
		boolean isIndexed = (indexFlag.length() > 0) 
							 && (indexFlag.charAt(0) == 'Y' || indexFlag.charAt(0) == 'y');
		boolean isInternal = (internalFlag.length() > 0) 
							 && (internalFlag.charAt(0) == 'Y' || internalFlag.charAt(0) == 'y');

		// add in other stuff since we have stmt in place: 
		String dbNullable = resultAsString (rs, 9);
		// True only when the value starts with "NOT NULL" in any case, so "not null" gives true
		// and "NULL" or "" gives false; the length check keeps substring from running on shorter
		// strings.
		boolean isNotNull = (dbNullable.length() >= 8) && dbNullable.substring(0,8).equalsIgnoreCase("NOT NULL");

		String dbEnumeratedFlg = resultAsString (rs, 10);
		boolean isEnumerated = (dbEnumeratedFlg.length() > 0)
							 && (dbEnumeratedFlg.charAt(0) == 'y' || dbEnumeratedFlg.charAt(0) == 'Y');
		
		String dbEnumeratedClosed = resultAsString (rs, 11);
		boolean isEnumClosed = (dbEnumeratedClosed.length() > 0)
							 && (dbEnumeratedClosed.charAt(0) == 'y' || dbEnumeratedClosed.charAt(0) == 'Y');

		// sf space flags: 
		String multiRowLoopIndex = resultAsString (rs, 12);
		boolean isRowIndex = (multiRowLoopIndex.length() > 0) 
								&& (multiRowLoopIndex.charAt(0) == 'y' || multiRowLoopIndex.charAt(0) == 'Y');
		String sfIdFlg = resultAsString (rs, 13);
		boolean isSfId = (sfIdFlg.length() > 0) 
								&& (sfIdFlg.charAt(0) == 'y' || sfIdFlg.charAt(0) == 'Y');

		String foreignTable = resultAsString (rs, 14);
		String foreignColumn = resultAsString (rs, 15);
		String description = resultAsString (rs, 16);
		String prompt = resultAsString (rs, 17);
		String example = resultAsString (rs, 18);
		String help = resultAsString (rs, 19);
		String originalCat = resultAsString (rs, 20);

		f.println("    <TR>");
		f.println("      <TD>\n");
		// The marker line is printed even when both flags are false, leaving only whitespace in
		// the cell.
		String idxDescr = isRowIndex ? "[row index tag]<BR>\n" : "";
		f.println ("          " + idxDescr);
		idxDescr = isSfId ? "[saveframe id tag]<BR>\n" : "";
		f.println ("          " + idxDescr);
		// Points at the anchor named after the tag, which tagDetailTableMaker writes into the
		// detail file for the same row.
		f.println("      <A HREF='" + framePrefix + tagFileName + "#" + nmrStarOrigName + "' " + tagDetailTargetClause + ">" 
				+ nmrStarOrigName
				+ "</A>&nbsp;</TD>");
		f.println("      <TD>" + dbColumnManual + "&nbsp;</TD>");
		f.println("      <TD>" + depMandatory + "&nbsp;</TD>");
		f.println("      <TD>" + dbType + "&nbsp;</TD>");
		f.println("      <TD>" + (isIndexed ? "yes" : "no") + "&nbsp;</TD>");
		f.println("      <TD>" + (isInternal ? "yes" : "no") + "&nbsp;</TD>");
		f.println("      <TD>" + (isPrimaryKey ? "yes" : "no") + "&nbsp;</TD>");

		f.println("    </TR>");
		// Appends this field's detail section to f2 immediately, so the detail file keeps the same
		// order as the summary rows.
		tagDetailTableMaker(tagFileName, originalCat, catManual, 
			isRowIndex, isSfId, f2, nmrStarOrigName,
			dbTableManual, dbColumnManual, dbType, isIndexed, isInternal, isPrimaryKey,
			isNotNull, isEnumerated, isEnumClosed, 
			foreignTable, foreignColumn, description, prompt, example, help);

		rsHasMoreResultsFlg = rs.next();
	} // end of while loop over the fields of the table
	f.println("  </TABLE>");
	f.println("  <H4>For a more detailed description of the tags in the ");
	// This link has no anchor, so it opens the detail file at its top.
	f.println("      above table, <A HREF='" + framePrefix + tagFileName + "' " + tagDetailTargetClause + " >see this page</A>.</H4>");
	rs.close();
	s.close();

	f2.println("</body>");
	f2.println("</html>");
	f2.close();
} // end of one table maker

/**
 * Appends one tag's detail table to the per-table file f; all values arrive already decoded from
 * one dict row. For an enumerated tag it also writes a separate popup file of enumeration values.
 */
public static void tagDetailTableMaker (
	String tagFileName, String originalCategory, String catManual, 
	boolean isRowIndex, boolean isSfId, 
	java.io.PrintStream f, String nmrStarName, String dbTableManual, 
	String dbColumnManual, 
	String dbType, boolean isIndexed, boolean isInternal, boolean isPrimaryKey,
	boolean isNotNull, boolean isEnumerated, boolean isEnumClosed, 
	String foreignTable, String foreignColumn, String description, 
	String prompt, String example, String help)
                                    throws java.io.FileNotFoundException, java.sql.SQLException {
	// Two anchors: the tag name, which summary rows and foreign key links target, and the table
	// name.
	f.println ( "<A NAME='" + nmrStarName + "'></A>" );
	f.println ( "<A NAME='" + dbTableManual + "'></A>" );
	f.println ( "<H3>" + nmrStarName + " <EM>(" + dbColumnManual + ")</EM></H3>");
	f.println ( "<A HREF='" + framePrefix + dbTablePageName + "#" + dbTableManual + "' " + dbTableTargetClause + ">"
						+ "(go to parent tag category listing)</A>" );

	f.println ( "<TABLE BORDER=1>" );
	f.println ( "  <TR><TH>" + "NMR-STAR tag name" + "</TH>" + "<TD>" + nmrStarName + "&nbsp;</TD></TR>" );
	f.println ( "  <TR><TH>" + "Description" + "</TH>" + "<TD>" + description + "&nbsp;</TD></TR>" );
	f.println ( "  <TR><TH>" + "Database field name" + "</TH>" + "<TD>" + dbColumnManual + "&nbsp;</TD></TR>" );
	f.println ( "  <TR><TH>" + "SQL Database type" + "</TH>" + "<TD>" + dbType + "&nbsp;</TD></TR>" );
	f.println ( "  <TR><TH>" + "Part of primary Key" + "</TH>" + "<TD>" + (isPrimaryKey ? "yes" : "no") + "&nbsp;</TD></TR>" );
	// When no foreign table is recorded, the link points into the current table's file; with an
	// empty column too, for example, it becomes "<prefix><table>.html#" and shows just ", ".
	f.println("  <TR><TH>Foreign Key on table, column</TH>" 
		+ "<TD><A HREF='" + framePrefix 
		+ convertTableNameToFName (foreignTable.equals("") ? dbTableManual : foreignTable) + "#" + foreignColumn + "' " + tagDetailTargetClause + ">" 
		+ foreignTable + ", " + foreignColumn
		+ "</A>" + "&nbsp;</TD></TR>");
	f.println ( "  <TR><TH>" + "Saveframe ID " + "</TH>" + "<TD>" + (isSfId ? "yes: This tag contains the identifier for this saveframe in the entry." : "no") + "&nbsp;</TD></TR>" );
	f.println ( "  <TR><TH>" + "Row Index" + "</TH>" + "<TD>" + (isRowIndex ? "yes: This tag contains the index of this row in the loop, which is used when the data is loaded into a database which has a relational model in which ordering doesn't matter" : "no") + "&nbsp;</TD></TR>" );
	f.println ( "  <TR><TH>" + "Secondary Index" + "</TH>" + "<TD>" + (isIndexed? 
					   			 "yes" + "<BR>"
					               + textStandoutOn + "This field is one that should be given a"
					               + " secondary index in a database to aid in searches." + textStandoutOff 
					               : "no") 
							+ "&nbsp;</TD></TR>" );
	f.println ( "  <TR><TH>" + "Internal Flag" + "</TH>" + "<TD>" + (
		isInternal 	? "yes" + "<BR>"
	               + textStandoutOn + "This field's data is for internal"
	               + " use only and should be hidden in public versiond of" + " the data." + textStandoutOff
	                               : "no")
           + "&nbsp;</TD></TR>" );
	f.println ( "  <TR><TH>" + "Nulls allowed in database?" + "</TH>" + "<TD>" + (isNotNull ? "no" : "yes") + "&nbsp;</TD></TR>" );

	if (isEnumerated) {
		// The popup link uses the raw tag name, and the fixed TARGET makes every enumeration list
		// open in one shared window.
		f.println ( "  <TR><TH>Enumerations</TH><TD><A HREF=\"enum_" + nmrStarName + ".html\" TARGET=\"enum_popup\">" 
		+ "[click for a list of enumerations]</A><BR>" 
		+ "<EM>" + (isEnumClosed ? "This is a closed enumeration.  The list of values are the only ones allowed." 
								  : "This is an open enumeration.  The list of values are only suggestions.  They are not enforced." 
								 ) 
		+ "</EM>"
		+ "&nbsp;</TD></TR>" );

		// Enumeration files carry no framePrefix, so frame and plain runs write the same file; the
		// name goes through convertTableNameToFName, so "/", "\\", ":" and ";" become "_".
		mostRecentFName = "enum_" + convertTableNameToFName(nmrStarName);
		java.io.PrintStream enumFile = new java.io.PrintStream (new java.io.FileOutputStream (mostRecentFName));
		// Passes the dict originalCategory, which enumerationFetch matches against the sfCategory
		// column of the enumeration header table.
		String enumRows = enumerationFetch (nmrStarName, originalCategory);
		enumFile.println("<html>");
		enumFile.println("<head>");
		enumFile.println("  <title>Enumerations for " + nmrStarName + "</title>");
		enumFile.println("</head>");
		enumFile.println("<body>");
			enumFile.println ( "<table border=0 cellspacing=2 cellpadding=1>" );
		// If no enumeration rows are found, the popup shows this header row only.
		enumFile.println ( "  <TR><TH COLSPAN=2>" + "Enumerations for " + nmrStarName + 
								" (" + (isEnumClosed ? "A closed" : "An open") + " enumeration)" + 
								"&nbsp;</TD></TR>" );
			enumFile.println (enumRows); 
		enumFile.println("</table>");
			enumFile.println("</body>");
			enumFile.println("</html>");
		enumFile.close();
	} // end of if is enumerated
	f.println ( "  <TR><TH>" + "Prompt" + "</TH>" + "<TD>" + prompt + "&nbsp;</TD></TR>" );
	f.println ( "  <TR><TH>" + "Examples" + "</TH>" + "<TD>" + example + "&nbsp;</TD></TR>" );
	f.println ( "  <TR><TH>" + "Help text" + "</TH>" + "<TD>" + help + "&nbsp;</TD></TR>" );

	f.println ( "</TABLE>" );
	f.println ( "<P>" );
}


/**
 * Returns the table rows (TR) for every value recorded for the tag under the given category,
 * sorted case-insensitively by value, or an empty string when there are none. Each row shows the
 * value and its detail text, built by string concatenation one row at a time.
 */
public static String enumerationFetch (String nmrStarItemName, String catManual)
                                    throws java.io.FileNotFoundException, java.sql.SQLException {
	String token = "";
	String content = "";

	java.sql.Statement s2 = sqlCon.createStatement ();
	currentSQL = "select\n"
				 + "   h.sfCategory, h.originalTag, h.enumId, d.value, d.detail from aditenumhdr h, aditenumdtl d\n"
				 + "where h.originalTag = '" + nmrStarItemName + "'\n"
				 + "  and h.sfCategory = '" + catManual + "'\n"
				 + "  and h.enumId = d.enumId\n "
				 + "order by UPPER(d.value)\n"	;
	s2.execute (currentSQL);
	java.sql.ResultSet rs2 = s2.getResultSet();
	boolean rs2HasNextFlg = rs2.next();

	while (rs2HasNextFlg) {
		String detailMulti = resultAsString (rs2, 5);

		String value = resultAsString (rs2, 4);
		// The detail cell is left empty when the detail column is NULL, because resultAsString has
		// already turned NULL into "".
		token = (   "  <TR><TD BGCOLOR=\"#CCCCCC\"><TT>"
					  + "<FONT COLOR=black>" + value + "</FONT>" 
					  + "</TT>&nbsp;</TD>"
				    + "<TD BGCOLOR=\"#BBDDDD\">"
					  + "<FONT COLOR=\"#660000\">"
					  + (detailMulti.length() > 0 ? detailMulti : "") 
					  + "</FONT>"
					  + "&nbsp;</TD></TR>\n");

		content = content.concat (token);

		rs2HasNextFlg = rs2.next();
	} // end of while loop over current enumerations 

	rs2.close();
	s2.close();

	return content;
}

// page listing every database table (tag category) with a summary of its fields:
public static void dbTablePageMaker () throws java.io.FileNotFoundException, java.sql.SQLException {

	// Writes the tag category page: one section per database table, each holding the output of
	// oneTableMaker and the list of saveframe categories that use the table.
	mostRecentFName = new String (framePrefix + dbTablePageName);
	java.io.PrintStream f = new java.io.PrintStream (new java.io.FileOutputStream (mostRecentFName));

	f.println ( "<html>");
	f.println ( "<head>");
	f.println ( "  <title>NMR-STAR dictionary: database tag categories</title>");
	f.println ( "</head>");
	f.println("<body " + bodyColorSettings + ">");
	f.println ( "<h2>NMR-STAR dictionary: database tag categories</h2>");

	java.sql.Statement s = sqlCon.createStatement();
	// Distinct over all nine columns still gives about one row per tag per category, and sorting
	// by table first keeps all rows of a table together, which the skip below depends on.
	currentSQL = "select distinct \n"
				 + "aditcatgrpid, aditcatmanflg, aditcatviewname, aditcatviewtype, aditsupercatid, aditsupercatname, dbtablemanual, originalcategory, originalTag\n"
				 +"from dict\n"
				 +"order by UPPER(dbtablemanual), UPPER(originalcategory), UPPER(originalTag)\n";
	s.execute (currentSQL);
	java.sql.ResultSet rs = s.getResultSet();

	int rowCnt = 0;
	System.out.println();
	String primaryTagCategory = "";
	String catManual = "";

	// one record per tag per sf Cat. multiple Saveframes may contain the same section, hence this monkey business:
	boolean rsHasNextResultFlg = rs.next();
	while (rsHasNextResultFlg) {
		// Prints one progress dot per result row, and the table name when a new section starts.
		System.out.print (".");
		rowCnt++;

		String catGrpId = resultAsString (rs, 1);
		String catMandatoryFlg = resultAsString (rs, 2);
		String catViewName = resultAsString (rs, 3);
		String catViewType = resultAsString (rs, 4);
		String superCatId = resultAsString (rs, 5);
		String superCatName = resultAsString (rs, 6);
		String dbTableManual = resultAsString (rs, 7);
		String originalCategory = resultAsString (rs, 8);
		String originalTag = resultAsString (rs, 9);

		// strip category and tag from nmr-star name: 
		int idx = originalTag.indexOf('.');
		catManual = originalTag.substring(0, idx+1);
		if (catManual.charAt(0) == '_') {
		  catManual = catManual.substring(1);
		}

		// only the first row of each table is written
		if (dbTableManual.equals(primaryTagCategory)) {
			rsHasNextResultFlg = rs.next();
			continue;
		}

		System.out.println();
		System.out.print (dbTableManual);
		primaryTagCategory = dbTableManual;

		f.println("<A NAME='" + primaryTagCategory + "'></A>");
		f.println("  <H3>Tag Category: " + catManual + " (database table: " + dbTableManual + ")\n"
					+ " <BR>(part of saveframe category: " + sfCatForTblFetch (dbTableManual) + ")</H3>\n" );  		
		f.println("  <TT>Human-readable name: </TT>: " + catViewName + "<BR>");
		// Mandatory is yes only when the flag starts with Y or y.
		f.println("  <TT>Mandatory</TT>: " + ((catMandatoryFlg.length() > 0 && (catMandatoryFlg.charAt(0) == 'y' || catMandatoryFlg.charAt(0) == 'Y')) ? "yes" : "no") + "<BR>");

		oneTableMaker( f, primaryTagCategory, catManual, originalCategory);
	
		f.println("  <P>");

		rsHasNextResultFlg = rs.next();
	}
	rs.close();
	s.close();

	f.println("</body>");
	f.println("</html>");
	f.close();	
}

/**
 * Returns a comma-separated list of links to the saveframe page, one for each distinct
 * originalCategory that uses the table, in category order; returns "" when the table has no rows.
 */
public static String sfCatForTblFetch (String dbTableManual) 
  throws java.sql.SQLException {
	String retVal = "";

	java.sql.Statement s = sqlCon.createStatement ();
	currentSQL = "select distinct\n"
					 + "  originalCategory,\n"
					 + "  dbTableManual\n"
					 + "from dict\n"
					 + "where dbTableManual = '" + dbTableManual + "'"
					 + "order by originalCategory";
	s.execute (currentSQL);
	java.sql.ResultSet rs2 = s.getResultSet();
	boolean rs2HasMoreResults = rs2.next();
	while (rs2HasMoreResults) {
		String category = resultAsString (rs2, 1);
		if (retVal.length() != 0) {
			retVal += ", ";
		}
		retVal += "<A HREF='" + framePrefix + saveFramePageName + "#" 
			+ category + "' " + saveFrameTargetClause 
			+ ">" + category + "</A>";

		rs2HasMoreResults  = rs2.next();
	}
	rs2.close();
	s.close();
	return retVal;
}


/**
 * Makes a name usable as a file name by replacing "/", "\\", ":" and ";" with "_" and adding
 * ".html"; for example, "a/b:c" becomes "a_b_c.html". Distinct names such as "a/b" and "a_b" give
 * the same file name.
 */
public static String convertTableNameToFName (String name) {
	// change slashes to something else:
	String s = name.replace('/','_');
	s = s.replace('\\','_');

	// change :
	s = s.replace(':','_');
	s = s.replace(';','_');

	return s.concat(".html");
}

/**
 * Turns SQL NULL into "" and any other value into its toString form, so callers can test length
 * and charAt(0) without null checks.
 */
public static String resultAsString (java.sql.ResultSet rs, int i) 
	throws java.sql.SQLException {
	String retVal ;
	Object o = rs.getObject (i); 

	if (o == null) {
		retVal = "";
	} else {
		retVal = o.toString();
	}

    return retVal;
}

} // end of class
