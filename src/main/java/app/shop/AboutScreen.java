/*
 * Builds an information screen with a header (back image and title), two groups of tappable
 * entries and an info text label. The first group holds app actions (feedback, rating, sharing)
 * and the second holds outside links (more apps, website, two policy pages, a store page).
 * createPanes picks which entries appear from the platform, store type and selected app's
 * category, then lays them out twice: as single columns in the portrait pane and as two-column
 * rows in the landscape pane. onResumed and the back handling depend on fields that createPanes
 * sets, so createPanes must run first; the nested listener classes perform each entry's action.
 */
package app.shop;

import app.catalog.AppInfo;
import app.catalog.GameCatalog;
import app.catalog.LanguageManager;
import app.catalog.StoreCodes;
import app.catalog.StoreLinks;
import app.catalog.StoreType;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.Platform;
import app.core.PromoAction;
import app.core.ScreenMetrics;
import app.core.StringIds;
import app.layout.FlexLayout;
import app.layout.LayoutPanel;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.screen.MainScreen;
import app.screen.OrientedScreen;
import app.screen.PolicyScreen;
import app.screen.TitledInputScreen;
import game.offer.ChoiceListener;
import game.offer.PromoChoice;
import app.graphics.Color;
import app.graphics.FontStyle;
import app.graphics.Key;
import ui.widgets.AbstractButton;
import ui.widgets.BasicPanel;
import ui.widgets.Button;
import ui.widgets.ClickListener;
import ui.widgets.CornerStyle;
import ui.widgets.ImageLabel;
import ui.widgets.InfoLabel;
import ui.widgets.StyledLabel;

import java.util.ArrayList;

public class AboutScreen extends OrientedScreen {
   /**
    * Screen the header's back image returns to; handleKey does not use it and goes to the main
    * screen's default screen instead.
    */
   private BaseScreen previousScreen;
   /**
    * Assigned in createPanes; onResumed uses it without a null check, so a resume before
    * createPanes would throw a NullPointerException.
    */
   private InfoLabel applicationInfo;
   /**
    * The rate entry's button in the portrait layout, kept so onResumed can relabel it; stays null
    * when no rate entry is built.
    */
   private Button featureButton;
   /**
    * Pixel width from toPixelsX(60), given as the item width hint to every FlexLayout; it must be
    * set before the first createFlexLayout call.
    */
   private int relativeSize;
   /**
    * Fixed height of the info label in the portrait pane: 80 on tablets, 60 otherwise.
    */
   private int largeScreenTopBarSize;
   /**
    * Portrait top panel height, used for the header, the links title and the back image in both
    * panes.
    */
   private int smallScreenTopBarSize;
   /**
    * Fixed height of the info label in the landscape pane: 80 on tablets, 45 otherwise.
    */
   private int smallScreenLabelSize;

   public AboutScreen(String name, BaseScreen previous) {
      super(name);
      this.previousScreen = previous;
   }

   // Copies count entries starting at start into the target lists, optionally padding with an empty entry.
   private void fillItems(int start, int count, ArrayList<Object> labels, ArrayList<String> icons, ArrayList<ClickListener> listeners, ArrayList<Object> targetLabels, ArrayList<String> targetIcons, ArrayList<ClickListener> targetListeners, boolean padWithEmpty) {
      // The three source lists are parallel, so one index reads matching label, icon and listener;
      // start + count must not exceed their size, and a count of zero copies nothing.
      for(int offset = 0; offset < count; ++offset) {
         int index = start + offset;
         targetLabels.add(labels.get(index));
         targetIcons.add(icons.get(index));
         targetListeners.add(listeners.get(index));
      }

      // Keeps the right column as tall as the left when the split is uneven: 3 entries give left 2
      // and right 1 plus this blank row, so both columns have 2 rows.
      if (padWithEmpty) {
         targetLabels.add("");
         targetIcons.add(null);
         targetListeners.add(null);
      }

   }

   /**
    * Every layout on the screen is built here, so all share vertical stacking, modern corners,
    * dividers, enabled items and the width hint from relativeSize.
    */
   private FlexLayout createFlexLayout(ArrayList<Object> labels, ArrayList<String> icons, ArrayList<ClickListener> listeners) {
      FlexLayout layout = new FlexLayout(this, labels, icons, listeners);
      layout.setVertical(true);
      layout.setStyle(CornerStyle.MODERN);
      layout.setDividerEnabled(true);
      layout.setItemsEnabled(true);
      layout.setItemWidthHint(this.relativeSize);
      return layout;
   }

   /**
    * Gives the text used in the title and the rate entry: the arrow crossword category reads a
    * catalog title, and every other category reads the app name.
    */
   private String getFeatureString(AppInfo app) {
      boolean usesCatalogEntry;
      if (app.categoryId == GameCatalog.APP_ARROW_CROSSWORD) {
         usesCatalogEntry = true;
      } else {
         usesCatalogEntry = false;
      }

      String label;
      if (usesCatalogEntry) {
         // title of the catalog entry with id 33
         label = GlobalContext.platform.getString(GameCatalog.positionOfId(33) * 2 + 2);
      } else {
         label = GlobalContext.platform.getString(StringIds.appName);
         // An unfiltered catalog marks the name, so a name of "Quiz" becomes "Quiz +".
         if (!GameCatalog.filtered) {
            label = label + " +";
         }
      }

      return label;
   }

  @Override
  public void onResumed() {
      // Rebuilds the same text as setInfoText: two sentences each ended by a period, plus the
      // extra sentence on anything but a small phone.
      this.applicationInfo.setText((GlobalContext.platform.getScreenMetrics().screenType != ScreenMetrics.ScreenType.SMALL_PHONE ? GlobalContext.platform.getString(StringIds.infoFirstSentence) + ". " + GlobalContext.platform.getString(StringIds.infoSecondSentence) + "." + " " + GlobalContext.platform.getString(StringIds.infoExtraSentence) : GlobalContext.platform.getString(StringIds.infoFirstSentence) + ". " + GlobalContext.platform.getString(StringIds.infoSecondSentence) + "."));
      // Null when createPanes added no rate entry, in which case there is nothing to relabel.
      if (this.featureButton != null) {
          String s = this.getFeatureString(GameCatalog.getSelectedApp());
          String s1 = GlobalContext.platform.getString(StringIds.rateApp) + " " + s;
          this.featureButton.setText(s1);
      }
  }

  @Override
  public boolean handleKey(Key key) {
      // Only BACK is consumed; other keys return false so they stay unhandled here.
      if (key != Key.BACK) {
          return false;
      }
      MainScreen mainScreen = AdRequestHelper.instance;
      mainScreen.switchScreen(mainScreen.getDefaultScreen());
      return true;
  }

  @Override
  public void createPanes() {
      // Runs first, ahead of the use of portraitPane and landscapePane below.
      super.createPanes();
      AppInfo appInfo = GameCatalog.getSelectedApp();
      String featureString = this.getFeatureString(appInfo);
      String version = GameCatalog.getSelectedApp().version;
      Platform platform = GlobalContext.platform.getPlatform();
      ScreenMetrics screenMetrics = GlobalContext.platform.getScreenMetrics();
      // These sizes must be set before any createFlexLayout call, which reads relativeSize.
      this.relativeSize = screenMetrics.toPixelsX(60);
      this.smallScreenTopBarSize = screenMetrics.getTopPanelHeightPortrait();
      this.largeScreenTopBarSize = screenMetrics.isTablet() ? 80 : 60;
      this.smallScreenLabelSize = screenMetrics.isTablet() ? 80 : 45;
      // Labels are untyped because they mix string id values, such as the feedback entry's, with
      // text that is already resolved.
      ArrayList appLabels = new ArrayList<>();
      ArrayList<String> appIcons = new ArrayList<>();
      ArrayList<ClickListener> appListeners = new ArrayList<>();
      // Feedback appears on Android, iOS and Swing, except on small phones when the catalog is
      // filtered.
      if ((platform == Platform.ANDROID || platform == Platform.IOS || platform == Platform.SWING) && (!GameCatalog.filtered || GlobalContext.platform.getScreenMetrics().screenType != ScreenMetrics.ScreenType.SMALL_PHONE)) {
          appLabels.add(StringIds.feedback);
          appIcons.add("base/feedback.png");
          appListeners.add(new FeedbackAction());
      }
      int ratingPosition = -1;
      // Rating needs the same platforms and a store type other than OTHER.
      if ((platform == Platform.ANDROID || platform == Platform.IOS || platform == Platform.SWING) && GameCatalog.loadState != StoreType.OTHER) {
          ratingPosition = appLabels.size();
          appLabels.add(GlobalContext.platform.getString(StringIds.rateApp) + " " + featureString);
          appIcons.add("base/rating.png");
          appListeners.add(new RateAction());
      }
      // Sharing is offered only for the quiz and all-apps categories.
      if (appInfo.categoryId == GameCatalog.APP_QUIZ || appInfo.categoryId == GameCatalog.APP_ALL_APPS) {
          appLabels.add("Share");
          appIcons.add("base/share.png");
          appListeners.add(new ShareAction());
      }
      FlexLayout appLayout = this.createFlexLayout(appLabels, appIcons, appListeners);
      if (ratingPosition != -1) {
          // ratingPosition was taken before the rate entry was added, so it is that entry's index.
          // This holds only if the layout keeps its items in label order. featureButton stays null
          // when no rate entry exists, and onResumed checks for that.
          this.featureButton = appLayout.getAllItems()[ratingPosition];
      }
      ArrayList<Object> linkLabels = new ArrayList<>();
      ArrayList<String> linkIcons = new ArrayList<>();
      ArrayList<ClickListener> linkListeners = new ArrayList<>();
      // The more-apps entry is hidden for store type OTHER and when the all-apps category itself
      // is selected.
      if (GameCatalog.loadState != StoreType.OTHER && appInfo.categoryId != GameCatalog.APP_ALL_APPS) {
          linkLabels.add(StringIds.downloadApps);
          linkIcons.add("base/download_havos.png");
          linkListeners.add(new OpenNextScreenAction());
      }
      if (platform != Platform.WEB) {
          linkLabels.add("Examplesoft Website");
          linkIcons.add("base/havos.png");
          linkListeners.add(new OpenWebsiteAction());
      }
      // Both policy entries are always added, so linkCount is at least 2 and totalCount can never
      // be zero in the divisions below.
      linkLabels.add(GlobalContext.platform.getString(StringIds.policyLabel));
      linkIcons.add("base/havos.png");
      linkListeners.add(new OpenListAction(false));
      linkLabels.add(GlobalContext.platform.getString(StringIds.secondPolicyLabel));
      linkIcons.add("base/havos.png");
      linkListeners.add(new OpenListAction(true));
      // Store type GOOGLE wins regardless of platform; otherwise iOS and Swing get the app store
      // entry. OpenStoreAction launches a page only on Android and iOS.
      if (GameCatalog.loadState == StoreType.GOOGLE) {
          linkLabels.add("Google Play (Examplesoft Apps)");
          linkIcons.add("android/google_play.png");
          linkListeners.add(new OpenStoreAction());
      } else if (platform == Platform.IOS || platform == Platform.SWING) {
          linkLabels.add("App Store (Examplesoft)");
          linkIcons.add("apple/apple_appstore.png");
          linkListeners.add(new OpenStoreAction());
      }
      FlexLayout linksLayout = this.createFlexLayout(linkLabels, linkIcons, linkListeners);
      int appCount = appLabels.size();
      int linkCount = linkLabels.size();
      int totalCount = appCount + linkCount;
      // One colour shared by the back image, title, links title and info label.
      Color color = GlobalContext.platform.createColor(255, 233, 240, 31);
      LayoutPanel headerPanel = new LayoutPanel(this, false);
      ImageLabel imageLabel = new ImageLabel(headerPanel, "base/back.png");
      imageLabel.setBackgroundColor(color);
      // Returns to the screen given to the constructor, unlike the BACK key.
      imageLabel.setListener(new ClickListener(){

          @Override
          public void onClick(AbstractButton abstractButton) {
              AdRequestHelper.instance.switchScreen(AboutScreen.this.previousScreen);
          }
      });
      // A feature string "Quiz +" with version "3.1" gives the title "Quiz + V3.1".
      StyledLabel titleLabel = new StyledLabel(headerPanel, featureString + " V" + version);
      titleLabel.setBackgroundColor(color);
      titleLabel.setFont(FontStyle.BOLD);
      titleLabel.setAutoFit(true);
      headerPanel.addChild(imageLabel, this.smallScreenTopBarSize, 2);
      headerPanel.addChild(titleLabel, 100, 1);
      StyledLabel linksTitle = new StyledLabel(this, "Examplesoft Links");
      linksTitle.setBackgroundColor(color);
      linksTitle.setFont(FontStyle.BOLD);
      this.applicationInfo = new InfoLabel(this);
      this.applicationInfo.setBackgroundColor(color);
      // Sets the first text; onResumed replaces it on every later resume.
      this.setInfoText(screenMetrics);
      this.portraitPane.setBackgroundColor(ColorPalette.colorWhite);
      this.portraitPane.addChild(headerPanel, this.smallScreenTopBarSize, 2);
      // Integer shares of the entry count: 2 app entries and 4 links give 2*100/6 = 33 and 4*100/6
      // = 66.
      this.portraitPane.addChild(appLayout, appCount * 100 / totalCount, 1);
      this.portraitPane.addChild(linksTitle, this.smallScreenTopBarSize, 2);
      this.portraitPane.addChild(this.applicationInfo, this.largeScreenTopBarSize, 2);
      this.portraitPane.addChild(linksLayout, linkCount * 100 / totalCount, 1);
      ArrayList<Object> leftAppLabels = new ArrayList<>();
      ArrayList<String> leftAppIcons = new ArrayList<>();
      ArrayList<ClickListener> leftAppListeners = new ArrayList<>();
      ArrayList<Object> rightAppLabels = new ArrayList<>();
      ArrayList<String> rightAppIcons = new ArrayList<>();
      ArrayList<ClickListener> rightAppListeners = new ArrayList<>();
      // The left column gets the rounded-up half: 3 app entries give left 2 and right 1, and 0
      // entries give two empty columns with no padding.
      double appCountValue = appCount;
      Double.isNaN(appCountValue);
      int leftButtonCount = (int)Math.ceil(0.5D * appCountValue);
      int rightButtonCount = appCount - leftButtonCount;
      this.fillItems(0, leftButtonCount, appLabels, appIcons, appListeners, leftAppLabels, leftAppIcons, leftAppListeners, false);
      // Pads only when the count is odd, which is the only case where the right column is shorter.
      this.fillItems(leftButtonCount, rightButtonCount, appLabels, appIcons, appListeners, rightAppLabels, rightAppIcons, rightAppListeners, rightButtonCount < leftButtonCount);
      FlexLayout leftAppLayout = this.createFlexLayout(leftAppLabels, leftAppIcons, leftAppListeners);
      FlexLayout rightAppLayout = this.createFlexLayout(rightAppLabels, rightAppIcons, rightAppListeners);
      BasicPanel appDivider = new BasicPanel(this);
      appDivider.setBackgroundColor(ColorPalette.colorBlack);
      LayoutPanel appRow = new LayoutPanel(this, false);
      // The two columns split the row evenly around a thin divider.
      appRow.addChild(leftAppLayout, 50, 1);
      appRow.addChild(appDivider, 1, 2);
      appRow.addChild(rightAppLayout, 50, 1);
      ArrayList<Object> leftLinkLabels = new ArrayList<>();
      ArrayList<String> leftLinkIcons = new ArrayList<>();
      ArrayList<ClickListener> leftLinkListeners = new ArrayList<>();
      ArrayList<Object> rightLinkLabels = new ArrayList<>();
      ArrayList<String> rightLinkIcons = new ArrayList<>();
      ArrayList<ClickListener> rightLinkListeners = new ArrayList<>();
      double linkCountValue = linkCount;
      Double.isNaN(linkCountValue);
      // Same split for links: 5 links give left 3 and right 2.
      int leftLinkCount = (int)Math.ceil(0.5D * linkCountValue);
      int rightLinkCount = linkCount - leftLinkCount;
      this.fillItems(0, leftLinkCount, linkLabels, linkIcons, linkListeners, leftLinkLabels, leftLinkIcons, leftLinkListeners, false);
      this.fillItems(leftLinkCount, rightLinkCount, linkLabels, linkIcons, linkListeners, rightLinkLabels, rightLinkIcons, rightLinkListeners, rightLinkCount < leftLinkCount);
      FlexLayout leftLinkLayout = this.createFlexLayout(leftLinkLabels, leftLinkIcons, leftLinkListeners);
      FlexLayout rightLinkLayout = this.createFlexLayout(rightLinkLabels, rightLinkIcons, rightLinkListeners);
      BasicPanel linkDivider = new BasicPanel(this);
      linkDivider.setBackgroundColor(ColorPalette.colorBlack);
      LayoutPanel linkRow = new LayoutPanel(this, false);
      linkRow.addChild(leftLinkLayout, 50, 1);
      linkRow.addChild(linkDivider, 1, 2);
      linkRow.addChild(rightLinkLayout, 50, 1);
      this.landscapePane.setBackgroundColor(ColorPalette.colorWhite);
      this.landscapePane.addChild(headerPanel, this.smallScreenTopBarSize, 2);
      // Landscape shares use the left column's count, which is the row count: 3 apps and 5 links
      // (total 8) give 2*100/8 = 25 for apps and 3*100/8 = 37 for links.
      this.landscapePane.addChild(appRow, leftButtonCount * 100 / totalCount, 1);
      this.landscapePane.addChild(linksTitle, this.smallScreenTopBarSize, 2);
      // The info label is shorter in landscape, using smallScreenLabelSize instead of the portrait
      // height.
      this.landscapePane.addChild(this.applicationInfo, this.smallScreenLabelSize, 2);
      this.landscapePane.addChild(linkRow, leftLinkCount * 100 / totalCount, 1);
    }

   /**
    * Same text that onResumed builds; called once from createPanes after applicationInfo exists.
    */
   private void setInfoText(ScreenMetrics metrics) {
      String text = GlobalContext.platform.getString(StringIds.infoFirstSentence) + ". " + GlobalContext.platform.getString(StringIds.infoSecondSentence) + ".";
      if (metrics.screenType != ScreenMetrics.ScreenType.SMALL_PHONE) {
         text = text + " " + GlobalContext.platform.getString(StringIds.infoExtraSentence);
      }

      this.applicationInfo.setText(text);
   }

   /**
    * Asks for confirmation first; nothing is sent unless the user picks YES.
    */
   public class FeedbackAction implements ClickListener {
      @Override
      public void onClick(AbstractButton button) {
         AdRequestHelper.instance.showConfirmDialog(GlobalContext.platform.getString(StringIds.feedbackConfirm), new ChoiceListener() {
            @Override
            public void onChoice(PromoChoice choice) {
               if (choice == PromoChoice.YES) {
                  // Recipient plus subject; the subject holds the app name, store code, app code,
                  // language_country and version, opening with " (" when filtered and " + ("
                  // otherwise.
                  String[] mailData = new String[]{"developer@examplesoft.example", "Feedback on Application " + GlobalContext.platform.getString(StringIds.appName) + (GameCatalog.filtered ? " (" : " + (") + StoreCodes.codeFor(GameCatalog.loadState) + "/" + GameCatalog.getSelectedApp().code + "/" + LanguageManager.getInstance().getCurrentLanguage() + "_" + GlobalContext.platform.getCountryCode() + ")" + " V" + GameCatalog.getSelectedApp().version};
                  GlobalContext.platform.getPreferences().trackEvent("intent", "send_feedback");
                  // A false result from sendMessage means the message could not be sent, so a
                  // notice is shown instead.
                  if (!GlobalContext.platform.sendMessage(AdRequestHelper.instance.getPayload(), PromoAction.E_MAIL, mailData)) {
                     AdRequestHelper.instance.showNotice(GlobalContext.platform.getString(StringIds.emailUnavailable));
                  }
               }

            }
         });
      }
   }

   /**
    * The flag chooses the policy page: false for the first policy entry, true for the second.
    */
   public class OpenListAction implements ClickListener {
      boolean flag;

      public OpenListAction(boolean flag) {
         this.flag = flag;
      }

      @Override
      public void onClick(AbstractButton button) {
         PolicyScreen.showPolicy(AboutScreen.this, this.flag);
      }
   }

   /**
    * Builds the apps list with this screen as its parent, then switches to it.
    */
   public class OpenNextScreenAction implements ClickListener {
      @Override
      public void onClick(AbstractButton button) {
         BaseScreen appsScreen = AppStoreList.openAppsWindow(AboutScreen.this);
         AdRequestHelper.instance.switchScreen(appsScreen);
      }
   }

   /**
    * Opens the developer's store page on Android or iOS; clicks on any other platform do nothing.
    */
   public class OpenStoreAction implements ClickListener {
      @Override
      public void onClick(AbstractButton button) {
         Platform platform = GlobalContext.platform.getPlatform();
         if (platform == Platform.ANDROID) {
            StoreLinks.launchFollowUrl("https://play.google.com/store/apps/developer?id=Examplesoft", "app_store_havos_info");
         } else if (platform == Platform.IOS) {
            StoreLinks.launchFollowUrl("http://appstore.com/examplesoft", "app_store_havos_info");
         }

      }
   }

   /**
    * Opens the website entry's page; this entry is only built on platforms other than WEB.
    */
   public class OpenWebsiteAction implements ClickListener {
      @Override
      public void onClick(AbstractButton button) {
         StoreLinks.launchFollowUrl("http://examplesoft.example", "havos_web_site");
      }
   }

   /**
    * Logs the intent, then asks the platform to rate the app; unlike feedback, a failed send is
    * not reported.
    */
   public class RateAction implements ClickListener {
      @Override
      public void onClick(AbstractButton button) {
         GlobalContext.platform.getPreferences().trackEvent("intent", "rate_app");
         GlobalContext.platform.sendMessage(AdRequestHelper.instance.getPayload(), PromoAction.RATE_APP, null);
      }
   }

   /**
    * Logs the intent, then asks the platform to share the screen; the send result is ignored.
    */
   public class ShareAction implements ClickListener {
      @Override
      public void onClick(AbstractButton button) {
         GlobalContext.platform.getPreferences().trackEvent("intent", "share");
         GlobalContext.platform.sendMessage(AdRequestHelper.instance.getPayload(), PromoAction.SHARE_SCREEN, null);
      }
   }
}
