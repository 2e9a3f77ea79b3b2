/*
 * Holds mutable static ids that all stay 0 until MessageConstants.initConstants assigns them. Code
 * that reads one must run after that call, which MainActivity makes in onCreate before the
 * platform's strings are set.
 */
package config;

/**
 * Resource ids numbered by {@link constants.MessageConstants#initConstants()}; like StringIds,
 * each is an index into the string table read by getString(int).
 */
@SuppressWarnings("unused")
public class ConfigIds
{
	/**
	 * configIda through configIdS form one run of letter-named ids. The names say nothing about
	 * their use, so it comes only from the strings they index.
	 */
	public static int configIda;
	public static int configIdb;
	public static int configIdc;
	public static int configIdd;
	public static int configIde;
	public static int configIdf;
	public static int configIdg;
	public static int configIdh;
	public static int configIdi;
	public static int configIdj;
	public static int configIdk;
	public static int configIdl;
	public static int configIdm;
	public static int configIdn;
	public static int configIdo;
	public static int configIdp;
	public static int configIdq;
	public static int configIdr;
	public static int configIds;
	public static int configIdt;
	public static int configIdu;
	public static int configIdv;
	public static int configIdw;
	public static int configIdx;
	public static int configIdy;
	public static int configIdz;
	public static int configIdA;
	public static int configIdB;
	public static int configIdC;
	public static int configIdD;
	public static int configIdE;
	public static int configIdF;
	public static int configIdG;
	public static int configIdH;
	public static int configIdI;
	public static int configIdJ;
	public static int configIdK;
	public static int configIdL;
	public static int configIdM;
	public static int configIdN;
	public static int configIdO;
	public static int configIdP;
	public static int configIdQ;
	public static int configIdR;
	public static int configIdS;
	/**
	 * The label ids from here on are named for the screen text they pick. Look up each one's
	 * string, not its name, before reusing it.
	 */
	public static int clueListLabel;
	public static int portraitSingleLandscapeListLabel;
	public static int singleClueBeneathLabel;
	public static int onNeedLabel;
	public static int arrowHideOtherSmartLabel;
	public static int labelId;
	public static int totalLabelId;
	public static int difficultyLabel;
	public static int modeLabel;
	public static int revealedLabel;
	public static int gameGroupId;
	public static int clueDisplayModeId;
	public static int gridZoomModeId;
	public static int useQwertyId;
	public static int jumpFilledSquaresId;
	public static int gameSourceId;
	public static int showAnswerAnagramId;
	public static int crosswordClueTypeId;
	public static int primaryItemId;
	public static int secondaryItemId;
	public static int selectedKindsId;
	public static int fromPackId;
	/**
	 * Three titles come first, then their three descriptions in the same order. Keep the two runs
	 * aligned when a mode is added or removed.
	 */
	public static int normalTitle;
	public static int straightOnlyTitle;
	public static int generalKnowledgeOnlyTitle;
	public static int normalDescription;
	public static int straightOnlyDescription;
	public static int generalKnowledgeOnlyDescription;
	/**
	 * The three zoom ids belong together. Code that picks a zoom mode should handle all three.
	 */
	public static int zoomExpandAndPinchId;
	public static int zoomDisplayAllId;
	public static int zoomExpandFullWidthId;
	public static int priceId;
}
