package app.keyboard2;

/**
 * How many clue records of one kind a word shows by default.
 */
public class Limits {
   public static int defaultLimit = 3;
}
