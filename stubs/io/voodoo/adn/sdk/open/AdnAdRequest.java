// Stand-in for the ad SDK's open API: a load request for a placement, carrying
// the winning bid's response.
package io.voodoo.adn.sdk.open;

public class AdnAdRequest {

    private final AdnAdPlacement placement;
    private final String bidResponse;

    private AdnAdRequest(AdnAdPlacement placement, String bidResponse) {
        this.placement = placement;
        this.bidResponse = bidResponse;
    }

    public static AdnAdRequest bidRequest(AdnAdPlacement placement, String bidResponse) {
        return new AdnAdRequest(placement, bidResponse);
    }

    public AdnAdPlacement getPlacement() {
        return placement;
    }

    public String getBidResponse() {
        return bidResponse;
    }

    boolean isEmpty() {
        return bidResponse == null || bidResponse.isEmpty();
    }
}
