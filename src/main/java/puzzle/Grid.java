/*
 * Holds a puzzle board as an array of columns of cells, together with the words laid on it, for
 * word searches, crosswords, codewords, number puzzles, jigsaws and word puzzles. By default
 * construction surrounds the playable area with a ring of EDGE cells. trimToWidth later removes
 * that ring and shifts word positions back by one. Words enter through addWord/placeWord, which
 * links a word to its cells and writes its letters, or through placeWordCells, which reads a
 * word's text off letters already in the cells. For codewords the grid also tracks which alphabet
 * letters are used and keeps the rest in a free list. State is kept either in a preference store
 * (save/load) or in a DataBuffer (writeState and the read methods), and each writer must match its
 * reader field for field.
 */
package puzzle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

import app.keyboard2.Alphabet;
import app.keyboard2.Dictionary;

import app.settings.DataBuffer;
import app.settings.PreferenceManager;
import app.settings.PreferenceStore;

import app.economy.GameMode;
import app.economy.ScoreRecord;

/**
 * Extends ScoreRecord so that a grid's words and per-type data travel with the score record,
 * through the writeScore, writeRecord, readRecord, readEmpty and getSubtotal overrides.
 */
public class Grid extends ScoreRecord {
  /**
   * Number of valid entries at the front of freeLetters; slots past it hold stale letters.
   */
  private int freeLetterCount;
  private int startColumn;
  private int minRow;
  private int maxRow;
  private int viewWidth;
  private int viewX;
  private int viewY;
  private int scale;
  private int cursorRow;
  private int cursorColumn;
  private int hintIndex;
  private transient int revision;
  /**
   * Both piece arrays are written and read only for JIGSAW grids outside STATE mode, and the
   * length of pieceRotation is the JIGSAW subtotal.
   */
  private short [] pieceOrder;
  private short [] pieceRotation;
  private ArrayList<GridWord> words;
  private int markerCount;
  private transient String notes;
  private String theme;
  private transient GridGameSettings game;
  protected transient Random random;
  private transient Dictionary language;
  /**
   * Indexed as [x].cells[y]. Until trimToWidth runs it includes an EDGE ring on every side, so
   * word coordinates count from the ring's corner.
   */
  private CellGrid [] columns;
  private int totalRanking;
  private double repeatDifficultyFactor;
  private boolean locked;
  private boolean complete;
  private int level;

  private short [] blockLayout;
  private short [] columnLayout;
  private short [] rowLayout;

  private boolean mirror;
  /**
   * Codeword-only arrays carried in the DataBuffer record; readWords reads them back after the
   * words.
   */
  private byte [] keyBytes;
  private byte [] checkBytes;
  private int height;
  private int width;

  private PuzzleType type;
  /**
   * When set, placeWord still links the cells of unchecked words but leaves their letters
   * unwritten.
   */
  public static boolean onlyChecked;
  /**
   * Set while the generator reads back a saved grid.
   */
  public static boolean loadingSaved;
  private transient Alphabet alphabet;
  /**
   * Allocated only for CODEWORD grids, both sized to alphabet.size(). usedLetters is indexed by
   * alphabet.indexOf, and freeLetters holds the unused letters in alphabet order.
   */
  private boolean [] usedLetters;
  private char [] freeLetters;

  public Grid(GridGameSettings game, Dictionary language, int width, int height, PuzzleType type) {
    this(game, language, width, height, type, false, true);
  }

  /**
   * The language must be non-null, since initCells hands it to every cell and the alphabet is read
   * from it right after. lettersOnly false pads the board with the EDGE ring, and initCells false
   * leaves the cell slots null for a loader to fill.
   */
  public Grid(GridGameSettings game, Dictionary language, int width, int height, PuzzleType type, boolean lettersOnly, boolean initCells) {

    words = new ArrayList<GridWord>();
    markerCount = 0;
    notes = "";
    this.game = game;
    this.random = new Random();
    this.language = language;
    this.height = height;
    this.width = width;
    this.type = type;

    initCells(lettersOnly, initCells);

    alphabet = language.getAlphabet();

    if (type == PuzzleType.CODEWORD) {
      usedLetters = new boolean[alphabet.size()];
      freeLetters = new char[alphabet.size()];
    }
  }

  /**
   * Marks the cell as a letter and sets its answer index, state byte, letter and upper-cased
   * display text from position index of answerText. A '?' gets index -1 and state 63 as an unknown
   * letter. For NUMBER_PUZZLE the index is the digit value, so '7' gives 7. Otherwise it is the
   * alphabet position; a letter missing from the alphabet only prints a message and is stored with
   * index -1. The state byte comes from word.wordBytes, or is 0 when the word has none.
   */
  private void fillCell(Cell cell, GridWord word, String answerText, int index) {
    cell.gridType = CellState.LETTER;
    char letter = answerText.charAt(index);

    if (letter == '?') {
      cell.setFullState(-1, (byte) 63, '?', "?");
      return;
    }

    alphabet.indexOf(letter);

    int answerIndex;

    if (type == PuzzleType.NUMBER_PUZZLE) {
      answerIndex = letter - '0';
    } else {
      answerIndex = alphabet.indexOf(letter);

      if (answerIndex == -1) {
        System.out.println("Major problem, can not find index for letter " + answerText.charAt(index));
      }
    }
    String letterStr = Character.toString(letter);
    String letterDisplay = language.upperCaseText(letterStr);
    cell.setFullState(answerIndex, word.wordBytes == null ? 0 : word.wordBytes[index], letter, letterDisplay);
  }

  /**
   * Adds the word to the list when asked, then links each of its cells to it and writes letters
   * only into cells that are still EMPTY. Afterwards a codeword grid updates its used and free
   * letter sets, and a crossword whose word has an arrow clue links the clue cell to the word.
   */
  private void placeWord(GridWord word, boolean needAdd) {
    if (needAdd) {
      words.add(word);
    }

    word.squares = new Cell[word.length];

    // first and last are bordering the word
    String answerText = word.getWord(false);

    // True when columns has no EDGE ring, either after trimming or when built letters-only. While
    // the ring is present, the loop also steps onto one cell before and one after the word; those
    // cells are looked up but left untouched.
    boolean horizontal = columns.length == width;

    int first = horizontal ? 0 : -1;
    int last = horizontal ? word.length - 1 : word.length;

    for (int border = first; border <= last; border++) {
      Cell cellAtBorder;

      // For a right-to-left language the horizontal offset runs from the far end: for a 4-letter word, border
      // 0 lands on x+3 and border 3 on x.
      if (language.getSettings().isLeftToRight()) {
        cellAtBorder = columns[word.x + (word.orientation == Orientation.HORIZONTAL ? border : 0)].cells[word.y + (word.orientation == Orientation.VERTICAL ? border : 0)];
      } else {
        cellAtBorder = columns[word.x + (word.orientation == Orientation.HORIZONTAL ? word.length - border - 1 : 0)].cells[word.y + (word.orientation == Orientation.VERTICAL ? border : 0)];
      }

      // Indexes -1 and word.length are the neighbours just outside the word, so they get no letter
      // and no link.
      if (border != -1 && border != word.length) {
        // Only EMPTY cells are written, so a letter already set by a crossing word stays as it
        // was.
        if (cellAtBorder.gridType == CellState.EMPTY && (!onlyChecked || word.checked)) {
          fillCell(cellAtBorder, word, answerText, border);
        }

        word.squares[border] = cellAtBorder;

        if (word.orientation == Orientation.HORIZONTAL) {
          cellAtBorder.setHorizontalWord(word);
        } else {
          cellAtBorder.setVerticalWord(word);
        }
      }
    }

    boolean dirtyLetters = false;

    if (type == PuzzleType.CODEWORD) {
      // The letter is tested against '?' before usedLetters is read, so the index of an unknown
      // letter never reaches the array.
      for (int cursor = 0; cursor < answerText.length(); cursor++) {
        char letter = answerText.charAt(cursor);

        int index = alphabet.indexOf(letter);

        // if this was already checked, then skip
        if (letter != '?' &&!usedLetters[index]) {
          usedLetters[index] = true;
          dirtyLetters = true;
        }
      }

      // The free list is rebuilt only when this word added a new letter, keeping it in
      // alphabet.getLetters() order.
      if (dirtyLetters) {
        // look for next letter not filled
        freeLetterCount = 0;
        char [] letters = alphabet.getLetters();

        for (int letterIndex = 0; letterIndex < letters.length; letterIndex++) {
          int usedIdx = alphabet.indexOf(letters[letterIndex]);

          if (usedLetters[usedIdx]) {
            continue;
          }

          freeLetters[freeLetterCount++] = letters[letterIndex];
        }
      }
    } else if (type == PuzzleType.CROSSWORD) {
      // An arrowClueX below zero means the word has no arrow clue cell.
      if (word.arrowClueX >= 0) {
        columns[word.arrowClueX].cells[word.arrowClueY].addWordLink(word);
      }
    }
  }

  /**
   * Unlike placeWord, this reads the word's text from letters already in the cells, starting at
   * (x, y) and stepping by orientation, and steps backwards for reversed words. For example, a
   * reversed HORIZONTAL word of length 3 at x=5 reads columns 5, 4 and 3 of row y. DIAGNOL_TTB
   * moves x and y up together, while DIAGNOL_BTT moves x up and y down. It sets word.squares and
   * the word text but does not register the word on its cells, so the cells must already be filled
   * and the path must stay inside columns.
   */
  private void placeWordCells(GridWord word, boolean needAdd) {
    if (needAdd) {
      words.add(word);
    }

    int length = word.length;

    StringBuilder answerText = new StringBuilder(length);
    Cell [] cells = new Cell[length];

    int xCursor = word.x;
    int yCursor = word.y;

    for (int index = 0; index < length; index++) {
      cells[index] = columns[xCursor].cells[yCursor];
      answerText.append(cells[index].getLetter());

      if (word.reversed) {
        switch (word.orientation) {
          case VERTICAL:
            yCursor--;
            break;
          case HORIZONTAL:
            xCursor--;
            break;
          case DIAGNOL_TTB:
            xCursor--;
            yCursor--;
            break;
          case DIAGNOL_BTT:
            xCursor--;
            yCursor++;
            break;
          default:
            break;
        }

      } else {
        switch (word.orientation) {
          case VERTICAL:
            yCursor++;
            break;
          case HORIZONTAL:
            xCursor++;
            break;
          case DIAGNOL_TTB:
            xCursor++;
            yCursor++;
            break;
          case DIAGNOL_BTT:
            xCursor++;
            yCursor--;
            break;
          default:
            break;
        }
      }
    }

    word.squares = cells;
    word.setWord(answerText.toString());
  }

  /**
   * With lettersOnly false, both dimensions grow by 2 and the outer ring becomes EDGE. For
   * example, width 5 and height 4 give 7 columns of 6 cells, with EDGE wherever x is 0 or 6 or y
   * is 0 or 5. This ring is what lets scanAlongColumns and scanAlongRows stop before leaving the
   * array.
   */
  private void initCells(boolean lettersOnly, boolean initCells) {
    int height = this.height;
    if (!lettersOnly) {
      height += 2;
    }

    int width = this.width;
    if (!lettersOnly) {
      width += 2;
    }

    columns = new CellGrid[width];

    for (int x = 0; x < columns.length; x++) {
      columns[x] = new CellGrid(height);

      // The column arrays are still allocated, so a loader can put cells into them in place later.
      if (!initCells) {
        continue;
      }

      for (int y = 0; y < height; y++) {
        CellState mode = CellState.EMPTY;

        // this.height + 1 and this.width + 1 are the last padded indices, so only the outer ring
        // is marked EDGE.
        if (!lettersOnly && (y == 0 || y == this.height + 1 || x == 0 || x == this.width + 1)) {
          mode = CellState.EDGE;
        }

        Cell gridSquare = new Cell(x, y, mode, language);
        columns[x].cells[y] = gridSquare;
      }
    }
  }

  public CellGrid[] getColumns() {
    return columns;
  }

  public final void setViewX(int viewX) {
    this.viewX = viewX;
  }

  public final ArrayList<GridWord> getWords() {
    return words;
  }

  public void setRevision(int value) {
    revision = value;
  }

  public Dictionary getLanguage() {
    return language;
  }

  public void setGame(GridGameSettings game) {
    this.game = game;
  }

  public final short [] getBlockLayout() {
    return blockLayout;
  }

  public final void setColumnLayout(short[] columnLayout) {
    this.columnLayout = columnLayout;
  }

  /**
   * Null for any grid other than CODEWORD, since only those allocate freeLetters. Otherwise the
   * result is the free letters in alphabet order, encoded by the language.
   */
  public byte [] getAnswerBytes() {
    if (freeLetters == null) {
      return null;
    }

    // Encodes only the first freeLetterCount slots of freeLetters.
    return language.encode(new String(freeLetters, 0, freeLetterCount));
  }

  /**
   * freeLetters.length minus the free count, which is the number of alphabet letters in use: with
   * a 26-letter alphabet and 4 free letters this is 22. Needs a CODEWORD grid, because freeLetters
   * is null otherwise.
   */
  public int getRemainingLetterCount() {
    return freeLetters.length - freeLetterCount;
  }

  public void setHintIndex(int value) {
    hintIndex = value;
  }

  public int getScale() {
    return scale;
  }

  public void setTotalRanking(int totalRank) {
    totalRanking = totalRank;
  }

  public final int getViewWidth() {
    return viewWidth;
  }

  public void setLocked(boolean value) {
    locked = value;
  }

  public int getMarkerCount() {
    return markerCount;
  }

  public void setComplete(boolean value) {
    complete = value;
  }

  public int getWidth() {
    return width;
  }

  /**
   * Drops the EDGE ring by moving each interior cell from (x+1, y+1) to (x, y) and rewriting its
   * coordinates. The same Cell objects are reused, so every word's squares still point at live
   * cells. Returns at once when the grid is already trimmed, so a second call does not shift the
   * words again.
   */
  public void trimToWidth() {
    if (columns.length == width) {
      return;
    }

    CellGrid [] carve = new CellGrid[width]; // columns

    // create the trimmed columns
    for (int x = 0; x < width; x++) {
      carve[x] = new CellGrid(height);
    }

    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        // don't waste the gridSquare being replaced
        Cell oldCell = columns[x + 1].cells[y + 1];
        oldCell.x = x;
        oldCell.y = y;

        carve[x].cells[y] = oldCell;
      }
    }

    columns = carve;

    // Word origins move with their cells, because they were counted from the corner of the ring.
    for (GridWord word: words) {
      word.x--;
      word.y--;
    }
  }

  public final int getStartColumn() {
    return startColumn;
  }

  public final int getMaxRow() {
    return maxRow;
  }

  public int getFreeLetterCount() {
    return freeLetterCount;
  }

  public final int getViewY() {
    return viewY;
  }

  public final int getMinRow() {
    return minRow;
  }

  public int getHeight() {
    return height;
  }

  public final int getViewX() {
    return viewX;
  }

  public int getRevision() {
    return revision;
  }

  public GridGameSettings getGame() {
    return game;
  }

  public final short [] getColumnLayout() {
    return columnLayout;
  }

  public int getHintIndex() {
    return hintIndex;
  }

  public void addWord(GridWord word) {
    placeWord(word, true);
  }

  public final boolean getMirror() {
    return mirror;
  }

  public boolean getLocked() {
    return locked;
  }

  public boolean getComplete() {
    return complete;
  }

  /**
   * Writes to the default preference store under the game's prefix and commits once at the end. A
   * word search stores its letters row by row, with y outer and x inner, which is the order
   * loadWordSearch reads them back. The word count key differs for codewords and must match the
   * key loadWords reads.
   */
  public void save() {
    PreferenceStore pref = PreferenceManager.getInstance().getDefaultPrefs();

    if (type == PuzzleType.WORD_SEARCH) {
      StringBuilder grid = new StringBuilder();

      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          CellGrid column = columns[x];
          grid.append(column.cells[y].getLetter());
        }
      }

      pref.putString(game.getPrefix() + "grid.letters", grid.toString());
    }

    pref.setInt(game.getPrefix() + "grid.totalRanking", totalRanking);

    if (type == PuzzleType.CODEWORD) {
      pref.setInt(game.getPrefix() + "codewordGrid.numOfGridWords", words.size());
    } else {
      pref.setInt(game.getPrefix() + "grid.numOfGridWords", words.size());
    }

    for (int wordIndex = 0; wordIndex < words.size(); wordIndex++) {
      // Each word's index is set to its list position before saving, so the saved positions run
      // from 0 to count-1, the indices loadWords passes back to word.load.
      words.get(wordIndex).index = wordIndex;
      words.get(wordIndex).saveTo(pref,  type, false);
    }

    if (type == PuzzleType.NUMBER_PUZZLE) {
      pref.setString(game.getPrefix() + "grid.theme", theme);
      pref.putDouble(game.getPrefix() + "grid.repeat_difficulty_factor", repeatDifficultyFactor);
    }

    pref.commit();
  }

  /**
   * Outside STATE mode this writes the full record: the score, the total ranking, a null string
   * and two zeros that readRecord reads and discards, the word search letters, the word count,
   * every word, and the per-type extras. In STATE mode it writes only the empty header, the same
   * three placeholders and each word's data, with no count, so readEmpty walks the words already
   * in the list. The order here must match readRecord and readEmpty exactly.
   */
  public void writeState(DataBuffer out, GameMode mode) {
    if (mode != GameMode.STATE) {
      super.writeScore(out);
      out.writeInt(totalRanking);
      out.writeString(null);
      out.writeInt(0);
      out.writeInt(0);

      if (type == PuzzleType.WORD_SEARCH) {
        StringBuilder grid = new StringBuilder();

        for (int y = 0; y < height; y++) {
          for (int x = 0; x < width; x++) {
            CellGrid column = columns[x];
            grid.append(column.cells[y].getLetter());
          }
        }

        out.writeString(grid.toString());
      }

      out.writeInt(words.size());
    } else {
      super.writeEmpty(out);
      out.writeString(null);
      out.writeInt(0);
      out.writeInt(0);
    }

    for (int wordIndex = 0; wordIndex < words.size(); wordIndex++) {
      words.get(wordIndex).index = wordIndex;
      words.get(wordIndex).serialize(out, type, mode);
    }

    // Codeword keys, jigsaw pieces and the number puzzle theme come last. This matches readWords
    // for the first two and readRecord's NUMBER_PUZZLE branch for the third.
    if (type == PuzzleType.CODEWORD && mode != GameMode.STATE) {
      out.writeBytes(keyBytes);
      out.writeBytes(checkBytes);
    }

    if (type == PuzzleType.JIGSAW && mode != GameMode.STATE) {
      out.writeShorts(pieceOrder);
      out.writeShorts(pieceRotation);
    }

    if (type == PuzzleType.NUMBER_PUZZLE && mode != GameMode.STATE) {
      out.writeString(theme);
      out.writeDouble(repeatDifficultyFactor);
    }
  }

  /**
   * CODEWORD reports getRemainingLetterCount, JIGSAW the number of piece rotations, and every
   * other type the number of words.
   */
  @Override
  public int getSubtotal() {
    if (type == PuzzleType.CODEWORD) {
      return getRemainingLetterCount();
    } else if (type == PuzzleType.JIGSAW) {
      return pieceRotation.length;
    }
    return words.size();
  }

  /**
   * Does nothing on grids without usedLetters. Each unused index i prints as the character i
   * places after 'a', so index 2 prints as 'c'.
   */
  public void printMissingLetters() {
    if (usedLetters == null) {
      return;
    }

    StringBuilder sb = new StringBuilder("Missing letters: ");

    for (int index = 0; index < usedLetters.length; index++) {
      if (usedLetters[index]) {
        continue;
      }
      sb.append((char) (index + 'a'));
    }
    System.out.println(sb.toString());
  }

  /**
  * replace letters in gridcells with what is in word.wordBytes
  */
  public void updateWordLetters(GridWord word, boolean overwrite) {
    // word.squares must already hold at least as many cells as wordBytes has letters, so the word
    // has to be placed first. Each cell is relinked to the word by orientation, and every
    // orientation other than VERTICAL uses the horizontal slot.
    String answerText = language.decode(word.wordBytes);
    int maxLetters = word.wordBytes.length;

    for (int index = 0; index < maxLetters; index++) {
      Cell cell = word.squares[index];

      if (word.orientation == Orientation.VERTICAL) {
        cell.setVerticalWord(word);
      } else {
        cell.setHorizontalWord(word);
      }

      // Without overwrite, only cells still showing '?' are filled, so letters set by other words
      // stay.
      if (overwrite || cell.getLetter() == '?') {
        fillCell(cell, word, answerText, index);
      }
    }

    if (type == PuzzleType.CODEWORD) {
      // Recounts from every word, not only the checked ones.
      recomputeFreeLetters(false);
    }
  }

  /**
   * For NUMBER_PUZZLE grids only, appends the theme after the base record.
   */
  @Override
  public void writeRecord(DataBuffer out) {
    super.writeRecord(out);

    if (type == PuzzleType.NUMBER_PUZZLE) {
      out.writeString(theme);
    }
  }

  /**
   * Rebuilds both letter sets from scratch. It clears usedLetters, then marks the answer index of
   * every cell of every word, or of checked words only when usedOnly is set, ignoring the -1 of
   * unknown letters. It then lists the unused letters in alphabet order. A letter shared by two
   * words is marked once, so the result does not depend on word order. Only valid on CODEWORD
   * grids, where usedLetters exists.
   */
  public void recomputeFreeLetters(boolean usedOnly) {
    for (int index = 0; index < usedLetters.length; index++) {
      usedLetters[index] = false;
    }

    for (GridWord word: words) {
      if (usedOnly && !word.checked) {
        continue;
      }

      Cell [] gridSquares = word.squares;

      for (int sqIndex = 0; sqIndex < gridSquares.length; sqIndex++) {
        Cell cell = gridSquares[sqIndex];
        int index = cell.getAnswerIndex();

        if (index != -1) {
          usedLetters[index] = true;
        }
      }
    }

    freeLetterCount = 0;
    char [] letters = alphabet.getLetters();

    for (int letterIndex = 0; letterIndex < letters.length; letterIndex++) {
      int frequencyIndex = alphabet.indexOf(letters[letterIndex]);

      if (usedLetters[frequencyIndex]) {
        continue;
      }

      freeLetters[freeLetterCount++] = letters[letterIndex];
    }
  }

  /**
   * Reads the ranking, then the theme and repeat factor for number puzzles, then the board for the
   * current type. The theme falls back from the grid key to the current game theme key, and
   * finally to "digit".
   */
  public void load() {
    PreferenceStore pref = PreferenceManager.getInstance().getDefaultPrefs();
    totalRanking = pref.getInt(game.getPrefix() + "grid.totalRanking", 0);

    if (type == PuzzleType.NUMBER_PUZZLE) {
      theme = pref.getString(game.getPrefix() + "grid.theme", null);

      if (theme == null) {
        theme = pref.getString(game.getPrefix() + "currentGame.currentTheme", null);
      }

      if (theme == null) {
        theme = "digit";
      }

      repeatDifficultyFactor = pref.getDouble(game.getPrefix() + "grid.repeat_difficulty_factor", 0.0d);
    }

    // Types not listed here load nothing further.
    switch (type) {
      case WORD_SEARCH:
        loadWordSearch(pref);
        break;
      case CODEWORD:
      case NUMBER_PUZZLE:
      case CROSSWORD:
      case JIGSAW:
      case WORD_PUZZLE:
        loadWords(pref);
        break;
    }
  }

  /**
   * A score write is the full GAME-mode state write.
   */
  @Override
  public void writeScore(DataBuffer out) {
    writeState(out, GameMode.GAME);
  }

  /**
   * A missing count defaults to -1, so no words are read. Words go through addWord in saved order,
   * and afterwards every cell still EMPTY becomes BLACK.
   */
  public void loadWords(PreferenceStore pref) {
    int count = pref.getInt(type == PuzzleType.CODEWORD ? game.getPrefix() + "codewordGrid.numOfGridWords"
                            : game.getPrefix() + "grid.numOfGridWords", -1);

    for (int index = 0; index < count; index++) {
      GridWord word = new GridWord(this);
      word.load(pref, index, type);
      addWord(word);
    }

    blackenEmptyCells();
  }

  /**
   * Reads in the order writeState uses outside STATE mode, skipping its three placeholders, and
   * always returns true.
   */
  @Override
  public boolean readRecord(DataBuffer in) {
    super.readRecord(in);
    totalRanking = in.readInt();
    // placeholder values written by writeState
    in.readString();
    in.readInt();
    in.readInt();

    switch (type) {
      case WORD_SEARCH:
        readWordSearch(in);
        break;
      case CODEWORD:
      case CROSSWORD:
        readWords(in);
        break;
      case NUMBER_PUZZLE:
        readWords(in);
        // The theme and factor follow the words, because writeState puts them after everything
        // else.
        theme = in.readString();
        repeatDifficultyFactor = in.readDouble();
        break;
      case JIGSAW:
      case WORD_PUZZLE:
        readWords(in);
        break;
    }

    return true;
  }

  /**
   * Reads the count and then that many words, each added through addWord so it gets linked to its
   * cells. Next come the codeword or jigsaw arrays, and finally the cells no word touched are
   * blackened.
   */
  public void readWords(DataBuffer in) {
    int count = in.readInt();

    for (int index = 0; index < count; index++) {
      GridWord word = new GridWord(this);
      word.deserialize(in, index, type);
      addWord(word);
    }

    if (type == PuzzleType.CODEWORD) {
      keyBytes = in.readBytes();
      checkBytes = in.readBytes();
    }

    if (type == PuzzleType.JIGSAW) {
      pieceOrder = in.readShorts();
      pieceRotation = in.readShorts();
    }

    blackenEmptyCells();
  }

  /**
   * Returns false for a null buffer. Otherwise reads progress into the words already present, in
   * list order, so the grid must hold the same words in the order they were written.
   */
  @Override
  public boolean readEmpty(DataBuffer in) {
    if (in == null) {
      return false;
    }
    super.readEmpty(in);
    // placeholder values written by writeState
    in.readString();
    in.readInt();
    in.readInt();

    for (int index = 0; index < words.size(); index++) {
      words.get(index).readProgress(in, type, alphabet);
    }

    return true;
  }

  /**
   * Rebuilds every playable cell from the stored letter string, row by row. A space becomes a
   * BLACK cell, and any other character a LETTER cell with its alphabet index. The string must
   * hold at least width*height characters. Words are then placed with placeWordCells, which reads
   * their text off these cells, so the cells must be set first.
   */
  public void loadWordSearch(PreferenceStore pref) {
    String letters = pref.getString(game.getPrefix() + "grid.letters", null);
    Alphabet alpha = language.getAlphabet();
    int index = 0;

    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        char letter = letters.charAt(index);

        CellState type = letter == ' ' ? CellState.BLACK : CellState.LETTER;
        Cell cell = new Cell(x, y, type, language);
        int answerIndex = alpha.indexOf(letter);
        cell.setIndexAndState(answerIndex, (byte) 0);
        String answerStr = Character.toString(letter);
        String answerStr2 = language.upperCaseText(answerStr);

        cell.setFullState(answerIndex, (byte) 0, letter, answerStr2);

        columns[x].cells[y] = cell;
        index++;
      }
    }

    int count = pref.getInt(game.getPrefix() + "grid.numOfGridWords", -1);

    for (index = 0; index < count; index++) {
      GridWord word = new GridWord(this);
      word.load(pref, index, type);
      placeWordCells(word, true);
    }
  }

  /**
   * The same rebuild as loadWordSearch, except that the letters and the word count come from the
   * buffer, in the order writeState writes them.
   */
  public void readWordSearch(DataBuffer in) {
    String letters = in.readString();
    Alphabet alpha = language.getAlphabet();
    int index = 0;

    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        char letter = letters.charAt(index);

        CellState type = letter == ' ' ? CellState.BLACK : CellState.LETTER;
        Cell gridSquare = new Cell(x, y, type, language);
        int answerIndex = alpha.indexOf(letter);
        gridSquare.setIndexAndState(answerIndex, (byte) 0);
        String answerStr = Character.toString(letter);
        String answerStr2 = language.upperCaseText(answerStr);

        gridSquare.setFullState(answerIndex, (byte) 0, letter, answerStr2);
        columns[x].cells[y] = gridSquare;
        index++;
      }
    }

    for (int count = in.readInt(), i = 0; i < count; i++) {
      GridWord word = new GridWord(this);
      word.deserialize(in, i, type);
      placeWordCells(word, true);
    }
  }

  public void setCursorRow(int value) {
    cursorRow = value;
  }

  public void setCursorColumn(int value) {
    cursorColumn = value;
  }

  /**
   * A breadth-first walk over crossings. For each queued word it checks every cell for a word in
   * the other direction and queues any that has not been collected yet. A horizontal word looks at
   * vertical crossings, and every other orientation looks at horizontal ones. The start word is
   * appended unconditionally, and the contains check is a linear scan of the list.
   */
  public void collectConnected(ArrayList<GridWord> connectedWords, GridWord word) {
    connectedWords.add(word);
    LinkedList<GridWord> wordQueue = new LinkedList<>();
    wordQueue.add(word);

    while (wordQueue.size() > 0) {
      GridWord curWord = wordQueue.pop();
      Cell [] cells = curWord.squares;
      boolean horizontal = curWord.orientation == Orientation.HORIZONTAL;

      for (int index = 0, last = cells.length - 1; index <= last; index++) {
        Cell curCell = cells[index];
        GridWord otherWord = horizontal ? curCell.getVerticalWord() : curCell.getHorizontalWord();

        if (otherWord == null) {
          continue;
        }

        if (connectedWords.contains(otherWord)) {
          continue;
        }

        connectedWords.add(otherWord);
        wordQueue.add(otherWord);
      }
    }
  }

  public final void setRepeatDifficultyFactor(double repeatDifficultyFactor) {
    this.repeatDifficultyFactor = repeatDifficultyFactor;
  }

  /**
   * Turns every EMPTY cell into BLACK, leaving EDGE and LETTER cells as they are.
   */
  public void blackenEmptyCells() {
    for (int x = 0; x < columns.length; x++) {
      CellGrid column = columns[x];
      for (int y = 0; y < column.cells.length; y++) {
        Cell cell = column.cells[y];

        if (cell.gridType == CellState.EMPTY) {
          cell.gridType = CellState.BLACK;
        }
      }
    }
  }

  /**
   * A cell is cleared only when no word crosses it in the other direction, so a shared letter
   * stays for the crossing word. Every cell is then unlinked from this word, and the word is
   * removed from the list.
   */
  public void removeWord(GridWord out) {
    boolean horizontal = out.orientation == Orientation.HORIZONTAL;

    for (int index = 0; index < out.squares.length; index++) {
      Cell square = out.squares[index];

      if ((horizontal && square.getVerticalWord() == null)
          || (!horizontal && square.getHorizontalWord() == null)) {
        square.clear();
      }

      if (horizontal) {
        square.setHorizontalWord(null);
      } else {
        square.setVerticalWord(null);
      }
    }

    words.remove(out);
  }

  public void setLevel(int value) {
    level = value;
  }

  /**
   * Picks the edge of the touched cell nearest to the touch by comparing the fractional position
   * inside the cell with the distance to each edge; ties go to LEFT or RIGHT. With 50-pixel cells,
   * a touch at (130, 75) gives 2.6 and 1.5, so the fractions are 0.6 and 0.5. x is in the right
   * half and y is not above the middle, and 1-0.6=0.4 is no more than 1-0.5=0.5, so the result is
   * RIGHT.
   */
  public Side getNearestSide(double touchX, double touchY, int cellWidth, int cellHeight) {
    // fraction of a square, i.e. 2.4 tiles
    double xFull = touchX / cellWidth;
    double yFull = touchY / cellHeight;

    // strip whole values from input
    double xBack = (int) xFull;
    double xm = xFull - xBack;
    double yBack = (int) yFull;
    double ym = yFull - yBack;
    Side side = null;

    if (xm < 0.5d) {
      if (ym < 0.5d) {
        side = xm <= ym ? Side.LEFT : Side.TOP;
      } else {
        // y is >= 1/2 way down
        side = xm <= (1d - ym) ? Side.LEFT : Side.BOTTOM;
      }
    } else {
      // x is >= 1/2 way right
      if (ym < 0.5d) {
        side = (1d - xm) <= ym ? Side.RIGHT : Side.TOP;
      } else {
        side = (1d - xm) <= (1d - ym) ? Side.RIGHT : Side.BOTTOM;
      }
    }

    return side;
  }

  public void setRowLayout(short[] rowLayout) {
    this.rowLayout = rowLayout;
  }

  /**
   * Steps from column absX along row absY by incr and returns the last column reached before a
   * stop. It stops at an EDGE or BLACK cell, or at an EMPTY cell that has a letter directly above
   * or below it, or whose next cell in the scan direction is a letter belonging to a horizontal
   * word. For example, starting at x=3 with incr 1, where cells 4 and 5 are EMPTY with no letters
   * around them and cell 6 is BLACK, the result is 5. It relies on the EDGE ring to stop before
   * running off the array.
   */
  public int scanAlongColumns(int absX, int absY, int incr) {
    // scan until block or edge is hit
    int canX = absX;

    while (true) {
      canX += incr;

      if (columns[canX].cells[absY].gridType == CellState.EDGE
          || columns[canX].cells[absY].gridType == CellState.BLACK) {
        break;
      }

      if (columns[canX].cells[absY].gridType == CellState.EMPTY) {
        Cell left = columns[canX].cells[absY - 1];
        Cell right = columns[canX].cells[absY + 1];
        Cell top = columns[canX + incr].cells[absY];

        if (left.gridType == CellState.LETTER || right.gridType == CellState.LETTER
            || (top.gridType == CellState.LETTER && top.getHorizontalWord() != null)) {
          break;
        }
      }

      absX = canX;
    }

    return absX;
  }

  public final void setMirror(boolean mirror) {
    this.mirror = mirror;
  }

  /**
   * The vertical counterpart of scanAlongColumns: the first argument selects the column, the
   * second is the starting row, and the return value is the last row reached. It stops at EDGE or
   * BLACK, or at an EMPTY cell with a letter in the column on either side, or whose next cell in
   * the scan direction is a letter belonging to a vertical word.
   */
  public int scanAlongRows(int absY, int absX, int incr) {
    // scan until block or edge is hit
    int canY = absX;

    while (true) {
      canY += incr;

      if (columns[absY].cells[canY].gridType == CellState.EDGE
          || columns[absY].cells[canY].gridType == CellState.BLACK) {
        break;
      }

      if (columns[absY].cells[canY].gridType == CellState.EMPTY) {
        Cell top = columns[absY - 1].cells[canY];
        Cell below = columns[absY + 1].cells[canY];
        Cell left = columns[absY].cells[canY + incr];

        if (top.gridType == CellState.LETTER || below.gridType == CellState.LETTER
            || (left.gridType == CellState.LETTER && left.getVerticalWord() != null)) {
          break;
        }
      }

      absX = canY;
    }

    return absX;
  }

  public final void setBlockLayout(short[] blockLayout) {
    this.blockLayout = blockLayout;
  }

  public int getCursorRow() {
    return cursorRow;
  }

  public void setScale(int value) {
    scale = value;
  }

  public int getCursorColumn() {
    return cursorColumn;
  }

  public final void setViewWidth(int viewWidth) {
    this.viewWidth = viewWidth;
  }

  /**
   * Returns the adjacent cell, or null when (x, y) falls outside the checked range, which is based
   * on the playable width and height. RIGHT accepts x=-1 and BOTTOM accepts y=-1, so both can
   * return the first column or row from just outside. LEFT and TOP need x or y of at least 1.
   */
  public Cell getNeighbor(int x, int y, Side side) {
    switch (side) {
      case TOP:
        if (x >= 0 && x < width && y > 0 && y <= height) {
          return columns[x].cells[y - 1];
        }
        return null;
      case LEFT:
        if (x > 0 && x <= width - 1 && y >= 0 && y < height) {
          return columns[x - 1].cells[y];
        }
        break;
      case RIGHT:
        if (x >= -1 && x < width - 1 && y >= 0 && y < height) {
          return columns[x + 1].cells[y];
        }
        return null;
      case BOTTOM:
        if (x >= 0 && x < width && y >= -1 && y < height - 1) {
          return columns[x].cells[y + 1];
        }
        return null;
    }

    return null;
  }

  public void setMarkerCount(int markerCount) {
    this.markerCount = markerCount;
  }

  public int getLevel() {
    return level;
  }

  public final void setStartColumn(int startColumn) {
    this.startColumn = startColumn;
  }

  public short [] getRowLayout() {
    return rowLayout;
  }

  public final void setMaxRow(int maxRow) {
    this.maxRow = maxRow;
  }

  public PuzzleType getType() {
    return type;
  }

  public final void setViewY(int viewY) {
    this.viewY = viewY;
  }

  /**
   * Column first, then row, with no bounds check; the coordinates include the EDGE ring until
   * trimToWidth runs.
   */
  public Cell getCell(int i, int j) {
    return columns[i].cells[j];
  }

  public final void setMinRow(int minRow) {
    this.minRow = minRow;
  }

}
