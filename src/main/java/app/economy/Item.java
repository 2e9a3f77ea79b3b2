package app.economy;

/**
 * A listing of saved games: the games of one pack, or of the saved-games folder (lessonId 0). A
 * null saves array means nothing could be listed.
 */
public class Item {

    public SaveFileInfo[] saves;

    public int lessonId;

    public Item(SaveFileInfo[] saves, int lessonId) {
        this.saves = saves;
        this.lessonId = lessonId;
    }
}
