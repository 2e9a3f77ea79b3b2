/*
 * Contract for a native crash component: session files, crash-data checks and opening a session.
 */
package crash.nativebridge;

import app.osinfo.SessionEvent;

public interface NativeComponent {
  NativeFileProvider getSessionFiles(String sessionId);

  boolean hasCrashDataForCurrentSession();

  boolean hasCrashDataForSession(String sessionId);

  void openSession(String sessionId, String appId, long timestamp, SessionEvent event);
}
