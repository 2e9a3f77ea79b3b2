package app.keyboard2;

import app.core.StringIds;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One language: its letters, their frequency order and byte codes, letter case and the small
 * grammar rules that clue text needs. This base class is English; every other language overrides
 * what differs. The word data stores each letter as one byte in charset().
 */
public class Dictionary {
   /**
    * When true, languages with accented letters keep only the 26 plain letters.
    */
   protected boolean useAscii = false;

   private Alphabet alphabetTable;
   private final LanguageSettings settings = new LanguageSettings(true, false, null);

   public String getLanguageCode() { return "en"; }
   public String getDisplayName() { return "English"; }
   public int getNameResId() { return StringIds.languageEnglish; }
   public int languageId() { return 1; }
   public boolean acceptsCategory(int category) { return true; }
   public String charset() { return "ISO-8859-1"; }
   /**
    * The language whose dictionary serves when this one has none, or null.
    */
   public String fallbackCode() { return "en"; }
   /** Where this language's files sit, relative to the dictionary folder: its code. */
   public String getPath() { return getLanguageCode(); }

   /* Letters */
   public String alphabet() { return "abcdefghijklmnopqrstuvwxyz"; }
   public String upperAlphabet() { return upperCaseText(alphabet()); }
   public String getSecondaryLetters() { return alphabet(); }
   public String lowerFrequencyOrder() { return "etaoinshrdlcumwfgypbvkjxqz"; }
   /**
    * Capitals in frequency order; they are also the letters of the keyboard.
    */
   public String getLetters() { return upperCaseText(lowerFrequencyOrder()); }
   public char[] frequencyChars() { return lowerFrequencyOrder().toCharArray(); }
   /**
    * The charset byte of each letter of lowerFrequencyOrder.
    */
   public byte[] byteMap() { return encode(lowerFrequencyOrder()); }
   /**
    * The position in alphabet() of each letter of lowerFrequencyOrder.
    */
   public byte[] ranks() {
      String order = lowerFrequencyOrder();
      byte[] result = new byte[order.length()];
      for (int i = 0; i < result.length; i++)
         result[i] = (byte) alphabet().indexOf(order.charAt(i));
      return result;
   }
   /**
    * A weight per letter of alphabet(), by its place in lowerFrequencyOrder: 255 for the most
    * frequent letter, falling evenly to the rarest. The code fill weighs crossings with it.
    */
   public byte[] getLetterMap(String code) {
      String order = lowerFrequencyOrder();
      String letters = alphabet();
      byte[] map = new byte[letters.length()];
      for (int i = 0; i < map.length; i++) {
         int rank = order.indexOf(letters.charAt(i));
         map[i] = (byte) (rank < 0 ? 0 : 255 - rank * 255 / order.length());
      }
      return map;
   }
   /**
    * True when every letter has a frequency rank, so that getLetterMap covers the alphabet.
    */
   public boolean isReady() { return lowerFrequencyOrder().length() == alphabet().length(); }
   public char[] rareLetters() { return new char[] { 'j', 'q', 'x', 'z' }; }
   public String extraLetters() { return ""; }
   /**
    * Word-count thresholds of the nine frequency levels.
    */
   public int[] frequencyLimits() { return new int[] { 500, 1000, 2000, 4000, 7000, 10000, 15000, 20000, 30000 }; }
   public int getRowCount() { return 0; }
   public boolean hasCaseVariants() { return true; }
   public boolean isLayoutChar(char c) { return alphabet().indexOf(Character.toLowerCase(c)) >= 0; }
   public boolean usesSpecialSort() { return true; }
   public boolean supportsCompounds() { return false; }
   public boolean usesWordBreaks() { return false; }
   /**
    * Where a long word may be split for display; languages without word breaks take the cursor.
    */
   public int findWordBreak(String word, int cursor) { return cursor; }
   public boolean isCombiningMark(int ch) { return false; }
   public boolean isSpaced() { return true; }
   /** The script of the letters: 2 Cyrillic, 3 Greek, 1 any other. */
   public int getScript() { return 1; }
   public boolean supportsInput() { return false; }

   /** The letters of alphabet() with their positions. */
   public Alphabet getAlphabet() {
      if (alphabetTable == null) alphabetTable = new Alphabet(alphabet().toCharArray());
      return alphabetTable;
   }

   /** The letters of alphabet() in a new list, which a keypad may extend with keys of its own. */
   public ArrayList<Character> getLetterList() {
      ArrayList<Character> letters = new ArrayList<Character>();
      for (char letter : alphabet().toCharArray()) letters.add(letter);
      return letters;
   }

   /* Case */
   public char toUpperChar(char c) { return Character.toUpperCase(c); }
   public char toLowerChar(char c) { return Character.toLowerCase(c); }
   public String upperCaseText(String str) { return str.toUpperCase(Locale.ROOT); }
   public String toLowerString(String str) {
      char[] letters = str.toCharArray();
      for (int i = 0; i < letters.length; i++)
         letters[i] = toLowerChar(letters[i]);
      return new String(letters);
   }
   /**
    * Text typed by the user in the case the word data holds.
    */
   public String applyCase(String text) { return text == null ? null : toLowerString(text); }

   /* Grammar */
   public String applyFeminine(String base, boolean feminine) { return base; }
   /**
    * Joins a place name and a noun, e.g. "Berlin" and "wall" give "Berlin wall". Either may be null.
    */
   public void appendName(StringBuilder buffer, String base, String addon, int kind, boolean male) {
      if (base != null) buffer.append(base);
      if (base != null && addon != null) buffer.append(' ');
      if (addon != null) buffer.append(addon);
   }
   /**
    * "addon of base", e.g. "port of Rome".
    */
   public void appendTitled(StringBuilder buffer, String base, String addon) {
      buffer.append(addon);
      buffer.append(" of ");
      buffer.append(base);
   }
   public String translate(String text) { return text; }
   /**
    * What goes before a record name shown in another language's list; none in English.
    */
   public String getPrefix(String code) { return ""; }

   public LanguageSettings getSettings() { return settings; }

   /* Codec */
   public byte[] encode(String text) {
      if (text == null) return null;
      try {
         return text.getBytes(charset());
      } catch (UnsupportedEncodingException e) {
         return text.getBytes();
      }
   }
   public String decode(byte[] data) { return decode(data, 0, data.length); }
   public String decode(byte[] data, int offset, int length) {
      try {
         return new String(data, offset, length, charset());
      } catch (UnsupportedEncodingException e) {
         return new String(data, offset, length);
      }
   }
   /**
    * Compares two runs of letter bytes in this language's order; 0 when they hold the same word.
    */
   public int compareLetters(byte[] a, int aOffset, int aLength, byte[] b, int bOffset, int bLength) {
      return decode(a, aOffset, aLength).compareTo(decode(b, bOffset, bLength));
   }
   /**
    * Decodes a word whose exception page gives, per letter, a replacement byte (0 keeps the
    * letter, and a null page keeps them all); with upper set the first letter is made a capital.
    */
   public String decodeMapped(byte[] data, int offset, int length, byte[] page, boolean upper) {
      byte[] word = new byte[length];
      for (int i = 0; i < length; i++)
         word[i] = (page != null && i < page.length && page[i] != 0) ? page[i] : data[offset + i];
      String text = decode(word, 0, length);
      if (upper && text.length() > 0) text = toUpperChar(text.charAt(0)) + text.substring(1);
      return text;
   }
   /**
    * Whether words flagged as foreign in this variant of the word data count as primary: the
    * index keeps out words flagged 1 when true and 2 when false.
    */
   public boolean isValidLevel(int variant) { return variant == 0; }
   /**
    * Orders two encoded words by the places of their letters in alphabet(), so accented letters
    * sort beside their base letter; a word sorts before the longer words it begins.
    */
   public int compareHashes(byte[] first, byte[] second) {
      String a = decode(first), b = decode(second);
      for (int i = 0; i < Math.min(a.length(), b.length()); i++) {
         int diff = alphabet().indexOf(a.charAt(i)) - alphabet().indexOf(b.charAt(i));
         if (diff != 0) return diff;
      }
      return a.length() - b.length();
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof Dictionary && ((Dictionary) other).getLanguageCode().equals(getLanguageCode());
   }

   @Override
   public int hashCode() { return getLanguageCode().hashCode(); }
}
