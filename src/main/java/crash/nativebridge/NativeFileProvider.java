package crash.nativebridge;

import java.io.File;

/**
 * The directories that hold one session's native crash files; each may be null.
 */
public interface NativeFileProvider {
  File getFilesDir();

  File getCacheDir();

  File getSessionsDir();

  File getReportsDir();

  File getMetadataDir();

  File getSignalDir();
}
