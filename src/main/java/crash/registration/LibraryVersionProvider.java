/*
 * Produces a user-agent string of name/version pairs separated by spaces. Pairs from the
 * LibraryInfo set given at construction are formatted once and cached. Pairs from the
 * DependencyRegistry are formatted on each getUserAgent call and appended after the cached part.
 */
package crash.registration;

import components.ComponentBuilder;
import components.ComponentContainer;
import components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Helper {@link UserAgentProvider} component that emits a user agent string describing the library
 * version.
 */
public class LibraryVersionProvider implements UserAgentProvider {
  private final String versionString;
  private final DependencyRegistry versionSource;

  LibraryVersionProvider(Set<LibraryInfo> libraryVersions, DependencyRegistry versionSource) {
    this.versionString = formatDependencies(libraryVersions);
    this.versionSource = versionSource;
  }

  /**
   * Builds the component that provides a {@link UserAgentProvider} from all registered {@link
   * LibraryInfo} entries.
   */
  public static ComponentBuilder<UserAgentProvider> getComponents() {
    return ComponentBuilder.builder(UserAgentProvider.class)
        .add(Dependency.setOf(LibraryInfo.class))
        .factory(container -> LibraryVersionProvider.create(container))
        .build();
  }

  private static UserAgentProvider create(ComponentContainer container) {
    return new LibraryVersionProvider(
        container.getSet(LibraryInfo.class), DependencyRegistry.getInstance());
  }

  /**
   * Joins entries as name/version with single spaces and no trailing space. Entries a 1.0 and b
   * 2.0 give "a/1.0 b/2.0", and an empty set gives an empty string. Order follows the set's
   * iterator.
   */
  private static String formatDependencies(Set<LibraryInfo> infos) {
    StringBuilder builder = new StringBuilder();

    Iterator<LibraryInfo> iterator = infos.iterator();
    while (iterator.hasNext()) {
      LibraryInfo info = iterator.next();
      builder.append(info.getLibraryName());
      builder.append('/').append(info.getVersion());

      if (iterator.hasNext()) {
        builder.append(' ');
      }
    }

    return builder.toString();
  }

  @Override
  public String getUserAgent() {
    Set<LibraryInfo> deps = versionSource.getDependencies();
    // With an empty registry the cached string is returned as is, so no trailing space is added.
    if (deps.isEmpty()) {
      return versionString;
    }

    return versionString + " " + formatDependencies(versionSource.getDependencies());
  }
}
