package app.keyboard2;

/**
 * Languages written in Cyrillic: one byte per letter in ISO-8859-5.
 */
abstract class CyrillicLanguageBase extends Dictionary {
   @Override
   public String charset() { return "ISO-8859-5"; }

   @Override
   public String extraLetters() { return ""; }

   @Override
   public int getScript() { return 2; }
}
