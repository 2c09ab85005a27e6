/*
 * Stand-in for the NMR-STAR lexer of the STAR library, written for this project from the way
 * EDU.syriria.nmrstar.utils.SplitNMRSTAR calls it. yylex() skips white space and returns the
 * token codes that SplitNMRSTAR's switch names: -1 end of input, 0 error, 2 comment, 3 global_,
 * 4 data_NAME, 5 save_NAME or save_, 6 loop_, 7 stop_, 8 tag, 9 and 10 single- and double-quoted
 * value, 11 semicolon text field, 12 unquoted value, 13 framecode value. getText() is the value
 * without its delimiters.
 */
package EDU.syriria.sansj;

%%

%public
%class STARLexer
%int
%unicode
%line
%column

%{
	/** Text of the current value without its delimiters. */
	private String fText = null;

	/** Returns the code, keeping the value between the first cut and the last cutEnd characters. */
	private int token( int code, int cut, int cutEnd )
	{
		fText = yytext().substring( cut, yylength() - cutEnd );
		return code;
	}

	public String getText()
	{
		return fText;
	}

	public int getLine()
	{
		return yyline + 1;
	}

	public int getColumn()
	{
		return yycolumn + 1;
	}
%}

NL = \r?\n
WS = [ \t\r\n]
NONWS = [^ \t\r\n]
SQUOTED = '([^'\r\n]|'+[^' \t\r\n])*'+
DQUOTED = \"([^\"\r\n]|\"+[^\" \t\r\n])*\"+
TEXTLINE = ([^;\r\n][^\r\n]*)?{NL}

%%

{WS}+								{ }
"#"[^\r\n]*							{ return token( 2, 0, 0 ); }
"global_"							{ return token( 3, 0, 0 ); }
"data_"{NONWS}+						{ return token( 4, 0, 0 ); }
"save_"{NONWS}*						{ return token( 5, 0, 0 ); }
"loop_"								{ return token( 6, 0, 0 ); }
"stop_"								{ return token( 7, 0, 0 ); }
"_"{NONWS}+							{ return token( 8, 0, 0 ); }
{SQUOTED}							{ return token( 9, 1, 1 ); }
{DQUOTED}							{ return token( 10, 1, 1 ); }
^";"[^\r\n]*{NL}{TEXTLINE}*";"		{ return token( 11, 1, yytext().endsWith( "\r\n;" ) ? 3 : 2 ); }
"$"{NONWS}+							{ return token( 13, 0, 0 ); }
[^ \t\r\n\"'_$#;]{NONWS}*			{ return token( 12, 0, 0 ); }
[^]									{ return token( 0, 0, 0 ); }
