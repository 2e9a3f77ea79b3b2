/*
 * Shared integer codes for article kinds; GermanLanguage.appendName compares against kindTwo.
 */
package app.keyboard2;

public class ArticleKinds {
   public static int kindOne = 1;
   public static int kindTwo = 2;
   public static int kindThree = 3;
   public static int kindNine = 9;
}
