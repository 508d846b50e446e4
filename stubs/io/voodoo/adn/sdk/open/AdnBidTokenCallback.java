// Stand-in for the ad SDK's open API: receives a bid token.
package io.voodoo.adn.sdk.open;

public interface AdnBidTokenCallback {
    void onComplete(String token);
}
