/*
 * Builds a two-slot ad waterfall (Waterfall to Slot to Creative and Network) and runs the
 * ObjectFinder lookups over it, then the EventBus, the reward interceptor params and the two
 * network wrappers, printing results rather than asserting. Each lookup gets a freshly built
 * waterfall, so a cached search path is seen replaying on a new root. Latches hold the test thread
 * until each asynchronous callback arrives, for at most five seconds. Their results are ignored,
 * so a timeout just lets the run go on.
 */
package examples

import com.ironsource.mediationsdk.AbstractAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import p.haeg.w.AdConfig
import p.haeg.w.Callback
import p.haeg.w.EventBus
import p.haeg.w.EventKey
import p.haeg.w.InMobiAdNetworkAdapter
import p.haeg.w.LevelPlayAdDetails
import p.haeg.w.ListenerBinding
import p.haeg.w.MediationRewardInterceptorParams
import p.haeg.w.ObjectFinder
import p.haeg.w.SearchConfig

class Creative(val id: String) {
    override fun toString() = "Creative($id)"
}
class Slot(val creative: Creative, val network: Network)
class Waterfall(val slots: List<Slot>)
/**
 * Subclasses AbstractAdapter so findAdapter has providers to tell apart; the name given here comes
 * back as providerName.
 */
class Network(name: String) : AbstractAdapter(name) {
    override fun toString() = "Network($providerName)"
}

/**
 * Implementing EventKey lets these values key EventBus listeners and posts.
 */
enum class AdEvent : EventKey { IMPRESSION, CLICK }

/** Runs the SDK's jobs 1-10 on a small ad waterfall and prints what comes back. */
@RunWith(RobolectricTestRunner::class)
class SdkExample {

    /**
     * Built fresh on each call, so a later find cannot succeed just because it meets objects seen
     * before.
     */
    private fun waterfall(first: String, second: String) =
        Waterfall(listOf(Slot(Creative(first), Network("Meta")), Slot(Creative(second), Network("AdMob"))))

    @Test
    fun run() {
        val config = SearchConfig("creative")
        // The first find under this config walks the graph, at most 10 deep, and stores the steps
        // it took in defaultCache; the next line prints how many steps were stored and finds again
        // on a new waterfall.
        println("find: " + ObjectFinder.find(config, Creative::class.java, waterfall("a", "b"), 10))
        println("find again, through the cached path of ${ObjectFinder.defaultCache.get(config).size()} steps: " +
            ObjectFinder.find(config, Creative::class.java, waterfall("c", "d"), 10))
        println("findDefault: " + ObjectFinder.findDefault(Creative::class.java, waterfall("e", "f"), null))
        val root = waterfall("g", "h")
        // findByName gives the object that declares the field, not the field's value, hence the
        // cast to Slot.
        println("findByName(network): declared by the slot of " + (ObjectFinder.findByName("network", root, null) as Slot).creative)
        // Sorted because collectAll hands back a set whose order is not fixed.
        println("collectAll: " + ObjectFinder.collectAll(Creative::class.java, root, 5).sortedBy { it.id })
        // findAdapter gives null when no provider matches, so this line relies on the AdMob slot
        // being present.
        println("findAdapter(AdMob): " + ObjectFinder.findAdapter(root, "AdMob", 5).value)
        val found = CountDownLatch(1)
        ObjectFinder.findAsync(SearchConfig("async"), Creative::class.java, waterfall("i", "j"), 10, Callback {
            println("findAsync on ${Thread.currentThread().name}: $it")
            found.countDown()
        })
        found.await(5, TimeUnit.SECONDS)

        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val bus = EventBus(scope)
        val started = CountDownLatch(1)
        // The listener counts down before sleeping 200 ms, so started only shows it has begun;
        // awaitJobs below is what waits for it to finish.
        bus.addListener<String>(AdEvent.IMPRESSION) { started.countDown(); Thread.sleep(200); println("impression listener: $it") }
        val click = ListenerBinding<String>(AdEvent.CLICK) { println("click binding: $it") }
        bus.register(click)
        val posted = CountDownLatch(1)
        bus.postWithCallback(AdEvent.CLICK, "cta") { println("click callback"); posted.countDown() }
        posted.await(5, TimeUnit.SECONDS)
        bus.post(AdEvent.IMPRESSION, "ad-1")
        started.await(5, TimeUnit.SECONDS)
        val awaited = CountDownLatch(1)
        bus.awaitJobs(arrayOf(AdEvent.IMPRESSION)) { println("impression jobs done"); awaited.countDown() }
        awaited.await(5, TimeUnit.SECONDS)
        bus.unregister(click)
        // Nothing waits on this callback or the next one, so their output, if any, may come after
        // the test has moved on.
        bus.postWithCallback(AdEvent.CLICK, "after unregister") { println("click callback with no listener") }
        bus.clearAll()
        bus.postWithCallback(AdEvent.IMPRESSION, "after clearAll") { println("impression callback with no listener") }

        val ad = Any()
        val rewardListener = Runnable {}
        // ad and rewardListener stay strongly held by these locals, so the weak references can
        // only come back empty through clear.
        val params = MediationRewardInterceptorParams(WeakReference(ad), bus, scope, AdConfig(), WeakReference(rewardListener))
        println("reward params hold ad: ${params.weakRefOfAd.get() === ad}, listener: ${params.weakRefOfRewardListener?.get() === rewardListener}")
        params.clear()
        println("after clear: ad ${params.weakRefOfAd.get()}, listener ${params.weakRefOfRewardListener?.get()}")

        val inMobi = InMobiAdNetworkAdapter()
        println("InMobi: ${inMobi.adSdk}, version ${inMobi.version}, installed ${inMobi.isInstalled}")
        println("LevelPlay: " + LevelPlayAdDetails("initialized", object : NetworkInitializationListener {}).status)
    }
}
