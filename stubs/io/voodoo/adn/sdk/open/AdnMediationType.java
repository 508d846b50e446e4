// Stand-in for the ad SDK's open API: the mediation platform it is started by.
package io.voodoo.adn.sdk.open;

public enum AdnMediationType {
    MAX_ADS
}
