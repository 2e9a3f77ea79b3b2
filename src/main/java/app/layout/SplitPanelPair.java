package app.layout;

/**
 * Interface for panels that contain two SplitPanel sub-panels.
 */
public interface SplitPanelPair {
    /**
     * Returns the first of the two contained split panels.
     */
    SplitPanel getPrimary();
    SplitPanel getSecondary();
}
