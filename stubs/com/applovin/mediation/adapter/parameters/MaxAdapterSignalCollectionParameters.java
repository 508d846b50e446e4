// Stand-in for the mediation host's adapter API: the parameters of collectSignal.
package com.applovin.mediation.adapter.parameters;

import com.applovin.mediation.MaxAdFormat;

public class MaxAdapterSignalCollectionParameters extends MaxAdapterParameters {

    private final MaxAdFormat adFormat;

    public MaxAdapterSignalCollectionParameters(Boolean hasUserConsent, MaxAdFormat adFormat) {
        super(hasUserConsent);
        this.adFormat = adFormat;
    }

    public MaxAdFormat getAdFormat() {
        return adFormat;
    }
}
