package admodel;

/**
 * A request for an ad at one placement.
 */
public class AdRequest {
    private final String placementId;

    public AdRequest(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
