package app.clues;

/**
 * A record listed at level 2 of a dictionary entry, shown with two captions.
 */
public interface SubItem {

    public String getFirstLabel();

    public String getSecondLabel();
}
