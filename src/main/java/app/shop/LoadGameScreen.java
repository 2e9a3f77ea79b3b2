/*
 * Lists the saved game files of the selected app and lets the user inspect, open, delete, archive
 * and unarchive them. The constructor builds a split view with a file table over a side list of
 * summary, quick-save and per-product rows, plus a detail panel with previous and next buttons and
 * a seven-button action bar wired to the inner ClickListener classes. loadFiles fills the side
 * list and hands the files to populateFiles, which decodes each SaveFileInfo into an Attempt
 * wrapped in a GameFileRow. After every selection or view change updateButtons recomputes which
 * actions are enabled. The table renderers and the listeners all read gameEntries, menuItems,
 * archiveMode and selectedGame, so gameEntries must match the table's rows whenever the table is
 * drawn or clicked.
 */
package app.shop;

import app.catalog.AppInfo;
import app.catalog.CountryRegistry;
import app.catalog.GameCatalog;
import app.catalog.LanguageManager;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.core.StringIds;
import app.economy.Attempt;
import app.economy.CatalogSource;
import app.economy.Item;
import app.economy.RecordEntry;
import app.economy.SaveFile;
import app.economy.SaveFileInfo;
import app.economy.SaveStore;
import app.economy.StatusRecord;
import app.grid.GridColumn;
import app.grid.GridModel;
import app.grid.GridView;
import app.iap.message.ProductBase;
import app.keyboard2.AppContext;
import app.layout.FlexLayout;
import app.layout.LayoutPanel;
import app.layout.OptionList;
import app.layout.SplitPanel;
import app.screen.AdRequestHelper;
import app.screen.BaseGameView;
import app.settings.DataBuffer;
import game.offer.ChoiceListener;
import game.offer.PromoChoice;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.DrawStyle;
import app.graphics.Label;
import ui.widgets.AbstractButton;
import ui.widgets.BasicPanel;
import ui.widgets.Button;
import ui.widgets.ClickListener;
import ui.widgets.Component;
import ui.widgets.InfoLabel;
import ui.widgets.ItemData;
import ui.widgets.StyledLabel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One instance is kept in the static field and returned by getInstance, so the state below
 * survives between visits and is partly reset by attachSources.
 */
public class LoadGameScreen extends LayoutPanel {
    /**
     * Navy outline whose stroke width is three units converted by toPixelsY; GameFileTable.drawRow
     * uses it to frame the row of selectedGame.
     */
    private Label strokePaint;
    private SplitPanel gamePanel;
    private LayoutPanel listPanel;
    private StyledLabel titleLabel;
    /**
     * Side list; clicked row n (n > 0) stands for menuItems[n - 1], while select and deselect take
     * menuItems indexes directly.
     */
    private SaveSlotList actionList;
    /**
     * Detail panel; its touchable flag also serves as the "detail view shown" flag that
     * isArchiveVisible and updateButtons read.
     */
    private LayoutPanel archivePanel;
    private InfoLabel infoLabel;
    private FlexLayout archiveBar;
    private InfoLabel archiveInfoLabel;
    private GameFileTable fileTable;
    private LoadGameScreen2 hostScreen;
    /**
     * Rows of the file table in the order given to setColumns; fileTable selection indexes point
     * into this array.
     */
    private GameFileRow[] gameEntries;
    /**
     * Null when the side list has no rows; otherwise index 0 is the summary row (rowType 1), index
     * 1 is the quick-save row (rowType 2) when that row exists, and the rest are product rows
     * (rowType 3).
     */
    private GameListItem[] menuItems;
    private OptionList actionBar;
    /**
     * Game in play; it is matched by identity, framed in the table, and never deleted or moved by
     * partitionFiles.
     */
    private Attempt selectedGame;
    private SaveStore saveStore;
    private BaseGameView returnScreen;
    /**
     * When true, loadFiles opens the detail view on the running game instead of the plain list.
     */
    private boolean saveMode;
    private boolean selectionEnabled;
    /**
     * Mode of the current table headers (1, 2 or 3, as chosen in populateFiles); a change forces
     * the headers to be rebuilt.
     */
    private int currentMode;
    /**
     * Set while an archive listing has been requested from saveStore; the next loadFiles then
     * stores its files as archiveFiles and clears the flag.
     */
    private boolean awaitingLoad;
    private boolean archiveMode;
    /**
     * Set when LoadAction opens a detail view and cleared by showMainView.
     */
    private boolean changed;
    private SaveFileInfo[] normalFiles;
    /**
     * Null means the archive list has not been fetched; NewArchiveAction requests it from the
     * store in that case.
     */
    private SaveFileInfo[] archiveFiles;
    private BaseGameView saveManager;
    private CatalogSource saveRepository;
    /**
     * lastProfile, lastRegion and lastHardMode hold the language, region and tablet flag of the
     * last header build; populateFiles compares them to decide whether to rebuild.
     */
    private String lastProfile;
    private String lastRegion;
    private boolean lastHardMode;
    private static LoadGameScreen instance;

    /**
     * rootScreen must be a LoadGameScreen2, because it is cast to one and kept as hostScreen.
     */
    private LoadGameScreen(Component rootScreen, SaveStore saveStore, BaseGameView saveManager) {
        super(rootScreen, true);
        ScreenMetrics sc = GlobalContext.platform.getScreenMetrics();
        this.saveRepository = CatalogSource.getSource("UC");
        this.hostScreen = (LoadGameScreen2)rootScreen;
        this.strokePaint = GlobalContext.platform.createLabel();
        this.strokePaint.setColor(ColorPalette.colorNavy);
        this.strokePaint.setStyle(DrawStyle.STROKE);
        this.strokePaint.setStrokeWidth(sc.toPixelsY(3));
        this.fileTable = new GameFileTable(this);
        this.listPanel = new LayoutPanel(this, true);
        this.titleLabel = new StyledLabel(this.listPanel);
        this.titleLabel.setBackgroundColor(GlobalContext.platform.createColor(255, 230, 230, 255));
        // The side list title row gets 30 on large tablets and 20 on other screens.
        if (sc.screenType == ScreenMetrics.ScreenType.LARGE_TABLET) {
            this.listPanel.addChild(this.titleLabel, 30, 2);
        } else {
            this.listPanel.addChild(this.titleLabel, 20, 2);
        }
        this.actionList = new SaveSlotList(this);
        this.actionList.setSelectionMode(1);
        this.listPanel.addChild(this.actionList, 100, 1);
        this.saveStore = saveStore;
        this.saveManager = saveManager;
        // The height of two top panels plus the portrait top panel; half of what the screen leaves
        // after it becomes the default split position. For example, height 1000 and
        // containerHeight 200 give 400.
        int containerHeight = sc.getTopPanelHeight() * 2 + sc.getTopPanelHeightPortrait();
        this.gamePanel = new SplitPanel(this, false, "loadGame", true);
        this.gamePanel.setFirst(this.fileTable);
        this.gamePanel.setSecond(this.listPanel);
        this.gamePanel.setMinPercent(10);
        this.gamePanel.setMaxPercent(10);
        this.gamePanel.setDefaultPosition(true, (sc.screenHeightPx - containerHeight) / 2);
        this.gamePanel.setDefaultPosition(false, (sc.screenWidthPx - containerHeight) / 2);
        this.addChild(this.gamePanel, 100, 1);
        this.buildArchivePanel(sc);
        // The archive info label exists only for APP_ALL_APPS; for other apps it stays null, and
        // each use of it checks for null.
        if (GameCatalog.getSelectedApp().categoryId == GameCatalog.APP_ALL_APPS) {
            this.buildArchiveInfo();
        }
        // Recording the current language, region and tablet flag here makes the first
        // populateFiles compare against the values in force at construction.
        this.lastProfile = LanguageManager.getInstance().getCurrentLanguage();
        this.lastRegion = AppContext.getLanguage();
        this.lastHardMode = GameCatalog.isTablet;
        // The three arrays are parallel, and position i becomes button i of the bar, which
        // updateButtons enables by index: 0 Load, 1 Delete, 2 List, 3 Info, 4 show archive, 5
        // archive, 6 unarchive. Buttons 5 and 6 share ReloadListAction, which picks its direction
        // from archiveMode.
        int[] stringIds = new int[]{StringIds.stringIdLoad, StringIds.stringIdDelete, StringIds.stringIdList, StringIds.stringIdInfo, StringIds.stringIdShowArchive, StringIds.stringIdArchive, StringIds.stringIdUnarchive};
        String[] icons = new String[]{"game/load_game.png", "base/trash.png", "game/list.png", "base/info.png", "game/archive_show.png", "game/archive_in.png", "game/archive_out.png"};
        ClickListener[] handlers = new ClickListener[]{new ExitAction(), new DeleteConfirmAction(), new CancelSelectionAction(), new LoadAction(), new NewArchiveAction(), new ReloadListAction(), new ReloadListAction()};
        this.actionBar = new OptionList(rootScreen, stringIds, icons, handlers);
        this.addChild(this.archivePanel, 100, 1);
        if (this.archiveInfoLabel != null) {
            this.addChild(this.archiveInfoLabel, 100, 1);
        }
        this.addChild(this.actionBar, sc.getTopPanelHeight() * 2, 2);
        // Fills the side list headers now so the list has a model before loadFiles first sets its
        // rows.
        this.refreshActions();
    }

    /**
     * Builds the detail panel: a bar with previous and next buttons, a divider, the detail text
     * and a second divider. updateArchiveButtons relies on previous being item 0 and next being
     * item 1.
     */
    private void buildArchivePanel(ScreenMetrics sc) {
        this.archivePanel = new LayoutPanel(this.getParent(), true);
        ArrayList<ItemData> arrowButtons = new ArrayList<>();
        arrowButtons.add(new ItemData(StringIds.stringIdPrevious, null, new StepAction(false)));
        arrowButtons.add(new ItemData(StringIds.stringIdNext, null, new StepAction(true)));
        this.archiveBar = new FlexLayout(this.archivePanel, arrowButtons);
        this.archiveBar.setBackgroundColor(ColorPalette.colorWhite);
        this.archiveBar.setItemsEnabled(true);
        this.archiveBar.setMargin(10);
        this.archivePanel.addChild(this.archiveBar, sc.getTopPanelHeight(), 2);
        BasicPanel divider1 = new BasicPanel(this.archivePanel);
        divider1.setBackgroundColor(ColorPalette.colorLightGray);
        this.archivePanel.addChild(divider1, 1, 2);
        this.infoLabel = new InfoLabel(this);
        this.infoLabel.setWordWrap(false);
        this.archivePanel.addChild(this.infoLabel, 100, 1);
        BasicPanel divider2 = new BasicPanel(this.archivePanel);
        divider2.setBackgroundColor(ColorPalette.colorLightGray);
        this.archivePanel.addChild(divider2, 1, 2);
    }

    private void buildArchiveInfo() {
        this.archiveInfoLabel = new InfoLabel(this.getParent());
        this.archiveInfoLabel.setWordWrap(false);
        // Hidden until showArchiveInfo makes it touchable.
        this.archiveInfoLabel.setTouchable(false);
    }

    /**
     * The arguments are used only on the first call; later calls return the existing instance
     * unchanged, and attachSources is how a caller rebinds the store and screens.
     */
    public static LoadGameScreen getInstance(Component rootScreen, SaveStore saveStore, BaseGameView saveManager) {
        if (instance == null) {
            instance = new LoadGameScreen(rootScreen, saveStore, saveManager);
        }
        return instance;
    }

    /**
     * Deletes the selected files of the list being shown, except the running game and blocked
     * entries, and keeps the rest as that list's contents.
     */
    private void deleteGame() {
        LoadGameScreen.FileSplit split = this.partitionFiles();
        if (this.archiveMode) {
            this.archiveFiles = split.remainingFiles;
        } else {
            this.normalFiles = split.remainingFiles;
        }
        // The store is given only the files that partitionFiles selected, with the archive flag
        // telling it which list they came from.
        this.saveStore.recover(GameCatalog.getSelectedApp().code, null, split.selectedFiles, this.archiveMode, false);
        // Only files from the normal list are also removed from the save manager's games.
        if (!this.archiveMode) {
            this.saveManager.removeSavedGames(split.selectedFiles);
        }
        if (this.menuItems != null) {
            // Rebuilds the summary row from the remaining files so its totals no longer count the
            // deleted ones.
            this.menuItems[0] = new GameListItem(null, split.remainingFiles, 1);
        }
        this.gameEntries = split.remainingEntries;
        this.fileTable.setColumns(split.remainingEntries);
        // In archive mode this makes the next loadFiles result go to archiveFiles; in normal mode
        // the flag is cleared.
        this.awaitingLoad = this.archiveMode;
        this.showMainView();
    }

    /**
     * Shows the detail panel over the split view. When the archive info label exists, its
     * button is disabled while details show.
     */
    private void enterGameView(GridColumn[] rows, String detail, int titleStringId, int selectedRow) {
        this.hostScreen.setTitleSize(titleStringId);
        this.gamePanel.setTouchable(false);
        // Must be set before updateButtons on the next lines, which reads it through
        // isArchiveVisible to enable the List button and disable the archive actions.
        this.archivePanel.setTouchable(true);
        if (this.archiveInfoLabel != null) {
            this.archiveInfoLabel.setTouchable(false);
            this.hostScreen.setAvailable(false);
        }
        this.infoLabel.setText(detail);
        // The previous and next buttons are sized against whichever array is being stepped
        // through, the file rows or the side list rows.
        this.updateArchiveButtons(rows, selectedRow);
        this.updateButtons();
        AdRequestHelper.instance.beginTransition();
    }

    /**
     * Splits gameEntries into the files to act on and the rows to keep. The running game and
     * blocked entries always stay, even when selected.
     */
    private LoadGameScreen.FileSplit partitionFiles() {
        LoadGameScreen.FileSplit split = new LoadGameScreen.FileSplit();
        // Starts from the number of selected rows and subtracts each selected row that will be
        // kept; despite its name, the result is the count of files to act on. For example, 3
        // selected rows of which one is the running game give 2.
        int unselectedCount = this.fileTable.getSelectionCount();
        int categoryId = GameCatalog.getSelectedApp().categoryId;
        int i;
        // the running game and blocked entries are never moved or deleted
        if (categoryId == GameCatalog.APP_ALL_APPS) {
            for (i = 0; i < this.gameEntries.length; ++i) {
                if (this.fileTable.isSelected(i) && (this.selectedGame == this.gameEntries[i].game || this.isBlocked(i))) {
                    --unselectedCount;
                }
            }
        } else {
            for (i = 0; i < this.gameEntries.length; ++i) {
                if (this.fileTable.isSelected(i) && this.selectedGame == this.gameEntries[i].game) {
                    --unselectedCount;
                }
            }
        }
        // Both loops below use the same test, because isBlocked is false outside APP_ALL_APPS, so
        // the arrays sized here fill exactly and remainingEntries stays parallel to
        // remainingFiles.
        split.selectedFiles = new SaveFileInfo[unselectedCount];
        split.remainingEntries = new GameFileRow[this.gameEntries.length - unselectedCount];
        split.remainingFiles = new SaveFileInfo[this.gameEntries.length - unselectedCount];
        i = 0;
        int j = 0;

        int sourceIndex;
        for (sourceIndex = 0; sourceIndex < this.gameEntries.length; ++sourceIndex) {
            if (this.fileTable.isSelected(sourceIndex) && this.gameEntries[sourceIndex].game != this.selectedGame && !this.isBlocked(sourceIndex)) {
                split.selectedFiles[i] = this.gameEntries[sourceIndex].fileInfo;
                ++i;
            } else {
                split.remainingFiles[j] = this.gameEntries[sourceIndex].fileInfo;
                split.remainingEntries[j] = this.gameEntries[sourceIndex];
                ++j;
            }
        }

        return split;
    }

    /**
     * Returns the position of selectedGame in gameEntries by identity, or -1 when there is no
     * running game or its row is not listed.
     */
    private int indexOfSelected() {
        if (this.selectedGame != null) {
            for (int i = 0; i < this.gameEntries.length; ++i) {
                if (this.gameEntries[i].game == this.selectedGame) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Collects the items of the "QZ" source that are both available and processed, in two passes:
     * one to size the array and one to fill it, then sorts them by SaveFileInfo's natural order.
     */
    private SaveFileInfo[] findQuickSaves() {
        ArrayList<ProductBase> allSaves = CatalogSource.getSource("QZ").getItems();
        int i = 0;
        int actualCount = 0;

        for (ProductBase saveable : allSaves) {
            if (saveable.isAvailable() && saveable.isProcessed()) {
                ++actualCount;
            }
        }

        SaveFileInfo[] saveInfos = new SaveFileInfo[actualCount];

        for (ProductBase saveable : allSaves) {
            // The cast runs before the filter, so every item in that source has to be a SaveFile.
            SaveFile saveFile = (SaveFile)saveable;
            if (saveable.isAvailable() && saveable.isProcessed()) {
                saveInfos[i] = new SaveFileInfo(saveable.getProductId(), "QZ");
                saveInfos[i].lessonId = saveable.getProductId();
                // lessonId holds the product id so that GameListItem.addQuickSaveInfo can look the
                // item up again in the "QZ" source.
                saveInfos[i].kind = 1;
                saveInfos[i].limitLow = saveFile.getLimitLow();
                saveInfos[i].limitHigh = saveFile.getLimitHigh();
                ++i;
            }
        }

        Arrays.sort(saveInfos);
        return saveInfos;
    }

    /**
     * Only APP_ALL_APPS has blocked rows: the current screen reports whether the row's pack and
     * file id are the level it is running.
     */
    private boolean isBlocked(int index) {
        if (GameCatalog.getSelectedApp().categoryId != GameCatalog.APP_ALL_APPS) {
            return false;
        } else {
            BaseGameView parentScreen = (BaseGameView)AdRequestHelper.instance.getCurrentScreen();
            SaveFileInfo saveInfo = this.gameEntries[index].fileInfo;
            return parentScreen.isCurrentLevel(saveInfo.packName, saveInfo.id);
        }
    }

    /**
     * Appends second after first. A null first list stays null, so a list that was never fetched
     * is still requested from the store later instead of holding only the moved files. For
     * example, lengths 2 and 3 give 5, with first's entries first.
     */
    private SaveFileInfo[] concatFiles(SaveFileInfo[] first, SaveFileInfo[] second) {
        if (first == null) {
            return null;
        } else {
            int size = first.length + second.length;
            SaveFileInfo[] newArray = new SaveFileInfo[size];
            int i = 0;

            int j;
            for (j = 0; i < first.length; ++j) {
                newArray[j] = first[i];
                ++i;
            }

            for (i = 0; j < size; ++i) {
                newArray[j] = second[i];
                ++j;
            }

            return newArray;
        }
    }

    /**
     * Moves the selected files to the other list: from the normal list into the archive, or out of
     * the archive back into the normal list.
     */
    private void reloadFiles() {
        LoadGameScreen.FileSplit split = this.partitionFiles();
        if (this.archiveMode) {
            this.archiveFiles = split.remainingFiles;
            this.normalFiles = this.concatFiles(this.normalFiles, split.selectedFiles);
        } else {
            this.normalFiles = split.remainingFiles;
            this.archiveFiles = this.concatFiles(this.archiveFiles, split.selectedFiles);
        }

        // The last argument is true when the files go into the archive and false when they come
        // out of it.
        this.saveStore.storeFiles(GameCatalog.getSelectedApp().code, null, split.selectedFiles, !this.archiveMode);
        // Files leaving the archive rejoin the save manager's games, and files entering it are
        // removed.
        if (this.archiveMode) {
            this.saveManager.addSavedGames(split.selectedFiles);
        } else {
            this.saveManager.removeSavedGames(split.selectedFiles);
        }

        if (this.menuItems != null) {
            this.menuItems[0] = new GameListItem(null, split.remainingFiles, 1);
        }

        this.gameEntries = split.remainingEntries;
        this.fileTable.setColumns(split.remainingEntries);
        this.updateButtons();
    }

    /**
     * Shows the files behind side list row itemIndex; negative indexes and a missing side list do
     * nothing.
     */
    private void activateItem(int itemIndex) {
        if (itemIndex >= 0 && this.menuItems != null) {
            LoadGameScreen.GameListItem gameItem = this.menuItems[itemIndex];
            // A row that already has its file list shows it at once, the quick-save row builds its
            // list from findQuickSaves, and a product row without files asks the store to select
            // that product.
            if (gameItem.fileList != null) {
                this.populateFiles(gameItem.fileList, gameItem.saveInfo == null ? 0 : gameItem.saveInfo.getProductId(), false);
            } else if (gameItem.rowType != 2) {
                this.saveStore.selectItem(GameCatalog.getSelectedApp().code, gameItem.saveInfo.getDisplayName(), null, gameItem.saveInfo.getProductId());
            } else {
                SaveFileInfo[] fileInfos = this.findQuickSaves();
                this.populateFiles(fileInfos, 0, true);
            }
        }
    }

    /**
     * Selects the product row whose product id equals the running game's lesson id, and reports
     * whether one was found.
     */
    private boolean selectMatchingMenuItem() {
        if (this.selectedGame != null) {
            for (int i = 0; i < this.menuItems.length; ++i) {
                LoadGameScreen.GameListItem item = this.menuItems[i];
                if (item.rowType == 3 && item.saveInfo.getProductId() == this.selectedGame.getLessonId()) {
                    this.actionList.select(i);
                    return true;
                }
            }
        }

        return false;
    }

    private void populateFiles(SaveFileInfo[] fileInfos, int productId, boolean isQuickSave) {
        // 1: saved games, 2: quick saves, 3: saves of one product
        byte mode;
        if (isQuickSave) {
            mode = 2;
        } else if (productId > 0) {
            mode = 3;
        } else {
            mode = 1;
        }

        // Headers are rebuilt when the table has none, or when the language, region, mode or
        // tablet flag changed since the last build.
        boolean doColumnsMatch = this.fileTable.getColumns() != null;
        if (doColumnsMatch) {
            doColumnsMatch = LanguageManager.getInstance().getCurrentLanguage().equals(this.lastProfile) && this.lastRegion.equals(AppContext.getLanguage()) && this.currentMode == mode && this.lastHardMode == GameCatalog.isTablet;
        }

        if (!doColumnsMatch) {
            this.refreshFileList(mode);
            this.refreshActions();
            this.currentMode = mode;
            // Default sort column: 0 for quick saves and single-product lists; for saved games,
            // column 3 on tablets and column 2 otherwise.
            if (this.currentMode != 1) {
                this.fileTable.setLastClicked(0, true);
            } else {
                this.fileTable.setLastClicked(GameCatalog.isTablet ? 3 : 2, false);
            }

            this.lastProfile = LanguageManager.getInstance().getCurrentLanguage();
            this.lastRegion = AppContext.getLanguage();
            this.lastHardMode = GameCatalog.isTablet;
        }

        this.gameEntries = null;
        int i;
        if (fileInfos != null) {
            this.gameEntries = new GameFileRow[fileInfos.length];

            for (i = 0; i < this.gameEntries.length; ++i) {
                Attempt game;
                // The running game's file is matched by its id against getMaxValue and reuses the
                // live Attempt instead of decoding the file again.
                if (this.selectedGame != null && fileInfos[i].id == this.selectedGame.getMaxValue()) {
                    game = this.selectedGame;
                } else {
                    try {
                        BaseGameView gameView = this.saveManager;
                        // With APP_ALL_APPS, each file may belong to another pack, so the view
                        // that decodes it comes from the current screen by packName.
                        if (GameCatalog.getSelectedApp().categoryId == GameCatalog.APP_ALL_APPS) {
                            gameView = ((BaseGameView)AdRequestHelper.instance.getCurrentScreen()).getViewFor(fileInfos[i].packName);
                        }

                        if (gameView != null) {
                            StatusRecord state = gameView.createGame();
                            state.setState(4);
                            // A file with data is decoded in order from one buffer: first the
                            // state, then the game's base state. A separate secondary buffer, when
                            // present, supplies the rest.
                            if (fileInfos[i].primary != null) {
                                DataBuffer data = new DataBuffer(fileInfos[i].primary[0].data);
                                state.read(data);
                                game = gameView.loadGame(state);
                                game.setLessonId(productId);
                                // Word index is 1-based, following the file's position in
                                // fileInfos.
                                game.setWordIndex(i + 1);
                                game.readBaseState(data);
                                if (fileInfos[i].secondary != null) {
                                    game.readState(new DataBuffer(fileInfos[i].secondary[0].data));
                                } else if (productId == 0) {
                                    game.setLastPlayed(game.getElapsedTime());
                                }
                            } else {
                                // A file without data gets a fresh state built from the current
                                // language and catalog settings and keeps the file's lesson id.
                                state.setTitle(AppContext.getLanguage());
                                state.setCodeAndLabel(GameCatalog.sortOrder, GameCatalog.currentLanguage);
                                game = gameView.loadGame(state);
                                game.setLessonId(fileInfos[i].lessonId);
                            }

                            // For quick saves the file's lower and upper limits are shown as
                            // points and attempts.
                            if (isQuickSave) {
                                game.setPoints(fileInfos[i].limitLow);
                                game.setAttempts(fileInfos[i].limitHigh);
                            }
                        } else {
                            game = null;
                        }
                    } catch (Exception e) {
                        System.out.println("Game File with id " + fileInfos[i].id + " is invalid");
                        game = null;
                    }
                }

                this.gameEntries[i] = new LoadGameScreen.GameFileRow(fileInfos[i], game);
            }
        } else {
            this.gameEntries = new GameFileRow[0];
        }

        this.fileTable.setColumns(this.gameEntries);
        // In saved-games mode, cell 3 of the summary row is rewritten with the share of correct
        // answers over all decoded games. For example, 30 correct of 40 total gives 75.0 and the
        // label "75%".
        if (this.currentMode == 1 && this.menuItems != null) {
            int correct = 0;
            int total = 0;

            for (GameFileRow row : this.gameEntries) {
                Attempt game = row.game;
                if (game != null) {
                    correct += game.getCorrect();
                    total += row.game.getTotal();
                }
            }

            double perc = correct * 100.0D / total;
            GridColumn summary = this.menuItems[0];
            summary.getLabels().set(3, (int)perc + "%");
            summary.getValues().set(3, perc);
        }

        this.fileTable.sortColumns();
    }

    /**
     * Previous is enabled unless nothing or the first entry is selected, and next unless nothing
     * or the last entry is selected. For example, with 4 entries and index 3, only previous is
     * enabled.
     */
    private void updateArchiveButtons(GridColumn[] cells, int selectedIndex) {
        if (this.archiveBar != null) {
            Button[] buttons = this.archiveBar.getAllItems();
            buttons[0].setEnabled(selectedIndex != -1 && selectedIndex != 0);
            buttons[1].setEnabled(selectedIndex != -1 && selectedIndex != cells.length - 1);
        }

    }

    /**
     * Side list headers and their alignments come from the save manager; rows are set separately
     * in loadFiles.
     */
    private void refreshActions() {
        ArrayList<Alignment> align = new ArrayList<>();
        ArrayList<String> tagNames = this.saveManager.buildHeaders(align);
        GridModel tagTable = new GridModel(tagNames);
        tagTable.setAlignments(align);
        this.actionList.setModel(tagTable);
    }

    /**
     * Needs archiveInfoLabel, which exists only when the selected app is APP_ALL_APPS. It locks
     * the split view and the action bar while the summary shows.
     */
    public void showArchiveInfo() {
        this.gamePanel.setTouchable(false);
        this.actionBar.setTouchable(false);
        this.archiveInfoLabel.setTouchable(true);
        this.hostScreen.setAvailable(false);
        this.hostScreen.setTitleSize(StringIds.stringIdArchiveInfo);
        String summary = ((BaseGameView)AdRequestHelper.instance.getCurrentScreen()).getSubtitle();
        this.archiveInfoLabel.setText(summary);
        AdRequestHelper.instance.beginTransition();
    }

    public boolean isChanged() {
        return this.changed;
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
    }

    public void showNormalFiles() {
        this.archiveMode = false;
        this.populateFiles(this.normalFiles, 0, false);
        this.hostScreen.setTitleSize(StringIds.stringIdLoadTitle);
        this.listPanel.setTouchable(this.selectionEnabled);
        this.updateButtons();
    }

    public boolean isArchiveMode() {
        return this.archiveMode;
    }

    /**
     * True while the detail panel is shown; see enterGameView and showMainView.
     */
    public boolean isArchiveVisible() {
        return this.archivePanel.isTouchable();
    }

    public boolean isInfoVisible() {
        return this.archiveInfoLabel != null && this.archiveInfoLabel.isTouchable();
    }

    /**
     * The leading "#" column gets the RIGHT alignment added first, ahead of the manager's own
     * alignments, which it appends after it.
     */
    public void refreshFileList(int mode) {
        ArrayList<Alignment> align = new ArrayList<>();
        align.add(Alignment.RIGHT);
        ArrayList<String> tagNames = this.saveManager.buildMenuLabels(mode != 1, mode == 2, align);
        tagNames.add(0, "#");
        // Rows are cleared before the new model is set, so old rows are never shown under headers
        // of another mode.
        this.fileTable.setColumns(null);
        GridModel tagTable = new GridModel(tagNames);
        tagTable.setAlignments(align);
        this.fileTable.setModel(tagTable);
    }

    /**
     * Shows the files of the product in selectedItem and makes gameState the running game.
     */
    public void selectGame(Item selectedItem, Attempt gameState) {
        this.selectedGame = gameState;
        // The last-played time of a game that is not pending is stamped with the current time.
        if (gameState != null && !gameState.isPending()) {
            gameState.setLastPlayed(System.currentTimeMillis());
        }

        this.listPanel.setTouchable(this.selectionEnabled);
        this.archivePanel.setTouchable(false);
        if (!this.gamePanel.isTouchable()) {
            this.showMainView();
        }

        boolean shouldReset = false;
        // When the table had no rows on entry, both lists get their default sort column after the
        // files are filled.
        if (this.fileTable.getColumns() == null) {
            shouldReset = true;
        }

        int i;
        LoadGameScreen.GameListItem item;
        if (this.menuItems != null) {
            for (i = 0; i < this.menuItems.length; ++i) {
                item = this.menuItems[i];
                if (item.rowType == 3 && item.saveInfo.getProductId() == selectedItem.lessonId) {
                    item.fileList = selectedItem.saves;
                    // A product row without saves is marked with buildRow and repopulated, so it
                    // shows as unavailable.
                    if (item.fileList == null) {
                        item.buildRow = true;
                        item.populate();
                    }

                    this.actionList.select(i);
                    break;
                }
            }
        }

        this.populateFiles(selectedItem.saves, selectedItem.lessonId, false);
        if (shouldReset) {
            this.fileTable.setLastClicked(0, true);
            this.actionList.setLastClicked(0, true);
        }

        this.fileTable.sortColumns();
        this.updateButtons();
    }

    public void setSelectionEnabled(boolean enabled) {
        this.selectionEnabled = enabled;
    }

    /**
     * The saveManager argument becomes the screen ExitAction returns to, while the save manager
     * field set in the constructor is kept. Clearing archiveFiles makes the next archive view
     * fetch again.
     */
    public void attachSources(SaveStore saveStore, BaseGameView saveManager, LoadGameScreen2 rootScreen) {
        this.saveStore = saveStore;
        this.returnScreen = saveManager;
        this.archiveFiles = null;
        this.archiveMode = false;
        this.awaitingLoad = false;
        this.changed = false;
        this.hostScreen = rootScreen;
    }

    /**
     * Main entry after the store delivers files. It files them as normal or archive files,
     * rebuilds the side list, fills the table and chooses the view. With createNew it opens side
     * row 1 instead of the plain file list.
     */
    public void loadFiles(Item fileCatalog, Attempt gameState, boolean createNew) {
        this.selectedGame = gameState;
        if (gameState != null && !gameState.isPending()) {
            gameState.setLastPlayed(System.currentTimeMillis());
        }

        SaveFileInfo[] catalogFiles;
        // A missing catalog or one without saves is treated as an empty file list.
        if (fileCatalog == null || (catalogFiles = fileCatalog.saves) == null) {
            catalogFiles = new SaveFileInfo[0];
        }

        SaveFileInfo[] fileList = this.saveManager.filterSaves(catalogFiles);
        boolean wasAwaitingLoad = this.awaitingLoad;
        if (wasAwaitingLoad) {
            this.archiveFiles = fileList;
            this.awaitingLoad = false;
        } else {
            this.normalFiles = fileList;
        }

        this.menuItems = null;
        this.actionList.select(-1);
        ArrayList<ProductBase> visibleItems = this.saveRepository.getVisibleItems();
        ArrayList<ProductBase> descriptor;
        // Product rows are built only when the repository has visible items and the app is not a
        // special edition, or the catalog is unlocked.
        if (visibleItems.size() > 0 && (!GameCatalog.getSelectedApp().isSpecialEdition() || GameCatalog.isUnlocked())) {
            // The game's word language is used when it has a lesson; otherwise the app language
            // is.
            String lang = gameState != null && gameState.hasLesson() && gameState.getWord() != null ? gameState.getWord() : AppContext.getLanguage();
            String iso6392 = CountryRegistry.normalizeLanguage(lang, !GameCatalog.getSelectedApp().isSpecialEdition());
            if (iso6392 != null) {
                String country = gameState != null && gameState.hasLesson() ? gameState.getWordSet().getLabel() : GameCatalog.currentLanguage;
                String region = CountryRegistry.defaultCountryCode(GameCatalog.getSelectedApp().categoryId, iso6392, country);
                descriptor = new ArrayList<>();
                boolean found = false;

                // matching entries are adjacent, so the scan stops after the first run
                for (ProductBase lem : visibleItems) {
                    if (lem.getLanguage().equals(iso6392) && lem.getCountry().equals(region)) {
                        if (lem.isProcessed()) {
                            descriptor.add(lem);
                            found = true;
                        }
                    } else if (found) {
                        break;
                    }
                }

                // When products matched, the title ends with the normalized language and the
                // region joined by "-".
                if (found) {
                    this.titleLabel.setText(GlobalContext.platform.getString(StringIds.stringIdListTitle) + " (" + iso6392 + "-" + region + ")");
                } else {
                    this.titleLabel.setText(GlobalContext.platform.getString(StringIds.stringIdListTitle));
                }
            } else {
                this.titleLabel.setText(GlobalContext.platform.getString(StringIds.stringIdListTitle));
                descriptor = null;
            }
        } else {
            descriptor = null;
        }

        boolean specialAvailable = GameCatalog.isAppMarked(31);
        int numLemmas = 0;
        if (descriptor != null) {
            numLemmas = descriptor.size();
        }

        // For example, a quick-save row plus 3 products gives rowCount 4 and a menuItems array of
        // 5, with the summary row in front.
        int rowCount = (specialAvailable ? 1 : 0) + numLemmas;
        this.listPanel.setTouchable(this.selectionEnabled && fileCatalog != null && rowCount > 0);
        boolean freshTable = this.fileTable.getColumns() == null;
        boolean selectionMade = false;
        AppInfo cfg = GameCatalog.getSelectedApp();
        int rowIndex;
        if (rowCount > 0) {
            this.menuItems = new LoadGameScreen.GameListItem[rowCount + 1];
            this.menuItems[0] = new LoadGameScreen.GameListItem(null, this.normalFiles, 1);
            if (specialAvailable) {
                this.menuItems[1] = new LoadGameScreen.GameListItem(null, null, 2);
            }

            if (numLemmas > 0) {
                for (rowIndex = 0; rowIndex < descriptor.size(); ++rowIndex) {
                    ProductBase lem = descriptor.get(rowIndex);
                    this.menuItems[rowIndex + (specialAvailable ? 1 : 0) + 1] = new LoadGameScreen.GameListItem(lem, null, 3);
                    // When the running game's lesson is one of these products, and this is not an
                    // archive fetch, the store is asked to select that product. The plain file
                    // population below is then skipped.
                    if (!wasAwaitingLoad && gameState != null && gameState.getLessonId() == lem.getProductId()) {
                        this.saveStore.selectItem(cfg.code, lem.getDisplayName(), null, gameState.getLessonId());
                        selectionMade = true;
                    }
                }
            }

            this.actionList.setColumns(this.menuItems);
        } else {
            this.actionList.setColumns(new LoadGameScreen.GameListItem[0]);
        }

        if (!selectionMade && !createNew) {
            this.populateFiles(fileList, 0, false);
        }

        GridColumn[] cells = this.fileTable.getColumns();
        if (cells != null && !createNew) {
            // In save mode the running game's row is selected and its details open at once.
            // rowIndex may be -1, which disables both step buttons.
            if (this.saveMode) {
                rowIndex = this.indexOfSelected();
                if (rowIndex != -1) {
                    this.fileTable.select(rowIndex);
                }

                String detail = gameState == null ? "" : gameState.toDetailText(gameState.getMaxValue());
                this.enterGameView(this.gameEntries, detail, StringIds.stringIdGameDetails, rowIndex);
                this.updateButtons();
            } else {
                this.showMainView();
            }
        }

        boolean itemMatched;
        if (this.actionList.getColumns() != null && this.actionList.getColumns().length > 0) {
            // A table that had no rows at the start sorts the side list by its first column.
            if (freshTable) {
                this.actionList.setLastClicked(0, true);
            }

            this.actionList.sortColumns();
            if (!createNew) {
                itemMatched = this.selectMatchingMenuItem();
            } else {
                itemMatched = false;
            }
        } else {
            itemMatched = false;
        }

        // createNew opens side row 1, either behind the detail view in save mode or in the main
        // view, and leaves that row selected.
        if (createNew) {
            if (this.saveMode) {
                this.activateItem(1);
                rowIndex = this.indexOfSelected();
                if (rowIndex != -1) {
                    this.fileTable.select(rowIndex);
                }

                String detail = gameState != null ? gameState.toDetailText(gameState.getMaxValue()) : "";
                this.enterGameView(this.gameEntries, detail, StringIds.stringIdGameDetails, rowIndex);
                this.updateButtons();
            } else {
                this.showMainView();
                this.activateItem(1);
            }

            this.actionList.select(1);
        } else if (!itemMatched && this.menuItems != null) {
            // Without a matching product row, the summary row is selected.
            this.actionList.select(0);
        }

    }

    public void setSaveMode(boolean saveMode) {
        this.saveMode = saveMode;
    }

    /**
     * Enables each action bar button from the focused file row, the running game, the detail panel
     * and the archive mode, then hides the bar when no button is enabled.
     */
    public void updateButtons() {
        int selectedRow = this.fileTable.getSelectedIndex();
        // Load needs a focused row whose file decoded to a game.
        boolean hasSelectedGame = selectedRow != -1 && this.gameEntries[selectedRow].game != null;
        this.actionBar.setEnabled(0, hasSelectedGame);
        boolean canOverwrite = false;
        // A plain focused row allows Delete and the archive moves. When the focused row is none,
        // the running game, a lesson game with a level, or blocked, they are allowed only if other
        // rows are also selected and the focused row's game has no lesson.
        if (selectedRow == -1 || this.gameEntries[selectedRow].game == this.selectedGame || this.gameEntries[selectedRow].game != null && this.gameEntries[selectedRow].game.getLevelId() != -1 && this.gameEntries[selectedRow].game.hasLesson() || this.isBlocked(selectedRow)) {
            if (this.fileTable.hasOtherSelected()) {
                canOverwrite = this.gameEntries[selectedRow].game != null && !this.gameEntries[selectedRow].game.hasLesson();
            }
        } else {
            canOverwrite = true;
        }

        this.actionBar.setEnabled(1, canOverwrite);
        boolean canArchive = false;
        // Info is allowed outside the detail view, either for a focused row with a decoded game
        // that has a level, or with no focused row while the side list is usable.
        if (!this.isArchiveVisible() && (selectedRow != -1 && this.gameEntries[selectedRow].game != null && this.gameEntries[selectedRow].game.getLevelId() != -1 || selectedRow == -1 && this.listPanel.isTouchable())) {
            canArchive = true;
        }

        this.actionBar.setEnabled(2, this.isArchiveVisible());
        this.actionBar.setEnabled(3, canArchive);
        // Show-archive appears only in the normal list outside the detail view; archive and
        // unarchive also need the move permission from above.
        this.actionBar.setEnabled(4, !this.archiveMode && !this.isArchiveVisible());
        this.actionBar.setEnabled(5, canOverwrite && !this.isArchiveVisible() && !this.archiveMode);
        this.actionBar.setEnabled(6, canOverwrite && !this.isArchiveVisible() && this.archiveMode);
        int touchableCount = this.actionBar.countEnabled();
        this.actionBar.setTouchable(touchableCount > 0);
        // The bar lays its enabled buttons out again only in setSize.
        AdRequestHelper.instance.invalidateScreen();
    }

    /**
     * Returns from the detail view or archive summary to the split view and re-enables the archive
     * summary button when it exists.
     */
    public void showMainView() {
        this.hostScreen.setTitleSize(this.archiveMode ? StringIds.stringIdArchiveTitle : StringIds.stringIdLoadTitle);
        this.gamePanel.setTouchable(true);
        this.archivePanel.setTouchable(false);
        this.changed = false;
        if (this.archiveInfoLabel != null) {
            this.archiveInfoLabel.setTouchable(false);
            this.hostScreen.setAvailable(true);
        }

        this.updateButtons();
        // In the normal list, with no file row focused, the current side row is activated again so
        // the table shows its files.
        if (!this.archiveMode && this.fileTable.getSelectedIndex() == -1) {
            this.activateItem(this.actionList.getSelectedIndex());
        }

        AdRequestHelper.instance.beginTransition();
    }

    /**
     * Shared by the archive and unarchive buttons; reloadFiles picks the direction from
     * archiveMode.
     */
    private class ReloadListAction implements ClickListener {
        @Override
        public void onClick(AbstractButton button) {
            LoadGameScreen.this.reloadFiles();
        }
    }

    /**
     * Info button: shows details of the focused file row, or of the selected side row when no file
     * row is focused.
     */
    private class LoadAction implements ClickListener {
        /**
         * Builds the quick-save summary: the application name and the number of quick saves found.
         */
        private String buildSaveSummary() {
            StringBuilder builder = new StringBuilder();
            int appIndex = GameCatalog.indexOfId(31);
            Attempt.appendLabelString(builder, StringIds.stringIdApplication, GlobalContext.platform.getString(appIndex * 2 + 2), true);
            Attempt.appendLabelInt(builder, StringIds.stringIdFileCount, LoadGameScreen.this.findQuickSaves().length, true);
            return builder.toString();
        }

        @Override
        public void onClick(AbstractButton button) {
            String detail;
            int selectedRow = LoadGameScreen.this.fileTable.getSelectedIndex();
            if (selectedRow != -1) {
                LoadGameScreen.GameFileRow rowData = LoadGameScreen.this.gameEntries[selectedRow];
                // The Info button is enabled for a focused row only when its game decoded (see
                // updateButtons), so rowData.game is set here.
                detail = rowData.game.toDetailText(rowData.fileInfo.id);
                LoadGameScreen.this.enterGameView(LoadGameScreen.this.gameEntries, detail, StringIds.stringIdGameDetails, selectedRow);
                LoadGameScreen.this.changed = true;
                // Clearing and then re-selecting leaves the detailed row as the only selected row.
                LoadGameScreen.this.fileTable.clearSelection();
                LoadGameScreen.this.fileTable.select(selectedRow);
                AdRequestHelper.instance.beginTransition();
            } else if (LoadGameScreen.this.actionList.getSelectedIndex() >= 0) {
                ProductBase cellValue = LoadGameScreen.this.menuItems[LoadGameScreen.this.actionList.getSelectedIndex()].saveInfo;
                // Detail text follows the mode of the shown files: product info, the summary of
                // the normal files, or the quick-save summary.
                if (LoadGameScreen.this.currentMode == 3) {
                    detail = LoadGameScreen.this.saveManager.getGameInfo(cellValue);
                } else if (LoadGameScreen.this.currentMode == 1) {
                    detail = LoadGameScreen.this.saveManager.getSummaryText(LoadGameScreen.this.menuItems[0].fileList, LoadGameScreen.this.archiveMode);
                } else {
                    detail = this.buildSaveSummary();
                }

                LoadGameScreen.this.enterGameView(LoadGameScreen.this.menuItems, detail, StringIds.stringIdItemDetails, LoadGameScreen.this.actionList.getSelectedIndex());
                LoadGameScreen.this.changed = true;
            }

        }
    }

    /**
     * Delete button: deleteGame runs only when the user answers YES in the confirm dialog.
     */
    private class DeleteConfirmAction implements ClickListener {
        @Override
        public void onClick(AbstractButton button) {
            AdRequestHelper.instance.showConfirmDialog(GlobalContext.platform.getString(StringIds.stringIdDeleteConfirm), new ChoiceListener() {
                @Override
                public void onChoice(PromoChoice choice) {
                    if (choice == PromoChoice.YES) {
                        LoadGameScreen.this.deleteGame();
                    }

                }
            });
        }
    }

    /**
     * Load button: opens the focused file through the store unless it is the running game, then
     * returns to the previous screen.
     */
    private class ExitAction implements ClickListener {
        @Override
        public void onClick(AbstractButton button) {
            int selectedRow = LoadGameScreen.this.fileTable.getSelectedIndex();
            AppInfo cfg = GameCatalog.getCurrentApp();
            if (selectedRow != -1 && LoadGameScreen.this.gameEntries[selectedRow].game != LoadGameScreen.this.selectedGame) {
                SaveFileInfo saveInfo = LoadGameScreen.this.gameEntries[selectedRow].fileInfo;
                LoadGameScreen.this.saveStore.openSave(GameCatalog.getSelectedApp().code, saveInfo.packName, null, saveInfo.id, saveInfo.lessonId, LoadGameScreen.this.archiveMode);
            }

            // The screen stays open when the focused file is foreign to the current app, or is a
            // "QZ" file other than the running game.
            if (selectedRow == -1 || !LoadGameScreen.this.saveManager.isForeignGame(cfg, LoadGameScreen.this.gameEntries[selectedRow].fileInfo) && (!LoadGameScreen.this.gameEntries[selectedRow].fileInfo.packName.equals("QZ") || LoadGameScreen.this.gameEntries[selectedRow].game == LoadGameScreen.this.selectedGame)) {
                AdRequestHelper.instance.switchScreen(LoadGameScreen.this.returnScreen);
            }

        }
    }

    /**
     * List button: leaves the detail view and unfocuses the row.
     */
    private class CancelSelectionAction implements ClickListener {
        @Override
        public void onClick(AbstractButton button) {
            int selectedRow = LoadGameScreen.this.fileTable.getSelectedIndex();
            // showMainView runs while the row is still selected, so it does not re-activate the
            // side row; the row is unfocused only afterwards.
            LoadGameScreen.this.showMainView();
            if (selectedRow != -1) {
                LoadGameScreen.this.fileTable.deselect(selectedRow);
            }

        }
    }

    /**
     * Previous and next buttons of the detail panel: they move one row in the file table or, when
     * no file row is focused, in the side list. They rely on updateArchiveButtons disabling them
     * at either end so the new index stays in range.
     */
    private class StepAction implements ClickListener {
        boolean forward;

        StepAction(boolean forward) {
            this.forward = forward;
        }

        @Override
        public void onClick(AbstractButton button) {
            int selectedRow = LoadGameScreen.this.fileTable.getSelectedIndex();
            String detail;
            int newSelectedRow;
            GridColumn[] actionCells;

            if (selectedRow == -1) {
                int currentItem = LoadGameScreen.this.actionList.getSelectedIndex();
                newSelectedRow = currentItem + (this.forward ? 1 : -1);
                actionCells = LoadGameScreen.this.menuItems;
                // A side row without a product is the summary row, which shows the summary text of
                // the normal files.
                ProductBase saveInfo = LoadGameScreen.this.menuItems[newSelectedRow].saveInfo;
                detail = saveInfo != null ? LoadGameScreen.this.saveManager.getGameInfo(saveInfo) : LoadGameScreen.this.saveManager.getSummaryText(LoadGameScreen.this.menuItems[0].fileList, LoadGameScreen.this.archiveMode);
                if (currentItem > 0) {
                    LoadGameScreen.this.actionList.deselect(currentItem);
                }

                LoadGameScreen.this.actionList.select(newSelectedRow);
            } else {
                newSelectedRow = selectedRow + (this.forward ? 1 : -1);
                actionCells = LoadGameScreen.this.gameEntries;
                LoadGameScreen.GameFileRow rowData = LoadGameScreen.this.gameEntries[newSelectedRow];
                if (rowData.game != null) {
                    detail = rowData.game.toDetailText(rowData.fileInfo.id);
                } else {
                    // A file that failed to decode shows its id with "unavailable" in bold markup
                    // for the info label.
                    detail = GlobalContext.platform.getString(StringIds.stringIdGameFile) + " " + rowData.fileInfo.id + ": <B>" + GlobalContext.platform.getString(StringIds.stringIdUnavailable) + "</B>";
                }

                if (selectedRow >= 0) {
                    LoadGameScreen.this.fileTable.deselect(selectedRow);
                }

                LoadGameScreen.this.fileTable.select(newSelectedRow);
            }

            LoadGameScreen.this.infoLabel.setText(detail);
            LoadGameScreen.this.updateArchiveButtons(actionCells, newSelectedRow);
            LoadGameScreen.this.updateButtons();
        }
    }

    /**
     * Show-archive button: leaves save mode and shows the archive, fetching it first when no
     * archive list is cached.
     */
    private class NewArchiveAction implements ClickListener {
        @Override
        public void onClick(AbstractButton button) {
            LoadGameScreen.this.saveMode = false;
            if (LoadGameScreen.this.archiveFiles == null) {
                // The store's answer arrives through loadFiles, which stores it as archiveFiles
                // because of this flag.
                LoadGameScreen.this.awaitingLoad = true;
                LoadGameScreen.this.saveStore.listSaves(GameCatalog.getSelectedApp().code, null, false, true);
            } else {
                LoadGameScreen.this.populateFiles(LoadGameScreen.this.archiveFiles, 0, false);
            }

            LoadGameScreen.this.archiveMode = true;
            LoadGameScreen.this.hostScreen.setTitleSize(StringIds.stringIdArchiveTitle);
            LoadGameScreen.this.listPanel.setTouchable(false);
            LoadGameScreen.this.updateButtons();
        }
    }

    /**
     * Result of partitionFiles; remainingFiles and remainingEntries are parallel, and
     * selectedFiles holds the files to act on.
     */
    private class FileSplit {
        SaveFileInfo[] selectedFiles;
        SaveFileInfo[] remainingFiles;
        LoadGameScreen.GameFileRow[] remainingEntries;
    }

    /**
     * Side list row. rowType 1 summarizes fileList, 2 summarizes quick saves, and 3 shows one
     * product, whose files arrive later through selectGame.
     */
    private class GameListItem extends GridColumn {
        ProductBase saveInfo;
        SaveFileInfo[] fileList;
        int rowType;
        /**
         * Forces a product row to show as unavailable on its next populate.
         */
        boolean buildRow;

        public GameListItem(ProductBase prod, SaveFileInfo[] infos, int t) {
            super(LoadGameScreen.this.actionList);
            this.saveInfo = prod;
            this.fileList = infos;
            this.rowType = t;
            this.populate();
        }

        /**
         * Rebuilds labels and values. The first value is the sort key: -1 for the summary row, 0
         * for quick saves, and the product number for products, so ascending sort puts summary and
         * quick saves ahead of positive product numbers.
         */
        void populate() {
            ArrayList<String> labels = new ArrayList<>();
            ArrayList<Object> values = new ArrayList<>();
            if (this.rowType == 1) {
                labels.add("0");
                values.add(new Integer(-1));
                LoadGameScreen.this.saveManager.addSummaryRow(this.fileList, labels, values, LoadGameScreen.this.archiveMode);
            } else if (this.rowType == 2) {
                labels.add("P");
                values.add(new Integer(0));
                this.addQuickSaveInfo(labels, values);
            } else {
                String prodId = Integer.toString(this.saveInfo.getProductNumber());
                ProductBase prod = LoadGameScreen.this.saveRepository.getItem(this.saveInfo.getProductId());
                // A product missing from the repository, or a row flagged with buildRow, shows
                // only its number and "unavailable".
                if (prod != null && !this.buildRow) {
                    labels.add(prodId);
                    values.add(Integer.valueOf(this.saveInfo.getProductNumber()));
                    LoadGameScreen.this.saveManager.addGameRow(prod, labels, values);
                } else {
                    labels.add(Integer.toString(this.saveInfo.getProductNumber()));
                    values.add(Integer.valueOf(this.saveInfo.getProductNumber()));
                    labels.add(GlobalContext.platform.getString(StringIds.stringIdUnavailable));
                    values.add(GlobalContext.platform.getString(StringIds.stringIdUnavailable));
                }
            }

            this.setLabels(labels);
            this.setValues(values);
        }

        /**
         * Adds the quick-save cells: the pack name, the file count, the overall progress and an
         * empty padding cell. Progress is summed over the default-locale entries; for example, 12
         * done of 16 required gives "75%".
         */
        public void addQuickSaveInfo(ArrayList<String> labels, ArrayList<Object> values) {
            SaveFileInfo[] fileInfos = LoadGameScreen.this.findQuickSaves();
            labels.add("QZ");
            values.add("QZ");
            Integer value = new Integer(fileInfos.length);
            labels.add(value.toString());
            values.add(value);
            CatalogSource source = CatalogSource.getSource("QZ");
            int correctReps = 0;
            int requiredReps = 0;

            for (SaveFileInfo tInf : fileInfos) {
                SaveFile qfil = (SaveFile)source.getItem(tInf.lessonId);
                RecordEntry rec = qfil.findEntry(GameCatalog.defaultLocale);
                requiredReps += rec.requiredLevel;
                correctReps += rec.progress;
            }

            double perc = correctReps * 100.0D / requiredReps;
            labels.add((int)perc + "%");
            values.add(Double.valueOf(perc));
            labels.add("");
            values.add("");
        }
    }

    /**
     * File table row built from one file and its decoded game, or a null game when decoding
     * failed.
     */
    private class GameFileRow extends GridColumn {
        SaveFileInfo fileInfo;
        Attempt game;

        public GameFileRow(SaveFileInfo fileInfo, Attempt game) {
            super(LoadGameScreen.this.fileTable);
            ArrayList<String> labels = new ArrayList<>();
            ArrayList<Object> values = new ArrayList<>();
            int rowValue;
            // The first cell is the word index for lesson games that are not special levels, and
            // the file id otherwise.
            if (game != null && game.hasLesson() && !game.isSpecialLevel()) {
                rowValue = game.getWordIndex();
            } else {
                rowValue = fileInfo.id;
            }

            // Numbers from 1000000 up, when a game exists, are labelled with the game's key but
            // still sort by the number; for example, id 1234567 shows getKey().
            if (rowValue < 1000000 || game == null) {
                Integer value = new Integer(rowValue);
                labels.add(value.toString());
                values.add(value);
            } else {
                labels.add(game.getKey());
                values.add(Integer.valueOf(rowValue));
            }

            // Games with a level fill their own summary cells; other rows show "unavailable" with
            // a sort value of 0.
            if (game != null && game.getLevelId() != -1) {
                game.fillSummary(labels, values);
            } else {
                labels.add(GlobalContext.platform.getString(StringIds.stringIdUnavailable));
                values.add(Long.valueOf(0L));
            }

            this.fileInfo = fileInfo;
            this.game = game;
            this.setLabels(labels);
            this.setValues(values);
        }
    }

    private class SaveSlotList extends GridView {
        public SaveSlotList(Component parentWindow) {
            super(parentWindow);
        }

        @Override
        public void onRowClicked(int column, int x, int y) {
            super.onRowClicked(column, x, y);
            // Row 0 is not a data row; row n activates menuItems[n - 1]. Buttons are refreshed for
            // every click.
            if (column > 0) {
                LoadGameScreen.this.activateItem(column - 1);
            }

            LoadGameScreen.this.updateButtons();
        }
    }

    private class GameFileTable extends GridView {
        public GameFileTable(Component parentWindow) {
            super(parentWindow);
        }

        @Override
        protected void drawRow(Canvas2 canvas, int column, int rowHeight) {
            super.drawRow(canvas, column, rowHeight);
            // frame the row of the game that is currently running
            if (column > 0 && LoadGameScreen.this.gameEntries[column - 1].game == LoadGameScreen.this.selectedGame) {
                // Insetting by half the stroke width keeps the outline inside the row; for
                // example, a stroke width of 4 gives an offset of 2.
                int offset = LoadGameScreen.this.strokePaint.getStrokeWidth() / 2;
                canvas.drawRect(offset, rowHeight + offset, this.width - LoadGameScreen.this.strokePaint.getStrokeWidth(), this.height - LoadGameScreen.this.strokePaint.getStrokeWidth(), LoadGameScreen.this.strokePaint);
            }

        }

        @Override
        public void onRowClicked(int column, int x, int y) {
            super.onRowClicked(column, x, y);
            // Every click may change the focused row or the selection count, which drive
            // updateButtons.
            LoadGameScreen.this.updateButtons();
        }
    }
}
