/*
 * Base screen for one game view. It loads and saves attempts through a SaveStore, moves between
 * levels and saved games, pays coin bonuses and builds the game-over, hint, coin-warning and shop
 * popups. The constructor loads settings and registers achievement records. initialize must run
 * next, since it sets the store, wallet, listeners and dialogs that most methods use. loadState
 * picks between opening the newest matching save, restoring the stored game and starting fresh;
 * store callbacks such as onGameResult lead into loadSavedGame, which decodes a save and installs
 * it with setGame. A one-second clock advances the attempt and calls onGameFinished, which scores
 * it and shows the result dialog; the static fields are shared by every instance.
 */
package app.screen;

import app.catalog.AppInfo;
import app.catalog.AppState;
import app.catalog.CategoryChecks;
import app.catalog.CountryRegistry;
import app.catalog.GameCatalog;
import app.core.AnalyticsBase;
import app.core.FullscreenListener;
import app.core.GlobalContext;
import app.core.Platform;
import app.core.RetryCallback;
import app.core.ScreenMetrics;
import app.core.StringIds;
import app.core.Timer;
import app.economy.AnalyticsTracker;
import app.economy.Attempt;
import app.economy.CatalogRecord;
import app.economy.CatalogSource;
import app.economy.ConnectionManager;
import app.economy.CurrencyWallet;
import app.economy.EventHub;
import app.economy.GameListener;
import app.economy.Item;
import app.economy.PrefsAccess;
import app.economy.SaveFileInfo;
import app.economy.SampleStats;
import app.economy.SaveStore;
import app.economy.ShortDateFormatter;
import app.economy.StatusRecord;
import app.economy.TierConfig;
import app.economy.TreeNode;
import app.iap.message.ProductBase;
import app.iap.message.ProductDescriptor;
import app.keyboard2.AppContext;
import app.keyboard2.Dictionary;
import app.protocol.MessageHandler;
import app.protocol.ServerMessage;
import app.settings.DataBuffer;
import app.settings.GameSettings;
import app.shop.BecomeSupporter;
import app.shop.GameHud;
import app.shop.HighScoresScreen;
import app.shop.LoadGameScreen;
import app.shop.LoadGameScreen2;
import app.shop.ShopMenu;
import app.shop.ShopPage;
import app.shop.ShopPanel;
import app.graphics.Alignment;
import app.graphics.Event;
import game.offer.ChoiceListener;
import game.offer.CountdownDialog;
import game.offer.FinishListener;
import game.offer.OptionPopup;
import game.offer.PromoChoice;
import game.offer.VideoAdOffer;
import game.storage.FileSaveStore;
import ui.widgets.AbstractButton;
import ui.widgets.Button;
import ui.widgets.ClickListener;
import ui.widgets.Component;

import java.util.ArrayList;
import java.util.Random;

public abstract class BaseGameView extends MainMenuScreen implements GameListener,
		FullscreenListener, FinishListener, CurrencyWallet.DepletedListener {
	/**
	 * Saved-game list shared by every instance. findSaveIndex and upsertSave treat it as sorted by
	 * ascending id. It is null until setSavedGames or saveCurrentGame assigns it, and several
	 * methods do nothing while it is null.
	 */
	protected static ArrayList<SaveFileInfo> savedGames;
	/**
	 * Special-bonus popup built lazily by showTimedBonus and reused by every instance, so its
	 * title keeps the reward amount of the view that first built it.
	 */
	private static OptionPopup awardDialog;
	/**
	 * Epoch milliseconds after which the special bonus may be shown again. Zero means it has not
	 * yet been read from settings.
	 */
	private static long bonusTime;
	/**
	 * Repeating one-second game clock, static so a single clock serves all views.
	 * restartGameTimer, onPaused and showResult cancel it and null it before any replacement.
	 */
	protected static Timer timerHandle;
	/**
	 * While true, loadState skips its attempt to open the newest matching save.
	 */
	protected static boolean suppressAutoLoad;

	/**
	 * Epoch milliseconds when the next daily award is due. Zero means it has not yet been loaded
	 * from settings.
	 */
	private long dailyAwardTime;
	/**
	 * Countdown to the daily-award popup. It is null when none has been created or after an award
	 * was claimed.
	 */
	DailyTimer dailyTimer;
	/**
	 * Set when the daily award's video option is chosen. onFullscreenChanged pays three times
	 * dailyLimit and clears it; if onResumed sees it first, it pays the plain dailyLimit instead.
	 */
	private boolean tripleBonusPending;
	protected Attempt currentGame;
	protected CatalogSource gameSet;
	private SaveStore gameStore;
	protected StatusRecord pendingState;
	protected boolean newGameDisabled;
	private TitledInputScreen highScoresView;
	/**
	 * Ticks counted by TickListener; at 40 the repeating refresh is cancelled and the count
	 * returns to zero.
	 */
	int tapCount;
	private Timer delayedAction;
	/**
	 * When true, confirmQuit's direct path also starts a repeating refresh driven by TickListener.
	 */
	private boolean repeatRefresh;
	private LoadGameScreen mapView;
	private LoadGameScreen2 gameMenuView;
	private ParentScreen infoView;
	protected OptionPopup gameOverDialog;
	private OptionPopup errorDialog;
	private CountdownDialog watchAdDialog;
	private VideoAdOffer overlay;
	private OptionPopup hintDialog;
	private OptionPopup statsDialog;
	/**
	 * Cost handed to onHintUsed once the hint is confirmed or paid for by a video. Choices that
	 * decline the hint reset it to zero.
	 */
	private int pendingHintCost;
	/**
	 * Coins the next rewarded video pays when the hint dialog offered it. Zero means the video is
	 * not tied to a hint and pays the standard reward.
	 */
	private int bonusAmount;
	protected CurrencyWallet coinCounter;
	protected ConnectionManager currencyWallet;
	protected Button titleItem;
	protected Button newGameItem;
	protected Button nextItem;
	/**
	 * Set by showResult when an ad should follow the game-over dialog. The first selection in
	 * MainDialogListener consumes it.
	 */
	private boolean waitingForAd;
	/**
	 * Marks that the supporter option was picked once; that first pick also cancels the pending
	 * ad.
	 */
	private boolean supporterShown;
	/**
	 * Receivers of connect, disconnect and server messages, called in the order they were added.
	 */
	private ArrayList<MessageHandler> listeners = new ArrayList<>();
	/**
	 * Picks the supporter caption in showResult and decides whether showEndDialog shows the
	 * supporter item.
	 */
	private Random random2 = new Random();
	private boolean hasUi;
	protected GameSettings settings;
	/**
	 * True while hint use still needs confirmation, the inverse of the do-not-confirm setting. It
	 * is also true when the view was built without settings.
	 */
	protected boolean readOnly;
	/**
	 * Mirrors the clock-hidden setting. It hides the HUD coin row and makes clock ticks call
	 * onGameFinished with advance false.
	 */
	protected boolean fastMode;
	/**
	 * Selected font from settings, pushed to the HUD as its title text.
	 */
	private String gameTitle;
	/**
	 * One record per achievement, or null when the app has none or no event listener exists.
	 */
	private ArrayList<CatalogRecord> achievements;

	/**
	 * With null settings the view stays read-only, loads nothing and registers no achievements.
	 * Otherwise the order matters: tier setup runs before load, and defaults are marked only after
	 * load so the first-run check above still sees the unmarked state.
	 */
	public BaseGameView(String title, GameSettings settings, boolean hasUi) {
		super(title, settings);

		AppInfo info = GameCatalog.getCurrentApp();

		this.hasUi = hasUi;

		this.settings = settings;
		if (settings == null) {
			this.readOnly = true;
		} else {
			if (settings.getPrefix().equals("aa.")
					|| GameCatalog.getSelectedApp().categoryId == 31) {
				// The second argument is true only on the first run, before defaults have been
				// marked.
				TierConfig.initTier(settings, !settings.areDefaultsSet());
			}

			this.settings.load();

			// A first launch marks defaults as applied; later launches migrate the old-style UI
			// instead.
			if (!settings.areDefaultsSet()) {
				settings.markDefaultsApplied();
			} else {
				settings.migrateOldStyleUi();
			}

			settings.loadHighScores();
			settings.ensureButtonColor();

			this.fastMode = settings.isClockHidden();
			this.readOnly = !settings.isDoNotConfirmHintUse();
			this.gameTitle = settings.getSelectedFont();

			// The count comes from this view's appInfo, while the prefix below comes from the
			// current catalog app held in info.
			int achievementCount = appInfo.achievementCount;
			if (achievementCount > 0 && EventHub.getListener() != null) {
				this.achievements = new ArrayList<>();
				for (int i = 0; i < achievementCount; i++) {
					int categoryId = info.categoryId;
					// Ids are the prefix plus a four-digit index from padId, so the third record
					// gets the prefix followed by "0003". Categories 25, 27 and 29 share the fixed
					// prefix "CW".
					String prefix = categoryId != 25 && categoryId != 27 && categoryId != 29 ? info.code
							: "CW";
					String id = prefix + padId(i + 1);
					this.achievements
							.add(new CatalogRecord(id, 0));
				}
				// Every record starts at progress 0; awardAchievements later checks any record
				// still below 10000.
				EventHub.getListener().setItems(achievements);
			}
		}
	}

	/**
	 * Keys the entry by the attempt's max value and tags it with the kind of its word set.
	 * saveCurrentGame inserts the result into savedGames.
	 */
	private SaveFileInfo toSaveInfo(Attempt game) {
		return new SaveFileInfo(game.getMaxValue(), game.getWordSet()
				.getKind());
	}

	/**
	 * Opens a save for one position inside a product. A single-item product opens its own product
	 * id. Otherwise the scan runs forward or backward and opens productId + i for the first index
	 * whose 1-based position is not eligible. Example: product 500 with four items, forward from
	 * 0, position 1 eligible and position 2 not: i=0 passes, and i=1 opens 501. Returns false when
	 * src is null or no position qualifies.
	 */
	private boolean tryMoveTo(boolean forward, ProductBase src, int lessonId) {
		if (src != null) {

			int gameCount = src.getItemCount();
			// Both id arguments are the product id because there is only one entry to open.
			if (gameCount == 1) {
				this.gameStore.openSave(this.appInfo.code,
						src.getAppAbbreviation(), null, src.getProductId(),
						src.getProductId(), false);
				return true;
			} else {
				int j;

				if (forward) {
					// Callers pass -2 to mean "start from the first index".
					if (lessonId < -1) {
						lessonId = 0;
					}
					for (int i = lessonId; i < gameCount; i++) {
						j = i + 1;
						boolean ok = src.isEligible(j);
						if (!ok) {
							this.gameStore.openSave(this.appInfo.code,
									src.getAppAbbreviation(), null, src.getProductId()
											+ i, src.getProductId(), false);
							return true;
						}
					}
				} else {
					// -2 here means "start from the last index", gameCount - 1.
					if (lessonId < -1) {
						lessonId = gameCount - 1;
					}
					for (int i = lessonId; i >= 0; i--) {

						if (!src.isEligible(i + 1)) {
							this.gameStore.openSave(this.appInfo.code,
									src.getAppAbbreviation(), null, src.getProductId()
											+ i, src.getProductId(), false);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Scans the app's saves from the last index to the first and decodes each one whose pack
	 * matches the current app and that has primary data. It keeps those whose title equals the
	 * current language and that pass addIfEligible; a save with secondary data also needs fewer
	 * correct answers than total. It returns the kept save with the largest score, or null when
	 * none qualifies or no view can decode.
	 */
	private SaveFileInfo findLatestSave(StatusRecord handle) {
		AppInfo info = GameCatalog.getCurrentApp();

		BaseGameView defaultScreen = findUnfinishedGame();
		if (defaultScreen == null) {
			return null;
		}

		// This cast requires gameStore to be a FileSaveStore.
		FileSaveStore store = (FileSaveStore) gameStore;

		// Special editions filter by the current app's code; other apps pass null.
		String queryPack = appInfo.isSpecialEdition() ? info.code : null;
		Item item = store.queryItem(this.appInfo.code, queryPack,
				null, false);

		String currentLang = AppContext.getLanguage();
		SaveFileInfo result = null;

		if (item.saves != null) {
			ArrayList<SaveFileInfo> latest = new ArrayList<SaveFileInfo>();
			int lessonId = item.saves.length - 1;
			while (lessonId >= 0) {
				SaveFileInfo save = item.saves[lessonId];
				if (info.code.equals(save.packName) && save.primary != null) {
					StatusRecord s = defaultScreen.createGame();
					// State 2 marks a save with secondary data and 3 one without, the same
					// convention loadSavedGame uses.
					if (save.secondary != null) {
						s.setState(2);
					} else {
						s.setState(3);
					}
					// primary[0] holds the status record followed by the base state, read from one
					// buffer in sequence, so the read order has to match the write order.
					DataBuffer data = new DataBuffer(save.primary[0].data);
					s.read(data);

					if (s.getTitle().equals(currentLang)) {
						if (save.secondary == null) {
							Attempt game = defaultScreen.loadGame(s);
							game.readBaseState(data);

							this.addIfEligible(handle, s, game, save, latest);
						} else {
							Attempt game = defaultScreen.loadGame(s);
							game.readBaseState(data);
							game.readState(new DataBuffer(save.secondary[0].data));
							// A save with secondary data is kept only while correct answers are
							// below the total.
							if (game.getCorrect() < game.getTotal()) {
								this.addIfEligible(handle, s, game, save,
										latest);
							}
						}
					}
				}
				lessonId--;
			}

			// The highest score wins. On ties the first one kept stays, which is the one nearer
			// the end of item.saves.
			for (SaveFileInfo save : latest) {
				if (result == null || result.score < save.score) {
					result = save;
				}
			}
		}
		return result;
	}

	/**
	 * The prefix is the cost label for levelled apps and the requirement label for others. With a
	 * positive limitStringId, the resource's XXX, YYY and WWW placeholders receive value, the
	 * string for localId and result; ZZZ receives the string for remaining only when remaining is
	 * positive. With limitStringId 0 and value 40, the result is the label, ": " and "40".
	 */
	private String buildLimitText(int limitStringId, int value, int result,
			int localId, int remaining) {
		String text;

		if (appInfo.hasLevels) {
			text = GlobalContext.platform.getString(StringIds.COST_LABEL) + ": ";

		} else {
			text = GlobalContext.platform.getString(StringIds.REQUIREMENT_LABEL) + ": ";
		}

		String limit;
		if (limitStringId > 0) {

			limit = GlobalContext.platform.getString(limitStringId)
					.replace("XXX", Integer.toString(value))
					.replace("YYY", GlobalContext.platform.getString(localId))
					.replace("WWW", Integer.toString(result));
			if (remaining > 0) {
				limit = limit.replace("ZZZ",
						GlobalContext.platform.getString(remaining));
			}
		} else {
			limit = Integer.toString(value);
		}

		return text + limit;
	}

	/**
	 * Supporter caption and no-ads caption joined by a comma, used for the supporter items in
	 * several popups.
	 */
	public static String getScoreLabel() {
		String scoreLabel = GlobalContext.platform.getString(StringIds.BECOME_SUPPORTER) + ", "
				+ GlobalContext.platform.getString(StringIds.NO_ADS);
		return scoreLabel;
	}

	/**
	 * Buy-coins caption used on the coin-warning popup.
	 */
	public static String getPlayerLabel() {
		String playerString = GlobalContext.platform.getString(StringIds.BUY) + " "
				+ GlobalContext.platform.getString(StringIds.COINS);
		return playerString;

	}

	/**
	 * true writes the second checksum set and false the first, matching how loadUnlockState reads
	 * set 1 with false and set 2 with true.
	 */
	private void persistSettings(boolean upgrade) {
		if (upgrade) {
			this.settings.saveSpecialChecksums2();
		} else {
			this.settings.saveSpecialChecksums();
		}
	}

	/**
	 * Writes the restored attempt straight back to the store, if saveCurrent finds it marked.
	 */
	private void resumeAndSave(StatusRecord handle) {
		restoreGame(handle);
		saveCurrent(handle);
	}

	/**
	 * Zero-pads to four digits: 7 gives "0007", 42 gives "0042", 12345 is unchanged.
	 */
	private String padId(int value) {
		if (value < 10) {
			return "000" + value;
		} else if (value < 100) {
			return "00" + value;
		} else if (value < 1000) {
			return "0" + value;
		} else {
			return Integer.toString(value);
		}
	}

	/**
	 * Finds src by identity in its pack's visible list, then returns the first later item that is
	 * processed and does not match the default locale. If src is not in the list, the first loop
	 * ends at size and the result is null.
	 */
	private ProductBase findNextUnlocked(ProductBase src) {
		CatalogSource lesson = CatalogSource.getSource(src.getAppAbbreviation());
		ArrayList<ProductBase> unlocked = lesson.getVisibleItems();
		int i;
		for (i = 0; i < unlocked.size(); i++) {
			if (unlocked.get(i) == src) {
				// Step past src here, because break skips the loop's own increment.
				i++;
				break;
			}
		}
		for (; i < unlocked.size(); i++) {
			ProductBase u = unlocked.get(i);
			if (u.isProcessed()) {
				if (!u.matches(GameCatalog.defaultLocale, -1, 0)) {
					return u;
				}
			}
		}
		return null;
	}

	/**
	 * Settings are saved once, and only when at least one unlockItem call reports a change.
	 */
	private void unlockItems(ArrayList<Integer> toUnlock, boolean premium) {
		if (toUnlock != null) {
			boolean changed = false;
			for (Integer id : toUnlock) {
				if (CatalogSource.unlockItem(id, true)) {
					changed = true;
				}
			}

			if (changed) {
				persistSettings(true);
			}
		}
	}

	public static void setSuppressAutoLoad(boolean suppressAutoLoad) {
		BaseGameView.suppressAutoLoad = suppressAutoLoad;
	}

	/**
	 * The "UC" source is withheld as null unless the catalog is unlocked; callers treat null as no
	 * source.
	 */
	private CatalogSource findSource(String packCode) {
		CatalogSource source = CatalogSource.getSource(packCode);
		if (packCode.equals("UC")) {
			if (!GameCatalog.isUnlocked()) {
				source = null;
			}
		}
		return source;
	}

	/**
	 * Demo apps show a fixed message; others append the reason. The video item is shown only when
	 * a rewarded video is ready, and the supporter item only when the catalog is filtered. If
	 * watchAdDialog reports enough coins, its countdown starts instead of the popup. Both dialogs
	 * exist only in levelled apps outside category 33.
	 */
	private void showCoinWarning(String tooExpensive) {
		String title;
		AppInfo info = GameCatalog.getCurrentApp();
		if (info.isDemo) {
			title = GlobalContext.platform.getString(StringIds.DEMO_NOT_ENOUGH_COINS);
		} else {
			title = GlobalContext.platform.getString(StringIds.NOT_ENOUGH_COINS) + "."
					+ "\n" + tooExpensive;
		}

		this.errorDialog.setTitle(title);
		this.errorDialog.setItemText(0, BaseGameView.getPlayerLabel());
		this.errorDialog.setItemText(2, BaseGameView.getHintBonusLabel());
		this.errorDialog.setItemVisible(2, GlobalContext.platform
				.getSettings().isRewardedVideoReady());
		this.errorDialog.setItemVisible(4, GameCatalog.filtered);
		if (GameCatalog.filtered) {
			this.errorDialog.setItemText(4, getScoreLabel());
		}

		if (this.watchAdDialog.hasEnoughCoins()) {
			this.watchAdDialog.start(
					GlobalContext.platform.getString(StringIds.NOT_ENOUGH_COINS), this, false);
		} else {
			AdRequestHelper.instance.showOverlay(this.errorDialog);
		}
	}

	/**
	 * Linear search that relies on ascending ids. It returns the exact index on a match. On
	 * passing ts, it returns the previous index when before is set and one exists, else -2. It
	 * returns -1 when the list is null or ts exceeds every id. For ids [3,8,12]: ts 8 gives 1, ts
	 * 10 with before gives 1, ts 2 with before gives -2, ts 20 gives -1.
	 */
	private int findSaveIndex(int ts, boolean before) {
		if (savedGames != null) {
			for (int i = 0; i < savedGames.size(); i++) {
				SaveFileInfo save = savedGames.get(i);
				int curTs = save.id;
				if (curTs == ts) {
					return i;
				} else if (curTs > ts) {
					if (before && i > 0) {
						return i - 1;
					}
					return -2;
				}
			}
		}
		return -1;
	}

	/**
	 * Mirror of findNextUnlocked: locates src, then returns the nearest earlier processed item
	 * that does not match the default locale. If src is absent, i ends at -1 and the result is
	 * null.
	 */
	private ProductBase findPrevUnlocked(ProductBase src) {
		CatalogSource packSource = CatalogSource.getSource(src.getAppAbbreviation());
		ArrayList<ProductBase> lessons = packSource.getVisibleItems();
		int i;
		for (i = lessons.size() - 1; i >= 0; i--) {
			if (lessons.get(i) == src) {
				// Step before src here, because break skips the loop's decrement.
				i--;
				break;
			}
		}
		for (; i >= 0; i--) {
			ProductBase u = lessons.get(i);
			if (u.isProcessed()) {
				if (!u.matches(GameCatalog.defaultLocale, -1, 0)) {
					return u;
				}
			}
		}
		return null;
	}

	/**
	 * Loads the stored due time once. A new timer is created only when no due time is stored or it
	 * has already passed; an existing timer just resumes. With a due time one hour ahead, nothing
	 * is scheduled.
	 */
	private void startDailyTimer() {
		if (this.dailyTimer == null) {
			if (this.dailyAwardTime == 0) {
				this.dailyAwardTime = this.settings.getDailyAwardTime();
			}
			boolean addTimer = this.dailyAwardTime > 0
					&& System.currentTimeMillis() < this.dailyAwardTime ? false
					: true;

			if (addTimer) {
				System.out.println("Setting up timer");
				this.dailyTimer = new DailyTimer();
				this.dailyTimer.resume();
			}
		} else {
			this.dailyTimer.resume();
		}
	}

	/**
	 * Uses the selected app's rewardAmount without TierConfig scaling. An amount of 10 gives the
	 * watch and video captions followed by "(+10", the coins caption and ")".
	 */
	public static String getHintBonusLabel() {
		int hintCost = GameCatalog.getSelectedApp().rewardAmount;
		String bonusPrefix = GlobalContext.platform.getString(StringIds.WATCH)
				+ " "
				+ GlobalContext.platform.getString(StringIds.VIDEO);
		String hintString = bonusPrefix
				+ " (+"
				+ hintCost
				+ " "
				+ GlobalContext.platform.getString(StringIds.COINS)
				+ ")";
		return hintString;
	}

	/**
	 * Stores elapsed time into save.score, which findLatestSave then compares. The score is
	 * written on the SaveFileInfo object from the store's item.
	 */
	private void addIfEligible(StatusRecord handle, StatusRecord s, Attempt game,
			SaveFileInfo save, ArrayList<SaveFileInfo> latest) {
		if (handle.equals(s) && isAllowed(s, handle)) {
			save.score = game.getElapsedTime();
			latest.add(save);
		}
	}

	/**
	 * Category 27 asks isClassicGroup about the current catalog app's category; other categories
	 * use this app's hasHints flag.
	 */
	private boolean hasHintMode() {
		AppInfo appInfo = this.appInfo;
		if (appInfo.categoryId != 27) {
			return appInfo.hasHints;
		}
		return CategoryChecks.isClassicGroup(GameCatalog
				.getCurrentApp().categoryId);
	}

	/**
	 * Keeps ascending order: a matching id is replaced, a new id goes right after its predecessor,
	 * -1 appends and -2 prepends. Example with [3,8,12]: inserting 10 gets index 1, so it lands at
	 * 2, giving [3,8,10,12]; inserting 2 gets -2 and goes to the front. Callers make sure
	 * savedGames is non-null.
	 */
	private void upsertSave(SaveFileInfo sfi) {
		int index = findSaveIndex(sfi.id, true);
		if (index >= 0) {
			int curTs = savedGames.get(index).id;
			if (sfi.id == curTs) {
				savedGames.set(index, sfi);
			} else {
				index++;
				if (index < savedGames.size()) {
					savedGames.add(index, sfi);
				} else {
					savedGames.add(sfi);
				}
			}
		} else if (index == -1) {
			savedGames.add(sfi);
		} else {
			savedGames.add(0, sfi);
		}
	}

	/**
	 * forward opens the lowest-id entry and backward the highest. If that save is already the
	 * current game nothing is opened, yet true is still returned.
	 */
	private boolean openEdgeSave(boolean forward) {
		if (savedGames != null && savedGames.size() > 0) {
			int gameIndex;
			if (forward) {
				gameIndex = 0;
			} else {
				gameIndex = savedGames.size() - 1;
			}
			SaveFileInfo save = savedGames.get(gameIndex);
			if (currentGame == null || currentGame.getMaxValue() != save.id) {
				this.gameStore.openSave(this.appInfo.code,
						save.packName, null, save.id, save.lessonId, false);
			}
			return true;
		}
		return false;
	}

	/**
	 * Special editions try "QZ" then "UC" going forward and "UC" then "QZ" going back, each only
	 * if the source exists and has items. Other apps try their own game set.
	 */
	private boolean tryFallback(boolean forward) {
		CatalogSource backup;
		if (appInfo.isSpecialEdition()) {
			String primaryId = forward ? "QZ" : "UC";
			String fallbackId = forward ? "UC" : "QZ";
			backup = findSource(primaryId);
			if (backup != null && backup.getItems() != null) {
				if (this.tryStartGame(forward, backup)) {
					return true;
				}
			}
			backup = findSource(fallbackId);
			if (backup != null && backup.getItems() != null) {
				return this.tryStartGame(forward, backup);
			}
		} else {
			backup = this.gameSet;
			return this.tryStartGame(forward, backup);
		}

		return false;
	}

	/**
	 * Forward takes the first matching cell and backward the last; the -2 makes tryMoveTo start
	 * from that end of the cell.
	 */
	private boolean tryStartGame(boolean forward, CatalogSource packSource) {
		ProductBase cell;
		if (forward) {
			cell = this.findCellFor(packSource, false);
		} else {
			cell = this.findDefaultCell(packSource);
		}

		return tryMoveTo(forward, cell, -2);
	}

	/**
	 * Hands the loaded files to the map view before switching to the game menu, so the menu opens
	 * with them in place.
	 */
	@Override
	public void onLoad(Item item, boolean identical) {
		this.mapView.loadFiles(item, this.currentGame, identical);
		AdRequestHelper.instance.switchScreen(this.gameMenuView);
	}

	/**
	 * Forwards the connection to each registered listener in order.
	 */
	@Override
	public void onConnect() {
		for (MessageHandler listener : listeners) {
			listener.onConnect();
		}
	}

	/**
	 * Moves to the next game when forward is set, else the previous one. With no current game, an
	 * edge save is opened if any exists. Otherwise, when the current level's product is known, the
	 * next position inside it is tried first, then the adjacent unlocked product. When not
	 * immediate, category 33 pack switching, edge saves and tryFallback follow; immediate shows
	 * the menu instead. Without a level product, neighbouring saves by id are tried.
	 */
	protected void navigateGame(boolean forward, boolean immediate) {
		// Short-circuit: openEdgeSave runs only when there is no current game, and a successful
		// open ends the method.
		if (this.currentGame != null || !openEdgeSave(forward)) {
			Attempt current = currentGame;
			ProductBase src;
			if (current == null) {
				src = null;
			} else {
				src = current.loadLevel();
			}
			if (src == null) {
				if (immediate) {
					// immediate with no level product tries the first "UC" game and falls back to
					// the menu.
					if (!tryStartGame(true, CatalogSource.getSource("UC"))) {
						this.showMenu(this);
					}
					return;
				} else {
					if (savedGames != null && savedGames.size() > 0) {
						// Steps to the neighbouring saved id. For ids [3,8,12] and current 8,
						// forward opens 12 and backward opens 3.
						int index = findSaveIndex(currentGame.getMaxValue(), true);
						if (index >= 0) {
							index += forward ? 1 : -1;
							if (index >= 0 && savedGames.size() > index) {
								SaveFileInfo save = savedGames.get(index);
								this.gameStore.openSave(this.appInfo.code,
										save.packName, null, save.id,
										save.lessonId, false);
								return;
							}
						}
					}

					if (appInfo.hasLevels) {
						if (tryFallback(forward)) {
							return;
						}
					}

					openEdgeSave(forward);
					return;
				}
			} else {
				// getWordIndex is 1-based, so getWordIndex() - 1 is the current index and ±1 moves
				// one step; word index 2 going forward starts the scan at index 2.
				if (src.getItemCount() == 1
						|| !tryMoveTo(forward, src, currentGame.getWordIndex()
								- 1 + (forward ? 1 : -1))) {

					ProductBase dest;
					if (forward) {
						dest = findNextUnlocked(src);
					} else {
						dest = findPrevUnlocked(src);
					}
					// A single-item neighbour opens directly. A multi-item one is entered only
					// when its language and country match src.
					if (dest != null && dest.getItemCount() == 1) {
						this.gameStore.openSave(this.appInfo.code,
								dest.getAppAbbreviation(), null, dest.getProductId(),
								dest.getProductId(), false);
					} else if (dest != null
							&& dest.getItemCount() > 1
							&& dest.getLanguage().equals(src.getLanguage())
							&& dest.getCountry().equals(src.getCountry())) {
						tryMoveTo(forward, dest, -2);

					} else {
						if (!immediate) {
							// Category 33 crosses between the "QZ" and "UC" packs at their ends.
							// Leaving a "QZ" product also requires the catalog to be unlocked.
							if (appInfo.categoryId == 33) {
								CatalogSource source;
								if (forward) {
									source = src.getAppAbbreviation().equals("QZ") ? CatalogSource
											.getSource("UC") : null;
								} else {
									source = src.getAppAbbreviation().equals("UC") ? CatalogSource
											.getSource("QZ") : null;
								}
								if (source != null
										&& (!src.getAppAbbreviation().equals("QZ") || GameCatalog
												.isUnlocked())) {
									if (tryStartGame(forward, source)) {
										return;
									}
								}
							}
							if (openEdgeSave(forward)) {
								return;
							}

							tryFallback(forward);
						} else {
							this.showMenu(this);
						}
					}
				}
			}
		}
	}

	public void onStartNewGame() {
	}

	/**
	 * Starts the countdown only when the dialog exists, reports enough coins and no other modal is
	 * open. It passes a null listener and true, where showCoinWarning passes this and false.
	 */
	@Override
	public void onDepleted() {
		CountdownDialog dialog = this.watchAdDialog;
		if (dialog != null && dialog.hasEnoughCoins()
				&& !AdRequestHelper.instance.isModalOpen()) {
			String tooExpensive = GlobalContext.platform
					.getString(StringIds.OUT_OF_COINS);
			this.watchAdDialog.start(tooExpensive, null, true);
		}
	}

	/**
	 * getActiveGame() is dereferenced only when a game id is stored. The stored game is restored
	 * when the active game is ready; otherwise the current game is cleared.
	 */
	@Override
	public void closeGame(boolean showPendingLevelScore) {
		StatusRecord cs = this.settings.getCurrentGame();
		boolean isActive = this.settings.getGameId() != 0
				&& getActiveGame().isReady();
		if (isActive) {
			restoreGame(cs);
		} else {
			this.setGame(null);
		}

		AdRequestHelper.instance.beginTransition();
		super.closeGame(showPendingLevelScore);
	}

	/**
	 * Steps back to the previous game without the immediate flag, then refreshes the supporter
	 * button state.
	 */
	public void refreshGame() {
		this.navigateGame(false, false);
		this.checkExit();
	}

	/**
	 * Flushes the current game first and may discard its save, then decodes sfi with up to three
	 * tries. After a failed try the store's recover result replaces the save for the next one.
	 * Once recovery returns a save with no secondary data, one more try runs and then the loop
	 * stops. Total failure shows a notice, resets the pack for lesson saves and calls recover
	 * again with false as the last argument.
	 */
	public void loadSavedGame(SaveFileInfo sfi) {
		SaveFileInfo save = sfi;
		try {
			// Failures while flushing the old game are only logged, so loading the new one still
			// proceeds.
			if (currentGame != null) {
				if (currentGame.isMarked() && currentGame.isComplete()) {
					this.gameStore.saveGame(appInfo.code, currentGame
							.getWordSet().getKind(), null, currentGame
							.getMaxValue(), currentGame.createSnapshots());
					currentGame.setComplete(false);
				}

				// The current save is discarded only when it has no lesson, is pending, shares
				// sfi's pack but has a different id, and the HUD switcher is closed.
				if (!currentGame.hasLesson() && currentGame.isPending()
						&& sfi.packName.equals(currentGame.getWordSet().getKind())
						&& sfi.id != currentGame.getMaxValue()
						&& !GameHud.isSwitcherOpen()) {
					getGameStore().discardSave(appInfo.code,
							GameCatalog.getCurrentApp().code, null,
							currentGame.getMaxValue());
					removeSavedGame(currentGame.getMaxValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Failed to save existing game to disk");
		}

		boolean succeeded = false;
		boolean tried = false;
		for (int trial = 0; !succeeded && trial < 3; trial++) {
			try {
				// A save without primary data decodes nothing and counts as a failed try.
				if (save.primary != null) {
					BaseGameView curView = findUnfinishedGame();
					if (curView == null) {
						succeeded = false;
					} else {
						StatusRecord s = curView.createGame();
						if (save.secondary != null) {
							s.setState(2);
						} else {
							s.setState(3);
						}
						// primary[0] is read as status record then base state; primary[1] holds
						// tag data, secondary[0] later state and secondary[1] stats.
						DataBuffer data = new DataBuffer(save.primary[0].data);
						s.read(data);
						Dictionary dictionary = AppContext.getInstance()
								.getDictionary(s.getTitle());

						// The attempt comes from this view's loadGame, while the status record
						// came from the view findUnfinishedGame chose.
						Attempt attempt = loadGame(s);
						attempt.setLessonId(save.lessonId);
						attempt.setWordIndex(save.wordIndex);
						attempt.readBaseState(data);

						PrefsAccess[] secondary = save.secondary;
						if (secondary != null) {
							attempt.readState(new DataBuffer(secondary[0].data));
						}
						attempt.setWord(s.getTitle());

						DataBuffer tagData = new DataBuffer(save.primary[1].data);

						DataBuffer statData;
						if (save.secondary == null) {
							statData = null;
						} else {
							statData = new DataBuffer(save.secondary[1].data);
						}

						// canStart is a hook that accepts by default. Returning false leaves
						// succeeded false and sends the save through recovery.
						if (canStart(attempt, save.id, tagData, statData, s,
								dictionary, true)) {
							setGame(attempt);
							updateTimer(false);
							onForeground();

							// Only a game that updateTimer did not mark pending gets a fresh
							// last-played time.
							if (!currentGame.isPending()) {
								attempt.setLastPlayed(System.currentTimeMillis());
							}

							// recordHistory adds the loaded game to savedGames through
							// saveCurrentGame.
							if (save.recordHistory) {
								this.saveCurrentGame();
							}

							AnalyticsBase analytics = GlobalContext.platform
									.getPreferences();
							Object tracker = analytics.createTracker();
							analytics.logEvent(tracker, "game",
									GameCatalog.getCurrentApp().code);
							analytics.logEvent(tracker, "game_id",
									attempt.getKey());
							analytics.logScreen(tracker, "game_loaded");
							succeeded = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error err) {
				err.printStackTrace();
			}

			// Stops after success, or after the extra try that follows a recovery without
			// secondary data.
			if (tried || succeeded) {
				break;
			}
			System.out
					.println("BaseGameView.loadSavedGame: Attempting to recover game: "
							+ save.id);
			SaveFileInfo[] failed = new SaveFileInfo[] { save };
			save = this.gameStore.recover(this.appInfo.code, null,
					failed, false, true);
			if (save.secondary == null) {
				tried = true;
			}
		}

		if (!succeeded) {
			AdRequestHelper.instance.showNotice(GlobalContext.platform
					.getString(StringIds.LOAD_FAILED));

			if (save.lessonId > 0) {
				this.getGameStore().resetPack(this.appInfo.code,
						save.packName);
			}

			System.out
					.printf("BaseGameView.loadSavedGame: Cannot recover game %d, so deleting it completely\n",
							Integer.valueOf(save.id));
			SaveFileInfo[] failed = new SaveFileInfo[] { save };
			this.gameStore.recover(this.appInfo.code, null, failed, false,
					false);
		}
	}

	/**
	 * True only when the selected app is in category 33 and the save's pack differs from info's
	 * code; onGameResult forwards such results to the default screen.
	 */
	public boolean isForeignGame(AppInfo info, SaveFileInfo save) {
		return GameCatalog.getSelectedApp().categoryId == 33
				&& !save.packName.equals(info.code);
	}

	@Override
	public void onFullscreenChanged(boolean earned) {
		int bonus;
		// Payout precedence: first a pending triple daily bonus, then the amount promised by the
		// hint dialog, then the app's hint cost. The triple is 3 * dailyLimit before TierConfig
		// scaling.
		if (this.tripleBonusPending) {
			bonus = this.appInfo.dailyLimit * 3;
			this.tripleBonusPending = false;
		} else {
			if (this.bonusAmount > 0) {
				bonus = this.bonusAmount;
			} else {
				bonus = this.appInfo.rewardAmount;
			}
		}

		bonus = TierConfig.scaleCount(bonus, 105);

		// The analytics tag depends on earned. The coin amount is computed above either way.
		String pack;
		if (earned) {
			pack = "WATCH_RWI_AD";
		} else {
			pack = "WATCH_AD";
		}
		this.coinCounter.earn(bonus, true, pack, null, true, currentGame);
		// A video offered by the hint dialog both pays coins and applies the pending hint; the
		// hint state is then cleared.
		if (this.bonusAmount > 0) {
			this.onHintUsed(this.pendingHintCost);
			this.pendingHintCost = 0;
			this.bonusAmount = 0;
		}
	}

	public void onNewGame() {
	}

	/**
	 * Does nothing without a current game. A marked game that is not yet pending asks for
	 * confirmation first, with both positive captions set to the new-game label. Otherwise a new
	 * game starts directly.
	 */
	public void confirmQuit() {
		if (currentGame == null) {
			return;
		}
		// Attempts minus mistakes, captured before the dialog so later clock ticks do not change
		// the value passed to requestAdWithDelay.
		final int remaining = currentGame.getAttempts()
				- currentGame.getMistakes();
		if (currentGame.isMarked() && !currentGame.isPending()) {
			String scoreLabel = GlobalContext.platform.getString(StringIds.GAME_IN_PROGRESS);
			String msg = scoreLabel + "\n"
					+ GlobalContext.platform.getString(StringIds.START_NEW_QUESTION);
			String continueCaption = GlobalContext.platform
					.getString(getNewGameLabelId());
			String yesCaption = GlobalContext.platform
					.getString(getNewGameLabelId());
			String closeLabel = GlobalContext.platform
					.getString(StringIds.NO);
			ChoiceListener listener = new ChoiceListener() {
				@Override
				public void onChoice(PromoChoice choice) {
					if (choice == PromoChoice.YES) {
						// The unfinished-game screen is tracked only if the game is still not
						// pending when YES is chosen.
						if (!currentGame.isPending()) {
							GlobalContext.platform.getPreferences()
									.trackScreen("game_unfinished");
						}

						GlobalContext.platform.getSettings()
								.requestAdWithDelay(BaseGameView.this, remaining);
						// The game source is reset before refreshState so that loadState compares
						// against the new value.
						settings.setGameSource(false);
						refreshState(true, false);
					}
				}
			};

			AdRequestHelper.instance.showChoiceDialog(msg, continueCaption, yesCaption,
					closeLabel, false, listener);
		} else {
			GlobalContext.platform.getSettings().requestAdWithDelay(BaseGameView.this,
					remaining);
			settings.setGameSource(false);
			refreshState(true, false);
			if (repeatRefresh) {
				delayedAction = GlobalContext.platform.createTask(
						new TickListener(), 50, false);
			}
		}
	}

	/**
	 * Tags pendingState with the current language. Levelled apps that have a next game and use the
	 * old game source open a cell: with fromSaved, the default-chooser match or else the set's
	 * first item; without it, the first "UC" game or the menu. Other cases start a fresh attempt
	 * from pendingState with state 1.
	 */
	protected void restoreView(boolean fromSaved) {
		String language = AppContext.getLanguage();
		this.pendingState.setTitle(language);
		if (this.appInfo.hasLevels && GameCatalog.getCurrentApp().hasNextGame
				&& settings.isOldGameSource()) {
			if (fromSaved) {
				ProductDescriptor desc = findCellFor(this.gameSet, true);
				int startId;
				if (desc != null) {
					startId = desc.getProductId();
				} else {
					// This fallback reads the first item of the game set, so that set must be
					// non-empty.
					startId = this.gameSet.getItems().get(0).getProductId();
				}
				this.pendingState.setState(3);
				this.gameStore.openSave(this.appInfo.code,
						GameCatalog.getCurrentApp().code, null, startId,
						startId, false);
				return;
			}
			if (!tryStartGame(true, CatalogSource.getSource("UC"))) {
				showMenu(this);
			}
			return;
		}
		this.pendingState.setState(1);
		this.setGame(loadGame(this.pendingState));
	}

	public int getHintCost() {
		AppInfo selApp = appInfo;
		// Half again the app's hint cost, then tier scaling. A rewardAmount of 10 gives 15 before
		// TierConfig.scaleCount; integer division floors, so 5 gives 7.
		int cost = (selApp.rewardAmount * 3) / 2;
		cost = TierConfig.scaleCount(cost, 105);
		return cost;
	}

	public BaseGameView asBaseView() {
		return this;
	}

	/**
	 * Category 29 forces a refresh when having a pack disagrees with the old-source flag. With a
	 * pack and a matching flag it skips the refresh. Without a pack it compares states, so packId
	 * 0 with the old source on returns true. Other categories refresh whenever pendingState
	 * differs from handle.
	 */
	public boolean needsRefresh(StatusRecord handle) {
		boolean hasStarted;
		if (GameCatalog.getCurrentApp().categoryId == 29) {
			if (this.settings.getPackId() > 0) {
				hasStarted = true;
			} else {
				hasStarted = false;
			}
			if (this.settings.isOldGameSource() != hasStarted) {
				return true;
			} else if (hasStarted) {
				return false;
			} else {
				return !this.pendingState.equals(handle);
			}
		} else {
			return !this.pendingState.equals(handle);
		}
	}

	/**
	 * Returns the first visible, processed item that does not match the default locale and is
	 * either a "QZ" item or has the normalized language and default country. With defaultChooser
	 * set, such an item also needs rank 1 on large tablets and rank 0 elsewhere. The result is
	 * null when the language cannot be normalized.
	 */
	protected ProductBase findCellFor(CatalogSource packSource,
			boolean defaultChooser) {
		CatalogSource uc = CatalogSource.getSource("UC");
		String lang = null;
		String country = null;
		boolean isUc = packSource == uc;

		// Only a special edition's "UC" source restricts language normalization.
		boolean allowAny = !isUc || !appInfo.isSpecialEdition();
		lang = CountryRegistry.normalizeLanguage(GameCatalog.defaultLocale,
				allowAny);
		if (lang == null) {
			return null;
		}

		country = CountryRegistry.defaultCountryCode(
				this.appInfo.categoryId, lang,
				GameCatalog.currentLanguage);

		boolean largeTab = GlobalContext.platform.getScreenMetrics().screenType == ScreenMetrics.ScreenType.LARGE_TABLET;
		for (ProductBase item : packSource.getVisibleItems()) {
			if (item.isProcessed()) {
				if (item.matches(GameCatalog.defaultLocale, -1, 0)) {
					continue;
				}
				// "QZ" items are returned without any language or country check.
				if (item.getAppAbbreviation().equals("QZ")) {
					return item;
				} else if (item.getLanguage().equals(lang)
						&& item.getCountry().equals(country)) {
					if (defaultChooser && item.getRank() != (largeTab ? 1 : 0)) {
						continue;
					}
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Scores only an answerable game that is not yet pending and not in a special category group;
	 * setting pending first keeps later ticks from scoring it again. Levelled apps pay the base
	 * score as a bonus. In hint mode finishAttempt's result becomes the place passed to
	 * showResult. A game that is not scored only navigates when advance is set.
	 */
	public final void onGameFinished(boolean advance, Component nextScreen) {
		if (this.currentGame != null && !this.currentGame.isPending()
				&& this.currentGame.isAnswerable()
				&& !CategoryChecks.isSpecialGroup(GameCatalog.getCurrentApp().categoryId)) {
			boolean hintMode = hasHintMode();
			int previousScore;
			// The level score is read before finishAttempt and requestHint run, so it can be
			// compared with the score read after them.
			if (hintMode) {
				previousScore = this.currentGame.getLevelScore();
			} else {
				previousScore = 0;
			}

			this.currentGame.setPending(true);
			int bonus;
			if (appInfo.hasLevels) {
				bonus = this.currentGame.getBaseScore();
				this.coinCounter.earn(bonus, true, "BONUS", null,
						true, currentGame);
			} else {
				bonus = 0;
			}

			this.currentGame.setLastPlayed(System
					.currentTimeMillis());
			this.currentGame.saveLastPlayed();

			int hintBonus;
			int newHigh;
			if (hasHintMode()) {
				hintBonus = this.currentGame.finishAttempt();
				newHigh = this.currentGame.getLevelScore();
				if (newHigh > 0) {
					this.currentGame.requestHint(newHigh);
				}
				// Only report a new best when it beats an earlier score
				if (previousScore == 0 || newHigh >= previousScore) {
					newHigh = 0;
				}
			} else {
				hintBonus = 0;
				newHigh = 0;
			}

			boolean achieved = achievements != null ? this
					.awardAchievements(this.currentGame) : false;
			showResult(hintBonus, newHigh, achieved, bonus);
			AdRequestHelper.instance.beginTransition();
		} else if (advance) {
			// A given next screen goes through handleScreenChange; without one, only the
			// transition starts.
			if (nextScreen != null) {
				AdRequestHelper.instance.handleScreenChange(nextScreen);
			} else {
				AdRequestHelper.instance.beginTransition();
			}
		}
	}

	public Attempt getCurrentGame() {
		return currentGame;
	}

	/**
	 * Removes only an exact id match; unknown ids and a null list change nothing.
	 */
	public void removeSavedGame(int id) {
		int index = findSaveIndex(id, false);
		if (index >= 0) {
			savedGames.remove(index);
		}
	}

	public final void onReset() {
		onGameFinished(true, null);
	}

	/**
	 * Fills the column labels and a parallel alignment list for the saves table, so index i of
	 * each describes the same column. Difficulty shows only its first letter. A levelled app
	 * outside category 33 that is not on a tablet and has neither flag set gets difficulty, date,
	 * score and coins, aligned right, left, right, right.
	 */
	public ArrayList<String> buildMenuLabels(boolean includeNextGame,
			boolean completed, ArrayList<Alignment> rightJustified) {
		ArrayList<String> values = new ArrayList<String>();
		if (appInfo.categoryId == 33) {
			if (!completed) {
				values.add(GlobalContext.platform.getString(StringIds.LANGUAGE_PAIR));
				rightJustified.add(Alignment.LEFT);
			}
		}

		if (completed) {
			values.add(GlobalContext.platform.getString(StringIds.NAME));
			rightJustified.add(Alignment.LEFT);
		}

		if (GameCatalog.isTablet) {
			if (!completed) {
				values.add(GlobalContext.platform.getString(StringIds.DEVICE));
				rightJustified.add(Alignment.LEFT);
			}
		}

		if (!includeNextGame && !completed) {
			if (appInfo.hasLevels) {
				String dldLabel = GlobalContext.platform
						.getString(StringIds.DIFFICULTY);
				values.add(dldLabel.substring(0, 1));
				rightJustified.add(Alignment.RIGHT);
			} else {
				String levelLabel = GlobalContext.platform.getString(StringIds.LEVEL);
				values.add(levelLabel);
				rightJustified.add(Alignment.LEFT);
			}

		}

		values.add(GlobalContext.platform.getString(StringIds.DATE));
		rightJustified.add(Alignment.LEFT);

		if (!includeNextGame && !appInfo.hasLevels) {
			String dldLabel = GlobalContext.platform.getString(StringIds.DIFFICULTY);
			values.add(dldLabel.substring(0, 1));
			rightJustified.add(Alignment.RIGHT);
		}
		values.add(GlobalContext.platform.getString(StringIds.SCORE));
		rightJustified.add(Alignment.RIGHT);
		if (includeNextGame) {
			values.add(GlobalContext.platform.getString(StringIds.RATING));
			rightJustified.add(Alignment.RIGHT);
		}
		if (appInfo.hasLevels) {
			values.add(GlobalContext.platform.getString(StringIds.COINS));
			rightJustified.add(Alignment.RIGHT);
		}

		return values;
	}

	/**
	 * Each id is removed by exact match; a null shared list makes this a no-op.
	 */
	public void removeSavedGames(SaveFileInfo[] saved) {
		if (savedGames != null) {
			for (int j = 0; j < saved.length; j++) {
				SaveFileInfo sfi = saved[j];
				int index = findSaveIndex(sfi.id, false);
				if (index >= 0) {
					savedGames.remove(index);
				}
			}
		}
	}

	/**
	 * Starts with the completion time taken from getAttempts, which the one-second clock
	 * increments, formatted as minutes and seconds. Levelled apps add a bold coin notice with
	 * singular or plural wording. Others treat hintBonus as a zero-based place, so 0 prints first
	 * place with " !!" and 2 prints place 3. Then a previous best, or else a new-best line when
	 * earned.
	 */
	protected String buildResultText(int hintBonus, int newHigh, boolean earned,
			int awarded) {
		StringBuffer sb = new StringBuffer();
		sb.append(GlobalContext.platform.getString(StringIds.COMPLETED));
		sb.append(' ');
		sb.append(GlobalContext.platform.getString(StringIds.IN_TIME));
		sb.append(' ');

		sb.append(ShortDateFormatter.formatMinutesSeconds(
				this.currentGame.getAttempts(), false));

		if (appInfo.hasLevels) {
			sb.append(".\n");
			if (awarded > 0) {
				String notice = GlobalContext.platform.getString(StringIds.COINS_AWARDED);

				String noticeComplete;
				String item = "<B>" + Integer.toString(awarded) + " ";
				if (awarded != 1) {
					item += GlobalContext.platform.getString(StringIds.COINS)
							+ "</B>";
				} else {
					item += GlobalContext.platform.getString(StringIds.COIN)
							+ "</B>";
				}
				// The coin notice resource carries a "%s" placeholder that receives the bold
				// amount.
				noticeComplete = notice.replace("%s", item);

				sb.append(noticeComplete);
			}
		} else {
			if (hintBonus >= 0) {
				sb.append('\n');
				if (hintBonus == 0) {
					sb.append(GlobalContext.platform.getString(StringIds.FIRST_PLACE));
				} else {
					sb.append(GlobalContext.platform.getString(StringIds.PLACE));
					sb.append(' ');
					sb.append(hintBonus + 1);
				}
				sb.append(' ');
				sb.append(GlobalContext.platform.getString(StringIds.IN_LEVEL));
				sb.append(' ');
				sb.append(this.currentGame.getLevelId());
				if (hintBonus == 0) {
					sb.append(" !!");
				}
			}

			if (newHigh > 0) {
				sb.append('\n');
				sb.append(GlobalContext.platform.getString(StringIds.PREVIOUS_BEST));
				sb.append(' ');
				sb.append(ShortDateFormatter.formatMinutesSeconds(newHigh,
						false));
			} else if (earned) {
				sb.append('\n');
				sb.append(GlobalContext.platform.getString(StringIds.NEW_BEST));
			}
		}

		return sb.toString();
	}

	/**
	 * Hook that returns the array unchanged.
	 */
	public SaveFileInfo[] filterSaves(SaveFileInfo[] saved) {
		return saved;
	}

	/**
	 * Keeps the caller's list itself in the static field, shared by every view.
	 */
	@Override
	public void setSavedGames(ArrayList<SaveFileInfo> saved) {
		savedGames = saved;
	}

	/**
	 * The screen is built once with the given level. Later calls only re-parent it and select the
	 * level in its scores content.
	 */
	public TitledInputScreen getHighScores(BaseScreen back, int levelId) {
		ParentScreen view = this.highScoresView;
		if (view != null) {
			view.setParentScreen(back);
			HighScoresScreen scoresScreen = (HighScoresScreen) this.highScoresView
					.getContent();
			scoresScreen.selectEntry(levelId);
			return this.highScoresView;
		}
		this.highScoresView = new TitledInputScreen("HighScores", back);
		this.highScoresView.setTitleSize(StringIds.HIGH_SCORES);

		HighScoresScreen scoresScreen = new HighScoresScreen(this.highScoresView,
				levelId);
		this.highScoresView.setContent(scoresScreen);

		return this.highScoresView;
	}

	/**
	 * Attaches the current save ids only while no saved-game list has been set, and only for apps
	 * with hints or levels.
	 */
	protected void autoSave() {
		if (savedGames == null) {
			if (appInfo.hasHints || appInfo.hasLevels) {
				this.gameStore.attachIds(this.appInfo.code,
						GameCatalog.getCurrentApp().code, null,
						getSaveIds());
			}
		}
	}

	public String getSubtitle() {
		return "";
	}

	/**
	 * Any exception while loading falls back to restoreView(false), which starts a fresh attempt
	 * or opens a cell instead.
	 */
	public void restoreGame(StatusRecord s) {
		try {
			Attempt game = loadGame(s);
			setGame(game);
			updateTimer(true);
			game.setComplete(true);
		} catch (Exception e) {
			System.out.println("restoreGame: Exception restoring the game: "
					+ e.getLocalizedMessage());
			e.printStackTrace();

			restoreView(false);
		}
	}

	/**
	 * Same match rules as findCellFor, minus the rank filter, but scanning from the last visible
	 * item, so backward navigation lands on the last match.
	 */
	protected ProductBase findDefaultCell(CatalogSource packSource) {
		boolean isUc = packSource == CatalogSource.getSource("UC");
		String lang = null;
		String country = null;

		boolean allowAny = !isUc || !appInfo.isSpecialEdition();
		lang = CountryRegistry.normalizeLanguage(GameCatalog.defaultLocale,
				allowAny);
		if (lang == null) {
			return null;
		}

		country = CountryRegistry.defaultCountryCode(
				this.appInfo.categoryId, lang,
				GameCatalog.currentLanguage);
		for (int i = packSource.getVisibleItems().size() - 1; i >= 0; i--) {
			ProductBase u = packSource.getVisibleItems().get(i);
			if (u.isProcessed()) {
				if (u.matches(GameCatalog.defaultLocale, -1, 0)) {
					continue;
				}

				if (u.getAppAbbreviation().equals("QZ")) {
					return u;
				} else if (u.getLanguage().equals(lang)
						&& u.getCountry().equals(country)) {
					return u;
				}
			}
		}
		return null;
	}

	/**
	 * Hook consulted by loadSavedGame; returning false rejects the decoded save.
	 */
	protected boolean canStart(Attempt game, int ts, DataBuffer tagData,
			DataBuffer statData, StatusRecord state, Dictionary dictionary,
			boolean lastPlayed) {
		return true;
	}

	/**
	 * Built lazily. Special editions give the load screen the default screen as its source. Every
	 * call re-parents the map view and reattaches the store, so parent changes take effect.
	 */
	public TitledInputScreen getMap() {
		if (this.gameMenuView == null) {
			this.gameMenuView = new LoadGameScreen2(this);
			BaseGameView source;
			if (this.appInfo.isSpecialEdition()) {
				source = (BaseGameView) AdRequestHelper.instance.getDefaultScreen();
			} else {
				source = this;
			}
			LoadGameScreen content = this.mapView = LoadGameScreen.getInstance(this.gameMenuView,
					this.gameStore, source);
			this.gameMenuView.setContent(content);
		}

		this.mapView.setParent(this.gameMenuView);
		this.mapView.attachSources(this.gameStore, this, gameMenuView);
		return this.gameMenuView;
	}

	/**
	 * Writes only a marked game, keyed by app code, word set kind and max value.
	 */
	public void saveCurrent(StatusRecord s) {
		if (this.currentGame != null && this.currentGame.isMarked()) {
			this.gameStore.saveGame(this.appInfo.code, this.currentGame
					.getWordSet().getKind(), null, this.currentGame
					.getMaxValue(), this.currentGame.createSnapshots());
		}
	}

	/**
	 * Uses the level wording only when this app has levels and the current catalog app has a next
	 * game.
	 */
	protected int getNewGameLabelId() {
		AppInfo info = GameCatalog.getCurrentApp();
		int labelId;
		if (appInfo.hasLevels && info.hasNextGame) {
			labelId = StringIds.NEW_LEVEL_GAME;
		} else {
			labelId = StringIds.NEW_GAME;
		}
		return labelId;
	}

	/**
	 * canExit is true only with no active game while the catalog is filtered; a levelled app
	 * additionally needs an unknown or visible level product. An unchanged enabled state triggers
	 * handleScreenChange, a changed one only invalidates. Nothing happens without a current game.
	 */
	protected void checkExit() {
		if (this.currentGame != null) {
			boolean canExit = false;
			boolean candidate = getActiveGame() == null && GameCatalog.filtered;
			ProductBase cell;
			if (!candidate || !appInfo.hasLevels
					|| (cell = this.currentGame.loadLevel()) == null
					|| cell.isVisible()) {
				canExit = candidate;
			}

			Button mb = this.supporterButton;

			boolean oldEnabled = mb.isEnabled();
			mb.setEnabled(canExit);
			if (oldEnabled == canExit) {
				AdRequestHelper.instance.handleScreenChange(this);
			} else {
				AdRequestHelper.instance.invalidateScreen();
			}
		}
	}

	/**
	 * Tells each listener in turn that the connection is gone.
	 */
	public void onDetach() {
		for (MessageHandler listener : listeners) {
			listener.onDisconnect();
		}
	}

	/**
	 * Cancels the shared game clock, so pausing any view stops it for all.
	 */
	@Override
	public void onPaused() {
		super.onPaused();

		if (timerHandle != null) {
			timerHandle.cancel();
			timerHandle = null;
		}

		// Timers stop and depletion alerts are detached here; onResumed reverses this.
		if (this.dailyTimer != null) {
			this.dailyTimer.pause();
		}

		if (this.coinCounter != null) {
			this.coinCounter.removeDepletedListener(this);
		}
	}

	/**
	 * Also updates the HUD when one was built in initialize.
	 */
	public void setGame(Attempt handle) {
		this.currentGame = handle;
		if (this.gameView != null) {
			this.gameView.setGame(handle);
		}
	}

	/**
	 * MORE_GAMES when there is no game or the word index has reached the product's item count;
	 * NEXT_GAME otherwise. With 5 items, word index 5 gives MORE_GAMES and 4 gives NEXT_GAME.
	 */
	protected int getTitleIdForState() {
		if (this.currentGame == null) {
			return StringIds.MORE_GAMES;
		}

		ProductBase cell = this.currentGame.loadLevel();
		if (cell == null) {
			return StringIds.NEXT_GAME;
		}
		return cell.getItemCount() == currentGame.getWordIndex() ? StringIds.MORE_GAMES
				: StringIds.NEXT_GAME;
	}

	/**
	 * A negative pack id leaves the source flag unchanged; otherwise the flag is true exactly when
	 * a pack is set.
	 */
	public void syncGameSource() {
		int level = this.settings.getPackId();
		if (level >= 0) {
			this.settings.setGameSource(level > 0);
		}
	}

	/**
	 * Re-reads the three settings-backed flags on each resume, so changes made while paused take
	 * effect. Wallet alerts are reattached. Levelled apps with a HUD restart the daily timer and
	 * may show the timed bonus. The clock restarts before checkExit and the video overlay run.
	 */
	@Override
	public void onResumed() {
		super.onResumed();
		this.fastMode = this.settings.isClockHidden();
		if (this.gameView != null) {
			this.gameView.setCoinRowEnabled(!fastMode);
		}
		this.readOnly = !this.settings.isDoNotConfirmHintUse();
		this.gameTitle = this.settings.getSelectedFont();
		if (this.gameView != null) {
			this.gameView.setTitleText(this.gameTitle);
		}

		if (this.coinCounter != null) {
			this.coinCounter.addDepletedListener(this);
		}
		if (appInfo.hasLevels && this.gameView != null && !AppState.isLoggingEnabled) {
			startDailyTimer();
			if (!GameCatalog.filtered) {
				showTimedBonus();
			}
		}

		// A pending triple bonus found here pays only the plain dailyLimit, without tier scaling.
		if (this.tripleBonusPending) {
			this.coinCounter.earn(this.appInfo.dailyLimit, true,
					"P_BONUS", null, true, this.currentGame);
			this.tripleBonusPending = false;
		}

		restartGameTimer();
		checkExit();

		if (overlay != null) {
			this.overlay.showIfEligible(this, this.currentGame);
		}
	}

	/**
	 * The count part reads 0 when saved is null.
	 */
	public String getSummaryText(SaveFileInfo[] saved, boolean saveMode) {
		StringBuilder sb = new StringBuilder();
		int labelId = saveMode ? StringIds.SAVED_GAMES : StringIds.RECENT_GAMES;
		Attempt.appendLabelString(sb, StringIds.NUMBER,
				GlobalContext.platform.getString(labelId), false);
		Attempt.appendLabelInt(sb, StringIds.GAMES, saved != null ? saved.length : 0, true);
		return sb.toString();
	}

	/**
	 * Unless keepExisting is set, every source is refreshed before the unlocks apply.
	 */
	public void applyUnlocks(ArrayList<Integer> unlocked, ArrayList<Integer> locked,
			boolean keepExisting) {
		if (!keepExisting) {
			CatalogSource.refreshAll();
		}
		unlockItems(unlocked, true);
		unlockItems(locked, false);
	}

	/**
	 * Without saves, a notice appears, the game set's item for that lesson is marked unavailable
	 * and the map selects it without switching screens. With saves, the map selects the item and
	 * the game menu is shown.
	 */
	@Override
	public void onSavesListed(Item item) {
		if (item.saves == null) {
			AdRequestHelper.instance.showNoticeById(StringIds.NO_SAVED_GAMES);
			this.gameSet.getItem(item.lessonId).setAvailable(false);
			getMap();
			this.mapView.selectGame(item, this.currentGame);
		} else {
			getMap();
			this.mapView.selectGame(item, this.currentGame);
			AdRequestHelper.instance.switchScreen(this.gameMenuView);
		}
	}

	public String getGameInfo(ProductBase cell) {
		return buildGameInfo(cell).toString();
	}

	/**
	 * Adds three display cells with typed sort keys in parallel. A rating of 0.456 shows "46%" and
	 * sorts as 45.6; an empty display name shows the untitled caption.
	 */
	public void addGameRow(ProductBase cell, ArrayList<String> values,
			ArrayList<Object> sortValues) {
		String gameName;
		if (cell.getDisplayName().length() > 0) {
			gameName = cell.getDisplayName();
		} else {
			gameName = GlobalContext.platform.getString(StringIds.UNTITLED);
		}
		values.add(gameName);
		sortValues.add(gameName);

		Integer count = new Integer(cell.getItemCount());
		values.add(count.toString());
		sortValues.add(count);

		values.add(Long.toString(Math.round(cell.getRating() * 100.0)) + "%");
		sortValues.add(Double.valueOf(cell.getRating() * 100.0));
	}

	/**
	 * When the countdown finishes, the coin-warning popup opens.
	 */
	@Override
	public void onFinished() {
		AdRequestHelper.instance.showOverlay(this.errorDialog);
	}

	/**
	 * The balance is stored as the game id only while the current game's max value is -1.
	 */
	@Override
	public void onCoinsChanged(int balance) {
		if (currentGame != null && currentGame.getMaxValue() == -1) {
			this.settings.setGameId(balance);
		}
	}

	@Override
	public void onPurchase(String appId, SampleStats[] fulfilled) {
	}

	/**
	 * Forwards the message to each listener in turn.
	 */
	@Override
	public void onScoreUpdate(ServerMessage remoteMsg) {
		for (MessageHandler listener : listeners) {
			listener.onMessage(remoteMsg);
		}
	}

	/**
	 * While a game is active it receives every pointer event, and the base handler is skipped.
	 */
	@Override
	public void onEvent(Event event) {
		if (getActiveGame() != null) {
			getActiveGame().handlePointer(event);
			return;
		}
		super.onEvent(event);
	}

	/**
	 * Special editions append the new-game item; others put it first. The next-game item is
	 * inserted at the front afterwards, so it ends up ahead of new game. Load game is appended
	 * last. The three lists stay parallel.
	 */
	@Override
	public void addMenuItems(ArrayList<Integer> labels,
			ArrayList<String> iconPaths, ArrayList<ClickListener> actions) {
		super.addMenuItems(labels, iconPaths, actions);

		AppInfo info = GameCatalog.getCurrentApp();
		if (info.canStartNew) {
			if (appInfo.isSpecialEdition()) {
				labels.add(Integer.valueOf(getNewGameLabelId()));
				iconPaths.add("game/new_game.png");
				actions.add(new NewGameListener());
			} else {
				labels.add(0, Integer.valueOf(getNewGameLabelId()));
				iconPaths.add(0, "game/new_game.png");
				actions.add(0, new NewGameListener());
			}

			if (info.canStartNew && appInfo.hasLevels && info.hasNextGame) {
				labels.add(0, Integer.valueOf(StringIds.NEXT_GAME));
				iconPaths.add(0, "game/next_game.png");
				actions.add(0, new NextGameListener());
			}
		}

		if (info.canStartNew || appInfo.isSpecialEdition()) {
			labels.add(Integer.valueOf(StringIds.LOAD_GAME));
			iconPaths.add("game/load_game.png");
			actions.add(new LoadGameListener());
		}
	}

	/**
	 * Refreshes the state only after the base screen has started.
	 */
	@Override
	public void startGame(BaseScreen parent) {
		super.startGame(parent);
		this.refreshState(true, false);
	}

	/**
	 * Four header columns with a parallel alignment list: number, name, games and score.
	 */
	public ArrayList<String> buildHeaders(ArrayList<Alignment> rowJustified) {
		ArrayList<String> headers = new ArrayList<String>();
		headers.add("#");
		rowJustified.add(Alignment.RIGHT);

		headers.add(GlobalContext.platform.getString(StringIds.NAME));
		rowJustified.add(Alignment.LEFT);

		headers.add(GlobalContext.platform.getString(StringIds.GAMES));
		rowJustified.add(Alignment.RIGHT);

		headers.add(GlobalContext.platform.getString(StringIds.SCORE));
		rowJustified.add(Alignment.RIGHT);

		return headers;
	}

	/**
	 * Four cells: the label, the save count (0 for null) and two blanks. The blank cells sort as
	 * 0.0 and "".
	 */
	public void addSummaryRow(SaveFileInfo[] saved, ArrayList<String> values,
			ArrayList<Object> sortValues, boolean saveMode) {
		if (saveMode) {
			values.add(GlobalContext.platform.getString(StringIds.SAVED_GAMES));
			sortValues.add(GlobalContext.platform.getString(StringIds.SAVED_GAMES));
		} else {
			values.add(GlobalContext.platform.getString(StringIds.RECENT_GAMES));
			sortValues.add(GlobalContext.platform.getString(StringIds.RECENT_GAMES));
		}

		Integer count;
		if (saved == null) {
			count = new Integer(0);
		} else {
			count = new Integer(saved.length);
		}
		values.add(count.toString());
		sortValues.add(count);

		values.add("");
		sortValues.add(Double.valueOf(0.0));

		values.add("");
		sortValues.add("");
	}

	/**
	 * A nonzero localid shows its fixed message with no cost details. Otherwise the use-hint
	 * message gets the limit text. The video option appears only with a wallet and a ready video,
	 * with localid and remaining both 0, and when the shortfall is within getHintCost(). With cost
	 * 20, balance 8 and hint cost 15, the shortfall of 12 qualifies. When the option appears, the
	 * cost details are left out of the title.
	 */
	protected void showEndDialog(int localid, int remaining, int coinCost,
			int defaultCost, int adcost, int resultMask, int id) {
		String resultMsg;
		String otherMsg;
		if (localid != 0) {
			resultMsg = GlobalContext.platform.getString(localid);
			otherMsg = null;
		} else {
			resultMsg = GlobalContext.platform.getString(StringIds.USE_HINT) + "\n";
			otherMsg = buildLimitText(remaining, coinCost, defaultCost,
					resultMask, id);
		}

		int hintCost = getHintCost();
		boolean showAdOption = this.coinCounter != null
				&& GlobalContext.platform.getSettings().isRewardedVideoReady()
				&& localid == 0
				&& remaining == 0
				&& (coinCost - coinCounter.getBalance()) <= hintCost;

		String message = resultMsg;
		if (!showAdOption) {
			message += otherMsg != null ? " " + otherMsg : "";
		}
		this.hintDialog.setTitle(message);
		this.hintDialog.stopSpinner();
		this.pendingHintCost = adcost;

		// Non-levelled apps build a three-item dialog and skip the item setup below.
		if (appInfo.hasLevels) {
			boolean affordable = coinCost <= coinCounter.getBalance();

			this.hintDialog.setItemVisible(0, affordable);
			this.hintDialog.setItemVisible(1, showAdOption);

			// The generic video item appears only when a video is ready and the hint-specific
			// offer is hidden.
			this.hintDialog
					.setItemVisible(
							3,
							(GlobalContext.platform.getSettings()
									.isRewardedVideoReady() && !showAdOption));

			if (showAdOption) {
				if (affordable) {
					this.hintDialog.setItemText(0, GlobalContext.platform
							.getString(StringIds.YES) + " (-" + coinCost + " "
							+ GlobalContext.platform.getString(StringIds.COINS) + ")");
				}
				// bonusAmount is what the video pays. If getHintCost() is 15 and the hint costs
				// 20, the video covers 15 and the label asks for the other 5 coins. If the hint
				// costs 6 and appInfo.rewardAmount is 10, the video pays 10 and the label shows +4.
				// Otherwise the video pays exactly the hint cost.
				if (coinCost > hintCost) {
					this.bonusAmount = hintCost;
					this.hintDialog.setItemText(1, GlobalContext.platform
							.getString(StringIds.YES) + " (|IM| & -" + (coinCost - hintCost) + " "
							+ GlobalContext.platform.getString(StringIds.COINS) + ")");
				} else {
					int minBonus = appInfo.rewardAmount;
					if (coinCost < minBonus) {
						this.bonusAmount = minBonus;
						this.hintDialog.setItemText(1, GlobalContext.platform
								.getString(StringIds.YES) + " (|IM| & +" + (minBonus - coinCost) + " "
								+ GlobalContext.platform.getString(StringIds.COINS) + ")");
					} else {
						this.bonusAmount = coinCost;
						this.hintDialog.setItemText(1, GlobalContext.platform
								.getString(StringIds.YES) + " (|IM|)");
					}
				}
			} else {
				// With no hint-specific offer, bonusAmount stays 0, so any later video pays the
				// standard reward.
				this.bonusAmount = 0;
				this.hintDialog.setItemValue(0, StringIds.YES);
				this.hintDialog.setItemText(3, getHintBonusLabel());
			}

			this.hintDialog.setItemVisible(4, GameCatalog.filtered);

			if (GameCatalog.filtered) {
				// The supporter item is shown on average once in three times while filtered.
				if (random2.nextInt(3) == 0) {
					this.hintDialog.setItemText(4, getScoreLabel());
				} else {
					this.hintDialog.setItemVisible(4, false);
				}
			}
		}
		AdRequestHelper.instance.showOverlay(this.hintDialog);
	}

	/**
	 * Lists the stored game id when it is positive; otherwise the list is empty.
	 */
	protected ArrayList<Integer> getSaveIds() {
		ArrayList<Integer> saveIds = new ArrayList<Integer>();
		int levelId = this.settings.getGameId();
		if (levelId > 0) {
			saveIds.add(Integer.valueOf(levelId));
		}
		return saveIds;
	}

	public GameSettings getSettings() {
		return settings;
	}

	public void onAdShown() {
	}

	/**
	 * The shop popup exists only in levelled apps outside category 33. Its video item follows
	 * video readiness, and its new-game item depends on whether the app can start new games.
	 */
	public void showShop() {
		this.statsDialog.setItemText(2, BaseGameView.getHintBonusLabel());
		AppInfo info = GameCatalog.getCurrentApp();
		this.statsDialog.setItemVisible(1, info.canStartNew);
		this.statsDialog.setItemVisible(2, GlobalContext.platform
				.getSettings().isRewardedVideoReady());
		AdRequestHelper.instance.showOverlay(this.statsDialog);
	}

	/**
	 * Cancels the clock first, so no tick fires behind the dialog. Items: 0 next or more games
	 * when not a demo and a lesson exists; 1 new game when allowed without a lesson; 2 info for
	 * levelled apps with an info view; 3 high scores in hint mode; 4 settings without a lesson; 5
	 * supporter while filtered. Levelled apps outside special groups then decide whether an ad
	 * should follow.
	 */
	protected void showResult(int hintBonus, int newHigh, boolean earned,
			int awarded) {
		if (GameCatalog.getCurrentApp() != null) {
			GlobalContext.platform.getPreferences().trackScreen(
					"game_completed");
		}
		if (timerHandle != null) {
			timerHandle.cancel();
			timerHandle = null;
		}
		String text = buildResultText(hintBonus, newHigh,
				!currentGame.hasLesson(), awarded);

		AppInfo selApp = GameCatalog.getCurrentApp();
		gameOverDialog.setTitle(text);
		gameOverDialog.setItemValue(0, getTitleIdForState());
		gameOverDialog.setItemVisible(0, !selApp.isDemo && currentGame.hasLesson());
		gameOverDialog.setItemVisible(1, selApp.canStartNew
				&& !currentGame.hasLesson());
		gameOverDialog.setItemVisible(2, selApp.hasLevels && infoView != null);
		gameOverDialog.setItemVisible(4, !currentGame.hasLesson());
		gameOverDialog.setItemVisible(3, hasHintMode());
		gameOverDialog.setItemVisible(5, GameCatalog.filtered);

		if (GameCatalog.filtered) {

			int value;

			// The supporter caption alternates randomly between two strings with equal odds.
			if (random2.nextInt(2) == 0) {
				value = StringIds.BECOME_SUPPORTER;
			} else {
				value = StringIds.SUPPORT_US;
			}

			gameOverDialog.setItemValue(5, value);
		}

		AdRequestHelper.instance.showOverlay(gameOverDialog);

		if (appInfo.hasLevels
				&& !CategoryChecks.isSpecialGroup(GameCatalog.getCurrentApp().categoryId)) {
			ProductBase cell = currentGame.loadLevel();
			if (cell != null) {
				// An ad is due when the level product is visible or, without a product, when the
				// catalog is filtered. A false result from addProgress cancels it.
				waitingForAd = cell.isVisible();
			} else {
				waitingForAd = GameCatalog.filtered;
			}
			if (waitingForAd) {
				int actAfter = currentGame == null ? 0 : currentGame
						.getAttempts() - currentGame.getMistakes();
				if (!GlobalContext.platform.getSettings().addProgress(
						actAfter)) {
					waitingForAd = false;
				}
			}
		}
	}

	/**
	 * Replaces the source's items and names its pack after the default locale.
	 */
	@Override
	public void setItems(String packCode, ArrayList<ProductBase> items) {
		CatalogSource source = CatalogSource.getSource(packCode);
		source.setItems(items);
		source.setPackName(GameCatalog.defaultLocale);
	}

	/**
	 * Set 1 is read with false and set 2 with true, matching the sets persistSettings writes.
	 */
	protected void loadUnlockState(CatalogSource source) {
		source.unlockAll(settings.getSpecialChecksums1(), false);
		source.unlockAll(settings.getSpecialChecksums2(), true);
	}

	/**
	 * The notice appears only when the platform is offline and no video is ready; a ready video is
	 * offered even offline.
	 */
	public void showEarnPrompt(String placement) {
		if (!GlobalContext.platform.checkConnection()
				&& !GlobalContext.platform.getSettings().isRewardedVideoReady()) {
			AdRequestHelper.instance.showNoticeById(StringIds.NO_CONNECTION);
		} else {
			GlobalContext.platform.getSettings().showRewardedVideo(this, placement);
		}
	}

	public CountdownDialog getWatchAdDialog() {
		return watchAdDialog;
	}

	/**
	 * Selection in the load screen is allowed only for levelled apps, when not hidden, and either
	 * with no cell or in category 33. With a cell the store selects that product; without one it
	 * lists saves, including all saves when includeAll is set.
	 */
	public void openGame(boolean saveMode, ProductBase cell, Component parent,
			boolean hideNewGame, boolean includeAll) {
		getMap();
		this.mapView.setSaveMode(saveMode);
		LoadGameScreen view = this.mapView;
		AppInfo app = appInfo;
		// The pack list can be picked from only in levelled apps, when not hidden, and when no cell is
		// given or the category is 33.
		view.setSelectionEnabled(app.hasLevels && !hideNewGame
				&& (cell == null || app.categoryId == 33));
		this.gameMenuView.setParentScreen((BaseScreen) parent);
		if (cell != null) {
			this.gameStore.selectItem(appInfo.code, cell.getAppAbbreviation(), null,
					cell.getProductId());
		} else {
			this.gameStore.listSaves(appInfo.code, null, includeAll, false);
		}
	}

	public SaveStore getGameStore() {
		return gameStore;
	}

	/**
	 * Switches only when an info view was built in initialize.
	 */
	public void showMenu(BaseScreen parent) {
		ParentScreen view = attachInfoView(parent);
		if (view != null) {
			AdRequestHelper.instance.switchScreen(view);
		}
	}

	public ParentScreen getInfoView() {
		return infoView;
	}

	/**
	 * A marked, complete game is saved before loadState may replace currentGame, except in
	 * category 31. The screen is invalidated if it is showing.
	 */
	public void refreshState(boolean keepGameMap, boolean startedApp) {
		if (currentGame != null && currentGame.isMarked() && currentGame.isComplete()) {
			AppInfo app = appInfo;
			if (app.categoryId != 31) {
				this.gameStore.saveGame(app.code, currentGame.getWordSet()
						.getKind(), null, currentGame.getMaxValue(),
						currentGame.createSnapshots());
				currentGame.setComplete(true);
			}
		}
		loadState(keepGameMap, startedApp);
		if (AdRequestHelper.instance.getCurrentScreen() == this) {
			AdRequestHelper.instance.invalidateScreen();
		}
	}

	/**
	 * Re-parents the info view if one exists and returns it, or null.
	 */
	public ParentScreen attachInfoView(BaseScreen parent) {
		ParentScreen view = this.infoView;
		if (view != null) {
			view.setParentScreen(parent);
		}
		return this.infoView;
	}

	/**
	 * Marks an answerable, not-yet-pending game as pending, then optionally restarts the clock;
	 * restartGameTimer schedules only for games that are not pending.
	 */
	public void updateTimer(boolean restart) {
		if (currentGame != null && !currentGame.isPending() && currentGame.isAnswerable()) {
			currentGame.setPending(true);
		}
		if (restart) {
			restartGameTimer();
		}
	}

	/**
	 * A game has been loaded into this view; a view that is already shown resumes its clock here,
	 * one shown later does so as it is shown.
	 */
	public void onForeground() {
	}

	/**
	 * Checks in order: offline shows a notice; a disconnected store reports status -1 to the
	 * connection manager; an ongoing connection returns silently. Otherwise the
	 * insufficient-currency ad is tried, with a notice if it cannot show.
	 */
	public void showCoinShop(BaseScreen parent) {
		if (!GlobalContext.platform.checkConnection()) {
			AdRequestHelper.instance.showNoticeById(StringIds.NO_CONNECTION);
			return;
		}
		if (!getGameStore().isConnected()) {
			ConnectionManager.getInstance().reportStatus(-1);
		}
		if (ConnectionManager.getInstance().isConnecting()) {
			return;
		}
		if (!GlobalContext.platform.getSettings().tryShowAd(this, "InsufficientCurrency")) {
			AdRequestHelper.instance.showNoticeById(StringIds.STORE_UNAVAILABLE);
		}
	}

	/**
	 * In category 33 the default screen supplies the view for the current app's code, and any
	 * exception yields null. Other categories use this view. Callers treat null as "cannot
	 * decode".
	 */
	BaseGameView findUnfinishedGame() {
		AppInfo info = GameCatalog.getCurrentApp();
		BaseGameView view;
		if (GameCatalog.getSelectedApp().categoryId == 33) {
			BaseGameView main = (BaseGameView) AdRequestHelper.instance.getDefaultScreen();
			try {
				view = main.getViewFor(info.code);
			} catch (Exception e) {
				System.out.println("findUnfinishedGame: failed to get view");
				return null;
			}
		} else {
			view = this;
		}
		return view;
	}

	/**
	 * Demo apps and pending games get no clock. Each tick adds one attempt, marks a marked game
	 * complete and calls onGameFinished. That call scores only once the attempt is answerable;
	 * otherwise, with advance set, it passes the HUD to handleScreenChange.
	 */
	protected void restartGameTimer() {
		if (timerHandle != null) {
			timerHandle.cancel();
			timerHandle = null;
		}
		if (currentGame != null && !currentGame.isPending()
				&& !GameCatalog.getCurrentApp().isDemo) {
			timerHandle = GlobalContext.platform.createTask(new RetryCallback() {
				@Override
				public void onTick() {
					Attempt game = currentGame;
					if (game == null) {
						return;
					}
					game.incrementAttempts();
					if (currentGame.isMarked()) {
						currentGame.setComplete(true);
					}
					onGameFinished(!fastMode, gameView);
				}
			}, 1000, true);
		}
	}

	/**
	 * Default answer for any pack code; findUnfinishedGame asks the default screen through it.
	 */
	public BaseGameView getViewFor(String packCode) throws Exception {
		return this;
	}

	/**
	 * Hook; by default no achievement is met.
	 */
	protected boolean isAchievementMet(CatalogRecord record, Attempt game) {
		return false;
	}

	/**
	 * Only records below 10000 are checked, and a met record reports its current progress. The
	 * result is true when such a record reads exactly 10000 after its check.
	 */
	protected boolean awardAchievements(Attempt game) {
		ArrayList<CatalogRecord> records = achievements;
		boolean completed = false;
		if (records == null) {
			return false;
		}
		for (CatalogRecord record : records) {
			if (record.progress < 10000) {
				if (isAchievementMet(record, game)) {
					EventHub.getListener().onEvent(record.id, record.progress);
				}
				if (record.progress == 10000) {
					completed = true;
				}
			}
		}
		return completed;
	}

	/**
	 * Blocks only in levelled apps with no active game and a balance below cost; it then shows the
	 * warning with the formatted limit text.
	 */
	public boolean canAffordLimit(int limitStringId, int cost, int result,
			int localId, int remaining) {
		if (appInfo.hasLevels && coinCounter.getBalance() < cost && getActiveGame() == null) {
			showCoinWarning(buildLimitText(limitStringId, cost, result, localId, remaining));
			return false;
		}
		return true;
	}

	/**
	 * Like canAffordLimit, but lets the call through when a video is allowed, ready and covers the
	 * shortfall. With cost 30, balance 20 and hint cost 15, the shortfall of 10 passes with no
	 * warning.
	 */
	public boolean canAfford(int cost, boolean allowAd) {
		if (appInfo.hasLevels && coinCounter.getBalance() < cost && getActiveGame() == null) {
			if (allowAd && GlobalContext.platform.getSettings().isRewardedVideoReady()
					&& cost - coinCounter.getBalance() <= getHintCost()) {
				return true;
			}
			showCoinWarning(GlobalContext.platform.getString(StringIds.COST_LABEL) + ": "
					+ Integer.toString(cost));
			return false;
		}
		return true;
	}

	public void addListener(MessageHandler listener) {
		listeners.add(listener);
	}

	/**
	 * Requires a current game. A max value of -1 is not listed; otherwise the list is created if
	 * needed and the entry inserted in id order.
	 */
	public void saveCurrentGame() {
		if (currentGame.getMaxValue() == -1) {
			return;
		}
		if (savedGames == null) {
			savedGames = new ArrayList<>();
			savedGames.add(toSaveInfo(currentGame));
		} else if (savedGames.size() == 0) {
			savedGames.add(toSaveInfo(currentGame));
		} else {
			upsertSave(toSaveInfo(currentGame));
		}
	}

	protected void onHintUsed(int cost) {
	}

	/**
	 * Must run after the constructor and before play, because it sets gameStore, the wallet, the
	 * listeners and every popup. Setup with global effect runs only when this view's appInfo is
	 * the same object as the current catalog app.
	 */
	public void initialize(SaveStore store, int screenId) {
		super.initScreen(screenId, !appInfo.isSpecialEdition());
		this.gameStore = store;
		AppInfo info = GameCatalog.getCurrentApp();
		AppInfo app = appInfo;
		if (app.hasLevels) {
			if (app == info) {
				// The shared wallet is initialized only by the view whose app is the current one;
				// other levelled views just fetch it.
				CurrencyWallet.init(settings, store);
			}
			this.coinCounter = CurrencyWallet.getInstance();
		}
		this.gameSet = CatalogSource.getSource(info.code);
		store.setListener(this);
		buildMenu();
		this.titleItem = findButton(StringIds.OPTIONS);
		if (info.canStartNew) {
			this.newGameItem = findButton(getNewGameLabelId());
			if (appInfo.hasLevels && info.hasNextGame) {
				this.nextItem = findButton(StringIds.NEXT_GAME);
				this.nextItem.setTouchable(false);
			}
		}
		if (hasUi) {
			this.gameView = new GameHud(this, getMenuPanel());
			this.gameView.setTitleText(settings.getSelectedFont());
			this.gameView.setCoinRowEnabled(!fastMode);
		}
		app = appInfo;
		if ((app.hasHints || app.hasLevels) && info == app) {
			store.attachIds(app.code, info.code, null, getSaveIds());
		}
		// Six-item game-over dialog. Item 5's caption is set later in showResult.
		this.gameOverDialog = new OptionPopup(this, 6, true, !info.isDemo, new MainDialogListener());
		this.gameOverDialog.setDismissable(true);
		if (!info.isDemo) {
			this.gameOverDialog.setHeaderResId(StringIds.GAME_OVER);
		}
		this.gameOverDialog.setItemValue(0, StringIds.NEXT_GAME);
		this.gameOverDialog.setItemValue(1, getNewGameLabelId());
		this.gameOverDialog.setItemValue(2, StringIds.INFO);
		this.gameOverDialog.setItemValue(3, StringIds.HIGH_SCORES);
		this.gameOverDialog.setItemValue(4, StringIds.SETTINGS);
		app = appInfo;
		if (app.hasLevels) {
			// An empty game set outside category 33 requests the catalog, resets the pack and
			// reloads the saved unlock state.
			if (app.categoryId != 33 && (gameSet.getItems() == null || gameSet.getItems().size() == 0)) {
				store.requestCatalog(appInfo.code, info.code);
				store.resetPack(appInfo.code, info.code);
				loadUnlockState(gameSet);
			}
			if (appInfo == info) {
				if (this.coinCounter != null) {
					// Listeners are added as wallet, analytics, then connection manager, and
					// messages reach them in that order.
					addListener(this.coinCounter);
				}
				AnalyticsTracker.init(settings, store);
				addListener(AnalyticsTracker.getInstance());
				ConnectionManager.init(settings, store);
				addListener(this.currencyWallet = ConnectionManager.getInstance());
			}
		}
		// Levelled apps get five items, covering the video, generic video and supporter options;
		// others get three.
		this.hintDialog = new OptionPopup(this, appInfo.hasLevels ? 5 : 3, false, false,
				new ConfirmHintListener());
		this.hintDialog.setItemValue(0, StringIds.YES);
		this.hintDialog.setItemValue(2, StringIds.NO);
		this.hintDialog.setItemVisible(1, false);
		this.hintDialog.showSelector(StringIds.DONT_ASK_AGAIN);
		this.hintDialog.setDismissable(true);
		this.hintDialog.setFooterText("shop/video_ad.png");
		if (appInfo.hasLevels) {
			// The info view's type depends on the category checks: quiz, US crossword, or a node
			// panel built from the catalog's root nodes.
			if (CategoryChecks.isQuiz(info.categoryId)) {
				this.infoView = new ShopMenu(this, settings, info.code);
			} else if (CategoryChecks.isUsCrossword(info.categoryId)) {
				this.infoView = new ShopPage(this, info.code);
			} else {
				ArrayList<TreeNode> nodes = TreeNode.rootsOf(CatalogSource.getSource(info.code));
				ShopPanel nodeScreen = new ShopPanel(this, "DisplayNodes", this, info.code);
				this.infoView = nodeScreen;
				nodeScreen.setItems(nodes);
			}
			this.overlay = VideoAdOffer.getInstance(this);
			// Category 33 views get no countdown, coin-warning or shop dialogs.
			if (info.categoryId != 33) {
				this.watchAdDialog = new CountdownDialog(this, this);
				this.errorDialog = new OptionPopup(this, 5, true, false, new HintListener());
				this.errorDialog.setItemValue(3, info.isDemo ? StringIds.UPGRADE : StringIds.GET_COINS);
				this.errorDialog.setItemValue(1, StringIds.STORE);
				this.statsDialog = new OptionPopup(this, 3, true, false, new ShopListener());
				this.statsDialog.setTitleResId(StringIds.GAME_OPTIONS);
				this.statsDialog.setItemValue(0, StringIds.LOAD_GAME);
				this.statsDialog.setItemValue(1, getNewGameLabelId());
				if (appInfo.hasLevels && info.hasNextGame && !gameSet.isLoaded()) {
					store.requestRatings(appInfo.code, GameCatalog.getCurrentApp().code, null, 0, 0.0);
				}
			}
		}
		if (appInfo.hasLevels && !AdRequestHelper.instance.getConfig().isConnected() && info == appInfo) {
			// Non-Android platforms report 5000 and Android reports -1.
			int delay = GlobalContext.platform.getPlatform() != Platform.ANDROID ? 5000 : -1;
			ConnectionManager.getInstance().reportStatus(delay);
		}
	}

	/**
	 * Ignored while the shared list is null; each entry is merged in id order.
	 */
	public void addSavedGames(SaveFileInfo[] saved) {
		if (savedGames != null) {
			for (SaveFileInfo sfi : saved) {
				upsertSave(sfi);
			}
		}
	}

	protected boolean isSpecialButton(int labelId) {
		return (labelId == StringIds.NEXT_GAME || labelId == StringIds.MORE_GAMES);
	}

	/**
	 * bonusTime is loaded from settings only while the static value is zero. The popup shows when
	 * no time is stored, the time is not positive, or it has passed; SpecialBonusListener then
	 * pays and moves the time ahead.
	 */
	public void showTimedBonus() {
		boolean unset = bonusTime == 0L && (bonusTime = settings.getBonusTime()) == 0L;
		if (unset || bonusTime <= 0L || System.currentTimeMillis() >= bonusTime) {
			if (awardDialog == null) {
				awardDialog = new OptionPopup(this, 1, false, false,
						new SpecialBonusListener());
				String title = String.format(GlobalContext.platform.getString(StringIds.SPECIAL_BONUS)
						+ "\n"
						+ GlobalContext.platform.getString(StringIds.BONUS_AMOUNT),
						Integer.valueOf(appInfo.rewardAmount));
				awardDialog.setTitle(title);
				awardDialog.setItemValue(0, StringIds.OK);
			}
			AdRequestHelper.instance.showOverlay(awardDialog);
		}
	}

	/**
	 * Only levelId is compared with the stored game id.
	 */
	public boolean isCurrentLevel(String packCode, int levelId) {
		return settings.getGameId() == levelId;
	}

	/**
	 * Auto-resume needs all of these: a stored game id, not app start, a needed refresh, logging
	 * off, no active game, a current game in premium builds, no suppression and not the old
	 * source. It then opens the newest matching save, restoring the stored game first if none is
	 * loaded. Otherwise the stored game is restored, or the view is rebuilt.
	 */
	protected void loadState(boolean keepGameMap, boolean startedApp) {
		StatusRecord cs = this.settings.getCurrentGame();
		int id = this.settings.getGameId();
		this.pendingState = this.settings.createStatusRecord(this.getActiveGame() != null);

		if (id != 0 && !startedApp && needsRefresh(cs)
				&& !AppState.isLoggingEnabled
				&& getActiveGame() == null
				&& (!GameCatalog.isPremium || currentGame != null)
				&& !suppressAutoLoad
				&& !settings.isOldGameSource()) {
			SaveFileInfo nextLevel = findLatestSave(pendingState);
			if (nextLevel != null) {
				if (id != 0 && currentGame == null) {
					resumeAndSave(cs);
				}
				this.gameStore.openSave(this.appInfo.code,
						nextLevel.packName, null, nextLevel.id, 0, false);
				return;
			}
			// No matching save was found, so flow continues as if the map were kept and ends in
			// restoreView.
			keepGameMap = true;
		}

		boolean hasPack = this.settings.getPackId() > 0;
		// The stored game is restored directly only when having a pack agrees with the old-source
		// flag.
		if (!keepGameMap && id != 0
				&& hasPack == this.settings.isOldGameSource()) {
			restoreGame(cs);
		} else {
			if (id != 0 && this.currentGame == null) {
				resumeAndSave(cs);
			}

			restoreView(id == 0);
		}
	}

	protected boolean isHintAction(int labelId) {
		return (labelId == StringIds.HINT || labelId == StringIds.BUY_HINT);
	}

	/**
	 * Builds labelled lines for number, name, game count, difficulty, language, country, rating
	 * and unlocked status. A rating of 0.456 shows "46%", and unlocked reflects the cell's
	 * visibility.
	 */
	protected StringBuilder buildGameInfo(ProductBase cell) {
		StringBuilder sb = new StringBuilder();

		Attempt.appendLabelInt(sb, StringIds.NUMBER, cell.getProductNumber(), false);
		String gameName;
		if (cell.getDisplayName().length() > 0) {
			gameName = cell.getDisplayName();
		} else {
			gameName = GlobalContext.platform.getString(StringIds.UNTITLED);
		}

		Attempt.appendLabelString(sb, StringIds.NAME, gameName, true);

		Attempt.appendLabelInt(sb, StringIds.GAMES, cell.getItemCount(), true);

		Attempt.appendLabelInt(sb, StringIds.DIFFICULTY, cell.getDifficulty(), true);

		Dictionary dict = AppContext.getInstance().getDictionary(
				cell.getLanguage());
		String langName = GlobalContext.platform.getString(dict.getNameResId());
		Attempt.appendLabelString(sb, StringIds.LANGUAGE, langName, true);

		Attempt.appendLabelString(sb, StringIds.COUNTRY, cell.getCountry(), true);

		String rating = Long.toString(Math.round(cell.getRating() * 100.0)) + "%";
		Attempt.appendLabelString(sb, StringIds.RATING, rating, true);

		String unlockFlag = GlobalContext.platform.getString(cell.isVisible() ? StringIds.YES
				: StringIds.NO);
		Attempt.appendLabelString(sb, StringIds.UNLOCKED, unlockFlag, true);

		return sb;
	}

	/**
	 * Hook used by addIfEligible; it allows every save by default.
	 */
	protected boolean isAllowed(StatusRecord prev, StatusRecord s) {
		return true;
	}

	/**
	 * Category 33 results for another pack go to the default screen; others load here.
	 */
	@Override
	public void onGameResult(SaveFileInfo sfi) {
		boolean bilingual = isForeignGame(GameCatalog.getCurrentApp(),
				sfi);
		if (bilingual) {
			((BaseGameView) AdRequestHelper.instance.getDefaultScreen()).onGameResult(sfi);
		} else {
			loadSavedGame(sfi);
		}
	}

	/**
	 * Changes one level's lock and saves the checksum set that matches the unlock flag.
	 */
	public void setLevelLock(int levelId, boolean unlock, String packCode) {
		CatalogSource.getSource(packCode).unlockSingle(levelId, unlock);
		persistSettings(unlock);
	}

	/**
	 * Only special editions check. The same number serves as the category to compare and as the
	 * app id to look up, and a mismatch switches the current app and logs and tracks the event.
	 */
	protected void checkActiveApp(int appIdTest) {
		if (appInfo.isSpecialEdition()) {
			AppInfo info = GameCatalog.getCurrentApp();
			if (info.categoryId != appIdTest) {
				AppInfo active = GameCatalog.getAppById(appIdTest);
				GameCatalog.setCurrentApp(active);
				System.out.printf(
						"ERROR: Active app expected: %s but was %s\n",
						active.code, info.code);
				String msg = String.format("Exp: %s, Was: %s", active.code,
						info.code);
				GlobalContext.platform.getPreferences().trackEvent(
						"wrong_active_app", msg);
			}
		}

	}

	public Attempt loadGame(StatusRecord handle) {
		// Overridden in sub-classes
		return null;
	}

	public StatusRecord createGame() {
		// Overridden in sub-classes
		return null;
	}

	/**
	 * Always moves forward. nextGame selects immediate mode, which shows the menu instead of
	 * searching through saves.
	 */
	public void replayLevel(boolean nextGame) {
		this.navigateGame(true, nextGame);
		checkExit();
	}

	/**
	 * Positions follow showResult's items: 0 next game, 1 new game, 2 info, 3 high scores, 4
	 * settings, 5 supporter, and -1 when dismissed.
	 */
	private class MainDialogListener implements OptionPopup.SelectListener {

		/**
		 * Screen an ad should return to on Swing; positions other than 2 to 4 map to this view.
		 */
		private BaseScreen screenFor(int pos) {
			BaseScreen target;
			switch (pos) {
			case 2:
				target = infoView;
				break;
			case 3:
				target = getHighScores(BaseGameView.this,
						currentGame.getLevelId());
				break;
			case 4:
				target = getOrCreateSettings(BaseGameView.this);
				break;
			default:
				target = BaseGameView.this;
			}
			return target;
		}

		@Override
		public void onSelect(int pos) {
			// The first supporter pick cancels the pending ad.
			if (pos == 5 && !supporterShown) {
				supporterShown = true;
				waitingForAd = false;
			}

			// On Swing, a pending ad is requested with its target screen, and positions 2 to 4
			// return early because they target another screen. Other platforms request the ad with
			// no target and continue.
			if (GlobalContext.platform.getPlatform() == Platform.SWING) {
				if (waitingForAd) {
					waitingForAd = false;
					BaseScreen target = screenFor(pos);
					GlobalContext.platform.getSettings().requestAd(
							target);
					if (target != BaseGameView.this) {
						return;
					}
				}
			} else if (waitingForAd) {
				waitingForAd = false;
				GlobalContext.platform.getSettings().requestAd(null);
			}

			AppInfo info = GameCatalog.getCurrentApp();
			if (pos == -1 && info.isDemo) {
				AdRequestHelper.instance.switchScreen(infoView);
			} else if (pos == 0) {
				replayLevel(true);
			} else if (pos == 1) {
				// Non-levelled apps request a delayed ad based on attempts minus mistakes;
				// levelled apps reset the game source instead.
				if (!appInfo.hasLevels) {
					int actAfter = currentGame == null ? 0 : currentGame
							.getAttempts() - currentGame.getMistakes();
					GlobalContext.platform.getSettings().requestAdWithDelay(
							BaseGameView.this, actAfter);
				} else {
					settings.setGameSource(false);
				}
				refreshState(true, false);
				if (AdRequestHelper.instance.getCurrentScreen() == BaseGameView.this) {
					AdRequestHelper.instance.invalidateScreen();
				}
			} else if (pos == 2) {
				if (info.isDemo) {
					onStartNewGame();
				} else {
					showMenu(BaseGameView.this);
				}
			} else if (pos == 3) {
				AdRequestHelper.instance.switchScreen(getHighScores(BaseGameView.this,
						currentGame.getLevelId()));
			} else if (pos == 4) {
				AdRequestHelper.instance.switchScreen(getOrCreateSettings(BaseGameView.this));
			} else if (pos == 5) {
				BecomeSupporter.show(info.isDemo ? infoView
						: BaseGameView.this);
			}
		}
	}

	/**
	 * Hint dialog positions: 0 confirm, 1 video tied to the hint, 2 decline, 3 generic video, 4
	 * supporter.
	 */
	private class ConfirmHintListener implements OptionPopup.SelectListener {
		@Override
		public void onSelect(int pos) {
			if (pos == 0) {
				// When hintDialog.isSpinning() is true, confirmation is switched off and the
				// choice is saved to settings.
				if (hintDialog.isSpinning()) {
					readOnly = false;
					settings.setDoNotConfirmHintUse(true);
				}
				onHintUsed(pendingHintCost);
				pendingHintCost = 0;
			} else if (pos == 1) {
				// Position 1 keeps pendingHintCost so onFullscreenChanged can apply the hint after
				// the video. The extra placement is used when the video pays more than the app's
				// reward, such as a bonusAmount of 15 against a reward of 10.
				String placement = bonusAmount > appInfo.rewardAmount ? "confirm_hint_extra" : "confirm_hint";
				showEarnPrompt(placement);
			} else if (pos == 2) {
				pendingHintCost = 0;
			} else if (pos == 3) {
				// This item is visible only when bonusAmount is 0, so the video pays the standard
				// reward and no hint.
				pendingHintCost = 0;
				showEarnPrompt("confirm_hint");
			} else if (pos == 4) {
				pendingHintCost = 0;
				BecomeSupporter.show(BaseGameView.this);
			}
		}
	}

	/**
	 * Coin-warning positions: 0 coin pack, 1 store, 2 video, 3 shop popup, 4 supporter.
	 */
	private class HintListener implements OptionPopup.SelectListener {

		@Override
		public void onSelect(int pos) {
			if (pos == 0) {
				coinCounter.openPack(BaseGameView.this);
			} else if (pos == 1) {
				showCoinShop(BaseGameView.this);
			} else if (pos == 2) {
				showEarnPrompt("not_enough_coins_for_hint");
			} else if (pos == 3) {
				AdRequestHelper.instance.closeOverlay();
				showShop();
			} else if (pos == 4) {
				BecomeSupporter.show(BaseGameView.this);
			}
		}

	}

	/**
	 * Shop positions: 0 load game, 1 new game, 2 earn coins by video.
	 */
	private class ShopListener implements OptionPopup.SelectListener {

		@Override
		public void onSelect(int pos) {
			if (pos == 1) {
				// Special category groups leave for the default screen instead of starting a game
				// here.
				if (CategoryChecks.isSpecialGroup(GameCatalog.getCurrentApp().categoryId)) {
					MainScreen screens = AdRequestHelper.instance;
					screens.switchScreen(screens.getDefaultScreen());
				} else {
					AdRequestHelper.instance.switchScreen(BaseGameView.this);
					settings.setGameSource(false);
					refreshState(true, false);
					if (AdRequestHelper.instance.getCurrentScreen() == BaseGameView.this) {
						AdRequestHelper.instance.invalidateScreen();
					}
				}
			} else if (pos == 0) {
				openGame(false, null, AdRequestHelper.instance.getCurrentScreen(), false, false);
			} else if (pos == 2) {
				showEarnPrompt("earn_currency");
			}
		}

	}

	/**
	 * Counts toward a 600000 ms award period while the view is resumed. pause banks the elapsed
	 * time and resume schedules the remainder, at least 5000 ms. After 420000 ms, resume schedules
	 * 180000; after 598000 ms, the 2000 remaining is raised to 5000.
	 */
	private class DailyTimer implements RetryCallback {
		long startedAt;
		int elapsedMs;
		Timer timer;

		void pause() {
			if (timer != null) {
				this.elapsedMs += (int) (System.currentTimeMillis() - startedAt);
				timer.cancel();
				timer = null;
			}
		}

		void resume() {
			if (timer == null) {
				int remaining = Math.max(600000 - this.elapsedMs, 5000);
				// Schedules the field's instance, which is this timer when called from
				// startDailyTimer because the field is assigned before resume.
				timer = GlobalContext.platform.scheduleTask(BaseGameView.this
						.dailyTimer, remaining, true);
				startedAt = System.currentTimeMillis();
			}
		}

		@Override
		public void onTick() {
			// While a modal is open the popup waits and retries in 20000 ms.
			if (AdRequestHelper.instance.isModalOpen()) {
				timer = GlobalContext.platform.scheduleTask(this, 20000, true);
				startedAt = System.currentTimeMillis();
				return;
			}

			boolean adReady = GlobalContext.platform.getSettings().isRewardedVideoReady();
			// Item 1 is the triple-by-video option and exists only when a video is ready.
			OptionPopup dlg = new OptionPopup(BaseGameView.this, adReady ? 2 : 1,
					false, false, new DailyAwardListener());

			String text1 = GlobalContext.platform.getString(StringIds.DAILY_AWARD);
			String text2 = String.format(GlobalContext.platform
					.getString(StringIds.DAILY_COINS), Integer.valueOf(appInfo.dailyLimit));
			String msg;
			if (appInfo.isSpecialEdition()) {
				String text3 = GlobalContext.platform.getString(StringIds.SPECIAL_EDITION_NOTE);
				msg = String.format("%s. %s. %s", text1, text2, text3);
			} else {
				msg = String.format("%s. %s", text1, text2);
			}

			dlg.setTitle(adReady ? msg + ". "
					+ GlobalContext.platform.getString(StringIds.TRIPLE_WITH_VIDEO) : msg);
			dlg.setItemValue(0, StringIds.OK);
			dlg.setFooterText("shop/video_ad.png");
			if (adReady) {
				dlg.setItemText(1, "x3 (|IM|)");
			}
			AdRequestHelper.instance.showOverlay(dlg);
		}

	}

	/**
	 * Refreshes the state on ticks 1 to 39 and cancels the task on tick 40, resetting the count.
	 */
	private class TickListener implements RetryCallback {

		@Override
		public void onTick() {
			if (++tapCount == 40) {
				delayedAction.cancel();
				tapCount = 0;
			} else {
				refreshState(true, false);
			}
		}

	}

	/**
	 * Clears the overlay and shows this view before confirmQuit, unless new games are disabled.
	 */
	public class NewGameListener implements ClickListener {

		@Override
		public void onClick(AbstractButton value) {
			AdRequestHelper.instance.setOverlay(null);
			AdRequestHelper.instance.switchScreen(BaseGameView.this);
			if (!newGameDisabled) {
				confirmQuit();
			}
		}

	}

	/**
	 * Moves forward in immediate mode, then clears the overlay.
	 */
	public class NextGameListener implements ClickListener {

		@Override
		public void onClick(AbstractButton value) {
			replayLevel(true);
			AdRequestHelper.instance.setOverlay(null);
		}

	}

	/**
	 * Clears the overlay only when it is the menu panel.
	 */
	public class LoadGameListener implements ClickListener {

		@Override
		public void onClick(AbstractButton value) {
			AdRequestHelper.instance.switchScreen(BaseGameView.this);
			openGame(false, null, BaseGameView.this, false, false);
			if (AdRequestHelper.instance.getOverlay() == getMenuPanel()) {
				AdRequestHelper.instance.setOverlay(null);
			}
		}

	}

	/**
	 * Pays the tier-scaled reward and blocks the bonus for 86400000 ms, one day.
	 */
	private class SpecialBonusListener implements OptionPopup.SelectListener {
		@Override
		public void onSelect(int pos) {
			int bonus = TierConfig.scaleCount(appInfo.rewardAmount, 104);
			coinCounter.earn(bonus, true, "S_BONUS", null, true, null);

			bonusTime = System.currentTimeMillis() + 86400000L;
			settings.setBonusTime(bonusTime);
		}
	}

	/**
	 * The next due time is one day minus 600000 ms. Since the 600000 ms countdown starts only
	 * after that time passes, the next popup comes no sooner than a day after this claim. Clearing
	 * dailyTimer lets startDailyTimer create a new one.
	 */
	private class DailyAwardListener implements OptionPopup.SelectListener {
		@Override
		public void onSelect(int value) {
			AdRequestHelper.instance.closeOverlay();
			int bonus = TierConfig.scaleCount(appInfo.dailyLimit, 103);
			dailyAwardTime = System.currentTimeMillis() + 86400000L - 600000L;
			settings.setDailyAwardTime(dailyAwardTime);
			int c = settings.getNumDailyAwards() + 1;
			settings.setNumDailyAwards(c);
			GlobalContext.platform.getPreferences().trackGameEvent(
					"num_daily_awards", Integer.toString(c));
			dailyTimer = null;
			// Choosing the video option while online defers payment to the video, which pays three
			// times the unscaled dailyLimit. Any other choice pays the tier-scaled amount now.
			if (value != 0 && GlobalContext.platform.checkConnection()) {
				tripleBonusPending = true;
				showEarnPrompt("triple_free_daily_coins");
			} else {
				coinCounter.earn(bonus, true, "P_BONUS", null, true,
						currentGame);
			}
		}
	}
}
