/*
 * Lays out `TreeNode` options as rows built from parchment tiles, either flat with one dark row
 * per option, or nested with each category as a dark row and the selected category's children
 * expanded beneath it as lighter rows. A nested child row shows a done/total ratio and a crown,
 * arrow or padlock icon. `setSize` computes row height, font sizes, tile arrays and icons.
 * `setOptions` supplies the list and the mode. Both must run before `draw`, `getHeight` or
 * `handleClick`, which read those fields without checks. `handleClick` walks rows in the same
 * order `draw` paints them, so the two loops must change together. In flat mode, tapping an option
 * that has children replaces the list with those children in nested mode; in nested mode, tapping
 * a child opens its save through the `SaveStore`.
 */
package app.shop;

import app.catalog.GameCatalog;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.economy.CatalogSource;
import app.economy.SaveStore;
import app.economy.TrackEntry;
import app.economy.TreeNode;
import app.iap.message.ProductBase;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.DrawStyle;
import app.graphics.FontStyle;
import app.graphics.Image;
import app.graphics.Label;
import ui.widgets.Component;

import java.util.ArrayList;

public class PackOptionsPanel extends Component {
    // Text rendering style
    private Label textStyle;

    // Used to open the chosen pack
    private SaveStore gameData;
    private PackPurchaseController listHelper;

    // Icons drawn inside child option rows
    private Image crownIcon;
    private Image arrowIcon;
    private Image padlockIcon;

    /**
     * Holds the caller's list by reference; `ShopPanel` compares it by identity to tell whether a
     * drill-down is showing.
     */
    private ArrayList<TreeNode> options;

    // Layout and font sizes — recalculated when the panel is resized
    private int padding;
    private int rowHeight;
    private int iconSize;

    // Font sizes and parchment tile dimensions
    private int nameFontSize;
    private int rangeFontSize;
    private int childNameFontSize;
    private int childRatioFontSize;
    private int innerWidth;
    private int tileHeight;
    /**
     * Upper bound, in pixels, on a row's size regardless of panel width.
     */
    private int maxHeight;

    // Dark-row parchment tile cache — invalidated when width/height changes
    private Image[] darkTiles;
    private int darkEndWidth;
    private int darkTileStep;
    /**
     * Inset width and row size that the current tile arrays were built for; a change to either
     * forces a rebuild.
     */
    private int cachedWidth;
    private int cachedSize;

    // Light-row parchment tiles for child rows
    private Image[] lightTiles;
    private int lightEndWidth;
    private int lightTileStep;

    /**
     * True means category rows with the selected category's children expanded; only `setOptions`
     * turns it on.
     */
    private boolean nested;
    private ProductBase selection;
    /**
     * Index into `options` of the expanded category; reset to 0 whenever the list changes.
     */
    private int selectedIndex = 0;

    /**
     * @param parent  parent screen
     * @param data    save store used to open the chosen pack
     * @param helper  purchase controller kept by the panel
     * @param nested  not used; the panel starts in flat mode
     */
    public PackOptionsPanel(BaseScreen parent, SaveStore data, PackPurchaseController helper, boolean nested) {
        super(parent);
        gameData = data;
        listHelper = helper;
        textStyle = GlobalContext.platform.createLabel();
        textStyle.setColor(ColorPalette.colorYellow);
        textStyle.setAlignment(Alignment.CENTER);
        textStyle.setVerticalAlignment(Alignment.CENTER);
        textStyle.setStyle(DrawStyle.FILL);
        textStyle.setFontStyle(FontStyle.ITALIC);
        setBackgroundColor(null);
        this.nested = false;
    }

    private void drawLightRow(Canvas2 canvas, int left, int top) {
        canvas.drawImage(lightTiles[0], left, top);
        // Middle tiles start after the left endcap and advance by `lightTileStep`; with four
        // tiles, they sit at `left`, `left+end`, `left+end+step` and `left+end+2*step`.
        int tileX = left + lightEndWidth;
        for (int i = 1; i < lightTiles.length - 1; i++) {
            canvas.drawImage(lightTiles[i], tileX, top);
            tileX += lightTileStep;
        }
        canvas.drawImage(lightTiles[lightTiles.length - 1], tileX, top);
    }

    private void drawDarkRow(Canvas2 canvas, int left, int top) {
        canvas.drawImage(darkTiles[0], left, top);
        int tileX = left + darkEndWidth;
        for (int i = 1; i < darkTiles.length - 1; i++) {
            canvas.drawImage(darkTiles[i], tileX, top);
            tileX += darkTileStep;
        }
        canvas.drawImage(darkTiles[darkTiles.length - 1], tileX, top);
    }

    /**
     * Builds a horizontal strip of parchment tiles: left endcap,
     * left body, (numMid - 2) middle tiles, right body, right endcap.
     *
     * @param endWidth  pixel width of each endcap tile
     * @param midWidth  pixel width of each body/middle tile
     * @param height    pixel height of every tile
     * @param numMid    total middle segments to produce (endcaps excluded)
     * @param suffix    file-name suffix added to generate each tile
     * @return array of drawable images in tile order
     */
    private Image[] buildTiles(int endWidth, int midWidth, int height, int numMid, String suffix) {
        Image endLeft  = GlobalContext.platform.loadImage("shop_dv/parchment_left_end_"  + suffix + ".png", endWidth, height);
        Image endRight = GlobalContext.platform.loadImage("shop_dv/parchment_right_end_" + suffix + ".png", endWidth, height);
        Image body1    = GlobalContext.platform.loadImage("shop_dv/parchment_left_"       + suffix + ".png", midWidth, height);
        Image body2    = GlobalContext.platform.loadImage("shop_dv/parchment_right_"      + suffix + ".png", midWidth, height);
        // Callers clamp `numMid` to at least 2. With exactly 2 only the two body tiles exist, so
        // no middle image is loaded.
        Image middle   = numMid > 2
                ? GlobalContext.platform.loadImage("shop_dv/parchment_mid_" + suffix + ".png", midWidth, height)
                : null;

        // For `numMid` 5 the array is endLeft, body1, mid, mid, mid, body2, endRight, with one
        // middle image shared by every middle slot.
        Image[] result = new Image[numMid + 2];
        result[0] = endLeft;
        result[1] = body1;
        int index = 2;
        for (int i = 0; i < numMid - 2; i++) {
            result[index++] = middle;
        }
        result[index++] = body2;
        result[index]   = endRight;
        return result;
    }

    /** Returns the currently selected option item. */
    public ProductBase getSelection() {
        return selection;
    }

    @Override
    public int getHeight() {
        if (nested) {
            // This requires a non-empty list; for example, 3 categories whose selected one has 4
            // children, at `rowHeight` 50, give 7 rows and 350 pixels.
            int numRows = options.size() +
                          options.get(selectedIndex).getChildren().size();
            return numRows * rowHeight + padding;
        }
        return options.size() * rowHeight + padding;
    }

    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);
        int numOptions = options.size();
        int startX = posX + padding;
        int startY = posY + padding;

        if (nested) {
            // Records whether the previous child was completed, so the child after a finished one
            // shows an arrow instead of a padlock.
            boolean prevUnlocked = false;
            for (int g = 0; g < numOptions; g++) {
                TreeNode option = options.get(g);
                TrackEntry track = (TrackEntry) option.getItem();
                String label = option.getLabel();
                if (label == null) label = "Unknown";

                drawDarkRow(canvas, startX, startY);

                textStyle.setColor(ColorPalette.colorWhite);
                textStyle.setAlignment(Alignment.CENTER);
                textStyle.setTextSize(nameFontSize);
                // The name sits at one third of the row, and the letter range below it at 70%.
                canvas.drawText(label, startX + width / 2, startY + (int)(rowHeight * 0.33), textStyle);

                String rankInfo = option.getRank() + " Letters Min to " + option.getScore() + " Letters Max";
                textStyle.setTextSize(rangeFontSize);
                canvas.drawText(rankInfo, startX + width / 2, startY + (int)(rowHeight * 0.7), textStyle);
                startY += rowHeight;

                if (g == selectedIndex) {
                    textStyle.setAlignment(Alignment.LEFT);
                    // `childX` centres the light row, which is 90% of the inset, within the panel;
                    // `iconY` centres the icon vertically in a light tile.
                    int insetX = (int)(width * 0.1);
                    int childX = (width - innerWidth) / 2;
                    int iconX  = posX + innerWidth - insetX;
                    int iconY  = (tileHeight - iconSize) / 2;

                    for (int c = 0; c < option.getChildren().size(); c++) {
                        TreeNode child = option.getChildren().get(c);
                        // Progress for a child is the track's flag at the child's sort key,
                        // compared against the category's length.
                        int childDepth = track.getFlagAt(child.getSortKey());
                        int groupSize  = option.getLength();

                        // The crown shows when progress equals the group size. The arrow shows for
                        // the first child, a started child, or the one after a completed child;
                        // otherwise the padlock shows. With group size 10, depths 10, 0 and 0 give
                        // a crown, an arrow and a padlock.
                        Image icon = childDepth == groupSize
                                ? crownIcon
                                : (child.getSortKey() == 0 || childDepth > 0 || prevUnlocked
                                        ? arrowIcon
                                        : padlockIcon);
                        prevUnlocked = childDepth == groupSize;

                        String childLabel = child.getLabel();
                        if (childLabel == null) childLabel = "grandchild";

                        drawLightRow(canvas, posX + childX, startY);

                        textStyle.setColor(ColorPalette.colorBlack);
                        textStyle.setTextSize(childNameFontSize);
                        canvas.drawText(childLabel, posX + childX + insetX, startY + (int)(rowHeight * 0.3), textStyle);

                        textStyle.setColor(ColorPalette.colorNavy);
                        textStyle.setTextSize(childRatioFontSize);
                        String ratio = childDepth + "/" + groupSize;
                        canvas.drawText(ratio, posX + childX + insetX, startY + (int)(rowHeight * 0.65), textStyle);

                        canvas.drawImage(icon, iconX, startY + iconY);
                        startY += rowHeight;
                    }
                }
            }
        } else {
            // Nested drawing leaves the shared label black, left-aligned and resized, so flat mode
            // resets the style before its loop.
            textStyle.setColor(ColorPalette.colorWhite);
            textStyle.setAlignment(Alignment.CENTER);
            textStyle.setTextSize(nameFontSize);
            for (int i = 0; i < numOptions; i++) {
                String label = options.get(i).getLabel();
                drawDarkRow(canvas, startX, startY);
                canvas.drawText(label, startX + width / 2, startY + rowHeight / 2, textStyle);
                startY += rowHeight;
            }
        }
    }

    @Override
    public void setLocation(int x, int y) {
        super.setLocation(x, y);
    }

    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);
        ScreenMetrics m = GlobalContext.platform.getScreenMetrics();
        padding     = m.toPixelsX(0);   // zero padding
        maxHeight   = m.toPixelsX(60);
        int inset   = w - padding * 2;
        // A row is a fifth of the inset width, capped at `maxHeight`; an inset of 400 gives 80
        // unless the cap is smaller.
        int rowSize = Math.min(inset / 5, maxHeight);
        rowHeight   = padding + rowSize;
        // With `rowSize` 80, these give font sizes of 36 for names, 24 for ranges and ratios, and
        // 32 for child names.
        nameFontSize      = (int)(0.45 * rowSize);
        rangeFontSize     = childRatioFontSize = (int)(0.30 * rowSize);
        childNameFontSize = (int)(0.40 * rowSize);

        // Font sizes are recomputed on every call, but tiles, inner width, tile height and icons
        // are rebuilt only on the first call or when the inset or row size changes.
        if (darkTiles == null || inset != cachedWidth || rowSize != cachedSize) {
            cachedWidth   = inset;

            // Dark rows
            darkEndWidth  = (int)(0.6038647342995169 * rowSize);
            int darkBody  = (int)(1.8115942028985508 * rowSize);
            // The body count is how many whole `darkBody` widths fit between the endcaps, at least
            // 2, and the step then stretches to fill. For inset 400 and row 80, the endcap is 48
            // and the body 144, so 304/144 gives 2 bodies of 152, and 48+152+152+48 = 400.
            int darkMid   = Math.max(Math.round((cachedWidth - darkEndWidth * 2) / darkBody), 2);
            darkTileStep  = (cachedWidth - darkEndWidth * 2) / darkMid;
            cachedSize    = rowSize;
            darkTiles     = buildTiles(darkEndWidth, darkTileStep, rowSize, darkMid, "dark");

            // Light rows
            innerWidth    = (int)(inset * 0.9);
            tileHeight    = (int)(rowSize * 0.9);
            lightEndWidth = darkEndWidth;
            int lightBody = (int)(innerWidth - lightEndWidth * 2);
            int lightMid  = Math.max(Math.round(lightBody / darkBody), 2);
            lightTileStep = lightBody / lightMid;
            lightTiles    = buildTiles(lightEndWidth, lightTileStep, tileHeight, lightMid, "light");

            // Indicator icons
            iconSize   = (int)(tileHeight * 0.65);
            crownIcon  = GlobalContext.platform.loadImage("shop_dv/crown.png", iconSize, iconSize);
            arrowIcon  = GlobalContext.platform.loadImage("shop_dv/arrow.png", iconSize, iconSize);
            padlockIcon = GlobalContext.platform.loadImage("shop_dv/padlock.png", iconSize, iconSize);
        }
    }

    /**
     * Handles a tap at local Y.
     * In nested mode, tapping a category row selects it; tapping a child of the
     * selected category opens that pack.
     * In flat mode, tapping an option that has children shows those children.
     */
    public void handleClick(int localY) {
        // The tap position becomes a row index; for example, `localY` 130 at `rowHeight` 50 is row
        // 2.
        int row = (localY + padding) / rowHeight;

        if (nested) {
            int numOptions = options.size();
            for (int i = 0; i < numOptions; i++) {
                // Each category row counts down one row, then the selected category's children
                // follow. With `selectedIndex` 1 and row 3, category 0 leaves 2, category 1 leaves
                // 1, child 0 leaves 0, and child 1 opens.
                if (row == 0) { selectedIndex = i; return; }
                row--;

                if (i == selectedIndex) {
                    TreeNode selected = options.get(i);
                    for (int c = 0; c < selected.getChildren().size(); c++) {
                        if (row == 0) {
                            TreeNode child = selected.getChildren().get(c);
                            System.out.println("Opening pack: " + child.getLabel());
                            // The child's parent is its category and the category's parent is the
                            // group, so a child must have two ancestors; the group's depth picks
                            // the key.
                            String prefKey = CatalogSource.getGroupKey(
                                    child.getParent().getParent().getDepth());
                            gameData.openSave(GameCatalog.getSelectedApp().code, prefKey, null,
                                    child.getDepth(),
                                    child.getParent().getParent().getDepth(), false);
                            return;
                        }
                        row--;
                    }
                }
            }
        } else if (row < options.size()) {
            TreeNode option = options.get(row);
            System.out.println("Clicked on option: " + option.getLabel());
            if (option.getChildren() != null) {
                // Drilling in switches to nested mode, with the first category of the children
                // expanded.
                setOptions(option.getChildren(), false);
                AdRequestHelper.instance.invalidateScreen();
            }
        }
    }

    public ArrayList<TreeNode> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<TreeNode> options, boolean flat) {
        this.options = options;
        // Resetting the selection keeps a shorter new list from being indexed out of range in
        // `getHeight` and `draw`.
        this.nested  = !flat;
        selectedIndex = 0;
    }
}
