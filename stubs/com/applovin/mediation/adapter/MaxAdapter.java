// Stand-in for the mediation host's adapter API: what every adapter implements.
package com.applovin.mediation.adapter;

import android.app.Activity;

import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;

public interface MaxAdapter {

    enum InitializationStatus {
        NOT_INITIALIZED, INITIALIZING, INITIALIZED_SUCCESS, INITIALIZED_FAILURE, INITIALIZED_UNKNOWN
    }

    interface OnCompletionListener {
        void onCompletion(InitializationStatus status, String errorMessage);
    }

    void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener listener);

    String getSdkVersion();

    String getAdapterVersion();

    void onDestroy();
}
