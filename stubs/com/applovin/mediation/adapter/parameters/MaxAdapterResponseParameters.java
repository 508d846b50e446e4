// Stand-in for the mediation host's adapter API: the parameters of a load or show: the
// server parameters, the placement and the winning bid's response.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public class MaxAdapterResponseParameters extends MaxAdapterParameters {

    private final Bundle serverParameters;
    private final String thirdPartyAdPlacementId;
    private final String bidResponse;

    public MaxAdapterResponseParameters(Boolean hasUserConsent, Bundle serverParameters, String thirdPartyAdPlacementId,
                                        String bidResponse) {
        super(hasUserConsent);
        this.serverParameters = serverParameters;
        this.thirdPartyAdPlacementId = thirdPartyAdPlacementId;
        this.bidResponse = bidResponse;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }

    public String getThirdPartyAdPlacementId() {
        return thirdPartyAdPlacementId;
    }

    public String getBidResponse() {
        return bidResponse;
    }
}
