// Stand-in for the ad SDK's open API: its initialization states.
package io.voodoo.adn.sdk.open;

public enum AdnInitializationStatus {
    NOT_INITIALIZED, INITIALIZING, INITIALIZED_SUCCESS, INITIALIZED_FAILURE
}
