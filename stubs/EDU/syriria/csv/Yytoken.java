package EDU.syriria.csv;

/**
 * Stand-in for the CSV library's token class, written for this project from the way
 * EDU.syriria.nmrstar.dictionary.CSVparser reads it: one token per CSV field.
 */
public class Yytoken
{
	/** Text of the field, without enclosing quotes. */
	private String fText = null;

	/** 1 when the field ends its line, 0 when a comma ends it. */
	private int fType = 0;

	Yytoken( String text, int type )
	{
		fText = text;
		fType = type;
	}

	public String getText()
	{
		return fText;
	}

	public int getType()
	{
		return fType;
	}
}
