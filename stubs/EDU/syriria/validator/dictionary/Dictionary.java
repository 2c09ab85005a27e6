package EDU.syriria.validator.dictionary;

import java.io.Serializable;
import java.util.Vector;

/**
 * Stand-in for the validator's dictionary class, written for this project from the way
 * EDU.syriria.nmrstar.dictionary.ValidatorBin fills it before writing it with an
 * ObjectOutputStream: it keeps its validation mode, saveframe categories and tags.
 */
public class Dictionary implements Serializable
{
	private int fMode;
	private Vector<SFCategory> fSFCategories = new Vector<SFCategory>();
	private Vector<Tag> fTags = new Vector<Tag>();

	public Dictionary( int mode )
	{
		fMode = mode;
	}

	public void addSFCategory( SFCategory category )
	{
		fSFCategories.addElement( category );
	}

	public void addTag( Tag tag )
	{
		fTags.addElement( tag );
	}
}
