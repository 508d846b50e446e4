package p.haeg.w;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A stack of path steps, iterated in push order, that is from the root towards the match.
 */
public class FieldPath<T> implements Iterable<T> {

    /**
     * The list's end is the stack's top, so push and pop stay constant time.
     */
    private final List<T> steps = new ArrayList<>();

    public void push(T step) {
        steps.add(step);
    }

    /**
     * Drops the last step; on an empty path it does nothing, since the root's failing exits pop too.
     */
    public void pop() {
        if (!steps.isEmpty()) {
            steps.remove(steps.size() - 1);
        }
    }

    public int size() {
        return steps.size();
    }

    public void clear() {
        steps.clear();
    }

    @Override
    public Iterator<T> iterator() {
        // Pushing or popping while this iterator is in use makes it fail fast.
        return steps.iterator();
    }
}
