/*
 * Turns a store type and a package or id into an openable URL, and sends a follow-URL request
 * through the platform. The URL form also depends on GameCatalog.loadState and
 * GameCatalog.isInitialized, so those must be set first.
 */
package app.catalog;

import app.core.GlobalContext;
import app.core.PromoAction;
import app.screen.AdRequestHelper;

public class StoreLinks
{
    /**
     * Stores s2 under the "intent" user id before sending, so the preference is already set when
     * the FOLLOW_URL message with s as its only argument goes out.
     */
    public static void launchFollowUrl(final String s, final String s2) {
        GlobalContext.platform.getPreferences().setUserId("intent", s2);
        GlobalContext.platform.sendMessage(AdRequestHelper.instance.getPayload(), PromoAction.FOLLOW_URL, new String[] { s });
    }

    /**
     * A null packageName returns null at once; every enum value has a case, so any non-null input
     * yields a URL.
     */
    public static String buildStoreUrl(final StoreType storeType, final boolean b, String packageName) {
        if (packageName == null) {
            return null;
        }
        String s = null;
        switch (storeType) {
            case GOOGLE:
            case OTHER: {
                // Builds an app-scheme market link only when GameCatalog.loadState is GOOGLE;
                // otherwise it builds the web page link.
                if (GameCatalog.loadState == StoreType.GOOGLE) {
                    s = "market://details?id=" + packageName;
                    break;
                }
                s = "https://play.google.com/store/apps/details?id=" + packageName;
                break;
            }
            case AMAZON: {
                if (packageName.equals("com.puzzlesite.crosswordsolverplus")) {
                    packageName = "com.puzzlesite.crosswordhelp";
                }
                // The app-scheme link needs both b false and loadState AMAZON; b true always gets
                // the web link.
                if (!b && GameCatalog.loadState == StoreType.AMAZON) {
                    s = "amzn://apps/android?p=" + packageName;
                    break;
                }
                s = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
                break;
            }
            case APPLE: {
                // b true opens the reviews page and false the product page; packageName goes into
                // the id parameter.
                if (b) {
                    s = "http://itunes.apple.com/WebObjects/MZStore.woa/wa/viewContentsUserReviews?pageNumber=0&sortOrdering=1&type=Purple+Software&mt=8&id=" + packageName;
                    break;
                }
                s = "http://itunes.apple.com/WebObjects/MZStore.woa/wa/viewSoftware?id=" + packageName + "&mt=8";
                break;
            }
            case HAVOS: {
                String s2;
                // Platform code 2 gets no prefix and every other code gets the "m." page prefix;
                // isInitialized then picks between the two hosts.
                if (GlobalContext.platform.getPlatformCode() == 2) {
                    s2 = "";
                }
                else {
                    s2 = "m.";
                }
                if (GameCatalog.isInitialized) {
                    s = "http://test.puzzlesite.example/war/" + s2 + packageName + ".html";
                    break;
                }
                s = "http://apps.puzzlesite.example/war/" + s2 + packageName + ".html";
                break;
            }
        }
        return s;
    }
}
