/*
 * Dispatches events keyed by EventKey to registered listeners, running each listener in its own
 * coroutine inside the injected scope. Listeners are kept per key in synchronized lists. A post
 * starts one async task per listener and records those tasks per key until each one ends.
 * awaitJobs joins whatever tasks are still recorded, and postWithCallback runs its callback once
 * all listener tasks for that post have ended. ListenerBinding objects are routed to addListener
 * and removeListener.
 */
package p.haeg.w

import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class EventBus(private val coroutineScope: CoroutineScope) {
    /**
     * post passes this callback when the caller needs no completion signal.
     */
    private object NoOpCallback : () -> Unit {
        override fun invoke() {
        }
    }

    /**
     * Each list is a synchronized list created in addListener; posting also locks it explicitly
     * while iterating.
     */
    private val listeners = ConcurrentHashMap<EventKey, MutableList<(Any?) -> Unit>>()
    /**
     * Tasks drop out of their list when they complete, so this holds only unfinished listener work
     * for awaitJobs and clearAll.
     */
    private val jobs = ConcurrentHashMap<EventKey,MutableList<Job>>()

    @Synchronized
    fun <T : Any> post(event: EventKey, data: T?) {
        postWithCallback(event, data, NoOpCallback)
    }

    fun <T : Any> postWithCallback(event: EventKey, data: T?, callback: () -> Unit): Unit = synchronized(this) {
        val eventListener = listeners[event]
        // With no listeners the callback runs synchronously, before this method returns.
        if (eventListener.isNullOrEmpty()) {
            callback()
            return
        }

        coroutineScope.launch {
            val listenerJobs = Collections.synchronizedList(mutableListOf<Deferred<Unit>>())
            // Holding the list's lock keeps concurrent add or remove calls from changing it during
            // iteration.
            synchronized(eventListener) {
                eventListener.forEach { eventFunc ->
                    startListenerTask(this, eventFunc, data, listenerJobs)
                }
                trackJobs(event, listenerJobs)
            }
            // The launched job stays active until every listener task ends; invokeOnCompletion
            // then runs the callback, also on cancellation or failure.
            listenerJobs.awaitAll()
        }.invokeOnCompletion {
            callback()
        }
    }

    private fun <T : Any> startListenerTask(
        scope: CoroutineScope,
        eventFunc: (Any?) -> Unit,
        data: T?,
        listenerJobs: MutableList<Deferred<Unit>>
    ) {
        try {
            // These tasks are children of the launched coroutine, so cancelling that coroutine
            // cancels them too.
            listenerJobs.add(scope.async {
                ensureActive()
                invokeListener<T>(eventFunc, data)
            })
        } catch (throwable: Throwable) {
            if (throwable is CancellationException) {
                throw throwable
            }
            ErrorLogger.logError(throwable)
        }
    }

    private fun trackJobs(event: EventKey, listenerJobs: MutableList<Deferred<Unit>>) {
        val jobList = jobs.getOrPut(event) { Collections.synchronizedList(mutableListOf()) }
        listenerJobs.forEach { deferred ->
            jobList.add(deferred)
            // Self-removal keeps each per-key list limited to tasks that are still running.
            deferred.invokeOnCompletion { jobList.remove(deferred) }
        }
    }

    /**
     * Listener exceptions are logged instead of thrown, so one failing listener neither fails
     * awaitAll nor cancels its siblings; cancellation still propagates.
     */
    private fun <T : Any> invokeListener(eventFunc: (Any?) -> Unit, data: T?) {
        try {
            eventFunc(data)
        } catch (throwable: Throwable) {
            if (throwable is CancellationException) {
                throw throwable
            }
            ErrorLogger.logError(throwable)
        }
    }

    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> addListener(event: EventKey, callback: (T) -> Unit) {
        // Because of the unchecked cast, posted data of the wrong type only fails when the
        // listener runs, where invokeListener logs it.
        listeners.getOrPut(event) { Collections.synchronizedList(mutableListOf()) }
            .add(callback as (Any?) -> Unit)
    }

    fun unregisterAll(data: List<ListenerBinding<*>>) {
        data.forEach {
            removeListener(it.event, it.listener)
            it.clear()
        }
    }

    fun unregister(listener: ListenerBinding<*>?) {
        listener?.let {
            removeListener(it.event, it.listener)
            it.clear()
        }
    }

    fun registerAll(data: List<ListenerBinding<*>>) {
        data.forEach {
            if (it.listener != null) {
                addListener(it.event, it.listener)
            }
        }
    }

    fun register(listener: ListenerBinding<*>?) {
        if (listener != null && listener.listener != null) {
            addListener(listener.event, listener.listener)
        }
    }

    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun <T> removeListener(event: EventKey, callback: ((T) -> Unit)?) {
        // Removal uses equals, so the same function instance that was added must be passed; a null
        // or unknown callback leaves the list unchanged.
        listeners[event]?.let { (it as MutableCollection<Any?>).remove(callback) }
    }

    fun awaitJobs(events: Array<EventKey>, callback: () -> Unit) {
        if (events.isEmpty()) {
            callback()
            return
        }

        // Only tasks recorded at this moment are joined; tasks from later posts are not awaited.
        val jobsToWait = events.flatMap { event ->
            jobs[event] ?: listOf()
        }

        if (jobsToWait.isEmpty()) {
            callback()
            return
        }

        coroutineScope.launch {
            ensureActive()
            jobsToWait.joinAll()
        }.invokeOnCompletion {
            callback()
        }
    }

    /**
     * Listeners are dropped first so later posts find none; each job list is locked while its
     * tasks are cancelled.
     */
    fun clearAll() {
        listeners.clear()
        jobs.entries.forEach { entry ->
            synchronized(entry.value) { entry.value.forEach { it.cancel() } }
        }
        jobs.clear()
    }
}
