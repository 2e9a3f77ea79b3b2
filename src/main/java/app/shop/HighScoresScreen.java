/*
 * Shows a high-score screen with a local scores tab and a per-category statistics tab, both filled
 * from the shared HighScoreTable instance. When an EventHub listener is registered, an extra top
 * bar is added with a button that hands off to the listener and a sign-in block. The constructor
 * builds, in order, the optional bar, the two tab buttons, the local panel and the statistics
 * panel. Tab and category toggles come back through onToggle, which flips which panel is touchable
 * or stores selectedIndex. The lists read selectedIndex, margin, rowHeight and the shared fonts
 * each time they draw, so a change shows on the next redraw. setSize refreshes the label texts
 * and, when AppState.isLoggingEnabled is set, the layout sizes as well.
 */
package app.shop;

import app.catalog.AppState;
import app.catalog.GameCatalog;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.core.StringIds;
import app.economy.CounterSlot;
import app.economy.EventHub;
import app.economy.GameEventListener;
import app.economy.HighScoreTable;
import app.economy.ShortDateFormatter;
import app.economy.SlotTable;
import app.keyboard.TextFitter;
import app.layout.FlexLayout;
import app.layout.LayoutPanel;
import app.screen.AdRequestHelper;
import ui.list.ScrollList;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.Event;
import app.graphics.Label;
import ui.widgets.AbstractButton;
import ui.widgets.BasicPanel;
import ui.widgets.Button;
import ui.widgets.ClickListener;
import ui.widgets.Component;
import ui.widgets.InfoLabel;
import ui.widgets.SelectionGroup;
import ui.widgets.StyledLabel;
import ui.widgets.ToggleButton;
import ui.widgets.ToggleChangedListener;
import ui.widgets.ToggleStateListener;

import java.util.ArrayList;

/**
 * High-score screen with two tabs: the best results of the selected category and per-category
 * statistics (average and count) taken from {@link HighScoreTable}.
 * <p>
 * When a social service is available, a bar on top offers its high scores and a sign-in control.
 * </p>
 */
public class HighScoresScreen extends LayoutPanel implements ToggleChangedListener {
    /**
     * Horizontal text inset used by the header rows and both lists, although it is converted with
     * toPixelsY.
     */
    private int margin;
    private int headerHeight;
    private int footerHeight;
    /**
     * Height value given to the category selector grids; it is a raw number that is not passed
     * through screen metrics.
     */
    private int rowGap;
    /**
     * Height of the black separator rows created by addRowEntry.
     */
    private int rowSpacing;
    private int rowHeight;
    private ToggleButton[] boardButtons;
    /**
     * Index of the category whose table LocalScoreList draws; it is also passed to the listener by
     * openSocialHighScores.
     */
    private int selectedIndex;
    /**
     * Number of score tables, which is also the number of rows in the statistics list.
     */
    private int boardCount;
    private LayoutPanel localPanel;
    private LayoutPanel socialPanel;
    private StyledLabel scoreLabel;
    private SelectionGroup localTabSelector;
    /**
     * Separator rows recorded by addRowEntry, so setSize can apply a new rowSpacing to them.
     */
    private ArrayList<BasicPanel> localRowWidgets = new ArrayList();
    private ArrayList<BasicPanel> socialRowWidgets = new ArrayList();
    private HighScoreTable scores = HighScoreTable.getInstance();
    /**
     * Fonts shared by both list classes; they are right-aligned, so every x passed with them marks
     * where the text ends.
     */
    private Label nameFont;
    private Label valueFont;
    private Color backgroundColor;
    private Button toggleTabs;
    private InfoLabel loginButton;
    private ToggleButton[] tabButtons;
    /**
     * Stays null when no EventHub listener is registered; toggleTabs and loginButton likewise stay
     * null.
     */
    private LayoutPanel tabsPanel;
    private FlexLayout tabGrid;
    private FlexLayout localGrid;
    private FlexLayout localGridExtra;

    /**
     * Creates the high-score screen and composes the board selectors plus list sections.
     *
     * @param parent optional parent panel
     * @param boardIndex currently highlighted category
     */
    public HighScoresScreen(Component parent, int boardIndex) {
        super(parent, true);
        nameFont = GlobalContext.platform.createLabel();
        nameFont.setAlignment(Alignment.RIGHT);
        nameFont.setVerticalAlignment(Alignment.CENTER);
        valueFont = GlobalContext.platform.createLabel();
        valueFont.setAlignment(Alignment.RIGHT);
        valueFont.setVerticalAlignment(Alignment.CENTER);
        loadLayoutSizes();

        // Fill colour passed to the header rows of both panels.
        backgroundColor = GlobalContext.platform.createColor(255, 227, 219, 191);
        // The top bar is built only when a listener exists, and setSize relies on toggleTabs being
        // null otherwise.
        if (EventHub.getListener() != null) {
            tabsPanel = new LayoutPanel(this, false);
            tabsPanel.setPaddingStart(GlobalContext.platform.getScreenMetrics().toPixelsX(5));
            tabsPanel.setGap(GlobalContext.platform.getScreenMetrics().toPixelsX(5));
            tabsPanel.setPaddingEnd(GlobalContext.platform.getScreenMetrics().toPixelsX(5));
            tabsPanel.setBackgroundColor(ColorPalette.colorWhite);
            boolean supported = EventHub.getListener().isEnabled();
            toggleTabs = new Button(tabsPanel);
            toggleTabs.setSelectable(true);
            toggleTabs.setListener(new ClickListener() {
                @Override
                public void onClick(AbstractButton button) {
                    openSocialHighScores();
                }
            });
            // Without sign-in support the button takes the whole weight of 100; with it, the
            // button and the auth block take 50 each.
            tabsPanel.addChild(toggleTabs, supported ? 50 : 100, 1);
            if (supported) {
                Color albumSelectionColor = GlobalContext.platform.createColor(255, 221, 75, 57);
                LayoutPanel authBlock = new LayoutPanel(tabsPanel, false);
                // The listener supplies the sign-in view; it and the LoginLabel below both call
                // toggleLogin, so either one flips the sign-in state.
                AbstractButton signInButton = EventHub.getListener().createView(authBlock);
                signInButton.setListener(new ClickListener() {
                    @Override
                    public void onClick(AbstractButton button) {
                        toggleLogin();
                    }
                });
                loginButton = new LoginLabel(authBlock);
                loginButton.setWordWrap(true);
                loginButton.setBackgroundColor(albumSelectionColor);
                loginButton.setTextColor(ColorPalette.colorWhite);
                authBlock.addChild(signInButton, 50, 2);
                authBlock.addChild(loginButton, 100, 1);
                tabsPanel.addChild(authBlock, 50, 1);
            }
            addChild(tabsPanel, headerHeight, 2);
        }

        // onToggle compares toggles by identity against these two buttons: index 0 is the scores
        // tab and index 1 is the statistics tab.
        tabButtons = new ToggleButton[2];
        tabButtons[0] = new ToggleButton(this, StringIds.scoresTitle);
        tabButtons[0].setSelectable(true);
        tabButtons[1] = new ToggleButton(this, StringIds.statisticsTitle);
        tabButtons[1].setSelectable(true);
        tabGrid = new FlexLayout(this, tabButtons);
        tabGrid.setBackgroundColor(ColorPalette.colorLightBlue);
        addChild(tabGrid, footerHeight, 2);
        SelectionGroup tabSelector = new SelectionGroup(this, tabButtons);
        tabSelector.setSelected(tabButtons[0]);

        // Must run before buildSocialBoard, because it sets boardCount, which SocialScoreList uses
        // as its row count.
        buildLocalBoard(scores, boardIndex);
        buildSocialBoard();
    }

    /**
     * Adds a separator row to the panel and remembers it for relayout.
     */
    private void addRowEntry(LayoutPanel panel) {
        // Only rows added to localPanel or socialPanel are recorded; a row added to any other
        // panel keeps its original height after a relayout.
        BasicPanel row = new BasicPanel(panel, ColorPalette.colorBlack);
        panel.addChild(row, rowSpacing, 2);
        if (panel == localPanel) {
            localRowWidgets.add(row);
        } else if (panel == socialPanel) {
            socialRowWidgets.add(row);
        }
    }

    /**
     * Builds the local score panel with category selectors, header row and score list.
     * @param scores score source
     * @param boardIndex initially selected category
     */
    private void buildLocalBoard(HighScoreTable scores, int boardIndex) {
        localPanel = new LayoutPanel(this, true);
        addChild(localPanel, 100, 1);
        addRowEntry(localPanel);
        // A negative index falls back to 0, while an index at or above boardCount would throw when
        // boardButtons[selectedIndex] is read below.
        selectedIndex = boardIndex < 0 ? 0 : boardIndex;
        boardCount = scores.getTables().length;
        final int topRowCount;
        // The first row holds at most five buttons. For example, 8 tables give topRowCount 5 and
        // extraRowCount 3, so buttons 5 to 7 go into a second grid. With 3 tables extraRowCount is
        // -2, so no second grid is made and localGridExtra stays null.
        if (boardCount > 5) {
            topRowCount = 5;
        } else {
            topRowCount = boardCount;
        }
        boardButtons = new ToggleButton[boardCount];
        ToggleButton[] firstRowButtons = new ToggleButton[topRowCount];

        for (int i = 0; i < topRowCount; i++) {
            // Buttons are labelled with their zero-based index, so the first category shows "0".
            boardButtons[i] = new ToggleButton(localPanel, Integer.toString(i));
            firstRowButtons[i] = boardButtons[i];
        }
        StyledLabel title = new StyledLabel(localPanel, StringIds.categoryLabel);
        title.setBackgroundName("base/grey_marble.png");
        localPanel.addChild(title, 25, 2);
        localGrid = new FlexLayout(localPanel, firstRowButtons);
        localGrid.setBackgroundName("base/grey_marble.png");
        localPanel.addChild(localGrid, rowGap, 2);
        int extraRowCount = boardCount - 5;
        if (extraRowCount > 0) {
            ToggleButton[] extraRowButtons = new ToggleButton[extraRowCount];
            // Continues the numbering from topRowCount, so boardButtons keeps a single index order
            // across both rows.
            for (int i = topRowCount; i < topRowCount+extraRowCount; i++) {
                boardButtons[i] = new ToggleButton(localPanel , Integer.toString(i));
                extraRowButtons[i - topRowCount] = boardButtons[i];
            }
            localGridExtra = new FlexLayout(localPanel, extraRowButtons);
            localGridExtra.setBackgroundName("base/grey_marble.png");
            localPanel.addChild(localGridExtra, rowGap, 2);
        }
        // Applied after both rows exist, so it covers every category button.
        for (int i = 0; i < boardCount; i++) {
            boardButtons[i].setTextScale(0.85f);
            boardButtons[i].setSelectable(true);
        }
        addRowEntry(localPanel);
        // Groups the category buttons from both rows under one selector, with the initial category
        // marked as selected.
        localTabSelector = new SelectionGroup(this, boardButtons);
        localTabSelector.setSelected(boardButtons[selectedIndex]);

        // A labelId of -1 makes StatsRow skip the left column text, so this header shows only the
        // time and detail captions.
        StatsRow header = new StatsRow(localPanel, backgroundColor, -1, StringIds.timeLabel, StringIds.detailLabel);
        localPanel.addChild(header, 30, 2);
        addRowEntry(localPanel);
        LocalScoreList list = new LocalScoreList(localPanel);
        localPanel.addChild(list, 100, 1);
    }

    /**
     * Builds the statistics panel with total count, header row and per-category list; hidden until its tab is selected.
     */
    private void buildSocialBoard() {
        socialPanel = new LayoutPanel(this, true);
        addChild(socialPanel, 100, 1);
        // Starts untouchable while the local panel stays touchable, which matches the scores tab
        // being selected first.
        socialPanel.setTouchable(false);
        addRowEntry(socialPanel);
        // Receives its "count: N" text in setSize, not here.
        scoreLabel = new StyledLabel(socialPanel);
        scoreLabel.setBackgroundName("base/grey_marble.png");
        socialPanel.addChild(scoreLabel, 30, 2);
        addRowEntry(socialPanel);
        StatsRow header = new StatsRow(socialPanel, backgroundColor, StringIds.categoryLabel, StringIds.averageLabel, StringIds.countLabel);
        socialPanel.addChild(header, 30, 2);
        addRowEntry(socialPanel);
        SocialScoreList list = new SocialScoreList(socialPanel);
        socialPanel.addChild(list, 100, 1);
    }

    /**
     * Reads layout sizes from the current screen metrics.
     */
    private void loadLayoutSizes() {
        ScreenMetrics screenMetrics = GlobalContext.platform.getScreenMetrics();
        margin = screenMetrics.toPixelsY(5);
        rowSpacing = screenMetrics.toPixelsY(2);
        // On large tablets the row height is 45 units instead of 30 and the fixed heights grow
        // from 50/40/30 to 65/50/40 for the header, footer and category rows.
        rowHeight = screenMetrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET ?
                screenMetrics.toPixelsX(45) : screenMetrics.toPixelsX(30);
        headerHeight = screenMetrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET ? 65 : 50;
        footerHeight = screenMetrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET ? 50 : 40;
        rowGap = screenMetrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET ? 40 : 30;
    }

    /**
     * Shows local category scores.
     */
    private void showLocalTab() {
        localPanel.setTouchable(true);
        socialPanel.setTouchable(false);
        // Done after switching so the ad helper can drop whatever it holds for this screen.
        AdRequestHelper.instance.invalidateIfOwned(this);
    }

    /**
     * Logs the event and hands the selected category to the social service.
     */
    private void openSocialHighScores() {
        // The tracked screen name is the current app's code followed by "_SocialHighScores".
        GlobalContext.platform.getPreferences().trackScreen(GameCatalog.getCurrentApp().code+"_SocialHighScores");
        // The second argument reports whether the local panel is currently touchable, that is,
        // whether the scores tab is the active one.
        EventHub.getListener().onToggle(selectedIndex, localPanel.isTouchable());
    }

    /**
     * Shows the statistics tab.
     */
    private void showSocialTab() {
        localPanel.setTouchable(false);
        socialPanel.setTouchable(true);
        AdRequestHelper.instance.invalidateIfOwned(this);
    }

    /**
     * Toggles the social service sign-in state.
     */
    private void toggleLogin() {
        GameEventListener eventListener = EventHub.getListener();

        // The busy state picks onStart, otherwise onReset; the label text that reflects this state
        // is updated only on the next setSize.
        if (eventListener.isBusy()) {
            eventListener.onStart();
        } else {
            eventListener.onReset();
        }
        AdRequestHelper.instance.invalidateIfOwned(this);
    }

    /**
     * Selects a category programmatically and updates its selector.
     * @param i category index
     */
    public void selectEntry(int i) {
        // Negative indices are ignored; an index of boardCount or more would fail on the array
        // access.
        if (i >= 0) {
            selectedIndex = i;
            SelectionGroup g = localTabSelector;
            // The null check covers the case where localTabSelector has not been created yet.
            if (g != null) g.setSelected(boardButtons[i]);
        }
    }

    /**
     * Switches tabs or records the selected category.
     * @param toggle toggle button changed
     * @param isSelected selection state of the toggle
     */
    @Override
    public void onToggle(ToggleStateListener toggle, boolean isSelected) {
        // isSelected is not read, so any change event from a tab button switches to that tab.
        if (toggle == tabButtons[0]) {
            showLocalTab();
        } else if (toggle == tabButtons[1]) {
            showSocialTab();
        } else {
            // Scans every category button, so a toggle that matches none of the buttons leaves
            // selectedIndex unchanged.
            for (int i = 0; i < boardCount; i++) {
                if (boardButtons[i] == toggle) {
                    selectedIndex = i;
                }
            }
        }
    }

    /**
     * Relayouts local and social panels and refreshes header text.
     * @param width new width
     * @param height new height
     */
    @Override
    public void setSize(int width, int height) {
        // Sizes are recomputed only when this flag is set; otherwise only the texts below are
        // refreshed.
        if (AppState.isLoggingEnabled) {
            loadLayoutSizes();
            updateChildValue(tabsPanel, headerHeight, 2);
            updateChildValue(tabGrid, footerHeight, 2);
            localPanel.updateChildValue(localGrid, rowGap, 2);
            localPanel.updateChildValue(localGridExtra, rowGap, 2);
            for (BasicPanel row : localRowWidgets) {
                localPanel.updateChildValue(row, rowSpacing, 2);
            }
            for (BasicPanel row : socialRowWidgets) {
                socialPanel.updateChildValue(row, rowSpacing, 2);
            }
        }

        // Runs after the child values are updated, so this layout pass already uses the new sizes.
        super.setSize(width, height);
        int entries = scores.getCount();
        // For example, a count of 12 produces the localized count caption followed by ": 12".
        scoreLabel.setText(GlobalContext.platform.getString(StringIds.countLabel) + ": " + Integer.toString(entries));
        if (toggleTabs != null) {
            // The button caption combines the listener's name with the localized scores title.
            toggleTabs.setText(EventHub.getListener().getName() + " "
                   + GlobalContext.platform.getString(StringIds.scoresTitle));
            if (loginButton != null) {
                String text = GlobalContext.platform.getString(EventHub.getListener().isBusy() ? StringIds.busyStatusText : StringIds.idleStatusText);
                loginButton.setText(text);
            }
        }
    }

    /**
     * Status label that toggles the sign-in state when tapped.
     */
    private class LoginLabel extends InfoLabel {
        public LoginLabel(Component parent) {
            super(parent);
        }

        @Override
        public void onEvent(Event e) {
            // Acts only on release, and only if the release falls inside the label, so dragging
            // off the label does not toggle sign-in.
            if (e.isRelease()) {
                if (contains(e.getX(), e.getY())) {
                    toggleLogin();
                }
            }
        }

    }

    /**
     * Header row panel with left-aligned label and right-aligned value text.
     */
    private class StatsRow extends BasicPanel {
        /**
         * A negative value suppresses the left-hand text in draw.
         */
        int labelId;
        int valueId;
        int extraId;
        private Label textStyle;

        StatsRow(Component parent, Color color, int labelId, int valueId, int extraId) {
            super(parent, color);
            this.labelId = labelId;
            this.valueId = valueId;
            this.extraId = extraId;
            textStyle = GlobalContext.platform.createLabel();
            textStyle.setVerticalAlignment(Alignment.CENTER);
        }

        @Override
        public void draw(Canvas2 canvas) {
            super.draw(canvas);
            // The label is left-aligned at margin, the value column ends at margin plus 60% of the
            // width, and the extra column ends at width minus margin. For example, with width 400
            // and margin 10 the value ends at x=250 and the extra text at x=390.
            textStyle.setAlignment(Alignment.LEFT);
            if (labelId >= 0) {
                canvas.drawText(GlobalContext.platform.getString(labelId), margin, posY + height / 2, textStyle);
            }
            textStyle.setAlignment(Alignment.RIGHT);
            canvas.drawText(GlobalContext.platform.getString(valueId),
                    margin + (int) (width * 0.6), posY + height / 2, textStyle);
            canvas.drawText(GlobalContext.platform.getString(extraId),
                    width - margin, posY + height / 2, textStyle);
        }

        @Override
        public void setSize(int width, int height) {
            super.setSize(width, height);
            // Each string must fit a box a third of the width wide, minus two margins, and three
            // quarters of the height tall. For example, width 300, height 40 and margin 10 give an
            // 80×30 box; the smallest fitted size of the three is used for all of them.
            int actualHeight = height * 3 / 4;
            // we keep font size the same for any string so we only need 1 label to set it
            int heightA = TextFitter.fitText(GlobalContext.platform.getString(StringIds.categoryLabel),
                    width / 3 - margin * 2, actualHeight, textStyle);
            int heightB = TextFitter.fitText(GlobalContext.platform.getString(valueId),
                    width / 3 - margin * 2, actualHeight, textStyle);
            int heightC = TextFitter.fitText(GlobalContext.platform.getString(extraId),
                    width / 3 - margin * 2, actualHeight, textStyle);
            heightA = Math.min(heightA, heightB);
            heightA = Math.min(heightA, heightC);
            textStyle.setTextSize(heightA);
        }
    }

    /**
     * Internal list displaying selected category's recorded completion times.
     */
    private class LocalScoreList extends ScrollList {
        int rankX;
        /**
         * The row count comes from the slot count of table 0 and is read once when the list is
         * created; it is used for every category.
         */
        int rankWidth = scores.getTable(0).getSlots().length;

        public LocalScoreList(Component parent) {
            super(parent);
        }

        @Override
        protected int getRowCount() {
            return rankWidth;
        }

        @Override
        protected void drawRow(Canvas2 canvas, int row, int rowStart) {
            // The table is looked up through selectedIndex on every draw, so a category change
            // needs only a redraw, not a rebuild.
            SlotTable entry = scores.getTable(selectedIndex);
            CounterSlot numbers = entry.getSlot(row);

            // Ranks are 1-based and right-aligned to rankX; an empty slot (null) shows only its
            // rank.
            canvas.drawText(Integer.toString(row + 1) + ".",
                    rankX, rowStart + cachedRowHeight / 2, nameFont);
            if (numbers != null) {
                // The slot value is formatted as minutes and seconds, and its detail is drawn in
                // the smaller valueFont at the right edge.
                canvas.drawText(ShortDateFormatter.formatMinutesSeconds(numbers.value, false),
                        margin + (int) (width * 0.6), rowStart + cachedRowHeight / 2, nameFont);
                canvas.drawText(numbers.detail.toString(),
                        width - margin, rowStart + cachedRowHeight / 2, valueFont);
            }
        }

        @Override
        public int getRowHeight(int row) {
            // small screens derive the row height from the screen width
            if (HighScoresScreen.this.width != 0 && HighScoresScreen.this.width <= 200) {
                // Only a known width of 200 or less triggers this; for example, width 160 gives
                // toPixelsX(20). A width of 0, before layout, falls back to rowHeight.
                return GlobalContext.platform.getScreenMetrics().toPixelsX(HighScoresScreen.this.width / 8);
            }
            return rowHeight;
        }

        @Override
        public void setSize(int width, int height) {
            super.setSize(width, height);
            // The name text is 80% of the row height and the value text 75% of that; for example,
            // a row height of 50 gives 40 and 30.
            nameFont.setTextSize((int) (getRowHeight(0) * 0.8));
            valueFont.setTextSize((int) (nameFont.getTextSize() * 0.75));
            // Ranks are right-aligned, so this width is where ranks of up to two digits end.
            rankX = nameFont.measureWidth("20. ");
        }
    }

    /**
     * Internal list showing average and count for each category.
     */
    private class SocialScoreList extends ScrollList {
        int rankWidth;

        public SocialScoreList(Component parent) {
            super(parent);
        }

        @Override
        protected int getRowCount() {
            // One row is drawn for each table.
            return boardCount;
        }

        @Override
        protected void drawRow(Canvas2 canvas, int row, int rowStart) {
            SlotTable entry = scores.getTable(row);

            // Unlike the local list, the index is shown 0-based here, which matches the category
            // button labels.
            canvas.drawText(Integer.toString(row) + ".",
                    rankWidth, rowStart + cachedRowHeight / 2, nameFont);
            int guilds = entry.average();

            // An average of zero or less leaves the row with only its index, with no time and no
            // count.
            if (guilds > 0) {
                canvas.drawText(ShortDateFormatter.formatMinutesSeconds(guilds, false),
                        margin + (int) (width * 0.6), rowStart + cachedRowHeight / 2, nameFont);
                canvas.drawText(Integer.toString(entry.getInsertions()), width - margin, rowStart + cachedRowHeight / 2, nameFont);
            }
        }

        @Override
        public int getRowHeight(int row) {
            // small screens derive the row height from the screen width
            if (HighScoresScreen.this.width != 0 && HighScoresScreen.this.width <= 200) {
                return GlobalContext.platform.getScreenMetrics().toPixelsX(HighScoresScreen.this.width / 8);
            }
            return rowHeight;
        }

        @Override
        public void setSize(int width, int height) {
            super.setSize(width, height);
            // Sets the same shared nameFont as the local list; both compute it from
            // getRowHeight(0), so the two give the same size.
            nameFont.setTextSize((int) (getRowHeight(0) * 0.8));
            rankWidth = nameFont.measureWidth("20. ");
        }

    }
}
