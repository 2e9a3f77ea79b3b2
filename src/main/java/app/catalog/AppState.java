/*
 * Global mutable settings, counters, the last error text and a byte buffer, kept in public static
 * fields that any class can read or change.
 */
package app.catalog;

public class AppState {
  public static boolean isLoggingEnabled = false;
  public static boolean isVerbose = false;
  public static boolean isDirty = false;
  public static int bufferSize = 2;
  public static boolean isReady = false;
  public static int retryCount = 0;
  public static String lastError = null;
  public static int counter = 0;
  public static byte[] buffer = null;
  public static int sequence = 0;
}
