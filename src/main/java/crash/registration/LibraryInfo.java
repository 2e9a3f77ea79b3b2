/*
 * Pairs a library's name with its version. Values can only be built through create, and neither
 * can be changed afterwards; neither argument is checked for null.
 */
package crash.registration;

/**
 * A library's name and version.
 */
public final class LibraryInfo {
  private final String libraryName;
  private final String version;

  private LibraryInfo(String libraryName, String version) {
    this.libraryName = libraryName;
    this.version = version;
  }

  public static LibraryInfo create(String libraryName, String version) {
    return new LibraryInfo(libraryName, version);
  }

  public String getLibraryName() {
    return libraryName;
  }

  public String getVersion() {
    return version;
  }
}
