package p.haeg.w;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Binds a listener to the event it is registered under; {@link #clear()} drops the listener, so a
 * cleared binding registers nothing.
 */
public class ListenerBinding<T> {

    private final EventKey event;
    /**
     * Volatile, so a clear on one thread is seen by a read of the listener on another.
     */
    private volatile Function1<T, Unit> listener;

    public ListenerBinding(EventKey event, Function1<T, Unit> listener) {
        this.event = event;
        this.listener = listener;
    }

    public EventKey getEvent() {
        return event;
    }

    public Function1<T, Unit> getListener() {
        return listener;
    }

    public void clear() {
        listener = null;
    }
}
