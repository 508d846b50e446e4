package p.haeg.w;

import static com.appharbr.sdk.utils.CachedFieldType.REGULAR;

import android.view.ViewGroup;

import com.appharbr.sdk.utils.CachedField;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Replays a cached field path from a new root. Each step reads its field from the current object;
 * a container step does not record which element was taken, so each element is tried in turn.
 */
public class CacheResolver {

    /**
     * @param path        path to replay, or {@code null} for the one cached under {@code config}
     * @param evictOnMiss when {@code true}, a miss removes the path cached under {@code config}
     */
    public static <T> CacheLookup resolve(SearchConfig config, Class<T> targetType, Object root, FieldCache cache,
                                          FieldPath<CachedField> path, boolean evictOnMiss) {
        // An explicit path is replayed as given, even when a different one is cached under config.
        if (path == null) path = cache.get(config);
        CacheLookup lookup = CacheLookup.MISS;
        if (path != null && root != null) {
            // Copied into a list so each recursion level can index its own step.
            List<CachedField> steps = new ArrayList<>();
            for (CachedField step : path) steps.add(step);
            lookup = replay(targetType, root, steps, 0);
        }
        // A null root or a missing path also counts as a miss, so with evictOnMiss it evicts the
        // cached path too.
        if (!lookup.isFound() && evictOnMiss) {
            cache.remove(config);
        }
        return lookup;
    }

    private static CacheLookup replay(Class<?> targetType, Object current, List<CachedField> steps, int index) {
        CachedField step = steps.get(index);
        Field field = step.getField();
        // An object of another class can't hold this field. Returning a miss lets the caller move
        // on to its next candidate.
        if (!field.getDeclaringClass().isInstance(current)) return CacheLookup.MISS;
        Object value = FieldUtils.getValue(current, field);
        // An unreadable field also reads as null, so it ends this branch too.
        if (value == null) return CacheLookup.MISS;
        // A plain field's match is taken from the object holding it, any other from its container.
        Object parent = step.getType() == REGULAR ? current : value;
        // Candidates are matched against targetType only at the last step. Before that they are
        // walked on.
        boolean last = index == steps.size() - 1;
        for (Iterator<?> it = candidates(step, value); it.hasNext(); ) {
            Object next = it.next();
            // A cleared weak reference or an empty atomic reference gives a single null candidate,
            // which is skipped here.
            if (next == null) continue;
            if (last) {
                if (targetType.isInstance(next)) return new CacheLookup(true, next, parent);
                continue;
            }
            CacheLookup lookup = replay(targetType, next, steps, index + 1);
            // Depth first: the first match in container order wins, and later elements are not
            // tried.
            if (lookup.isFound()) return lookup;
        }
        return CacheLookup.MISS;
    }

    private static Iterator<?> candidates(CachedField step, Object value) {
        switch (step.getType()) {
            // A value of the wrong kind yields no candidates, which replay reads as a miss rather
            // than an error.
            case PROXY:
                return value instanceof Proxy
                        ? Collections.singletonList(Proxy.getInvocationHandler(value)).iterator()
                        : Collections.emptyIterator();
            case CHILD_VIEW:
                if (!(value instanceof ViewGroup)) return Collections.emptyIterator();
                ViewGroup viewGroup = (ViewGroup) value;
                // Children are copied as they are at the read, so later changes to the hierarchy
                // don't alter this list.
                List<Object> children = new ArrayList<>();
                for (int i = 0; i < viewGroup.getChildCount(); i++) children.add(viewGroup.getChildAt(i));
                return children.iterator();
            case COLLECTION:
                if (value instanceof Collection) return ((Collection<?>) value).iterator();
                if (!(value instanceof Map)) return Collections.emptyIterator();
                // A collection held as a map value: its elements are recorded on the map's field.
                List<Object> items = new ArrayList<>();
                // Map values that aren't collections add nothing. For example, {a=[x, y], b=z}
                // yields x and y.
                for (Object inner : ((Map<?, ?>) value).values()) {
                    if (inner instanceof Collection) items.addAll((Collection<?>) inner);
                }
                return items.iterator();
            case MAP_KEY:
                return value instanceof Map ? ((Map<?, ?>) value).keySet().iterator() : Collections.emptyIterator();
            case MAP_VALUE:
                return value instanceof Map ? ((Map<?, ?>) value).values().iterator() : Collections.emptyIterator();
            case OBJECT_ARRAY:
                // Only object arrays match. A primitive array yields no candidates.
                return value instanceof Object[] ? Arrays.asList((Object[]) value).iterator() : Collections.emptyIterator();
            case WEAKREFERENCE:
                return value instanceof WeakReference
                        ? Collections.singletonList(((WeakReference<?>) value).get()).iterator()
                        : Collections.emptyIterator();
            case ATOMICREFERENCE:
                return value instanceof AtomicReference
                        ? Collections.singletonList(((AtomicReference<?>) value).get()).iterator()
                        : Collections.emptyIterator();
            // REGULAR: the field's value is itself the single candidate.
            default:
                return Collections.singletonList(value).iterator();
        }
    }
}
