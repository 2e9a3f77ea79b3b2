/*
 * Lists dictionaries as rows, lets the user load one or fetch one, and shows the progress of both.
 * reload builds a header and the current dictionary, a header and the built-ins, then a header and
 * a fetchable row per supported language not yet listed, and sorts them. A row's button calls
 * selectDictionary, which reads a file or bundled data through a DictionaryLoader, or
 * requestDictionary, which checks storage permission and downloads with task code 1. Download
 * events return through onUpdate and onMessage, load progress through FetchCallback, and onLoaded
 * saves the choice and changes screen.
 */
package dictionary;

import app.catalog.AppInfo;
import app.catalog.AppState;
import app.catalog.CategoryChecks;
import app.catalog.GameCatalog;
import app.catalog.LanguageManager;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.MainThreadRunner;
import app.core.Platform;
import app.core.ResponseListener;
import app.core.ScreenMetrics;
import app.core.StringIds;
import app.dictionary.Dictionary;
import app.dictionary.DictionaryCatalog;
import app.dictionary.DictionaryData;
import app.dictionary.DictionaryInfoStore;
import app.dictionary.DictionaryListener;
import app.dictionary.DictionaryLoader;
import app.dictionary.DictionaryManager;
import app.dictionary.DictionaryRequest;
import app.dictionary.FileInfo;
import app.dictionary.LanguageChoice;
import app.dictionary.StorageLocation;
import app.keyboard.TextFitter;
import app.layout.FlexLayout;
import app.locale.DataHandle;
import app.locale.EventListener;
import app.locale.PlatformHolder;
import app.locale.ServerHosts;
import app.locale.StoragePaths;
import app.screen.AdRequestHelper;
import app.screen.MainMenuScreen;
import app.screen.MainScreen;
import app.settings.PreferenceBase;
import app.settings.PreferenceManager;
import ui.widgets.Button;
import ui.widgets.Component;
import ui.widgets.CornerStyle;
import ui.widgets.MessageDialog;
import game.offer.ChoiceListener;
import game.offer.PromoChoice;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.DrawStyle;
import app.graphics.FontStyle;
import app.graphics.Label;
import ui.list.ScrollList;
import app.lists.ProgressListener;
import app.lists.WordStore;
import content.ContentView;
import dimension.DimensionIds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * List of dictionary rows: the current one, the built-in ones and the fetchable ones, each with a
 * header row. It starts loads and downloads and tracks their progress. As the puzzle views' word
 * store it picks the dictionary of a newly chosen interface language.
 */
public class DictionaryListView
        extends ScrollList
        implements EventListener, DictionaryListener, WordStore {
    // Row ids, also used as the sort order of the list
    private static int BASE = 0;
    private static int DYN_DICTIONARY = 1;
    private static int BUILT_IN_LABEL = 2;
    private static int BUILT_IN = 3;
    private static int REMOTE_LABEL = 4;
    private static int REMOTE_DIC = 5;
    /**
     * Folder that downloads are saved into. ensureDictionaryDir replaces it when it is no longer
     * available.
     */
    private StoragePaths dictionaryDir;
    private MainThreadRunner taskRunner;
    /**
     * Set by the first initViews, so later reloads keep the existing fonts and widgets unless the
     * logging flag forces a rebuild.
     */
    private boolean initialized;

    private TextFitter thumbCache;
    private Label titleFont;
    private Label boldFont;
    private Label boldCenterFont;
    private Label centerFont;
    private Label strokeFont;
    private Label smallFont;


    private FlexLayout scroller;
    private Button infoLabel;
    private int padding;
    private int rowGap;
    /**
     * X where each row's button and progress bar start: padding plus the widest display name, set
     * in setSize.
     */
    private int textLeft;
    /**
     * Vertical inset that centers the button, which is 80% of smallTextSize tall, inside a data
     * row.
     */
    private int rowOffset;
    private int bigTextSize;
    private int smallTextSize;
    /**
     * Load percent drawn for the pending row when no progress dialog is showing. It is
     * package-visible because ProgressRunnable writes it.
     */
    int progress;
    private ProgressListener host;
    private DictionaryManager dictionaryManager;
    private Dictionary currentDictionary;
    /**
     * Non-null while a dictionary is being read. onRowClicked ignores clicks until onLoaded, or a
     * failed download, sets it back to null.
     */
    private DictionaryLoader loader;
    /**
     * Row handed to the running loader. onLoaded uses it to save the choice, and drawRow draws its
     * progress bar.
     */
    private Dictionary pendingDictionary;
    private DictionaryListPopulator listPopulator;

    /**
     * Set only by selectDictionary(String), so onLoaded changes to the current or return screen
     * instead of the main menu's main screen. onLoaded and onGiveUp reset it.
     */
    private boolean openAfterDownload;

    /**
     * Picks the first row of this language; rows without a collator (headers) are skipped. A
     * language without rules of its own takes English's, so the row's own code is compared. Sets
     * openAfterDownload so onLoaded leaves this screen, and passes requestIfMissing so a remote
     * row gets downloaded.
     */
    public void selectDictionary(String locale) {
        for (Dictionary thatRow : rows) {
            if (thatRow.getCollator() == null ||
                    !thatRow.getInfo().getName().equals(locale)) {
                continue;
            }
            // One dialog serves the whole load; ProgressRunnable closes it at 100% and sets the
            // field back to null.
            if (progressView == null) {
                progressView = new MessageDialog(AdRequestHelper.instance.getCurrentScreen());
                AdRequestHelper.instance.showOverlay(progressView);
            }
            openAfterDownload = true;
            selectDictionary(thatRow, true, true);
            break;
        }
    }

    /**
     * Rows in display order. They are rebuilt from scratch by each reload and indexed directly by
     * the list's row callbacks.
     */
    private ArrayList<Dictionary> rows = new ArrayList<Dictionary>();

    private void populateRows() {
        Dictionary currentDic = DictionaryManager.getInstance().getCurrent();

        boolean isiOS = ( GlobalContext.platform.getPlatform() == Platform.IOS);
        int index;
        Dictionary dict;

        AppInfo appInfo = GameCatalog.getSelectedApp();
        // The current dictionary outside the fetch list
        if (currentDic != null) {
            // The header takes BASE and the current dictionary takes BASE + 1.
            index = BASE;
            Dictionary headerRow = new Dictionary(appInfo);
            headerRow.setCode(GlobalContext.platform.getString(DimensionIds.currentDictionaryHeader));
            headerRow.setDisplayName(headerRow.getId(), app.keyboard2.AppContext.getInstance().getDictionary());
            headerRow.setId(index);

            ++index;
            currentDic.setId(index);
            // Storage follows whether the current dictionary is among the built-ins, which decides
            // whether selecting it again opens a bundled resource or a file.
            if (dictionaryManager.getBuiltInDictionaries().contains(currentDic)) {
                currentDic.setStorage(StorageLocation.BuiltIn);
            } else {
                currentDic.setStorage(StorageLocation.SDCard);
            }
            initRowName(currentDic);
            rows.add(headerRow);
            rows.add(currentDic);
        }

        // Built-in label
        index = BUILT_IN_LABEL;
        dict = new Dictionary(appInfo);
        dict.setCode(GlobalContext.platform.getString(DimensionIds.builtInHeader));
        dict.setDisplayName(dict.getId(), app.keyboard2.AppContext.getInstance().getDictionary());
        dict.setId(index);
        rows.add(dict);


        // Built-in dictionary list items
        for (Dictionary builtIn : dictionaryManager.getBuiltInDictionaries()) {
            // Skip languages that already have a row
            int existingIndex = indexOfRow(builtIn.getInfo().getName());
            FileInfo fileInfo= builtIn.getInfo();
            // Every built-in gets the app's dictionary version as its size, including ones skipped
            // below because their language already has a row.
            fileInfo.setSize(appInfo.dictionaryVersion );
            if (existingIndex == -1) {
                index = BUILT_IN;
                builtIn.setId(index);
                initRowName(builtIn);
                rows.add(builtIn);
            }
        }

        listPopulator.populate(rows, dictionaryManager);
        DictionaryData empties;
        // langCodes and sizes are read as parallel arrays under the same index, and an entry must
        // exist for this app code.
        empties = DictionaryCatalog.dataByAppCode.get(appInfo.code);

        // Remote label
        index = REMOTE_LABEL;
        dict = new Dictionary(appInfo);
        dict.setCode(GlobalContext.platform.getString(DimensionIds.remoteHeader));
        dict.setDisplayName(dict.getId(), app.keyboard2.AppContext.getInstance().getDictionary());
        dict.setId(index);
        rows.add(dict);

        LanguageManager langManager = LanguageManager.getInstance();

        // One fetchable row per listed language that LanguageManager supports and that has no row
        // yet. The count from sizes becomes the byte size shown on the download button.
        for (int i = 0; i < empties.langCodes.length; i++) {
            String langCode = empties.langCodes[i];
            int count = empties.sizes[i];
            Dictionary current = findRow(langCode);
            // On iOS the codes "ar" and "lv" never get a fetchable row.
            if (isiOS && (langCode.equals("ar") || langCode.equals("lv"))) {
                continue;
            }

            if (langManager.isSupported(langCode) && current == null) {
                FileInfo info = new FileInfo();
                app.keyboard2.Dictionary lngDictionary =
                        app.keyboard2.AppContext.getInstance().getDictionary(langCode);
                info.setName(langCode);
                info.setPath(lngDictionary.getPath());
                info.setCount(count);
                info.setSize(appInfo.dictionaryVersion  );

                // Add as a fetchable dictionary
                dict = new Dictionary(appInfo);
                dict.setInfo(info);
                dict.setStorage(StorageLocation.Remote);
                dict.setId(REMOTE_DIC);
                initRowName(dict);
                rows.add(dict);
                System.out.println("addDictionaries: Adding remote dictionary for " +
                        "lang code " + langCode);
            }
        }

        Collections.sort(rows);


        AdRequestHelper.instance.beginTransition();
        System.out.println("DictionaryListView: sdCardReadOnly: " + dictionaryDir.isReadOnly());
    }

    public DictionaryListView(Component parent, Object obj) {
        super(parent);

        // The second argument must be a ProgressListener, or the cast throws. Fonts, sizes and
        // widgets are built in initViews, not here, so reload has to run before setSize or
        // drawing.
        this.host = (ProgressListener) obj;

    }

    private class RowSelectionListener
            implements ResponseListener {
        Dictionary row;

        RowSelectionListener(Dictionary dictionary) {
            row = dictionary;
        }

        @Override
        public void onResponse(int requestCode, boolean granted) {
            // Only request code 2, the storage permission asked for in requestDictionary, and only
            // when granted, retries the download. The retry uses openWhenLoaded false, whatever
            // the first call asked for.
            if (requestCode == 2 && granted) {
                ensureDictionaryDir();
                requestDictionary(row, false);
            }
        }

    }

    MessageDialog progressView;

    private void requestDictionary(Dictionary dictionary, boolean openWhenLoaded) {
        FileInfo info = dictionary.getInfo();
        // Without feature 2 the download waits for the permission response. When isKeyPressed(2)
        // is true, a notice is shown first and the request is made after the user's choice.
        if (!GlobalContext.platform.hasFeature(2)) {
            if (GlobalContext.platform.isKeyPressed(2)) {
                AdRequestHelper.instance.showNoticeWithCallback(
                        GlobalContext.platform.getString(DimensionIds.storagePermissionRationale),
                        new ChoiceListener() {
                            @Override
                            public void onChoice(PromoChoice promoChoice) {
                                GlobalContext.platform.requestResponse(2,
                                        new RowSelectionListener(dictionary));
                            }
                        }, true);
            } else {
                GlobalContext.platform.requestResponse(2, new RowSelectionListener(dictionary));
            }
        } else {
            // A read-only folder ends the request silently, with no row marked and nothing shown.
            if (dictionaryDir.isReadOnly()) {
                return;
            }
            if (progressView != null) {
                progressView.setMessage(DimensionIds.downloadingMessage);
            }

            // The enabled flag marks the row as downloading. Its count, reset to 0, carries the
            // percent that onUpdate writes and drawRow draws.
            dictionary.setEnabled(true);
            dictionary.setCount(0);
            // Site 0 is the first host; onMessage moves to the next site on failure.
            DictionaryRequest dRequest = new DictionaryRequest(info.getName(), 0, openWhenLoaded);
            dRequest.setDictionary(dictionary);
            startDownload(dRequest);

        }
    }

    private void drawProgress(Canvas2 canvas2, int y, int percent) {
        // The bar is 80% of smallTextSize tall, and the fill sits one pixel inside the outline, so
        // at 50% of a 200 px panel the fill is 99 px wide.
        int height = (int) (smallTextSize * 0.8);
        int posY = rowGap + rowOffset;
        int panelWidth = infoLabel.getWidth();
        canvas2.drawRect(posX + textLeft, y + posY, panelWidth, height, strokeFont);
        canvas2.drawRect(posX + textLeft + 1, y + posY + 1, ((panelWidth * percent) / 100) - 1, height - 2, smallFont);
    }


    public void ensureDictionaryDir() {
        if (!dictionaryDir.isAvailable()) {
            dictionaryDir = new StoragePaths("Dictionaries");
        }
    }

    private void startDownload(DictionaryRequest request) {
        String appName = GameCatalog.getSelectedApp().code;
        String host = ServerHosts.getHost(request.getSite());
        String zipName;
        zipName = Dictionary.buildZipName(GameCatalog.getSelectedApp(),
                request.getLangCode());
        // Builds host/Dictionaries/appCode/zipName, so host h, app code a and zip z give
        // h/Dictionaries/a/z. The file is saved under the same zip name in the dictionary folder.
        String uri = String.format("%s/Dictionaries/%s/%s", host, appName, zipName);
        System.out.println("DictionaryListView: downloading: " + uri);
        String saveLocation = dictionaryDir.getStoragePath() + "/" + zipName;
        // Task code 1 is the code that onMessage and onUpdate check for, and the request travels
        // back as the task object.
        PlatformHolder.platform.createTranslator(this).report(1, uri, saveLocation, request, false);
    }

    private Dictionary findRow(String lang) {
        for (int ri = 0; ri < rows.size(); ri++) {
            // Only rows whose id is null are compared by language, and the first match wins.
            if (rows.get(ri).getId() == null &&
                    rows.get(ri).getInfo().getName().equals(lang)) {
                return rows.get(ri);
            }
        }
        return null;
    }

    private int indexOfRow(String lang) {
        // Same match as findRow, but returns the position, or -1 when nothing matches.
        for (int ri = 0; ri < rows.size(); ri++) {
            if (rows.get(ri).getId() == null &&
                    rows.get(ri).getInfo().getName().equals(lang)) {
                return ri;
            }
        }
        return -1;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    private void updateSizes() {
        ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
        padding = metrics.toPixelsY(12);
        rowGap = metrics.toPixelsX(3);
        // Header text size in design units is 30 on large tablets, 24 on small tablets and 21
        // elsewhere. The data row size that follows is 40, 32 or 30.
        int size = metrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET ? 30 :
                (metrics.screenType == ScreenMetrics.ScreenType.SMALL_TABLET ? 24 : 21);
        bigTextSize = metrics.toPixelsX(size);
        size = metrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET ? 40 : (
                metrics.screenType == ScreenMetrics.ScreenType.SMALL_TABLET ? 32 : 30);
        smallTextSize = metrics.toPixelsX(size);
        // The fitter limit and fonts use three quarters of the header size, so 21 px gives 15 px
        // text. The centered font adds four row gaps before scaling.
        thumbCache.setLimit((int) (bigTextSize * 0.75));
        boldFont.setTextSize((int) (bigTextSize * 0.75));
        boldCenterFont.setTextSize((int) ((bigTextSize + rowGap * 4) * 0.75));
        centerFont.setTextSize((int) (bigTextSize * 0.75));
    }

    @Override
    public int getRowHeight(int rowIndex) {
        // Rows with an id are header bars of bigTextSize. The others also get a gap of rowGap
        // above and below.
        if (rows.get(rowIndex).getId() != null) {
            return bigTextSize;
        } else {
            return smallTextSize + rowGap * 2;
        }
    }

    private boolean isRemote(Dictionary dictionary) {
        // Fetchable means the row matches the app's dictionary version and is still stored
        // remotely.
        return !dictionary.differsFrom(GameCatalog.getSelectedApp().dictionaryVersion) &&
                dictionary.getStorage() == StorageLocation.Remote;
    }

    private boolean isDeletable(Dictionary dictionary) {
        // Rows that are built in or on disk, match the version and are not the current dictionary
        // get a use button.
        return !dictionary.differsFrom(GameCatalog.getSelectedApp().dictionaryVersion) &&
                dictionary.getStorage() != StorageLocation.Remote &&
                dictionary != DictionaryManager.getInstance().getCurrent();
    }

    private boolean isEnabled(Dictionary dictionary) {
        // A row is offered a button when any one of these holds.
        return !(dictionary.isSameSource()) ||
                dictionary.differsFrom(GameCatalog.getSelectedApp().dictionaryVersion) ||
                isRemote(dictionary) ||
                isDeletable(dictionary);
    }


    private void initRowName(Dictionary dictionary) {
        FileInfo info = dictionary.getInfo();
        app.keyboard2.Dictionary langDict = app
                .keyboard2.AppContext.getInstance().getDictionary(info.getName());
        app.keyboard2.Dictionary appDict = app.keyboard2.AppContext.getInstance().getDictionary(GameCatalog.defaultLocale);
        // A language that takes another's rules (French and Dutch take English's) has its own name.
        dictionary.setDisplayName(langDict.getLanguageCode().equals(info.getName())
                ? GlobalContext.platform.getString(langDict.getNameResId())
                : LanguageManager.getInstance().lookupString(info.getName()), appDict);
    }

    @Override
    public void drawRow(Canvas2 canvas2, int rowIndex, int yPos) {
        Dictionary dict = rows.get(rowIndex);
        // Header rows draw a filled bar with their id as text.
        if (dict.getId() != null) {
            canvas2.drawRect(posX, yPos, width, bigTextSize, titleFont);
            canvas2.drawText(dict.getId(), posX + 5, yPos + bigTextSize / 2,
                    boldFont);

        } else {
            // Row position 1 shows only its centered name, with no button or bar.
            if (rowIndex == DYN_DICTIONARY) {
                canvas2.drawText(dict.getDisplayName(), posX + 5,
                        yPos + smallTextSize / 2, boldCenterFont);
            }
            else {
                canvas2.drawText(dict.getDisplayName(), posX + 5,
                        rowGap + yPos + smallTextSize / 2, boldFont);

                // && binds tighter than ||, so the bar shows for the row being loaded while a
                // loader runs, or for any row that is downloading.
                if (loader != null && dict == pendingDictionary || dict.isEnabled()) {
                    int count;
                    // A downloading row shows its own download percent; the loading row shows the
                    // shared load progress.
                    if (dict.isEnabled()) {
                        count = dict.getCount();
                    } else {
                        count = progress;
                    }
                    drawProgress(canvas2, yPos, count);
                } else if (isEnabled(dict)) {
                    if (loader == null || rowIndex != 1 || dict.differsFrom(GameCatalog.getSelectedApp().dictionaryVersion) || isRemote(dict) || isDeletable(dict)) {
                        int resource = StringIds.use;
                        if (isRemote(dict)) {
                            resource = StringIds.download;
                        }
                        // The current dictionary gets no use button.
                        if (resource == StringIds.use && currentDictionary == dict) {
                            return;
                        }
                        FileInfo info = dict.getInfo();
                        if (resource != StringIds.use) {
                            infoLabel.setText(
                                    GlobalContext.platform.getString(StringIds.download) +
                                            "      " +
                                            GlobalContext.platform.getString(StringIds.size) + ": " + (info.getCount() / 1024) + "K");
                        } else {
                            infoLabel.setCommand(StringIds.use);
                        }
                        infoLabel.setLocation(posX + textLeft, rowGap + yPos + rowOffset);
                        infoLabel.draw(canvas2);

                    }
                }
            }
        }
    }

    @Override
    public void onRowClicked(int rowIndex, int x, int y) {
        System.out.println("DictionaryListView processClick: Row " + rowIndex + "  x: " + x + " y: " + y);
        Dictionary dictionary = rows.get(rowIndex);
        if (loader == null && !dictionary.isEnabled()) {
            if (dictionary.getId() == null && isEnabled(dictionary)) {
                // Before the hit test, the button is moved to row-relative coordinates, with oy
                // equal to 2 * rowGap for a data row.
                int oy = getRowHeight(rowIndex) - this.smallTextSize;
                if (isDeletable(dictionary) && isRemote(dictionary)) {
                    scroller.setLocation(0, oy);
                    int choice = scroller.indexAt(x, y);
                    if (choice == 0) {
                        selectDictionary(dictionary, false, false);
                    } else if (choice == 1) {
                        requestDictionary(dictionary, false);
                    }
                } else {
                    infoLabel.setLocation(textLeft, oy + rowOffset);
                    // A click outside the button does nothing.
                    if (infoLabel.contains(x, y)) {
                        if (isDeletable(dictionary)) {
                            selectDictionary(dictionary, false, false);
                        } else if (isRemote(dictionary)) {
                            requestDictionary(dictionary, false);
                        }
                    }
                }
            }
        } else {
            System.out.println("Ignoring all clicks until dictionary reading/downloading is " +
                    "complete");
        }
    }

    private void selectDictionary(Dictionary dictionary, boolean requestIfMissing, boolean openAfterLoad) {
        // The previous current dictionary is kept so its caches can be cleared and drawRow can
        // hide its use button.
        currentDictionary = DictionaryManager.getInstance().getCurrent();
        DictionaryManager.getInstance().setPending(dictionary);
        // A downloaded row is read from disk. If the file is missing, the row is downloaded only
        // when requestIfMissing is set. If the file cannot be opened, the call ends with no loader
        // started.
        if (dictionary.getStorage() == StorageLocation.SDCard) {
            if (currentDictionary != null) {
                currentDictionary.clearCaches();
            }
            app.keyboard2.AppContext.getInstance().setLanguage(dictionary.getInfo().getName());
            File fileObj = dictionary.getFile();
            if (fileObj == null) {
                if (requestIfMissing) {
                    requestDictionary(dictionary, true);
                }
                return;
            }
            DataHandle source = PlatformHolder.platform.openFileSession(fileObj);
            if (source == null) {
                return;
            }
            loader = new DictionaryLoader(source, this,
                    app.keyboard2.AppContext.getInstance().getDictionary());
        } else if (dictionary.getStorage() == StorageLocation.BuiltIn) {
            // Built-ins are read from a resource named by the app code and the zip name.
            DataHandle source = PlatformHolder.platform.openNamedSession(GameCatalog.getSelectedApp().code,
                    Dictionary.buildZipName(GameCatalog.getSelectedApp(), dictionary.getInfo().getName()));
            if (DictionaryManager.getInstance().getCurrent() != null) {
                DictionaryManager.getInstance().getCurrent().clearCaches();
            }
            app.keyboard2.AppContext.getInstance().setLanguage(dictionary.getInfo().getName());
            loader = new DictionaryLoader(source, this,
                    app.keyboard2.AppContext.getInstance().getDictionary());
        } else {
            // Rows still stored remotely can only be downloaded here, never loaded directly.
            if (requestIfMissing) {
                requestDictionary(dictionary, true);
            }
            return;
        }
        if (progressView != null) {
            progressView.setMessage(DimensionIds.loadingMessage);
        }
        // Reached only once a loader exists. Progress restarts at 0, the callback carries
        // openAfterLoad, and host learns a load started before it runs.
        progress = 0;
        loader.setProgress(new FetchCallback(this, openAfterLoad));
        host.onStarted();
        loader.start();
        pendingDictionary = dictionary;
    }

    @Override
    public void onLoaded() {
        // Clearing the loader first lets clicks through again.
        loader = null;
        PreferenceManager.getInstance()
                .getDefaultPrefs()
                .putBoolean(PreferenceBase.getDefaultText() + "has_switched_dictionary", true);
        GameCatalog.isTablet = true;
        // Without a pending row, nothing is saved and no screen changes.
        if (pendingDictionary != null) {
            LanguageManager.getInstance().restoreLanguage(true);
            LanguageChoice choice = new LanguageChoice(pendingDictionary.getInfo().getName(),
                    pendingDictionary.getStorage());
            DictionaryInfoStore.getInstance().saveChoice(choice);
            Dictionary currentDictionary = DictionaryManager.getInstance().getCurrent();
            pendingDictionary = null;
            host.onProgress(currentDictionary, true);
            // A language chosen through selectDictionary(String) returns to the helper's return
            // screen for special categories, or else to the current screen. A row clicked in this
            // list goes to the main menu's main screen, so the current screen must then be a
            // MainMenuScreen.
            if (openAfterDownload) {
                MainScreen mainScreen;
                if (CategoryChecks.isSpecialCategory(GameCatalog.getCurrentApp().categoryId)) {
                    mainScreen = AdRequestHelper.instance;
                    if (mainScreen != null && mainScreen.getReturnScreen() != null) {
                        AdRequestHelper.instance.switchScreen(mainScreen.getReturnScreen());
                    } else {
                        AdRequestHelper.instance.switchScreen(AdRequestHelper.instance.getCurrentScreen());
                    }
                } else {
                    AdRequestHelper.instance.switchScreen(AdRequestHelper.instance.getCurrentScreen());
                }
            } else {
                MainMenuScreen mainMenuScreen = (MainMenuScreen)
                        AdRequestHelper.instance.getCurrentScreen();
                AdRequestHelper.instance.switchScreen(mainMenuScreen.getMainScreen());
            }

        }
        openAfterDownload = false;
    }

    @Override
    public void reload() {
        // Views are built once, or again on every reload while the logging flag is set.
        if (!initialized || AppState.isLoggingEnabled) {
            initViews();
        }
        // Rows are cleared before rebuilding so a second reload does not list them twice.
        rows.clear();
        populateRows();
        super.reload();
        updateLayout();
    }

    @Override
    public void onLoadError(int error) {
    }

    @Override
    public void setSize(int newWidth, int newHeight) {
        // Only while the logging flag is set are sizes recomputed before the superclass resize and
        // views rebuilt after it.
        if (AppState.isLoggingEnabled) {
            updateSizes();
        }
        super.setSize(newWidth, newHeight);
        if (AppState.isLoggingEnabled) {
            initViews();
            updateLayout();
        }
        scroller.setSize(newWidth, smallTextSize);
        // Example: padding 12 and a widest name of 150 px give textLeft 162. On a 480 px list the
        // button is then 306 px wide, and with smallTextSize 30 it is 24 px tall with rowOffset 3.
        int maxLbl = 0;
        for (Dictionary nextDic : rows) {
            maxLbl = Math.max(maxLbl, boldFont.measureWidth(nextDic.getDisplayName()));
        }
        textLeft = padding + maxLbl;
        int infoW = newWidth - textLeft - padding;
        int bigInfoH = (int) (smallTextSize * 0.8);
        rowOffset = (smallTextSize - bigInfoH) / 2;
        infoLabel.setSize(infoW, bigInfoH);

    }

    @Override
    public void onMessage(int taskCode, String file, int status, Object taskObj) {
        System.out.println("Remote Fetch: Fetch of file " + file + " completed. Status: " + status);
        final DictionaryRequest request = (DictionaryRequest) taskObj;
        if (taskCode == 1) {
            // Status 1 means the file arrived, and the row update is posted to the main thread.
            if (status == 1) {
                GlobalContext.platform.getMainThreadRunner().postRunnable(
                        new Runnable() {
                            @Override
                            public void run() {
                                Dictionary dic = request.getDictionary();
                                dic.setEnabled(false);
                                dic.setStorage(StorageLocation.SDCard);
                                dic.setFile(new File(file));
                                // The download is loaded at once only when it shares the source or
                                // the request is marked built-in; otherwise it just becomes a use
                                // row.
                                if (dic.isSameSource() ||
                                        request.isBuiltIn()) {
                                    selectDictionary(dic, false, request.isBuiltIn());
                                }
                                updateLayout();
                                AdRequestHelper.instance.handleScreenChange(DictionaryListView.this);
                            }
                        }
                );
            } else {
                // Each failure moves to the next host. With three hosts, sites 0, 1 and 2 are
                // tried before giving up.
                int site = request.getSite() + 1;
                if (site < ServerHosts.getHostCount()) {
                    System.out.println(
                            String.format("Can not fetch dictionary from %s, trying an " +
                                    "alternative location", ServerHosts.getHost(request.getSite())));
                    request.setSite(site);
                    startDownload(request);
                } else {
                    System.out.println("Can not fetch dictionary from any sites");
                    taskRunner.postRunnable(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // After the last host fails, the language is restored, a
                                    // notice is shown and the row's downloading flag is cleared.
                                    LanguageManager.getInstance().restoreLanguage(false);
                                    System.out.println(GlobalContext.platform.getString(DimensionIds.downloadFailed));
                                    AdRequestHelper.instance.showNotice(GlobalContext.platform.getString(DimensionIds.downloadFailed ));
                                    loader = null;
                                    Dictionary dic = request.getDictionary();
                                    dic.setEnabled(false);
                                    AdRequestHelper.instance.beginTransition();
                                }
                            });
                }
            }
        }
    }

    @Override
    public void onUpdate(int taskCode, final int percent, Object taskObj) {
        System.out.println("Remote Fetch: Fetch for task " + taskCode + " " + percent + " % " +
                "complete");
        final DictionaryRequest request = (DictionaryRequest) taskObj;
        if (taskCode == 1) {
            final Dictionary dic = request.getDictionary();
            // The count is written before posting, so the next drawRow already shows the new
            // percent.
            dic.setCount(percent);
            final DictionaryListView self = this;
            GlobalContext.platform.getMainThreadRunner().postRunnable(
                    new Runnable() {
                        @Override
                        public void run() {

                            if (progressView != null) {
                                progressView.setProgress(percent);
                            }
                            // With a dialog showing, beginTransition is called; without one, the
                            // helper gets handleScreenChange for this list.
                            if (progressView != null) {
                                AdRequestHelper.instance.beginTransition();
                            } else {
                                AdRequestHelper.instance.handleScreenChange( self);
                            }

                        }
                    }
            );
        }
    }

    private void initViews() {
        // Marked first. updateSizes runs last because it sets sizes on the fitter and fonts
        // created above.
        initialized = true;
        thumbCache = new TextFitter(20);
        taskRunner = GlobalContext.platform.getMainThreadRunner();
        dictionaryManager = DictionaryManager.getInstance();
        dictionaryDir = new StoragePaths("Dictionaries");
            listPopulator = new DictionaryListPopulator(dictionaryDir);

        titleFont = GlobalContext.platform.createLabel();
        titleFont.setColor(ColorPalette.colorLightBlue);
        boldFont = GlobalContext.platform.createLabel();
        boldFont.setColor(ColorPalette.colorBlack);
        boldFont.setFontStyle(FontStyle.BOLD);
        boldFont.setAlignment(Alignment.CENTER);
        boldCenterFont = GlobalContext.platform.createLabel();
        boldCenterFont.setColor(ColorPalette.colorBlack);
        boldCenterFont.setFontStyle(FontStyle.BOLD);
        boldCenterFont.setAlignment(Alignment.CENTER);
        centerFont = GlobalContext.platform.createLabel();
        centerFont.setColor(ColorPalette.colorBlue);
        centerFont.setAlignment(Alignment.CENTER);
        strokeFont = GlobalContext.platform.createLabel();
        strokeFont.setColor(ColorPalette.colorBlack);
        strokeFont.setStyle(DrawStyle.STROKE);
        smallFont = GlobalContext.platform.createLabel();
        smallFont.setColor(ColorPalette.colorMagenta);
        scroller = new FlexLayout( this, 2);
        infoLabel = new Button(this);
        infoLabel.setCornerStyle(CornerStyle.EDGED);
        updateSizes();
    }

    @Override
    public void onDownloadNeeded(String dataSource, String description, Object taskObj) {

    }

    @Override
    public void onGiveUp() {
        LanguageManager.getInstance().restoreLanguage(false);
        AdRequestHelper.instance.showNoticeById(DimensionIds.downloadFailed);

        // Loads the first built-in without downloading, which needs at least one built-in.
        selectDictionary( dictionaryManager.getBuiltInDictionaries().get(0), false,
                false);
        openAfterDownload = false;
        // Fall back to default dictionary
    }

    /** No caller asks the chooser for a word's view. */
    @Override
    public ContentView loadWord(Component parent, Object item) {
        return null;
    }

    /** The language code of the current dictionary. */
    @Override
    public String getName() {
        return app.keyboard2.AppContext.getLanguage();
    }

    /** Two language codes match when they are the same. */
    @Override
    public boolean matches(Object first, Object second) {
        return first != null && first.equals(second);
    }
}
