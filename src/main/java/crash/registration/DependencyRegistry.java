package crash.registration;

import java.util.HashSet;
import java.util.Set;

/**
 * The libraries known at run time, beside those the component container provides.
 */
public class DependencyRegistry {
  private static final DependencyRegistry INSTANCE = new DependencyRegistry();

  private final Set<LibraryInfo> dependencies = new HashSet<>();

  public static DependencyRegistry getInstance() {
    return INSTANCE;
  }

  /**
   * Returns a copy, so callers may iterate it while others register.
   */
  public synchronized Set<LibraryInfo> getDependencies() {
    return new HashSet<>(dependencies);
  }
}
