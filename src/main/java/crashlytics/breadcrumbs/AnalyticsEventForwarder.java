package crashlytics.breadcrumbs;

import analytics.EventLogger;
import android.os.Bundle;

public class AnalyticsEventForwarder implements AnalyticsEventHandler {
   private final EventLogger crashlytics;

   public AnalyticsEventForwarder(EventLogger crashlytics) {
      this.crashlytics = crashlytics;
   }

   @Override
   public void onEvent(String name, Bundle params) {
      // Every event goes out under the fixed origin "clx" with the name and bundle unchanged.
      this.crashlytics.logEvent("clx", name, params);
   }
}
