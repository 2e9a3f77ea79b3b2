/*
 * Gives the keyboard an Armenian dictionary: a fixed letter string, a language code, a display
 * name and a character range test. It rejects every category and reports no case variants.
 */
package app.keyboard2;

import app.core.StringIds;

public class ArmenianLayout extends Dictionary {
  @Override
  public boolean acceptsCategory(int cp) {
    return false;
  }

  @Override
  public String getLetters() {
    return "\u0531\u0548\u0546\u053b\u0550\u0535\u053f\u054d\u0552\u053c\u054f\u0544\u0534\u0545\u054e\u0533\u0532\u0539\u0542\u054a\u0540\u0554\u054c\u0536\u0547\u0551\u053d\u054b\u053e\u0556\u0549\u0553\u0541\u0543\u0555\u053a";
  }

  @Override
  public int getNameResId() {
    return StringIds.languageArmenian;
  }

  @Override
  public boolean isLayoutChar(char c) {
    // The bounds are inclusive on the UTF-16 code unit, so 0x0530 and 0x058F pass while 0x052F and
    // 0x0590 fail.
    return ((int) c >= 0x0530 && ((int) c <= 0x058F));
  }

  @Override
  public boolean hasCaseVariants() {
    return false;
  }

  @Override
  public int getRowCount() {
    return 11;
  }

  @Override
  public int languageId() {
    return 43;
  }

  @Override
  public String getLanguageCode() {
    return "hy";
  }

  @Override
  public String getDisplayName() {
    return "հայերեն";
  }
}
