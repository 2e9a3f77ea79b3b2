/*
 * Shows a scrolling list of the catalog's other apps, where each row has a title, an icon, a
 * description and a stack of store badges, and tapping a badge opens that app's store link.
 * openAppsWindow creates one shared list and window on first use, and the constructor picks the
 * rows once from the app selected at that moment. A size change runs relayout, which loads the
 * badges, places the store buttons, and sizes each row's icon and text before the list measures
 * rows. drawRow, onRowClicked and getRowHeight all assume the same vertical layout. centerOffset
 * is written while drawing and read when hit-testing clicks.
 */
package app.shop;

import app.catalog.AppInfo;
import app.catalog.CategoryChecks;
import app.catalog.GameCatalog;
import app.catalog.StoreLinks;
import app.catalog.StoreType;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.core.StringIds;
import app.screen.BaseScreen;
import app.screen.TitledInputScreen;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.FontStyle;
import app.graphics.Image;
import app.graphics.Label;
import ui.list.ScrollList;
import ui.widgets.Component;
import ui.widgets.InfoLabel;

public class AppStoreList extends ScrollList {
    private static AppStoreList instance;
    private static TitledInputScreen window;
    Label titleStyle;
    Label subtitleStyle;
    Image googleBadge;
    Image amazonBadge;
    Image appleBadge;
    Image webBadge;
    Image downloadBadge;
    StoreButton[] storeButtons;
    AppRow[] rows;
    int leftPadding;
    int rowGap;
    boolean hasMultipleStores;
    int centerOffset = 0;

    /**
     * Row count is worked out before the rows are filled, because the array is sized up front and
     * the fill loop below writes into it by a running index.
     */
    private AppStoreList(Component sourceComponent) {
        super(sourceComponent);
        this.setBackgroundColor(ColorPalette.colorBlack);
        ScreenMetrics scaleMetrics = GlobalContext.platform.getScreenMetrics();
        this.leftPadding = scaleMetrics.toPixelsY(3);
        scaleMetrics = GlobalContext.platform.getScreenMetrics();
        this.rowGap = scaleMetrics.toPixelsX(4);
        int defaultTextSize = InfoLabel.getDefaultFontSize();
        this.titleStyle = GlobalContext.platform.createLabel();
        this.titleStyle.setVerticalAlignment(Alignment.TOP);
        this.titleStyle.setColor(ColorPalette.colorBlue);
        this.titleStyle.setTextSize(defaultTextSize + 4);
        this.titleStyle.setFontStyle(FontStyle.BOLD);
        this.subtitleStyle = GlobalContext.platform.createLabel();
        this.subtitleStyle.setVerticalAlignment(Alignment.TOP);
        this.subtitleStyle.setAlignment(Alignment.CENTER);
        this.subtitleStyle.setTextSize(defaultTextSize);
        this.subtitleStyle.setColor(ColorPalette.colorWhite);
        // rowCount starts at the full number of catalog ids, and the exclusions below are
        // subtracted from it.
        int[] appIds = GameCatalog.appIdOrder;
        int rowCount = appIds.length;
        int currentCategory = GameCatalog.getSelectedApp().categoryId;
        // The current app and hidden apps get no row
        for (int appId : appIds) {
            // An id is subtracted when it equals the selected app's category or its app is hidden;
            // every other id hits the continue and stays counted.
            if (appId != currentCategory && !GameCatalog.getAppById(appId).hidden) continue;
            --rowCount;
        }
        // Apps related to the current one are hidden as well
        if (CategoryChecks.isPremiumCategory(currentCategory)) {
            // Id 29 excludes three related ids in the loop below, and the other premium ids
            // exclude two. This total must equal the number of ids the filter loop drops for the
            // same category, or the array and the filled count disagree.
            rowCount -= currentCategory == 29 ? 3 : 2;
        } else if (CategoryChecks.isPaidCategory(currentCategory)) {
            --rowCount;
        }
        this.rows = new AppRow[rowCount];
        // With HAVOS as load state the buttons are Google, Amazon, Apple and HAVOS; otherwise they
        // are the loaded store and HAVOS.
        this.hasMultipleStores = GameCatalog.loadState == StoreType.HAVOS;
        this.storeButtons = new StoreButton[this.hasMultipleStores ? 4 : 2];
        // HAVOS has its own button in the last slot, so in multi-store mode the first slot becomes
        // Google rather than repeating HAVOS.
        this.storeButtons[0] = new StoreButton(GameCatalog.loadState == StoreType.HAVOS ? StoreType.GOOGLE : GameCatalog.loadState);
        if (this.hasMultipleStores) {
            this.storeButtons[1] = new StoreButton(StoreType.AMAZON);
            this.storeButtons[2] = new StoreButton(StoreType.APPLE);
        }
        // HAVOS is always the last button, and onRowClicked treats the last index as the web
        // button.
        this.storeButtons[this.hasMultipleStores ? 3 : 1] = new StoreButton(StoreType.HAVOS);
        int index = 0;
        for (int i = 0; i < appIds.length; ++i) {
            AppInfo app = GameCatalog.getAppById(appIds[i]);
            boolean filter = false;
            // Ids 7, 25, 27 and 29 exclude one another as listed, and 15 and 19 exclude each
            // other.
            filter = filter || currentCategory == 7 && (appIds[i] == 25 || appIds[i] == 27);
            filter = filter || currentCategory == 25 && (appIds[i] == 7 || appIds[i] == 27);
            filter = filter || currentCategory == 27 && (appIds[i] == 7 || appIds[i] == 25);
            filter = filter || currentCategory == 29 && (appIds[i] == 7 || appIds[i] == 25 || appIds[i] == 27);
            filter = filter || currentCategory == 15 && appIds[i] == 19;
            filter = filter || currentCategory == 19 && appIds[i] == 15;
            filter = filter || app.hidden;
            if (filter || appIds[i] == GameCatalog.getSelectedApp().categoryId) continue;
            // The row is given its position in appIds, not its index in rows, because that
            // position chooses its strings: position 3 reads string ids 8 and 9.
            this.rows[index] = new AppRow(i, appIds[i]);
            ++index;
        }
    }

    /**
     * Returns the y just below the badge plus one rowGap; for example y 100, rowGap 12 and badge
     * height 60 give 172. Callers chain this return to stack badges downward.
     */
    private int drawBadge(Canvas2 g, Image badge, int y, int buttonWidth, boolean center) {
        if (badge == this.webBadge) {
            g.drawImage(badge, this.posX + buttonWidth / 2, y);
        } else if (center) {
            // This offset is stored so onRowClicked can move click x into the frame used by the
            // store buttons. For example, width 900, badge 300 and buttonWidth 300 give 450 − 150
            // − 100 = 200.
            this.centerOffset = this.width / 2 - badge.getWidth() / 2 - buttonWidth / 3;
            g.drawImage(badge, this.posX + this.width / 2 - badge.getWidth() / 2, y);
        } else {
            g.drawImage(badge, this.posX + buttonWidth / 3, y);
            g.drawImage(badge, this.posX + buttonWidth * 2 / 3 + badge.getWidth(), y);
        }
        return y += this.rowGap + badge.getHeight();
    }

    /**
     * HAVOS and GOOGLE both fall through to the Google badge. The result is null until
     * layoutBadges has loaded images.
     */
    private Image currentBadge() {
        if (GameCatalog.loadState == StoreType.APPLE) {
            return this.appleBadge;
        }
        return GameCatalog.loadState == StoreType.AMAZON ? this.amazonBadge : this.googleBadge;
    }

    private int badgeWidth() {
        // Caps width/3 at toPixelsY(270) and never goes below 110. A width of 600 gives 200 if the
        // cap allows it, and a width of 300 gives 110.
        return Math.max(Math.min(this.width / 3, GlobalContext.platform.getScreenMetrics().toPixelsY(270)), 110);
    }

    /**
     * Only the current store's badge width is checked, so the other badges are reloaded only when
     * that one changes size. Button placement runs on every call either way.
     */
    private void layoutBadges() {
        int buttonWidth = this.badgeWidth();
        Image badge = this.currentBadge();
        // Reload the badges only when their size changed
        if (badge == null || badge.getWidth() != buttonWidth) {
            if (this.hasMultipleStores || GameCatalog.loadState == StoreType.AMAZON) {
                // The chained assignment leaves downloadBadge set to the last badge loaded. Google
                // loads last, so it wins when several stores load.
                this.downloadBadge = this.amazonBadge = GlobalContext.platform.loadImage("android/amazon.png", buttonWidth, -1);
            }
            if (this.hasMultipleStores || GameCatalog.loadState == StoreType.APPLE) {
                this.downloadBadge = this.appleBadge = GlobalContext.platform.loadImage("apple/apple_download_app.png", buttonWidth, -1);
            }
            if (this.hasMultipleStores || GameCatalog.loadState == StoreType.GOOGLE) {
                this.downloadBadge = this.googleBadge = GlobalContext.platform.loadImage("android/google_download.png", buttonWidth, -1);
            }
            // The web badge is loaded at twice the button width.
            this.webBadge = GlobalContext.platform.loadImage("base/play_on_web.png", buttonWidth * 2, -1);
            if (this.hasMultipleStores) {
                this.downloadBadge = this.webBadge;
            }
        }
        this.positionStoreButtons(buttonWidth);
    }

    /**
     * Only the first call builds the window and list. Later calls just re-parent the window, so
     * the rows still reflect the app that was selected on that first call.
     */
    public static TitledInputScreen openAppsWindow(BaseScreen parent) {
        if (instance == null) {
            window = new TitledInputScreen("QuillonApps", parent);
            window.setTitleSize(StringIds.moreAppsTitle);
            instance = new AppStoreList(window);
            window.setContent(instance);
        } else {
            window.setParentScreen(parent);
        }
        return window;
    }

    private boolean hitsStoreButton(StoreButton btn, int x, int y) {
        // Hit-tests a half-open rectangle whose size comes from the button's badge. The badge must
        // already be set by positionStoreButtons.
        if (x < btn.x || x >= btn.x + btn.badge.getWidth()) {
            return false;
        }
        if (y < btn.y || y >= btn.y + btn.badge.getHeight()) {
            return false;
        }
        return true;
    }

    /**
     * Each button's x centres a slot of twice the button width: posX + (width − 2·buttonWidth)/2.
     * The y values start at 0 and step by rowGap plus the current badge height, so rowGap 12 and
     * height 60 give 0, 72, 144 and then the web button at 216.
     */
    private void positionStoreButtons(int buttonWidth) {
        Image badge = this.currentBadge();
        int scrollX = this.width - buttonWidth * 2;
        int enumIndex = 0;
        int scrollY = 0;
        // Store badges are stacked vertically, the web badge comes last
        for (int i = 0; i < (this.hasMultipleStores ? 3 : 1); ++i) {
            // Slots 0, 1 and 2 receive the Google, Amazon and Apple badges, in the same order the
            // constructor filled storeButtons.
            Image tempBadge = this.hasMultipleStores ? (i == 0 ? this.googleBadge : (i == 1 ? this.amazonBadge : this.appleBadge)) : this.downloadBadge;
            StoreButton button = this.storeButtons[enumIndex++];
            button.x = this.posX + scrollX / 2;
            button.y = scrollY;
            button.badge = tempBadge;
            scrollY += this.rowGap + badge.getHeight();
        }
        StoreButton button = this.storeButtons[enumIndex++];
        button.x = this.posX + scrollX / 2;
        button.y = scrollY;
        button.badge = this.webBadge;
    }

    @Override
    protected int getRowCount() {
        return this.rows.length;
    }

    @Override
    protected void drawRow(Canvas2 g, int listIndex, int pageGap) {
        AppRow app = this.rows[listIndex];
        pageGap += this.rowGap * 2;
        g.drawText(app.title, this.posX + this.leftPadding, pageGap, this.titleStyle);
        pageGap += this.titleStyle.getTextHeight();
        // The location must be set before draw, because drawing uses the position given here.
        app.rowView.setLocation(this.posX + this.leftPadding * 2 + app.icon.getWidth(), pageGap);
        pageGap += this.rowGap;
        app.rowView.draw(g);
        g.drawImage(app.icon, this.posX + this.leftPadding, pageGap);
        // Despite its name, x holds a y value: the top of the "available on" line, below the
        // taller of the description and icon plus one gap.
        int x = pageGap + (Math.max(app.rowView.getCurrentHeight(), app.icon.getHeight()) + this.rowGap);
        Image badge = this.currentBadge();
        // This width only affects the web badge's x and the centerOffset kept by drawBadge.
        int buttonWidth = this.width - badge.getWidth() * 2;
        g.drawText(GlobalContext.platform.getString(StringIds.availableOnLabel), this.posX + this.width / 2, x, this.subtitleStyle);
        x += this.rowGap + this.subtitleStyle.getTextHeight();
        x = this.drawBadge(g, badge, x, buttonWidth, true);
        if (this.hasMultipleStores) {
            x = this.drawBadge(g, this.amazonBadge, x, buttonWidth, true);
            x = this.drawBadge(g, this.appleBadge, x, buttonWidth, true);
        }
        // These three apps get no web badge. onRowClicked and getRowHeight make the same
        // exception, so all three must stay in step.
        if (app.app.categoryId == GameCatalog.APP_US_CROSSWORD || app.app.categoryId == GameCatalog.APP_QUIZ || app.app.categoryId == GameCatalog.APP_ALL_APPS) {
            return;
        }
        x = this.drawBadge(g, this.webBadge, x, buttonWidth, true);
    }

    @Override
    public void onRowClicked(int listIndex, int x, int y) {
        // The offset from the row top to the first badge is five gaps plus the title, subtitle and
        // taller of icon and description. This is the same sum drawRow reaches before its first
        // drawBadge.
        int rowTop = this.rowGap * 5 + this.titleStyle.getTextHeight() + this.subtitleStyle.getTextHeight() + Math.max(this.rows[listIndex].icon.getHeight(), this.rows[listIndex].rowView.getCurrentHeight());
        AppRow app = this.rows[listIndex];
        int storeCount = this.hasMultipleStores ? 4 : 2;
        if (app.app.categoryId == GameCatalog.APP_US_CROSSWORD || app.app.categoryId == GameCatalog.APP_QUIZ || app.app.categoryId == GameCatalog.APP_ALL_APPS) {
            // For categories 29, 31 and 33 the last button, the web one, is not hit-tested.
            --storeCount;
        }
        for (int i = 0; i < storeCount; ++i) {
            // Click coordinates are moved into the button frame, where y counts from the first
            // badge and x undoes the centerOffset left by the last draw.
            if (!this.hitsStoreButton(this.storeButtons[i], x - this.centerOffset, y - rowTop)) continue;
            System.out.println("Store selected: " + i + " for app " + app.title);
            AppInfo myapp = app.app;
            StoreType store = this.storeButtons[i].store;
            // The flag passed is true for every store except HAVOS. A null link launches nothing,
            // but the click is still treated as handled.
            String url = myapp.getStoreLinkForCurrent(store, store != StoreType.HAVOS);
            if (url != null) {
                url = StoreLinks.buildStoreUrl(this.storeButtons[i].store, false, url);
                System.out.println("Following URL: " + url);
                // The last button is tagged "play_on_web" and every other button
                // "app_store_product_info".
                StoreLinks.launchFollowUrl(url, i == this.storeButtons.length - 1 ? "play_on_web" : "app_store_product_info");
            }
            return;
        }
        System.out.println("No store selected");
    }

    @Override
    public int getRowHeight(int index) {
        Image badge = this.currentBadge();
        // Height is six gaps, the title, the subtitle, the larger of icon-plus-gap and
        // description, and one badge height, or three in multi-store mode. For example, gap 10,
        // title 30, subtitle 20, icon 200, description 150 and badge 60 give 60+30+20+210+60 = 380
        // before any web badge.
        int rowHeight = this.rowGap * 6 + this.titleStyle.getTextHeight() + this.subtitleStyle.getTextHeight() + Math.max(this.rows[index].icon.getHeight() + this.rowGap, this.rows[index].rowView.getCurrentHeight());
        int storeHeight = rowHeight += this.hasMultipleStores ? badge.getHeight() * 3 : badge.getHeight();
        if (this.rows[index].app.categoryId != GameCatalog.APP_US_CROSSWORD && this.rows[index].app.categoryId != GameCatalog.APP_QUIZ && this.rows[index].app.categoryId != GameCatalog.APP_ALL_APPS) {
            // The web badge and its gap are added for every app except the three that drawRow
            // draws without it.
            storeHeight += this.rowGap + this.webBadge.getHeight();
        }
        return storeHeight;
    }

    /**
     * Badges are loaded and buttons placed before rows load their icons, and both happen before
     * updateLayout, because row heights read the badge and icon sizes.
     */
    public void relayout() {
        this.layoutBadges();
        for (AppRow row : this.rows) {
            row.layoutRow(this.width, this.height);
        }
        this.updateLayout();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // setSize has already updated width and height, which relayout reads; relayout lays out
        // the rows before the list measures them.
        this.relayout();
    }

    /**
     * The store is fixed at construction. Position and badge are filled by positionStoreButtons on
     * each layout.
     */
    private class StoreButton {
        StoreType store;
        Image badge;
        int x;
        int y;

        StoreButton(StoreType store) {
            this.store = store;
        }
    }

    private class AppRow {
        int index;
        String title;
        Image icon;
        AppInfo app;
        InfoLabel rowView;

        /**
         * num is the app's position in the catalog order. The title is string id num·2+2 and the
         * description is num·2+3, so position 0 uses strings 2 and 3.
         */
        AppRow(int num, int appId) {
            this.index = num;
            this.title = GlobalContext.platform.getString(num * 2 + 2);
            this.app = GameCatalog.getAppById(appId);
            this.rowView = new InfoLabel(AppStoreList.this);
            this.rowView.setWordWrap(false);
            this.rowView.setAutoShrink(true);
        }

        void layoutRow(int layoutWidth, int layoutHeight) {
            // The title is fetched again on every layout, so changes in the platform strings are
            // picked up.
            this.title = GlobalContext.platform.getString(this.index * 2 + 2);
            // The icon is one third of the smaller layout side. It is reloaded only when that size
            // changes.
            int iconSize = Math.min(layoutWidth, layoutHeight) / 3;
            if (this.icon == null || this.icon.getWidth() != iconSize) {
                String suffix = GameCatalog.defaultLocale;
                // The promo path combines the app source and the default locale, and uses .png
                // only for the word-search app.
                String promoPath = "promoicons/" + this.app.source + "/" + this.app.source + "-" + suffix + (this.app.categoryId == GameCatalog.APP_WORD_SEARCH ? ".png" : ".jpg");
                // Fall back to the plain app icon when no localized promo icon exists
                if (GlobalContext.platform.hasPermission("drawables", promoPath)) {
                    this.icon = GlobalContext.platform.loadImage(promoPath, iconSize, iconSize);
                } else {
                    this.icon = GlobalContext.platform.loadImage("icons/" + this.app.packageSuffix + ".jpg", iconSize, iconSize);
                }
            }
            // The description stands beside the icon, as high as the icon with its padding.
            this.rowView.setSize(layoutWidth - iconSize - AppStoreList.this.leftPadding * 2, iconSize + AppStoreList.this.leftPadding);
            String rowText = GlobalContext.platform.getString(this.index * 2 + 3);
            this.rowView.setText(rowText);
        }

        @Override
        public String toString() {
            return "QuillonAppRow [name=" + this.title + ", num=" + this.index + "]";
        }
    }

}
