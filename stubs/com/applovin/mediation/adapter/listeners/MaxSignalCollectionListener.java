// Stand-in for the mediation host's adapter API: the host's signal callbacks.
package com.applovin.mediation.adapter.listeners;

public interface MaxSignalCollectionListener {
    void onSignalCollected(String signal);

    void onSignalCollectionFailed(String errorMessage);
}
