// Stand-in for the ad SDK's open API: receives the initialization status.
package io.voodoo.adn.sdk.open;

public interface AdnInitializationCallback {
    void onCompletion(AdnInitializationStatus status);
}
