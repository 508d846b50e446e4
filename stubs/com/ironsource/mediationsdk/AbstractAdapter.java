// Stand-in for the mediation SDK's network adapter base class: only the
// provider name that ObjectFinder.findAdapter compares.
package com.ironsource.mediationsdk;

public abstract class AbstractAdapter {

    private final String providerName;

    protected AbstractAdapter(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderName() {
        return providerName;
    }
}
