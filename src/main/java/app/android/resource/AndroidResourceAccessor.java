/*
 * Implements the shared ResourceAccessor layer on Android, backed by a single Activity. Images are
 * read from the drawables asset folder or from byte arrays in two decode passes: bounds first,
 * then a subsampled decode. The result is scaled to the requested size, and -1 keeps the aspect
 * ratio. Data streams come from asset subfolders picked from the name, the selected catalog app
 * and its category. Permission requests are numbered, stored, and matched back to their listener
 * when onRequestPermissionsResult receives the same request code. Screen metrics are built on the
 * first call and cached, and the selected app's useAppStorage flag switches storage paths, storage
 * state and permission answers.
 */
package app.android.resource;

import app.core.Platform;
import app.core.MainThreadRunner;
import app.core.PromoAction;
import app.core.PromoManager;
import app.core.ResponseListener;
import app.core.ScreenMetrics;
import app.core.GlobalContext;
import app.core.StringIds;
import app.core.PurchaseManager;
import app.core.AnalyticsBase;

import app.catalog.AppInfo;
import app.catalog.GameCatalog;
import app.catalog.StoreLinks;
import app.catalog.StoreType;

import app.locale.DataHandle;
import app.locale.DataSource;
import app.locale.ExternalStorageState;

import app.screen.AdRequestHelper;
import app.ui.Navigator;

import app.graphics.Polygon;
import app.graphics.Color;
import app.graphics.Image;
import app.graphics.Label;

import app.android.graphics.AndroidBuffer;
import app.android.graphics.AndroidColor;
import app.android.graphics.AndroidImage;
import app.android.graphics.AndroidLabel;
import app.android.graphics.AndroidNavigator;

import app.resource.ResourceAccessor;
import app.resource.StreamDataHandle;
import app.resource.StreamDataSource;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.havos.androidutil.activity.AndroidAnalytics;
import com.havos.androidutil.activity.MainActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class AndroidResourceAccessor extends ResourceAccessor {

  /**
   * Pending permission requests waiting for a result; created by the first requestResponse call
   * and searched by request code.
   */
  private ArrayList<PermissionRequest> permissionRequests;
  /**
   * Next request code passed to ActivityCompat; starts at 1 and grows by one per request, so
   * requests in flight stay distinguishable.
   */
  private int nextRequestCode = 1;
  /**
   * Handed out once by getDeviceId, which clears it after reading.
   */
  private String pendingMessage;

  protected Activity activity;
  /**
   * Posts work to this activity's UI thread; returned by getMainThreadRunner.
   */
  UiThreadRunner uiThread;
  /**
   * Filled by the first getScreenMetrics call; every later call returns this same object.
   */
  protected ScreenMetrics screenMetrics;
  /**
   * Single navigator shared by all getWebView calls.
   */
  private AndroidNavigator webView;
  /**
   * Analytics backend taken from the Application, or a NoOpCache when that lookup fails.
   */
  private AnalyticsBase analytics;

  private HashSet<String> loadedNames = new HashSet<String>();

  public AndroidResourceAccessor(Activity activity) {
    this.activity = activity;
    this.uiThread = new UiThreadRunner(activity);

    try {
      AndroidAnalytics analyticsApp;
      // The Application must implement AndroidAnalytics; otherwise the cast throws and the no-op
      // fallback below is used.
      analyticsApp = (AndroidAnalytics) activity.getApplication();
      this.analytics = analyticsApp.getAnalytics();

    } catch (ClassCastException e) {
      analytics = new NoOpCache();
    } catch (Exception e) {
      analytics = new NoOpCache();
    }
  }

  private class NoOpCache extends AnalyticsBase {
    @Override
    public void setUserId(String userId, String message) {}
    @Override
    public void logScreen(Object tracker, String screenName) {}
    @Override
    public void logEvent(Object tracker, String category, String action) {}

    @Override
    public void logEventValue(Object tracker, String category, int action) {}

    @Override
    public void setScreenName(String screenName) {}

    @Override
    public void logTimed(String name, String source, int time) {}

    @Override
    public void setUserProperty(String s){}

    @Override
    public Object createTracker() { return null; }
  }


  /**
   * Picks the largest power of two that, applied to half the image size, still leaves both sides
   * at or above the requested size, so the decoder skips pixels without going below the target.
   */
  private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    int inSampleSize = 1;

    // A zero or negative requested size, including the -1 keep-aspect marker, leaves the factor at
    // 1 so the full image is decoded.
    if (reqWidth > 0 && reqHeight > 0) {
      // Raw height and width of image
      final int height = options.outHeight;
      final int width = options.outWidth;

      if (height > reqHeight || width > reqWidth) {

        final int halfHeight = height / 2;
        final int halfWidth = width / 2;

        // Example: a 4000x3000 image with a 500x500 request halves to 2000 and 1500; factor 1
        // passes, 2 passes (1000, 750), 4 gives 375 < 500 and stops, so 4 is returned.
        while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
          inSampleSize *= 2;
        }
      }
    }

    return inSampleSize;
  }


  // If the reported screen dpi differs from densityDpi by 20% or more (and densityDpi is above 50),
  // densityDpi is returned instead of the screen dpi.
  private float correctDpi(float screenDpi, float densityDpi, float density, char widthOrHeight) {
    // A missing densityDpi is rebuilt from the density scale, e.g. density 2.0 gives 320.
    if (densityDpi == 0)
      densityDpi = density * 160.0f;

    // Example: screenDpi 300 against densityDpi 480 gives |300-480|/480 = 37.5%, truncated to 37,
    // so 480 is returned.
    int percentDiff = (int) ((Math.abs(screenDpi - densityDpi) / densityDpi) * 100.0f);
    if (percentDiff >= 20) {
      // The log line fires at 20% or more even when the check below keeps screenDpi because
      // densityDpi is 50 or less.
      System.out.printf("ScreenMetrics: %cdpi of %g gives a percent difference from densityDpi of %d, so using the densityDpi of %g instead\n", widthOrHeight, screenDpi, percentDiff, densityDpi);
    }

    return percentDiff >= 20 && densityDpi > 50.0f ? densityDpi : screenDpi;
  }


  /**
   * Pairs a listener with the request code it was issued under, so onRequestPermissionsResult can
   * find it.
   */
  private class PermissionRequest {
    ResponseListener callback;
    int requestCode;

    public PermissionRequest(ResponseListener callback, int requestCode) {
      this.callback = callback;
      this.requestCode = requestCode;
    }
  }


  /**
   * Maps the storage permissions to the small codes used by the shared layer: read is 1, write is
   * 2, anything else 0; codeToPermission is the inverse and yields null for unknown codes.
   */
  private int permissionToCode(String permission) {
    if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
      return 1;
    else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
      return 2;

    return 0;
  }


  private String codeToPermission(int permissionCode) {
    switch(permissionCode) {
      case 1:
        return Manifest.permission.READ_EXTERNAL_STORAGE;

      case 2:
        return Manifest.permission.WRITE_EXTERNAL_STORAGE;

      default:
        return null;
    }
  }


  /**
   * imageData must be a byte array; any other type fails the cast, which is caught, logged and
   * turned into null.
   */
  private Bitmap decodeBitmapFromBytes(Object imageData, int width, int height) {
    Bitmap bitmap;

    try {
      byte [] bitmapData = (byte []) imageData;

      // First decode with inJustDecodeBounds=true to check dimensions
      final BitmapFactory.Options options = new BitmapFactory.Options();
      // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
      // allocated; calculateInSampleSize needs these before the real decode.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);

      // Calculate inSampleSize
      options.inSampleSize = calculateInSampleSize(options, width, height);

      // Decode bitmap with inSampleSize set
      options.inJustDecodeBounds = false;
      options.inMutable = true;
      bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Failed to decode bitmap from imageData");
      return null;
    }

    return bitmap;
  }


  /**
   * Finds the pending request by code, removes it, and reports the first permission's code and
   * grant to its listener; unknown codes, and calls made before any request, are ignored.
   */
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    if (permissionRequests != null) {
      boolean granted = false;

      // Only the first permission and result are read; with no permissions the code is 0, and with
      // no results it counts as not granted.
      int permissionCode = permissions == null || permissions.length <= 0 ? 0 : permissionToCode(permissions[0]);

      if (grantResults != null && grantResults.length > 0)
        granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

      for (PermissionRequest request : permissionRequests) {
        if (request.requestCode == requestCode) {
          // Removal inside the for-each is followed at once by break, so the iterator never steps
          // over the changed list.
          permissionRequests.remove(request);
          request.callback.onResponse(permissionCode, granted);
          break;
        }
      }
    }
  }


  /**
   * Returns null for a null name or an asset that cannot be opened; callers test for null instead
   * of catching.
   */
  protected BufferedInputStream openAssetStream(String fileName) {
    if (fileName == null) {
      return null;
    }

    BufferedInputStream bis;

    try {
      InputStream inStream = activity.getAssets().open(fileName);
      bis = new BufferedInputStream(inStream);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }

    return bis;
  }


  /**
   * Accepts null, so the finally block in decodeBitmapFromAsset can close streams that were never
   * opened.
   */
  private void closeStream(InputStream stream) {
    if (stream != null) {
      try {
        stream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }


  private Bitmap decodeBitmapFromAsset(String fileName, int width, int height) {
    Bitmap bitmap;
    BufferedInputStream boundsStream = null;
    BufferedInputStream fullStream = null;

    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      // Bounds-only pass, as in decodeBitmapFromBytes.
      boundsStream = openAssetStream("drawables/" + fileName);
      BitmapFactory.decodeStream(boundsStream, null, options);

      options.inSampleSize = calculateInSampleSize(options, width, height);

      options.inJustDecodeBounds = false;
      options.inMutable = true;
      // A fresh stream is opened for the pixel decode because the bounds pass has already consumed
      // the first one.
      fullStream = openAssetStream("drawables/" + fileName);
      bitmap = BitmapFactory.decodeStream(fullStream, null, options);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Failed to decode bitmap: " + fileName);
      return null;
    } finally {
      // Both streams are closed whether decoding succeeded or failed, or a stream was never
      // opened.
      closeStream(boundsStream);
      closeStream(fullStream);
    }

    return bitmap;
  }


  /**
   * Scales the decoded bitmap to the requested size, frees the source, and wraps the copy in an
   * AndroidImage; returns null on null input or failure.
   */
  private Image createGenericBitmap(Bitmap rawBitmap, int width, int height, String bitmapName) {
    try {
      if (rawBitmap == null) {
        System.out.println("Failed to read in bitmap: " + bitmapName + " because the rawBitmap passed is null");
        return null;
      }

      if (bitmapName == null)
        bitmapName = "pack file";

      System.out.println("getGenericBitmapFromRaw: Getting bitmap " + bitmapName + " of size " + width + " x " + height);

      // A size of -1 keeps the aspect ratio of the raw bitmap
      if (width == -1)
        width = (int) ((double) rawBitmap.getWidth() * ((double) height / (double) rawBitmap.getHeight()));
      else if (height == -1)
        height = (int) ((double) rawBitmap.getHeight() * ((double) width / (double) rawBitmap.getWidth()));

      // Example: a 400x200 raw bitmap with width -1 and height 100 gives width 400*(100/200) =
      // 200; sizes below 1, such as a 0 request, are raised to 1.
      Bitmap copyBitmap = Bitmap.createScaledBitmap(rawBitmap, width < 1 ? 1 : width, height < 1 ? 1 : height, true);
      // The decoded source is released right after scaling; only copyBitmap is kept.
      rawBitmap.recycle();

      if (copyBitmap == null)
        return null;

      return new AndroidImage(copyBitmap);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Failed to read in bitmap: " + bitmapName);
      return null;
    }
  }


  /**
   * getCachePath skips directories reported as emulated, so a true result from an old OS or a
   * failed check rules that directory out.
   */
  private boolean isEmulatedStorage(File dir) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      try {
        return Environment.isExternalStorageEmulated(dir);
      } catch (Exception e) {
        return true;  // Treated as emulated if the check fails
      }
    }

    return true; // Emulated by default for OS < Lollipop
  }




  //
  // OVERRIDE FUNCTIONS
  //

  @Override
  public boolean isKeyPressed(int permissionCode) {
    // Reports whether Android advises showing a rationale for the permission mapped from
    // permissionCode; unmapped codes give false.
    String permission = codeToPermission(permissionCode);
    if (permission == null)
      return false;

    return (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
  }


  @Override
  public String getDataPath() {
    // Apps using app storage get the private internal files directory; all others get the public
    // Downloads directory.
    if (GameCatalog.getSelectedApp().useAppStorage)
      return activity.getFilesDir().getAbsolutePath();

    return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
  }


  @Override
  public long currentTimeMillis() {
    // Time since boot, not wall-clock time, so values only make sense as differences within one
    // boot.
    return SystemClock.uptimeMillis();
  }


  @Override
  public boolean isMultiWindow() {
    // Multi-window mode exists from API 24 (N); older versions always report false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      return activity.isInMultiWindowMode();

    return false;
  }


  @Override
  public String getDeviceId() {
    // Returns the stored message once and clears it, so a second call yields null.
    String message = pendingMessage;
    pendingMessage = null;

    return message;
  }


  @Override
  public PurchaseManager getPurchaseManager() {
    // Requires the activity to be a MainActivity; any other activity makes this cast throw
    // ClassCastException.
    return ((MainActivity) activity).getPurchaseManager();
  }


  @Override
  public Platform getPlatform() {
    return Platform.ANDROID;
  }


  @Override
  public void finish() {
    activity.finish();
  }


  @SuppressLint("NewApi")
  @Override
  public ScreenMetrics getScreenMetrics() {
    DisplayMetrics displayMetrics;
    Display display;

    // Computed once; later calls return the cached object without touching the display.
    if (this.screenMetrics != null)
      return this.screenMetrics;

    this.screenMetrics = new ScreenMetrics();

    // Get screen width & height
    displayMetrics = new DisplayMetrics();
    display = activity.getWindowManager().getDefaultDisplay();
    display.getMetrics(displayMetrics);

    Point outPoint = new Point();
    // getRealSize includes the system bar areas that the getMetrics pixel sizes leave out.
    display.getRealSize(outPoint);

    // Width always holds the shorter side and height the longer, so a 2400x1080 real size is
    // stored as width 1080, height 2400.
    boolean portrait = outPoint.x <= outPoint.y;
    this.screenMetrics.screenWidthPx = portrait ? outPoint.x : outPoint.y;
    this.screenMetrics.screenHeightPx = portrait ? outPoint.y : outPoint.x;

    System.out.printf("ScreenMetrics: Screen Size %d x %d\n", this.screenMetrics.screenHeightPx, this.screenMetrics.screenWidthPx);

    // Store density
    if (displayMetrics.densityDpi > 0)
      this.screenMetrics.densityDpi = displayMetrics.densityDpi;
    else
      this.screenMetrics.densityDpi = (int) ((float) 160 * displayMetrics.density);

    this.screenMetrics.density = displayMetrics.density;

    this.screenMetrics.xDpi = correctDpi(displayMetrics.xdpi, displayMetrics.densityDpi, this.screenMetrics.density, 'x');
    // Dividing by 160 turns the corrected dpi into a scale factor, e.g. 420 dpi becomes 2.625.
    this.screenMetrics.xDpi = this.screenMetrics.xDpi / (float) 160;

    this.screenMetrics.yDpi = correctDpi(displayMetrics.ydpi, displayMetrics.densityDpi, displayMetrics.density, 'y');
    this.screenMetrics.yDpi = this.screenMetrics.yDpi / (float) 160;

    // Calculate Dp sizes
    this.screenMetrics.screenWidthDp = (int) ((float) this.screenMetrics.screenWidthPx / this.screenMetrics.xDpi);
    // Dp sizes divide pixels by these factors, e.g. 1080 px / 2.625 = 411.4, truncated to 411.
    this.screenMetrics.screenHeightDp = (int) ((float) this.screenMetrics.screenHeightPx / this.screenMetrics.yDpi);

    // Set screen type
    this.screenMetrics.detectScreenType();

    return this.screenMetrics;
  }


  @Override
  public AnalyticsBase getPreferences() {
    return analytics;
  }


  @Override
  public MainThreadRunner getMainThreadRunner() {
    return uiThread;
  }


  @Override
  public int getPlatformCode() {
    return 1;
  }


  @Override
  public boolean hasFeature(int permissionCode) {
    // Apps using app storage need no storage permission and always get true; unmapped codes also
    // give true; otherwise the granted state is checked.
    if (GameCatalog.getSelectedApp().useAppStorage)
      return true;

    String permission = codeToPermission(permissionCode);
    if (permission == null)
      return true;

    return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
  }


  @Override
  public void requestResponse(int permissionCode, ResponseListener responseListener) {
    // An unmapped code yields a null permission here; the request is still numbered, stored and
    // sent.
    String permission = codeToPermission(permissionCode);

    if (permissionRequests == null)
      permissionRequests = new ArrayList<PermissionRequest>();

    // The post-increment gives each request its own code before the counter moves on.
    PermissionRequest permissionRequest = new PermissionRequest(responseListener, this.nextRequestCode++);
    permissionRequests.add(permissionRequest);
    ActivityCompat.requestPermissions(activity, new String[]{permission}, permissionRequest.requestCode);
  }


  @Override
  public String getCachePath() {
    // Returns the first external files directory that is real removable storage, mounted, and has
    // more than 5,000,000 bytes free; otherwise null, including before Lollipop or when app
    // storage is off.
    if (GameCatalog.getSelectedApp().useAppStorage) {
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          File[] dirs = activity.getExternalFilesDirs(null);

          for (File dir : dirs) {
            // Null entries, emulated storage, unmounted media and nearly full volumes are all
            // skipped in favor of the next directory.
            if (dir == null || isEmulatedStorage(dir) || !Environment.getExternalStorageState(dir).equals(Environment.MEDIA_MOUNTED)
                    || new StatFs(dir.getPath()).getAvailableBytes() <= 5000000L)
              continue;

            return dir.getAbsolutePath();
          }
        }
      } catch (Exception e) {
        // Any failure while probing the directories is logged and the method falls through to
        // null.
        System.out.println("AndroidResourceAccessor.getExternalSDCardFolder threw exception: " + e.getMessage());
      }
    }

    return null;
  }


  @Override
  public Polygon createPolygon(int[] indices, int[] vertices) {
    return new AndroidBuffer(indices, vertices);
  }

  @Override
  public Label createLabel() {
    return new AndroidLabel();
  }

  @Override
  public Navigator getWebView(String name) {
    // Created once from the ad helper's platform context and reused for every page.
    if (webView != null)
      return webView;

    // The local activity shadows the field, so the navigator is built on the ad helper's payload,
    // which must be an Activity or the cast throws.
    Activity activity = (Activity) AdRequestHelper.instance.getPayload();
    webView = new AndroidNavigator(activity);

    return webView;
  }


  @Override
  public ArrayList<String> getAvailableLanguages() {
    // Returns font family names: all six for most apps, and only Sans Serif, Sans Serif Condensed
    // and Serif when the selected app's categoryId is 9.
    ArrayList<String> fontNames = new ArrayList<String>();

    fontNames.add("Sans Serif");
    if (GameCatalog.getSelectedApp().categoryId != 9)
      fontNames.add("Sans Serif Light");

    fontNames.add("Sans Serif Condensed");
    if (GameCatalog.getSelectedApp().categoryId != 9)
      fontNames.add("Sans Serif Thin");

    fontNames.add("Serif");
    if (GameCatalog.getSelectedApp().categoryId != 9)
      fontNames.add("Monospace");

    return fontNames;
  }


  @Override
  public Color createColor(int alpha, int red, int green, int blue) {
    return new AndroidColor(alpha, red, green, blue);
  }


  @Override
  public boolean hasPermission(String folderName, String fileName) {
    try {
      // Opening and closing the asset at folderName/fileName is the existence test; any
      // IOException means it is absent.
      activity.getAssets().open(folderName + "/" + fileName).close();
    }
    catch (IOException e) {
      return false;
    }

    return true;
  }


  @Override
  public Image loadImage(String id, int width, int height) {
    Bitmap bitmap;

    // Sizes below -1 become 1, while -1 survives as the keep-aspect marker for
    // createGenericBitmap, and 0 is raised to 1 only when scaling.
    if (width < -1)
      width = 1;

    if (height < -1)
      height = 1;

    // Load from asset
    bitmap = decodeBitmapFromAsset(id, width, height);

    if (bitmap == null) {
      System.out.println("Failed to load bitmap drawables/" + id + " because decodeSampledBitmapFromStream() failed");
      return null;
    }

    return createGenericBitmap(bitmap, width, height, id);
  }

  @Override
  public Image createImage(Object platformBitmap, int width, int height) {
    // Same size rules as loadImage, applied to in-memory image bytes.
    if (width < -1)
      width = 1;

    if (height < -1)
      height = 1;

    Bitmap bitmap = decodeBitmapFromBytes(platformBitmap, width, height);
    if (bitmap == null) {
      System.out.println("Failed to load bitmap from imageData because decodeSampledBitmapFromStream() failed");
      return null;
    }

    return createGenericBitmap(bitmap, width, height, null);
  }

  @Override
  public boolean isNetworkAvailable() {
    boolean networkAvailable;

    try {
      ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = cm.getActiveNetworkInfo();
      // A null active network means no connection; a network that is still connecting counts as
      // available.
      networkAvailable = info != null && info.isConnectedOrConnecting();
    } catch (Exception e) {
      e.printStackTrace();
      // If the query itself throws, the network is assumed available.
      return true;
    }

    return networkAvailable;
  }


  @Override
  public ExternalStorageState getStorageState() {
    // App storage always counts as read-write; otherwise the shared external storage state
    // decides.
    if (GameCatalog.getSelectedApp().useAppStorage)
      return ExternalStorageState.READ_WRITE;

    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
      return ExternalStorageState.READ_WRITE;

    else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY))
      return ExternalStorageState.READ_ONLY;

    return ExternalStorageState.UNREADABLE;
  }


  @Override
  public PromoManager getSettings() {
    // Created lazily into the inherited field and reused afterwards.
    if (localPromoManager == null)
      localPromoManager = new LifecycleBridge();

    return localPromoManager;
  }


  @Override
  public DataHandle openNamedSession(String type, String name) {
    BufferedInputStream bis;

    // Example: "pack1" goes to packs/pack1, while "p1_x" (underscore third) or any name not
    // starting with 'p' goes under raw/.
    if (name.charAt(0) == 'p' && name.charAt(2) != '_')  // pack
      name = "packs/" + name;
    else  // raw; an app that has its own copy (raw/<app code>/<name>) reads that one
      name = "raw/" + (hasOwnAsset(type, name) ? type + "/" : "") + name;

    bis = openAssetStream(name);
    if (bis == null)
      return null;

    return new StreamDataHandle(bis);
  }

  /**
   * The apps share the assets of this one package; the crossword-help app reads its own copy of
   * the shared dictionary archive, whose layout its category sets.
   */
  private boolean hasOwnAsset(String code, String name) {
    try {
      // A null code or a failed listing falls back to the shared raw/ copy.
      return code != null && Arrays.asList(activity.getAssets().list("raw/" + code)).contains(name);
    } catch (IOException e) {
      return false;
    }
  }
  
  
  @Override
  public boolean sendMessage(Object platformContext, PromoAction action, String[] args) {
    Activity activity;
    Intent intent;
    
    // platformContext must be an Activity, or this cast throws outside the try block.
    activity = (Activity) platformContext;

    try {
      // args[0] is the recipient and args[1] the subject; args[2], when present, becomes the body.
      if (action == PromoAction.E_MAIL) {
        intent = new Intent(Intent.ACTION_SEND);
        
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { args[0]});
        intent.putExtra(Intent.EXTRA_SUBJECT, args[1]);
        if (args.length > 2)
          intent.putExtra(Intent.EXTRA_TEXT, args[2]);

        intent.setType("plain/text");

        try {
          activity.startActivity(intent);
          return true;
        } catch (Exception e) {
          System.out.println("Exception starting e-mail activity: " + e.getMessage());
          return false;
        }
      } else if (action == PromoAction.RATE_APP) {
        intent = new Intent(Intent.ACTION_VIEW);
        // The store URL is built from the catalog's store type and this package name.
        intent.setData(Uri.parse(StoreLinks.buildStoreUrl(GameCatalog.loadState, true, activity.getPackageName())));
        activity.startActivity(intent);
      } else if (action == PromoAction.FOLLOW_URL) {
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(args[0]));
        activity.startActivity(intent);
      } else if (action == PromoAction.SHARE_SCREEN) {
        intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");

        AppInfo appInfo = GameCatalog.getSelectedApp();
        // The share text names the app and adds a store link chosen by loadState, plus a web link
        // when webLinkId is non-empty.
        String storeText = GameCatalog.loadState == StoreType.GOOGLE ? "\nGoogle Play: http://bit.ly/" + appInfo.googleLinkId : "\nAmazon: http://amzn.to/" + appInfo.amazonLinkId;
        String sendText = GlobalContext.platform.getString(StringIds.shareMessage) + " " + GlobalContext.platform.getString(StringIds.appName) + storeText;
        if (appInfo.webLinkId.length() > 0)
          sendText += "\nWeb: http://bit.ly/" + appInfo.webLinkId;

        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, GlobalContext.platform.getString(StringIds.shareSubject) + ": " + GlobalContext.platform.getString(StringIds.appName));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, sendText);
        // A chooser lets the user pick the sharing target.
        activity.startActivity(Intent.createChooser(intent, "Share"));
      }
    } catch (Exception e) {
      // Failures from any branch are logged, and the method then returns false.
      System.out.println("AndroidResourceAccessor.startActivity() caught exception: " + e.getMessage());
    }

    // Only a started e-mail activity returns true; the other actions return false even when their
    // activity starts.
    return false;
  }


  @Override
  public DataSource openPack(String dsId, String folderName, int appId) {
    BufferedInputStream inStream;
    AppInfo appInfo;

    // The slash is added first, so the category check below compares against "csv/".
    folderName += "/";

    // Category 33 apps keep their csv files in a per-app subfolder
    appInfo = GameCatalog.getSelectedApp();

    // Example: openPack("a.csv", "csv", 5) in a category 33 app opens csv/<dataFolder of app
    // 5>/a.csv; appId 0 keeps csv/a.csv.
    if (appInfo.categoryId == 33 && folderName.equals("csv/") && appId > 0) {
      appInfo = GameCatalog.getAppById(appId);
      folderName += appInfo.dataFolder + "/";
    }

    inStream = openAssetStream(folderName + dsId);
    if (inStream == null)
      return null;

    return new StreamDataSource(inStream, true);
  }


  @Override
  public String getPackageName() {
    return Build.MODEL;
  }


  /**
   * Selects the app the activity was started for (intent extra "appId", default 29).
   */
  @Override
  public void ensureInitialized() {
    GameCatalog.initCatalog();
    GameCatalog.selectAppById(activity.getIntent().getIntExtra("appId", 29));
  }


  /**
   * Activity results are accepted and ignored.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
