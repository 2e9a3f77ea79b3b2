/*
 * Bundles default colours, white primary and black secondary, with a bold font style, as
 * per-instance public fields.
 */
package app.catalog;

import app.core.ColorPalette;
import app.graphics.Color;
import app.graphics.FontStyle;

// Holds default style values
public class StyleDefaults {
  public Color primaryFont = ColorPalette.colorWhite;
  public Color secondaryFont = ColorPalette.colorBlack;
  public FontStyle fontStyle = FontStyle.BOLD;
}
