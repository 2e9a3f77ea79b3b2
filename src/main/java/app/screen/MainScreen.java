/*
 * Hosts the app's current screen and at most one overlay popup, and decides on each frame whether
 * to redraw the whole screen or only one component. Invalidation calls such as beginTransition,
 * handleScreenChange and switchScreen only set the flags transitioning, needsRelayout and
 * pendingOverlay and ask the navigator to redraw; draw consumes those flags, and setSize and
 * setLocation pass geometry down to the current screen and place the overlay according to
 * layoutMode. Input goes through onEvent, which drops events for 350 ms after a resume, sends them
 * to the overlay or the current screen, then offers them to the registered listeners. initialize
 * must run before any show* popup method, because the shared popups are created there, and
 * beginTransition does nothing until setNavigator has run. The consent dialog
 * (showAgreementIfNeeded, handleConsentResult) and the tutorial prompt (checkTutorialStart) share
 * pendingTutorialStep, so the prompt waits until consent is answered.
 */
package app.screen;

import app.core.GlobalContext;
import app.core.Platform;
import app.core.RetryCallback;
import app.core.Screen;
import app.core.ScreenMetrics;
import app.core.StringIds;

import app.shop.PromoManager;
import app.shop.StartScreen;
import app.shop.ThemeConfig;
import app.shop.WhatsNewDialog;

import ui.widgets.Component;

import java.util.ArrayList;
import java.util.Stack;

import app.catalog.AppState;
import app.catalog.GameCatalog;
import app.catalog.TextUtils2;

import app.economy.SaveStore;

import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.EventType;
import app.graphics.Key;
import app.graphics.Label;
import app.graphics.Pointer;
import app.graphics.Stage;

import game.offer.ChoiceListener;
import game.offer.OptionPopup;
import game.offer.PromoChoice;

import app.settings.GameSettings;
import app.settings.PreferenceBase;
import app.settings.PreferenceManager;
import app.settings.PreferenceStore;

public abstract class MainScreen extends BaseScreen implements Screen{

    /**
     * Read by handleScreenChange: true allows partial redraws of a single component, false makes
     * every owned change a full redraw.
     */
    public static boolean useLegacyFocus = true;
    private SaveStore config;
    /**
     * True while a full redraw is pending; beginTransition sets it and only the full-redraw branch
     * of draw clears it.
     */
    public boolean transitioning;
    /**
     * Set by resumeScreen so that the next draw moves lastEventTime to that frame's time, which
     * makes the 350 ms input filter count from the first frame after a resume.
     */
    private boolean pendingTimeReset;
    protected Stage navigator;
    /**
     * Baseline for the 350 ms filter in onEvent.
     */
    private long lastEventTime;
    /**
     * Last event that was not a MOVE, kept so resumeScreen can take its time as the baseline.
     */
    private Event lastEvent;
    protected Object payload;
    /**
     * While true, onEvent sends every event to the overlay whatever its position; the show*Mode
     * and showOverlaySized paths set it, setOverlay clears it.
     */
    private boolean modalOpen;
    /**
     * Screen that receives events and is drawn in full frames; onEvent and handleKey call it
     * without a null check when no overlay is shown.
     */
    protected BaseScreen currentScreen;
    protected BaseScreen defaultScreen;
    private BaseScreen previousScreen;
    protected Component overlay;
    /**
     * Component queued for a partial redraw: the next draw paints only it, unless a transition or
     * relayout is pending.
     */
    private Component pendingOverlay;
    /**
     * Component painted by the last partial redraw; on Android, handleScreenChange allows a new
     * partial redraw only for this same component or when none is recorded.
     */
    private Component lastOverlay;
    private boolean notAndroid;
    /**
     * Lets setSize call onResumed on the current screen only once; resumeScreen also sets it.
     */
    private boolean resumed = false;
    private PromoManager analytics;
    /**
     * True when no version was saved yet, so checkTutorialStart may offer the tutorial.
     */
    private boolean firstRun;
    // dims the screen behind an overlay
    private Label dimPaint;

    /** Set when the layout has to be reapplied on the next draw. */
    protected boolean needsRelayout = false;
    // 1 = full screen, 2 = fraction of the screen, 3 = fixed size fitted to the screen, 4 = bound to the viewport
    private int layoutMode;
    /**
     * pushOverlay saves the shown overlay here and onOverlayDismissed shows it again, last in
     * first out.
     */
    private Stack<Component> overlayStack = new Stack<Component>();
    /**
     * Only cleared on iOS, so the delayed invalidate in draw is scheduled once there.
     */
    private boolean firstFrame = true;
    /**
     * Each is updated with the navigator on every draw and offered every filtered event after the
     * overlay or screen has seen it.
     */
    private ArrayList<EarnSource> listeners = new ArrayList<EarnSource>();
    /**
     * Size requested through showOverlaySized, read by fitOverlayToScreen whenever setSize runs in
     * layout mode 3.
     */
    private int fixedWidth2;
    private int fixedHeight2;
    /**
     * Layout mode 4 copies this column's position and size to the overlay.
     */
    private Column viewport;
    /**
     * The three popups are created in initialize and reused, so each show call overwrites the
     * settings left by the previous one.
     */
    private OptionPopup noticePopup;
    private OptionPopup confirmPopup;
    private OptionPopup choicePopup;
    protected MainMenuScreen tutorialLayer;
    private int topPadding;
    private int bottomPadding;
    /**
     * Height given to the current screen and to full-area overlays; updateHeight derives it from
     * the height and the padding fields.
     */
    private int usableHeight;
    /**
     * Time of the last drawn frame; ResumeChecker compares against it.
     */
    private long lastFrameTime;
    /**
     * Tutorial step waiting for the consent answer, -1 when none; handleConsentResult shows it and
     * resets it.
     */
    private int pendingTutorialStep = -1;
    /**
     * Set once the consent check has actually run, so showAgreementIfNeeded does its work only
     * once.
     */
    private boolean consentChecked;

    public MainScreen(SaveStore config, boolean filtered) {
        super("Main");
        this.config = config;
        // The catalog is initialised before its filtered flag is set, so the flag value given here
        // is the one that stays in place afterwards.
        GameCatalog.initCatalog();
        GameCatalog.filtered = filtered;
        // Registers this instance for the code that reaches it through AdRequestHelper.instance.
        AdRequestHelper.instance = this;
    }

    /**
     * True for the current screen itself, and for a non-screen component whose nearest BaseScreen
     * ancestor is the current screen or which has no BaseScreen ancestor at all. Any BaseScreen
     * other than the current one gives false, e.g. a button inside a hidden screen.
     */
    private boolean belongsToScreen(Component owner) {
        if (currentScreen == owner) return true;
        if (!(owner instanceof BaseScreen)) {
            Component parent = owner.getParent();
            while (parent != null && !(parent instanceof BaseScreen)) {
                parent = parent.getParent();
            }
            return parent == null || currentScreen == parent;
        }
        return false;
    }

    /**
     * Centres the overlay in the width and the usable height without adding posX or posY; e.g.
     * width 800 and an overlay 600 wide give x 100.
     */
    private void centerOverlay() {
        int overlayX = (width - overlay.getWidth()) / 2;
        int overlayY = (usableHeight - overlay.getCurrentHeight()) / 2;
        overlay.setLocation(overlayX, overlayY);
    }

    /**
     * Limits the requested size to 90% of the width and of the usable height. Example: requested
     * 1000x500 on 800x1000 gives 720x500; the width was cut, so the height becomes 720*0.5=360,
     * giving 720x360. Requested 400x1000 on 1000x800 gives 400x720; only the height was cut,
     * scaled is 720*0.4=288, not above 400, so the width becomes 288.
     */
    private void fitOverlayToScreen() {
        int fitWidth = Math.min(fixedWidth2, (int) ((double) width * 0.9));
        int fitHeight = Math.min(fixedHeight2, (int) ((double) usableHeight * 0.9));
        if (fitWidth < fixedWidth2) {
            int scaled = (int) ((double) fitWidth * ((double) fixedHeight2 / (double) fixedWidth2));
            if (scaled > fitHeight) {
                fitWidth = (int) ((double) fitHeight * ((double) fixedWidth2 / (double) fixedHeight2));
            } else {
                fitHeight = scaled;
            }
        } else if (fitHeight < fixedHeight2) {
            int scaled = (int) ((double) fitHeight * ((double) fixedWidth2 / (double) fixedHeight2));
            if (scaled > fitWidth) {
                fitWidth = (int) ((double) fitWidth * ((double) fixedHeight2 / (double) fixedWidth2));
            } else {
                fitWidth = scaled;
            }
        }
        overlay.setSize(fitWidth, fitHeight);
    }

    /**
     * Puts the overlay an eighth of the width in from posX, which with the three-quarter width
     * from sizeOverlayToFraction leaves equal side margins, and centres it vertically in the
     * usable height; e.g. width 800 gives x = posX + 100 for a 600 wide overlay.
     */
    private void offsetOverlay() {
        int overlayX = posX + width / 8;
        int overlayY = (usableHeight - overlay.getCurrentHeight()) / 2;
        overlay.setLocation(overlayX, overlayY);
    }

    /**
     * Three quarters of the width and 80% of the usable height, e.g. 800x1000 gives 600x800.
     */
    private void sizeOverlayToFraction() {
        int overlayWidth = width * 3 / 4;
        int overlayHeight = usableHeight * 8 / 10;
        overlay.setSize(overlayWidth, overlayHeight);
    }

    /**
     * With zero topPadding, on Android or while the platform reports it is running, usableHeight
     * is simply the given height. Otherwise Swing subtracts topPadding from the given height in
     * portrait or bottomPadding in landscape, other platforms start from the screen metrics
     * (height in portrait, width in landscape), and the padding is subtracted only while the
     * current screen is active.
     */
    private void updateHeight(int width, int height) {
        if (topPadding != 0 && !GlobalContext.platform.isRunning() && GlobalContext.platform.getPlatform() != Platform.ANDROID) {
            ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
            int usable;
            if (GlobalContext.platform.getPlatform() == Platform.SWING) {
                if (height >= width) {
                    usable = height - (isActive() ? topPadding : 0);
                } else {
                    usable = height - (isActive() ? bottomPadding : 0);
                }
            } else if (height >= width) {
                usable = metrics.screenHeightPx - (isActive() ? topPadding : 0);
            } else {
                usable = metrics.screenWidthPx - (isActive() ? bottomPadding : 0);
            }
            if (usableHeight != usable) {
                usableHeight = usable;
            }
        } else {
            usableHeight = height;
        }
    }

    /**
     * Turns a two-point MOVE into a derived event: it compares the squared distance of the first
     * point from the pointer's start with that of the second point from the pointer's end.
     * Example: 25 and 9 give drift |3-5| = 2 and the flag true; 9 and 25 give the same drift with
     * the flag false. The squared distances are cut to int before the square roots are taken.
     */
    private void emitDragEvent(Event event) {
        if (event.getType() != EventType.MOVE) return;
        Pointer pointer = event.getPointer();
        if (pointer.getType() != EventType.MOVE) return;
        int startDist = (int) (Math.pow(event.getX() - pointer.getStartX(), 2.0) +
                Math.pow(event.getY() - pointer.getStartY(), 2.0));
        int endDist = (int) (Math.pow(event.getX2() - pointer.getEndX(), 2.0) +
                Math.pow(event.getY2() - pointer.getEndY(), 2.0));
        // Equal distances, including two points that have not moved, produce no event.
        if (startDist == endDist) return;
        int drift = Math.abs((int) (Math.sqrt(endDist) - Math.sqrt(startDist)));
        if (startDist > endDist) {
            onEvent(new Event(true, drift, event.getX2(), event.getY2()));
        } else {
            onEvent(new Event(false, drift, event.getX2(), event.getY2()));
        }
    }

    private void showTutorialPrompt(int step) {
        String message = TextUtils2.formatWithHighlight(StringIds.tutorialPrompt, step, true);
        String yesText = GlobalContext.platform.getString(StringIds.yesLabel);
        String noText = GlobalContext.platform.getString(StringIds.noLabel);
        // The layer shown at asking time is captured, so an answer that arrives after the layer
        // was replaced is ignored.
        final BaseScreen expected = tutorialLayer;
        AdRequestHelper.instance.showChoiceDialog(message, null, yesText, noText, false, new ChoiceListener() {
            @Override
            public void onChoice(PromoChoice choice) {
                if (tutorialLayer != expected) return;
                // Yes sizes the layer to the whole usable area at the origin before starting it;
                // no only counts a refusal for category 33. Any choice other than YES is tracked
                // as a no.
                if (choice == PromoChoice.YES) {
                    tutorialLayer.setSize(width, usableHeight);
                    tutorialLayer.setLocation(0, 0);
                    tutorialLayer.startGame(currentScreen);
                } else if (GameCatalog.getSelectedApp().categoryId == 33) {
                    ((GameSettings) getGameContext()).incrementTutorialRefusals();
                }
                String action = choice == PromoChoice.YES ? "tutorial_prompt_yes" : "tutorial_prompt_no";
                GlobalContext.platform.getPreferences().trackEvent("tutorial", action);
            }
        });
    }

    public void handleConsentResult(final int consent) {
        // The work is posted to the main thread, and the pending tutorial prompt opens only after
        // the consent state has been written.
        GlobalContext.platform.getMainThreadRunner().postRunnable(new Runnable() {
            @Override
            public void run() {
                GameSettings settings = (GameSettings) getGameContext();
                if (!settings.isIosConsentDealtWith()) {
                    settings.setIosConsentDealtWith(true);
                }
                // Only the values 2 and 3 are tracked; any other value just marks consent as dealt
                // with.
                if (consent == 2) {
                    GlobalContext.platform.getPreferences().trackEvent("consent", "ios_consent_given");
                } else if (consent == 3) {
                    GlobalContext.platform.getPreferences().trackEvent("consent", "ios_consent_declined");
                }
                if (pendingTutorialStep != -1) {
                    showTutorialPrompt(pendingTutorialStep);
                    pendingTutorialStep = -1;
                }
            }
        });
    }

    public void showStartScreen() {
        // The consent check runs first; the new StartScreen then replaces both the default and the
        // current screen, and needsRelayout makes the next draw size it.
        showAgreementIfNeeded();
        defaultScreen = new StartScreen();
        currentScreen = defaultScreen;
        needsRelayout = true;
    }

    /**
     * Configures the shared two-option popup with yes and no labels, a resource title, no header,
     * no dismissal and no dismiss notification before showing it in layout mode 2.
     */
    public void showMessageById(int messageResId, ChoiceListener listener) {
        confirmPopup.setItemValue(0, StringIds.yesLabel);
        confirmPopup.setItemValue(1, StringIds.noLabel);
        confirmPopup.setDismissable(false);
        confirmPopup.setNotifyOnDismiss(false);
        confirmPopup.setListener(new ButtonListener(listener));
        confirmPopup.setHeaderText(null);
        confirmPopup.setTextAlign(Alignment.DYNAMIC);
        confirmPopup.setTitleResId(messageResId);
        showOverlay(confirmPopup);
    }

    public void showConfirmDialog(String headerText, ChoiceListener listener) {
        showConfirmDialogStyled(headerText, listener, Alignment.DYNAMIC);
    }

    /**
     * Unlike showMessageById and showChoiceDialog, this leaves notify-on-dismiss as the previous
     * caller set it on the shared popup.
     */
    public void showConfirmDialogStyled(String body, ChoiceListener listener, Alignment align) {
        confirmPopup.setTextAlign(align);
        confirmPopup.setItemValue(0, StringIds.yesLabel);
        confirmPopup.setItemValue(1, StringIds.noLabel);
        confirmPopup.setDismissable(false);
        confirmPopup.setListener(new ButtonListener(listener));
        confirmPopup.setHeaderText(null);
        confirmPopup.setTitle(body);
        showOverlay(confirmPopup);
    }

    /**
     * Index 0, 1 and 2 reach the listener as YES, NO and THIRD through ButtonListener.
     */
    public void showThreeChoiceDialog(String question, String description, String option1, String option2, String option3,
                                      boolean dismissable, ChoiceListener listener) {
        choicePopup.setItemText(0, option1);
        choicePopup.setItemText(1, option2);
        choicePopup.setItemText(2, option3);
        choicePopup.setDismissable(dismissable);
        choicePopup.setNotifyOnDismiss(false);
        choicePopup.setListener(new ButtonListener(listener));
        choicePopup.setHeaderText(description);
        choicePopup.setTitle(question);
        showOverlay(choicePopup);
    }

    public void showChoiceDialog(String headerText, String subText, String option1, String option2,
                                 boolean dismissable, ChoiceListener listener) {
        confirmPopup.setItemText(0, option1);
        confirmPopup.setItemText(1, option2);
        confirmPopup.setDismissable(dismissable);
        confirmPopup.setNotifyOnDismiss(false);
        confirmPopup.setListener(new ButtonListener(listener));
        confirmPopup.setHeaderText(subText);
        confirmPopup.setTextAlign(Alignment.DYNAMIC);
        confirmPopup.setTitle(headerText);
        showOverlay(confirmPopup);
    }

    public void showNoticeById(int messageResId) {
        noticePopup.setTitleResId(messageResId);
        noticePopup.setNotifyOnDismiss(false);
        noticePopup.setListener(null);
        showOverlay(noticePopup);
    }

    public void showNotice(String headerText) {
        noticePopup.setTitle(headerText);
        noticePopup.setNotifyOnDismiss(false);
        noticePopup.setListener(null);
        showOverlay(noticePopup);
    }

    /**
     * Any selection is reported as YES; track only controls whether a dismissal notifies.
     */
    public void showNoticeWithCallback(String message, final ChoiceListener listener, boolean track) {
        noticePopup.setTitle(message);
        noticePopup.setNotifyOnDismiss(track);
        noticePopup.setListener(new OptionPopup.SelectListener() {
            @Override
            public void onSelect(int index) {
                listener.onChoice(PromoChoice.YES);
            }
        });
        showOverlay(noticePopup);
    }

    public Object getPayload() {
        return payload;
    }

    public BaseScreen getCurrentScreen() {
        return currentScreen;
    }

    public final Stage getNavigator() {
        return navigator;
    }

    /** The screen shown before the current one. */
    public BaseScreen getReturnScreen() {
        return previousScreen;
    }

    public MainMenuScreen getTutorialLayer() {
        return tutorialLayer;
    }

    public abstract PreferenceBase getGameContext();

    public final Component getOverlay() {
        return overlay;
    }

    public PromoManager getTracker() {
        return analytics;
    }

    public SaveStore getConfig() {
        return config;
    }

    /**
     * Partial path: a queued component is drawn alone, after its screen's children when it has no
     * background, and becomes lastOverlay. Full path: partial state and the transition flag are
     * cleared, a pending relayout is applied by calling setSize and setLocation again with the
     * current values, and the whole screen is drawn.
     */
    @Override
    public void draw(Canvas2 g) {
        if (currentScreen != null) {
            if (pendingOverlay != null && !transitioning && !needsRelayout) {
                if (pendingOverlay.hasNoBackground()) {
                    currentScreen.paintChildren(g, pendingOverlay);
                }
                if (pendingOverlay != null) {
                    pendingOverlay.draw(g);
                    lastOverlay = pendingOverlay;
                    pendingOverlay = null;
                }
            } else {
                pendingOverlay = null;
                lastOverlay = null;
                transitioning = false;
                if (needsRelayout) {
                    needsRelayout = false;
                    setSize(width, height);
                    setLocation(posX, posY);
                }
                currentScreen.draw(g);
            }
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).update(navigator);
        }
        if (overlay != null) {
            // The dim layer covers the full height, not just the usable height, under any overlay,
            // so the overlay is drawn last on both paths.
            g.fillRect(posX, posY, width, height, dimPaint);
            overlay.draw(g);
        }
        if (pendingTimeReset) {
            pendingTimeReset = false;
            lastEventTime = GlobalContext.platform.currentTimeMillis();
        }
        if (firstFrame) {
            // On iOS the first frame schedules a platform task that calls invalidateScreen, so a
            // full relayout and redraw follow after that first frame.
            if (GlobalContext.platform.getPlatform() == Platform.IOS) {
                firstFrame = false;
                GlobalContext.platform.scheduleTask(new RetryCallback() {
                    @Override
                    public void onTick() {
                        AdRequestHelper.instance.invalidateScreen();
                    }
                }, 300, true);
            }
        }
        // Recorded on every frame so ResumeChecker can tell whether a requested redraw has
        // happened.
        lastFrameTime = GlobalContext.platform.currentTimeMillis();
    }

    public BaseScreen getDefaultScreen() {
        return defaultScreen;
    }

    /**
     * Runs only for a filtered catalog, before the check has run and once the settings' promo
     * manager is ready; when it is not ready consentChecked stays false and a later call tries
     * again.
     */
    public void showAgreementIfNeeded() {
        GameSettings settings = (GameSettings) getGameContext();
        if (GameCatalog.filtered) {
            if (!consentChecked) {
                app.core.PromoManager promoManager = GlobalContext.platform.getSettings();
                if (promoManager.isReady()) {
                    if (!settings.isIosConsentDealtWith()) {
                        int appId = GameCatalog.getSelectedApp().categoryId;
                        // These four categories pass straight to the settings' handleEvent; the
                        // others first get a one-button popup whose press does the same.
                        boolean promoOnly = (appId == 25) || (appId == 7) || (appId == 31) || (appId == 27);
                        if (promoOnly) {
                            GlobalContext.platform.getSettings().handleEvent(this);
                        } else {
                            String desc1 = GlobalContext.platform.getString(StringIds.consentIntro);
                            String desc2 = GlobalContext.platform.getString(StringIds.consentDetails);
                            String desc3 = GlobalContext.platform.getString(StringIds.consentNotice);
                            String desc4 = GlobalContext.platform.getString(StringIds.consentClosing);
                            String abbrPrivacy = GlobalContext.platform.getString(StringIds.consentButton);
                            // The placeholder 123 in the details text is replaced by the button
                            // label before the four texts are joined into one sentence list.
                            desc2 = desc2.replace("123", abbrPrivacy);
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(desc1).append(", ").append(desc2).append(". ")
                                    .append(desc3).append(". ").append(desc4).append(".");
                            OptionPopup popup = new OptionPopup(this, 1, true, false, null);
                            popup.setTitle(buffer.toString());
                            popup.setNotifyOnDismiss(true);
                            popup.setItemValue(0, StringIds.consentButton);
                            popup.setListener(new OptionPopup.SelectListener() {
                                @Override
                                public void onSelect(int index) {
                                    GlobalContext.platform.getSettings().handleEvent(MainScreen.this);
                                }
                            });
                            AdRequestHelper.instance.showOverlay(popup);
                        }
                    } else {
                        // When consent was already dealt with, the stored priority is replayed
                        // through handleConsentResult so tracking and any pending tutorial prompt
                        // still run.
                        int priority = promoManager.getPriority();
                        handleConsentResult(priority);
                    }
                    consentChecked = true;
                }
                return;
            }
        }
    }

    /**
     * Compares the release version with the one saved under the scope-prefixed key to decide
     * whether to show the what's-new screen, then creates the dim paint, the three shared popups
     * and the repeating ResumeChecker.
     */
    public void initialize() {
        notAndroid = GlobalContext.platform.getPlatform() != Platform.ANDROID;
        String newMessage = GlobalContext.platform.getString(StringIds.whatsNewMessage);
        String releaseVersion = GameCatalog.getSelectedApp().version;
        PreferenceStore prefStore = PreferenceManager.getInstance().getDefaultPrefs();
        String scopedId = PreferenceBase.getDefaultText();
        String savedVersion = prefStore.getString(scopedId + "newMessage.versionName", null);
        firstRun = isVersionMissing(savedVersion);
        GlobalContext.platform.saveState();
        boolean showMessage = false;
        // An empty what's-new text counts as no text.
        if (newMessage == null || newMessage.length() <= 0) {
            newMessage = null;
        }
        // First install: the version is saved with showAgain false. New version: shown only if
        // there is text, isPremium is set, and both values are saved. Same version: the saved
        // showAgain flag decides, defaulting to true.
        if (savedVersion == null) {
            prefStore.setString(scopedId + "newMessage.versionName", releaseVersion);
            prefStore.putBoolean(scopedId + "newMessage.showAgain", showMessage);
        } else if (!releaseVersion.equals(savedVersion)) {
            if (newMessage != null) {
                showMessage = true;
            }
            GameCatalog.isPremium = true;
            prefStore.setString(scopedId + "newMessage.versionName", releaseVersion);
            prefStore.putBoolean(scopedId + "newMessage.showAgain", showMessage);
        } else if (newMessage != null) {
            showMessage = prefStore.getBoolean(scopedId + "newMessage.showAgain", true);
        } else {
            showMessage = false;
        }
        GameCatalog.isTablet = prefStore.getBoolean(scopedId + "has_switched_dictionary", false);
        analytics = new PromoManager();
        // The dialog replaces the current screen only once per run, guarded by WhatsNewDialog's
        // shown flag.
        if (showMessage && !WhatsNewDialog.getHasShown()) {
            currentScreen = new WhatsNewDialog(this, newMessage, releaseVersion);
            String trackName = GameCatalog.getCurrentApp().gameName + "_WhatsNew";
            GlobalContext.platform.getPreferences().trackScreen(trackName);
            WhatsNewDialog.setHasShown(true);
        }
        String deviceLang = GlobalContext.platform.getLanguage();
        String deviceCountry = GlobalContext.platform.getCountryCode();
        System.out.println("Device Name: " + GlobalContext.platform.getPackageName());
        System.out.println("Device LangCode: " + deviceLang + " & CountryCode: " + deviceCountry);
        dimPaint = GlobalContext.platform.createLabel();
        dimPaint.setColor(GlobalContext.platform.createColor(75, 0, 0, 0));
        dimPaint.setStyle(DrawStyle.FILL);
        noticePopup = new OptionPopup(this, 0, true, false, null);
        confirmPopup = new OptionPopup(this, 2, false, true, null);
        choicePopup = new OptionPopup(this, 3, false, true, null);
        ResumeChecker repeating = new ResumeChecker();
        // Runs ResumeChecker repeatedly on the platform's task scheduler.
        GlobalContext.platform.createTask(repeating, 200, true);
    }

    /**
     * Requests a full redraw and also a relayout on the next draw.
     */
    public void invalidateScreen() {
        beginTransition();
        needsRelayout = true;
    }

    /**
     * Same as invalidateScreen, but only for components that belongsToScreen accepts.
     */
    public void invalidateIfOwned(Component sender) {
        if (belongsToScreen(sender)) {
            beginTransition();
            needsRelayout = true;
        }
    }

    /**
     * True while no screen exists or any redraw, partial or full, is still pending.
     */
    public boolean isBusy() {
        return currentScreen == null || pendingOverlay != null || transitioning || needsRelayout;
    }

    public boolean isModalOpen() {
        return modalOpen;
    }

    public boolean isVersionMissing(String savedVersion) {
        return savedVersion == null;
    }

    public void onPause() {
        pauseCurrent();
    }

    @Override
    public void onEvent(Event event) {
        boolean started = transitioning;

        // MOVE goes only to the drag handler. It is not timestamped, does not update lastEvent
        // and skips the resume filter.
        if (event.getAction() == Event.MOVE) {
            emitDragEvent(event);
            return;
        }
        event.setReceivedAt(GlobalContext.platform.currentTimeMillis());
        lastEvent = event;

        // events arriving within 350 ms after a resume are ignored
        long elapsed = event.getTime() - lastEventTime;
        // A negative elapsed time also passes. Example: baseline 1000, event at 1200 gives 200 and
        // is dropped, at 1400 it passes. A dropped event is still timestamped and kept as
        // lastEvent.
        if (elapsed < 0 || elapsed >= 350) {
            // Without an overlay the screen gets the event; a modal overlay, or one containing the
            // event, gets it; otherwise a dismiss request outside a non-modal overlay closes it.
            if (overlay == null) {
                currentScreen.onEvent(event);
            } else if (modalOpen || overlay.containsEvent(event)) {
                overlay.onEvent(event);
            } else if (!modalOpen) {
                if (event.isDismissRequest()) {
                    setOverlay(null);
                }
            }
            if (listeners.size() > 0) {
                // Listeners see the event in registration order and the first one that consumes it
                // ends handling, starting a transition if the event is finished.
                for (EarnSource listener : listeners) {
                    EarnSource source = listener;
                    source.onEvent(event);
                    if (event.isConsumed()) {
                        if (event.isFinished()) {
                            beginTransition();
                        }
                        return;
                    }
                }

            }
            // Unless a transition was already pending before this event and still is, a finished
            // event starts one and handling ends; only a transition running through the whole
            // event asks the navigator to redraw again.
            if (!started || !transitioning) {
                if (event.isFinished()) {
                    beginTransition();
                    return;
                }
                return;
            }
            navigator.redraw();
        }
    }

    public void onResume() {
        resumeScreen();
    }

    @Override
    public void setLocation(int newX, int newY) {
        // Ignored until a non-zero size is known; the overlay is placed according to its layout
        // mode, and modes 2 and 3 recompute from the current size.
        if (width != 0 && height != 0) {
            super.setLocation(newX, newY);
            if (currentScreen != null) {
                currentScreen.setLocation(newX, newY);
            }
            if (overlay != null) {
                int mode = layoutMode;
                if (mode == 1) {
                    overlay.setLocation(newX, newY);
                } else if (mode == 2) {
                    offsetOverlay();
                } else if (mode == 3) {
                    centerOverlay();
                } else if (mode == 4) {
                    overlay.setLocation(viewport.getX(), viewport.getY());
                }
            }
        }
    }

    public void resumeScreen() {
        // Resets the filter baseline to the last event's time, or 0; pendingTimeReset later moves
        // it to the first drawn frame, and beginTransition forces a full redraw.
        lastEventTime = lastEvent != null ? lastEvent.getTime() : 0;
        if (currentScreen != null && width > 0 && height > 0) {
            resumed = true;
            currentScreen.onResumed();
            pendingTimeReset = true;
            beginTransition();
        }
    }

    public void pauseCurrent() {
        if (currentScreen != null) {
            currentScreen.onPaused();
        }
    }

    @Override
    public void setSize(int newWidth, int newHeight) {
        // A zero width or a zero height leaves everything unchanged.
        if (newWidth == 0) return;
        if (newHeight != 0) {
            // usableHeight must be computed first, since the screen and full-area overlays below
            // receive it instead of newHeight; updateHeight depends on isActive and so on the
            // current screen.
            updateHeight(newWidth, newHeight);
            // The first sized call runs onResumed once on the current screen; later calls skip it
            // through the resumed flag.
            if (!resumed && currentScreen != null) {
                resumed = true;
                currentScreen.onResumed();
            }
            super.setSize(newWidth, newHeight);
            if (currentScreen != null) {
                currentScreen.setSize(newWidth, usableHeight);
            }
            if (overlay != null) {
                int mode = layoutMode;
                if (mode == 1) {
                    overlay.setSize(newWidth, usableHeight);
                } else if (mode == 2) {
                    sizeOverlayToFraction();
                } else if (mode == 3) {
                    fitOverlayToScreen();
                } else if (mode == 4) {
                    overlay.setSize(viewport.getWidth(), viewport.getHeight());
                }
            }
            // Layout was just applied, so a pending relayout is dropped, and so is a partial redraw:
            // the next frame draws the whole screen at its new size.
            needsRelayout = false;
            pendingOverlay = null;
        }
    }

    public void redrawOverlay() {
        // Draws the whole frame straight away, using the navigator as the canvas.
        draw(navigator);
    }

    /**
     * Closes the overlay without restoring anything saved by pushOverlay; calls for a component
     * that is not the current overlay are ignored.
     */
    public void onOverlayClosed(Component owner) {
        if (overlay == owner) {
            modalOpen = false;
            setOverlay(null);
        }
    }

    /**
     * Restores the last pushed overlay through showOverlay, so it returns modal and in layout mode
     * 2 whatever mode it had before; with nothing saved the overlay is cleared.
     */
    public void onOverlayDismissed(Component owner) {
        if (overlay == owner) {
            if (overlayStack.size() > 0) {
                showOverlay(overlayStack.pop());
            } else {
                modalOpen = false;
                setOverlay(null);
            }
        }
    }

    public void onStartScreenShown() {
    }

    public void checkTutorialStart() {
        // tutorialLayer must already be set. While consent is still open, step 0 is deferred to
        // handleConsentResult instead of shown now.
        if (firstRun && tutorialLayer.showsInfoButton() && !AppState.isLoggingEnabled) {
            GameSettings settings = (GameSettings) getGameContext();
            app.core.PromoManager promoManager = GlobalContext.platform.getSettings();
            boolean needConsent = GameCatalog.filtered && promoManager.isReady() && !settings.isIosConsentDealtWith();
            if (needConsent) {
                pendingTutorialStep = 0;
            } else {
                showTutorialPrompt(0);
            }
        }
    }

    /**
     * Does nothing while a full redraw is already pending or before a navigator is set, so earlier
     * invalidations only mark needsRelayout.
     */
    public void beginTransition() {
        if (!transitioning && navigator != null) {
            transitioning = true;
            pendingOverlay = null;
            lastOverlay = null;
            navigator.redraw();
        }
    }

    public void handleScreenChange(Component owner) {
        // Changes are ignored while a full redraw is pending, for untouchable components, and for
        // components that belongsToScreen rejects.
        if (!transitioning && owner.isTouchable()) {
            if (useLegacyFocus) {
                if (belongsToScreen(owner)) {
                    if (transitioning) {
                        navigator.redraw();
                        return;
                    }
                    // only a partial redraw of the owner when no overlay is shown and nothing else is pending
                    if (overlay == null && (pendingOverlay == null && (notAndroid || (lastOverlay == null || lastOverlay == owner)) || pendingOverlay == owner)) {
                        // Queuing an already queued component does not schedule a second redraw.
                        if (pendingOverlay != owner) {
                            pendingOverlay = owner;
                            navigator.scheduleRedraw();
                        }
                    } else {
                        transitioning = true;
                        pendingOverlay = null;
                        lastOverlay = null;
                        navigator.redraw();
                    }
                }
            } else if (belongsToScreen(owner)) {
                pendingOverlay = null;
                lastOverlay = null;
                transitioning = true;
                navigator.redraw();
            }
        }
    }

    public void setPayload(Object value) {
        payload = value;
    }

    @Override
    public boolean isActive() {
        return currentScreen != null && currentScreen.isActive();
    }

    @Override
    public boolean handleKey(Key key) {
        if (key == Key.BACK) {
            // BACK clears any overlay, modal or not, and the key still goes to the current screen.
            setOverlay(null);
        }
        return currentScreen.handleKey(key);
    }

    public final void setNavigator(Stage value) {
        navigator = value;
        value.attach(this);
    }

    public void showOverlay(Component value) {
        showOverlayMode(value, 2);
    }

    /**
     * Mode 1 goes through setOverlay, which resets modalOpen to false; mode 2 sizes, places and
     * redraws at once; other modes only record the overlay, which is laid out on the next setSize
     * or setLocation.
     */
    public void showOverlayMode(Component value, int mode) {
        modalOpen = true;
        layoutMode = mode;
        overlay = value;
        if (mode == 1) {
            setOverlay(value);
        } else if (mode == 2) {
            sizeOverlayToFraction();
            offsetOverlay();
            beginTransition();
        }
    }

    /**
     * Centred in the full height rather than the usable height, and no redraw is requested; later
     * setSize and setLocation calls refit it through fitOverlayToScreen and centerOverlay.
     */
    public void showOverlaySized(Component value, int overlayWidth, int overlayHeight) {
        modalOpen = true;
        overlay = value;
        layoutMode = 3;
        fixedWidth2 = overlayWidth;
        fixedHeight2 = overlayHeight;
        value.setSize(overlayWidth, overlayHeight);
        value.setLocation(posX + (width - overlayWidth) / 2,
                posY + (height - overlayHeight) / 2);
    }

    /**
     * Non-modal and covering the whole usable area; null removes the overlay but keeps anything
     * saved by pushOverlay.
     */
    public void setOverlay(Component value) {
        overlay = value;
        modalOpen = false;
        layoutMode = 1;
        if (value != null) {
            value.setSize(width, usableHeight);
            value.setLocation(posX, posY);
        }
        beginTransition();
    }

    /**
     * The custom size lasts only until the next setSize, which resizes a mode 1 overlay to the
     * full area.
     */
    public void setOverlaySized(Component value, int overlayWidth, int overlayHeight) {
        overlay = value;
        modalOpen = false;
        layoutMode = 1;
        if (value != null) {
            value.setSize(overlayWidth, overlayHeight);
            value.setLocation(posX, posY);
        }
        beginTransition();
    }

    public void pushOverlay(Component value) {
        // A shown overlay is saved so onOverlayDismissed can return to it; the new one is shown
        // non-modal.
        if (overlay != null) {
            overlayStack.push(overlay);
        }
        setOverlay(value);
    }

    public void setTutorialLayer(MainMenuScreen screen, ThemeConfig themeConfig) {
        tutorialLayer = screen;
        // The default screen is cast to StartScreen, so showStartScreen must have run before a
        // theme is passed.
        if (themeConfig != null) {
            ((StartScreen) defaultScreen).load(screen, themeConfig);
        }
        // Only on the web, and only for a layer in the main window, does the layer become the
        // current screen at once.
        boolean shouldShow = (GlobalContext.platform.getPlatform() == Platform.WEB) && screen.isInMainWindow();
        if (shouldShow) {
            currentScreen = tutorialLayer;
        }
        if (!WhatsNewDialog.getHasShown()) {
            analytics.tryShowPromo(false);
        }
        String trackName = currentScreen.getTitle();
        GlobalContext.platform.getPreferences().trackScreen(trackName);
    }

    public void closeOverlay() {
        modalOpen = false;
        setOverlay(null);
    }

    public void switchScreen(BaseScreen value) {
        // Switching to the current screen does nothing. Null switches to the default screen, or
        // builds the start screen when no tutorial layer exists; only that last case leaves
        // previousScreen unchanged.
        if (value == currentScreen) return;
        pauseCurrent();
        if (value == null) {
            if (tutorialLayer == null) {
                showStartScreen();
                onStartScreenShown();
            } else {
                BaseScreen lastScreen = currentScreen;
                previousScreen = lastScreen;
                currentScreen = getDefaultScreen();
                String title = currentScreen.getTitle();
                GlobalContext.platform.getPreferences().trackScreen(title);
            }
        } else {
            BaseScreen lastScreen = currentScreen;
            previousScreen = lastScreen;
            currentScreen = value;
            String title = currentScreen.getTitle();
            GlobalContext.platform.getPreferences().trackScreen(title);
        }
        // Partial state is dropped and relayout forced, so the new screen is sized and fully drawn
        // before resumeScreen restarts the input filter.
        pendingOverlay = null;
        lastOverlay = null;
        needsRelayout = true;
        resumeScreen();
    }

    private class ButtonListener implements OptionPopup.SelectListener {

        private ChoiceListener listener;

        ButtonListener(ChoiceListener value) {
            listener = value;
        }

        @Override
        public void onSelect(int index) {
            PromoChoice choice;
            if (index == 0) {
                choice = PromoChoice.YES;
            } else if (index == 1) {
                choice = PromoChoice.NO;
            } else {
                choice = PromoChoice.THIRD;
            }
            listener.onChoice(choice);
        }
    }

    private class ResumeChecker implements RetryCallback {

        @Override
        public void onTick() {
            // Asks for another redraw when a full redraw is pending but no frame has been drawn
            // for more than 200 ms.
            if (!transitioning || GlobalContext.platform.currentTimeMillis() - lastFrameTime <= 200) {
                return;
            }
            navigator.redraw();
        }
    }
}
