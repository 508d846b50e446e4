// Stand-in for the mediation host's adapter API: the reward a rewarded ad pays.
package com.applovin.mediation;

/**
 * Unlike the host SDK, this stub has no label or amount getters.
 */
public class MaxReward {

    private final String label;
    private final int amount;

    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return amount + " " + label;
    }
}
