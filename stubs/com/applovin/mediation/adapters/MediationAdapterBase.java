// Stand-in for the mediation host's adapter API: the base class of network adapters,
// handing them the host's context and reward settings and logging through android.util.Log.
package com.applovin.mediation.adapters;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.sdk.AppLovinSdk;

public abstract class MediationAdapterBase implements MaxAdapter {

    private final AppLovinSdk sdk;
    private final String tag = getClass().getSimpleName();

    protected MediationAdapterBase(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    protected void log(String message) {
        Log.d(tag, message);
    }

    protected Context getApplicationContext() {
        return sdk.getContext().getApplicationContext();
    }

    protected MaxReward getReward() {
        return sdk.getReward();
    }

    protected boolean shouldAlwaysRewardUser() {
        return sdk.isAlwaysRewardUser();
    }
}
