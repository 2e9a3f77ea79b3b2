package app.crossword2;

import app.catalog.Dependency;

/**
 * The crossword view as a Dependency.
 */
public class CrosswordDependency implements Dependency {

  private final CrosswordScreen screen;

  public CrosswordDependency(CrosswordScreen screen) {
    this.screen = screen;
  }
}
