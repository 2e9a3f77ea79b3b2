/*
 * Callback contract receiving an analytics event name with its parameter bundle.
 */
package crashlytics.breadcrumbs;

import android.os.Bundle;

public interface AnalyticsEventListener {
   void onEvent(String name, Bundle params);
}
