/*
 * Shows the entries returned by a search and lets the user narrow them by an entry's first label,
 * its second label, or both. Picking one of the two toggle buttons turns the table into a sorted
 * list of that label's distinct values with counts, drawn from entries that pass the current
 * filters. Picking a value sets that filter and switches the table back to the matching entries.
 * Back removes filters one step at a time before leaving the screen. setHandler must run before
 * buildLayout, which passes the handler into the table, and buildLayout must run before any method
 * that touches the table.
 */
package app.search;

import app.catalog.GameCatalog;
import app.keyboard2.AppContext;
import app.core.ColorPalette;
import app.layout.FlexLayout;
import app.layout.LayoutPanel;
import app.lists.AppPreferences;
import app.lists.DictionaryEntry;
import app.lists.SavedPuzzle;
import app.lists.SavedPuzzleListener;
import app.lists.SearchCriteria;
import app.lists.SolverMode;
import app.lists.TextLayout;
import app.lists.WordCount;
import app.lists.WordListView;
import dimension.DimensionIds;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.screen.TitledInputScreen;
import ui.widgets.BasicPanel;
import ui.widgets.Component;
import ui.widgets.SelectionGroup;
import ui.widgets.ToggleButton;
import ui.widgets.ToggleChangedListener;
import ui.widgets.ToggleStateListener;
import wiki.WikiLinkListener;
import wiki.WikiPage;

import java.util.ArrayList;
import java.util.Arrays;

public class FilterableThingList extends TitledInputScreen implements ToggleChangedListener, WordListCallback {
    private SearchPresenter handler;
    private LayoutPanel layout;
    private FlexLayout filterBar;
    private ToggleButton primaryFilter;
    private ToggleButton secondaryFilter;
    private SelectionGroup filterGroup;
    private FilterTable table;
    private WikiPage shareDialog;
    private BasicPanel header2;

    /**
     * Set by applyStatus and read by updateTitle, which fails if it is still null.
     */
    private SavedPuzzle selectedItem;
    /**
     * Null means no filter on the first label; otherwise only entries whose first label equals
     * this value are shown.
     */
    private String primaryFilterValue;
    private String secondaryFilterValue;
    /**
     * True when the first-label filter was set before the second-label one. With both set,
     * goToParent clears whichever was set later: primary then secondary gives true and back clears
     * secondary, while secondary then primary gives false and back clears primary.
     */
    private boolean primaryFilterActive;
    /**
     * Taken from the item's row count in applyStatus; value 2 enables the filter bar and the
     * grouped view for large results, and value 1 selects the one-string layout.
     */
    private int displayMode;

    private SearchSettingsScreen source;
    private SavedPuzzleListener settings;
    /**
     * Full, unfiltered result list; the table's entries are always a filtered copy of it, and it
     * is replaced whole by onWordsFound.
     */
    private ArrayList<DictionaryEntry> items;

    public FilterableThingList(BaseScreen parent, SearchSettingsScreen source, SavedPuzzleListener settings) {
        super("ThingList", parent);
        this.source = source;
        this.settings = settings;
        this.items = new ArrayList<>();
        this.titleLabel.setAutoFit(true);
    }

    /**
     * Created lazily on the first shareByEmail call and reused after that.
     */
    private void createShareDialog() {
        WikiPage dialog = new WikiPage(this);
        shareDialog = dialog;
        dialog.setLinkListener(new WikiLinkListener(dialog));
    }

    /**
     * Rebuilds the table's entries from items; a null filter value matches every entry. For
     * example, with primary "A" and secondary null, only entries whose first label is "A" remain.
     * The filter value is the receiver of equals, so an entry with a null label is simply skipped.
     */
    private void applyFilters() {
        this.table.getEntries().clear();
        for (int i = 0; i < items.size(); i++) {
            DictionaryEntry entry = items.get(i);
            if (primaryFilterValue == null || primaryFilterValue.equals(entry.getFirstLabel())) {
                if (secondaryFilterValue == null || secondaryFilterValue.equals(entry.getSecondLabel())) {
                    table.getEntries().add(entry);
                }
            }
        }
        this.table.setDisplayType(TextLayout.TWOSTRING);
        this.table.reload();
    }

    /**
     * Without filters, the title is selectedItem's toString; with filters, it is the item title
     * followed by the values in parentheses. For example, secondary "S" alone gives "T (S)",
     * primary "P" alone gives "T (P)", and both give "T (S P)", with the secondary value first.
     */
    private void updateTitle() {
        StringBuffer buffer = new StringBuffer();
        if (primaryFilterValue == null && secondaryFilterValue == null) {
            buffer.append(this.selectedItem.toString());
        } else {
            buffer.append(this.selectedItem.getTitle());
        }
        if (secondaryFilterValue != null) {
            buffer.append(" (");
            buffer.append(this.secondaryFilterValue);
            if (primaryFilterValue != null) {
                buffer.append(" ");
            } else {
                buffer.append(")");
            }
        }
        if (primaryFilterValue != null) {
            if (secondaryFilterValue == null) {
                buffer.append(" (");
            }
            buffer.append(this.primaryFilterValue);
            buffer.append(")");
        }
        setTitleText(buffer.toString());
    }

    @Override
    public void onResumed() {
        super.onResumed();
        this.table.updateSizes();
    }

    /**
     * Counts how often each distinct value of the chosen label occurs among the entries that pass
     * both filters. For example, first labels A, B, A produce A with count 2 and B with count 1.
     * Lookup is a linear scan of the values found so far, so the cost grows with entries times
     * distinct values.
     */
    public void loadFilterValues(boolean useFirstLabel) {
        this.table.setDisplayType(TextLayout.ONESTRING);
        ArrayList columnWords = new ArrayList();
        for (int i = 0; i < this.items.size(); i++) {
            DictionaryEntry entry = this.items.get(i);
            if (this.primaryFilterValue == null || this.primaryFilterValue.equals(entry.getFirstLabel())) {
                String word;
                if (this.secondaryFilterValue == null || this.secondaryFilterValue.equals(entry.getSecondLabel())) {
                    WordCount match = null;
                    if (useFirstLabel) {
                        word = entry.getFirstLabel();
                    } else {
                        word = entry.getSecondLabel();
                    }
                    for (int j = 0; j < columnWords.size(); j++) {
                        WordCount matchCandidate = (WordCount) columnWords.get(j);
                        if (word.equals(matchCandidate.getWord())) {
                            match = matchCandidate;
                            break;
                        }
                    }
                    if (match == null) {
                        match = new WordCount(word, AppContext.getInstance().getDictionary());
                        columnWords.add(match);
                    }
                    match.incrementCount();
                }
            }
        }
        // Sorted with WordCount's own compareTo, so the display order is whatever that class
        // defines.
        WordCount[] wordsSet = (WordCount[]) columnWords.toArray(new WordCount[0]);
        Arrays.sort(wordsSet);
        this.table.getWords().clear();
        for (WordCount word2 : wordsSet) {
            this.table.getWords().add(word2);
        }
        this.table.reload();
    }

    public void buildLayout() {
        this.header2 = new BasicPanel(this);
        this.header2.setBackgroundColor(ColorPalette.colorBlack);
        // This first bar only serves as the parent of the toggle buttons; it is replaced below.
        this.filterBar = new FlexLayout(this, 4);
        this.primaryFilter = new ToggleButton(this.filterBar, DimensionIds.primaryFilterLabel);
        this.secondaryFilter = new ToggleButton(this.filterBar, DimensionIds.secondaryFilterLabel);
        ToggleButton[] filterButtons = {this.primaryFilter, this.secondaryFilter};
        // The buttons keep the first bar as their parent, while this second bar, built from the
        // same buttons, is the one added to the layout.
        this.filterBar = new FlexLayout(this, filterButtons);
        this.filterBar.setBackgroundColor(ColorPalette.colorWhite);
        this.filterBar.setAutoSize(true);
        this.filterGroup = new SelectionGroup(this, filterButtons);
        // Deselectable, so the group can end up with no button selected; onToggle treats a null
        // controller as that case and shows entries.
        this.filterGroup.setDeselectable(true);
        this.filterGroup.setListener(this);
        this.filterGroup.setSelected(null);
        // The table captures this.handler now, so a handler set after this call never reaches the
        // table.
        this.table = new FilterTable(this, this.source, this.handler);
        this.table.setEntries(new ArrayList());
        this.table.setWords(new ArrayList());
        this.layout = new LayoutPanel(this, true);
        this.layout.addChild(this.filterBar, 40, 2);
        this.layout.addChild(this.header2, 1, 2);
        this.layout.addChild(this.table, 100, 1);
        setSpacerVisible(true);
        setContent(this.layout);
        layoutContentPane();
    }

    /**
     * Filter values are not reset here; they are reset in onWordsFound, where the table is
     * refilled. Only in display mode 2 can the filter bar and header be touched.
     */
    public void applyStatus(SavedPuzzle item, SearchCriteria searchCriteria) {
        this.displayMode = item.getRows();
        this.table.setDisplayMode(this.displayMode);
        this.selectedItem = item;
        this.filterBar.setTouchable(this.displayMode == 2);
        this.header2.setTouchable(this.displayMode == 2);
        this.handler.search(GameCatalog.getSelectedApp().code, AppContext.getLanguage(), item, searchCriteria);
        updateTitle();
    }

    /**
     * isToggled is not used: a non-null controller always opens the value list for that button's
     * label.
     */
    @Override
    public void onToggle(ToggleStateListener toggleController, boolean isToggled) {
        if (toggleController == null) {
            clearFilters();
        } else {
            loadFilterValues(toggleController == this.primaryFilter);
        }
    }

    public final void setHandler(SearchPresenter handler) {
        this.handler = handler;
    }

    public final void setTableListener(SolverMode tableToolBox) {
        this.table.setSmartMode(tableToolBox);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
    }

    /**
     * The dialog is reused, so its title is cleared and new content loaded before each switch to
     * it.
     */
    public void shareByEmail(String subject, String text) {
        if (this.shareDialog == null) {
            createShareDialog();
        }
        this.shareDialog.clearTitle();
        this.shareDialog.loadUrl(subject, text);
        this.shareDialog.showLoading();
        AdRequestHelper.instance.switchScreen(this.shareDialog);
    }

    /**
     * Shows the answer of the listed entries of that name in place of their description.
     */
    public void updateEntry(String name, String value) {
        // Matches by name across all items, including entries hidden by the current filters, and
        // updates every match rather than just the first.
        for (DictionaryEntry entry : this.items) {
            if (entry.getName().equals(name)) {
                entry.setHint(value);
            }
        }
        this.table.reload();
        AdRequestHelper.instance.beginTransition();
    }

    /**
     * With no filter values, every item is shown again; otherwise applyFilters rebuilds the table
     * from the active filters. Both paths use the two-string layout.
     */
    public void clearFilters() {
        this.table.setDisplayType(TextLayout.TWOSTRING);
        if (primaryFilterValue == null && secondaryFilterValue == null) {
            this.table.getEntries().clear();
            this.table.getEntries().addAll(this.items);
            this.table.reload();
            return;
        }
        applyFilters();
    }

    /**
     * Each back step undoes one level. With no filters, the screen is left. With both filters, the
     * one set later is dropped. With one filter, that filter is cleared and the table returns to
     * its value list, so the user can pick again.
     */
    @Override
    protected void goToParent() {
        String primaryFilterValue = this.primaryFilterValue;
        if (primaryFilterValue == null && this.secondaryFilterValue == null) {
            super.goToParent();
        } else if (primaryFilterValue != null && this.secondaryFilterValue != null) {
            if (this.primaryFilterActive) {
                this.secondaryFilterValue = null;
            } else {
                this.primaryFilterValue = null;
            }
            applyFilters();
        } else if (primaryFilterValue != null) {
            this.primaryFilterValue = null;
            this.filterGroup.setSelected(this.primaryFilter);
            loadFilterValues(true);
        } else {
            this.secondaryFilterValue = null;
            this.filterGroup.setSelected(this.secondaryFilter);
            loadFilterValues(false);
        }
        updateTitle();
    }

    @Override
    public final void onWordsFound(ArrayList<DictionaryEntry> newItems) {
        // New results always drop both filters, so old filter values never apply to a new list.
        this.items = newItems;
        this.primaryFilterValue = null;
        this.secondaryFilterValue = null;
        // Only display mode 2 with more than 20 results opens in the grouped view by first label.
        // For example, 25 results in mode 2 show the value list, while 20 results, or any count in
        // another mode, show the entries directly.
        if (this.displayMode != 2 || newItems.size() <= 20) {
            this.table.setDisplayType(this.displayMode == 1 ? TextLayout.ONESTRING : TextLayout.TWOSTRING);
            this.filterGroup.setSelected(null);
            this.table.getEntries().clear();
            this.table.getEntries().addAll(newItems);
        } else {
            this.table.setDisplayType(TextLayout.ONESTRING);
            this.filterGroup.setSelected(this.primaryFilter);
            loadFilterValues(true);
        }
        this.table.reload();
        AdRequestHelper.instance.beginTransition();
    }

    /**
     * Inner class, so word picks write straight into the outer screen's filter state.
     */
    private class FilterTable extends WordListView {
        public FilterTable(Component parent, AppPreferences appPreferences, SearchPresenter handler) {
            super(parent, appPreferences, handler, FilterableThingList.this.settings);
        }

        @Override
        public void onWordSelected(WordCount word) {
            boolean primaryActive = true;
            // Only a selected primary button sets the first-label filter; any other group state,
            // including none selected, sets the second-label filter.
            if (FilterableThingList.this.filterGroup.getSelected() == FilterableThingList.this.primaryFilter) {
                FilterableThingList.this.primaryFilterValue = word.getWord();
                if (FilterableThingList.this.secondaryFilterValue != null) {
                    primaryActive = false;
                }
                FilterableThingList.this.primaryFilterActive = primaryActive;
            } else {
                FilterableThingList.this.secondaryFilterValue = word.getWord();
                if (FilterableThingList.this.primaryFilterValue == null) {
                    primaryActive = false;
                }
                FilterableThingList.this.primaryFilterActive = primaryActive;
            }
            // Deselecting the group returns the table to entry view, so the next toggle press
            // starts from the filtered entries.
            FilterableThingList.this.filterGroup.setSelected(null);
            FilterableThingList.this.applyFilters();
            FilterableThingList.this.updateTitle();
        }
    }
}
