/*
 * These tests check that the event bus delivers each post to the listeners of its key, in order,
 * on one coroutine thread. A listener that throws does not stop the rest. A post's callback comes
 * after its listeners. Unregistered bindings stay silent, awaitJobs waits for running listeners,
 * and clearAll cancels pending ones without throwing.
 */
package bus

import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import p.haeg.w.EventBus
import p.haeg.w.EventKey
import p.haeg.w.ListenerBinding

enum class Keys : EventKey { SHOWN, CLOSED }

@RunWith(RobolectricTestRunner::class)
class EventBusTest {

    // One thread runs every listener in order, so a blocked listener holds back the ones after it.
    private val bus = EventBus(CoroutineScope(SupervisorJob() + Executors.newSingleThreadExecutor().asCoroutineDispatcher()))
    /**
     * Listeners add to this list from the bus thread while the test thread reads it, so it is
     * synchronized.
     */
    private val got: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /**
     * Waits up to 5 seconds for the callback, so every listener of the post has finished before
     * the test asserts.
     */
    private fun post(key: EventKey, data: String?) {
        val done = CountDownLatch(1)
        bus.postWithCallback(key, data) { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun postReachesEveryListenerOfItsKeyOnly() {
        bus.addListener<String>(Keys.SHOWN) { got.add("first:$it") }
        // Throws between two listeners. The third listener is still expected to run, and the
        // CLOSED listener is not.
        bus.addListener<String>(Keys.SHOWN) { throw IllegalStateException("listener failed") }
        bus.addListener<String>(Keys.SHOWN) { got.add("second:$it") }
        bus.addListener<String>(Keys.CLOSED) { got.add("closed:$it") }
        post(Keys.SHOWN, "ad-1")
        assertEquals(listOf("first:ad-1", "second:ad-1"), got)
    }

    @Test
    fun postWithCallbackCallsBackOnceAfterTheListeners() {
        val calls = AtomicInteger()
        bus.postWithCallback(Keys.SHOWN, "none") { calls.incrementAndGet() }
        // Read without waiting: with no listeners, the callback is expected to have run before
        // postWithCallback returns.
        assertEquals(1, calls.get())

        bus.addListener<String>(Keys.SHOWN) { Thread.sleep(100); got.add(it) }
        val done = CountDownLatch(1)
        bus.postWithCallback(Keys.SHOWN, "slow") { got.add("callback"); calls.incrementAndGet(); done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        Thread.sleep(50)
        // The 100 ms listener finishes before the callback adds its entry, so "slow" comes first.
        assertEquals(listOf("slow", "callback"), got)
        assertEquals(2, calls.get())
    }

    @Test
    fun bindingUnregisteredOrClearedIsNotCalledAgain() {
        val single = ListenerBinding<String>(Keys.SHOWN) { got.add("single:$it") }
        val pair = listOf(ListenerBinding<String>(Keys.SHOWN) { got.add("a:$it") },
            ListenerBinding<String>(Keys.CLOSED) { got.add("b:$it") })
        bus.register(single)
        bus.registerAll(pair)
        post(Keys.SHOWN, "1")
        post(Keys.CLOSED, "2")
        assertEquals(setOf("single:1", "a:1", "b:2"), got.toSet())

        // Both bindings are re-registered after being unregistered. Nothing more is expected, and
        // got stays at 3.
        bus.unregister(single)
        bus.unregisterAll(pair)
        bus.register(single)
        bus.registerAll(pair)
        post(Keys.SHOWN, "3")
        post(Keys.CLOSED, "4")
        assertEquals(3, got.size)
    }

    @Test
    fun awaitJobsWaitsForRunningListenersAndClearAllCancelsThem() {
        val started = CountDownLatch(1)
        val release = CountDownLatch(1)
        // Holds the single thread until release, so the queued listener waits behind it.
        bus.addListener<String>(Keys.SHOWN) { started.countDown(); release.await(); got.add("blocking:$it") }
        bus.addListener<String>(Keys.SHOWN) { got.add("queued:$it") }
        bus.post(Keys.SHOWN, "1")
        assertTrue(started.await(5, TimeUnit.SECONDS))

        val awaited = CountDownLatch(1)
        bus.awaitJobs(arrayOf(Keys.SHOWN)) { awaited.countDown() }
        // awaitJobs must not call back within 200 ms while the blocking listener still runs.
        assertFalse(awaited.await(200, TimeUnit.MILLISECONDS))
        release.countDown()
        assertTrue(awaited.await(5, TimeUnit.SECONDS))
        assertEquals(listOf("blocking:1", "queued:1"), got)

        val again = CountDownLatch(1)
        val reran = CountDownLatch(1)
        val cancelled = CountDownLatch(1)
        bus.addListener<String>(Keys.CLOSED) { reran.countDown(); again.await() }
        bus.addListener<String>(Keys.CLOSED) { got.add("cancelled:$it") }
        bus.postWithCallback(Keys.CLOSED, "2") { cancelled.countDown() }
        assertTrue(reran.await(5, TimeUnit.SECONDS))
        // Cancels while the first CLOSED listener blocks. The "cancelled" entry never lands, but
        // the callback still fires.
        bus.clearAll()
        again.countDown()
        assertTrue(cancelled.await(5, TimeUnit.SECONDS))
        // A post after clearAll adds nothing, so got keeps only "blocking:1" and "queued:1".
        post(Keys.CLOSED, "3")
        assertEquals(2, got.size)
    }

    // Quick listeners finish and drop their jobs from the list while clearAll walks it.
    @Test
    fun clearAllWhileJobsFinishCancelsTheRestWithoutThrowing() {
        repeat(50) {
            val started = CountDownLatch(1)
            val release = CountDownLatch(1)
            val done = CountDownLatch(1)
            bus.addListener<String>(Keys.SHOWN) { started.countDown(); release.await() }
            // Releasing right before clearAll leaves about 1000 quick listeners finishing while
            // they are cancelled. This repeats for 50 rounds, and each round's callback must still
            // come.
            repeat(1000) { bus.addListener<String>(Keys.SHOWN) { } }
            bus.postWithCallback(Keys.SHOWN, "1") { done.countDown() }
            assertTrue(started.await(5, TimeUnit.SECONDS))
            release.countDown()
            bus.clearAll()
            assertTrue(done.await(5, TimeUnit.SECONDS))
        }
    }
}
