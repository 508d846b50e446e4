// Stand-in for the ad SDK's open API: the ad placements it serves.
package io.voodoo.adn.sdk.open;

public enum AdnAdPlacement {
    INTERSTITIAL, REWARDED, NATIVE
}
