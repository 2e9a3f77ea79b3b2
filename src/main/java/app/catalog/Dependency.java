package app.catalog;

/**
 * What a game view hands out about itself; CrosswordScreen.createDependency builds one.
 */
public interface Dependency {
}
