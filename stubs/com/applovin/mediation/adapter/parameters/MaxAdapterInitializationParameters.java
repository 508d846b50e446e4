// Stand-in for the mediation host's adapter API: the parameters of initialize.
package com.applovin.mediation.adapter.parameters;

public class MaxAdapterInitializationParameters extends MaxAdapterParameters {

    public MaxAdapterInitializationParameters(Boolean hasUserConsent) {
        super(hasUserConsent);
    }
}
