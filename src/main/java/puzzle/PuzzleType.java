/*
 * Lists six puzzle kinds as plain constants with no fields or methods.
 */
package puzzle;

public enum PuzzleType
{
   CODEWORD,
   WORD_SEARCH,
   WORD_PUZZLE,
   NUMBER_PUZZLE,
   CROSSWORD,
   JIGSAW;
}
