/*
 * Builds and lays out a horizontal bar over a game view. Each slot is a Row: some wrap a widget
 * (back, menu, coin label, arrow, pack info, trolley), and others draw title, progress or counter
 * text through titleLabel. setSize measures the rows, keeps the ones that fit in
 * rebuildVisibleRows, and lets flexible rows grow into the leftover width. setLocation then places
 * the kept rows in a left group, a body and a right group, and draw and onEvent reach only those
 * rows. Row layout and painting wait until setGame supplies an Attempt, and timer-driven helpers
 * animate coin changes and flash a bar over the counter.
 */
package app.shop;

import app.catalog.AppInfo;
import app.catalog.CategoryChecks;
import app.catalog.GameCatalog;
import app.catalog.StyleDefaults;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.RetryCallback;
import app.core.ScreenMetrics;
import app.core.Timer;
import app.economy.Attempt;
import app.economy.CurrencyWallet;
import app.economy.ShortDateFormatter;
import app.keyboard.TextFitter;
import app.screen.AdRequestHelper;
import app.screen.BaseGameView;
import app.screen.BaseScreen;
import game.offer.OfferListLayout;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.Event;
import app.graphics.Drawable;
import app.graphics.FontStyle;
import app.graphics.Image;
import app.graphics.Label;
import ui.widgets.AbstractButton;
import ui.widgets.ClickListener;
import ui.widgets.Component;
import ui.widgets.ImageLabel;
import ui.widgets.SelectorButton;
import ui.widgets.StyledLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Overlay bar shown above the game board. Holds the progress indicator, the
 * back and menu buttons, the coin counter, the timer and the round switcher.
 */
public class GameHud extends Component {
    /**
     * Drives the blinking bar that CoinCountRow paints after the game reports a step increment.
     */
    private FlashAnimation flashTimer = new FlashAnimation();
    /**
     * Every candidate row in priority order, filled once by buildRows; rows listed earlier win
     * space because fitting stops at the first row that does not fit.
     */
    private ArrayList<Row> rows = new ArrayList<Row>();

    /**
     * The rows that fit, sorted by sortKey. Only these are placed, painted and given touch events.
     */
    private ArrayList<Row> visibleRows = new ArrayList<Row>();
    /**
     * The three spin frames for the coin icon, reloaded whenever the icon width changes.
     */
    private Image[] coinCircleFrames = new Image[3];
    private BaseGameView gameScreen;
    private Label titleLabel;
    private Label accentLabel;
    private Label overlayPaint;
    private Color fadedColor;
    private Color opaqueColor;
    /**
     * Gap subtracted between rows while fitting; it is not counted in remainingWidth.
     */
    private int rowGap;
    /**
     * Zero unless the package-name check in the constructor sets it; used as the left inset in
     * setLocation and as the starting total in rebuildVisibleRows.
     */
    private int topPadding;
    /**
     * Width kept free when a flexible row grows, so the title never takes all of the leftover
     * space.
     */
    private int edgeMargin;
    private AppInfo mode;
    private CoinCounter coinCounter;
    private ImageLabel trolleyButton;
    private RoundSwitcher roundSwitcher;
    private ImageLabel doubleArrowButton;
    private CoinLabel coinLabel;
    private PackInfoButton navBar;
    private ImageLabel backButton;
    private ImageLabel menuButton;
    private boolean coinRowEnabled;
    private Image badgeImage;
    private String badgePath;
    /**
     * HUD width minus the summed row widths, set by rebuildVisibleRows, reduced by growth in
     * setSize and split into gaps by setLocation.
     */
    private int remainingWidth;
    private BaseScreen returnScene;
    private boolean showMenu;
    private String titleText;
    private boolean expanded;
    private Color currentBackground;
    private Attempt game;
    /**
     * Text size for titleLabel: 0.5 or 0.6 of the HUD height, set in setSize.
     */
    private int iconSize;
    /**
     * Vertical offset from posY at which row text is drawn.
     */
    private int textBaseline;
    /**
     * Last step increment taken from the game, shown in the flashing counter text.
     */
    private int coinsGained;
    /**
     * When true, CoinCountRow stops consuming increments and flashing, and CoinCounter skips
     * starting its animation.
     */
    private boolean coinsFrozen;

    /**
     * Static, so it is shared by every HUD instance; RoundSwitcher sets it on open and clears it
     * on close.
     */
    private static boolean switcherOpen = false;

    private MenuRow mainRow;

    private MenuButtonRow menuButtonRow;

    private TitleRow titleRow;

    /**
     * The parent must be a BaseGameView, because the cast on the next line fails for any other
     * component type. Widgets must exist before buildRows runs, since each row copies its owner
     * reference when it is built.
     */
    public GameHud(Component parent, OfferListLayout selector) {
        super(parent);
        gameScreen = (BaseGameView) parent;
        titleLabel = GlobalContext.platform.createLabel();
        titleLabel.setAlignment(Alignment.CENTER);
        titleLabel.setVerticalAlignment(Alignment.CENTER);
        ScreenMetrics screenMetrics = GlobalContext.platform.getScreenMetrics();
        accentLabel = GlobalContext.platform.createLabel();
        // The metrics color fills the bar in draw through accentLabel; it is applied only when
        // non-null, so the label otherwise keeps its default paint.
        Color groupFill = screenMetrics.getFont();
        if (groupFill != null) {
            accentLabel.setColor(groupFill);
        }
        overlayPaint = GlobalContext.platform.createLabel();
        // Two paints for the flash bar: fadedColor is used while the HUD is expanded and
        // opaqueColor while it is collapsed (see setExpanded).
        fadedColor = GlobalContext.platform.createColor(160, 200, 0, 0);
        opaqueColor = GlobalContext.platform.createColor(200, 255, 0, 0);
        overlayPaint.setColor(fadedColor);
        rowGap = screenMetrics.toPixelsY(3);
        // extra padding for model names starting with SM-G95
        if (GlobalContext.platform.getPackageName().startsWith("SM-G95")) {
            topPadding = screenMetrics.toPixelsY(12);
        }
        // The margin is 20 units on small phones and 80 otherwise, converted to pixels with the
        // vertical scale.
        edgeMargin = screenMetrics.toPixelsY(screenMetrics.screenType == ScreenMetrics.ScreenType.SMALL_PHONE ? 20 : 80);
        mode = GameCatalog.getSelectedApp();
        AppInfo categoryInfo = GameCatalog.getCurrentApp();
        // The coin label, its counter and the trolley exist only for apps with levels. Otherwise
        // coinLabel and coinCounter stay null.
        if (mode.hasLevels) {
            coinCounter = new CoinCounter();
            // The coin label is parented to the game view rather than to this HUD, and tapping it
            // opens a pack through ShopOpener.
            coinLabel = new CoinLabel(getParent(), "shop/coin.png");
            coinLabel.setIconOnly(true);
            coinLabel.setFillColor(null);
            coinLabel.setListener(new ShopOpener());
            coinLabel.setAutoSize(false);
            if (mode.hasLevels) {
                trolleyButton = new ImageLabel(this, "shop/shopping_trolley.png");
                trolleyButton.setListener(new ShopButtonListener());
            }
        }
        // The switcher's buttons are created lazily in open(), so it is inert until the double
        // arrow is tapped.
        roundSwitcher = new RoundSwitcher();
        navBar = new PackInfoButton(gameScreen);
        navBar.setIconWidth(screenMetrics.getLineSpacing());
        doubleArrowButton = new ImageLabel(this, "base/double_arrow.png");
        doubleArrowButton.setStroke(0, screenMetrics.getLineSpacing(), null, null);
        doubleArrowButton.setStroked(false);
        doubleArrowButton.setListener(new ClickListener() {
            @Override
            public void onClick(AbstractButton button) {
                roundSwitcher.open();
            }
        });
        // This condition matches the one in buildRows. If the category has a back button and the
        // app is not a special edition, a back button is made only for premium/special or codeword
        // apps, and no menu button is made. Otherwise both buttons are created.
        if (categoryInfo.hasBackButton && !mode.isSpecialEdition()) {
            if (CategoryChecks.isPremiumOrSpecial(mode.categoryId) || mode.categoryId == GameCatalog.APP_CODEWORD) {
                backButton = new ImageLabel(parent, "base/back.png");
                backButton.setStroke(0, screenMetrics.getLineSpacing(), null, null);
                backButton.setStroked(false);
                backButton.setListener(new BackButtonListener());
            }
        } else {
            backButton = new ImageLabel(parent, "base/back.png");
            backButton.setStroke(0, screenMetrics.getLineSpacing(), null, null);
            backButton.setStroked(false);
            backButton.setListener(new BackButtonListener());
            // The offer list's existing anchor is reused when there is one, so the list stays
            // attached to the same widget; a new menu image is created only when none is set.
            ImageLabel anchorImage = (ImageLabel) selector.getAnchor();
            if (anchorImage == null) {
                anchorImage = new ImageLabel(this, "base/menu3D.png");
            }
            menuButton = anchorImage;
            menuButton.setStroke(0, screenMetrics.getLineSpacing(), null, null);
            menuButton.setStroked(false);
            // The offer list is re-anchored to the menu button with a 0,3 offset and opens below
            // it.
            selector.setAnchor(menuButton, 0, 3);
            selector.setAnchorPosition(Alignment.BOTTOM);
            menuButton.setListener(new ClickListener() {
                @Override
                public void onClick(AbstractButton button) {
                    gameScreen.openMainMenu();
                }
            });
        }
        // Runs after the widgets above are created, because the rows read backButton, menuButton,
        // coinLabel and others in their constructors.
        buildRows(categoryInfo);
    }

    /**
     * Walks rows in build order. Each row calls prepareLayout before it is measured, rows that are
     * hidden or hidden in this mode are skipped, and the walk stops at the first row wider than
     * the space left. Example: width 300, gap 6, widths 48, 48, 120, 100 leave 246, 192 and then
     * 66, so the 100-wide row ends the loop. cumulative becomes 216 plus topPadding and
     * remainingWidth 84 minus topPadding.
     */
    private void rebuildVisibleRows() {
        int availableWidth = width;
        int cumulative = topPadding;
        // Once the ad helper reports finished, topPadding is counted twice, shrinking the leftover
        // width.
        if (cumulative > 0 && AdRequestHelper.instance.isFinished()) {
            cumulative = cumulative + topPadding;
        }
        visibleRows.clear();
        Iterator<Row> iterator = rows.iterator();
        while (iterator.hasNext()) {
            Row row = iterator.next();
            row.prepareLayout();
            int rowWidth = row.measuredWidth();
            // Hidden rows are skipped with continue, but a row that does not fit uses break, so
            // later rows are dropped even if they are narrower.
            if (!row.isVisible()) {
                continue;
            }
            // isShownInMode is consulted only after the ad helper has finished.
            if (AdRequestHelper.instance.isFinished() && !row.isShownInMode()) {
                continue;
            }
            if (availableWidth < rowWidth) {
                break;
            }
            availableWidth -= rowGap + rowWidth;
            cumulative += rowWidth;
            visibleRows.add(row);
        }
        // Rows are fitted in priority order but placed in sortKey order. Collections.sort is
        // stable, so rows with equal keys keep their fit order.
        Collections.sort(visibleRows);
        remainingWidth = width - cumulative;
    }

    public static boolean isSwitcherOpen() {
        return switcherOpen;
    }

    /**
     * Used by the timer callbacks to ask the screen helper to repaint this HUD.
     */
    private void scheduleRedraw() {
        AdRequestHelper.instance.handleScreenChange(this);
    }

    /**
     * Special categories get back, menu (never gated), coin, arrow and title, plus a badge for the
     * quiz app and a counter row for special editions. Other categories get back and menu under
     * the constructor's rule, then coin when there are levels, title, counter, arrow, pack info,
     * and the trolley when the category has levels.
     */
    private void buildRows(AppInfo info) {
        if (CategoryChecks.isSpecialCategory(info.categoryId)) {
            rows.add(new BackButtonRow());
            menuButtonRow = new MenuButtonRow(false);
            rows.add(menuButtonRow);
            rows.add(new CoinRow());
            rows.add(new ArrowRow());
            // The title slot stays visible without title text except in quiz categories.
            titleRow = new TitleRow(!CategoryChecks.isQuiz(info.categoryId));
            rows.add(titleRow);
            if (info.categoryId == GameCatalog.APP_QUIZ) {
                rows.add(new BadgeRow(GlobalContext.platform.getScreenMetrics().toPixelsY(3)));
            }
            if (mode.isSpecialEdition()) {
                rows.add(new CoinCountRow(mode.hasLevels));
            }
        } else {
            if (info.hasBackButton && !mode.isSpecialEdition()) {
                if (CategoryChecks.isPremiumOrSpecial(mode.categoryId) || mode.categoryId == GameCatalog.APP_CODEWORD) {
                    rows.add(new BackButtonRow());
                }
            } else {
                rows.add(new BackButtonRow());
                menuButtonRow = new MenuButtonRow(mode.isSpecialEdition());
                rows.add(menuButtonRow);
            }
            if (mode.hasLevels) {
                rows.add(new CoinRow());
            }
            titleRow = new TitleRow(true);
            rows.add(titleRow);
            // The counter row is compact for apps with levels; a non-compact one right-aligns its
            // text.
            rows.add(new CoinCountRow(mode.hasLevels));
            rows.add(new ArrowRow());
            mainRow = new MenuRow(true);
            rows.add(mainRow);
            if (info.hasLevels) {
                rows.add(new TrolleyRow());
            }
        }
    }

    public PackInfoButton getNavBar() {
        return navBar;
    }

    public ImageLabel getDoubleArrowButton() {
        return doubleArrowButton;
    }

    /**
     * The component background is drawn only when expanded; when collapsed, the full bounds are
     * filled with the fill paint set on the first line. Rows are drawn only once a game is set.
     */
    @Override
    public void draw(Canvas2 gfx) {
        gfx.setFillPaint(accentLabel);
        gfx.setTextPaint(titleLabel);
        if (expanded) {
            super.draw(gfx);
        } else {
            gfx.fillRect(posX, posY, width, height);
        }
        if (game == null) {
            return;
        }
        for (int i = 0; i < visibleRows.size(); i++) {
            visibleRows.get(i).paint(gfx);
        }
    }

    /**
     * Expanded uses the faded flash paint and no background; collapsed uses the opaque paint and
     * the metrics color as background.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        overlayPaint.setColor(expanded ? fadedColor : opaqueColor);
        ScreenMetrics screenMetrics = GlobalContext.platform.getScreenMetrics();
        setBackgroundColor(expanded ? null : screenMetrics.getFont());
    }

    public void setCoinRowEnabled(boolean enabled) {
        coinRowEnabled = enabled;
    }

    public void setTitleText(String title) {
        titleLabel.setFontFace(title);
    }

    /**
     * setSize and setLocation skip row layout while game is null. On the first game with a known
     * height, both are replayed so rows get measured and placed.
     */
    public void setGame(Attempt game) {
        boolean firstGame = this.game == null;
        this.game = game;
        navBar.setPack(game);
        if (firstGame && this.height > 0) {
            setSize(width, this.height);
            setLocation(posX, posY);
        }
        AdRequestHelper.instance.beginTransition();
    }

    public void setReturnScene(BaseScreen scene) {
        returnScene = scene;
    }

    public void setShowMenu(boolean showMenu) {
        this.showMenu = showMenu;
    }

    @Override
    public void setBackgroundColor(Color color) {
        super.setBackgroundColor(color);
    }

    /**
     * Every visible row receives the event. Rows with an owner forward it unconditionally, and the
     * others hit-test against their slot.
     */
    @Override
    public void onEvent(Event event) {
        for (int i = 0; i < visibleRows.size(); i++) {
            visibleRows.get(i).handleTouch(event);
        }
    }

    /**
     * Counts the leading LEFT rows and trailing RIGHT rows in sorted order, then spreads
     * remainingWidth over the body gaps. A centered layout has one gap before, between and after
     * the body rows (count+1); otherwise there are gaps only between them (count-1). Example:
     * back(LEFT), title, coin, menu(RIGHT) with 84 px spare gives 1 left and 1 right, centered, 3
     * gaps of 28 px each. The title starts 28 px after the back button.
     */
    @Override
    public void setLocation(int x, int y) {
        super.setLocation(x, y);
        if (game == null) {
            return;
        }
        int leftGrowCount = 0;
        for (int i = 0; i < visibleRows.size() && visibleRows.get(i).align == Alignment.LEFT; i++) {
            leftGrowCount++;
        }
        int rightGrowCount = 0;
        for (int i = visibleRows.size() - 1; i >= 0 && visibleRows.get(i).align == Alignment.RIGHT; i--) {
            rightGrowCount++;
        }
        // The layout is centered when there are no edge groups and at most two rows; otherwise it
        // is centered exactly when a left group exists.
        boolean centered = leftGrowCount == 0 && rightGrowCount == 0 && visibleRows.size() <= 2 ? true : leftGrowCount > 0 || leftGrowCount > 0;
        int slotCount = (centered ? visibleRows.size() + 1 : visibleRows.size() - 1) - (leftGrowCount + rightGrowCount);
        int growBudget = remainingWidth;
        if (slotCount > 0) {
            growBudget /= slotCount;
        }
        // The pixels lost to integer division are handed out one at a time below, first to the
        // body start and then after each body row.
        int subRemaining = remainingWidth - slotCount * growBudget;
        // Left-group rows are packed from the left edge plus topPadding, each advancing by its
        // slotWidth.
        int positionCursor = x + topPadding;
        for (int i = 0; i < leftGrowCount; i++) {
            Row row = visibleRows.get(i);
            row.placeAt(positionCursor);
            positionCursor += row.slotWidth();
        }
        int bodyStart = positionCursor + (centered ? growBudget : 0);
        if (bodyStart > 0 && subRemaining > 0) {
            bodyStart++;
            subRemaining--;
        }
        for (int i = leftGrowCount; i < visibleRows.size() - rightGrowCount; i++) {
            Row row = visibleRows.get(i);
            row.placeAt(bodyStart);
            bodyStart += row.measuredWidth() + growBudget;
            if (subRemaining > 0) {
                bodyStart++;
                subRemaining--;
            }
        }
        // x is reused as a cursor moving from the right edge, so right-group rows are stacked
        // leftward from the last one.
        x += width;
        for (int i = visibleRows.size() - 1; i >= visibleRows.size() - rightGrowCount; i--) {
            Row row = visibleRows.get(i);
            x -= row.measuredWidth();
            row.placeAt(x);
        }
    }

    /**
     * Colors and theme fonts are refreshed on every resize, before the early return, so they apply
     * even before a game is set.
     */
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        Color bgColor = GlobalContext.platform.getScreenMetrics().getFont();
        currentBackground = bgColor;
        if (bgColor != null) {
            accentLabel.setColor(bgColor);
        }
        StyleDefaults styleDefaults = GameCatalog.getThemeConfig();
        titleLabel.setOutlineColor(styleDefaults.secondaryFont);
        titleLabel.setColor(styleDefaults.primaryFont);
        titleLabel.setFontStyle(styleDefaults.fontStyle);
        if (!expanded) {
            setBackgroundColor(currentBackground);
        }
        if (game == null) {
            return;
        }
        // The fraction is 0.5 when the HUD is narrower than its parent and 0.6 at full width.
        // Example: height 60 at full width gives iconSize 36 and textBaseline 30 + round(13.5) =
        // 44.
        double d;
        if (width != getParent().width) {
            d = 0.5;
        } else {
            d = 0.6;
        }
        iconSize = (int) (((float) height) * ((float) d));
        titleLabel.setTextSize(iconSize);
        textBaseline = (height / 2) + (int) Math.round((double) iconSize * 0.375);
        // Rows are fitted at their natural widths first. Then each flexible row grows into the
        // leftover minus edgeMargin, clamped at zero, and the width it takes is subtracted before
        // the next row. Other rows redo prepareLayout.
        rebuildVisibleRows();
        Iterator<Row> iterator = visibleRows.iterator();
        while (iterator.hasNext()) {
            Row row = iterator.next();
            if (row.isFlexible() && remainingWidth > 0) {
                int allowed = remainingWidth - edgeMargin;
                if (allowed < 0) {
                    allowed = 0;
                }
                remainingWidth = remainingWidth - row.growBy(allowed);
            } else {
                row.prepareLayout();
            }
        }
    }

    /**
     * Base slot strategy. align picks the row's group in setLocation, defaultAlign positions text
     * inside the slot through anchorOffset, and sortKey orders placement from left to right.
     */
    private abstract class Row implements Comparable<Row> {
        protected Drawable image;
        protected Component owner;
        protected String text;
        protected int position;
        protected Alignment defaultAlign;
        /**
         * Both alignments start as CENTER; subclasses change align to join an edge group, and
         * change defaultAlign to shift text.
         */
        protected Alignment align = defaultAlign = Alignment.CENTER;
        protected int cachedSize;

        /**
         * By default a row shows only once a game is set; subclasses replace this rule.
         */
        boolean isVisible() {
            return game != null;
        }

        boolean isShownInMode() {
            return true;
        }

        abstract int measuredWidth();

        abstract int sortKey();

        boolean isFlexible() {
            return false;
        }

        int growBy(int allowedGrowth) {
            return 0;
        }

        int extraWidth() {
            return 0;
        }

        int slotWidth() {
            return measuredWidth();
        }

        /**
         * Example: with 20 px of extra width, a centered row shifts its text by 10 and a
         * right-aligned one by 20.
         */
        int anchorOffset() {
            return defaultAlign == Alignment.CENTER ? extraWidth() / 2 : (defaultAlign == Alignment.RIGHT ? extraWidth() : 0);
        }

        /**
         * An owner widget gets every event and does its own hit-testing. Without one, the image
         * gets the event only when it falls inside the HUD's vertical band and this row's slot.
         */
        void handleTouch(Event event) {
            if (owner != null) {
                owner.onEvent(event);
            } else if (image != null && event.getY() >= posY && event.getY() < posY + height) {
                if (event.getX() >= position && event.getX() < position + slotWidth()) {
                    image.onEvent(event);
                }
            }
        }

        /**
         * The owner is drawn first and the text on top. With an outline set, expanded mode draws
         * outlined text, while collapsed mode draws plain black text and then restores the label's
         * color.
         */
        void paint(Canvas2 g) {
            if (owner != null) {
                owner.draw(g);
            }
            if (text != null) {
                // anchorOffset already places the text within its slot: it is drawn from xOffset.
                titleLabel.setAlignment(Alignment.LEFT);
                int xOffset = position + anchorOffset();
                if (titleLabel.getOutline() != null) {
                    if (expanded) {
                        g.drawOutlinedText(text, xOffset, posY + textBaseline);
                    } else {
                        Color prev = titleLabel.getColor();
                        titleLabel.setColor(ColorPalette.colorBlack);
                        g.drawText(text, xOffset, posY + textBaseline);
                        titleLabel.setColor(prev);
                    }
                } else {
                    g.drawText(text, xOffset, posY + textBaseline);
                }
            }
        }

        @Override
        public int compareTo(Row other) {
            return sortKey() < other.sortKey() ? -1 : (sortKey() > other.sortKey() ? 1 : 0);
        }

        /**
         * The owner is moved to the HUD's current posY, so setLocation must run after the HUD
         * itself is positioned.
         */
        void placeAt(int x) {
            position = x;
            if (owner != null) {
                owner.setLocation(x, posY);
            }
        }

        /**
         * Clearing cachedSize forces caching rows to measure again. The owner is sized to the
         * measured width and the full HUD height.
         */
        void prepareLayout() {
            cachedSize = 0;
            if (owner != null) {
                owner.setSize(measuredWidth(), height);
            }
        }
    }

    /**
     * Draws either a progress value alone or a title (one or two lines) above the progress text.
     * contentHeight holds the current slot width and grows in growBy. maxWidth and labelWidth are
     * the text sizes passed to textLabel for the title and the progress.
     */
    private class TitleRow extends Row {
        private boolean alwaysVisible;
        private int maxWidth = -1;
        private int labelWidth;
        private int contentHeight;
        private Label textLabel;
        private String[] lines;
        private boolean firstLineWider;

        TitleRow(boolean alwaysVisible) {
            this.alwaysVisible = alwaysVisible;
            textLabel = GlobalContext.platform.createLabel();
            textLabel.setAlignment(Alignment.LEFT);
            textLabel.setVerticalAlignment(Alignment.CENTER);
        }

        @Override
        boolean isVisible() {
            return titleText != null || alwaysVisible;
        }

        @Override
        boolean isFlexible() {
            return true;
        }

        @Override
        int sortKey() {
            return 2;
        }

        @Override
        int measuredWidth() {
            if (cachedSize > 0) {
                return cachedSize;
            }
            if (titleText == null) {
                contentHeight = titleLabel.measureWidth(game.getTotal() < 100 ? "88/88" : "888/888");
                cachedSize = contentHeight;
            } else {
                textLabel.setTextSize(15);
                lines = TextFitter.splitAtSpace(titleText);
                if (lines != null) {
                    int w0 = textLabel.measureWidth(lines[0]);
                    int w1 = textLabel.measureWidth(lines[1]);
                    firstLineWider = w0 >= w1;
                    contentHeight = Math.max(w0, w1);
                } else {
                    contentHeight = textLabel.measureWidth(titleText);
                }
                cachedSize = contentHeight;
            }
            return cachedSize;
        }

        /**
         * This may differ from measuredWidth, which returns the cache, while growBy enlarges
         * contentHeight directly.
         */
        @Override
        int slotWidth() {
            return contentHeight;
        }

        @Override
        void paint(Canvas2 gfx) {
            textLabel.setColor(expanded ? titleLabel.getColor() : ColorPalette.colorBlue);
            textLabel.setTextSize(maxWidth);
            String progressText = game.getProgressText();
            int progressY = posY + (int) ((double) height * (lines != null ? 0.8D : 0.833D));
            // With no title text, the row falls back to the base paint, which draws the progress
            // through titleLabel at the shared baseline.
            if (titleText == null || titleText.length() == 0) {
                text = game.getProgressText();
                super.paint(gfx);
            } else if (lines == null) {
                if (titleText != null) {
                    if (expanded && titleLabel.getOutline() != null) {
                        gfx.drawOutlinedText(titleText, position, posY + (int) (height * 0.3D), textLabel);
                    } else {
                        gfx.drawText(titleText, position, posY + (int) (height * 0.3D), textLabel);
                    }
                }
                textLabel.setColor(expanded ? titleLabel.getColor() : ColorPalette.colorDarkGreen);
                textLabel.setTextSize(labelWidth);
                if (expanded && titleLabel.getOutline() != null) {
                    gfx.drawOutlinedText(progressText, position, progressY, textLabel);
                } else {
                    gfx.drawText(progressText, position, progressY, textLabel);
                }
            } else {
                if (expanded && titleLabel.getOutline() != null) {
                    gfx.drawOutlinedText(lines[0], position, posY + (int) (height * 0.166D), textLabel);
                    gfx.drawOutlinedText(lines[1], position, posY + (int) (height * 0.499D), textLabel);
                } else {
                    gfx.drawText(lines[0], position, posY + (int) (height * 0.166D), textLabel);
                    gfx.drawText(lines[1], position, posY + (int) (height * 0.499D), textLabel);
                }
                textLabel.setColor(expanded ? titleLabel.getColor() : ColorPalette.colorDarkGreen);
                if (expanded && titleLabel.getOutline() != null) {
                    gfx.drawOutlinedText(progressText, position, progressY, textLabel);
                } else {
                    gfx.drawText(progressText, position, progressY, textLabel);
                }
            }
        }

        /**
         * Runs growBy with no extra width, so sizes are refit to the current width. cachedSize
         * stays cleared and the next measuredWidth remeasures.
         */
        @Override
        void prepareLayout() {
            growBy(0);
        }

        /**
         * Starting sizes are 0.6 height for a single-line title with 0.39 for progress, or
         * height/3 for both with two lines. For height 60 that is 36/23 or 20/20. Each size is
         * then fitted to contentHeight plus the allowed growth. Returns the extra width used,
         * never negative, though contentHeight can shrink.
         */
        @Override
        int growBy(int allowedGrowth) {
            super.prepareLayout();
            if (titleText == null) {
                return 0;
            }
            if (lines == null) {
                labelWidth = (int) (height * 0.39D);
                maxWidth = (int) (height * 0.6D);
            } else {
                labelWidth = maxWidth = (int) (height / 3.0D);
            }
            int growthNeeded;
            if (lines == null) {
                maxWidth = TextFitter.fitText(titleText, contentHeight + allowedGrowth, maxWidth, textLabel);
                growthNeeded = textLabel.measureWidth(titleText) - contentHeight;
            } else {
                // Fits both the wider line alone and the whole title on one line at up to 0.6
                // height. The larger size wins, and if the single line wins, lines is set to null
                // so paint switches to the one-line layout.
                maxWidth = TextFitter.fitText(firstLineWider ? lines[0] : lines[1], contentHeight + allowedGrowth, maxWidth, textLabel);
                int fitWidth = TextFitter.fitText(titleText, contentHeight + allowedGrowth, (int) (height * 0.6D), textLabel);
                if (maxWidth > fitWidth) {
                    textLabel.setTextSize(maxWidth);
                    growthNeeded = Math.max(textLabel.measureWidth(lines[0]), textLabel.measureWidth(lines[1])) - contentHeight;
                } else {
                    maxWidth = fitWidth;
                    lines = null;
                    growthNeeded = textLabel.measureWidth(titleText) - contentHeight;
                }
            }
            // Scripts with stacked marks (word-break languages) cap the title size at 0.48 of height.
            if (GameCatalog.session.usesWordBreaks() && maxWidth > (int) (height * 0.48D)) {
                maxWidth = (int) (height * 0.48D);
            }
            // The progress text size never exceeds the title size.
            labelWidth = Math.min(maxWidth, labelWidth);
            contentHeight += growthNeeded;
            // The cache is refreshed only on real growth, so measuredWidth reports the grown width
            // to setLocation.
            if (allowedGrowth > 0) {
                cachedSize = contentHeight;
            }
            return growthNeeded > 0 ? growthNeeded : 0;
        }
    }

    /**
     * Square slot at the far left (lowest key). owner is null when the constructor made no back
     * button, so the row then draws and places nothing.
     */
    private class BackButtonRow extends Row {
        BackButtonRow() {
            owner = backButton;
            align = Alignment.LEFT;
        }

        @Override
        int sortKey() {
            return -2;
        }

        @Override
        int measuredWidth() {
            return height;
        }

        /**
         * Visible for the all-apps selection or when setShowMenu(true) was called, whether or not
         * a game is set.
         */
        @Override
        boolean isVisible() {
            return GameCatalog.getSelectedApp().categoryId == GameCatalog.APP_ALL_APPS || showMenu;
        }
    }

    /**
     * Square slot at the far right (highest key). When gated, it shows only while the game view
     * reports visible buttons.
     */
    private class MenuButtonRow extends Row {
        boolean gated;

        MenuButtonRow(boolean gated) {
            owner = menuButton;
            align = Alignment.RIGHT;
            this.gated = gated;
        }

        @Override
        int sortKey() {
            return 10;
        }

        @Override
        int measuredWidth() {
            return height;
        }

        @Override
        boolean isVisible() {
            return !gated || gameScreen.countVisibleButtons() > 0;
        }

        /**
         * The image path is reset on every layout pass, and the owner is used without a null
         * check, so this row expects menuButton to exist.
         */
        @Override
        void prepareLayout() {
            cachedSize = 0;
            owner.setSize(measuredWidth(), height);
            menuButton.setImagePath("base/menu3D.png");
        }

        @Override
        void placeAt(int x) {
            position = x;
            owner.setLocation(x, posY);
        }
    }

    /**
     * Wraps the coin label, which is square when icon-only. Otherwise it is 2.8 times the height
     * at full width and 2.0 times otherwise, so height 50 gives 140 or 100.
     */
    private class CoinRow extends Row {
        CoinRow() {
            owner = coinLabel;
        }

        @Override
        int sortKey() {
            return 3;
        }

        @Override
        int measuredWidth() {
            if (coinLabel.isIconOnly()) {
                return height;
            } else {
                float multiplier;
                if (width == getParent().width) {
                    multiplier = 2.8F;
                } else {
                    multiplier = 2.0F;
                }
                return (int) ((float) height * multiplier);
            }
        }

        @Override
        void paint(Canvas2 gfx) {
            super.paint(gfx);
        }

        @Override
        public void prepareLayout() {
            super.prepareLayout();
        }
    }

    /**
     * Wraps the double-arrow button that opens the round switcher.
     */
    private class ArrowRow extends Row {
        ArrowRow() {
            owner = doubleArrowButton;
        }

        @Override
        int sortKey() {
            return 7;
        }

        @Override
        int measuredWidth() {
            return height;
        }

        /**
         * In special editions it stays only for special categories; checked only after the ad
         * helper has finished.
         */
        @Override
        boolean isShownInMode() {
            return !mode.isSpecialEdition() || CategoryChecks.isSpecialCategory(GameCatalog.getCurrentApp().categoryId);
        }
    }

    /**
     * Wraps navBar, the pack info button; hidden in special editions once the ad helper has
     * finished.
     */
    private class MenuRow extends Row {
        MenuRow(boolean arg) {
            owner = navBar;
        }

        @Override
        int sortKey() {
            return 8;
        }

        @Override
        int measuredWidth() {
            return height;
        }

        @Override
        boolean isShownInMode() {
            return !mode.isSpecialEdition();
        }
    }

    /**
     * Left-group slot drawing the badge image inset on every side. Example: height 48 and inset 3
     * give a 42 px image at position+3, posY+3.
     */
    private class BadgeRow extends Row {
        int inset;

        BadgeRow(int inset) {
            this.inset = inset;
            align = Alignment.LEFT;
        }

        @Override
        int sortKey() {
            return 1;
        }

        @Override
        int measuredWidth() {
            return height;
        }

        @Override
        void paint(Canvas2 gfx) {
            if (badgeImage != null) {
                Image bmp = badgeImage;
                gfx.drawImage(bmp, position + inset, posY + inset);
            }
        }

        /**
         * The badge is reloaded only when its width no longer matches the inset square, and it is
         * dropped when badgePath is null.
         */
        @Override
        void prepareLayout() {
            if (badgePath != null) {
                if (badgeImage == null || badgeImage.getWidth() != height - inset * 2) {
                    badgeImage = GlobalContext.platform.loadImage(badgePath, height - inset * 2, height - inset * 2);
                }
            } else {
                badgeImage = null;
            }
        }
    }

    /**
     * Shows the game's attempts as minutes:seconds in a slot sized once from a sample time string.
     * After a step increment it flashes a bar and shows the gain with a plus sign.
     */
    private class CoinCountRow extends Row {
        boolean compact;

        CoinCountRow(boolean compact) {
            this.compact = compact;
            if (!compact) {
                defaultAlign = Alignment.RIGHT;
            }
        }

        @Override
        int sortKey() {
            return 9;
        }

        /**
         * The slot width minus the current text width; anchorOffset uses it to center or
         * right-align the text.
         */
        @Override
        int extraWidth() {
            return cachedSize - titleLabel.measureWidth(text);
        }

        @Override
        int measuredWidth() {
            if (cachedSize > 0) {
                return cachedSize;
            } else {
                cachedSize = titleLabel.measureWidth("88:88");
                return cachedSize;
            }
        }

        /**
         * Needs setCoinRowEnabled(true) as well as a game.
         */
        @Override
        boolean isVisible() {
            return coinRowEnabled && game != null;
        }

        @Override
        void paint(Canvas2 gfx) {
            // The increment is consumed by resetting it on the game to 0, so each gain flashes
            // once, and the flash restarts from tick 0.
            if (game != null && game.getStepIncrement() > 0 && !coinsFrozen) {
                coinsGained = game.getStepIncrement();
                game.setStepIncrement(0);
                flashTimer.restart();
            }
            if (flashTimer.timer != null && !coinsFrozen) {
                text = "+" + ShortDateFormatter.formatMinutesSeconds(coinsGained, true);
                int flashWidth = titleLabel.measureWidth(compact ? "88:88" : "+88:88");
                int flashX = position + anchorOffset();
                int maxRight = posX + width;
                // The bar is clipped so it never passes the HUD's right edge.
                if (flashX + flashWidth > maxRight) {
                    flashWidth = maxRight - flashX;
                }
                flashTimer.paint(gfx, text, titleLabel, flashWidth, flashX);
            } else {
                text = ShortDateFormatter.formatMinutesSeconds(game != null ? game.getAttempts() : 0, true);
            }
            // The text is set before the base paint, so it is drawn over the bar.
            super.paint(gfx);
        }
    }

    private class TrolleyRow extends Row {
        TrolleyRow() {
            owner = trolleyButton;
        }

        @Override
        int sortKey() {
            return 7;
        }

        @Override
        int measuredWidth() {
            return height;
        }

        /**
         * Always shown, even before a game is set.
         */
        @Override
        boolean isVisible() {
            return true;
        }
    }

    /**
     * Coin button that mirrors the wallet balance and carries a second label for the latest
     * change. frozen is set by CoinCounter while that label shows a delta instead of the balance.
     */
    private class CoinLabel extends SelectorButton implements CurrencyWallet.TickListener {
        protected StyledLabel deltaLabel;
        private boolean frozen;

        public CoinLabel(Component parent, String imagePath) {
            super(parent, imagePath);
            deltaLabel = new StyledLabel(this);
            deltaLabel.setAlignment(Alignment.RIGHT);
            deltaLabel.setBackgroundColor(null);
            deltaLabel.setAutoFit(true);
            deltaLabel.setWidthRatio(1.0D);
            deltaLabel.setFont(FontStyle.BOLD);
            label.setHeightRatio(0.92D);
            label.setWidthRatio(1.0D);
            label.setFont(FontStyle.BOLD);
            CurrencyWallet.getInstance().addTickListener(this);
            label.setText(CurrencyWallet.getInstance().getBalanceText());
        }

        /**
         * Wallet ticks refresh the balance text unless CoinCounter has frozen the label.
         */
        @Override
        public void onTick(int amount, boolean counted) {
            if (!frozen) {
                label.setText(CurrencyWallet.getInstance().getBalanceText());
            }
        }

        /**
         * Zero clears the delta. A positive delta gets a plus sign, and a negative one keeps the
         * minus from Integer.toString, so 5 gives "+5" and -3 gives "-3".
         */
        public void showDelta(int delta) {
            String empty = "";
            if (delta == 0) {
                deltaLabel.setText(empty);
            } else {
                StyledLabel target = deltaLabel;
                String sign;
                if (delta > 0) {
                    sign = "+";
                } else {
                    sign = empty;
                }

                target.setText(sign + Integer.toString(delta));
            }
        }
    }

    /**
     * Overlay with previous, next, home and play buttons. draw, onEvent and layout use the
     * buttons, so open() must have run first to create them.
     */
    class RoundSwitcher extends Component {
        private ImageLabel homeButton;
        private ImageLabel playButton;
        private ImageLabel previousButton;
        private ImageLabel nextButton;
        private String gameKey;
        private int roundNumber;
        private int gameLevel;

        RoundSwitcher() {
            super(GameHud.this);
        }

        @Override
        public void draw(Canvas2 graphics) {
            previousButton.draw(graphics);
            nextButton.draw(graphics);
            homeButton.draw(graphics);
            playButton.draw(graphics);
        }

        @Override
        public void onEvent(Event event) {
            previousButton.onEvent(event);
            nextButton.onEvent(event);
            homeButton.onEvent(event);
            playButton.onEvent(event);
        }

        /**
         * The arguments are ignored: positions come from the tutorial layer. Each button side is
         * 20% of the layer's smaller side. Example: a 1000x600 layer gives 120 px buttons and a 60
         * px margin, with previous at (60,240), next at (820,240), home at (440,120) and play at
         * (440,360).
         */
        @Override
        public void setLocation(int x, int y) {
            Component layer = AdRequestHelper.instance.getTutorialLayer();
            int buttonSize = (int) (Math.min(layer.getWidth(), layer.getCurrentHeight()) * 0.2D);
            int margin = buttonSize / 2;
            previousButton.setLocation(margin, (layer.getCurrentHeight() - buttonSize) / 2);
            nextButton.setLocation(layer.getWidth() - buttonSize - margin, (layer.getCurrentHeight() - buttonSize) / 2);
            int centerX = (layer.getWidth() - buttonSize) / 2;
            homeButton.setLocation(centerX, (layer.getCurrentHeight() - buttonSize) / 2 - buttonSize);
            playButton.setLocation(centerX, (layer.getCurrentHeight() - buttonSize) / 2 + buttonSize);
        }

        @Override
        public void setSize(int width, int height) {
            Component layer = AdRequestHelper.instance.getTutorialLayer();
            int buttonSize = (int) (Math.min(layer.getWidth(), layer.getCurrentHeight()) * 0.2D);
            previousButton.setSize(buttonSize, buttonSize);
            nextButton.setSize(buttonSize, buttonSize);
            homeButton.setSize(buttonSize, buttonSize);
            playButton.setSize(buttonSize, buttonSize);
        }

        /**
         * Snapshots the round, word-set kind and level before the overlay shows, and saves the
         * current word set. The home button later reopens that snapshot. Automatic loading stays
         * suppressed until home or play closes the overlay.
         */
        void open() {
            roundNumber = game != null ? game.getMaxValue() : 0;
            gameKey = game != null ? game.getWordSet().getKind() : null;
            gameLevel = game != null && game.loadLevel() != null ? game.loadLevel().getProductId() : 0;
            if (game != null && gameScreen != null) {
                gameScreen.saveCurrent(game.getWordSet());
            }

            GlobalContext.platform.getPreferences().setUserProperty("game_switcher");
            BaseGameView.setSuppressAutoLoad(true);
            // Buttons are created once and reused on later openings; their listeners read the
            // snapshot fields as they are at click time.
            if (nextButton == null) {
                nextButton = new ImageLabel(GameHud.this, "game/next_game_round.png", new ClickListener() {
                    @Override
                    public void onClick(AbstractButton button) {
                        // In special editions, the action goes to the helper's default screen
                        // viewed as a base view, instead of this HUD's own game view.
                        if (GameHud.this.mode.isSpecialEdition()) {
                            ((BaseGameView) AdRequestHelper.instance.getDefaultScreen()).asBaseView().replayLevel(false);
                        } else {
                            GameHud.this.gameScreen.replayLevel(false);
                        }

                    }
                });
                previousButton = new ImageLabel(GameHud.this, "game/previous_game_round.png", new ClickListener() {
                    @Override
                    public void onClick(AbstractButton button) {
                        if (GameHud.this.mode.isSpecialEdition()) {
                            ((BaseGameView) AdRequestHelper.instance.getDefaultScreen()).asBaseView().refreshGame();
                        } else {
                            GameHud.this.gameScreen.refreshGame();
                        }

                    }
                });
                homeButton = new ImageLabel(GameHud.this, "game/home_round.png", new ClickListener() {
                    @Override
                    public void onClick(AbstractButton button) {
                        if (GameHud.this.mode.isSpecialEdition()) {
                            ((BaseGameView) AdRequestHelper.instance.getDefaultScreen()).getGameStore().openSave(GameHud.this.mode.code, gameKey, null, roundNumber, gameLevel, false);
                        } else {
                            GameHud.this.gameScreen.getGameStore().openSave(GameHud.this.mode.code, gameKey, null, roundNumber, gameLevel, false);
                        }

                        // Closing clears the static flag and lifts the view's auto-load suppression.
                        AdRequestHelper.instance.onOverlayClosed(RoundSwitcher.this);
                        switcherOpen = false;
                        BaseGameView.setSuppressAutoLoad(false);
                    }
                });
                playButton = new ImageLabel(GameHud.this, "game/play_round.png", new ClickListener() {
                    @Override
                    public void onClick(AbstractButton button) {
                        AdRequestHelper.instance.onOverlayClosed(RoundSwitcher.this);
                        switcherOpen = false;
                        BaseGameView.setSuppressAutoLoad(false);
                        GameHud.this.gameScreen.onResumed();
                    }
                });
            }

            AdRequestHelper.instance.showOverlay(this);
            switcherOpen = true;
        }
    }

    /**
     * Listens to wallet ticks and animates the coin label: a 100 ms spin through three frames,
     * followed by a 2 s (icon-only) or 5 s hold before the balance returns. displayValue sums the
     * changes counted since the last reset.
     */
    class CoinCounter implements RetryCallback, CurrencyWallet.TickListener {
        boolean animating;
        boolean instant;
        Timer timer;
        int tick;
        int displayValue;

        CoinCounter() {
            CurrencyWallet.getInstance().addTickListener(this);
        }

        /**
         * Ignored until the HUD has a height. A running total of zero cancels the animation; any
         * other total restarts it unless coins are frozen.
         */
        @Override
        public void onTick(int amount, boolean counted) {
            if (height > 0) {
                if (counted) {
                    displayValue += amount;
                    coinLabel.showDelta(displayValue);
                }

                if (displayValue == 0) {
                    coinCounter.reset();
                } else if (!coinsFrozen) {
                    coinCounter.startAnimation();
                }

                scheduleRedraw();
            }
        }

        /**
         * Does nothing when no timer is running. Otherwise it restores the icon, scale, color and
         * balance text.
         */
        void reset() {
            if (timer != null) {
                timer.cancel();
                timer = null;
                tick = 0;
                coinLabel.showDelta(0);
                animating = false;
                coinLabel.restoreIcon();
                coinLabel.resetScale();
                coinLabel.setTextColor(ColorPalette.colorWhite);
                coinLabel.setText(CurrencyWallet.getInstance().getBalanceText());
                displayValue = 0;
            }

        }

        /**
         * When the game view is not the current screen, the hold timer runs without a spin. For an
         * icon-only label, the delta is shown in the label itself: green for a gain and red
         * otherwise (white when instant), scaled to 0.6 above 1000 or 0.45 below it. The label is
         * frozen so wallet ticks cannot overwrite the delta.
         */
        void startAnimation() {
            if (timer != null) {
                timer.cancel();
            }

            // When the game screen is not showing, the spin is skipped and only the hold timer runs: 2
            // s for an icon-only label, 5 s otherwise.
            instant = AdRequestHelper.instance.getCurrentScreen() != gameScreen;
            if (instant) {
                timer = GlobalContext.platform.scheduleTask(this, coinLabel.isIconOnly() ? 2000 : 5000, true);
                animating = false;
            } else {
                animating = true;
                timer = GlobalContext.platform.createTask(this, 100, true);
                tick = 0;
                int frameSize = 0;
                if (coinLabel.getIcon() != null) {
                    frameSize = coinLabel.getIcon().getWidth();
                }

                if (coinCircleFrames[0] == null || coinCircleFrames[0].getWidth() != frameSize) {
                    coinCircleFrames[0] = GlobalContext.platform.loadImage("shop/coin_circle_1.png", frameSize, frameSize);
                    coinCircleFrames[1] = GlobalContext.platform.loadImage("shop/coin_circle_2.png", frameSize, frameSize);
                    coinCircleFrames[2] = GlobalContext.platform.loadImage("shop/coin_circle_3.png", frameSize, frameSize);
                }

                coinLabel.setIcon(coinCircleFrames[0]);
                coinLabel.setFillColor(expanded ? ColorPalette.colorWhite : null);
            }

            if (coinLabel.isIconOnly()) {
                coinLabel.setTextColor(instant ? ColorPalette.colorWhite : (displayValue > 0 ? ColorPalette.colorDarkGreen : ColorPalette.colorRed));
                coinLabel.frozen = true;
                if (instant) {
                    coinLabel.resetScale();
                } else {
                    coinLabel.setScale(displayValue > 1000 ? 0.6 : 0.45);
                }

                coinLabel.setText((displayValue > 0 ? "+" : "") + CurrencyWallet.formatCount(displayValue));
            }

        }

        @Override
        public void onTick() {
            if (animating) {
                int frame = ++tick % 3;
                int frameSize = 0;
                if (coinLabel.getIcon() != null) {
                    frameSize = coinLabel.getIcon().getWidth();
                }

                if (coinCircleFrames[0] == null || coinCircleFrames[0].getWidth() != frameSize) {
                    coinCircleFrames[0] = GlobalContext.platform.loadImage("shop/coin_circle_1.png", frameSize, frameSize);
                    coinCircleFrames[1] = GlobalContext.platform.loadImage("shop/coin_circle_2.png", frameSize, frameSize);
                    coinCircleFrames[2] = GlobalContext.platform.loadImage("shop/coin_circle_3.png", frameSize, frameSize);
                }

                coinLabel.setIcon(coinCircleFrames[frame]);
                if (tick > 20) {
                    if (coinLabel.isIconOnly()) {
                        coinLabel.resetScale();
                        coinLabel.setTextColor(ColorPalette.colorWhite);
                    }

                    animating = false;
                    coinLabel.restoreIcon();
                    coinLabel.setFillColor(null);
                    timer.cancel();
                    timer = GlobalContext.platform.scheduleTask(this, coinLabel.isIconOnly() ? 2000 : 5000, true);
                    displayValue = 0;
                }
            } else {
                if (coinLabel.isIconOnly()) {
                    coinLabel.resetScale();
                    displayValue = 0;
                    coinLabel.frozen = false;
                    coinLabel.setTextColor(ColorPalette.colorWhite);
                    coinLabel.setText(CurrencyWallet.getInstance().getBalanceText());
                }

                coinLabel.showDelta(0);
                timer = null;
            }

            scheduleRedraw();
        }
    }

    /**
     * Ticks every 500 ms and stops after the ninth tick, about 4.5 s; a redraw is requested on
     * every tick.
     */
    class FlashAnimation implements RetryCallback {
        Timer timer;
        int tick;

        /**
         * Only fills the bar; the text and label arguments are not drawn here, since CoinCountRow
         * draws its text afterwards.
         */
        void paint(Canvas2 canvas, String text, Label label, int barWidth, int barX) {
            // blink: the bar is skipped on ticks 1 and 3
            if (tick != 1 && tick != 3) {
                canvas.fillRect(barX, posY, barWidth, height, overlayPaint);
            }

        }

        /**
         * Cancels any running flash so that repeated gains restart the blink from tick 0.
         */
        void restart() {
            if (timer != null) {
                timer.cancel();
            }

            timer = GlobalContext.platform.createTask(this, 500, true);
            tick = 0;
        }

        @Override
        public void onTick() {
            if (timer != null) {
                ++tick;
                scheduleRedraw();
                if (tick > 8) {
                    timer.cancel();
                    timer = null;
                }
            }

        }
    }

    /**
     * Returns to the scene set by setReturnScene, or to the helper's default screen when none is
     * set.
     */
    private class BackButtonListener implements ClickListener {
        private BackButtonListener() {
        }

        @Override
        public void onClick(AbstractButton button) {
            if (returnScene != null) {
                AdRequestHelper.instance.switchScreen(returnScene);
            } else {
                AdRequestHelper.instance.switchScreen(AdRequestHelper.instance.getDefaultScreen());
            }

        }
    }

    private class ShopButtonListener implements ClickListener {
        private ShopButtonListener() {
        }

        @Override
        public void onClick(AbstractButton button) {
            gameScreen.showMenu(gameScreen);
        }
    }

    private class ShopOpener implements SelectorButton.Listener {
        private ShopOpener() {
        }

        /**
         * getParent() must be a BaseScreen for this cast to work.
         */
        @Override
        public void onButtonClicked(SelectorButton button) {
            CurrencyWallet.getInstance().openPack((BaseScreen) getParent());
        }
    }
}
