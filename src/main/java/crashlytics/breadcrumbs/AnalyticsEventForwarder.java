/*
 * Forwards every analytics event to the connector's logEvent, always tagging it with the origin
 * string "clx" ahead of the event name and its parameters.
 */
package crashlytics.breadcrumbs;

import connector.AnalyticsConnector;
import android.os.Bundle;

public class AnalyticsEventForwarder implements AnalyticsEventListener {
   private final AnalyticsConnector crashlytics;

   public AnalyticsEventForwarder(AnalyticsConnector crashlytics) {
      this.crashlytics = crashlytics;
   }

   @Override
   public void onEvent(String name, Bundle params) {
      this.crashlytics.logEvent("clx", name, params);
   }
}
