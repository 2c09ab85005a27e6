package EDU.syriria.nmrstar.utils;

/**
 * Utility class to quote a string in NMR-STAR files
 */

public class QuoteString {
  /**
   * Null or empty gives "."; a newline, or both quote kinds, gives a semicolon block; one quote
   * kind gets wrapped in the other, so it's becomes "it's"; a value with only spaces or tabs gets
   * double quotes.
   */
  public static String quote (String val) {
    if (val == null || val.length() < 1) return ".";

    int hasSpaces = -1;
    if (val.indexOf(' ') > -1 || val.indexOf(
                                     "\t") > -1) hasSpaces = 1;   // contains spaces or tabs

    int hasDQ   = val.indexOf('\"'); // contains "\""
    int hasSQ   = val.indexOf('\''); // contains '\''
    int hasNL   = val.indexOf('\n'); // contains \n

    if (hasNL > -1) {
      return "\n;\n" + val + "\n;";
    } else if (hasSQ > -1 && hasDQ > -1) {
      return "\n;\n" + val + "\n;";
    } else if (hasSQ > -1 && hasDQ < 0) { // contains '\''
      return "\"" + val + "\"";
    } else if (hasSQ < 0 && hasDQ > -1) {
      return "'" + val + "'";
    } else if (hasSpaces > -1 &&
               (hasSQ > -1 && hasDQ > -1)) { // contains spaces and different quotes
      return "\n;\n" + val + "\n;";
    } else if (hasSpaces > -1 && hasDQ > -1) { // contains spaces and '"'
      return "'" + val + "'";
    } else if (hasSpaces > -1) return "\"" + val + "\"";
    else return val;
  }

  public static void main (String[] args) {
    for (int i = 0; i < args.length; i++) {
      System.out.println (quote (args[i]));
    }
  }

}
