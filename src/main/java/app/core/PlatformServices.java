package app.core;

import java.util.ArrayList;
import app.graphics.Color;
import app.graphics.Image;
import app.graphics.Label;
import app.graphics.Polygon;
import app.ui.Navigator;

public interface PlatformServices
{
	long currentTimeMillis();

	/**
	 * Gets a string resource
	 * 
	 * @param stringIdColorCode
	 *            one of the {@link StringIds}
	 * 
	 * @return the string value
	 */
	String getString(int stringIdColorCode);

	String getDeviceId();

	String getLocalizedName(String localizeId);

	String getProperty(String key);

	Image loadImage(String path, int maxWidth, int maxHeight);

	/**
	 * @param imageData
	 *            the raw data for an image
	 * @param maxWidth
	 * @param maxHeight
	 */
	Image createImage(Object imageData, int maxWidth, int maxHeight);

	boolean isAvailable();

	/**
	 * Assemble the polygon and return it.
	 * 
	 * @param filterX
	 *            the x coordinates of the polygon
	 * @param filterY
	 *            the y coordinates of the polygon
	 * @return the polygon
	 */
	Polygon createPolygon(int[] filterX, int[] filterY);

	PromoManager getSettings();

	boolean hasFeature(int feature);

	Navigator getWebView(String name);

	boolean isNetworkAvailable();

	String getLanguage();

	String getCountryCode();

	PurchaseManager getPurchaseManager();

	AnalyticsBase getPreferences();

	boolean isKeyPressed(int keyCode);

	void setMode(int mode);

	void requestResponse(int id, ResponseListener listener);

	/**
	 * @return true if a connection is established
	 */
	boolean checkConnection();

	Platform getPlatform();

	/**
	 * Declare a {@link ConnectionStateListener} to receive notifications from connection changes
	 * 
	 * @param listener
	 */
	void addConnectionListener(ConnectionStateListener listener);

	/**
	 * @return the screen metrics for the platform
	 */
	ScreenMetrics getScreenMetrics();

	void saveState();

	MainThreadRunner getMainThreadRunner();

	String getPackageName();

	boolean hasPermission(String permission, String description);

	Timer scheduleTask(RetryCallback timeoutCallback, int timeoutMs, boolean on);

	Timer createTask(RetryCallback onTimeout, int timeoutMs, boolean on);

	Label createLabel();

	boolean isRunning();

	int getFrameCount();

	boolean sendMessage(Object ref, PromoAction pid, String[] param);

	ArrayList<String> getAvailableLanguages();

	Color createColor(int a, int r, int g, int b);

	/**
	 * @return the numeric code of the platform (1 on Android)
	 */
	int getPlatformCode();

	/**
	 * @return false when rating the app opens the store page rather than an in-app prompt
	 */
	boolean canRateApp();

	/**
	 * Sets the catalog up again and selects the running app, for code that finds no selected app.
	 */
	void ensureInitialized();

	BackHandler getBackHandler();

	boolean isConsentManagerAvailable();

	ConsentManager getConsentManager();
}
