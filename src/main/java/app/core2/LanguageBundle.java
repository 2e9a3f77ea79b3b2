/*
 * Keeps one locale, the device default until setLanguage replaces it, and formats dates in that
 * locale's medium style.
 */
package app.core2;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates in the selected UI language.
 */
public class LanguageBundle {
    private Locale locale = Locale.getDefault();

    public void setLanguage( String language ) {
        // Only a language is given, so the new locale has no country part.
        locale = new Locale(language);
    }

    public String formatDate( Date date ) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(date);
    }
}
