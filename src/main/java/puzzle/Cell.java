/*
 * Models one grid square: its coordinates, square type, the answer's index and letter, the letter
 * the player chose, and the horizontal and vertical words that cross it. A square can also carry
 * the arrows for up to two clue words. addWordLink turns the square into a CLUE square and keeps
 * those two slots ordered by where each word starts. detachWord empties a slot and turns the
 * square BLACK once both slots are empty. Transient fields such as state, letterOptions,
 * dictionary and wrong are not kept by Java serialization and must be set again after it.
 */
package puzzle;

import java.io.Serializable;

import app.keyboard2.Dictionary;

public class Cell implements Serializable {

	public int x, y;
	private transient byte state;
	private char letter;
	private String actualLetter;
	private boolean selected;
	/**
	 * -1 means no answer index, while clear sets it to 0.
	 */
	private int answerIndex = -1;
	/**
	 * -1 means the player has chosen no letter, and setUserLetter(-1, ...) also nulls
	 * userSelectedLetter.
	 */
	private int userLetterIndex = -1;
	private int clueNumber;
	private String userSelectedLetter;
	public CellState gridType;
	private GridWord horizontalWord;
	private GridWord verticalWord;
	/**
	 * When this is non-null, setUserLetter takes the option string at the chosen index instead of
	 * upper-casing the typed character.
	 */
	private transient String[] letterOptions;
	private boolean givenToUser;
	private boolean valid;
	private transient boolean wrong;
	public transient boolean flagged;
	// marks cells reached by the generator's connectivity walk
	public transient boolean visited;
	//each cell can be linked to two words with clues and arrows
	private GridWord firstQueued;
	private GridWord secondQueued;
	private transient Dictionary dictionary;

	public Cell(int x, int y, CellState gridSquareType, Dictionary dictionary)
	{
		super();
		this.x=x;
		this.y=y;
		gridType=gridSquareType;
		this.dictionary=dictionary;
	}

	/**
	 * Besides filling the slot, this records this square's coordinates on the word as the position
	 * of its arrow clue.
	 */
	private void attachFirst(GridWord word)
	{
		firstQueued=word;
		word.arrowClueX=x;
		word.arrowClueY=y;
	}

	private void attachSecond(GridWord word)
	{
		secondQueued=word;
		word.arrowClueX=x;
		word.arrowClueY=y;
	}

	/**
	 * With no letterOptions, typing 'a' at index 0 stores the dictionary's upper-case form of 'a'
	 * as a one-character string. Both paths with a real index need either letterOptions or
	 * dictionary to be non-null.
	 */
	public void setUserLetter(int index, char ch)
	{
		userLetterIndex=index;
		if(index==-1)
			userSelectedLetter=null;
		else
		{
			if(letterOptions!=null)
				userSelectedLetter=letterOptions[index];
			else
				userSelectedLetter=new StringBuffer().append(dictionary.toUpperChar(ch)).toString();
		}
	}
  
	/**
	 * Counts as given if the letter was revealed directly or if either crossing word has been
	 * validated.
	 */
	public boolean isGivenInAnyWord()
	{
		if(givenToUser)
			return true;
		if(horizontalWord!=null && horizontalWord.validated)
			return true;
		if(verticalWord!=null && verticalWord.validated)
			return true;
		return false;
	}

	/**
	 * If the word sits in the first slot, the second word moves up into it. The word's arrow
	 * coordinates are reset to -1 even when it was in neither slot.
	 */
	public void detachWord(GridWord word)
	{
		if(secondQueued==word)
			secondQueued=null;
		else if(firstQueued==word)
		{
			firstQueued=secondQueued;
			secondQueued=null;
		}
		word.arrowClueX=-1;
		word.arrowClueY=-1;
		if(firstQueued==null && secondQueued==null)
			gridType=CellState.BLACK;
	}

	final public void setFullState(int answerIndex, byte state, char ch, String letter)
	{
		this.answerIndex=answerIndex;
		this.state=state;
		this.letter=ch;
		actualLetter=letter;
	}

	final public void setIndexAndState(int answerIndex, byte state)
	{
		this.answerIndex=answerIndex;
		this.state=state;
	}

	/**
	 * Example: firstQueued starts at (3,2) and the new word starts at (1,2). Both are in row 2 and
	 * 1 < 3, so the new word takes the first slot and the old one moves to second. Only two slots
	 * exist, so any word moved or added into the second slot replaces whatever was there.
	 */
	public void addWordLink(GridWord word)
	{
		gridType=CellState.CLUE;
		if(firstQueued!=null && firstQueued!=word)
		{
			if(word.y<firstQueued.y || (word.y==firstQueued.y && word.x<firstQueued.x))
			{
				attachSecond(firstQueued);
				attachFirst(word);
			}
			else
				attachSecond(word);
		}
		else
			attachFirst(word);
	}

	/**
	 * Resets the answer data and the crossing words, but leaves the player's letter, the given
	 * flag and both clue-word slots as they are.
	 */
	public void clear()
	{
		gridType=CellState.EMPTY;
		answerIndex=0;
		state=0;
		letter=0;
		actualLetter=null;
		horizontalWord=null;
		verticalWord=null;
	}

	/**
	 * Revealing a square copies the answer index and letter into the player's letter unless they
	 * already match. Passing false keeps the player's letter.
	 */
	final public void setGivenToUser(boolean number)
	{
		givenToUser=number;
		if(givenToUser==true && userLetterIndex!=answerIndex)
			setUserLetter(answerIndex, letter);
	}

	final public void setVerticalWord(GridWord wordOrNull)
	{
		verticalWord=wordOrNull;
	}

	public byte getState()
	{
		return this.state;
	}

	final public char getLetter()
	{
		return this.letter;
	}

	final public String getActualLetter()
	{
		return this.actualLetter;
	}

	public int getAnswerIndex()
	{
		return this.answerIndex;
	}

	public GridWord getFirstQueued()
	{
		return this.firstQueued;
	}

	public GridWord getSecondQueued()
	{
		return this.secondQueued;
	}

	final public int getClueNumber()
	{
		return this.clueNumber;
	}

	final public GridWord getHorizontalWord()
	{
		return this.horizontalWord;
	}

	final public String getUserSelectedLetter()
	{
		return this.userSelectedLetter;
	}

	public int getUserLetterIndex()
	{
		return this.userLetterIndex;
	}

	final public GridWord getVerticalWord()
	{
		return this.verticalWord;
	}

	final public boolean isGivenToUser()
	{
		return this.givenToUser;
	}

	public boolean isWrong()
	{
		return this.wrong;
	}

	public void setState(byte state)
	{
		this.state=state;
	}

	@Override
	public String toString() {
		return "Cell [x=" + x + ", y=" + y + ", gridType=" + gridType
				+ ", actualLetterAsString=" + actualLetter + ", selected="
						+ selected + ", userLetterIndex=" + userLetterIndex + ", clueNumber="
						+ clueNumber + ", userSelectedLetterAsString=" + userSelectedLetter
						+ ", horizontalWord=" + horizontalWord + ", verticalWord="
						+ verticalWord + ", givenToUser=" + givenToUser + ", valid="
						+ valid + "]";
	}

	final public void setClueNumber(int clueNumber)
	{
		this.clueNumber = clueNumber;
	}

	final public void setHorizontalWord(GridWord horizontalWord)
	{
		this.horizontalWord = horizontalWord;
	}

	public void setWrong(boolean wrong)
	{
	  this.wrong = wrong;
	}

}
