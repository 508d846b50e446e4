/*
 * Tests ObjectFinder on small graphs built from one-field holder classes, so each expected search
 * path is easy to read. ObjectFinder.defaultCache is shared across tests and keyed by
 * SearchConfig, so each test picks its own config name. A search stores the steps it walked under
 * its config, and later searches with the same config replay those steps on a new root. Most tests
 * therefore search twice: once to fill the cache and once on a fresh graph of the same shape.
 */
package finder

import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import com.appharbr.sdk.utils.CachedFieldType
import com.ironsource.mediationsdk.AbstractAdapter
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import p.haeg.w.ObjectFinder
import p.haeg.w.SearchConfig

class Target
/**
 * Box and Crate differ only by class, so a cached path through Box fields does not fit a graph
 * that has a Crate in its place.
 */
class Box(val item: Any?)
class Crate(val item: Any?)
/**
 * The field name secret is what findByName looks up.
 */
class Named(val secret: Any?)
/**
 * The first field is searched before the second, which the sibling-order and class-tracking tests
 * rely on.
 */
class Both(val first: Any?, val second: Any?)
/**
 * Holds its target only through the handler, so the finder reaches it only by looking inside a
 * proxy's invocation handler.
 */
class Handler(val held: Any?) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method?, args: Array<out Any?>?): Any? = null
}
/**
 * A concrete AbstractAdapter whose name is the provider that findAdapter is asked for.
 */
class NetworkAdapter(name: String) : AbstractAdapter(name)

@RunWith(RobolectricTestRunner::class)
class ObjectFinderTest {

    private fun lastStep(config: SearchConfig) = ObjectFinder.defaultCache.get(config).last().type

    @Test
    fun findCachesThePathAndReplaysItOnTheNextRoot() {
        val config = SearchConfig("find")
        val first = Target()
        // Box(Box(first)) takes two field steps, item then item, so the path reads .item.item and
        // two steps are cached.
        val result = ObjectFinder.findWrapped(config, Target::class.java, Box(Box(first)), 10)
        assertSame(first, result.value)
        assertEquals(".item.item", result.path)
        assertEquals(1, result.depth)
        assertEquals(2, ObjectFinder.defaultCache.get(config).size())

        val second = Target()
        val holder = Box(second)
        // Replays the cached steps on a new Box(Box) graph; parent is the object whose field held
        // the match, here holder.
        val replayed = ObjectFinder.findWrapped(config, Target::class.java, Box(holder), 10)
        assertSame(second, replayed.value)
        assertSame(holder, replayed.parent)
        val third = Target()
        assertSame(third, ObjectFinder.find(config, Target::class.java, Box(Box(third)), 10))
    }

    @Test
    fun staleCachedPathFailsFindWithFlagButFindCachedWalksAgain() {
        val config = SearchConfig("stale")
        // Fills the cache with the Box-then-Box path.
        ObjectFinder.find(config, Target::class.java, Box(Box(Target())), 10)

        val moved = Target()
        val root = Box(Crate(moved))
        // The cached path fails at the Crate. With the flag false, findWithFlag returns null
        // instead of walking again, while findCached walks again and finds the target.
        assertNull(ObjectFinder.findWithFlag(config, Target::class.java, root, 10, false))
        assertSame(moved, ObjectFinder.findCached(config, Target::class.java, root, 10))
        val next = Target()
        assertSame(next, ObjectFinder.find(config, Target::class.java, Box(Crate(next)), 10))
    }

    @Test
    fun everyStepKindIsFoundAndReplayed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Keeps strong references to the WeakReference targets, so they cannot be collected
        // between building a graph and searching it.
        val kept = mutableListOf<Any>()
        val graphs: Map<CachedFieldType, (Any) -> Any> = mapOf(
            CachedFieldType.REGULAR to { t -> Box(Box(t)) },
            CachedFieldType.PROXY to { t ->
                Box(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Runnable::class.java), Handler(t)))
            },
            CachedFieldType.COLLECTION to { t -> Box(listOf(Box(null), Box(t))) },
            CachedFieldType.MAP_KEY to { t -> Box(mapOf(Box(t) to "key")) },
            CachedFieldType.MAP_VALUE to { t -> Box(mapOf("a" to Box(null), "b" to Box(t))) },
            CachedFieldType.OBJECT_ARRAY to { t -> Box(arrayOf<Any?>(Box(null), Box(t))) },
            CachedFieldType.WEAKREFERENCE to { t -> kept.add(t); Box(WeakReference(t)) },
            CachedFieldType.ATOMICREFERENCE to { t -> Box(AtomicReference(t)) },
        )
        // Each kind runs twice under its own config: the first find walks and caches, and the
        // second must reach a new target through the cached step of that kind.
        for ((kind, graph) in graphs) {
            val config = SearchConfig("kind-$kind")
            val first = Target()
            assertSame(kind.name, first, ObjectFinder.find(config, Target::class.java, graph(first), 10))
            val second = Target()
            assertSame(kind.name, second, ObjectFinder.find(config, Target::class.java, graph(second), 10))
        }
        // The first cached step is typed by what Box.item holds: the map in MAP_KEY's graph and
        // the proxy in PROXY's.
        assertEquals(CachedFieldType.MAP_KEY, ObjectFinder.defaultCache.get(SearchConfig("kind-MAP_KEY")).first().type)
        assertEquals(CachedFieldType.PROXY, ObjectFinder.defaultCache.get(SearchConfig("kind-PROXY")).first().type)

        val inMap = SearchConfig("kind-collection-in-map")
        for (round in 0..1) {
            val t = Target()
            // A list held as a map value is cached as a COLLECTION first step, both after the walk
            // and after the replay.
            assertSame(t, ObjectFinder.find(inMap, Target::class.java, Box(mapOf("k" to listOf(Box(null), Box(t)))), 10))
            assertEquals(CachedFieldType.COLLECTION, ObjectFinder.defaultCache.get(inMap).first().type)
        }

        val views = SearchConfig("kind-child-view")
        for (round in 0..1) {
            val frame = FrameLayout(activity)
            val button = Button(activity)
            frame.addView(button)
            // The button is a child view of the frame, not a field, so the last step is
            // CHILD_VIEW; the second round replays it on new views.
            assertSame(button, ObjectFinder.find(views, Button::class.java, Box(frame), 10))
            assertEquals(CachedFieldType.CHILD_VIEW, lastStep(views))
        }
    }

    @Test
    fun findWithoutCacheHonoursDepthAndClassTracking() {
        val target = Target()
        val deep = Box(Crate(Both(target, null)))
        // Box, Crate and Both sit above the target; a depth of 1 does not reach it, and 2 does.
        assertNull(ObjectFinder.findDefault(Target::class.java, deep, 1))
        assertSame(target, ObjectFinder.findDefault(Target::class.java, deep, 2))

        // The second Box is passed over once the class has been entered, unless the flag is set.
        val siblings = Both(Box(null), Box(target))
        assertNull(ObjectFinder.findDefault(Target::class.java, siblings, 5))
        assertSame(target, ObjectFinder.findWithOptions(Target::class.java, siblings, 5, true))
    }

    @Test
    fun findSkippingPassesOverTheGivenClasses() {
        val skipped = Target()
        val wanted = Target()
        val root = Both(Box(skipped), Crate(wanted))
        // Without skipping, the first field's Box is searched first and gives skipped; skipping
        // Box leaves only the Crate path.
        assertSame(skipped, ObjectFinder.findDefault(Target::class.java, root, 5))
        assertSame(wanted, ObjectFinder.findSkipping(SearchConfig("skip"), Target::class.java, root,
            arrayOf(Box::class.java), null))
    }

    @Test
    fun findAsyncHandsTheResultToTheCallbackOffTheCallersThread() {
        val target = Target()
        val results = mutableListOf<Any?>()
        val threads = mutableListOf<Thread>()
        val done = CountDownLatch(2)
        val callback = p.haeg.w.Callback<Target> { result ->
            synchronized(results) { results.add(result); threads.add(Thread.currentThread()) }
            done.countDown()
        }
        ObjectFinder.findAsync(SearchConfig("async"), Target::class.java, Box(Box(target)), 10, callback)
        ObjectFinder.findAsyncGlobal(Target::class.java, Box(Box(target)), 10, callback)
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals(listOf(target, target), results)
        threads.forEach { assertNotSame(Thread.currentThread(), it) }
    }

    @Test
    fun findByNameGivesTheDeclaringObject() {
        val named = Named("x")
        assertSame(named, ObjectFinder.findByName("secret", Box(Crate(named)), null))
        assertNull(ObjectFinder.findByName("missing", Box(Crate(named)), null))
    }

    @Test
    fun collectAllGathersEveryInstance() {
        val a = Target()
        val b = Target()
        val c = Target()
        val root = Both(Box(a), listOf(b, Crate(c)))
        // b sits directly in the list and c inside a Crate in it, so collectAll looks into
        // collections as well as fields; the results are compared as a set, so order does not
        // matter.
        assertEquals(setOf(a, b, c), ObjectFinder.collectAll(Target::class.java, root, 5))
    }

    @Test
    fun findAdapterPassesOverOtherProviders() {
        val wanted = NetworkAdapter("AdMob")
        // The wanted adapter sits in a list inside a map, after Meta and Vungle. findAdapter has
        // to pass over both, and it gives null for a provider absent from the graph.
        val root = Both(NetworkAdapter("Meta"), mapOf("networks" to listOf(NetworkAdapter("Vungle"), wanted)))
        val result = ObjectFinder.findAdapter(root, "AdMob", 5)
        assertSame(wanted, result.value)
        assertNull(ObjectFinder.findAdapter(root, "Unity", 5))
    }
}
