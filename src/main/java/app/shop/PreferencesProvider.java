package app.shop;

/**
 * Settings that can describe the game they set up, as one line of text.
 */
public interface PreferencesProvider {

   String getDescription();
}
