/*
 * Checks the Build manufacturer and model strings to tell whether the device belongs to one tablet
 * line.
 */
package app.android.resource;

import android.os.Build;

public class KindleDevice {
  public static boolean isKindle() {
    return Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF"));
  }
}
