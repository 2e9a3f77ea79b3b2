/*
 * Stands in for a NativeComponent that a DeferredProvider delivers later. When the provider's
 * callback fires, the real component is stored in an atomic reference. Until then, the query
 * methods answer as if no native data exists: they return a file provider whose directories are
 * all null, and false for both crash-data checks. openSession does not read the reference. It
 * registers its own whenAvailable callback, so the call goes through the provider rather than
 * being skipped while the reference is still empty.
 */
package crash.nativebridge;

import app.osinfo.SessionEvent;

import deferred.DeferredProvider;

import provider.ValueProvider;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public final class DeferredNativeComponent implements NativeComponent {

  private static final NativeFileProvider NO_OP_FILE_PROVIDER = new NoOpFileProvider();

  /**
   * Null until onDeferredComponentAvailable stores the delivered component; each query method
   * reads it once into a local so one call sees a single value.
   */
  private final AtomicReference<NativeComponent> nativeComponent = new AtomicReference<>(null);
  private final DeferredProvider<NativeComponent> deferredComponent;

  public DeferredNativeComponent(DeferredProvider<NativeComponent> deferredComponent) {
    this.deferredComponent = deferredComponent;

    // Registering in the constructor lets the reference be filled as soon as the provider
    // delivers, before any query arrives.
    deferredComponent.whenAvailable(handle -> onDeferredComponentAvailable(handle));
  }

  private void onDeferredComponentAvailable(ValueProvider<NativeComponent> handle) {
    CrashLogger.getInstance().debug("Crashlytics native component now available.");
    nativeComponent.set(handle.get());
  }

  private static void openDeferredSession(
      String sessionId,
      String appId,
      long timestamp,
      SessionEvent event,
      ValueProvider<NativeComponent> deferredHandle) {
    // Runs inside a provider callback, so it uses the handle's component directly instead of the
    // atomic reference.
    deferredHandle.get().openSession(sessionId, appId, timestamp, event);
  }

  @Override
  public NativeFileProvider getSessionFiles(String sessionId) {
    NativeComponent component = nativeComponent.get();
    // Callers must cope with null directories until the real component has arrived.
    return (component == null) ? NO_OP_FILE_PROVIDER : component.getSessionFiles(sessionId);
  }

  @Override
  public boolean hasCrashDataForCurrentSession() {
    NativeComponent component = nativeComponent.get();
    return component != null && component.hasCrashDataForCurrentSession();
  }

  @Override
  public boolean hasCrashDataForSession(String sessionId) {
    NativeComponent component = nativeComponent.get();
    return component != null && component.hasCrashDataForSession(sessionId);
  }

  @Override
  public void openSession(String sessionId, String appId, long timestamp, SessionEvent event) {
    CrashLogger.getInstance().verbose("Deferring native open session: " + sessionId);
    deferredComponent.whenAvailable(
        handle -> openDeferredSession(sessionId, appId, timestamp, event, handle));
  }

  /** A No-Op implementation of the {@link NativeFileProvider} interface. */
  private static final class NoOpFileProvider implements NativeFileProvider {
    @Override
    public File getFilesDir() {
      return null;
    }

    @Override
    public File getCacheDir() {
      return null;
    }

    @Override
    public File getSessionsDir() {
      return null;
    }

    @Override
    public File getReportsDir() {
      return null;
    }

    @Override
    public File getMetadataDir() {
      return null;
    }

    @Override
    public File getSignalDir() {
      return null;
    }
  }
}
