/*
 * Tracks entries by identity, with a map for lookup and a deque for insertion order. When the
 * deque outgrows capacity, add forgets the oldest entry, and remove takes an entry out of both.
 * For example, with capacity 2, adding a, b and c forgets a, so contains(a) turns false and a walk
 * may enter a again.
 */
package p.haeg.w;

import java.util.ArrayDeque;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Remembers what a walk has already entered, by identity, holding at most {@code capacity} entries;
 * past that the oldest entry is forgotten.
 */
public class VisitTracker<T> {

    private final int capacity;
    private final Map<T, Boolean> entries = new IdentityHashMap<>();
    /**
     * Holds each entry in the map exactly once, oldest first, so removeFirst names the entry to
     * forget.
     */
    private final ArrayDeque<T> order = new ArrayDeque<>();

    public VisitTracker(int capacity) {
        this.capacity = capacity;
    }

    public boolean contains(T item) {
        return entries.containsKey(item);
    }

    public void add(T item) {
        // A repeated add returns here, so the entry keeps its old place and is not made newer.
        if (entries.put(item, Boolean.TRUE) != null) return;
        order.addLast(item);
        // With capacity 0, the entry just added is dropped at once, so the tracker holds nothing.
        if (order.size() > capacity) {
            entries.remove(order.removeFirst());
        }
    }

    public void addAll(T[] items) {
        for (T item : items) {
            add(item);
        }
    }

    public void remove(T item) {
        if (entries.remove(item) == null) return;
        // Matches by identity with ==, the same way the map's keys match, so an equal but distinct
        // object stays.
        for (Iterator<T> it = order.iterator(); it.hasNext(); ) {
            if (it.next() == item) {
                it.remove();
                return;
            }
        }
    }

    public void clear() {
        entries.clear();
        order.clear();
    }
}
