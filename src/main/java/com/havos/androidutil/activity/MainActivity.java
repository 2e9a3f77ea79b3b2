package com.havos.androidutil.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import app.ads.mediation.AdmobFullScreenAdapter;
import app.ads.mediation.AdmobInitializer;
import app.ads.mediation.BannerAdapterFactory;
import app.ads.mediation.FacebookSettingsAdapter;
import app.android.graphics.HostView;
import app.android.resource.AndroidPreferences;
import app.android.resource.AndroidResourceAccessor;
import app.android.resource.LifecycleBridge;
import app.android.resource.PlayBillingHandler;
import app.android.resource.SharedFolderStep;
import app.catalog.GameCatalog;
import app.catalog.StoreType;
import app.economy.EventHub;
import com.google.android.gms.games.SignedOutGames;
import app.core.GlobalContext;
import app.core.PurchaseManager;
import app.core.StringIds;
import app.generator.GridGenerator;
import game.storage.GameStorageManager;
import app.graphics.Key;
import app.locale.LocaleLoader;
import app.locale.PlatformHolder;
import app.puzzle.PuzzleScreen;
import app.res.ViewIds;
import app.screen.BaseScreen;
import app.screen.MainScreen;
import app.search.CrosswordHelpActivity;
import app.settings.PreferenceManager;
import app.shop.RecoverStoragePage;
import constants.MessageConstants;

/**
 * The app's activity. The intent extra "appId" picks the app (default 29, the US crossword) and
 * "filtered" the edition (default true: the free edition, with ads and the supporter purchase).
 * It sets up the platform, preferences, catalog, ids and strings, then shows the start screen in
 * the host view, under the banner row.
 */
public class MainActivity extends Activity {
  private PlayBillingHandler billingHandler;
  private AndroidResourceAccessor platform;
  private MainScreen mainScreen;
  private HostView hostView;

  static {
    // Once per process, before the recover storage page is first built: it keeps the steps it
    // was built with.
    RecoverStoragePage.registerStep(new SharedFolderStep());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int appId = getIntent().getIntExtra("appId", 29);
    boolean filtered = getIntent().getBooleanExtra("filtered", true);

    platform = new AndroidResourceAccessor(this);
    GlobalContext.platform = platform;
    PlatformHolder.platform = platform;
    // The billing client may report its setup at once, which reaches the platform.
    billingHandler = new PlayBillingHandler(this);
    PreferenceManager.getInstance().setProvider(new AndroidPreferences(this));
    GameCatalog.initCatalog();
    GameCatalog.selectAppById(appId);
    GameCatalog.filtered = filtered;
    // The Google Play build: store links, sharing and rating go to Google Play, and its games
    // service is Play Games.
    GameCatalog.loadState = StoreType.GOOGLE;
    EventHub.setListener(new SignedOutGames());
    MessageConstants.initConstants();
    GlobalContext.initialize(platform);
    platform.getScreenMetrics();
    String[] strings = new LocaleLoader().selectLanguage(appId);
    // One table serves every app: the app's name is its own title in the catalog (the entry
    // AppInfo.getLabel reads).
    strings[StringIds.appName] = strings[StringIds.APP_NAME] = strings[GameCatalog.positionOfId(appId) * 2 + 2];
    platform.setStrings(strings);
    if (filtered) {
      HashMap<String, String> adSettings = loadAdSettings();
      LifecycleBridge.setListener(new AdmobFullScreenAdapter(this, adSettings));
      LifecycleBridge.setFactory(new BannerAdapterFactory(this, adSettings));
      LifecycleBridge.setHooks(new FacebookSettingsAdapter(this));
      LifecycleBridge.setHandler(new AdmobInitializer(this, adSettings));
    }

    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout adContainer = new LinearLayout(this);
    adContainer.setId(ViewIds.adContainer);
    adContainer.setOrientation(LinearLayout.VERTICAL);
    layout.addView(adContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    hostView = new HostView(this);
    layout.addView(hostView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    setContentView(layout);
    platform.getSettings().initialize();

    // The crossword-help app has its own controller; every other id runs the US crossword's app
    // class.
    GridGenerator generator = new GridGenerator(new GameStorageManager());
    if (appId == GameCatalog.APP_CROSSWORD_HELP)
      mainScreen = new CrosswordHelpActivity(generator, filtered);
    else
      mainScreen = new PuzzleScreen(generator, null, filtered);
    mainScreen.setPayload(this);
    mainScreen.setNavigator(hostView);
    mainScreen.initialize();
    // After an upgrade, initialize has made the what's-new page current; it is shown over the
    // start screen and leads back to it.
    BaseScreen whatsNew = mainScreen.getCurrentScreen();
    mainScreen.showStartScreen();
    mainScreen.onStartScreenShown();
    if (whatsNew != null)
      mainScreen.switchScreen(whatsNew);
    hostView.requestFocus();
  }

  /**
   * The ad unit ids (keys such as Banner_Portrait_Ad_Unit, Interstitial_Ad_Unit, Rewarded_Ad_Unit),
   * read from the properties file that the system property "ads.settings" names; none when unset.
   */
  private static HashMap<String, String> loadAdSettings() {
    HashMap<String, String> settings = new HashMap<>();
    String path = System.getProperty("ads.settings");
    if (path != null) {
      Properties properties = new Properties();
      try (FileInputStream in = new FileInputStream(path)) {
        properties.load(in);
      } catch (IOException e) {
        System.out.println("Ad settings " + path + " not read: " + e.getMessage());
      }
      for (String key : properties.stringPropertyNames())
        settings.put(key, properties.getProperty(key));
    }
    return settings;
  }

  public PurchaseManager getPurchaseManager() {
    return billingHandler;
  }

  public boolean isPortrait() {
    return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    platform.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onPause() {
    super.onPause();
    mainScreen.onPause();
    platform.getSettings().tearDown();
  }

  @Override
  protected void onResume() {
    super.onResume();
    mainScreen.onResume();
    platform.getSettings().release();
  }

  @Override
  protected void onDestroy() {
    platform.getSettings().setUp();
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    if (!mainScreen.handleKey(Key.BACK))
      super.onBackPressed();
  }
}
