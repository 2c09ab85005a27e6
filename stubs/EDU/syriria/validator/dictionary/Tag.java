package EDU.syriria.validator.dictionary;

import java.io.Serializable;

/**
 * Stand-in for the validator's tag class, written for this project from the way
 * EDU.syriria.nmrstar.dictionary.ValidatorBin builds it from a row of the TAGS table, with the
 * tag's enumerations (VALENUMS) and the tags it depends on (TAGDEPS).
 */
public class Tag implements Serializable
{
	private String fName;
	private String fSFCategory;
	private int fSeq;
	private int fValType;
	private char fMandatory;
	private String[] fEnums;
	private boolean fEnumClosed;
	private boolean fRowIndex;
	private boolean fSFId;
	private boolean fSFLabel;
	private boolean fSFCategoryFlag;
	private boolean fLoop;
	private int[] fDepSeqs;
	private String[] fDepValues;

	public Tag( String name, String sfCategory, int seq, int valType, char mandatory,
		String[] enums, boolean enumClosed, boolean rowIndex, boolean sfId, boolean sfLabel,
		boolean sfCategoryFlag, boolean loop, int[] depSeqs, String[] depValues )
	{
		fName = name;
		fSFCategory = sfCategory;
		fSeq = seq;
		fValType = valType;
		fMandatory = mandatory;
		fEnums = enums;
		fEnumClosed = enumClosed;
		fRowIndex = rowIndex;
		fSFId = sfId;
		fSFLabel = sfLabel;
		fSFCategoryFlag = sfCategoryFlag;
		fLoop = loop;
		fDepSeqs = depSeqs;
		fDepValues = depValues;
	}
}
