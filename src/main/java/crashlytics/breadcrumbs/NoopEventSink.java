/*
 * An EventSink whose log ignores both the name and the bundle.
 */
package crashlytics.breadcrumbs;

import android.os.Bundle;

/**
 * Drops every event.
 */
public class NoopEventSink implements EventSink {
   @Override
   public void log(String name, Bundle params) {
   }
}
