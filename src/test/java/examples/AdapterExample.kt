/*
 * Drives AdnMediationAdapter under Robolectric the way a mediation host would: initialize, signal
 * collection, interstitial and rewarded load then show, native load and view binding, then
 * onDestroy. It prints every callback instead of asserting. One dynamic proxy implements all five
 * host listener interfaces, so the same object is cast to whichever listener a call needs. The
 * proxy also keeps any MaxNativeAd it is handed in nativeAd, which the native section reads back.
 * Some calls break the usual order: a show on an adapter that loaded nothing, an empty bid, a
 * native bid without assets and a show after onDestroy.
 */
package examples

import android.app.Activity
import android.os.Bundle
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapter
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
import java.lang.reflect.Proxy
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Plays the mediation host: drives AdnMediationAdapter through every job and prints each callback it gets. */
@RunWith(RobolectricTestRunner::class)
class AdapterExample {

    /**
     * Set by the proxy whenever a callback's first argument is a MaxNativeAd, which here means
     * onNativeAdLoaded; it stays null until a native load reports success.
     */
    private var nativeAd: MaxNativeAd? = null

    /** One listener for every host interface, printing each call. */
    private val host = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(
        MaxAdapter.OnCompletionListener::class.java, MaxSignalCollectionListener::class.java,
        MaxInterstitialAdapterListener::class.java, MaxRewardedAdapterListener::class.java,
        MaxNativeAdAdapterListener::class.java)) { _, method, args ->
        println("host <- ${method.name}" + (args?.joinToString(", ", "(", ")") ?: ""))
        (args?.firstOrNull() as? MaxNativeAd)?.let { nativeAd = it }
        // Every proxied listener method returns void, so null is the only return needed; hashCode
        // or equals called on the proxy would also land here and fail on this null.
        null
    }

    /**
     * Consent is true and the placement fixed; is_muted goes into the server bundle only when
     * muted is given, so the default leaves the key absent rather than false.
     */
    private fun response(bid: String, muted: Boolean? = null) =
        MaxAdapterResponseParameters(true, Bundle().apply { muted?.let { putBoolean("is_muted", it) } }, "placement-1", bid)

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sdk = AppLovinSdk(activity, MaxReward("coins", 10), false)
        val adapter = AdnMediationAdapter(sdk)
        println("sdk ${adapter.sdkVersion}, adapter ${adapter.adapterVersion}")
        // The cast works because the proxy implements every listener interface; host is a stable
        // val, so Kotlin then smart-casts it, which is why the next call needs no cast. That call
        // uses a second adapter with consent false.
        adapter.initialize(MaxAdapterInitializationParameters(true), activity, host as MaxAdapter.OnCompletionListener)
        AdnMediationAdapter(sdk).initialize(MaxAdapterInitializationParameters(false), activity, host)

        adapter.collectSignal(MaxAdapterSignalCollectionParameters(true, MaxAdFormat.INTERSTITIAL), activity, host as MaxSignalCollectionListener)
        adapter.collectSignal(MaxAdapterSignalCollectionParameters(true, MaxAdFormat.BANNER), activity, host)

        val interstitial = host as MaxInterstitialAdapterListener
        // Load and show get separate parameter objects, and only the load carries is_muted.
        adapter.loadInterstitialAd(response("bid-interstitial", muted = true), activity, interstitial)
        adapter.showInterstitialAd(response("bid-interstitial"), activity, interstitial)
        val rewarded = host as MaxRewardedAdapterListener
        adapter.loadRewardedAd(response("bid-rewarded"), activity, rewarded)
        adapter.showRewardedAd(response("bid-rewarded"), activity, rewarded)
        println("show on a new adapter, where nothing was loaded:")
        AdnMediationAdapter(sdk).showRewardedAd(response("bid-rewarded"), activity, rewarded)
        println("load with an empty bid response:")
        adapter.loadInterstitialAd(response(""), activity, interstitial)

        val native = host as MaxNativeAdAdapterListener
        adapter.loadNativeAd(response("""{"assets":{"title":"Tiles","advertiser":"Studio","body":"Match three",
            "call_to_action":"Install","aspect_ratio":1.5}}"""), activity, native)
        // Needs onNativeAdLoaded to have reached the proxy before loadNativeAd returned; otherwise
        // nativeAd is still null and this throws.
        val ad = nativeAd!!
        println("native ad: ${ad.title} by ${ad.advertiser}, '${ad.body}', ${ad.callToAction}, ratio ${ad.mediaContentAspectRatio}")
        val view = MaxNativeAdView(activity)
        // Registers the call-to-action button as the clickable view inside the host's view; the
        // stub MaxNativeAd's own method returns false, so true here means the adapter's ad
        // overrides it.
        println("bound: " + ad.prepareForInteraction(listOf(view.callToActionButton), view) +
            ", view shows '${view.bodyTextView.text}' and '${view.callToActionButton.text}'")
        view.callToActionButton.performClick()
        println("native ad without assets:")
        // nativeAd is replaced only if this load succeeds; otherwise it still holds the earlier
        // ad.
        adapter.loadNativeAd(response("""{"id":"no-assets"}"""), activity, native)

        adapter.onDestroy()
        println("after onDestroy:")
        adapter.showInterstitialAd(response("bid-interstitial"), activity, interstitial)
    }
}
