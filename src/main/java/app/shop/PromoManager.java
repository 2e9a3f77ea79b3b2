/*
 * Builds the list of in-app promotions a player may be offered, then shows at most one per call to
 * tryShowPromo, spaced by promoIntervalMs unless the always_promote preference is set. The
 * constructor picks candidates from the platform, the selected app and GameCatalog.filtered.
 * tryShowPromo keeps only the candidates that are due and rotates through them with a stored
 * index, showing either a word-games panel or a three-choice dialog. The player's answer comes
 * back through onChoice, which records it on the chosen LaunchReminder and may drop it from the
 * list. The inner callback classes carry out each promotion's action.
 */
package app.shop;

import java.util.ArrayList;

import app.catalog.CategoryChecks;
import app.catalog.GameCatalog;
import app.catalog.AppInfo;
import app.catalog.StoreLinks;
import app.catalog.StoreType;
import app.core.GlobalContext;
import app.core.Platform;
import app.core.PromoAction;
import app.core.StringIds;
import app.screen.AdRequestHelper;
import app.screen.TitledInputScreen;
import app.settings.LaunchReminder;
import app.settings.PreferenceBase;
import app.settings.PreferenceManager;
import app.settings.PreferenceStore;
import app.settings.PromoCallback;
import app.settings.SettingsValue;
import app.screen.MainMenuScreen;
import game.offer.ChoiceListener;
import game.offer.PromoChoice;
import game.offer.PromoPanel;

public class PromoManager implements ChoiceListener {
	/**
	 * Minimum gap between promotions: 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
	 */
	public static int promoIntervalMs = 24 * 60 * 60 * 1000;
	private PreferenceStore prefs = PreferenceManager.getInstance().getDefaultPrefs();
	private LaunchReminder currentPromo;
	private boolean showWordGames;
	/**
	 * Candidate order matters, because the stored next_promo_to_show index walks the due subset of
	 * this list in this order.
	 */
	private ArrayList<LaunchReminder> promos = new ArrayList<>();
	private boolean alwaysPromote;
	private long lastPromoTime;
	/**
	 * Kept so that tryShowPromo can drop these two purchase promotions if GameCatalog.filtered is
	 * false when it runs.
	 */
	private LaunchReminder removeAdsPromo;
	private LaunchReminder supporterPromo;

	public PromoManager() {
		Platform platform;
		platform = GlobalContext.platform.getPlatform();
		// On the web platform no promotions are built, so the list stays empty and tryShowPromo
		// never finds one to show.
		if (platform == Platform.WEB)
			return;
		String s = PreferenceBase.getDefaultText();
		alwaysPromote = prefs.getBoolean(s + "always_promote", false);
		lastPromoTime = prefs.getLong(s + "last_promote_time", 0);
		// The word-games promotion is not gated by shouldShowReminder here; tryShowPromo governs
		// its first showing through lastPromoTime.
		if (alwaysPromote 
				|| (!GameCatalog.getSelectedApp().isSpecialEdition() && GameCatalog.getSelectedApp().categoryId != GameCatalog.APP_CROSSWORD_HELP))
			promos.add(
					new LaunchReminder("download_word_games", "promote", "word_games_promo",  0, 0, new FollowUrlAction(), prefs));
		if (alwaysPromote || LaunchReminder.shouldShowReminder("Rate", prefs)) {
			promos.add(new LaunchReminder("Rate", "promote", "rate_app", StringIds.rateAppPromo, 0, new RateAppAction(), prefs));
		}
		if (GameCatalog.filtered) {
			if (alwaysPromote || LaunchReminder.shouldShowReminder("remove_ads", prefs)) {
				removeAdsPromo = new LaunchReminder("remove_ads", "promote", "remove_ads", StringIds.removeAdsPromo, 0, new PurchaseAction(), prefs);
				promos.add(removeAdsPromo);
			}
			if (CategoryChecks.isKnownCategory(GameCatalog.getSelectedApp().categoryId) &&
					(alwaysPromote || LaunchReminder.shouldShowReminder("try_bitmap_background", prefs))) {
				// The bitmap-background suggestion is skipped when the stored grid background
				// already names a .jpg image.
				if (!prefs.getString("preferences.gridBackgroundColor", "").endsWith(".jpg"))
					promos.add(new LaunchReminder("try_bitmap_background", "promote", "try_bitmap_background", StringIds.bitmapBackgroundPromo, StringIds.bitmapBackgroundPromoDetails, new BitmapBackgroundAction(), prefs));
			}
			if (alwaysPromote || LaunchReminder.shouldShowReminder("Share", prefs)) {
				promos.add(new LaunchReminder("Share", "promote", "share", StringIds.sharePromo, 0, new ShareAction(), prefs));
			}
			if (alwaysPromote || LaunchReminder.shouldShowReminder("become_supporter", prefs)) {
				supporterPromo = new LaunchReminder("become_supporter", "promote", "become_supporter", StringIds.becomeSupporterPromo, 0, new PurchaseAction(), prefs);
				promos.add(supporterPromo);
			}
		} else {
			if (alwaysPromote || LaunchReminder.shouldShowReminder("Share", prefs)) {
				promos.add(new LaunchReminder("Share", "promote", "share", StringIds.sharePromo, 0, new ShareAction(), prefs));
			}
		}
		// The products promotion is skipped when the selected app is the all-apps entry.
		if (GameCatalog.getSelectedApp().categoryId != GameCatalog.APP_ALL_APPS && (alwaysPromote || LaunchReminder.shouldShowReminder("Products", prefs))) {
			promos.add(new LaunchReminder("Products", "promote", "show_products", StringIds.showProductsPromo, 0, new ProductsAction(), prefs));
		}
	}

	private void showCurrentPromo() {
		if (currentPromo.getTitle() == "word_games_promo") {
			// Set here and read later by FollowUrlAction, which uses it to pick which app's store
			// link to open.
			showWordGames = GlobalContext.platform.getPlatform() != Platform.ANDROID 
					&& GameCatalog.getLocalizedTitle(GameCatalog.defaultLocale) != null;
			PromoPanel panel = new PromoPanel(AdRequestHelper.instance.getCurrentScreen(), showWordGames, this, true);
			AdRequestHelper.instance.showOverlayMode(panel, 1);
		} else {
			String message = currentPromo.getMessage();
	        String yes = GlobalContext.platform.getString(StringIds.promoYesButton);
	        String second = GlobalContext.platform.getString(StringIds.promoSecondButton);
	        String no = GlobalContext.platform.getString(StringIds.promoNoButton);
			// Buttons are passed as yes, no, then second; the second button reaches onChoice as
			// THIRD.
			AdRequestHelper.instance.showThreeChoiceDialog(message, null, yes, no, second, false, this);
		}
	}

	/** @see ChoiceListener#onChoice(PromoChoice) */
	@Override
	public void onChoice(PromoChoice choice) {
		switch (choice) {
		case YES:
			// Accepted and declined promotions leave the list so they are not offered again in
			// this session; a postponed one stays.
			currentPromo.rateNow(prefs);			
			promos.remove(currentPromo);
			break;
		case NO:
			currentPromo.dismiss(prefs);
			promos.remove(currentPromo);
			break;
		case THIRD:
			currentPromo.postpone(prefs);
			// tryShowPromo has already advanced the stored index, so resetting it to 0 makes the
			// next round start again from the first due promotion.
			prefs.putInt(PreferenceBase.defaultText + "next_promo_to_show", 0);
			break;
		}
	}

	public boolean tryShowPromo(boolean canDisplayWordGames) {
		if (!alwaysPromote) {
			long t = System.currentTimeMillis();
			// With the default interval, a call made 23 hours after the last promotion returns
			// false without touching any state.
			if (t - lastPromoTime < promoIntervalMs)
				return false;
		}
		if (!GameCatalog.filtered) {
			promos.remove(supporterPromo);
			promos.remove(removeAdsPromo);
		}
		ArrayList<LaunchReminder> ads = new ArrayList<>();
		for (LaunchReminder ad: promos) {
			// The word-games promotion bypasses isDue only for a player who has never been shown a
			// promotion (lastPromoTime 0), and only when the caller allows it.
			if (ad.getTitle() == "word_games_promo" && lastPromoTime == 0 && canDisplayWordGames) {
				ads.add(ad);
			} else if (alwaysPromote ||  ad.isDue(prefs)) {
				ads.add(ad);
			}
		}
		if (ads.size() == 0)
			return false;
		int index = prefs.getInt(PreferenceBase.defaultText + "next_promo_to_show", 0);
		// The index wraps when the due list has shrunk, e.g. a stored 3 with two due promotions
		// selects the first.
		if (index >= ads.size())
			index = 0;
		currentPromo = ads.get(index);
		// Time and next index are saved before anything is shown, so the interval and the rotation
		// advance even if the player ignores the dialog.
		lastPromoTime = System.currentTimeMillis();
		prefs.putLong(PreferenceBase.defaultText + "last_promote_time", lastPromoTime);
		prefs.putInt(PreferenceBase.defaultText + "next_promo_to_show", index + 1);
		// Where the platform cannot rate in-app, the rate promotion skips the dialog and sends the
		// rate message straight away.
		if (currentPromo.getTitle() == "rate_app" && !GlobalContext.platform.canRateApp()) {
			GlobalContext.platform.sendMessage(AdRequestHelper.instance.getPayload(), PromoAction.RATE_APP, null);
		} else
			showCurrentPromo();
		return true;
	}

	public class RateAppAction implements PromoCallback {
		@Override
		public void run() {
			GlobalContext.platform.sendMessage(AdRequestHelper.instance.getPayload(), PromoAction.RATE_APP, null);
		}
	}

	public class BitmapBackgroundAction implements PromoCallback {
		@Override
		public void run() {
			// The settings opener is the main menu when it is showing, otherwise the tutorial
			// layer.
			MainMenuScreen nav;
			if (AdRequestHelper.instance.getCurrentScreen() instanceof MainMenuScreen)
				nav = (MainMenuScreen)AdRequestHelper.instance.getCurrentScreen();
			else
				nav = AdRequestHelper.instance.getTutorialLayer();			
			SettingsValue settingsItem = nav.createOptions();

			if (settingsItem != null) {
				SettingsListView.openSettingsList(settingsItem, nav);
			}
		}
	}

	public class ShareAction implements PromoCallback {
		@Override
		public void run() {
			GlobalContext.platform.sendMessage(AdRequestHelper.instance.getPayload(), PromoAction.SHARE_SCREEN, null);
		}		
	}

	public class ProductsAction implements PromoCallback {
		@Override
		public void run() {
			// Opens the product list from the current screen and makes it the active screen.
			TitledInputScreen list = AppStoreList.openAppsWindow(AdRequestHelper.instance.getCurrentScreen());
			AdRequestHelper.instance.switchScreen(list);
		}		
	}

	public class PurchaseAction implements PromoCallback {

		public void run() {
			// Shared by the remove-ads and supporter promotions; both open the same supporter
			// screen.
			BecomeSupporter.show(AdRequestHelper.instance.getCurrentScreen());
		}		
	}

	public class FollowUrlAction implements PromoCallback {
		@Override
		public void run() {
			// The app id depends on showWordGames, which showCurrentPromo set for the last
			// word-games promotion shown.
			AppInfo app = GameCatalog.getAppById(showWordGames ? 27 : 33);
			StoreType store = GameCatalog.loadState;
			String url = app.getStoreLinkForCurrent(store, true);
			// With no store link for the current store, the action does nothing.
			if (url != null) {
				String link = StoreLinks.buildStoreUrl(store, false, url);
				System.out.println("Following URL: " + link);
				GlobalContext.platform.sendMessage(AdRequestHelper.instance.getPayload(), PromoAction.FOLLOW_URL, new String[] {link});
			}
		}
	}


}
