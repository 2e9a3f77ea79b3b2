/*
 * Fills a grid layout with dictionary words and then repairs the words that failed to fit,
 * producing a finished crossword grid. generateGrid drives the whole run. It builds layouts with a
 * layout generator until one is connected, orders the words, and places each one through
 * tryPlaceWord. For ARROW and US grids it then runs a refit loop over unfitWords before pruning,
 * blackening empty cells and writing statistics into the grid. tryPlaceWord first asks the
 * listener for a direct fit (fitsWord), then falls back to refitWord, which swaps letters through
 * crossing words, and then to trySplitWord, which shortens or splits a word with black cells. The
 * grid, the words and unfitWords lists, and the scratch arrays filled by countOpenCrossings and
 * refitWord are shared instance state, so these calls must run one after another in the order
 * generateGrid uses.
 */
package app.arrow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import app.catalog.AppState;
import app.catalog.GameCatalog;
import app.dictionary.Dictionary;
import app.economy.GameMode;
import app.settings.DataBuffer;
import app.settings.PreferenceManager;
import app.settings.PreferenceStore;
import puzzle.CellGrid;
import puzzle.DebugPrinter;
import puzzle.GridGenerationType;
import puzzle.Cell;
import puzzle.GridWord;
import puzzle.Grid;
import puzzle.Orientation;
import puzzle.PuzzleConfig;
import puzzle.PuzzleType;
import puzzle.CellState;

/**
 * Fills a generated grid layout with words so that it forms a valid crossword.
 * Holds the tuning knobs for the different grid types and the refit routine.
 */
public final class CrosswordGenerator extends AbstractFillStrategy {
    // Refit limits for the different grid types.
    public static int defaultRefitLimit = 5000;
    /**
     * Caps refitCount in the refit loop for US grids; other types use defaultRefitLimit.
     * refitCount rises once per attempt and once more when the unfit count reaches a new low, so
     * the cap is reached sooner on improving runs.
     */
    public static int usRefitLimit = 2000;
    /**
     * For US grids, once substituteStall passes this value the refit loop asks the step listener
     * whether to go on; if it refuses, the best snapshot taken so far is restored.
     */
    public static int usStallLimit = 1000;
    /**
     * When true, isValid accepts every US grid without checking the grid's min row counter.
     */
    public static boolean usAlwaysValid = false;
    /**
     * When false, refitMode is switched on before the first fill of a US grid, so tryPlaceWord
     * skips the direct fit and goes straight to letter substitution.
     */
    public static boolean usRefitEnabled = true;

    /**
     * fillWithWords indexes this by grid height to cap word length in the horizontal pass; a
     * height above 20 would index past the end.
     */
    private static final int[] bandWidthTable = {
        0,0,0,3,4,5,6,7,5,5,5,5,7,7,7,7,7,7,7,7,7};

    /**
     * Indexed by grid width to cap word length in the vertical pass of fillWithWords.
     */
    private static final int[] bandWidthTableAlt = {
        0,0,0,3,4,5,6,7,5,5,5,5,5,5,5,5,5,5,5,5,5};

    /**
     * Working list of layout words from the generator or from a loaded record; its order after
     * sorting is the order of placement.
     */
    private ArrayList<GridWord> words;

    /**
     * Call counters printed at the end of generateGrid when launchCount is above 3; they are reset
     * at the start of each run.
     */
    private int fitCalls;
    private int recordCalls;
    private int findWordCalls;
    private int substitutionCalls;
    private int reduceCalls;
    private int createCalls;
    /**
     * Number of preset words to pick, read from config.getMaxHints() in generateGrid.
     */
    private int randomWordCount;

    private Grid grid;
    private FixedFirstOrder fixedFirstOrder = new FixedFirstOrder();
    private RankOrder rankOrder = new RankOrder();
    public  LengthOrder lengthOrder = new LengthOrder();
    /**
     * Total time spent in refitWord during the current run, accumulated on every exit path of that
     * method.
     */
    private long refitTimeMs=0;
    private boolean verbose = false;
    /**
     * Net count from splits: +1 for each split in trySplitWord and minus half the length of each
     * head or end word added by splitLongWord. For ENGLISH grids it is added to the max row
     * counter.
     */
    private int extraWordCount=0;
    /**
     * Gates both refitWord and trySplitWord inside tryPlaceWord.
     */
    private boolean useSubstitution=true;
    /**
     * Taken from settings.isAutoCheck(); when true, pruneDisconnected and the invalid-grid report
     * are skipped.
     */
    private boolean allowBlanks=false;

    /**
     * Entry k holds arrays of length k for k from 0 to 20; countOpenCrossings fills the entry for
     * a word's length and hands it to the listener, so word lengths above 20 have no entry.
     */
    private ArrayList<int[]> crossPos=new ArrayList<int[]>();
    private ArrayList<int[]> crossLen=new ArrayList<int[]>();
    private ArrayList<int[]> crossPrev=new ArrayList<int[]>();
    private ArrayList<int[]> crossNext=new ArrayList<int[]>();

    /**
     * When set, the finished grid is written as hex under "test.lastGrid" in the default
     * preferences.
     */
    private boolean saveGrid=false;
    /**
     * When set, generateGrid reads the grid stored under "test.lastGrid" instead of building a
     * layout.
     */
    private boolean loadLastGrid=false;

    /**
     * Words not yet fitted. The refit loop always works on the head, and refitWord appends
     * displaced crossing words at the tail, so the list acts as a queue.
     */
    private ArrayList<GridWord> unfitWords=new ArrayList<GridWord>();
    /**
     * False during the first fill and true in the refit loop. In refit mode tryPlaceWord skips the
     * direct fit, and refitWord keeps trying combinations of displaced crossings instead of giving
     * up after one try.
     */
    private boolean refitMode=false;
    /**
     * Checked crossing words of the word being refit, sorted by rank so that the cheapest ones to
     * displace come first.
     */
    private ArrayList<GridWord> candidateWords=new ArrayList<GridWord>();
    /**
     * The crossings displaced in the current combination; refitWord clears their cells' letter
     * constraints and requeues them if the refit succeeds.
     */
    private ArrayList<GridWord> comboWords=new ArrayList<GridWord>();
    /**
     * Ascending indexes into candidateWords; the first `combinations` entries name the current
     * subset.
     */
    private int[] combination;
    /**
     * Table from the dictionary collator, indexed by a cell's answer index; its entries are passed
     * to the listener as prev/next values.
     */
    private byte[]letterFrequency;
    /**
     * Set by setFlag; trySplitWord only cuts a word into two parts when this is true.
     */
    private boolean allowSplits=false;
    /**
     * Preset word taken from AppState in logging mode; the placement loop skips it because it is
     * already marked.
     */
    private GridWord forcedWord=null;
    /**
     * crossingWords[i] is the checked crossing at cell i of the word being refit, or null.
     */
    private GridWord[]crossingWords;
    private GridGenerationType gridType;
    private PuzzleConfig config;
    /**
     * Makes countOpenCrossings also fill the prev/next neighbour arrays; on for ARROW and US, and
     * switched around the passes of compactLayout.
     */
    private boolean cacheCrossings;
    /**
     * Pool of candidate letters built by refitWord. Cell i's candidates start at scratchOffsets[i]
     * and number scratchCounts[i], and a count of -1 marks a cell with no checked crossing; 1024
     * bytes bound the total across all cells.
     */
    private byte[] scratchLetters;
    private int[] scratchCounts;
    /**
     * Counts saved at the first failed refit; later combinations restore them for crossings not
     * being displaced.
     */
    private int[] lastCounts;
    /**
     * One reusable GridWord per length for createWordAt with fill set; the slot must be nulled
     * once its word joins the grid, or the next call would overwrite a placed word.
     */
    private GridWord[] cachedWords;
    /**
     * Copy of a crossing's letters taken before countOpenCrossings overwrites open cells with '?',
     * and copied back afterwards.
     */
    private byte[] savedLetters;
    /**
     * Letter each crossed cell held before the refit; compared afterwards to find the crossings
     * whose letter changed.
     */
    private byte[] lastLetters;
    private int[] scratchOffsets;

    /**
     * Sizes every per-cell array by the larger grid dimension plus one, so any word length can
     * serve as an index.
     */
    public CrosswordGenerator(Dictionary languageDict,
			      PuzzleConfig settings,
			      PuzzleType gameMode,
			      int complexity) {
	super(languageDict,settings,complexity,gameMode);

	config = settings;
	gridType =settings.getLanguage();
	// Neighbour caching is needed only by the ARROW and US listeners, so it starts off for other
	// types.
	cacheCrossings = (gridType == GridGenerationType.ARROW || gridType == GridGenerationType.US);
	scratchLetters = new byte[1024];
        int bandWidth = Math.max(settings.getColumns(), settings.getRows());
	scratchCounts =  new int[bandWidth + 1];
	lastCounts =  new int[bandWidth + 1];
	scratchOffsets =  new int[bandWidth + 1];
	lastLetters =  new byte[bandWidth + 1];
	crossingWords= new GridWord[bandWidth + 1];
	savedLetters= new byte[bandWidth + 1];
	cachedWords = new GridWord[bandWidth + 1];
	combination = new int[bandWidth + 1];
	// Builds the tables for word lengths 0 to 20 that countOpenCrossings picks by length.
	for(int i=0;i<=20;i++){
	    crossPos.add(new int[i]);
	    crossLen.add(new int[i]);
	    crossPrev.add(new int[i]);
	    crossNext.add(new int[i]);
	}
	String code = languageDict.getCollator().getLanguageCode();
	letterFrequency = languageDict.getCollator().getLetterMap(code);
	allowBlanks = settings.isAutoCheck();
	useSubstitution = true;

    }

    /**
     * Counts words not yet fitted; generateGrid uses it as the loop condition for repeat passes
     * and stores it as the grid's min row.
     */
    private int countOpenWords(Grid grid){
	int count=0;
	for(GridWord word : grid.getWords()){
	    if(! word.checked) count++;
	}
	return(count);
    }


	/**
	 * Used for ARROW layouts. It rejects a layout with an EMPTY cell, a LETTER cell that belongs
	 * to no word, or a CLUE cell with no queued word. x runs over height because the columns array
	 * is indexed by x.
	 */
	private boolean isComplete() {
	CellGrid [] columns = this.grid.getColumns();

	for (int x = 0; x < this.height; x++) {
	    CellGrid row = columns[x];

	    for (int y = 0; y < this.width; y++) {
		Cell cell = row.cells[y];

		if (cell.gridType ==  CellState.EMPTY) {
		    return(false);
		} else if(cell.gridType ==  CellState.LETTER){
		    GridWord horizontal = cell.getHorizontalWord();
		    GridWord vertical = cell.getVerticalWord();

		    if ((vertical == null) && (horizontal == null)) {
			return(false);
		    }
		} else if(cell.gridType == CellState.CLUE){
		    if (cell.getFirstQueued() == null) {
			return(false);
		    }
		}
	    }
	}
	return(true);
    }


    /**
     * ARROW grids always pass. US grids pass when the min row counter, which holds the number of
     * unfit words, is zero. Other types must be nonempty and fully connected from their first
     * word, and when complete is true every word must be checked.
     */
    private boolean isValid(Grid grid,boolean complete) {
	if(this.gridType == GridGenerationType.ARROW){
	    return(true);
	} else if(this.gridType == GridGenerationType.US){
	    if(usAlwaysValid) return(true);
	    int row= grid.getMinRow();
	    if( row != 0){
		return(false);
	    }
	    return(true);
	}
	if(grid.getWords().size() == 0){
	    return(false);
	}
	ArrayList<GridWord> words = new ArrayList<GridWord>();
	grid.collectConnected(words,grid.getWords().get(0));
	if(words.size() != grid.getWords().size()){
	    return(false);
	}
	if(complete){
	    for(GridWord word:grid.getWords()){
		if(! word.checked){
		    return(false);
		}
	    }
	}
	return(true);
    } // isValid


    /**
     * Copies the grid's list first because removeWord removes from grid.getWords(); iterating that
     * list directly while removing would throw ConcurrentModificationException.
     */
    private void dropUnfixedWords(){
	// drop unfixed words
	words.clear();
	words.addAll(grid.getWords());
	for(GridWord word : words){
	    if (word.checked) {
		continue;
	    }
	    removeWord(word);
	}
    }


    /**
     * Narrows word to the inclusive slice a..b of the given cells and letters and moves its origin
     * to the slice's first cell. For example a=1, b=4 over six cells leaves four cells starting at
     * the old second cell. Cells outside the slice keep their word links, so callers unlink or
     * blacken them.
     */
    private void narrowWord(int a,
			    int b,
			    Cell[] grid, 
			    byte[] letters,
			    GridWord word) {
	reduceCalls++;

	Cell[] cells2 = new Cell[b - a + 1];
	byte[] results2 = new byte[b - a + 1];

	for (int i = a, j = 0; i <= b; i++, j++) {
	    cells2[j] = grid[i];
	    results2[j] = letters[i];
	}

	Cell first = cells2[0];
	word.x = first.x;
	word.y = first.y;
	word.squares = cells2;
	word.wordBytes = results2;
    }


    /**
     * Removes every word not reachable from word. Removals are gathered first so that the grid's
     * list is not changed while it is scanned.
     */
    private void pruneDisconnected(Grid grid,GridWord word){
	ArrayList<GridWord>words = grid.getWords();
	ArrayList<GridWord>connected = new ArrayList<GridWord>();
	ArrayList<GridWord>removeList = new ArrayList<GridWord>();
	grid.collectConnected(connected,word);
	if(connected.size() != words.size()){
	    // Need to remove stranded words
	    for(GridWord remove:words){
		if(! connected.contains(remove)) removeList.add(remove);
	    }
	}
	for(GridWord remove:removeList){
	    removeWord(remove);
	}
    }


    /**
     * Drops two-letter words whose clue cell also carries a second queued word and whose two
     * letters are both crossed, so no letter is left without a word. It iterates a snapshot
     * because removeWord changes the grid's list.
     */
    private void pruneTwoLetterWords(){
	int count=0;

	ArrayList<GridWord>snapshot = new ArrayList<GridWord>(grid.getWords());

	for(GridWord word : snapshot){
	    if(word.squares.length != 2) continue;
	    Cell cell = grid.getCell(word.arrowClueX, word.arrowClueY);
	    if(cell.getSecondQueued() == null) continue;
	    boolean uncrossed = false;
	    boolean horiz = (word.orientation ==  Orientation.HORIZONTAL)?true:false;
	    for(int i=0;i<2;i++){
		Cell square = word.squares[i];
		GridWord cross2 = ((horiz)? square.getVerticalWord():square.getHorizontalWord());
		if(cross2 == null){
		    uncrossed = true;
		    break;
		}
	    }
	    // Only words whose letters are all crossed are dropped
	    if(! uncrossed){
		removeWord(word);
		words.remove(word);
		count++;
	    }
	}
	System.out.println("Prunned "+count+" 2 letter words from the grid");
	return;
    }


    /**
     * Rebuilds the grid from a saved record. A word matching the position and orientation of an
     * entry in words is put back into unfitWords as unchecked; all others are marked checked and
     * their letters written into the cells.
     */
    private void restoreGrid(DataBuffer buffer,ArrayList<GridWord> words){
	grid = new Grid(null,language,height,width,mode,true,true);
	buffer.reset();
	grid.readRecord(buffer);
	unfitWords.clear();
	for(GridWord word : grid.getWords()){
	    boolean enable=true;
	    for(GridWord search : words){
		if((word.x == search.x) &&
		   (word.y == search.y) &&
		   (word.orientation == search.orientation)) {
		    enable = false;
		    unfitWords.add(word);
		    break;
		}
	    }
	    word.wordBytes = language.encode(word.getWord(false));
	    word.checked = enable;
	    if(enable){
		grid.updateWordLetters(word,true);
	    }
	}
    }


    /**
     * Writes 'a' plus each cell's answer index into the cell and the word, so index 2 becomes 'c'.
     */
    private void setLowerCaseLetters(GridWord word){
	word.wordBytes = new byte[word.squares.length];
	for(int i=0;i<word.squares.length;i++){
	    Cell cell = word.squares[i];
	    cell.setState((byte)('a'+cell.getAnswerIndex()));
	    word.wordBytes[i] = word.squares[i].getState();
	}
    }


    /**
     * Breadth-first walk over LETTER cells that treats unused as absent; it returns true when
     * every other letter cell is reached. Visited flags are reset first. At least one letter cell
     * other than unused must exist for the walk to have a start.
     */
    private boolean isConnectedWithout(Cell unused) {
	CellGrid[] grid = this.grid.getColumns();
	Cell first = null;

	for (int i = 0; i < this.height; i++) {
	    CellGrid row = grid[i];

	    for (int j = 0; j < this.width; j++) {
		Cell square = row.cells[j];
		square.visited = false;
		if ((first == null) && (square.gridType ==  CellState.LETTER) && (square != unused))
		    first = square;
	    }
	}
	LinkedList<Cell> visibleSquares = new LinkedList<Cell>();

	visibleSquares.add(first);
	first.visited = true;
	while (visibleSquares.size() > 0) {
	    Cell currentCell = visibleSquares.removeFirst();
	    int x = currentCell.x;
	    int y = currentCell.y;

	    // Neighbours are read through getCell(x, y) with x bounded by height and y by width,
	    // matching how the columns are indexed.
	    if (x > 0) {
		Cell left = this.grid.getCell(x - 1, y);

		if ((left.gridType == CellState.LETTER) && (left.visited == false) && (left != unused)) {
		    left.visited = true;
		    visibleSquares.add(left);
		}
	    }
	    if (x < this.height - 1) {
		Cell right = this.grid.getCell(x + 1, y);

		if ((right.gridType == CellState.LETTER) && (right.visited == false) && (right != unused)) {
		    right.visited = true;
		    visibleSquares.add(right);
		}
	    }
	    if (y > 0) {
		Cell up = this.grid.getCell(x, y - 1);

		if ((up.gridType == CellState.LETTER) && (up.visited == false) && (up != unused)) {
		    up.visited = true;
		    visibleSquares.add(up);
		}
	    }
	    if (y < this.width - 1) {
		Cell down = this.grid.getCell(x, y + 1);

		if ((down.gridType == CellState.LETTER) && (down.visited == false) && (down != unused)) {
		    down.visited = true;
		    visibleSquares.add(down);
		}
	    }
	}
	for (int i = 0; i < this.height; i++) {
	    CellGrid row = grid[i];

	    for (int j = 0; j < this.width; j++) {
		Cell square = row.cells[j];

		if ((square.gridType == CellState.LETTER) && (square.visited == false)
		    && (square != unused)) {
		    return(false);
		}
	    }
	}
	return(true);
    }


    /**
     * Runs after trySplitWord has shortened parent inside its original cells. It turns the cells
     * before parent and the cells after it into new words when each run has at least three cells,
     * leaving one divider cell between. Example: original cells at x 0..9 with parent now at
     * 5..5+: headCount is 4, the head covers 0..3 and 4 is the divider. If parent ends at 5,
     * endCount is 9-5-1=3 and the end word covers 7..9.
     */
    private void splitLongWord(int x, int y, Cell[] CrossingWords, byte[] assignedLetters, GridWord parent) {
	int wordCount = CrossingWords.length;
	int headCount=0,endCount=0;
	boolean horizontal = (parent.orientation == Orientation.HORIZONTAL)?true:false;

	// Make sure there is enough room to place a head word before the split
	if(horizontal){
	    headCount = (parent.x - x) - 1;
	} else {
	    headCount = (parent.y - y) - 1;
	}
	if (headCount >= 3) {
	    GridWord header = new GridWord(grid);
	    narrowWord(0, headCount - 1, CrossingWords, assignedLetters, header);
	    words.add(header);
	    grid.getWords().add(header);
	    header.orientation = parent.orientation;
	    for (int i = 0; i < header.squares.length; i++) {
		if (horizontal) {
		    header.squares[i].setHorizontalWord(header);
		} else {
		    header.squares[i].setVerticalWord(header);
		}
	    }
	    // A four-letter head lowers extraWordCount by 2.
	    extraWordCount = extraWordCount - (header.squares.length / 2);
	}

	// Now make sure there is enough room to place an end word
	x = parent.squares[parent.squares.length - 1].x;
	y = parent.squares[parent.squares.length - 1].y;
	if(horizontal){
	    endCount = (CrossingWords[wordCount - 1].x - x) - 1;
	} else {
	    endCount = (CrossingWords[wordCount - 1].y - y) - 1;
	}
	if (endCount >= 3) {
	    GridWord endWord = new GridWord(grid);
	    narrowWord(wordCount - endCount, wordCount - 1, CrossingWords, assignedLetters, endWord);
	    words.add(endWord);
	    grid.getWords().add(endWord);
	    endWord.orientation = parent.orientation;
	    for (int i = 0; i < endWord.squares.length; i++) {
		if (horizontal) {
		    endWord.squares[i].setHorizontalWord(endWord);
		} else {
		    endWord.squares[i].setVerticalWord(endWord);
		}
	    }
	    extraWordCount = extraWordCount - (endWord.squares.length / 2);
	}
    } // splitLongWord


    /**
     * Walks every other line, starting at 0 or 1 depending on the grid's locked or complete flag.
     * It adds a two-letter word wherever neither cell has a word in that direction yet and the
     * listener can fill it.
     */
    private void addTwoLetterFills(boolean xpass){
	int start= ((xpass)?((grid.getLocked())?0:1):((grid.getComplete())?0:1));
	int xmax = (xpass)?height:width;
	int ymax = (xpass)?width:height;
	for(int y=start;y<ymax;y+=2){
	    for(int x=0;x<(xmax-1);x++){
		int X = (xpass)?x:y;
		int Y = (xpass)?y:x;
		Cell first = grid.getCell(X,Y);
		Cell check = null;
		if(xpass){
		    check = grid.getCell(X+1,Y);
		    if((first.getHorizontalWord() != null) ||
		       (check.getHorizontalWord() != null)){
			continue;
		    }
		} else {
		    check = grid.getCell(X,Y+1);
		    if((first.getVerticalWord() != null) ||
		       (check.getVerticalWord() != null)){
			continue;
		    }
		}

		GridWord word = createWordAt(X,Y,2,xpass,true,true);
		if((word != null) && tryPlaceWord(grid,word,false,0,true)){
		    // The cached two-letter object now belongs to the grid, so the next call must build a
		    // new one.
		    cachedWords[2] = null;
		    grid.getWords().add(word);
		    for(int i=0;i<word.squares.length;i++){
			if(xpass){
			    word.squares[i].setHorizontalWord(word);
			} else {
			    word.squares[i].setVerticalWord(word);
			}
		    }
		    // Combined with the loop's own increment, the scan resumes after both placed letters.
		    x++; // skip forward two letters
		}
	    }
	}
    }

    /**
     * Fills a COMPACT layout in four passes: strict across, strict down, loose across, loose down.
     * Two-letter fills close the remaining gaps. Neighbour caching is on only for the first pass.
     */
    private void compactLayout(){
	listener.getListener().onReset();
	listener.reveal(grid,4);
	cacheCrossings=true;
	fillWithWords(true,true);
	cacheCrossings=false;
	fillWithWords(true,false);
	fillWithWords(false,true);
	fillWithWords(false,false);
	addTwoLetterFills(false);
	addTwoLetterFills(true);
    }

    /**
     * Scans lines four apart. Strict passes start at the 0/1 base offset and loose passes two
     * lines later, so the two sets interleave. At each position it tries the longest allowed
     * length, shrinking it down to 3, and then moves on one cell. Example: xmax 10, max size 7.
     * Try 7 at x=0; if that fails, try 6, 5, 4, 3; then x=1 with len 7. After placing 7 at x=0, x
     * becomes 7 with len 3.
     */
    private void fillWithWords(boolean strict,boolean xpass){
	int maxWordSize = (xpass)?this.bandWidthTable[this.height]:
	    this.bandWidthTableAlt[this.width];
	int start=((xpass)?((grid.getLocked())?0:1):((grid.getComplete())?0:1));
	int xmax = (xpass)?height:width;
	int ymax = (xpass)?width:height;
	start +=((strict)?0:2);
	for(int y=start;y<ymax;y+=4){
	    int len = Math.min(xmax,maxWordSize);
	    for(int x=0;x<xmax;){
		int X = (xpass)?x:y;
		int Y = (xpass)?y:x;
		GridWord word = createWordAt(X,Y,len,xpass,true,true);
		if((word != null) && tryPlaceWord(grid,word,false,0,strict)){
		    cachedWords[len] = null;
		    grid.getWords().add(word);
		    for(int i=0;i<word.squares.length;i++){
			if(xpass){
			    word.squares[i].setHorizontalWord(word);
			} else {
			    word.squares[i].setVerticalWord(word);
			}
		    }
		    x += len;
		    len = Math.min((xmax-x),maxWordSize);
		    // Fewer than three cells remain on the line, which is too short for a word here.
		    if(len < 3){
			break;
		    }
		} else if (len > 3){
		    len--;
		} else if(x < (xmax - 3)) {
		    x++;
		    len= Math.min((xmax-x),maxWordSize);
		}else {
		    break;
		}
	    }
	}
    }


    /**
     * Scores how costly it is to displace word for parent; RankOrder sorts low scores first. Cells
     * with no crossing, or with an unchecked one other than the shared cell at offset, count -1.
     * Checked crossings add their own rank one level deep (at depth 2, offset is -1, so each adds
     * 1). Words longer than 8 add 3 per letter. The word that last displaced parent gets 999 and
     * sorts last.
     */
    private int rankWord(GridWord word,int offset,GridWord parent) {
	if(parent.linkedWord == word) return(999);
	Cell [] cells = word.squares;
	// Named horizontal but true for vertical words, so the lookup below fetches the perpendicular
	// word.
	boolean horizontal = (word.orientation == Orientation.VERTICAL)?true:false;
	int size = cells.length;
	int unchecked=0,checked=0;
	for (int i = 0; i < cells.length; i++) {
	    Cell square = cells[i];
	    GridWord word2 =(horizontal)? square.getHorizontalWord() : square.getVerticalWord();
	    if((word2 == null) || ((! word2.checked) && (i != offset))){
		unchecked++;
	    } else {
		checked += (offset != -1)? rankWord(word2,-1,parent):1;
	    }
	}
	int length = word.squares.length;
	return(checked - unchecked + ((length > 8)? length*3:0));
    }


    /**
     * Describes length cells from (x, y) across or down, writing '?' for EMPTY cells and each
     * cell's state otherwise. With fill set it reuses the length's cached object. With valid set
     * it returns null unless some cell is crossed by a checked word, so an isolated run is never
     * offered to the filler.
     */
    private GridWord createWordAt(int x, int y, int word_length, boolean xpass,
				  boolean valid, boolean fill){
	createCalls++;
	GridWord word = null;
	if (fill) word = cachedWords[word_length];
	byte[] results = null;
	if (word == null) {
	    word = new GridWord(grid);
	    word.squares = new Cell[word_length];
	    results = new byte[word_length];
	    word.wordBytes = results;
	    if (fill) cachedWords[word_length] = word;
	} else {
	    results = word.wordBytes;
	}
	word.x = x;
	word.y = y;
	word.orientation = ((xpass) ? Orientation.HORIZONTAL : Orientation.VERTICAL);
	CellGrid[] gridCache = grid.getColumns();
	boolean crossing = false;

	if(xpass){
	    for (int i = 0; i < word.squares.length; i++) {
		Cell square = gridCache[x + i].cells[y];

		word.squares[i] = square;
		results[i] = ((square.gridType == CellState.EMPTY) ? (byte)'?':square.getState());
		if ((square.getVerticalWord() != null) && square.getVerticalWord().checked) {
		    crossing = true;
		}
	    }
	} else {
	    Cell[] adjacentCells = gridCache[x].cells;

	    for (int i = 0; i < word.squares.length; i++) {
		Cell square = adjacentCells[y + i];

		word.squares[i] = square;
		results[i] = ((square.gridType == CellState.EMPTY) ? (byte)'?':square.getState());
		if ((square.getHorizontalWord() != null) && square.getHorizontalWord().checked) {
		    crossing = true;
		}
	    }
	}
	return((! valid || crossing)? word : null);
    }


    /**
     * Takes word out of the grid. Letters are cleared only where no perpendicular word still uses
     * the cell, and the cells are unlinked. For a checked word the min row counter rises by 1 and
     * the max row counter by half the length (6 letters add 3). The word is detached from its
     * arrow clue cell and dropped from the grid and from unfitWords.
     */
    private void removeWord(GridWord word) {
	boolean horizontal =(word.orientation == Orientation.HORIZONTAL)?true:false;

	for (int j = 0; j < word.squares.length; j++) {
	    Cell square = word.squares[j];

	    if (((horizontal) && (square.getVerticalWord() == null))
		|| ((! horizontal) && (square.getHorizontalWord() == null))) {
		square.clear();
	    }
	    if (horizontal) {
		square.setHorizontalWord(null);
	    } else {
	        square.setVerticalWord(null);
	    }
	}
	if (word.checked) {
	    grid.setMinRow(grid.getMinRow() + 1);
	    int cellDiv = 2;
	    grid.setMaxRow(grid.getMaxRow()+(word.squares.length / cellDiv));
	}
	if((gridType == GridGenerationType.ARROW)&&
	   (word.arrowClueX != -1)&&(word.arrowClueY != -1)){
	    Cell cell = grid.getCell(word.arrowClueX,word.arrowClueY);
	    cell.detachWord(word);
	}
	listener.placeWord(grid,word);
	grid.getWords().remove(word);
	unfitWords.remove(word);
    }


    /**
     * Tries progressively larger surgery and restores word's origin, cells and letters after each
     * failed step. First it drops an uncrossed first cell, then an uncrossed last cell, turning
     * that cell black. With allowSplits on and both ends crossed it needs 5 letters, otherwise 6,
     * to split off the end or the start around a black divider.
     */
    private boolean trySplitWord(Grid grid,GridWord word,int level,boolean complete) {
	int x = word.x;
	int y = word.y;
	Cell[] cells = word.squares;
	int len = cells.length;
	if(len <=3) return(false);
	byte[] results = word.wordBytes;
	Cell first = cells[0];
	GridWord word2 = ((word.orientation == Orientation.VERTICAL)?
			  first.getHorizontalWord():first.getVerticalWord());
	if (word2  == null) {
	    narrowWord(1,word.squares.length - 1, cells, results, word);
	    if (tryPlaceWord(grid,word,false,0,complete)) {
		first.gridType = CellState.BLACK;
		first.setHorizontalWord(null);
		first.setVerticalWord(null);
		return(true);
	    } else {
		word.x = x;
		word.y = y;
		word.squares = cells;
		word.wordBytes = results;
	    }
	}
	Cell last = word.squares[word.squares.length - 1];
	GridWord word3 =(word.orientation == Orientation.VERTICAL )?
	    last.getHorizontalWord() : last.getVerticalWord();
	if (word3  == null) {
	    narrowWord(0,word.squares.length - 2, cells, results, word);
	    if (tryPlaceWord(grid,word,false,0,complete)) {
		last.gridType = CellState.BLACK;
		last.setHorizontalWord(null);
		last.setVerticalWord(null);

		return(true);
	    }
	}
	word.x = x;
	word.y = y;
	word.squares = cells;
	word.wordBytes = results;
	if (len < (((word3 != null) && (word2 != null)) ? 5 : 6) || ! allowSplits
	    || ((word3 == null) && (word2 == null))){
	    return(false);
	}
	int nextLevel = level + 1;

	// Split a word off the end
	int index = (word3 != null)?0:1;
	// Example: len 8 with the last cell crossed (index 0) keeps cells 0..5; cell 6 becomes the
	// divider and cell 7 is unlinked. With an uncrossed last cell (index 1) it keeps 0..4, makes 5
	// the divider, unlinks 6 and blackens 7.
	narrowWord(0,len - 3 - index, cells, results, word);
	if (tryPlaceWord(grid,word,true,nextLevel,complete)) {
	    Cell divider = cells[len - 2 - index];
	    divider.gridType = CellState.BLACK;
	    divider.setHorizontalWord(null);
	    divider.setVerticalWord(null);
	    if(word.orientation == Orientation.HORIZONTAL){
		cells[len - 1 - index].setHorizontalWord(null);
	    } else {
		cells[len - 1 - index].setVerticalWord(null);
	    }
	    if (index == 1) {
		last = cells[len - 1];
		last.gridType = CellState.BLACK;
		last.setHorizontalWord(null);
		last.setVerticalWord(null);
	    }
	    extraWordCount++;
	    // Only the outermost split adds head and end words; nested splits run with level above 0.
	    if (level == 0) {
		splitLongWord(x,y,cells,results,word);
	    }
	    return(true);
	}
	word.x = x;
	word.y = y;
	word.squares = cells;
	word.wordBytes = results;

	// Split a word off the start
	index = (word2 != null)?0:1;
	// Example: len 8 with the first cell crossed (index 0) keeps cells 2..7, unlinks cell 0 and
	// makes cell 1 the divider.
	narrowWord(index + 2, len - 1, cells, results, word);
	if (tryPlaceWord(grid,word,true,nextLevel,complete)) {
	    if (index == 1) {
		first = cells[0];
		first.gridType = CellState.BLACK;
		first.setHorizontalWord(null);
		first.setVerticalWord(null);
	    }

	    if(word.orientation == Orientation.HORIZONTAL){
		cells[index].setHorizontalWord(null);
	    } else {
		cells[index].setVerticalWord(null);
	    }
	    Cell divider = cells[index + 1];
	    divider.gridType = CellState.BLACK;
	    divider.setHorizontalWord(null);
	    divider.setVerticalWord(null);
	    extraWordCount++;
	    if (level == 0) {
		splitLongWord(x,y,cells,results,word);
	    }
	    return(true);
	}
	word.x = x;
	word.y = y;
	word.squares = cells;
	word.wordBytes = results;
	return(false);
    }    // trySplitWord


    /**
     * Outside refit mode it first reports 25 per open crossing as the selection (3 open gives 75,
     * preset words give 0) and asks for a direct fit. If that fails it refits and then, if
     * allowed, splits. In refit mode the direct fit is skipped.
     */
    private boolean tryPlaceWord(Grid grid,GridWord word,boolean allowSplit,int level,boolean complete){
	findWordCalls++;
	int len = word.squares.length;

	if(! refitMode){
	    int open = countOpenCrossings(word,len,null);
	    int score = (word.presetIndex > 0)? 0:((open) * 25);
	    listener.setSelection(score);
	} else {
	    listener.setSelection(0);
	}
	if(! refitMode && fitsWord(len,word)){
	    word.checked = true;
	    if(word == forcedWord){
		System.out.println("Should not happen");
	    }
	    listener.markWord(grid,word,true);
	    return(true);
	}
	if(useSubstitution){
	    if(refitWord(grid,word)){
		return(true);
	    } else if(allowSplit){
		if(trySplitWord(grid,word,level,complete)){
		    return(true);
		}
	    }
	}
	return(false);
    }


    /**
     * Tries to fit word by letting its checked crossing words change letters. Phase one gathers,
     * for each cell, the letters its crossing could take there. Phase two asks the listener to
     * fill word from those sets and repairs or requeues the crossings whose letters changed.
     * Enabled (preset) words return false at once.
     */
    private boolean refitWord(Grid grid,GridWord word){
	if(word.enabled) return(false);
	substitutionCalls++;
	int len = word.wordBytes.length;
	boolean vertical = (word.orientation == Orientation.VERTICAL )? true: false;
	Cell[] cells = word.squares;
	// Iterate through the cells in the word, recording the letters that each
	// checked crossing word could take at the crossing
	int offset=0;
	boolean found=false;
	// countOpenCrossings excludes word, so the crossing is seen with this cell open.
	// collectLetters then lists the letters the crossing accepts at index, and the crossing's
	// bytes and wordIndex are restored after the query.
	for (int i = 0; i < len; i++) {
	    Cell square = cells[i];
	    GridWord crossing = (vertical)?square.getHorizontalWord():
		square.getVerticalWord();
	    listener.setSelection(-1);
	    listener.saveState(null);
	    scratchOffsets[i] = offset;
	    if ((crossing != null) && crossing.checked){
		byte[] bytes = crossing.wordBytes;
		int size = bytes.length;
		int index = (vertical)?word.x-crossing.x:word.y-crossing.y;
		int letterBase=crossing.wordIndex;
		System.arraycopy(bytes,0,savedLetters,0,size);
		countOpenCrossings(crossing,size,word);
		listener.saveState(null);
		recordCalls++;
		int num = listener.collectLetters(crossing,index,offset,scratchLetters);
		System.arraycopy(savedLetters,0,crossing.wordBytes,0,size);
		crossing.wordIndex=letterBase;
		crossingWords[i]= crossing;
		if (num > 0) {
		    byte ch = square.getState();
		    // Enabled crossings, and in codeword level 4 and up crossings the listener finds
		    // incompatible, are pinned to their current letter with a count of 1.
		    if((crossing.enabled)||((mode == PuzzleType.CODEWORD)&&
					   (config.getLevel() >= 4)&&
					   ! listener.isCompatible(crossing,word,grid))){
			scratchLetters[offset] = ch;
			scratchCounts[i] = 1;
			offset++;
			continue;
		    }
		    boolean used = false;
		    for (int j = 0; j < num; j++) {
			if (scratchLetters[offset + j] != ch) continue;
			used = true;
			break;
		    }
		    offset += num;
		    // The current letter is always in the set, appended if collectLetters missed it, so
		    // one choice leaves the crossing as it is. Example: candidates {e,a} with current 'o'
		    // give count 3 and advance offset by 3.
		    if (used) {
			scratchCounts[i] = num;
		    } else {
			scratchLetters[offset] = ch;
			scratchCounts[i] = ++num;
			++offset;
		    }
		    lastLetters[i] = ch;
		    found = true;
		} else {
		    scratchLetters[offset] = square.getState();
		    scratchCounts[i] = 1;
		    offset++;
		}
	    } else {
		crossingWords[i] = null;
		scratchCounts[i] = -1;
	    }
	}
	// Outside refit mode, a word with no crossing offering letters cannot gain anything from
	// substitution.
	if (! found && ! refitMode) return(false);

	long start = System.currentTimeMillis();
	int[] counts = scratchCounts;
	int substitutions=0,combinations=0,attempts=0;

	while (true) {
	    if(refitMode){
		listener.saveState(null);
		listener.setChars(null);
		listener.restoreState(null);
		listener.setScores(null);
	    } else {
		countOpenCrossings(word,len,null);
	    }
	    boolean ok = true;
	    // From the second try on, displaced crossings get count -1 so their cells are free, and
	    // the others get back the counts from the first failure.
	    if(combinations > 0){
		for(int i=0;i<len;i++){
		    GridWord crossing = crossingWords[i];
		    if(comboWords.contains(crossing)){
			counts[i] = -1;
		    } else {
			counts[i] = lastCounts[i];
		    }
		}
		if(candidateWords.size() > 1){
		    // Don't just swap back the single word this one displaced
		    if((comboWords.size() == 1) &&
		       (word.linkedWord == comboWords.get(0))){
			// The only candidate is the word that displaced this one, so swapping it back would
			// just undo the last refit and loop.
			ok = false;
		    }
		}
	    }
	    wordList.applyResult(scratchLetters,scratchOffsets,counts);
	    if(ok && fitsWord(len,word)) {
		if(word == forcedWord){
		    System.out.println("Should not happen");
		}
		listener.markWord(grid,word,true);
		word.checked = true;
		if(refitMode){
		    word.linkedWord = null;
		    unfitWords.remove(word);
		}
		wordList.applyResult(null,null,null);
		for (int i = 0; i < len; i++) {
		    GridWord crossing = crossingWords[i];
		    // A count of 1 means the crossing could not change. Displaced crossings are unplaced
		    // and queued as unfit. Other crossings whose letter changed are refitted; if that
		    // fails they are queued, with linkedWord recording who displaced them.
		    if ((crossing != null) && counts[i] != 1) {
			if((combinations > 0) && comboWords.contains(crossing)){
			    listener.placeWord(grid,crossing);
			    crossing.checked = false;
			    crossing.linkedWord = word;
			    unfitWords.add(crossing);
			    continue;
			}
			int index = (vertical)?crossing.y-word.y:crossing.x-word.x;
			Cell cell = cells[index];
			if (lastLetters[i] != cell.getState()) {
			    listener.placeWord(grid,crossing);
			    int open =countOpenCrossings(crossing,crossing.wordBytes.length, null);
			    listener.setSelection(open * 25);
			    if(fitsWord(crossing.wordBytes.length,crossing)){
				if(word == forcedWord){
				    System.out.println("Should not happen");
				}
				listener.markWord(grid,crossing,true);
			    } else {
				crossing.checked=false;
				crossing.linkedWord = word;
				unfitWords.add(crossing);
			    }
			}
		    }
		}
		long time = System.currentTimeMillis() - start;
		refitTimeMs += time;
		if(time > 50){
		    if(GameCatalog.launchCount > 3){
			System.out.println("Refit took "+time+" for word "+new String(word.wordBytes));
		    }
		}
		return(true);
	    }

	    wordList.applyResult(null,null,null);
	    if(! refitMode){
		break;
	    }
	    // First failure in refit mode: rank every checked crossing and start with the single
	    // lowest-ranked one as the displaced set.
	    if(substitutions == 0){
		for(int i=0;i<len;i++){
		    lastCounts[i]=counts[i];
		}
		candidateWords.clear();
		for(int i=0;i<len;i++){
		    GridWord crossing = crossingWords[i];
		    if(crossing != null){
			int index= (crossing.orientation == Orientation.VERTICAL)?
			    word.y-crossing.y:word.x-crossing.x;
			candidateWords.add(crossing);
			crossing.rank=rankWord(crossing,index,word);
		    }
		}
		if(candidateWords.size() == 0) {
		    refitTimeMs += (System.currentTimeMillis() - start);
		    return(false);
		}
		Collections.sort(candidateWords,rankOrder);
		comboWords.clear();
		comboWords.add(candidateWords.get(0));
		combination[0]=0;
		substitutions=1;
		combinations=1;
		continue;
	    }
	    comboWords.clear();
	    int len2 = candidateWords.size();
	    attempts++;
	    int index=combinations-1;
	    int max = len2 - 1;
	    // Step to the next combination of candidate words to displace
	    while(true){
		// Advances to the next subset of size `combinations` in lexicographic order. Example: 4
		// candidates, [0,3] becomes [1,2]. After 50 attempts at one size, or once all subsets are
		// used, the size grows by one. It returns false when the size already equals the number of
		// candidates.
		if(combination[index] < max) {
		    combination[index]++;
		    while (++index < combinations) combination[index] = 
						       combination[index-1]+1;
		    break;
		}
		if((index != 0) && (attempts <= 50)){
		    index--;
		    max--;
		    continue;
		}
		if(combinations == len2){
		    refitTimeMs += (System.currentTimeMillis() - start);
		    return(false); // Word cant be refit
		}
		combinations++;
		for(int i=0;i<combinations;i++){
		    combination[i]=i;
		}
		attempts=0;
		break;
	    }
	    for (int i = 0; i < combinations; i++) {
		comboWords.add(candidateWords.get(combination[i]));
	    }
	}// while(true)
	refitTimeMs += (System.currentTimeMillis() - start);
	return(false);
    }


    /**
     * Fills the shared per-length arrays that tell the listener which letters are open and returns
     * how many open cells have a crossing word. Cells without a checked crossing get '?' in
     * word.wordBytes. The arrays are reused for every word of the same length, so the listener must
     * read them before the next call. len must be at most 20, the largest length prepared in the
     * constructor.
     */
    private int countOpenCrossings(GridWord word,int len, GridWord unused){
	int openCount=0;
	int[] letters = crossPos.get(len);
	int[] scores = crossLen.get(len);
	int[] prev = (cacheCrossings)? crossPrev.get(len):null;
	int[] next = (cacheCrossings)? crossNext.get(len):null;
	GridWord crossing;
	Cell[]cells = word.squares;
	boolean vertical = (word.orientation == Orientation.VERTICAL)?true:false;
	Cell cell;

	// For cells without a usable crossing and with caching on, prev/next come from the cells
	// beside this one across the word's direction. For open crossings they come from the
	// crossing's letters before and after the shared cell. In both cases answer indexes map
	// through letterFrequency, and 0 means no letter.
	for (int i = 0; i < len; i++) {
	    cell = cells[i];
	    crossing = (vertical)? cell.getHorizontalWord():cell.getVerticalWord();
	    if ((crossing == null) || (crossing == unused)) {
		letters[i] = 50;
		word.wordBytes[i]='?';
		if (cacheCrossings){
		    letters[i]=51;
		    Cell left=null;
		    Cell right=null;
		    if (vertical) {
			if (cell.x > 0) {
			    left = grid.getCell(cell.x - 1, cell.y);
			}
		    } else {
			if (cell.y > 0) {
			    left = grid.getCell(cell.x, cell.y - 1);
			}
		    }
		    if (vertical) {
			if (cell.x < this.height - 1) {
			    right = grid.getCell(cell.x + 1, cell.y);
			}
		    } else {
			if (cell.y < this.width - 1) {
			    right = grid.getCell(cell.x, cell.y + 1);
			}
		    }
		    if ((left != null)&&(left.gridType == CellState.LETTER) && (left.getAnswerIndex() != -1)) {
			prev[i] = (this.letterFrequency[left.getAnswerIndex()] & 0xFF);
		    } else {
			prev[i] = 0;
		    }
		    if ((right != null)&&(right.gridType == CellState.LETTER)&& (right.getAnswerIndex() != -1)) {
			next[i] = (this.letterFrequency[right.getAnswerIndex()] & 0xFF);
		    } else {
			next[i] = 0;
		    }
		}
		continue;
	    }
	    int index = (vertical) ? word.x - crossing.x : word.y - crossing.y;
	    // A crossing that is not checked leaves this cell open, even if the cell already shows a
	    // letter.
	    word.wordBytes[i]= ((crossing.checked)? cell.getState() : (byte)'?');
	    if ((index < 0) || index > 20) {
		System.out.println("PANIC!!! Bad crossing index");
	    }
	    if(word.wordBytes[i] == '?'){
		letters[i] = index;
		scores[i] = crossing.squares.length;
		openCount++;
		if (cacheCrossings){
		    Cell[]cells2=crossing.squares;
		    int len2 = cells2.length;
		    Cell left =(index  > 0)? cells2[index - 1] : null;
		    Cell right=(index  < (len2 - 1))?cells2[index + 1]:null;
		    if((left == null) || (left.getAnswerIndex() == -1)){
			prev[i] = 0;
		    } else {
			prev[i] = (this.letterFrequency[left.getAnswerIndex()] & 0xFF);
		    }
		    if ((right == null) || (right.getAnswerIndex() == -1)) {
			next[i] = 0;
		    } else {
			next[i] = (this.letterFrequency[right.getAnswerIndex()] & 0xFF);
		    }
		}
	    } else {
		letters[i] = 50;
	    }
	} // for cells

	listener.saveState(letters);
	listener.setChars(scores);
	listener.restoreState(prev);
	listener.setScores(next);
	return(openCount);
    } // countOpenCrossings

  
    /**
     * Adds half the length of each unfit word; unfit words of 7 and 4 letters give 3+2=5.
     * generateGrid adds extraWordCount to this for ENGLISH grids.
     */
    private int countBlackCells(Grid grid){
	int count=0;
	for(GridWord word:grid.getWords()){
	    if(word.checked) continue;
	    count += word.squares.length / 2;
	}
	return(count);
    }
    	

    /**
     * Counts cell sides with no word, ignoring black cells. A missing word on a border line counts
     * 2 and an interior one counts 1, and the total is halved at the end. So one border gap equals
     * one, and two interior gaps equal one.
     */
    public final int countMissingLetters(Grid grid) {
	CellGrid[] gridCopy = grid.getColumns();
	int count=0;
	Cell cell;
	GridWord across,down;

	for (int x = 0; x < this.height; x++) {
	    CellGrid row = gridCopy[x];

	    for (int y = 0; y < this.width; y++) {
		cell = row.cells[y];
		if (cell.gridType == CellState.BLACK) {
		    continue;
		}
		across = cell.getHorizontalWord();
		down = cell.getVerticalWord();
		if (across == null) {
		    if ((y == 0) || (y == (this.width - 1))) {
			count += 2;
		    } else {
			count++;
		    }
		}
		if (down == null) {
		    if ((x == 0) || (x == (this.height - 1))) {
			count += 2;
		    } else {
			count++;
		    }
		}
	    }
	}
	return(count / 2);
    }


    /**
     * Picks a cell of word to turn into a clue cell, skipping cells whose removal would disconnect
     * the letters. Cost rises by one for each of these: it lands in the first two letters of a
     * word whose clue cell has no second queued word; it sits on an edge; or fewer than two
     * letters remain after it in both words. The lowest cost wins. When complete is false only a
     * zero-cost cell is accepted.
     */
    public final boolean tryInsertClue(GridWord word,boolean complete) {
	boolean horizontal = word.orientation ==  Orientation.HORIZONTAL;
	Cell cells[] = word.squares;
	int size = cells.length;
	int bestDist=Integer.MAX_VALUE,best=-1;
	int bestCount=0;
	int mid = size / 2;
	int lastLimit=0,lastIndex=0,lastRemain=0;

	for(int i=0;i<size;i++){
	    Cell cell = cells[i];
	    if(! isConnectedWithout(cell)) continue;
	    GridWord word2 = (horizontal)? cell.getVerticalWord():cell.getHorizontalWord();
	    boolean limit = ((word2 != null)&&(! word2.checked));
	    int remain = size - i - 1;
	    int dist = Math.abs(mid - i);
	    int cost=0;
	    if((i < 2) && (grid.getCell(word.arrowClueX,word.arrowClueY).getSecondQueued() == null)) {
		cost++;
	    }
	    if((size == 1) && ((horizontal)?word.x == 0 : word.y == 0)) {
		cost++;
	    }
	    boolean hasRoom = (remain >= 2);
	    if(word2 != null){
		int crossIndex = (horizontal)? cell.y-word2.y:cell.x-word2.x;
		if((crossIndex < 2) && 
		   (grid.getCell(word2.arrowClueX,word2.arrowClueY).getSecondQueued() == null)){
		    cost++;
		}
		if((crossIndex == 1) && ((horizontal)?word2.y == 0 : word2.x == 0)) {
		    cost++;
		}
		if((word2.squares.length - crossIndex - 1) >=2){
		    hasRoom = true;
		}
	    }
	    if(! hasRoom) cost++;
	    boolean replace =((best == -1)||(cost < bestCount));
	    // On equal cost, a cell whose crossing is unchecked beats one whose crossing is checked.
	    // Otherwise a cell leaving two or more letters on one side beats a cramped previous pick,
	    // and after that the cell nearer the middle wins.
	    if(! replace && (cost <= bestCount)){
		if(limit && (lastLimit==0)){
		    replace = true;
		} else if(limit || (lastLimit==0)){
		    if((lastIndex < 2) && (lastRemain < 2) && ((i >= 2) || (remain >= 2))){
			replace = true;
		    } else if ((((lastIndex < 2) && (lastRemain < 2)) || (i >= 2) || (remain >= 2))
			       && (dist < bestDist)) {
			replace = true;
		    }
		}
	    }
	    if(replace){
		lastRemain = remain;
		bestDist = dist;
		lastLimit = (limit)?1:0;
		best = i;
		lastIndex = i;
		bestCount = cost;
	    }
	}
	if((best == -1)||((! complete)&&(bestCount > 0))) return(false);
	Cell cell = cells[best];
	cell.gridType = CellState.CLUE;
	GridWord word2 = ((horizontal)? cell.getVerticalWord():cell.getHorizontalWord());
	if(word2 != null){
	    int index= ((horizontal)?cell.y-word2.y:cell.x-word2.x);
	    // The crossing word is cut first, then word itself, both at the chosen cell.
	    breakWordAt(word2,index);
	}
	breakWordAt(word,best);
	return(true);
    } // tryInsertClue


    /**
     * Cuts word at cells[index], unchecks it and queues it as unfit. With index at least 2, word
     * keeps the head and a new word is made from the tail if at least two cells remain. Otherwise
     * word becomes the tail and is attached to the cut cell as its clue, or it is removed when too
     * short. Example: size 7 at index 3 gives a head 0..2 and a new tail 4..6.
     */
    public final void breakWordAt(GridWord word,int index) {
	boolean horizontal = word.orientation ==  Orientation.HORIZONTAL;
	Cell[]cells = word.squares;
	int size = cells.length;
	int size2 = size - index - 1;
	Cell cell = cells[index];
	if(word.checked) listener.placeWord(grid,word);
	word.checked = false;
	if(! unfitWords.contains(word)) unfitWords.add(word);
	GridWord word2 = null;
	if(index >= 2){
	    for(int i=index+1;i<size;i++){
		if(horizontal){
		    cells[i].setHorizontalWord(null);
		} else {
		    cells[i].setVerticalWord(null);
		}
	    }
	    narrowWord(0,index-1,cells,word.wordBytes,word);
	    if(size2 >= 2){
		word2 = createWordAt(cell.x+((horizontal)?1:0),
				     cell.y+((horizontal)?0:1),size2,
				     horizontal,false,false);
		if(word2 != null){
		    cachedWords[size2] = null;
		    grid.getWords().add(word2);
		    cell.addWordLink(word2);
		    unfitWords.add(word2);
		    for(int i=0;i<word2.squares.length;i++){
			if(horizontal){
			    word2.squares[i].setHorizontalWord(word2);
			} else {
			    word2.squares[i].setVerticalWord(word2);
			}
		    }
		}
	    }
	} else if (size2 >= 2){
	    Cell clue = grid.getCell(word.arrowClueX,word.arrowClueY);
	    clue.detachWord(word);
	    for(int i=0;i<index;i++){
		if(horizontal){
		    cells[i].setHorizontalWord(null);
		} else {
		    cells[i].setVerticalWord(null);
		}
	    }
	    narrowWord(index+1,cells.length - 1,cells,word.wordBytes,word);
	    cell.addWordLink(word);
	} else {
	    removeWord(word);
	}
	// The cut cell becomes black unless some word was attached to it as a clue.
	if(cell.getFirstQueued() == null){
	    cell.gridType = CellState.BLACK;
	    cell.setHorizontalWord(null);
	    cell.setVerticalWord(null);
	}
    } // breakWordAt


    /**
     * Judges a finished grid. Codeword grids are limited on free letters, the max row counter and
     * the start column, with limits that depend on level and size: under 82 cells, 82..129, or
     * larger. Example: 9x9 at level 3 fails with more than 10 free letters. ARROW and US
     * crosswords need a zero min row; other crosswords need a grid score no higher than score;
     * other modes need a zero start column.
     */
    @Override
    public final boolean isValidPlacement(Grid grid, int score) {
	if(! isValid(grid,true)){
	    grid.setMirror(true);
	    return(false);
	}
	if(mode ==  PuzzleType.CODEWORD){
	    grid.recomputeFreeLetters(false);
	    if(GameCatalog.launchCount > 3) {
		System.out.println("Number of missing letters for current grid: "+
				   grid.getFreeLetterCount());
	    }
	}
	if(GameCatalog.launchCount > 3 ){
	    if(gridType == GridGenerationType.COMPACT){
		System.out.println("Number of black squares for current grid: "+grid.getViewWidth());
		System.out.println("Number of word dividers for current grid: "+grid.getViewX());
	    }
	    System.out.println("Number of non fitting grid words for current grid: "+grid.getMinRow());
	    System.out.println("Number of loose words for current grid: "+grid.getStartColumn());
	    System.out.println("Number of missing hops for current grid: "+grid.getMaxRow());
	}
	if(mode == PuzzleType.CODEWORD){
	    boolean lowLevel=false;
	    grid.recomputeFreeLetters(true);

	    if(config.getLevel() <= 3) lowLevel = true;

	    boolean smallGrid = ((config.getColumns() * config.getRows()) < 82);
	    boolean cross =(smallGrid)? false:
		((config.getColumns() * config.getRows()) < 130);

	    // In logging mode codeword grids must be perfect: no free letters, a zero max row and at
	    // most 8 in the start column.
	    if(AppState.isLoggingEnabled){
		return((grid.getFreeLetterCount() != 0)||
		       (grid.getMaxRow() != 0)||
		       (grid.getStartColumn() > 8)) ? false : true;
	    }

	    if(smallGrid){
		return(((grid.getFreeLetterCount() > ((lowLevel)?10:8))||
			(grid.getMaxRow() > 2)||
			(grid.getStartColumn() > 5)) ? false:true);
	    }
	    if(cross){
		return(((grid.getFreeLetterCount() > ((lowLevel)?6:2))||
			(grid.getMaxRow() > 2)||
			(grid.getStartColumn() > 5)) ? false:true);
	    }
	    return(((grid.getFreeLetterCount() > ((lowLevel)?2:0))||
		    (grid.getMaxRow() > 3)||
		    (grid.getStartColumn() > 5)) ? false:true);
	} else if(mode == PuzzleType.CROSSWORD){
	    // In logging mode a crossword passes only if it still contains the word whose wordIndex
	    // equals AppState.retryCount.
	    if(AppState.isLoggingEnabled && AppState.isReady){
		if((grid.getHintIndex()<=1)&&
		   (grid.getMaxRow() == 0) &&
		   ((gridType == GridGenerationType.ENGLISH)||
		    (grid.getViewWidth() == 0))){
		    boolean found=false;
		    for(GridWord word: grid.getWords()){
			if(word.wordIndex == AppState.retryCount){
			    found = true;
			    break;
			}
		    }
		    return(found);
		}
		return(false);
	    }
	    if(gridType ==  GridGenerationType.ARROW||
	       gridType ==  GridGenerationType.US){
		return((grid.getMinRow() != 0) ? false:true);
	    } else {
		return((grid.getScore() > score)? false:true);
	    }
	} else {
	    return((grid.getStartColumn() != 0)? false : true);
	}
    }


    /**
     * Counters and refit state are reset because the same generator object builds many grids in
     * turn.
     */
    @Override
    public final Grid generateGrid() {
	// Main entry point: lays out the grid, places words in it and then
	// refits the words that don't fit.
	if(GameCatalog.launchCount > 3){
	    System.out.println("Generating Grid, max ranking: "+wordList.getWordLength());
	}
	long start = System.currentTimeMillis();
	extraWordCount =0;
	refitTimeMs=0;
	refitMode=false;
	createCalls = 0;
	reduceCalls = 0;
	substitutionCalls = 0;
	findWordCalls = 0;
	recordCalls = 0;
	fitCalls = 0;
	grid = new Grid(null,language,this.height,this.width,mode,true,true);
	wordList.reset();
	unfitWords.clear();
	// ENGLISH and COMPACT layouts may split words during placement; this value is passed as
	// allowSplit.
	boolean fixedFirst = ((gridType == GridGenerationType.ENGLISH)||
			      (gridType == GridGenerationType.COMPACT))?true:false;

	GridWord firstWord= null;
	final StepListener listener2 = this.listener.getListener();
	if(! loadLastGrid){
	    // Generate grid layouts until all of the words are connected

	    AbstractGenerator generator =
		(gridType == GridGenerationType.ARROW)? new ArrowGridGenerator(grid,this.config
									       ,language):
		((gridType == GridGenerationType.US)?
		 new USGridGenerator(grid,this.config,language):
		 new RunLengthGenerator(grid,this.config,language));
	    
	    if(gridType == GridGenerationType.US) this.refitMode=!usRefitEnabled;
	// Regenerates on a fresh grid until every word is reachable from the first. ARROW layouts must
	// also pass isComplete.
	fillLoop: while(true){
		words = generator.generate();
		for(GridWord word : words){
		    listener.addWord(grid,word);
		}
		if(gridType == GridGenerationType.US){
		    grid.blackenEmptyCells();
		}
		ArrayList<GridWord> connected = new ArrayList<GridWord>();
		grid.collectConnected(connected,grid.getWords().get(0));
		if(connected.size() == grid.getWords().size()){
		    if((gridType != GridGenerationType.ARROW)||
		       isComplete()){
			break fillLoop;
		    }
		}
		DebugPrinter.printGrid(grid);
		grid = new Grid(null,language,this.height,this.width,mode,true,true);
		generator.setContext(grid);
		wordList.reset();
	    }

	    DebugPrinter.printGrid(grid);
	    if(filter != null) filter.onProgress(10);
	    if(mode == PuzzleType.CODEWORD){
		grid.recomputeFreeLetters(false);
		wordList.setLetters(grid.getAnswerBytes(),grid.getFreeLetterCount());
	    }
	    // ARROW words go longest first, then those with fewer uncrossed cells first. Other types
	    // put enabled words first, then the longest.
	    if(gridType == GridGenerationType.ARROW){
		Collections.sort(words,lengthOrder);
		int cellCount = height * width;
		if(puzzleSource.getCollator().getLanguageCode().equals("nl") ||
		   (cellCount > 130) && (puzzleSource.getCollator().getLanguageCode().equals("de") ||
					  puzzleSource.getCollator().getLanguageCode().equals("fr"))){
		    pruneTwoLetterWords();
		}
	    } else {
		Collections.sort(words,fixedFirstOrder);
	    }
	    listener.resetBoard(grid);
	    randomWordCount = config.getMaxHints();
	    firstWord = words.get(0);
	    listener2.onReset();
	    if(randomWordCount > 0){
		int placed=0;
		if(AppState.isLoggingEnabled && AppState.isReady){
		    String preset = AppState.lastError;
		    for(GridWord word : words){
			if((word.squares.length != preset.length()) ||
			   (word.orientation != Orientation.HORIZONTAL)){
			    continue;
			}
			word.checked = true;
			word.enabled = true;
			word.presetIndex = 1;
			word.wordBytes = AppState.buffer;
			word.hasDefinition = ((word.definitionIndex = AppState.counter) != -1);
			word.definition = null;
			word.wordIndex = AppState.retryCount;
			word.hint = AppState.sequence;
			word.hintCount = 0;
			word.errorCount = 0;
			listener.markWord(grid,word,true);
			forcedWord = word;
			placed = 1;
			break;
		    }
		}
		// Only the first random preset has a minimum length: 3 when the smaller side is at most 4,
		// 5 when it exceeds 8, and 4 otherwise.
		int min = Math.min(height,width);
		int minLength = 4;
		if(min <= 4){
		    minLength = 3;
		} else if(min > 8){
		    minLength = 5;
		}
		// Pick random words that are placed first
		while(placed < randomWordCount){
		    GridWord word;
		    do {
			int pick = random.nextInt(words.size());
			word = words.get(pick);
		    } while(word.enabled || (placed == 0) && (word.squares.length < minLength));
		    word.enabled = true;
		    placed++;
		    word.presetIndex = placed;
		}
		if(gridType != GridGenerationType.ARROW){
		    Collections.sort(words,fixedFirstOrder);
		}
	    }
	    // Presets have enabled cleared while they are placed so refitWord does not refuse them,
	    // and set again only if they fit, which pins their letters against later refits.
	    for(int i=0;i<words.size();i++){
		GridWord word = words.get(i);
		if(word.enabled){
		    if(word != forcedWord){
			listener.setHintLevel(word.presetIndex);
			word.enabled = false;
			tryPlaceWord(grid,word,fixedFirst,0,true);
			if(word.checked){
			    word.enabled = true;
			}
		    }
		} else {
		    listener.setHintLevel(0);
		    tryPlaceWord(grid,word,fixedFirst,0,true);
		}
	    }
	    if(filter != null) filter.onProgress(20);
	    int open = countOpenWords(grid);
	    grid.setMinRow(open);
	    // Repeats passes over unfit words while the step listener agrees, with complete set to
	    // false.
	    for(; (open > 0) && listener2.onStep(grid); open = countOpenWords(grid)){
		for(int i=0;i<words.size();i++){
		    GridWord word = words.get(i);
		    if(! word.checked){
			tryPlaceWord(grid,word,fixedFirst,0,false);
		    }
		}
	    }
	    grid.setMinRow(open);
	    grid.setStartColumn(open - open);
	    if(gridType == GridGenerationType.ENGLISH){
		grid.setMaxRow(countBlackCells(grid)+extraWordCount);
	    }
	} else {
	    Grid.loadingSaved = true;
	    PreferenceStore prefs = PreferenceManager.getInstance().getDefaultPrefs();
	    String json = prefs.getString("test.lastGrid",null);
	    DataBuffer buffer = new DataBuffer(json);
	    grid.readRecord(buffer);
	    ArrayList<GridWord>words2 = grid.getWords();
	    firstWord = words2.get(0);
	    words = new ArrayList<GridWord>();
	    for(GridWord word:words2){
		words.add(word);
		setLowerCaseLetters(word);
		if(! word.checked){
		    unfitWords.add(word);
		}
	    }
	    Grid.loadingSaved=false;
	}
	// Rebuilt from the grid because the placement and load paths may leave stale entries.
	unfitWords = new ArrayList<GridWord>();
	for(GridWord word : grid.getWords()){
	    if(! word.checked) unfitWords.add(word);
	}
	if(filter != null) filter.onProgress(30);
	if(gridType == GridGenerationType.ARROW ||
	   gridType == GridGenerationType.US){
	    if(GameCatalog.launchCount > 0){
		System.out.println("Number Of Non fitting words before refits: "+unfitWords.size());
	    }
	    int ofs=0;
	    refitMode = true;
	    int fitMinRow=unfitWords.size();
	    int substituteStall=0;
	    int refitCount=0;
	    int lastFit=30;
	    // In each pass the loop takes the head of unfitWords. A successful refit may requeue
	    // displaced crossings, so the count can grow; the refit limit bounds the work.
	    int limit = ((gridType == GridGenerationType.US)?
			 usRefitLimit:defaultRefitLimit);
	    int[] refitCountByLen=new int [Math.max(config.getColumns(),
                                                config.getRows())+1];
	    int unfitStart=unfitWords.size();
	    GridWord.refitting=true;
	    ArrayList<GridWord>savedUnfitWords=new ArrayList<GridWord>();
	    DataBuffer backupBuffer=null;
	    SavedState[]savedStates=null;
	    
	// Refit pass: keep taking the first unfit word until none are left or the refit limit is
	// reached. substituteStall counts refits since the last change of approach.
	refitLoop: while(unfitWords.size() > 0){
		if(refitCount >= limit) {
		    break refitLoop;
		}
		GridWord word = unfitWords.get(0);
		refitCountByLen[word.squares.length]++;
		// Periodically refresh the grid
		if(refitCount % 500 == 0){
		    // Every 500 refits the listener redraws the grid.
		    listener.reveal(grid,1);
		}
		if(gridType == GridGenerationType.ARROW){
		    // After too many failed refits split the word with a clue square
		    if ((substituteStall > 200) && (word.squares.length >= 5) ||
			(substituteStall > 400) && (word.squares.length >= 3)){
			// For ARROW, after more than 200 stalled refits on a word of 5 or more letters, or
			// more than 400 on one of 3 or more, a clue cell is inserted. Past 500 stalls costly
			// clue positions are also accepted.
			if(tryInsertClue(word,(substituteStall > 500))){
			    ofs++;
			    if(! isValid(grid,false)){
				grid.setMirror(true);
				DebugPrinter.printGrid(grid);
				System.out.println("BAD SPLIT");
			    }
			    substituteStall=0;
			    continue refitLoop;
			}
		    } 
		    else if((substituteStall > 10)&&(word.squares.length == 2)){
			// A stalled two-letter word with both letters crossed and a clue cell carrying a
			// second word is simply removed.
			Cell clue = grid.getCell(word.arrowClueX,word.arrowClueY);
			boolean horizontal = (word.orientation == Orientation.HORIZONTAL);
			boolean uncrossed=false;
			for(int i=0;i<2;i++){
			    GridWord cross = (horizontal)? word.squares[i].getVerticalWord():
				word.squares[i].getHorizontalWord();
			    if(cross != null) continue;
			    uncrossed = true;
			    break;
			}
			if(! uncrossed && (clue.getSecondQueued() != null)){
			    removeWord(word);
			    substituteStall = 0;
			    continue refitLoop;
			}
		    }
		} else if((gridType == GridGenerationType.US) &&
			  (substituteStall > usStallLimit)){
		    // The snapshot restore relies on the grid's words reading back in the same order they
		    // were saved in.
		    System.out.println("Missing: "+unfitWords.size() + " : best : "+fitMinRow);
		    if(! listener2.onStep(grid)) {
                        if(GameCatalog.launchCount > 3){
                            System.out.println("Missing: "+unfitWords.size() + " : best : "+fitMinRow);
                        }
			if(backupBuffer != null){
			    restoreGrid(backupBuffer,savedUnfitWords);
			    ArrayList<GridWord> wordList = grid.getWords();
			    for(int i=0;i<savedStates.length;i++){
				GridWord word2 = wordList.get(i);
				SavedState state = savedStates[i];
				word2.stateRow = state.row;
				word2.stateColumn = state.column;
				word2.stateLength = state.length;
				word2.stateSelected = state.selected;
				word2.stateRevealed = state.revealed;
				word2.stateSolved = state.solved;
			    }
			    this.wordList.recordWords(grid.getWords());
			}
		    }
		    substituteStall=0;
		    continue refitLoop;
		}
		refitCount++;
		substituteStall++;
		// Every 103 refits the current words are recorded with the solver's word list.
		if(refitCount % 103 == 0){
		    listener.getSolver().getWordList().recordWords(grid.getWords());
		}
		if(tryPlaceWord(grid,word,fixedFirst,0,false)){
		    // Reaching a new low of unfit words updates the best count and, for US grids, saves
		    // the grid and each word's display state for a later restore.
		    if(unfitWords.size() < fitMinRow){
			fitMinRow = unfitWords.size();
			if(gridType == GridGenerationType.US){
			    savedUnfitWords.clear();
			    savedUnfitWords.addAll(unfitWords);

			    for(GridWord saveIt:grid.getWords()){
				if(saveIt.checked){
				    saveIt.setWord(language.decode(saveIt.wordBytes));
				}
			    }
			    backupBuffer = new DataBuffer();
			    grid.writeState(backupBuffer,GameMode.GAME);
			    ArrayList<GridWord> wordList = grid.getWords();
			    int size = wordList.size();
			    savedStates = new SavedState[size];
			    for(int i=0;i<size;i++){
				GridWord word2 = wordList.get(i);
				SavedState state = new SavedState();
				state.row = word2.stateRow;
				state.column = word2.stateColumn;
				state.length = word2.stateLength;
				state.selected = word2.stateSelected;
				state.revealed = word2.stateRevealed;
				state.solved = word2.stateSolved;
				savedStates[i] = state;
			    }
			}

			refitCount++;
		    }
		    if (filter != null) {
			int val=30;
			// Progress runs from 30 to 100 as unfit words fall. Example: 40 at the start, 10 now
			// gives 100 - 700/40 = 100 - 17 = 83.
			if (unfitWords.size() < unfitStart) {
			    val = 100 - (((unfitWords.size() * 70) / unfitStart));
			}
			if (val > lastFit) {
			    filter.onProgress(val);
			    lastFit = val;
			}
		    }
		} // if(tryPlaceWord(grid,word,fixedFirst))
	    }// while(unfitWords.size() > 0)

	    if((unfitWords.size() > 0) && (GameCatalog.launchCount > 0)){
		System.out.println("Number of Non Fitting Words: "+unfitWords.size());
	    }

	    // Debug statistics about the refit pass
	    if(GameCatalog.launchCount > 3){
		System.out.print("Number of Refits by len:");
		for(int i=2;i<refitCountByLen.length;i++){
		    if(refitCountByLen[i] > 0){
			if(GameCatalog.launchCount > 3){
			    System.out.print(" "+i+":"+refitCountByLen[i]);
			}
		    }
		}
		System.out.println();
		System.out.println("Number of Grid Mods: "+ofs);
		System.out.println("Number of Non Fitting Words: "+unfitWords.size());
	    }
	    substituteStall = countOpenWords(grid);
	    grid.setMinRow(substituteStall);
	    if(GameCatalog.launchCount > 3) {
		System.out.println("Number Of Refits: "+refitCount);
	    }
	    GridWord.refitting=false;
	}

	if(gridType != GridGenerationType.ENGLISH){
	    grid.setMaxRow(0);
	}
	GridWord.refitting=false;
	if (saveGrid) {
	    for(GridWord word:grid.getWords()){
		word.setWord(language.decode(word.wordBytes));
	    }
	    PreferenceStore prefs = PreferenceManager.getInstance().getDefaultPrefs();
	    DataBuffer buffer = new DataBuffer();
	    grid.writeState(buffer, GameMode.GAME_AND_STATE);
	    String json = buffer.toHexString();
	    prefs.setString("test.lastGrid",json);
	}
	// Unfit words are removed for every type except US, whose grid keeps its full layout.
	if(gridType != GridGenerationType.US){
	    dropUnfixedWords();
	}
	if(gridType == GridGenerationType.COMPACT){
	    compactLayout();
	    dropUnfixedWords();
	}
	// For ENGLISH crosswords the listener may name words to delete when it is not active.
	if((mode == PuzzleType.CROSSWORD)&&
	   (gridType == GridGenerationType.ENGLISH)){
	    if(! listener.isActive()){
		ArrayList<GridWord> deleteList = listener.getWords(grid);
		if(GameCatalog.launchCount > 3){
		    System.out.println("Pruned "+deleteList.size()+" words from the grid");
		}
		for(int i=0;i<deleteList.size();i++){
		    removeWord(deleteList.get(i));
		}
	    }
	}
	if((gridType != GridGenerationType.US)&&
	   (gridType != GridGenerationType.ARROW)&&
	   ! allowBlanks && ! listener.isActive()){
	    pruneDisconnected(grid,firstWord);
	}
	if(! isValid(grid,true) && ! allowBlanks){
	    grid.setMirror(true);
	    DebugPrinter.printGrid(grid);
	    if(GameCatalog.launchCount > 3) {
		System.out.println("Invalid Grid words: "+grid.getWords().size());
	    }
	}

	long end = System.currentTimeMillis() - start;
	if(GameCatalog.launchCount > 3) {
	    System.out.println("Time Taken to generate crossword: "+end);
	    System.out.println("Refit time: "+refitTimeMs);
	}
	// Cells still empty after pruning become black before the final letters are written.
	grid.blackenEmptyCells();

	for(GridWord word:grid.getWords()){
	    word.setWord(language.decode(word.wordBytes));
	}
	// View width, x and y are reused as counters for black cells, missing letters and uncrossed
	// cells.
	if(gridType == GridGenerationType.COMPACT){
	    grid.setViewWidth(countBlackCellsOf(grid));
	    grid.setViewX(countMissingLetters(grid));
	    grid.setViewY(countUncrossedCells(grid));
	    if(verbose){
		System.out.println("Number of non crossovers: " + grid.getViewY());
		System.out.println("Number of word dividers: " + grid.getViewX());
	    }
	} else if(gridType == GridGenerationType.ARROW){
	    grid.setViewWidth(countBlackCellsOf(grid));
	}
	if(GameCatalog.launchCount > 3) {
	    System.out.println("numCallsToFindWord: " + findWordCalls);
	    System.out.println("numCallsToFindWordUsingSubstitution: " + substitutionCalls);
	    System.out.println("numCallsToFindWordThatFits: " + fitCalls);
	    System.out.println("numCallsToRecordFittingLetters: " + recordCalls);
	    System.out.println("numCallsToReduceGridWord: " + reduceCalls);
	    System.out.println("numCallsToCreateGridWordForPos: " + createCalls);
	    System.out.println("numChecksumsInGrid: " + ((BaseSolver)listener.getSolver().getWordList()).getChecksum());
	}
	// Compute the average word length in the grid.
	int size2=0;
	// Sums word lengths for the average printed below; it divides by the word count.
	for(GridWord word:grid.getWords()){
	    size2 += word.squares.length;
	}
	if(GameCatalog.launchCount > 3) {
	    System.out.println("average Word Length: "+
			       ((double)size2 /(double)grid.getWords().size()));
	}
	if((filter !=  null) && ! grid.getMirror()) filter.onProgress(100);
	return(grid);
    }


    /**
     * Counts black cells over the full height by width area.
     */
    public final int countBlackCellsOf(Grid grid){
	CellGrid[] columns = grid.getColumns();
	int count = 0;

	for (int y = 0; y < this.height; y++) {
	    for (int x = 0; x < this.width; x++) {
		Cell cell = columns[y].cells[x];
		if (cell.gridType == CellState.BLACK) count++;
	    }
	}
	return(count);
    }

    
    @Override
    public final void logBestGrid(Grid grid){
	if(mode == PuzzleType.CODEWORD){
	    grid.recomputeFreeLetters(false);
	    if(GameCatalog.launchCount > 3) {
		System.out.println("Number of missing letters for best grid: "+
				   grid.getFreeLetterCount());
	    }
	}
	if(GameCatalog.launchCount > 3 ){
	    if(gridType == GridGenerationType.COMPACT){
		System.out.println("Number of black squares for current grid: "+
				   grid.getViewWidth());
		System.out.println("Number of word dividers for current grid: "+
				   grid.getViewX());
	    }
	    System.out.println("Number of non fitting grid words for best grid: "+
			       grid.getMinRow());
	    System.out.println("Number of loose words for best grid: "+
			       grid.getStartColumn());
	    System.out.println("Number of missing hops for best grid: "+
			       grid.getMaxRow());
	}
    }

    @Override
    public final void setFlag(boolean val){
	allowSplits = val;
    }

    /**
     * Each unfit word costs one point: 3 unfit words give 97.
     */
    @Override
    public final int score(Grid grid){
	return(100 - grid.getMinRow());
    }

    /**
     * Every direct fit goes through here so that fitCalls counts it; the listener does the actual
     * fill.
     */
    protected boolean fitsWord(int len,GridWord word){
	fitCalls++;
	return(listener.fillWord(len,word));
    }


    /**
     * Enabled (preset) words first, then longer words first. Collections.sort is stable, so ties
     * keep their previous order.
     */
    public final class FixedFirstOrder implements Comparator<GridWord> {
        @Override
        public final int compare(GridWord word, GridWord word2) {
	    if(( word.enabled && word2.enabled)||
	       (! word.enabled && ! word2.enabled)){
		if (word.wordBytes.length > word2.wordBytes.length) {
		    return(-1);
		} else if (word.wordBytes.length < word2.wordBytes.length) {
		    return(1);
		}
		return(0);
	    }
	    return(word.enabled)? -1 : 1;
        }
    }

    /**
     * Ascending by rank, so the crossing cheapest to displace comes first and a rank of 999 comes
     * last.
     */
    public final class RankOrder implements Comparator<GridWord>{
	@Override
	public final int compare(GridWord word, GridWord word2) {
	    if(word.rank < word2.rank) return(-1);
	    if(word.rank > word2.rank) return(1);
	    return(0);
        } 
    }

        
    /**
     * Longer words first; among equal lengths, fewer cells lacking a perpendicular word come
     * first. The variables named horizontal are true for vertical words, so the test checks the
     * crossing direction.
     */
    public final class LengthOrder implements Comparator<GridWord> {
        @Override
        public final int compare(GridWord word, GridWord word2) {
            if (word.wordBytes.length > word2.wordBytes.length) {
                return(-1);
            }
            if (word.wordBytes.length < word2.wordBytes.length) {
                return(1);
            }
	    boolean horizontal = word.orientation == Orientation.VERTICAL ? true : false;
	    boolean horizontal2 = word2.orientation == Orientation.VERTICAL ? true : false;
	    int empty=0,empty2=0;

	    Cell[]cells = word.squares;
	    Cell[]cells2 = word2.squares;

	    for(int i=0;i<cells.length;i++){
		Cell cell = cells[i];
		if((horizontal && (cell.getHorizontalWord() == null )) ||
		   (!horizontal && (cell.getVerticalWord() == null))){
		    empty++;
		}
	    }

	    for(int i=0;i<cells2.length;i++){
		Cell cell = cells2[i];
		if((horizontal2 && (cell.getHorizontalWord() == null )) ||
		   (!horizontal2 && (cell.getVerticalWord() == null))){
		    empty2++;
		}
	    }

	    if(empty < empty2) return(-1);
	    if(empty > empty2) return(1);
	    return(0);
        }
    }


    /**
     * Counts non-black cells that lack either an across or a down word.
     */
    public final int countUncrossedCells(Grid grid) {
	CellGrid[] grids= grid.getColumns();
	int count = 0;
	GridWord left=null;
	GridWord vert=null;

	for (int i = 0; i < this.height; i++) {
	    CellGrid row = grids[i];

	    for (int j = 0; j < this.width; j++) {
		Cell cell = row.cells[j];
		if (cell.gridType ==  CellState.BLACK) {
		    continue;
		}
		left = cell.getHorizontalWord();
		vert = cell.getVerticalWord();
		if((left == null) || (vert == null)) count++;
	    }
	}
	return(count);
    }


    /**
     * Per-word display state copied when a US grid reaches a new best, and written back by
     * position after restoreGrid.
     */
    private class SavedState {
	short row;
        short column;
        short length;
        boolean selected;
        boolean revealed;
        boolean solved;

    }

}
