/*
 * Puzzle types; SearchCriteria sets its puzzleType to CROSSWORD by default.
 */
package app.lists;

public enum PuzzleKind {
   CROSSWORD,
   ANAGRAM,
   CODEWORD,
   CRYPTIC,
   CLUE;
}
