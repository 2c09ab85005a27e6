/*
 * Builds a validator Dictionary from database tables and saves it as a Java-serialized binary
 * file; main can first fill those tables through ValidatorDB. An instance gets its Props from a
 * constructor. initialize opens the JDBC connection and creates the Dictionary from the stored
 * mode. loadSFCategories and loadTags then fill that Dictionary, and saveDictionary writes it out.
 * fConn and fDict are shared by these methods, so the loaders need a successful initialize first.
 * main runs the table-creation step before the binary step, so the binary is built from the
 * freshly loaded tables.
 */
package EDU.syriria.nmrstar.dictionary;

import EDU.syriria.validator.dictionary.Dictionary;
import EDU.syriria.validator.dictionary.SFCategory;
import EDU.syriria.validator.dictionary.Tag;

import gnu.getopt.Getopt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

/** An object to save a Validator dictionary to a binary file.
 *
 * @see EDU.syriria.validator.dictionary.Dictionary */
public class ValidatorBin {

	/**
	 * Stays null until initialize reads the mode; a loader called before that fails inside its try
	 * and returns false.
	 */
	private Dictionary fDict = null;
	/**
	 * Supplies DB.Driver, DB.Url, DB.User and DB.Password to openDB, which sets this to null after
	 * connecting, so each instance connects only once.
	 */
	Props fProps = null;
	Connection fConn = null;	/* JDBC Connection */

	/**
	 * Calls load on a fresh Props without setting a file, unlike main, which points its Props at
	 * validator.properties before loading.
	 */
	public ValidatorBin() {
		fProps = new Props();
		fProps.load();
	}

	public ValidatorBin(Props props) {
		fProps = props;
	}

    /**
     * Returns false without connecting when the driver class name or URL is null or empty. Any
     * exception from loading the driver or connecting is printed and also yields false.
     */
    public boolean openDB() {
        boolean rc = true;
        String driver = fProps.get("DB.Driver");
        try {
            /* Initialize the JDBC interface */
            if ((driver != null) && (!driver.equals(""))) {
                // Instantiating the driver class by reflection registers it with DriverManager
                // before getConnection runs.
                Class.forName(driver).newInstance();
            } else {
                System.err.println("No driver!");
                return false;
            }
            String url = fProps.get("DB.Url");
            if ((url != null) && (!url.equals(""))) {
                fConn = DriverManager.getConnection(url,
                        fProps.get("DB.User"), fProps.get("DB.Password"));
            } else {
                System.err.println("No DB URL!");
                return false;
            }
            fProps = null;
        } catch (Exception ex) {
            System.err.println(ex.getLocalizedMessage());
            ex.printStackTrace();
            rc = false;
        }
        return rc;
    }

    public boolean closeDB() {
        // Returns false when openDB never produced a connection, for example after a failed
        // initialize.
        if (fConn == null) return false;
        try {
        	fConn.close();
        } catch (Exception ex) {
            System.err.println(ex.getLocalizedMessage());
            ex.printStackTrace();
            return false;
        }
        return true;
    }

	/**
	 * Only the first MODEINFO row is used; if the table is empty, getInt on the unpositioned
	 * cursor throws, and the method returns false with fDict still null.
	 */
	public boolean initialize() {
        if (!openDB()) {
            System.err.println("Cannot open database");
            return false;
        }
        try {
            Statement st = fConn.createStatement();
            ResultSet rs = st.executeQuery("SELECT MODE FROM MODEINFO");
            rs.next();
            int mode = rs.getInt(1);
            fDict = new Dictionary(mode);
            rs.close();
            st.close();
        } catch (Exception ex) {
            System.err.println(ex.getLocalizedMessage());
            ex.printStackTrace();
            return false;
        }
        return true;
	}

	/** Load Saveframe Categories from the database. */
	public boolean loadSFCategories() {
		try {
			Statement st = fConn.createStatement();
			ResultSet rs = st.executeQuery("SELECT ID, SFCAT, MANDATORY, UNIQ FROM SFCATS");
			SFCategory ca;
			// MANDATORY keeps only its first character, and UNIQ counts as true for "Y" or "y". A
			// null column throws partway through, leaving the earlier categories already added to
			// fDict.
			while (rs.next()) {
				ca = new SFCategory(rs.getInt(1),
						rs.getString(2),
						rs.getString(3).charAt(0),
						rs.getString(4).toUpperCase().equals("Y"));
				fDict.addSFCategory(ca);
			}
			rs.close();
			st.close();
		} catch (Exception ex) {
            System.err.println(ex.getLocalizedMessage());
            ex.printStackTrace();
            return false;
		}
		return true;
	}

	/** Load Tags from the database. */
	public boolean loadTags() {
		try {
			Statement st = fConn.createStatement();
			// A second statement is needed for the per-tag lookups, because running a new query on
			// st would close rs, which is still being iterated.
			Statement ist = fConn.createStatement();
			ResultSet rs = st.executeQuery("SELECT SFCAT, TAGNAME, SEQ, VALTYPE, MANDATORY, ENUMCLOSEDFLAG, " +
					" ROWIDXFLAG, SFIDFLAG, SFLABELFLAG, SFCATFLAG, LOOPFLAG FROM TAGS");
			Tag t;
			ResultSet irs;
			// These vectors are reused for every tag and cleared before each lookup, so no values
			// carry over between rows.
			Vector v = new Vector();
			Vector w = new Vector();
			String[] enums, deps;
			int[] depseqs;
			int valtype;
			while (rs.next()) {
				// Maps the type name to a code: STRING 0, INTEGER 1, FLOAT 2, DATE 3, FRAMECODE 4.
				// Any other name aborts the load and keeps the tags added so far.
				if (rs.getString(4).equals("STRING"))
					valtype = 0;
				else if (rs.getString(4).equals("INTEGER"))
					valtype = 1;
				else if (rs.getString(4).equals("FLOAT"))
					valtype = 2;
				else if (rs.getString(4).equals("DATE"))
					valtype = 3;
				else if (rs.getString(4).equals("FRAMECODE"))
					valtype = 4;
				else {
					System.err.println("Invalid type: " + rs.getString(4) + " (this can never happen)");
					return false;
				}
				// The tag's SEQ value links it to its rows in VALENUMS and TAGDEPS.
				irs = ist.executeQuery("SELECT VALUE FROM VALENUMS WHERE SEQ=" + rs.getString(3));
				v.clear();
				while (irs.next()) {
					v.addElement(irs.getString(1));
				}
				// A tag without enumerated values gets null, not an empty array.
				if (v.size() > 0) {
					enums = new String[v.size()];
					for (int i=0; i<v.size(); i++)
						enums[i] = (String) v.elementAt(i);
				} else 
					enums = null;
				irs.close();
				// Builds two parallel arrays. For example, rows (12,"yes") and (15,"no") give
				// depseqs {12,15} and deps {"yes","no"}, so index i pairs a controlling SEQ with
				// its value.
				irs = ist.executeQuery("SELECT CTLSEQ, CTLVALUE FROM TAGDEPS WHERE SEQ=" + rs.getString(3));
				v.clear();
				w.clear();
				while (irs.next()) {
					v.addElement(new Integer(irs.getInt(1)));
					w.addElement(irs.getString(2));
				}
				irs.close();
				if (v.size() > 0) {
					deps = new String[v.size()];
					depseqs = new int[v.size()];
					for (int i=0; i<v.size(); i++) {
						depseqs[i] = ((Integer) v.elementAt(i)).intValue();
						deps[i] = (String) w.elementAt(i);
					}
				} else {
					deps = null;
					depseqs = null;
				}
				// The tag name in column 2 comes before the category in column 1. This matches the
				// Tag argument order, not the SELECT order.
				t = new Tag(rs.getString(2), 
						rs.getString(1),
						rs.getInt(3), 
						valtype,
						rs.getString(5).charAt(0), 
						enums,
						rs.getString(6).toUpperCase().equals("Y"),
						rs.getString(7).toUpperCase().equals("Y"),
						rs.getString(8).toUpperCase().equals("Y"),
						rs.getString(9).toUpperCase().equals("Y"),
						rs.getString(10).toUpperCase().equals("Y"),
						rs.getString(11).toUpperCase().equals("Y"),
						depseqs, deps);
				fDict.addTag(t);
			}
			rs.close();
			ist.close();
			st.close();
		} catch (Exception ex) {
            System.err.println(ex.getLocalizedMessage());
            ex.printStackTrace();
            return false;
		}
		return true;
	}

	/**
	 * Serializes the whole fDict object graph to fileName, replacing any existing file. It returns
	 * false on any I/O or serialization error.
	 */
	public boolean saveDictionary(String fileName) {
        ObjectOutputStream out = null;

        try {
            out = new ObjectOutputStream(new FileOutputStream(fileName));
            out.writeObject(fDict);
            out.flush();
            out.close();
        } catch (Exception ex) {
            System.err.println(ex.getLocalizedMessage());
            ex.printStackTrace();
            // A failed write still closes the file.
            try { if (out != null) out.close(); } catch (Exception e) { }
            return false;
        }

		return true;
	}

	/** This routine prints help text.
	 */
	public static void usage() {
		System.out.println("Usage: java EDU.syriria.nmrstar.dictionary.ValidatorBin <-m NUM> <-o FILE> [-h] [-b] [-d] [-s FILE] [-c DIR]");
		System.out.println("  -h: print this help message");
		System.out.println("  -d: create DB tables");
		System.out.println("  -b: create binary file (DB must already exist)");
		System.out.println("  -s FILE: when creating DB, print SQL INSERT statements to FILE (use dash for stdout)");
		System.out.println("  -o FILE: save binary object to FILE");
		System.out.println("  -c DIR: use configuration file in DIR (default: user's home directory)");
		System.out.println("  -m NUM: validation mode, 0..5");
	}

	/** This routine creates DB tables and <code>Dictionary</code> object. 
	 */
	public static void main(String[] args) {
		try {
			int ch;
			boolean createDb = false, writeBin = false;
			// h, b and d are plain flags; s, c, o and m each take an argument, as the colons mark.
			Getopt g = new Getopt("EDU.syriria.nmrstar.dictionary.ValidatorBin", args, "hbds:c:o:m:");
			int mode = -1;
			String configDir = null;
			String binobj = null;
			String sqlout = null;

			while ((ch = g.getopt()) != -1) {
				switch (ch) {
				case 'h':
					usage();
					return;
				case 'o':
					binobj = g.getOptarg();
					break;
				case 's':
					sqlout = g.getOptarg();
					break;
				case 'd':
					createDb = true;
					break;
				case 'b':
					writeBin = true;
					break;
				case 'm': 
				// An unparsable -m value leaves mode at -1, so the check after option parsing
				// rejects the run. The upper bound of 5 is not enforced.
				try {
					mode = Integer.parseInt(g.getOptarg());
				} catch (Exception ex) {
					System.err.println("Invalid mode: " + g.getOptarg());
					System.err.println(ex.getLocalizedMessage());
				}
				break;
				case 'c':
					configDir = g.getOptarg();
					break;
				}
			}
			if (mode < 0) {
				System.err.println("Must specify validation mode");
				usage();
				return;
			}
			// Giving neither -b nor -d means both steps run.
			if ((!writeBin) && (!createDb)) {
				createDb = true;
				writeBin = true;
			}

			PrintStream sql = null;

			// A dash sends the SQL statements to standard output instead of a file.
			if (sqlout != null) {
				if (sqlout.equals("-")) {
					sql = System.out;
				} else {
					sql = new PrintStream(new FileOutputStream(sqlout));
				}
			}

			if (createDb) {
				ValidatorDB vdb = new ValidatorDB(configDir, mode);	// Connect to database
				vdb.openDictionaryDB(false);
				vdb.openValidatorDB(true);
				// The loads run only when schema creation succeeds, but the connection is closed
				// either way.
				if (vdb.createSchema()) {
					vdb.loadSFCategories(sql);
					vdb.loadTags(sql);
					vdb.loadValueEnums(sql);
					vdb.loadValidationLinks(sql);
				}
				vdb.closeDB();
			}
			if (sql != null) {
				// Standard output is flushed but not closed, so later messages can still be
				// printed.
				if (sql.equals(System.out))
					sql.flush();
				else
					sql.close();
			}

			if (writeBin) {
				// Unlike -s, a dash is not accepted here, because the binary must go to a named
				// file.
				if (binobj != null && !binobj.equals("-")) {
					/* find the properties file */
					Props props = new Props();
					if (configDir != null) {
						// Adds a trailing separator, so "cfg" becomes "cfg/" and the properties
						// path becomes "cfg/validator.properties".
						if (configDir.charAt(configDir.length() - 1) != File.separatorChar)
							configDir += File.separatorChar;
					} else {
						configDir = System.getProperty("user.home") + File.separatorChar; 
					}
					props.setPropFile(configDir + "validator.properties");
					props.load();
					ValidatorBin vdb = new ValidatorBin(props);
					// A failed load writes no file.
					boolean loaded = vdb.initialize() && vdb.loadSFCategories() && vdb.loadTags();
					// Runs even after a failed initialize; closeDB then returns false if no
					// connection was opened.
					vdb.closeDB();
					if (loaded)
						vdb.saveDictionary(binobj);
				} else {
					System.err.println("Must specify output file: " + binobj);
					usage();
					return;
				}
			}
		} catch (Exception ex) {
			System.err.println(ex.getLocalizedMessage());
			ex.printStackTrace();
		}
	}

}
