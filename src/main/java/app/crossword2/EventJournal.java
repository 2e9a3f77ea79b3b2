package app.crossword2;

import app.graphics.Color;

/**
 * Colours the crossword grid draws with, set by CrosswordGridView when it is built.
 */
public class EventJournal {

   public static Color highlightColor;

   public static Color wrongLetterColor;

   public static Color currentCellColor;
}
