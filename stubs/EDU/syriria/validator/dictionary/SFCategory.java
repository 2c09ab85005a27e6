package EDU.syriria.validator.dictionary;

import java.io.Serializable;

/**
 * Stand-in for the validator's saveframe category class, written for this project from the way
 * EDU.syriria.nmrstar.dictionary.ValidatorBin builds it from a row of the SFCATS table.
 */
public class SFCategory implements Serializable
{
	private int fId;
	private String fName;
	private char fMandatory;
	private boolean fUnique;

	public SFCategory( int id, String name, char mandatory, boolean unique )
	{
		fId = id;
		fName = name;
		fMandatory = mandatory;
		fUnique = unique;
	}
}
