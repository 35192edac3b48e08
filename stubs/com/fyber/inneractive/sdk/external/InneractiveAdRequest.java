// Stand-in for the Fyber Marketplace SDK class of this name: an ad request for one spot id.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {

    private final String spotId;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }

    public String getSpotId() {
        return spotId;
    }
}
