/*
 * Connects MAX mediation to the Adn SDK. It starts the SDK, returns bid tokens as signals, loads
 * interstitial, rewarded and native ads from a bid response, and shows them. Adn callbacks are
 * turned into MAX listener calls, and Adn errors and statuses are mapped to MAX values. The
 * companion object holds the initialization flag and status, which every adapter instance shares.
 * Each instance keeps the latest ad of each kind, so a load must come before the matching show or
 * native view binding, and onDestroy releases all three.
 */
package com.applovin.mediation.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.MaxNativeAdAdapter
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.MaxSignalProvider
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.listeners.MaxSignalCollectionListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterSignalCollectionParameters
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk

import io.voodoo.adn.sdk.open.AdnAdError
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnAdRequest
import io.voodoo.adn.sdk.open.AdnBidTokenCallback
import io.voodoo.adn.sdk.open.AdnFullscreenAd
import io.voodoo.adn.sdk.open.AdnFullscreenAdListener
import io.voodoo.adn.sdk.open.AdnInitializationCallback
import io.voodoo.adn.sdk.open.AdnInitializationStatus
import io.voodoo.adn.sdk.open.AdnMediationType
import io.voodoo.adn.sdk.open.AdnNativeAd
import io.voodoo.adn.sdk.open.AdnNativeAdListener
import io.voodoo.adn.sdk.open.AdnNativeAdViewBinder
import io.voodoo.adn.sdk.open.AdnSdk

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Supplies signals, interstitials, rewarded ads and native ads. Banner formats are not handled, so
 * signal collection for them fails in collectSignal.
 */
class AdnMediationAdapter(sdk: AppLovinSdk?) : MediationAdapterBase(sdk), MaxSignalProvider, MaxInterstitialAdapter, MaxRewardedAdapter, MaxNativeAdAdapter {

    companion object {
        /**
         * Written from the SDK completion callback. It stays INITIALIZING until that callback
         * runs, so a second initialize call made before then reports INITIALIZING.
         */
        private var initStatus: MaxAdapter.InitializationStatus? = null
        /**
         * Shared by all adapter instances, so the SDK is started only once per process, however
         * many adapters MAX creates.
         */
        private val INITIALIZED = AtomicBoolean()
    }

    /**
     * Set by loadFullscreenAd and read by showInterstitialAd. Each new interstitial load replaces
     * the previous instance without destroying it.
     */
    private var interstitialAd: AdnFullscreenAd? = null
    private var rewardedAd: AdnFullscreenAd? = null

    /**
     * Holds the most recently loaded native ad. MaxAdnNativeAd.prepareForInteraction binds views
     * to it.
     */
    private var nativeAd: AdnNativeAd? = null

    override fun initialize(parameters: MaxAdapterInitializationParameters, activity: Activity, completionListener: MaxAdapter.OnCompletionListener) {
        // The atomic compare-and-set lets exactly one caller enter this branch, even when
        // initialize runs on several threads at once.
        if (INITIALIZED.compareAndSet(false, true)) {
            initStatus = MaxAdapter.InitializationStatus.INITIALIZING

            log("Initializing Adn SDK")
            // Consent is applied before AdnSdk.initialize, so the SDK starts with the current
            // consent value.
            updatePrivacySettings(parameters)

            AdnSdk.initialize(applicationContext, AdnMediationType.MAX_ADS, object : AdnInitializationCallback {

                override fun onCompletion(status: AdnInitializationStatus) {
                    // The status is stored before the listener is notified, so later callers in
                    // the else branch see the final result.
                    initStatus = toMaxInitStatus(status)

                    log("Adn SDK initialization : $status")
                    completionListener.onCompletion(initStatus, null)
                }
            })
        } else {
            log("Adn SDK already initialized")
            // Reports whatever is stored now. This may be null if another thread has just won the
            // compare-and-set and has not yet set INITIALIZING.
            completionListener.onCompletion(initStatus, null)
        }
    }

    override fun getSdkVersion(): String {
        return AdnSdk.getVersion()
    }

    override fun getAdapterVersion(): String {
        return "3.3.0.1"
    }

    override fun onDestroy() {
        // The listener is detached before destroy, so no callbacks reach MAX listeners for an ad
        // that is being torn down.
        interstitialAd?.setListener(null)
        interstitialAd?.destroy()

        rewardedAd?.setListener(null)
        rewardedAd?.destroy()

        nativeAd?.setListener(null)
        nativeAd?.destroy()

        interstitialAd = null
        rewardedAd = null
        nativeAd = null
    }

    override fun collectSignal(parameters: MaxAdapterSignalCollectionParameters, activity: Activity, signalListener: MaxSignalCollectionListener) {
        // MAX formats with no Adn placement come back as null, and the else branch rejects them.
        val adnAdFormat = toAdnAdFormat(parameters.adFormat)

        if (adnAdFormat != null) {
            log("Collecting signal...")
            updatePrivacySettings(parameters)
            // The signal reaches MAX only through this callback. The token string is passed on
            // unchanged.
            AdnSdk.getBidToken(adnAdFormat, object : AdnBidTokenCallback {
                override fun onComplete(signal: String) {
                    log("Signal collection complete")
                    signalListener.onSignalCollected(signal)
                }
            })
        } else {
            signalListener.onSignalCollectionFailed("Signal collection failed: not implemented Ad format")
        }
    }

    override fun loadInterstitialAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxInterstitialAdapterListener) {
        // The interstitial listener wrapper converts Adn callbacks into
        // MaxInterstitialAdapterListener calls.
        loadFullscreenAd(activity, AdnAdPlacement.INTERSTITIAL, parameters, InterstitialAdListener(listener))
    }

    override fun showInterstitialAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxInterstitialAdapterListener) {
        // Uses the instance stored by the last loadInterstitialAd. If no load happened, or the ad
        // cannot show yet, display fails at once.
        showFullscreenAd(interstitialAd, AdnAdPlacement.INTERSTITIAL) {
            listener.onInterstitialAdDisplayFailed(MaxAdapterError(-4205, "Ad Display Failed"))
        }
    }

    override fun loadRewardedAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxRewardedAdapterListener) {
        loadFullscreenAd(activity, AdnAdPlacement.REWARDED, parameters, RewardedAdListener(listener))
    }

    override fun showRewardedAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxRewardedAdapterListener) {
        // Behaves like the interstitial path, but uses the rewarded instance and the rewarded
        // listener.
        showFullscreenAd(rewardedAd, AdnAdPlacement.REWARDED) {
            listener.onRewardedAdDisplayFailed(MaxAdapterError(-4205, "Ad Display Failed"))
        }
    }

    override fun loadNativeAd(parameters: MaxAdapterResponseParameters, activity: Activity, listener: MaxNativeAdAdapterListener) {
        log("Loading native ad for placement: ${parameters.thirdPartyAdPlacementId}...")
        updatePrivacySettings(parameters)
        updateMuteSetting(parameters)

        // A new native instance is created on every load, and the field points to it only after
        // load has been called.
        val ad = AdnSdk.getNativeAdInstance(activity)
        ad.setListener(NativeAdListener(listener))
        ad.load(AdnAdRequest.bidRequest(AdnAdPlacement.NATIVE, parameters.bidResponse))

        nativeAd = ad
    }

    /**
     * Only INTERSTITIAL and REWARDED create an instance, and it is stored in the matching field.
     * Any other placement leaves ad null, so the safe calls below do nothing.
     */
    private fun loadFullscreenAd(activity: Activity, placement: AdnAdPlacement, parameters: MaxAdapterResponseParameters, listener: AdnFullscreenAdListener) {
        log("Loading  fullscreen ad for placement: $placement")
        updatePrivacySettings(parameters)
        // Mute is set before the load request is sent, so the SDK holds that setting when the ad
        // is fetched.
        updateMuteSetting(parameters)

        val ad = when (placement) {
            AdnAdPlacement.INTERSTITIAL -> AdnSdk.getInterstitialAdInstance(activity).also { interstitialAd = it }
            AdnAdPlacement.REWARDED -> AdnSdk.getRewardedAdInstance(activity).also { rewardedAd = it }
            else -> null
        }

        // The listener is attached before load is called, so a fast load result still reaches the
        // MAX listener.
        ad?.setListener(listener)
        ad?.load(AdnAdRequest.bidRequest(placement, parameters.bidResponse))
    }

    private fun showFullscreenAd(ad: AdnFullscreenAd?, placement: AdnAdPlacement, onFail: () -> Unit) {
        log("Showing fullscreen ad: $placement...")

        // A null ad and an ad whose canShow() is false both take the failure path. The onFail
        // lambda sends the display failure to the listener for that format.
        if (ad?.canShow() == true) {
            ad.show()
        } else {
            log("Ad not ready for placement: $placement")
            onFail()
        }
    }

    /**
     * Used only by collectSignal. A result of null means signals cannot be produced for that
     * format.
     */
    private fun toAdnAdFormat(maxAdFormat: MaxAdFormat): AdnAdPlacement? {
        return when (maxAdFormat) {
            MaxAdFormat.INTERSTITIAL -> AdnAdPlacement.INTERSTITIAL
            MaxAdFormat.REWARDED -> AdnAdPlacement.REWARDED
            MaxAdFormat.NATIVE -> AdnAdPlacement.NATIVE
            else -> null
        }
    }

    /**
     * Adn statuses with no listed match map to INITIALIZED_UNKNOWN.
     */
    private fun toMaxInitStatus(adnStatus: AdnInitializationStatus): MaxAdapter.InitializationStatus {
        return when (adnStatus) {
            AdnInitializationStatus.NOT_INITIALIZED -> MaxAdapter.InitializationStatus.NOT_INITIALIZED
            AdnInitializationStatus.INITIALIZING -> MaxAdapter.InitializationStatus.INITIALIZING
            AdnInitializationStatus.INITIALIZED_SUCCESS -> MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS
            AdnInitializationStatus.INITIALIZED_FAILURE -> MaxAdapter.InitializationStatus.INITIALIZED_FAILURE
            else -> MaxAdapter.InitializationStatus.INITIALIZED_UNKNOWN
        }
    }

    /**
     * Maps each Adn error to the MAX error of the same meaning. Any other value becomes
     * UNSPECIFIED.
     */
    private fun toMaxError(adnAdError: AdnAdError): MaxAdapterError {
        return when (adnAdError) {
            AdnAdError.NO_CONNECTION -> MaxAdapterError.NO_CONNECTION
            AdnAdError.TIMEOUT -> MaxAdapterError.TIMEOUT
            AdnAdError.BAD_REQUEST -> MaxAdapterError.BAD_REQUEST
            AdnAdError.SERVER_ERROR -> MaxAdapterError.SERVER_ERROR
            AdnAdError.NO_FILL -> MaxAdapterError.NO_FILL
            AdnAdError.AD_EXPIRED -> MaxAdapterError.AD_EXPIRED
            AdnAdError.INTERNAL_ERROR -> MaxAdapterError.INTERNAL_ERROR
            else -> MaxAdapterError.UNSPECIFIED
        }
    }

    private fun updatePrivacySettings(parameters: MaxAdapterParameters) {
        // hasUserConsent() may return null. In that case the SDK's earlier consent setting is left
        // unchanged.
        parameters.hasUserConsent()?.let {
            AdnSdk.setHasUserConsent(it)
        }
    }

    private fun updateMuteSetting(parameters: MaxAdapterResponseParameters) {
        val serverParameters = parameters.serverParameters

        // The SDK is changed only when the server sends "is_muted". For example, a response
        // without that key keeps whatever mute state an earlier load set.
        if (serverParameters.containsKey("is_muted")) {
            AdnSdk.setAdsMuted(serverParameters.getBoolean("is_muted"))
        }
    }

    /**
     * Turns each Adn fullscreen callback into the matching interstitial listener call. The shown,
     * rewarded and expired events are only logged, or ignored.
     */
    private inner class InterstitialAdListener(private val listener: MaxInterstitialAdapterListener) : AdnFullscreenAdListener {

        override fun onAdLoaded(ad: AdnFullscreenAd) {
            log("Interstitial ad loaded")
            listener.onInterstitialAdLoaded()
        }

        override fun onAdLoadFailed(error: AdnAdError) {
            val maxError = toMaxError(error)

            log("Interstitial ad failed to load with error ($maxError)")
            listener.onInterstitialAdLoadFailed(maxError)
        }

        override fun onAdShown() {
            log("Interstitial ad shown")
        }

        override fun onAdShowFailed(error: AdnAdError) {
            val maxError = toMaxError(error)

            log("Interstitial ad failed to show with error ($maxError)")
            listener.onInterstitialAdDisplayFailed(maxError)
        }

        override fun onAdClicked() {
            log("Interstitial ad clicked")
            listener.onInterstitialAdClicked()
        }

        override fun onAdImpression() {
            log("Interstitial ad impression recorded")
            // MAX counts the ad as displayed at the impression event, not at onAdShown.
            listener.onInterstitialAdDisplayed()
        }

        override fun onAdClosed() {
            log("Interstitial ad closed")
            listener.onInterstitialAdHidden()
        }

        /**
         * Interstitials grant no reward, so this event is ignored.
         */
        override fun onAdRewarded() {
        }

        override fun onAdExpired() {
            log("Interstitial ad expired")
        }
    }

    private inner class RewardedAdListener(private val listener: MaxRewardedAdapterListener) : AdnFullscreenAdListener {
        /**
         * Set by onAdRewarded and read when the ad closes. A reward is granted only at close,
         * never while the ad is on screen.
         */
        private var hasGrantedReward = false

        override fun onAdLoaded(ad: AdnFullscreenAd) {
            log("Rewarded ad loaded")
            listener.onRewardedAdLoaded()
        }

        override fun onAdLoadFailed(error: AdnAdError) {
            val maxError = toMaxError(error)

            log("Rewarded ad failed to load with error ($maxError)")
            listener.onRewardedAdLoadFailed(maxError)
        }

        override fun onAdShown() {
            log("Rewarded ad shown")
        }

        override fun onAdShowFailed(error: AdnAdError) {
            val maxError = toMaxError(error)

            log("Rewarded ad failed to show with error ($maxError)")
            listener.onRewardedAdDisplayFailed(maxError)
        }

        override fun onAdClicked() {
            log("Rewarded ad clicked")
            listener.onRewardedAdClicked()
        }

        override fun onAdImpression() {
            log("Rewarded ad impression recorded")
            listener.onRewardedAdDisplayed()
        }

        override fun onAdClosed() {
            log("Rewarded ad closed")

            // The user is rewarded when the SDK sent onAdRewarded, or when
            // shouldAlwaysRewardUser() returns true. For example, closing early without a reward
            // event still pays out if that method returns true.
            if (hasGrantedReward || shouldAlwaysRewardUser()) {
                // Reads the reward once, so the logged value and the delivered value are the same.
                val reward = reward
                log("Rewarded user with reward: $reward")
                listener.onUserRewarded(reward)
            }
            // Reward comes before hidden, so the reward is reported before MAX learns the ad has
            // closed.
            listener.onRewardedAdHidden()
        }

        override fun onAdRewarded() {
            log("Rewarded ad should grant reward")
            hasGrantedReward = true
        }

        override fun onAdExpired() {
            log("Rewarded ad expired")
        }
    }

    private inner class NativeAdListener(private val listener: MaxNativeAdAdapterListener) : AdnNativeAdListener {
        override fun onAdLoaded(ad: AdnNativeAd) {
            log("Native ad loaded")

            // A null adInfo means the ad has no assets to show. The load is then reported as
            // failed, not loaded.
            val info = ad.adInfo()

            if (info == null) {
                log("Native ad does not have required assets.")
                listener.onNativeAdLoadFailed(MaxAdapterError(-5400, "Missing Native Ad Assets"))
                return
            }
            // Text assets and the aspect ratio are always copied. The media, icon and privacy
            // views are added only when the SDK returns them.
            val builder = MaxNativeAd.Builder()
                    .setAdFormat(MaxAdFormat.NATIVE)
                    .setTitle(info.getTitle())
                    .setAdvertiser(info.getAdvertiser())
                    .setBody(info.getBody())
                    .setCallToAction(info.getCallToAction())
                    .setMediaContentAspectRatio(info.getContentAspectRatio().toFloat())

            info.getMediaView()?.let {
                builder.setMediaView(it)
            }

            info.getIcon()?.let {
                builder.setIcon(MaxNativeAd.MaxNativeAdImage(it))
            }

            info.getPrivacyView()?.let {
                builder.setOptionsView(it)
            }
            // The MaxAdnNativeAd wrapper is an inner class, so it can reach this adapter's
            // nativeAd field when views are bound.
            listener.onNativeAdLoaded(MaxAdnNativeAd(builder), null)
        }


        override fun onAdLoadFailed(error: AdnAdError) {
            val maxError = toMaxError(error)

            log("Native ad failed to load with error ($maxError)")
            listener.onNativeAdLoadFailed(maxError)
        }

        /**
         * Display failures for native ads are only logged, and no listener method is called.
         */
        override fun onAdShowFailed(error: AdnAdError) {
            val maxError = toMaxError(error)

            log("Native ad failed to show with error ($maxError)")
        }

        override fun onAdClicked() {
            log("Native ad clicked")
            listener.onNativeAdClicked()
        }

        override fun onAdImpression() {
            log("Native ad impression recorded")
            // Passes null for the extra info argument, the same as the loaded callback.
            listener.onNativeAdDisplayed(null)
        }

        override fun onAdExpired() {
            log("Native ad expired")
        }
    }

    /**
     * Connects MAX's native view preparation to Adn view binding.
     */
    private inner class MaxAdnNativeAd(builder: MaxNativeAd.Builder) : MaxNativeAd(builder) {
        override fun prepareForInteraction(clickableViews: List<View>, container: ViewGroup): Boolean {
            // Reads the field once into a local value, so the null check and the bind both use the
            // same instance.
            val adnNativeAd = nativeAd

            if (adnNativeAd != null) {
                // Requires the container to be a MaxNativeAdView. Any other ViewGroup makes this
                // cast throw ClassCastException.
                val maxNativeAdView = container as MaxNativeAdView

                // Binds the media, body, call-to-action and options views from the MAX layout. The
                // container itself becomes the root view the binder is built on.
                val viewBinder = AdnNativeAdViewBinder.Builder(container)
                        .setMediaContentViewGroup(maxNativeAdView.mediaContentViewGroup)
                        .setBodyTextView(maxNativeAdView.bodyTextView)
                        .setCallToActionButton(maxNativeAdView.callToActionButton)
                        .setOptionsViewGroup(maxNativeAdView.optionsContentViewGroup)
                        .build()

                adnNativeAd.bind(viewBinder)
                // Returning true tells MAX the views were registered with the ad. Returning false
                // reports that no native ad was available.
                return true
            } else {
                log("Failed to register native ad views: native ad is null.")
                return false
            }
        }
    }
}
