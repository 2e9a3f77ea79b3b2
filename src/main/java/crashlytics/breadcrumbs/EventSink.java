package crashlytics.breadcrumbs;

import android.os.Bundle;

/**
 * Logs analytics events as a name plus a parameter bundle.
 */
public interface EventSink {
   void log(String name, Bundle params);
}
