/*
 * Only declares static int fields, none final or initialised, so every id is set by assignments
 * made elsewhere; Java starts each at 0, and a lookup made before they are assigned uses that 0.
 */
package status;

/**
 * Resource ids numbered by {@link constants.MessageConstants#initConstants()}; like StringIds,
 * each is an index into the string table read by getString(int).
 */
@SuppressWarnings("unused")
public class StatusCodes
{
	/**
	 * The fields are public and writable, so their declaration order gives them no values, and
	 * reassigning one changes the string every user of it reads.
	 */
	public static int statusIda;
	public static int statusIdb;
	public static int statusIdc;
	public static int statusIdd;
	public static int statusIde;
	public static int statusIdf;
	public static int statusIdg;
	public static int statusIdh;
	public static int statusIdi;
	public static int statusIdj;
	public static int statusIdk;
	public static int statusIdl;
	public static int statusIdm;
	public static int statusIdn;
	public static int statusIdo;
	public static int statusIdp;
	public static int statusIdq;
	public static int statusIdr;
	public static int statusIds;
	public static int statusIdt;
	public static int statusIdu;
	public static int statusIdv;
	public static int statusIdw;
	public static int statusIdx;
	public static int statusIdy;
	public static int statusIdz;
	public static int statusIdA;
	public static int statusIdB;
	/**
	 * The named ids are plain ints like the lettered ones above and follow the same rule: read
	 * them only after they have been assigned.
	 */
	public static int CROSSWORD_HINT;
	public static int CROSSWORD;
	public static int CLUE;
	public static int ANAGRAM;
	public static int CODEWORD;
	public static int CRYPTIC;
	public static int CLUE_INPUT_HINT;
	public static int CODEWORD_INPUT_HINT;
	public static int ORDERED_INPUT_HINT;
	public static int UNORDERED_INPUT_HINT;
	public static int EXTRA_FILTERS_TITLE;
	public static int PATTERN_INPUT_HINT;
	public static int TRY_FULL_DICTIONARY;
	public static int TRY_FEWER_FILTERS;
	public static int CODEWORD_DASH_WARNING;
	public static int CLUE_HINT;
	public static int ANAGRAM_HINT;
	public static int CODEWORD_HINT;
	public static int CRYPTIC_HINT;
	public static int LOADING;
	public static int FULL_DICTIONARY;
	public static int EXTRA_FILTERS_MENU;
	public static int LENGTHS_PREFIX;
	public static int COUNT_PREFIX;
	public static int wordCountFormat;
	public static int allWordsTitle;
	public static int knownMultiWordOnlyTitle;
}
