// Stand-in for the ad SDK's open API: the errors it reports.
package io.voodoo.adn.sdk.open;

public enum AdnAdError {
    NO_CONNECTION, TIMEOUT, BAD_REQUEST, SERVER_ERROR, NO_FILL, AD_EXPIRED, INTERNAL_ERROR
}
