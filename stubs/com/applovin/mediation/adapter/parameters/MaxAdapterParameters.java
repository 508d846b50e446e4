// Stand-in for the mediation host's adapter API: the parameters every adapter call gets;
// the host fills them in. A null consent means the user has not answered.
package com.applovin.mediation.adapter.parameters;

public class MaxAdapterParameters {

    private final Boolean hasUserConsent;

    public MaxAdapterParameters(Boolean hasUserConsent) {
        this.hasUserConsent = hasUserConsent;
    }

    public Boolean hasUserConsent() {
        return hasUserConsent;
    }
}
