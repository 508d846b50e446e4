// Stand-in for the mediation host's adapter API: the SDK instance the host hands to
// an adapter, carrying the host's Context and its reward settings.
package com.applovin.sdk;

import android.content.Context;

import com.applovin.mediation.MaxReward;

public class AppLovinSdk {

    private final Context context;
    private final MaxReward reward;
    private final boolean alwaysRewardUser;

    public AppLovinSdk(Context context, MaxReward reward, boolean alwaysRewardUser) {
        this.context = context;
        this.reward = reward;
        this.alwaysRewardUser = alwaysRewardUser;
    }

    public Context getContext() {
        return context;
    }

    public MaxReward getReward() {
        return reward;
    }

    public boolean isAlwaysRewardUser() {
        return alwaysRewardUser;
    }
}
