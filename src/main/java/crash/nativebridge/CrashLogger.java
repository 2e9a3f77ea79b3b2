/*
 * Forwards messages to android.util.Log under one fixed tag. Each level method drops the message
 * unless isLoggable passes for that level. The one-argument overloads pass a null Throwable to the
 * two-argument versions.
 */
package crash.nativebridge;

import android.util.Log;

/** A minimal logging class that writes to the shared Android log. */
public class CrashLogger {

  /**
   * Shared instance returned by getInstance and used by DeferredNativeComponent for its debug and
   * verbose messages.
   */
  static final CrashLogger SHARED = new CrashLogger("FirebaseCrashlytics");

  private final String tag;
  /**
   * Lowest level logged without asking the platform; it starts at Log.INFO.
   */
  private int level;

  public CrashLogger(String tag) {
    this.tag = tag;
    this.level = Log.INFO;
  }

  public void debug(String message, Throwable ex) {
    if (isLoggable(Log.DEBUG)) {
      Log.d(tag, message, ex);
    }
  }

  public void error(String message, Throwable ex) {
    if (isLoggable(Log.ERROR)) {
      Log.e(tag, message, ex);
    }
  }

  public void info(String message, Throwable ex) {
    if (isLoggable(Log.INFO)) {
      Log.i(tag, message, ex);
    }
  }

  public void verbose(String message, Throwable ex) {
    if (isLoggable(Log.VERBOSE)) {
      Log.v(tag, message, ex);
    }
  }

  public void warn(String message, Throwable ex) {
    if (isLoggable(Log.WARN)) {
      Log.w(tag, message, ex);
    }
  }

  private boolean isLoggable(int atLevel) {
    // A message passes if its level is at or above the configured one, or if the platform has the
    // tag enabled at that level. For example, DEBUG (3) is below INFO (4), so debug output appears
    // only when Log.isLoggable enables the tag at DEBUG.
    return this.level <= atLevel || Log.isLoggable(tag, atLevel);
  }

  public static CrashLogger getInstance() {
    return SHARED;
  }

  public void debug(String message) {
    debug(message, null);
  }

  public void error(String message) {
    error(message, null);
  }

  public void info(String message) {
    info(message, null);
  }

  public void verbose(String message) {
    verbose(message, null);
  }

  public void warn(String message) {
    warn(message, null);
  }
}
