/*
 * Stand-in for the CSV library's lexer, written for this project from the way
 * EDU.syriria.nmrstar.dictionary.CSVparser calls it. yylex() gives one Yytoken per field and
 * null at the end of the input. A quoted field loses its enclosing quotes, reads "" as one ",
 * and may hold commas and line breaks. The token type is 1 when the field ends its line (LF,
 * CRLF or the end of the input) and 0 when a comma ends it.
 */
package EDU.syriria.csv;

%%

%public
%class CSVLexer
%type Yytoken
%unicode

%{
	/** Set after a field ended by a comma, so the end of the input gives one more, empty field. */
	private boolean fAfterComma = false;

	/** Makes the token from the matched text, less its last cut characters. */
	private Yytoken field( int type, int cut )
	{
		String s = yytext().substring( 0, yylength() - cut );
		if ( s.startsWith( "\"" ) )
		{
			s = s.substring( 1, s.length() - 1 ).replace( "\"\"", "\"" );
		}
		fAfterComma = (type == 0);
		return new Yytoken( s, type );
	}
%}

QUOTED = \"([^\"]|\"\")*\"
PLAIN = [^,\"\r\n]+
FIELD = {QUOTED}|{PLAIN}

%%

{FIELD}? ","		{ return field( 0, 1 ); }
{FIELD}? \r\n		{ return field( 1, 2 ); }
{FIELD}? \n			{ return field( 1, 1 ); }
{FIELD}				{ return field( 1, 0 ); }
[^]					{ fAfterComma = false; return new Yytoken( yytext(), 1 ); }
<<EOF>>				{ if ( fAfterComma ) { fAfterComma = false; return new Yytoken( "", 1 ); } return null; }
