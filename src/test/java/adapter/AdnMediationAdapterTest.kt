/*
 * These Robolectric tests drive the mediation adapter through its initialize, signal, load, show
 * and destroy calls. Each host listener is a dynamic proxy that records its calls as text, so each
 * test compares the exact sequence of callbacks. Consent and mute are checked through the ad SDK's
 * static getters after each call.
 */
package adapter

import android.app.Activity
import android.os.Bundle
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapter.InitializationStatus
import com.applovin.mediation.adapter.MaxAdapter.OnCompletionListener
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.listeners.MaxSignalCollectionListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterSignalCollectionParameters
import com.applovin.mediation.adapters.AdnMediationAdapter
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import io.voodoo.adn.sdk.open.AdnSdk
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdnMediationAdapterTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The host reward of 5 "coins" set here is what the rewarded test expects to see paid as
     * "onUserRewarded(5 coins)".
     */
    private val adapter = AdnMediationAdapter(AppLovinSdk(activity, MaxReward("coins", 5), false))
    private val calls = mutableListOf<String>()
    /**
     * Keeps only the latest arguments for each method name, so a later call under the same name
     * overwrites the earlier one.
     */
    private val args = mutableMapOf<String, Array<Any?>?>()

    /** A host listener that records each call with its arguments. */
    private inline fun <reified T> host(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, arguments ->
        calls.add(method.name + (arguments?.joinToString(", ", "(", ")") ?: ""))
        // A method called with no arguments is recorded by its name alone, as in
        // "onInterstitialAdLoaded".
        args[method.name] = arguments
        null
    } as T

    /**
     * Leaving consent or muted as null sends nothing, and "is_muted" is put only when muted is
     * given. The native test passes its ad JSON through the bid string.
     */
    private fun response(bid: String, consent: Boolean? = null, muted: Boolean? = null) =
        MaxAdapterResponseParameters(consent, Bundle().apply { muted?.let { putBoolean("is_muted", it) } }, "placement-1", bid)

    /**
     * The error with code -4205 in string form, compared inside the recorded call text.
     */
    private val displayFailed = MaxAdapterError(-4205, "Ad Display Failed").toString()

    @Test
    fun initializeStartsTheSdkOnceThenReportsTheStoredStatus() {
        val statuses = mutableListOf<InitializationStatus>()
        val listener = OnCompletionListener { status, _ -> statuses.add(status) }
        adapter.initialize(MaxAdapterInitializationParameters(true), activity, listener)
        assertEquals(true, AdnSdk.getHasUserConsent())
        // A second adapter, with consent false and no reward, is still expected to report
        // INITIALIZED_SUCCESS.
        AdnMediationAdapter(AppLovinSdk(activity, null, false))
            .initialize(MaxAdapterInitializationParameters(false), activity, listener)
        assertEquals(listOf(InitializationStatus.INITIALIZED_SUCCESS, InitializationStatus.INITIALIZED_SUCCESS), statuses)
        // The second call neither started the SDK again nor pushed its consent.
        assertEquals(true, AdnSdk.getHasUserConsent())
        assertEquals(AdnSdk.getVersion(), adapter.sdkVersion)
        // The adapter version is a fixed string, while the SDK version must match what the SDK
        // itself reports.
        assertEquals("3.3.0.1", adapter.adapterVersion)
    }

    @Test
    fun signalIsTheBidTokenForServedFormatsOnly() {
        val listener = host<MaxSignalCollectionListener>()
        // Consent is true for every format except REWARDED, so the tokens read true, false, true.
        // BANNER is expected to fail instead of giving a token.
        for (format in listOf(MaxAdFormat.INTERSTITIAL, MaxAdFormat.REWARDED, MaxAdFormat.NATIVE, MaxAdFormat.BANNER)) {
            adapter.collectSignal(MaxAdapterSignalCollectionParameters(format != MaxAdFormat.REWARDED, format), activity, listener)
        }
        assertEquals(listOf(
            "onSignalCollected(adn-interstitial-consent:true)",
            "onSignalCollected(adn-rewarded-consent:false)",
            "onSignalCollected(adn-native-consent:true)",
            "onSignalCollectionFailed(Signal collection failed: not implemented Ad format)"), calls)
    }

    @Test
    fun interstitialLoadsShowsOnceAndMapsErrors() {
        val listener = host<MaxInterstitialAdapterListener>()
        // The order is show before load (display fails), then an empty bid (NO_FILL), then load
        // and show (loaded, displayed, hidden). A second show fails, so a loaded ad shows once.
        adapter.showInterstitialAd(response("bid"), activity, listener)
        adapter.loadInterstitialAd(response(""), activity, listener)
        adapter.loadInterstitialAd(response("bid"), activity, listener)
        adapter.showInterstitialAd(response("bid"), activity, listener)
        adapter.showInterstitialAd(response("bid"), activity, listener)
        assertEquals(listOf(
            "onInterstitialAdDisplayFailed($displayFailed)",
            "onInterstitialAdLoadFailed(${MaxAdapterError.NO_FILL})",
            "onInterstitialAdLoaded",
            "onInterstitialAdDisplayed",
            "onInterstitialAdHidden",
            "onInterstitialAdDisplayFailed($displayFailed)"), calls)
    }

    @Test
    fun rewardedPaysTheHostsRewardOnceBeforeHidden() {
        val listener = host<MaxRewardedAdapterListener>()
        adapter.showRewardedAd(response("bid"), activity, listener)
        // Before this load, show fails. After it, the reward is paid before hidden.
        adapter.loadRewardedAd(response("bid"), activity, listener)
        adapter.showRewardedAd(response("bid"), activity, listener)
        assertEquals(listOf(
            "onRewardedAdDisplayFailed($displayFailed)",
            "onRewardedAdLoaded",
            "onRewardedAdDisplayed",
            "onUserRewarded(5 coins)",
            "onRewardedAdHidden"), calls)
    }

    @Test
    fun nativeAdIsBuiltFromItsAssetsAndBoundIntoTheHostsView() {
        val listener = host<MaxNativeAdAdapterListener>()
        // The assets map to the title, advertiser, body and call-to-action texts, and the aspect
        // ratio 1.5 is expected back as 1.5f.
        adapter.loadNativeAd(response("""{"assets":{"title":"Tiles","advertiser":"Studio","body":"Match three",
            "call_to_action":"Install","aspect_ratio":1.5}}"""), activity, listener)
        // Index 0 is the ad handed to onNativeAdLoaded, read from the stored arguments.
        val ad = args.getValue("onNativeAdLoaded")!![0] as MaxNativeAd
        assertEquals(listOf("Tiles", "Studio", "Match three", "Install"), listOf(ad.title, ad.advertiser, ad.body, ad.callToAction))
        assertEquals(1.5f, ad.mediaContentAspectRatio)

        val view = MaxNativeAdView(activity)
        // Binding is expected to fill the host view's body and button texts. The click then gives
        // onNativeAdClicked.
        assertTrue(ad.prepareForInteraction(listOf(view.callToActionButton), view))
        assertEquals("Match three", view.bodyTextView.text.toString())
        assertEquals("Install", view.callToActionButton.text.toString())
        view.callToActionButton.performClick()

        // JSON without "assets" fails with -5400. drop(1) removes the onNativeAdLoaded entry
        // before the comparison.
        adapter.loadNativeAd(response("""{"id":"no-assets"}"""), activity, listener)
        assertEquals(listOf("onNativeAdDisplayed(null)", "onNativeAdClicked",
            "onNativeAdLoadFailed(${MaxAdapterError(-5400, "Missing Native Ad Assets")})"), calls.drop(1))
    }

    @Test
    fun consentAndMuteArePushedOnlyWhenSentAndDestroyDropsTheAds() {
        val listener = host<MaxInterstitialAdapterListener>()
        adapter.loadInterstitialAd(response("bid", consent = true, muted = true), activity, listener)
        assertEquals(listOf(true, true), listOf(AdnSdk.getHasUserConsent(), AdnSdk.isAdsMuted()))
        // No consent or mute is sent here, so both keep the true values from the load before.
        adapter.loadRewardedAd(response("bid"), activity, host<MaxRewardedAdapterListener>())
        assertEquals(listOf(true, true), listOf(AdnSdk.getHasUserConsent(), AdnSdk.isAdsMuted()))
        adapter.loadNativeAd(response("bid", consent = false, muted = false), activity, host<MaxNativeAdAdapterListener>())
        assertEquals(listOf(false, false), listOf(AdnSdk.getHasUserConsent(), AdnSdk.isAdsMuted()))

        // Clearing calls after destroy leaves only the two display failures, for the interstitial
        // and rewarded ads loaded above.
        adapter.onDestroy()
        calls.clear()
        adapter.showInterstitialAd(response("bid"), activity, listener)
        adapter.showRewardedAd(response("bid"), activity, host<MaxRewardedAdapterListener>())
        assertEquals(listOf("onInterstitialAdDisplayFailed($displayFailed)", "onRewardedAdDisplayFailed($displayFailed)"), calls)
    }
}
