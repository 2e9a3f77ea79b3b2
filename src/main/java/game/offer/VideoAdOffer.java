/*
 * Singleton popup offering a reward for watching a video, shown no earlier than a next-offer time
 * stored in GameSettings. showIfEligible checks the skip conditions and that time, randomly sets
 * up a coin offer or a multiplier offer, then shows the popup as an overlay. onSelect closes the
 * overlay and pushes the next offer time ten days ahead. For the claim button it either applies
 * the coin ledger choice and opens a pack, or requests a rewarded video whose product id matches
 * the multiplier tier. onFullscreenChanged credits the scaled watch payout to the wallet.
 */
package game.offer;

import app.catalog.AppState;
import app.catalog.GameCatalog;
import app.core.FullscreenListener;
import app.core.GlobalContext;
import app.core.StringIds;
import app.economy.Attempt;
import app.economy.CurrencyWallet;
import app.economy.TierConfig;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.settings.GameSettings;
import app.shop.Ledger;

import ui.widgets.Component;

import java.util.Random;

// Popup offering a reward for watching a video ad
public class VideoAdOffer extends OptionPopup implements OptionPopup.SelectListener, FullscreenListener {
   /**
    * When true, showIfEligible ignores the next offer time.
    */
   private static boolean offerForced;
   private static VideoAdOffer instance;
   private CurrencyWallet inventory;
   private Random random;
   /**
    * 1 for a coin offer, 2 for a multiplier offer; onSelect reads it to pick the reward path.
    */
   private int itemType;
   private int itemChoice;
   private int itemLevel;
   /**
    * Multiplied reward set in setupMultiplierOffer and credited in onFullscreenChanged.
    */
   private int watchPayout;
   private GameSettings prefs;
   private BaseScreen shopScreen;
   private Attempt shopItem;

   // --- Singleton setup ---
   private VideoAdOffer(Component container) {
      super(container, 2, true, true, null);
      this.setListener(this);
      this.inventory = CurrencyWallet.getInstance();
      this.random = new Random();
      this.setItemValue(1, StringIds.secondOptionLabel);
      this.setFooterText("shop/video_ad.png");
      // Game context cast to GameSettings, where the next offer time persists between offers.
      this.prefs = (GameSettings) AdRequestHelper.instance.getGameContext();
      // The next offer time is the earliest, in milliseconds, at which an offer may show. On first use it
      // is set one hour ahead.
      if (this.prefs.getNextVideoOfferTime() == 0L) {
         this.prefs.setNextVideoOfferTime(System.currentTimeMillis() + 3600000L);
      }
      this.setNotifyOnDismiss(true);
   }

   public static VideoAdOffer getInstance(final Component container) {
      // Created lazily on first call; the container passed to later calls is not used.
      if (instance == null) {
         instance = new VideoAdOffer(container);
      }
      return instance;
   }

   // --- Helpers ---
   private int randomBucket() {
      // Weighted roll over 0 to 9: rolls 0 to 6 give 0 (70%), 7 and 8 give 1 (20%), and 9 gives 2
      // (10%).
      final int roll = this.random.nextInt(10);
      if (roll < 7) {
         return 0;
      }
      if (roll < 9) {
         return 1;
      }
      return 2;
   }

   private void setupCoinOffer() {
      this.itemType = 1;
      this.itemChoice = this.randomBucket();
      // Choice and level are rolled independently, so any pairing, such as choice 0 with level 2,
      // can occur.
      this.itemLevel = this.randomBucket();
      final String coinName = GlobalContext.platform.getString(Ledger.REWARD_NAMES[this.itemChoice]);
      final int itemValue = this.inventory.getLedgerValue(this.itemChoice, this.itemLevel);
      String message = GlobalContext.platform.getString(StringIds.coinOfferMessage);

      // Handle language-specific argument order (az, hi)
      if (GameCatalog.defaultLocale.equals("az") || GameCatalog.defaultLocale.equals("hi")) {
         // The count comes first and the name last, the reverse of the other branch, to match
         // these locales' format strings.
         message = String.format(message, Ledger.REWARD_COUNTS[this.itemChoice], itemValue, coinName);
      } else {
         message = String.format(message, coinName, itemValue, Ledger.REWARD_COUNTS[this.itemChoice]);
      }

      this.setTitle(message);

      // Button label with coin reward count
      String buttonText = itemValue + " " + GlobalContext.platform.getString(StringIds.rewardUnitLabel);
      this.setItemText(0, buttonText);
   }

   private void setupMultiplierOffer() {
      this.itemType = 2;
      this.itemLevel = this.randomBucket();
      float multiplier;
      // Levels 0, 1 and 2 multiply the base reward by 1.5, 2 and 3.
      if (this.itemLevel == 0) {
         multiplier = 1.5f;
      } else if (this.itemLevel == 1) {
         multiplier = 2.0f;
      } else {
         multiplier = 3.0f;
      }
      final int baseValue = GameCatalog.getSelectedApp().rewardAmount;
      // Rounded to the nearest integer: a base of 15 at level 0 gives 22.5, which becomes 23.
      this.watchPayout = Math.round(baseValue * multiplier);
      this.setTitle(String.format(GlobalContext.platform.getString(StringIds.multiplierOfferMessage), this.watchPayout, baseValue));

      // Button label with multiplied reward
      String buttonText = "+" + this.watchPayout + " " + GlobalContext.platform.getString(StringIds.rewardUnitLabel) + "(|IM|)";
      this.setItemText(0, buttonText);
   }

   // --- Core logic ---
   public void showIfEligible(BaseScreen screen, Attempt item) {
      // Skip for app 33, while a modal popup is open or when logging is enabled
      if (GameCatalog.getCurrentApp().categoryId == 33
              || AdRequestHelper.instance.isModalOpen()
              || AppState.isLoggingEnabled) {
         return;
      }

      // Only show if time has passed or an offer is forced
      if (System.currentTimeMillis() < this.prefs.getNextVideoOfferTime() && !offerForced) {
         return;
      }

      this.shopScreen = screen;
      this.shopItem = item;
      this.setHeaderText(GlobalContext.platform.getString(StringIds.offerHeader));

      // Even chance between the multiplier offer and the coin offer.
      if (this.random.nextInt(2) == 0) {
         setupMultiplierOffer();
      } else {
         setupCoinOffer();
      }

      // This instance is the popup's select listener, so the user's choice comes back through
      // onSelect.
      AdRequestHelper.instance.showOverlay(this);
   }

   // --- Callback: grants the watch payout ---
   @Override
   public void onFullscreenChanged(final boolean isFullscreen) {
      // The payout is passed through TierConfig.scaleCount with 105 before being credited under
      // the WATCH_AD label with the stored shop item.
      final int scaledPayout = TierConfig.scaleCount(this.watchPayout, 105);
      this.inventory.earn(scaledPayout, true, "WATCH_AD", null, true, this.shopItem);
   }

   // --- Callback: when user presses a button in popup ---
   @Override
   public void onSelect(int buttonIndex) {
      AdRequestHelper.instance.closeOverlay();

      // Push next eligible time 10 days ahead
      this.prefs.setNextVideoOfferTime(System.currentTimeMillis() + 864000000L);

      // Other buttons only close the overlay and push back the next offer time.
      if (buttonIndex == 0) { // Main claim button
         if (this.itemType == 1) {
            // Coin offer reward
            this.inventory.setLedgerValue(this.itemChoice, this.itemLevel);
            this.inventory.openPack(this.shopScreen);
         } else if (this.itemType == 2) {
            // Multiplier offer reward
            String productId = this.itemLevel == 0
                    ? "offer_of_day_0"
                    : (this.itemLevel == 1 ? "offer_of_day_1" : "offer_of_day_2");
            // This instance is passed as the listener, so the video's outcome returns through
            // onFullscreenChanged.
            GlobalContext.platform.getSettings().showRewardedVideo(this, productId);
         }
      }
   }
}
