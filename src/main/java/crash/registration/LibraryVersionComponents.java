/*
 * Builds set-contributed components that each add one LibraryInfo, a library name with a version,
 * to the container. component reads the version from the Context at creation time through the
 * given extractor. libraryComponent registers a fixed version string.
 */
package crash.registration;

import android.content.Context;

import components.ComponentBuilder;
import components.ComponentContainer;
import components.Dependency;

public class LibraryVersionComponents {

  public static ComponentBuilder<?> component(String libraryName, final StringExtractor<Context> libraryVersionExtractor) {
    return ComponentBuilder.intoSetBuilder(LibraryInfo.class)
        .add(Dependency.required(Context.class))
        .factory(c -> createFromContext(libraryName, libraryVersionExtractor, c))
        .build();
  }

  public static ComponentBuilder<?> libraryComponent(String libraryName, String version) {
    return ComponentBuilder.intoSet(LibraryInfo.create(libraryName, version), LibraryInfo.class);
  }

  private static LibraryInfo createFromContext(String libraryName,
          StringExtractor<Context> contextStringExtractor, ComponentContainer container) {
    // Gets the Context declared as a required dependency in component and hands it to the
    // extractor; the result becomes the version as returned.
    String versionValue = contextStringExtractor.extract(container.get(Context.class));
    return LibraryInfo.create(libraryName, versionValue);
  }

  /**
   * A string extractor is an interface which provides a way to pull a string as a value for a given
   * instance.
   */
  public static interface StringExtractor<T> {
    String extract(T input);
  }
}
