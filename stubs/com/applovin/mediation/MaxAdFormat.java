// Stand-in for the mediation host's adapter API: ad formats (BANNER is one the adapter
// does not serve).
package com.applovin.mediation;

/**
 * Unlike the host SDK's class, this stub is an enum of four formats.
 */
public enum MaxAdFormat {
    BANNER, INTERSTITIAL, REWARDED, NATIVE
}
