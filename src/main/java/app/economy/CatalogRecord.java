package app.economy;

/**
 * One achievement and its progress; 10000 means it is complete.
 */
public class CatalogRecord {

    public String id;

    public int progress;

    public CatalogRecord(String id, int progress) {
        this.id = id;
        this.progress = progress;
    }
}
