package app.economy;

import app.catalog.AppInfo;

/**
 * A quiz pack (pack source "QZ"): a record per interface language and the genres it covers. Like
 * TrackEntry it reads nothing from its pack-list row, so its genres stay empty.
 */
public class SaveFile extends RecordSetBase {

    /**
     * The genre filter of the pack shop, set while the shop sorts its packs.
     */
    public static boolean[] activeFilter;

    private int[] genres = new int[0];

    public int[] getSelectedIds() {
        return genres;
    }

    /**
     * The pack's picture in the shop grid, in one of three sizes (1 tablet, 2 phone, 3 small
     * phone).
     */
    public String getLabel(int variant) {
        return "packs/" + getProductId() + "_" + variant + ".png";
    }

    @Override
    public void populate(AppInfo appInfo, String[] fields, String[] line, int tier) {

    }
}
