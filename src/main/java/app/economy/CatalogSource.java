/*
 * Loads catalog items from tab-separated rows, keeps one cached source per group code, and tracks
 * which items are available. getSource creates a source and registers it in both static
 * collections; special groups get a PackLoader. readItems parses rows into a new list through
 * addItem. setItems then adopts that list, indexes it, applies unlock codes queued by unlockAll
 * and links the items with linkItems. unlockSingle and refresh later maintain the visible lists,
 * which share item instances with items and itemsById. Item ids carry their group in the millions
 * digit: makeId writes it, and getGroupKey and unlockSingle read it back.
 */
package app.economy;

import app.catalog.AppInfo;
import app.catalog.CategoryChecks;
import app.catalog.GameCatalog;
import app.core.GlobalContext;
import app.core.Platform;
import app.iap.message.MessageType;
import app.iap.message.ProductBase;
import app.iap.message.ProductDescriptor;
import app.locale.LineReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class CatalogSource {

    /**
     * Sources keyed by group code string; entries are only ever added, by getSource.
     */
    protected static HashMap<String, CatalogSource> sourcesByKey = new HashMap<String, CatalogSource>();

    /**
     * The same sources in creation order, which is the order refreshAll visits them.
     */
    protected static ArrayList<CatalogSource> allSources = new ArrayList<CatalogSource>();

    protected ArrayList<ProductBase> items;

    /**
     * Available items; insertSorted keeps later additions ordered by product id.
     */
    protected ArrayList<ProductBase> visibleItems;

    /**
     * Separate lists exist only when the selected app has category 29. Otherwise standardItems is
     * null and premiumItems is the same list object as visibleItems. That is why several methods
     * compare the two references before adding or clearing.
     */
    protected ArrayList<ProductBase> standardItems;

    protected ArrayList<ProductBase> premiumItems;

    protected boolean ready;

    /**
     * Millions digit expected in this source's item ids, taken from groupIndex. It is -1 for
     * unmapped categories, so no non-negative id passes the group check in unlockSingle then.
     */
    protected int groupCode;

    protected HashMap<Integer, ProductBase> itemsById;

    protected AppInfo config;

    /**
     * Codes held by unlockAll until setItems runs: pendingAdded is applied with isPremium false,
     * pendingRemoved with isPremium true.
     */
    protected int[] pendingAdded;

    protected int[] pendingRemoved;

    protected CatalogSource(AppInfo cat) {
        this.groupCode = 999;
        this.itemsById = new HashMap<Integer, ProductBase>();
        this.visibleItems = new ArrayList<ProductBase>();
        this.config = cat;
        this.groupCode = groupIndex(cat.categoryId);
        // The split is decided by the globally selected app, not by cat.
        if (GameCatalog.getSelectedApp().categoryId == 29) {
            this.standardItems = new ArrayList<ProductBase>();
            this.premiumItems = new ArrayList<ProductBase>();
        } else {
            this.premiumItems = this.visibleItems;
        }
    }

    /**
     * Inserts before the first element with a larger product id, so equal ids land after existing
     * ones. When the item is not below the last id it is appended without scanning. Example: ids
     * [3, 7] plus 5 gives [3, 5, 7]; plus 9 is appended.
     */
    private void insertSorted(ArrayList<ProductBase> list, ProductBase item) {
        if (list.size() == 0) {
            list.add(item);
        } else if (item.getProductId() < ((ProductBase) list.get(list.size() - 1)).getProductId()) {
            for (int i = 0; i < list.size(); i++) {
                if (item.getProductId() < ((ProductBase) list.get(i)).getProductId()) {
                    list.add(i, item);
                    return;
                }
            }
            list.add(item);
        } else {
            list.add(item);
        }
    }

    /**
     * Returns the cached source for code or creates it on first request; the category of the
     * catalog found for code picks PackLoader or the base class.
     */
    public static CatalogSource getSource(String code) {
        CatalogSource src = (CatalogSource) sourcesByKey.get(code);
        if (src == null) {
            AppInfo cat = GameCatalog.findByCode(code);
            if (CategoryChecks.isSpecialGroup(cat.categoryId)) {
                src = new PackLoader(cat);
            } else {
                src = new CatalogSource(cat);
            }
            sourcesByKey.put(code, src);
            allSources.add(src);
        }
        return src;
    }

    /**
     * Maps an item id to its source through the millions digit, e.g. 2012304 gives 2 and key QZ.
     */
    public static CatalogSource getSourceFor(int code) {
        return getSource(getGroupKey(code));
    }

    /**
     * Delegates to unlockSingle on the source of the id's group and returns its result.
     */
    public static boolean unlockItem(int code, boolean isPremium) {
        CatalogSource src = getSourceFor(code);
        if (src != null) {
            return src.unlockSingle(code, isPremium);
        } else {
            return false;
        }
    }

    public static void refreshAll() {
        Iterator iterator = allSources.iterator();
        while (iterator.hasNext()) {
            CatalogSource src = (CatalogSource) iterator.next();
            src.refresh();
        }
    }

    public ProductBase findCatalogItem(int code) {
        // Grouped catalogs are looked up by the id rounded down to a multiple of ten: 1234567
        // looks up 1234560.
        if (this.config.grouped) {
            code = (code / 10) * 10;
        }
        return (ProductBase) this.itemsById.get(code);
    }

    // Links each item to its predecessor unless language, country or rank differ
    public void linkItems() {
        // Sorts by the natural order of ProductBase. Each parent is reset first, so a repeated
        // call rebuilds the links from scratch.
        Collections.sort(this.items);
        if (this.items.size() > 0) {
            ((ProductBase) this.items.get(0)).setParent(null);
        }
        for (int i = 1; i < this.items.size(); i++) {
            ProductBase item = (ProductBase) this.items.get(i);
            ProductBase prev = (ProductBase) this.items.get(i - 1);
            item.setParent(null);
            // A predecessor lacking a language or country never blocks linking, whatever the
            // current item holds.
            if (prev.getLanguage() != null && prev.getCountry() != null
                    && (!prev.getLanguage().equals(item.getLanguage())
                            || !prev.getCountry().equals(item.getCountry())
                            || prev.getRank() != item.getRank())) {
                continue;
            }
            item.setParent(prev);
        }
    }

    public ArrayList<ProductBase> readItems(LineReader reader, AppInfo cat, AppInfo parent) throws IOException {
        ArrayList<ProductBase> out = new ArrayList<ProductBase>();
        // The first line holds tab-separated column headers, which are passed to populate with
        // each row.
        String[] headers = reader.readLine().split("\t");
        String v = (String) GameCatalog.titleByLocale.get("packs_builtin");
        // unlockAll is 1 on APP_ENGINE or when the packs_builtin title is all; every row is then
        // marked selected regardless of its column.
        int unlockAll = GlobalContext.platform.getPlatform() != Platform.APP_ENGINE
                && (v == null || !v.equals("all")) ? 0 : 1;
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            if (line.length() != 0) {
                String[] cols = line.split("\t");
                // For MessageType.NONE the columns are: 0 id, 1 color, 2 abbreviation, 3 language,
                // 4 country, 5 product number, 6 tier, 7 gem discount, 8 multiplier, 9 display
                // name, 10 description, 11 item count. Other types use 0 id, 1 product number and
                // 2 display name.
                ProductBase item = (ProductBase) ProductDescriptor.create(this.config.messageType);
                item.setProductId(Integer.parseInt(cols[0]));
                int col = 1;
                if (this.config.messageType == MessageType.NONE) {
                    item.setAppColor(cols[1]);
                    item.setAppAbbreviation(cols[2]);
                    item.setLanguage(cols[3]);
                    item.setCountry(cols[4]);
                    col = 5;
                }
                int i = col + 1;
                item.setProductNumber(Integer.parseInt(cols[col]));
                if (this.config.messageType == MessageType.NONE) {
                    col = i + 1;
                    item.setTier(Integer.parseInt(cols[i]));
                    i = col + 1;
                    item.setGemDiscount(Integer.parseInt(cols[col]));
                    col = i + 1;
                    item.setMultiplier(Integer.parseInt(cols[i]));
                    i = col;
                }
                col = i + 1;
                item.setDisplayName(cols[i]);
                if (this.config.messageType == MessageType.NONE) {
                    i = col + 1;
                    item.setDescription(cols[col]);
                    col = i + 1;
                    item.setItemCount(Integer.parseInt(cols[i]));
                    i = col;
                    if (cat.categoryId == 33) {
                        i = col + 1;
                    }
                    item.setDifficulty(Integer.parseInt(cols[i]));
                    // Difficulty, ad price and the selected flag each take a two-column slot. With
                    // NONE, category 33 reads them from columns 13, 15 and 17 and other categories
                    // from 12, 14 and 16, and populate starts at 18. Other message types read ad
                    // price from column 3 or 4 and the flag from 5 or 6, and start populate at 7.
                    col += 2;
                }
                // Category 33 rows read each of the following values one column later
                i = col;
                if (cat.categoryId == 33) {
                    i = col + 1;
                }
                col += 2;
                int adPrice = Integer.parseInt(cols[i]);
                if (this.config.messageType == MessageType.TYPE_ONE) {
                    // TYPE_ONE prices pass through TierConfig.scaleRate before being stored.
                    adPrice = TierConfig.scaleRate(adPrice);
                }
                item.setAdPrice(adPrice);
                i = col;
                if (cat.categoryId == 33) {
                    i = col + 1;
                }
                col += 2;
                item.setSelected(unlockAll != 0 ? true : cols[i].equals("true"));
                item.populate(this.config, headers, cols, col);
                // A duplicate id is merged into the earlier item. New ids are indexed in itemsById
                // already here, before setItems adopts the list.
                addItem(item, out);
            }
        }
        return out;
    }

    public void setItems(ArrayList<ProductBase> items) {
        // Only the first non-null list is adopted; later calls leave the source unchanged.
        if (this.items == null && items != null) {
            this.items = items;
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                ProductBase item = (ProductBase) iterator.next();
                this.itemsById.put(Integer.valueOf(item.getProductId()), item);
                if (item.isAvailable()) {
                    this.visibleItems.add(item);
                    if (this.visibleItems != this.premiumItems) {
                        this.premiumItems.add(item);
                    }
                }
            }
            // Queued codes are applied only after every item is indexed, because unlockSingle
            // looks ids up in itemsById. Additions run before the premium set.
            if (this.pendingAdded != null) {
                unlockAll(this.pendingAdded, false);
                this.pendingAdded = null;
            }
            if (this.pendingRemoved != null) {
                unlockAll(this.pendingRemoved, true);
                this.pendingRemoved = null;
            }
            // Links are built last; sorting reorders items but not the visible lists filled above.
            linkItems();
        }
    }

    public boolean isLoaded() {
        return this.ready;
    }

    public void setLoaded(boolean loaded) {
        this.ready = loaded;
    }

    public void setPackName(String name) {
    }

    public ArrayList<ProductBase> getItems() {
        return this.items;
    }

    public ArrayList<ProductBase> getVisibleItems() {
        return this.visibleItems;
    }

    public boolean isItemAvailable(int code) {
        ProductBase item = (ProductBase) this.itemsById.get(Integer.valueOf(code));
        return item != null && item.isAvailable();
    }

    public boolean unlockSingle(int code, boolean isPremium) {
        // Rejects ids of another group, unknown ids and items already available. For example,
        // groupCode 2 turns away 1005000 because 1005000 / 1000000 is 1.
        if (code / 1000000 != this.groupCode) {
            return false;
        }
        ProductBase item = (ProductBase) this.itemsById.get(Integer.valueOf(code));
        if (item == null) {
            return false;
        }
        if (item.isAvailable()) {
            return false;
        }
        item.setAvailable(true);
        item.setVisible(isPremium);
        // With split lists the item goes to premiumItems or standardItems by isPremium; in every
        // case it is also inserted into visibleItems in id order.
        if (this.standardItems != null) {
            if (isPremium) {
                insertSorted(this.premiumItems, item);
            } else {
                insertSorted(this.standardItems, item);
            }
        }
        insertSorted(this.visibleItems, item);
        return true;
    }

    // Before the items are loaded the codes are kept and applied in setItems
    public boolean unlockAll(int[] codes, boolean isPremium) {
        // A second call of the same kind before loading replaces the earlier array; the array is
        // stored as given, not copied.
        if (this.items == null) {
            if (isPremium) {
                this.pendingRemoved = codes;
            } else {
                this.pendingAdded = codes;
            }
            return false;
        }
        int i = 0;
        while (i < codes.length) {
            unlockSingle(codes[i], isPremium);
            i++;
        }
        return true;
    }

    public void refresh() {
        if (this.items != null) {
            // Rebuilds the visible lists from items: an item stays visible only when its effective
            // ad price is 0, and the others are marked unavailable. standardItems is emptied and
            // not refilled.
            this.visibleItems.clear();
            if (this.premiumItems != this.visibleItems) {
                this.premiumItems.clear();
                this.standardItems.clear();
            }
            Iterator iterator = this.items.iterator();
            while (iterator.hasNext()) {
                ProductBase item = (ProductBase) iterator.next();
                if (item.getEffectiveAdPrice() == 0) {
                    this.visibleItems.add(item);
                    if (this.visibleItems != this.premiumItems) {
                        this.premiumItems.add(item);
                    }
                } else {
                    item.setAvailable(false);
                }
            }
        }
    }

    public static String getGroupKey(int code) {
        // Inverse of groupIndex on the millions digit; 3 and any other unmapped digit give null.
        switch (code / 1000000) {
            case 1:
                return "UC";
            case 2:
                return "QZ";
            case 4:
                return "WC";
            case 5:
                return "HM";
            case 6:
                return "KQ";
            case 7:
                return "AA";
            default:
                return null;
        }
    }

    public static ArrayList<CatalogSource> getAllSources() {
        return allSources;
    }

    public static int groupIndex(int categoryId) {
        // Maps a category to the group digit used in item ids; unknown categories give -1.
        switch (categoryId) {
            case 29:
                return 1;
            case 31:
                return 2;
            case 33:
                return 7;
            case 35:
                return 4;
            case 37:
                return 5;
            case 39:
                return 6;
            default:
                return -1;
        }
    }

    // Id layout: group * 1000000 + a * 1000 + b * 100 + c
    public static int makeId(int categoryId, int a, int b, int c) {
        // Example: makeId(31, 12, 3, 4) = 2 * 1000000 + 12000 + 300 + 4 = 2012304. An a above 999
        // or a b above 9 spills into the higher fields.
        return groupIndex(categoryId) * 1000000 + a * 1000 + b * 100 + c;
    }

    public ProductBase getItem(int code) {
        // Exact lookup, unlike findCatalogItem, which rounds ids for grouped catalogs.
        return (ProductBase) this.itemsById.get(Integer.valueOf(code));
    }

    public boolean addItem(ProductBase item, ArrayList<ProductBase> out) {
        // New ids go to out, or to items when out is null, and are indexed. For a known id the
        // existing instance is kept, only its difficulty and ad price are overwritten, and false
        // is returned.
        ProductBase existing = (ProductBase) this.itemsById.get(Integer.valueOf(item.getProductId()));
        if (existing == null) {
            if (out != null) {
                out.add(item);
            } else {
                this.items.add(item);
            }
            this.itemsById.put(Integer.valueOf(item.getProductId()), item);
            return true;
        }
        existing.setDifficulty(item.getDifficulty());
        existing.setAdPrice(item.getEffectiveAdPrice());
        return false;
    }

    public ArrayList<ProductBase> getItemsFor(boolean isReady) {
        // true gives premiumItems, which is the visible list when the lists are not split. false
        // gives standardItems, which is null unless the selected app had category 29.
        return isReady ? this.premiumItems : this.standardItems;
    }
}
