package crash.registration;

import kotlin.KotlinVersion;

/** Provides details on Kotlin if available. */
public final class KotlinDetector {

  public static String getKotlinVersion() {
    // Returns null when the Kotlin runtime is not on the classpath.
    try {
      return KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      // return unknown
      return null;
    }
  }
}
