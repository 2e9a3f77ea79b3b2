package app.layout;

/**
 * Told the divider position whenever a SplitPanel lays out its two parts.
 */
public interface DefaultGridStrategy {
    public void applySize(int position);
}
