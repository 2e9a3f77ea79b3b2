/*
 * Represents one word placed in a puzzle grid: where it starts, its direction, its squares, its
 * answer text, a key form of that text made by the dictionary, its clue, and the player's
 * progress. It is saved in two ways. One is a PreferenceStore under keys "<game
 * prefix>gridWord.<index>.*", written by saveTo and saveProgress and read by load. The other is a
 * DataBuffer stream written by serialize, whose fields depend on PuzzleType and GameMode;
 * deserialize reads the layout part and readProgress reads the progress part. Given and wrong
 * flags travel as strings of '1' and '0', one character per square, and applyGivenLetters and
 * applyWrongLetters copy them onto the squares, so squares must be filled first. Crossword clues
 * go through parseItalics, which strips <I> tags.
 */
package puzzle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import app.economy.GameMode;
import app.keyboard2.Alphabet;
import app.keyboard2.AppContext;
import app.keyboard2.Dictionary;
import app.settings.DataBuffer;
import app.settings.PreferenceStore;

public class GridWord implements Comparable<GridWord>, Serializable {

	public int x;
	public int y;
	public int clueNumber;
	private String word;
	/**
	 * Kept equal to dictionary.applyCase(word) by setWord, and returned by getWord(true).
	 */
	private String wordKey;
	public transient byte[] wordBytes;
	public int wordIndex;
	public int wordType;
	public int wordOrder;
	public int wordKind;
	public boolean partialNameInClue;
	public String clue;
	public String rawClue;
	public String wikiLink, wikiLinkInfo = "";
	public transient GridWord linkedWord;
	public Orientation orientation;
	public transient int offset, count;
	/**
	 * Position of this word in the store keys, and the number that other words record in placedAt
	 * and placedOn.
	 */
	public transient int index;
	public int sequence;
	public boolean reversed;
	public int length;
	public transient boolean checked;
	public boolean validated;
	public transient boolean touched;
	public transient boolean highlighted;
	public Cell[] squares;
	/**
	 * One character per square, where '1' flags that square. Empty strings read from storage are
	 * turned into null.
	 */
	public transient String wrongLetters;
	public transient String givenLetters;
	public transient GridWord placedAt, placedOn;
	/**
	 * Placement indexes read back from storage or stream, where -1 means none.
	 */
	public transient int placedAtIndex, placedOnIndex;
	public boolean given;
	public transient boolean markedAsWrong;
	public transient boolean visible;
	public transient boolean done;
	/**
	 * Stored as a comma-joined string, so {3,5} becomes "3,5".
	 */
	public int[] wordLengths;
	/**
	 * Filled by parseItalics with alternating start and end offsets of italic runs in the stripped
	 * clue.
	 */
	public int[] italicStarts;
	public transient boolean locked;
	public transient boolean pending;
	public boolean enabled;
	public int multiWordIndex = -1;
	public int placedAtDefault = -1;
	//for crosswords
	public int arrowClueX = -1;
	public int arrowClueY = -1;
	public WordValidity validity = WordValidity.VALID;
	/**
	 * Static switch that both writer and reader must share: it decides whether the crossword
	 * stream carries a partialNameInClue boolean.
	 */
	public static boolean serializePartialNames;
	public transient short stepX;
	public transient short stepY;
	public transient short span;
	// generation only: refit rank, preset order and the state kept with a saved best grid
	public transient int rank, presetIndex;
	public transient short stateRow, stateColumn, stateLength;
	public transient boolean stateSelected, stateRevealed, stateSolved;
	// generation only: a preset first word and its definition
	public transient int hint, hintCount, definitionIndex, errorCount;
	public transient String definition;
	public transient boolean hasDefinition;
	/**
	 * Set while the generator refits words.
	 */
	public static boolean refitting;
	private transient Dictionary dictionary;
	public Grid puzzle;

	/**
	 * The puzzle field stays null here, so compareTo, saveTo, saveProgress and load need it
	 * assigned before they are called.
	 */
	public GridWord()
	{
		super();
		this.dictionary = AppContext.getInstance().getDictionary();
	}

	public GridWord(Grid game)
	{
		super();
		this.puzzle = game;
		this.dictionary = game.getLanguage();
	}

  /**
   * Writes one '1' or '0' per square, or an empty string when no square is given. Four squares
   * with only the second given write "0100".
   */
  private void writeGivenLetters(DataBuffer os)
  {
    boolean found = false;
    for (int i = 0; i < squares.length; i++)
    {
      if (squares[i].isGivenToUser())
      {
        found = true;
        break;
      }
    }
    if (found)
    {
      char[] charArray = new char[squares.length];
      for (int i = 0; i < squares.length; i++)
        charArray[i] = squares[i].isGivenToUser() ? '1' : '0';
      os.writeString(new String(charArray));
    }
    else
      os.writeString(new String(""));
  }

  /**
   * Same encoding as writeGivenLetters, but based on the squares' wrong flags.
   */
  private void writeWrongLetters(DataBuffer os)
  {
    boolean found = false;
    for (int i = 0; i < squares.length; i++)
    {
      if (squares[i].isWrong())
      {
        found = true;
        break;
      }
    }
    if (found)
    {
      char[] charArray = new char[squares.length];
      for (int i = 0; i < squares.length; i++)
        charArray[i] = squares[i].isWrong() ? '1' : '0';
      os.writeString(new String(charArray));
    }
    else
      os.writeString(new String(""));
  }

  /**
   * Writes the first character of each square's chosen letter, with a space where nothing is
   * chosen, so applyUserLetters can skip those squares.
   */
  private void writeUserLetters(DataBuffer os)
  {
    boolean found = false;
    for (int i = 0; i < squares.length; i++)
    {
      if (squares[i].getUserSelectedLetter() != null)
      {
        found = true;
        break;
      }
    }
    if (found)
    {
      char[] charArray = new char[squares.length];
      for (int i = 0; i < squares.length; i++)
      {
        if (squares[i].getUserSelectedLetter() != null)
          charArray[i] = squares[i].getUserSelectedLetter().charAt(0);
        else
          charArray[i] = ' ';
      }
      os.writeString(new String(charArray));
    }
    else
      os.writeString(new String(""));
  }

	/**
	 * For number, word and jigsaw puzzles, shorter words sort first and equal lengths sort by
	 * text. For crosswords, horizontal words come before vertical ones, then by clue number. Equal
	 * crossword clue numbers with the same orientation return 0.
	 */
	@Override
	public int compareTo(GridWord o)
	{
		PuzzleType type=puzzle.getType();
		if(type==PuzzleType.NUMBER_PUZZLE || type==PuzzleType.WORD_PUZZLE ||
				type==PuzzleType.JIGSAW)
		{
			if(squares.length>o.squares.length)
				return 1;
			if(squares.length<o.squares.length)
				return -1;
			else
				return word.compareTo(o.word);
		}
		if(type==PuzzleType.CROSSWORD)
		{
			if(orientation==o.orientation)
				return Integer.compare(clueNumber, o.clueNumber);
			else
				return orientation==Orientation.HORIZONTAL?-1:1;
		}
		// Every other puzzle type is ordered by word text alone.
		return word.compareTo(o.word);
	}

	public int countUngivenSquares()
	{
		int n = 0;
		for (int i = 0; i < squares.length; i++)
		{
			if (!squares[i].isGivenToUser())
				n++;
		}
		return n;
	}

	/**
	 * Updates length from squares and clears wordBytes before writing. The keys written depend on
	 * type. commit runs only when flush is set.
	 */
	public void saveTo(PreferenceStore store, PuzzleType type, boolean flush)
	{
		length = squares.length;
		wordBytes = null;
		String prefix = puzzle.getGame().getPrefix() + "gridWord." + index;
		store.setInt(prefix + ".x", x);
		store.setInt(prefix + ".y", y);
		store.setInt(prefix + ".orientation", orientation.ordinal());
		store.setInt(prefix + ".wordIndex", wordIndex);
		if (type != PuzzleType.NUMBER_PUZZLE)
		{
		  // A null link is stored as "", which also matches the default that load uses.
		  if (wikiLink == null)
		    wikiLink = "";
			store.putString(prefix + ".wikiLink", wikiLink);
			store.putString(prefix + ".wikiLinkInfo", wikiLinkInfo);
		}
		if (type == PuzzleType.CODEWORD || type == PuzzleType.JIGSAW)
		{
			store.putString(prefix + ".word", word);
		}
		else if (type == PuzzleType.CROSSWORD)
		{
			store.putString(prefix + ".word", word);
			store.setInt(prefix + ".thingType", wordType);
			store.setInt(prefix + ".kind", wordKind);
			store.putString(prefix + ".clue", clue);
			store.setInt(prefix + ".clueNumber", clueNumber);
			store.setInt(prefix + ".arrowGridClueX", arrowClueX);
			store.setInt(prefix + ".arrowGridClueY", arrowClueY);
			store.setInt(prefix + ".wordIndexInMultiWord", multiWordIndex);
			store.setBoolean(prefix + ".validated", validated);
			saveGivenLetters(store, index, prefix);
			saveWrongLetters(store, index, prefix);
			// With no word lengths an empty string is stored, and load treats it as absent.
			if (wordLengths != null)
			{
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < wordLengths.length; i++)
				{
					if (i != 0)
					  buf.append(",");
					buf.append(wordLengths[i]);
				}
				store.putString(prefix + ".wordLengths", buf.toString());
			}
			else
				store.putString(prefix + ".wordLengths", "");
		}
		else if (type == PuzzleType.WORD_PUZZLE
				|| type == PuzzleType.NUMBER_PUZZLE)
		{
			store.putString(prefix + ".word", word);
			store.setInt(prefix + ".placedAt", placedAt == null ? -1 : placedAt.index);
			store.setInt(prefix + ".placedOn", placedOn == null ? -1 : placedOn.index);
			store.setBoolean(prefix + ".markedAsWrong", markedAsWrong);
			store.setBoolean(prefix + ".validated", validated);
			saveGivenLetters(store, index, prefix);
		}
		else
		{
			// Any other type, such as word search, stores only length and its done, given and
			// reversed flags.
			store.setInt(prefix + ".length", squares.length);
			store.setBoolean(prefix + ".done", done);
			store.setBoolean(prefix + ".given", given);
			store.setBoolean(prefix + ".reversed", reversed);
		}
		if(flush)
		  store.commit();
	}

  /**
   * Writes only the progress keys (given letters, wrong letters and validated) whatever the puzzle
   * type, using the same key prefix as saveTo.
   */
  public void saveProgress(PreferenceStore store,  boolean flush)
  {
    String prefix = puzzle.getGame().getPrefix() + "gridWord." + index;
    saveGivenLetters(store, index, prefix);
    saveWrongLetters(store, index, prefix);
    store.setBoolean(prefix + ".validated", validated);
    if(flush)
      store.commit();
  }

	/**
	 * The string is written under prefix + ".givenLetters", so the key comes from prefix alone.
	 */
	public void saveGivenLetters(PreferenceStore store, int index, String prefix)
	{
		boolean found = false;
		for (int i = 0; i < squares.length; i++)
		{
			if (squares[i].isGivenToUser())
			{
				found = true;
				break;
			}
		}
		if (found)
		{
			char[] charArray = new char[squares.length];
			for (int i = 0; i < squares.length; i++)
			  charArray[i] = squares[i].isGivenToUser() ? '1' : '0';
			store.putString(prefix + ".givenLetters", new String(charArray));
		}
		else
			store.putString(prefix + ".givenLetters", "");
	}

	public void saveWrongLetters(PreferenceStore store, int index, String prefix)
	{
		boolean found = false;
		for (int i = 0; i < squares.length; i++)
		{
			if (squares[i].isWrong())
			{
				found = true;
				break;
			}
		}
		if (found)
		{
			char[] charArray = new char[squares.length];
			for (int i = 0; i < squares.length; i++)
			  charArray[i] = squares[i].isWrong() ? '1' : '0';
			store.putString(prefix + ".wrongLetters", new String(charArray));
		}
		else
			store.putString(prefix + ".wrongLetters", "");
	}

	/**
	 * Layout fields are written unless mode is STATE, and progress fields unless mode is GAME. A
	 * GAME stream is what deserialize reads and a STATE stream is what readProgress reads.
	 * Coordinates, clue number, arrow position and index are narrowed to a byte, so they must fit
	 * in a byte.
	 */
	public void serialize(DataBuffer os, PuzzleType type, GameMode mode)
	{
		length = squares.length;
		if (mode != GameMode.STATE)
		{
			os.writeByte((byte) x);
			os.writeByte((byte) y);
			os.writeByte((byte) orientation.ordinal());
			os.writeInt(wordIndex);
			if (type != PuzzleType.NUMBER_PUZZLE)
			{
			  os.writeString(wikiLink);
			  os.writeString(wikiLinkInfo);
			}
		}
		if (type == PuzzleType.CODEWORD || type == PuzzleType.JIGSAW)
		{
			if (mode != GameMode.STATE)
				os.writeString(word);
		}
		else if (type == PuzzleType.CROSSWORD)
		{
			if (mode != GameMode.STATE)
			{
				os.writeString(word);
				os.writeByte((byte) wordType);
				os.writeByte((byte) wordKind);
				os.writeString(clue==null?"":clue);
				os.writeByte((byte) clueNumber);
				os.writeByte((byte) arrowClueX);
				os.writeByte((byte) arrowClueY);
				os.writeByte((byte) multiWordIndex);
				if(serializePartialNames)
				  os.writeBoolean(partialNameInClue);
			}
			if(mode!=GameMode.GAME)
			{
				os.writeBoolean(validated);
				os.writeBoolean(checked);
				writeGivenLetters(os);
				writeWrongLetters(os);
				writeUserLetters(os);
			}
			if (mode != GameMode.STATE)
			{
				if (wordLengths != null)
				{
					os.writeBoolean(true);
					StringBuffer buf = new StringBuffer();
					for (int i = 0; i < wordLengths.length; i++)
					{
						if (i != 0)
							buf.append(",");
						buf.append(wordLengths[i]);
					}
					os.writeString(buf.toString());
				}
				else
					os.writeBoolean(false);
			}
		}
		else if (type == PuzzleType.WORD_PUZZLE 
				|| type == PuzzleType.NUMBER_PUZZLE)
		{
			if (mode != GameMode.STATE)
				os.writeString(word);
			if(mode!=GameMode.GAME)
			{
				os.writeByte((byte) (placedAt == null ? -1 : placedAt.index));
				os.writeByte((byte) (placedOn == null ? -1 : placedOn.index));
				os.writeBoolean(markedAsWrong);
			}
			// Word and number puzzles write validated and given letters in every mode, unlike
			// crosswords.
			os.writeBoolean(validated);
			writeGivenLetters(os);
		}
		else
		{
			if (mode != GameMode.STATE)
			{
				os.writeByte((byte) squares.length);
				os.writeBoolean(reversed);
			}
			if(mode!=GameMode.GAME)
			{
				os.writeBoolean(done);
				os.writeBoolean(given);
			}
		}
		// Trailing null string and two zero ints; deserialize and readProgress each read and
		// discard three matching values.
		os.writeString(null);
		os.writeInt(0);
		os.writeInt(0);
	}

	/**
	 * Example: rawClue "a <I>bc</I> d". The tags are found at 2 and 7, and the offsets recorded
	 * are 2 and 7-3=4. The clue becomes "a bc d" and italicStarts becomes [2,4]. An odd number of
	 * tags, such as an unclosed <I>, leaves both rawClue and italicStarts unchanged.
	 */
	public void parseItalics()
	{
		int offset = rawClue.indexOf("<I>");
		if (offset == -1)
			return;
		// removed counts the tag characters stripped before the current tag
		int last = 0, count = 0, removed = 0;
		ArrayList<Integer> list = new ArrayList(20);
		StringBuilder sb = new StringBuilder();
		while (offset != -1)
		{
			boolean italicStart = (count % 2 == 0);
			count++;
			list.add(offset - removed);
			// Subtracting removed maps each tag position to its index in the stripped text: "<I>"
			// removes 3 characters and "</I>" removes 4.
			removed += italicStart ? 3 : 4;
			if (offset - last > 0)
			  sb.append(rawClue, last, offset);
			last = offset + (italicStart ? 3 : 4);
			if (italicStart)
				offset = rawClue.indexOf("</I>", last);
			else
				offset = rawClue.indexOf("<I>", last);
		}
		if (count % 2 == 0)
		{
			sb.append(rawClue, last, rawClue.length());
			italicStarts = new int[count];
			for (int i = 0; i < count; i++)
			{
				italicStarts[i] = list.get(i);
			}
			rawClue = sb.toString();
		}
	}

	/**
	 * Reads back the keys that saveTo writes for the same type and index. Given and wrong letters
	 * stay as strings until applyGivenLetters or applyWrongLetters runs on the squares.
	 */
	public void load(PreferenceStore store, int index, PuzzleType type)
	{
		String prefix = puzzle.getGame().getPrefix() + "gridWord." + index;
		this.index = index;
		x = store.getIntOrDefault(prefix + ".x", -1);
		y = store.getIntOrDefault(prefix + ".y", -1);
		orientation = Orientation.values()[store.getIntOrDefault(prefix + ".orientation", -1)];
		wordIndex = store.getIntOrDefault(prefix + ".wordIndex", -1);

		if (type != PuzzleType.NUMBER_PUZZLE)
		{
			wikiLink = store.getString(prefix + ".wikiLink", "");
			wikiLinkInfo = store.getString(prefix + ".wikiLinkInfo", "");
		}
		if (type == PuzzleType.CODEWORD || type == PuzzleType.JIGSAW)
		{
			setWord(store.getString(prefix + ".word", null));
			length = word.length();
		}
		else if (type == PuzzleType.CROSSWORD)
		{
			setWord(store.getString(prefix + ".word", null));
			length = word.length();
			clue = store.getString(prefix + ".clue", null);
			rawClue = clue;
			clueNumber = store.getIntOrDefault(prefix + ".clueNumber", -1);
			arrowClueX = store.getIntOrDefault(prefix + ".arrowGridClueX", -1);
			arrowClueY = store.getIntOrDefault(prefix + ".arrowGridClueY", -1);
			validated = store.getBoolean(prefix + ".validated", false);
			multiWordIndex = store.getIntOrDefault(prefix + ".wordIndexInMultiWord", -1);
			wordType = store.getIntOrDefault(prefix + ".thingType", -1);
			// A missing kind falls back to the character code of 'b'.
			wordKind = store.getIntOrDefault(prefix + ".kind", 'b');
			givenLetters = store.getString(prefix + ".givenLetters", null);
			if (givenLetters != null && givenLetters.length() == 0)
				givenLetters = null;
			wrongLetters = store.getString(prefix + ".wrongLetters", null);
			if (wrongLetters != null && wrongLetters.length() == 0)
				wrongLetters = null;
			String wordLengthString = store.getString(prefix + ".wordLengths", null);
			if (wordLengthString != null && wordLengthString.length() > 0)
			{
				String[] lengths = wordLengthString.split(",");
				wordLengths = new int[lengths.length];
				for (int i = 0; i < lengths.length; i++)
				{
					wordLengths[i] = Integer.parseInt(lengths[i]);
				}
			}
			parseItalics();
		}
		else if (type == PuzzleType.WORD_PUZZLE
				|| type == PuzzleType.NUMBER_PUZZLE)
		{
			setWord(store.getString(prefix + ".word", null));
			length = word.length();
			placedAtIndex = store.getIntOrDefault(prefix + ".placedAt", -1);
			placedOnIndex = store.getIntOrDefault(prefix + ".placedOn", -1);
			validated = store.getBoolean(prefix + ".validated", false);
			givenLetters = store.getString(prefix + ".givenLetters", null);
			markedAsWrong = store.getBoolean(prefix + ".markedAsWrong", false);
			if (givenLetters.length() == 0)
				givenLetters = null;
		}
		else
		{
			length = store.getIntOrDefault(prefix + ".length", -1);
			done = store.getBoolean(prefix + ".done", false);
			given = store.getBoolean(prefix + ".given", false);
			reversed = store.getBoolean(prefix + ".reversed", false);
		}
	}

	/**
	 * Reads fields in the order that serialize writes them in GAME mode, layout only, then
	 * discards the three trailing values.
	 */
	public void deserialize(DataBuffer is, int index, PuzzleType type)
	{
		this.index = index;
		x = is.readByte();
		y = is.readByte();
		this.orientation = Orientation.values()[is.readByte()];
		wordIndex = is.readInt();
		if (type != PuzzleType.NUMBER_PUZZLE)
		{
		  wikiLink = is.readString();
		  wikiLinkInfo=is.readString();
		}
		if (type == PuzzleType.CODEWORD || type == PuzzleType.JIGSAW)
		{
			setWord(is.readString());
			length = word.length();
		}
		else if (type == PuzzleType.CROSSWORD)
		{
			setWord(is.readString());
			length=word.length();
			wordType = is.readByte();
			wordKind = is.readByte();
			clue = is.readString();
			rawClue = clue;
			clueNumber = is.readByte();
			arrowClueX = is.readByte();
			arrowClueY = is.readByte();
			multiWordIndex = is.readByte();
			if(serializePartialNames)
			  partialNameInClue = is.readBoolean();
			if (is.readBoolean())
			{
				String wordLengthString = is.readString();
				if (wordLengthString != null && wordLengthString.length() > 0)
				{
					String[] lengths = wordLengthString.split(",");
					wordLengths = new int[lengths.length];
					for (int i = 0; i < lengths.length; i++)
					{
						wordLengths[i] = Integer.parseInt(lengths[i]);
					}
				}
			}
			parseItalics();
		}
		else if (type == PuzzleType.WORD_PUZZLE
				|| type == PuzzleType.NUMBER_PUZZLE)
		{
			setWord(is.readString());
			length = word.length();
			// A GAME stream carries no placement, so both indexes start as none.
			placedAtIndex = -1;
			placedOnIndex = -1;
			validated = is.readBoolean();
			givenLetters = is.readString();
			if (givenLetters.length() == 0)
				givenLetters = null;
		}
		else
		{
			length = is.readByte();
			reversed = is.readBoolean();
		}
		is.readString();
		is.readInt();
		is.readInt();
	}

	/**
	 * Only sets flags on squares and never clears them. squares needs at least as many entries as
	 * the string has characters.
	 */
	public void applyGivenLetters()
	{
		if (givenLetters != null && givenLetters.length() > 0)
		{
			for (int i = 0; i < givenLetters.length(); i++)
			{
				if (givenLetters.charAt(i) == '1')
					squares[i].setGivenToUser(true);
			}
		}
	}

	public void applyWrongLetters()
	{
		if (wrongLetters != null && wrongLetters.length() > 0)
		{
			for (int i = 0; i < wrongLetters.length(); i++)
			{
				if (wrongLetters.charAt(i) == '1')
					squares[i].setWrong(true);
			}
		}
	}

	/**
	 * Reads the fields that serialize writes in STATE mode. Crossword progress is applied to the
	 * squares at once, while word puzzles keep givenLetters only as a string.
	 */
	public void readProgress(DataBuffer is, PuzzleType type, Alphabet alphabet)
    {
	  if (type == PuzzleType.CROSSWORD)
      {
        validated = is.readBoolean();
        checked = is.readBoolean();
        givenLetters = is.readString();
        applyGivenLetters();
        wrongLetters = is.readString();
        applyWrongLetters();
        String userLetters = is.readString();
        applyUserLetters(userLetters, alphabet);
      }
      else if (type == PuzzleType.WORD_PUZZLE || type==PuzzleType.NUMBER_PUZZLE)
      {
        placedAtIndex = is.readByte();
        placedOnIndex = is.readByte();
        markedAsWrong=is.readBoolean();
        validated = is.readBoolean();
        givenLetters = is.readString();
        if (givenLetters.length() == 0)
          givenLetters = null;
      }
      else if (type == PuzzleType.WORD_SEARCH)
      {
        done = is.readBoolean();
        given = is.readBoolean();
      }
      is.readString();
      is.readInt();
      is.readInt();
    }

	/**
	 * Each non-space character is lower-cased, through the dictionary when there is one, then
	 * looked up in alphabet. The resulting index and the character go to the square; squares
	 * marked with a space keep their current letter.
	 */
	public void applyUserLetters(String userLetters, Alphabet alphabet)
	{
		if (userLetters != null && userLetters.length() > 0)
		{
			for (int i = 0; i < userLetters.length(); i++)
			{
				char ch = userLetters.charAt(i);
				if (ch != ' ')
				{
					int index = alphabet.indexOf(dictionary != null ? dictionary
							.toLowerChar(ch) : Character.toLowerCase(ch));
					squares[i].setUserLetter(index, ch);
				}
			}
		}
	}

	/**
	 * Needs a dictionary, since the key form is always computed from the new value.
	 */
	public void setWord(String value)
	{
		word = value;
		wordKey=dictionary.applyCase(value);
	}
	
	public String getWord(boolean key)
	{
	  return key ? wordKey : word;
	}

	/**
	 * Shows the text from wordBytes when it is set, otherwise the word.
	 */
	public String toString()
	{
		return "GridWord [x=" + x + ", y=" + y + ", word="
				+ (wordBytes != null ? new String(wordBytes) : (word!=null?word:"null")) + ", wordIndex=" + wordIndex + ", orientation="
				+ orientation + ", wordType=" + wordType + ", wordKind=" + wordKind + ", wordLengths="
				+ Arrays.toString(wordLengths) + ", wordIndexInMultiWord=" + multiWordIndex
				+ ", partialNameInClue=" + partialNameInClue+"]";
	}
  
}
