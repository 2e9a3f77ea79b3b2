/*
 * Turns analytics events into breadcrumb strings and pushes them to a registered receiver. Events
 * that arrive before registerReceiver is called are dropped, and a later registration replaces the
 * earlier receiver. Each event becomes a JSON object holding a name and a parameters object,
 * prefixed with "$A$:". A serialization failure only logs a warning, and that event is lost.
 */
package crashlytics.breadcrumbs;

import android.os.Bundle;

import publishing.AnalyticsReceiver;
import publishing.Publisher;
import crash.nativebridge.CrashLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseBreadcrumbLogger implements AnalyticsEventListener, Publisher {
   /**
    * Copies every bundle key into the parameters object, so params must be non-null because its
    * key set is read directly. For name "login" with one key "method" = "email", the result holds
    * name "login" and parameters {"method":"email"}.
    */
   private static String serializeEvent(String name, Bundle params) throws JSONException {
      JSONObject event = new JSONObject();
      JSONObject parameters = new JSONObject();

      for(String key : params.keySet()) {
         parameters.put(key, params.get(key));
      }

      event.put("name", name);
      event.put("parameters", parameters);
      return event.toString();
   }

   private AnalyticsReceiver receiver;

   @Override
   public void onEvent(String name, Bundle params) {
      if(this.receiver != null) {
         try {
            this.receiver.receive("$A$:" + serializeEvent(name, params));
         } catch (JSONException e) {
            CrashLogger.getInstance().warn("Unable to serialize Firebase Analytics event to breadcrumb.");
         }
      }

   }

   @Override
   public void registerReceiver(AnalyticsReceiver receiver) {
      this.receiver = receiver;
      CrashLogger.getInstance().debug("Registered Firebase Analytics event receiver for breadcrumbs");
   }
}
