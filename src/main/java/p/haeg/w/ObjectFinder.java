/*
 * Finds an object of a requested type inside an arbitrary object graph by reading fields through
 * reflection, depth first. Besides plain fields it looks into proxies' invocation handlers, view
 * children, collections, map keys and values, object arrays, and weak and atomic references. Two
 * related searches reuse the same walk: one finds the object that declares a field of a given
 * name, the other finds an AbstractAdapter with a given provider name, and collectAll gathers
 * every match. The cache-aware find variants first ask CacheResolver to replay a route stored in
 * defaultCache for the SearchConfig. On a miss they run searchFields, which pushes a CachedField
 * for each step it descends, pops it on dead ends, and stores the finished route under that
 * config. Each call uses a fresh VisitTracker, keyed by class in the type and name searches and by
 * instance in collectAll and the adapter search, and each level adds one to depth until maxDepth
 * stops it.
 */
package p.haeg.w;

import static com.appharbr.sdk.utils.CachedFieldType.ATOMICREFERENCE;
import static com.appharbr.sdk.utils.CachedFieldType.CHILD_VIEW;
import static com.appharbr.sdk.utils.CachedFieldType.COLLECTION;
import static com.appharbr.sdk.utils.CachedFieldType.MAP_KEY;
import static com.appharbr.sdk.utils.CachedFieldType.MAP_VALUE;
import static com.appharbr.sdk.utils.CachedFieldType.OBJECT_ARRAY;
import static com.appharbr.sdk.utils.CachedFieldType.PROXY;
import static com.appharbr.sdk.utils.CachedFieldType.REGULAR;
import static com.appharbr.sdk.utils.CachedFieldType.WEAKREFERENCE;

import android.view.View;
import android.view.ViewGroup;

import com.appharbr.sdk.utils.CachedField;
import com.ironsource.mediationsdk.AbstractAdapter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Utility for traversing object graphs, locating targets through reflection, and caching discovered paths.
 */
public class ObjectFinder {

    /**
     * Shared by every cache-aware find variant. Each successful walk stores its FieldPath here
     * under the SearchConfig it was called with, and a later call with the same config first asks
     * CacheResolver to replay that route against the new target. findWithOptions, findByName,
     * collectAll and findAdapter neither read nor write it.
     */
    public static final FieldCache defaultCache = new FieldCache(Settings.FIELD_CACHE.getKey(), SearchConfig.all());

    /**
     * Traverses {@code target} using reflection, delegating to a depth-sensitive searcher.
     *
     * @param config     key of the cached field path
     * @param targetType concrete type to locate
     * @param target     root object to search within
     * @param depth      maximum traversal depth allowed
     * @return first instance of the requested type, or {@code null} when none is discovered
     */
    public static <T> T find(SearchConfig config, Class<T> targetType, Object target, Integer depth) {
        // Passes ignoreVisited false, so the top level honours the class tracker like every deeper
        // level. findWithFlag only walks when defaultCache has no entry for config, so a stored
        // route that fails to resolve makes this return null instead of searching again.
        return findWithFlag(config, targetType, target, depth, false);
    }

    /**
     * Looks up a cached field path for the provided target before attempting the normal search path.
     *
     * @return wrapped result holding the located value, or {@code null} when neither cache nor search matched
     */
    public static <T> SearchResult<T> findWrapped(SearchConfig config, Class<T> targetType, Object target, Integer depth) {
        // Unlike the other cache-aware variants there is no isInstance test on the root. A target
        // that is itself of targetType is therefore not returned, because searchFields only tests
        // the values of the root's fields.
        if (target == null) return null;

        // A fresh tracker per call, so classes marked during one search do not suppress fields in
        // the next.
        VisitTracker<Class<?>> visited = new VisitTracker<Class<?>>(2000);
        CacheLookup lookup;
        // CacheResolver replays the stored route for config starting from target, and a hit
        // short-circuits the reflective walk entirely.
        if (defaultCache.contains(config)) {
            lookup = CacheResolver.resolve(config, targetType, target, defaultCache, null, false);
            if (lookup.isFound()) {
                // The path string is left empty here. The slot that the walk fills with the match
                // depth gets the number of steps in the cached route instead.
                return new SearchResult<T>((T) lookup.getValue(), "", lookup.getParent(), defaultCache.get(config).size());
            }
        }

        // Starts empty. searchFields pushes one CachedField per step it descends and pops that
        // step when the branch finds nothing, so after a hit the stack holds the route from target
        // to the match.
        FieldPath<CachedField> currentPath = new FieldPath<CachedField>();
        // depth is unboxed to int here, so it must not be null. findSkipping, findByName and
        // findWithOptions are the entry points that turn a null depth into 50.
        SearchResult<T> result = searchFields(targetType, target, visited, new HashSet<Class<?>>(), currentPath, "", depth, 0, false);
        // Releases the tracked classes once the walk is over; the tracker is not reused.
        visited.clear();
        if (result != null) {
            // Only a successful walk is cached, and what is stored is the route just found. A
            // later call with the same config can then answer from CacheResolver without
            // reflecting.
            defaultCache.put(config, currentPath);
        }
        return result;
    }

    /**
     * Executes {@link #findCached(SearchConfig, Class, Object, Integer)} asynchronously.
     */
    public static <T> void findAsync(SearchConfig config, Class<T> targetType, Object target, Integer depth, final Callback<T> callback) {
        // Builds a Task whose work is a findCached call with the same four arguments and submits
        // it to the shared TaskExecutor together with callback.
        TaskExecutor.getInstance().submit(new Task(() -> findCached(config, targetType, target, depth)), callback);
    }

    /**
     * Performs a cached lookup and, when the cache does not answer, marks {@code classToSkip} as visited before
     * the full reflective walk of the object graph.
     */
    public static <T> T findSkipping(SearchConfig config, Class<T> targetType, Object target, Class<?>[] classToSkip, Integer depth) {
        // A null target gives null before the cache is touched.
        if (target == null) return null;
        // A root that already is of targetType is returned as is, with no cache lookup and no
        // walk.
        if (targetType.isInstance(target)) return (T) target;
        VisitTracker<Class<?>> visited = new VisitTracker<Class<?>>(2000);

        // On a cache hit the skip list plays no part, because the tracker is not handed to
        // CacheResolver.
        if (defaultCache.contains(config)) {
            CacheLookup lookup = CacheResolver.resolve(config, targetType, target, defaultCache, null, false);
            if (lookup.isFound()) {
                return (T) lookup.getValue();
            }
        }
        // Adding classToSkip to the tracker makes searchFields pass over any field value of those
        // classes, unless the class is also in revisitClasses, which is always empty here.
        visited.addAll(classToSkip);

        FieldPath<CachedField> currentPath = new FieldPath<CachedField>();
        // A null depth falls back to 50 levels. ignoreVisited is false, so the classes seeded into
        // the tracker above are honoured from the very first level.
        SearchResult<T> result = searchFields(targetType, target, visited,
                new HashSet<Class<?>>(), currentPath, "", (depth != null ? depth : 50), 0, false);
        visited.clear();
        if (result != null) {
            // The route is stored only when the walk succeeds, so a failed search leaves any
            // earlier entry for config untouched.
            defaultCache.put(config, currentPath);
            return result.getValue();
        }
        return null;
    }

    /**
     * Uses the cache when one exists for {@code config}; otherwise walks the object graph, with
     * {@code ignoreVisited} disabling the visited check on the top level.
     */
    public static <T> T findWithFlag(SearchConfig config, Class<T> targetType, Object target, Integer depth,
                                      boolean ignoreVisited) {
        if (target == null) return null;

        if (targetType.isInstance(target)) return (T) target;
        VisitTracker<Class<?>> visited = new VisitTracker<Class<?>>(2000);

        // The cache and the walk are alternatives here. If config already has an entry that
        // CacheResolver cannot resolve for this target, control drops to the final return null
        // without a fresh walk, which is where this differs from findCached.
        if (defaultCache.contains(config)) {
            CacheLookup lookup = CacheResolver.resolve(config, targetType, target, defaultCache, null, false);
            if (lookup.isFound()) {
                return (T) lookup.getValue();
            }
        } else {
            // Collects the route for the cache; it is only stored when the walk below succeeds.
            FieldPath<CachedField> currentPath = new FieldPath<CachedField>();
            // ignoreVisited only affects the top level; every recursive call passes false.
            SearchResult<T> result = searchFields(targetType, target, visited,
                    new HashSet<Class<?>>(), currentPath, "", depth, 0, ignoreVisited);
            visited.clear();
            if (result != null) {
                // A successful walk is cached only on this branch, which runs when config had no
                // entry before.
                defaultCache.put(config, currentPath);
                return result.getValue();
            }
        }
        return null;
    }

    /**
     * Attempts a fast-path lookup using cached leads before performing the full traversal logic.
     */
    public static <T> T findCached(SearchConfig config, Class<T> targetType, Object target, Integer depth) {
        if (target == null) return null;

        if (targetType.isInstance(target)) return (T) target;
        VisitTracker<Class<?>> visited = new VisitTracker<Class<?>>(2000);
        // A miss, or an entry that does not resolve for this target, falls through to a full walk.
        // A successful walk then puts the new route under config.
        if (defaultCache.contains(config)) {
            CacheLookup lookup = CacheResolver.resolve(config, targetType, target, defaultCache, null, false);
            if (lookup.isFound()) {
                return (T) lookup.getValue();
            }
        }

        FieldPath<CachedField> currentPath = new FieldPath<CachedField>();
        // depth is unboxed here and must be non-null; ignoreVisited false applies the tracker at
        // every level.
        SearchResult<T> result = searchFields(targetType, target, visited,
                new HashSet<Class<?>>(), currentPath, "", depth, 0, false);
        visited.clear();
        if (result != null) {
            defaultCache.put(config, currentPath);
            return result.getValue();
        }
        return null;
    }

    /**
     * Depth-first walker that inspects fields, containers, collections, and proxies until the provided
     * {@code targetType} is found or traversal is exhausted.
     * <p>
     * The routine performs the following high-level steps for each object it encounters:
     *
     * <ol>
     *   <li>Bail out when recursion exceeds {@code maxDepth}.</li>
     *   <li>Extract the fields to inspect via {@link FieldUtils#getFields}.</li>
     *   <li>Handle direct matches, proxies, collections, maps, arrays, and references.</li>
     *   <li>Record metadata in {@link VisitTracker} and {@link FieldPath} for cache reuse.</li>
     * </ol>
     *
     * @param targetType     class token for the desired instance
     * @param target         current object to examine
     * @param visited        memoization tracker for classes already visited
     * @param revisitClasses classes that are still traversed even when the tracker already holds them
     * @param currentPath    reusable stack of {@link CachedField} entries describing the traversal path
     * @param path           dot-separated path that mirrors {@code currentPath}
     * @param maxDepth       maximum recursion depth allowed by the caller
     * @param depth          current recursion depth
     * @param ignoreVisited  when {@code true}, the tracker check is skipped on this level
     * @return wrapped match when the object graph contains {@code targetType}, otherwise {@code null}
     */
    public static <T> SearchResult<T> searchFields(Class<T> targetType, Object target, VisitTracker<Class<?>> visited,
                                                   HashSet<Class<?>> revisitClasses, FieldPath<CachedField> currentPath, String path,
                                                   int maxDepth, int depth, boolean ignoreVisited) {
        Field[] fields;
        Object fieldValue;

        // Each descent adds one to depth, so with maxDepth 2 the objects three hops from the root
        // are refused. The step the caller pushed is popped to keep currentPath balanced. The
        // object's class is also removed from the tracker, so that class can still be entered
        // through a shorter route.
        if (depth > maxDepth) {
            visited.remove(target.getClass());
            currentPath.pop(); // Go back up when max depth is reached
            return null;
        }

        // A target whose class sits under either internal package prefix yields null at once,
        // after popping the caller's step. getPackage may return null, so that case is checked
        // first and such objects are walked normally.
        if (target.getClass().getPackage() != null && (target.getClass().getPackage().getName().startsWith("com.appharbr") ||
                target.getClass().getPackage().getName().startsWith("p.haeg.w"))) {
            currentPath.pop(); // Skip internal classes and clean the stack
            return null;
        }

        // The field set and its filter come from FieldUtils, and the filter is chosen from the
        // current depth, so what is inspected may differ from level to level.
        fields = FieldUtils.getFields(target, true, FieldUtils.fieldFilter(depth));

        // An object with no inspectable fields is a dead end, and popping here removes the step
        // the caller pushed for it.
        if (fields.length < 1) {
            currentPath.pop(); // Pop up if there are no fields to search
            return null;
        }

        for (Field field : fields) {
            // Fields are handled in the order getFields returns them, and the first match ends the
            // search, so that order decides which of several candidates is returned.
            fieldValue = FieldUtils.getValue(target, field);
            if (fieldValue == null) continue;
            // Null, enum and ignored values are dropped before any test, so a field can never
            // yield a match when targetType is an enum.
            if (fieldValue.getClass().isEnum() || ClassAvailability.isIgnored(fieldValue)) continue;

            // Each field is guarded on its own. An Exception or OutOfMemoryError while handling
            // one field is logged, and the loop moves on to the next field.
            try {
                // Tracking is by class, not instance: once one object of a class is entered, other
                // objects of that class are skipped unless the class is listed in revisitClasses.
                if (!ignoreVisited && visited.contains(fieldValue.getClass()) && !revisitClasses.contains(fieldValue.getClass())) {
                    continue;
                }

                // Skippable values are rejected after the tracker check but before the type test,
                // so a skippable value is not returned even when it is of targetType.
                if (FieldUtils.isSkippable(fieldValue))
                    continue;

                // A direct match pushes one REGULAR step, and the result carries the dotted path
                // and the holding object. Example: the root's field holder is entered at depth 1
                // with path ".holder". If holder's field ad then matches, the result has path
                // ".holder.ad", parent holder and depth 1, and currentPath holds the steps for
                // holder and ad.
                if (targetType.isInstance(fieldValue)) {
                    currentPath.push(new CachedField(field, REGULAR));
                    return new SearchResult<>((T) fieldValue, path + "." + field.getName(), target, depth);
                }

                // A dynamic proxy is searched through its InvocationHandler, under a PROXY step,
                // rather than through its own fields. The continue keeps the proxy from also being
                // walked as a regular object, and its class is not added to the tracker.
                if (fieldValue instanceof Proxy) {
                    InvocationHandler invocationHandler = Proxy.getInvocationHandler(fieldValue);
                    currentPath.push(new CachedField(field, PROXY));
                    SearchResult<T> result = searchFields(
                            targetType,
                            invocationHandler,
                            visited,
                            revisitClasses,
                            currentPath,
                            path + "." + field.getName(),
                            maxDepth,
                            depth + 1,
                            false
                    );
                    if (result != null) {
                        return result;
                    }
                    continue;
                }

                // Each non-null child gets its own CHILD_VIEW step, which records only the field
                // and not the child index. A matching child is returned with the ViewGroup as
                // parent; any other child is walked one level deeper and pops its step on failure.
                // Children are not added to the tracker.
                if (fieldValue instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) fieldValue;
                    if (viewGroup.getChildCount() > 0) {
                        for (int i = 0; i < viewGroup.getChildCount(); i++) {
                            View view = viewGroup.getChildAt(i);
                            if (view != null) {
                                currentPath.push(new CachedField(field, CHILD_VIEW));
                                if (targetType.isInstance(view)) {
                                    return new SearchResult<>((T) view, path + "." + field.getName(), viewGroup, depth);
                                }

                                SearchResult<T> result = searchFields(
                                        targetType,
                                        view,
                                        visited,
                                        revisitClasses,
                                        currentPath,
                                        path + "." + field.getName(),
                                        maxDepth,
                                        depth + 1,
                                        false
                                );

                                if (result != null) {
                                    return result;
                                }
                            }
                        }
                    }
                }

                // Empty collections are skipped. Items are not checked against the tracker: each
                // non-null, non-ignored item has its class marked and is then walked. Every such
                // item is therefore entered, but inside it, values of that same class are skipped.
                // Null items fail isInstance and are passed over.
                if (fieldValue instanceof Collection) {
                    Collection<?> collection = (Collection<?>) fieldValue;
                    if (collection.isEmpty()) continue;
                    for (Object item : collection) {
                        if (targetType.isInstance(item)) {
                            currentPath.push(new CachedField(field, COLLECTION));
                            return new SearchResult<>((T) item, path + "." + field.getName(), fieldValue, depth);
                        }

                        if (item != null && !ClassAvailability.isIgnored(item)) {
                            visited.add(item.getClass());
                            currentPath.push(new CachedField(field, COLLECTION));
                            SearchResult<T> result = searchFields(
                                    targetType,
                                    item,
                                    visited,
                                    revisitClasses,
                                    currentPath,
                                    path + "." + field.getName(),
                                    maxDepth,
                                    depth + 1,
                                    false
                            );
                            if (result != null) {
                                return result;
                            }
                        }
                    }
                } else if (fieldValue instanceof Map) {
                    // Each entry is handled key first, then value, and both are recorded under the
                    // map field; an empty map simply yields no entries. Keys follow the same test,
                    // mark-then-walk rule as collection items.
                    Map<?, ?> map = (Map<?, ?>) fieldValue;
                    for (Map.Entry<?, ?> entry : map.entrySet()) {
                        if (targetType.isInstance(entry.getKey())) {
                            currentPath.push(new CachedField(field, MAP_KEY));
                            return new SearchResult<>((T) entry.getKey(), path + "." + field.getName(), fieldValue, depth);
                        }

                        if (entry.getKey() != null && !ClassAvailability.isIgnored(entry.getKey())) {
                            visited.add(entry.getKey().getClass());
                            currentPath.push(new CachedField(field, MAP_KEY));
                            SearchResult<T> result = searchFields(
                                    targetType,
                                    entry.getKey(),
                                    visited,
                                    revisitClasses,
                                    currentPath,
                                    path + "." + field.getName(),
                                    maxDepth,
                                    depth + 1,
                                    false
                            );
                            if (result != null) {
                                return result;
                            }
                        }

                        // A key that was walked without success still lets the value be checked;
                        // only a null or ignored value ends the entry.
                        if (entry.getValue() == null) {
                            continue;
                        }

                        if (ClassAvailability.isIgnored(entry.getValue())) {
                            continue;
                        }

                        // A value of targetType is returned under a MAP_VALUE step, with the map
                        // itself as parent.
                        if (targetType.isInstance(entry.getValue())) {
                            currentPath.push(new CachedField(field, MAP_VALUE));
                            return new SearchResult<>((T) entry.getValue(), path + "." + field.getName(), fieldValue, depth);
                        }

                        // Items of a collection held as a map value are recorded as COLLECTION on
                        // the map field, the same tag a plain collection field gets. A match here
                        // reports the map, not the inner collection, as its parent.
                        if (entry.getValue() instanceof Collection) {
                            if (((Collection<?>) entry.getValue()).isEmpty()) {
                                continue;
                            }
                            Collection<?> innerCollection = (Collection<?>) entry.getValue();
                            for (Object item : innerCollection) {
                                if (targetType.isInstance(item)) {
                                    currentPath.push(new CachedField(field, COLLECTION));
                                    return new SearchResult<>((T) item, path + "." + field.getName(), fieldValue, depth);
                                }

                                if (item != null && !ClassAvailability.isIgnored(item)) {
                                    visited.add(item.getClass());
                                    currentPath.push(new CachedField(field, COLLECTION));
                                    SearchResult<T> result = searchFields(
                                            targetType,
                                            item,
                                            visited,
                                            revisitClasses,
                                            currentPath,
                                            path + "." + field.getName(),
                                            maxDepth,
                                            depth + 1,
                                            false
                                    );
                                    if (result != null) {
                                        return result;
                                    }
                                }
                            }
                        } else {
                            // Any other value is marked by class and walked under a MAP_VALUE
                            // step.
                            visited.add(entry.getValue().getClass());
                            currentPath.push(new CachedField(field, MAP_VALUE));
                            SearchResult<T> result = searchFields(
                                    targetType,
                                    entry.getValue(),
                                    visited,
                                    revisitClasses,
                                    currentPath,
                                    path + "." + field.getName(),
                                    maxDepth,
                                    depth + 1,
                                    false
                            );
                            if (result != null) {
                                return result;
                            }
                        }
                    }
                } else if (fieldValue instanceof Object[]) {
                    // Only reference arrays take this branch; a primitive array is not an Object[]
                    // and reaches the final else. Empty arrays are skipped, and enum elements are
                    // tested for a match but not walked.
                    Object[] array = (Object[]) fieldValue;
                    if (array.length < 1) continue;
                    for (Object arrayElement : array) {
                        if (targetType.isInstance(arrayElement)) {
                            currentPath.push(new CachedField(field, OBJECT_ARRAY));
                            return new SearchResult<>((T) arrayElement, path + "." + field.getName(), fieldValue, depth);
                        }

                        if (arrayElement != null && !arrayElement.getClass().isEnum()) {
                            visited.add(arrayElement.getClass());
                            currentPath.push(new CachedField(field, OBJECT_ARRAY));
                            SearchResult<T> result = searchFields(
                                    targetType,
                                    arrayElement,
                                    visited,
                                    revisitClasses,
                                    currentPath,
                                    path + "." + field.getName(),
                                    maxDepth,
                                    depth + 1,
                                    false
                            );
                            if (result != null) {
                                return result;
                            }
                        }
                    }
                } else if (fieldValue instanceof WeakReference && targetType.isInstance(((WeakReference<?>) fieldValue).get())) {
                    currentPath.push(new CachedField(field, WEAKREFERENCE));
                    return new SearchResult<>((T) ((WeakReference<?>) fieldValue).get(), path + "." + field.getName(), fieldValue, depth);
                } else if (fieldValue instanceof AtomicReference && targetType.isInstance(((AtomicReference<?>) fieldValue).get())) {
                    currentPath.push(new CachedField(field, ATOMICREFERENCE));
                    return new SearchResult<>((T) ((AtomicReference<?>) fieldValue).get(), path + "." + field.getName(), fieldValue, depth);
                } else {
                    // Default case, also reached by a ViewGroup whose children yielded nothing.
                    // The class is marked before descending, so later values of that class at any
                    // depth are skipped for the rest of this search unless a depth cutoff removes
                    // the mark again.
                    visited.add(fieldValue.getClass());
                    currentPath.push(new CachedField(field, REGULAR));
                    SearchResult<T> result = searchFields(
                            targetType,
                            fieldValue,
                            visited,
                            revisitClasses,
                            currentPath,
                            path + "." + field.getName(),
                            maxDepth,
                            depth + 1,
                            false
                    );
                    if (result != null) {
                        return result;
                    }
                }

            } catch (Exception e) {
                ErrorLogger.log(e);
            } catch (OutOfMemoryError error) {
                ErrorLogger.log(error);
            }
        }

        // We clean the stack if we didn't find anything in this object
        currentPath.pop();
        // The null return tells the caller to carry on with its own next field or item.
        return null;
    }

    /**
     * Returns the object that declares a field named {@code fieldName} when it is discoverable within the traversal budget.
     */
    public static Object findByName(String fieldName, Object target, Integer depth) {
        // A null target gives null. This search uses no cache and records no FieldPath.
        if (target == null) return null;

        VisitTracker<Class<?>> visited = new VisitTracker<Class<?>>(2000);
        // The root's own fields are tested at depth 0, so a root that declares a non-null field of
        // that name is returned itself. A null depth falls back to 50.
        SearchResult<Object> result = searchByName(fieldName, target, visited, new HashSet<Class<?>>(), "", (depth != null ? depth : 50), 0, false);
        visited.clear();
        if (result != null) {
            // The value is the object that declares the field, not the field's value.
            return result.getValue();
        }
        return null;
    }

    /**
     * Walks until a field with the requested name surfaces.
     *
     * @return wrapped match holding the object that declares the field, together with its path
     */
    public static SearchResult<Object> searchByName(String fieldName, Object target, VisitTracker<Class<?>> visited,
                                         HashSet<Class<?>> revisitClasses, String path, int maxDepth, int depth, boolean ignoreVisited) {
        Field[] fields;
        Object value;

        // Past maxDepth the target's class is unmarked so another route can enter it; there is no
        // path stack to pop in this search.
        if (depth > maxDepth) {
            visited.remove(target.getClass());
            return null;
        }

        // Objects of the two internal package prefixes end the branch at once.
        if (target.getClass().getPackage() != null && (target.getClass().getPackage().getName().startsWith("com.appharbr") ||
                target.getClass().getPackage().getName().startsWith("p.haeg.w"))) {
            return null;
        }

        // Fields come from FieldUtils with false as the second argument, where searchFields passes
        // true, so the two searches need not see the same fields.
        fields = FieldUtils.getFields(target, false, FieldUtils.fieldFilter(depth));

        if (fields.length < 1) return null;

        for (Field field : fields) {
            value = FieldUtils.getValue(target, field);
            // Null values are dropped before the name test, so a field with the requested name but
            // a null value is not reported. Example: a search for "listener" on an object whose
            // listener is null moves on and may report a deeper object instead.
            if (value == null) continue;

            try {
                // The name test comes before the tracker and skippable checks, so a matching field
                // is reported even when its value's class was already visited. The result uses the
                // declaring object both as value and as parent.
                if (fieldName.equals(field.getName())) {
                    return new SearchResult<Object>(target, path + "." + field.getName(), target, depth);
                }

                // Class-based tracking as in searchFields. Here an unmatched name lets the tracker
                // hold back the descent, but never the name test.
                if (!ignoreVisited && (visited.contains(value.getClass()) && !revisitClasses.contains(value.getClass()))) {
                    continue;
                }

                if (FieldUtils.isSkippable(value)) continue;

                // A proxy is searched through its handler only, and the continue keeps it from
                // also being walked as a regular object.
                if (value instanceof Proxy) {
                    SearchResult<Object> result = searchByName(fieldName, Proxy.getInvocationHandler(value), visited,
                            revisitClasses, path + "." + field.getName(), maxDepth, depth + 1, false);
                    if (result != null) {
                        return result;
                    }
                    continue;
                }


                // Unlike searchFields, items are not screened with ClassAvailability here. Each
                // non-null item is marked by class and walked.
                if (value instanceof Collection) {
                    if (((Collection<?>) value).isEmpty()) continue;
                    Collection<?> collection = (Collection<?>) value;
                    for (Object item : collection) {
                        if (item == null) continue;
                        visited.add(item.getClass());

                        SearchResult<Object> result = searchByName(fieldName, item, visited, revisitClasses, path + "." + field.getName(), maxDepth, depth + 1, false);
                        if (result != null) {
                            return result;
                        }
                    }
                } else if (value instanceof Map) {
                    // Both keys and values are walked one level deeper, key first. Only a null key
                    // or value is passed over, since this search compares field names only.
                    Map<?, ?> map = (Map<?, ?>) value;
                    for (Map.Entry<?, ?> entry : map.entrySet()) {
                        if (entry.getKey() == null) continue;
                        visited.add(entry.getKey().getClass());

                        SearchResult<Object> result = searchByName(fieldName, entry.getKey(), visited, revisitClasses, path + "." + field.getName(), maxDepth, depth + 1, false);
                        if (result != null) {
                            return result;
                        }

                        if (entry.getValue() == null) continue;
                        visited.add(entry.getValue().getClass());

                        SearchResult<Object> resultValue = searchByName(fieldName, entry.getValue(), visited, revisitClasses, path + "." + field.getName(), maxDepth, depth + 1, false);
                        if (resultValue != null) {
                            return resultValue;
                        }
                    }
                } else if (value instanceof Object[]) {
                    if (((Object[]) value).length < 1) continue;
                    Object[] array = (Object[]) value;
                    for (Object arrayElement : array) {
                        if (arrayElement != null) {
                            visited.add(arrayElement.getClass());
                            SearchResult<Object> result = searchByName(fieldName, arrayElement, visited, revisitClasses, path + "." + field.getName(), maxDepth, depth + 1, false);
                            if (result != null) {
                                return result;
                            }
                        }
                    }
                } else {
                    // Other values are marked by class and walked one level deeper.
                    visited.add(value.getClass());
                    SearchResult<Object> result = searchByName(fieldName, value, visited, revisitClasses, path + "." + field.getName(), maxDepth, depth + 1, false);
                    if (result != null) {
                        return result;
                    }
                }
            } catch (Exception e) {
                // A failing field is logged and the loop moves on to the next field.
                ErrorLogger.log(e);
            } catch (OutOfMemoryError error) {
                ErrorLogger.log(error);
            }
        }

        return null;
    }

    /**
     * Eagerly gathers every instance of {@code targetType} found within {@code target}, bounded by {@code maxDepth}.
     */
    public static <T> Set<T> collectAll(Class<T> targetType, Object target, int maxDepth) {
        // Here the tracker is asked about object instances rather than classes, so sharing a class
        // with an earlier value does not stop a value from being visited.
        VisitTracker<Object> visited = new VisitTracker<Object>(2000);
        try {
            // Starts at depth 0 with a new empty set that collectInto fills in place.
            return collectInto(targetType, target, visited, new HashSet<T>(), 0, maxDepth);
        } catch (IllegalAccessException e) {
            // An IllegalAccessException that escapes collectInto yields an empty set and discards
            // anything already gathered.
            return new HashSet<>();
        } finally {
            // The tracker is cleared on every exit, including the exception path.
            visited.clear();
        }
    }

    /**
     * Recursively adds matches into {@code targets} while respecting loop avoidance and depth limits.
     */
    public static <T> Set<T> collectInto(Class<T> targetType, Object target, VisitTracker<Object> visited,
                                         HashSet<T> targets, int depth, int maxDepth) throws IllegalAccessException {
        Field[] fields;
        Object fieldValue;
        // Past maxDepth the set is returned unchanged, with no tracker cleanup.
        if (depth > maxDepth) {
            return targets;
        }

        // Fields are fetched before the internal-package check, so getFields runs even on objects
        // that are then skipped.
        fields = FieldUtils.getFields(target, true, FieldUtils.fieldFilter(depth));
        if (fields.length < 1) {
            return targets;
        }

        // Objects of the two internal package prefixes add nothing, and the set is returned as is.
        if (target.getClass().getPackage() != null &&
                (target.getClass().getPackage().getName().startsWith("com.appharbr") ||
                        target.getClass().getPackage().getName().startsWith("p.haeg.w"))) {
            return targets;
        }

        for (Field field : fields) {
            fieldValue = FieldUtils.getValue(target, field);
            if (fieldValue == null) continue;

            try {
                // Values already collected, or already entered as container items or entries, are
                // skipped because they were added to the tracker by instance.
                if (visited.contains(fieldValue)) continue;
                // Ignored and skippable values are rejected before the type test, so they are
                // neither collected nor walked.
                if (ClassAvailability.isIgnored(fieldValue) || FieldUtils.isSkippable(fieldValue))
                    continue;

                // A match is added to the set but not descended into, so instances nested inside a
                // matching object are not collected.
                if (targetType.isInstance(fieldValue)) {
                    visited.add(fieldValue);
                    targets.add((T) fieldValue);
                } else if (fieldValue instanceof Proxy) {
                    InvocationHandler invocationHandler = Proxy.getInvocationHandler(fieldValue);
                    collectInto(targetType, invocationHandler, visited, targets, depth + 1, maxDepth);
                } else {
                    // Only the direct children of a ViewGroup are tested, without walking into
                    // them. The ViewGroup then continues down the chain below; not being a
                    // container or a reference, it is walked by its own fields in the final else.
                    if (fieldValue instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) fieldValue;
                        if (viewGroup.getChildCount() > 0) {
                            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                                View view = viewGroup.getChildAt(i);
                                if (targetType.isInstance(view)) {
                                    visited.add(view);
                                    targets.add((T) view);
                                }
                            }
                        }
                    }

                    if (fieldValue instanceof Collection) {
                        // A collection of more than 30 items is marked and left entirely. For
                        // example, a list of 31 items contributes nothing even if it holds
                        // matches, and if it is reached again the instance check skips it. A list
                        // of 30 items is walked item by item.
                        if (((Collection<?>) fieldValue).size() > 30) {
                            visited.add(fieldValue);
                            continue;
                        }
                        Collection<?> collection = (Collection<?>) fieldValue;
                        for (Object item : collection) {
                            if (targetType.isInstance(item)) {
                                visited.add(item);
                                targets.add((T) item);
                            } else if (item != null && !ClassAvailability.isIgnored(item)) {
                                visited.add(item);
                                collectInto(targetType, item, visited, targets, depth + 1, maxDepth);
                            }
                        }
                    } else if (fieldValue instanceof Map) {
                        // Maps have the same limit of 30 entries. For each entry the key is
                        // collected or walked first, then the value.
                        if (((Map<?, ?>) fieldValue).size() > 30) {
                            visited.add(fieldValue);
                            continue;
                        }
                        Map<?, ?> map = (Map<?, ?>) fieldValue;
                        for (Map.Entry<?, ?> entry : map.entrySet()) {
                            if (targetType.isInstance(entry.getKey())) {
                                visited.add(entry.getKey());
                                targets.add((T) entry.getKey());
                            } else if (entry.getKey() != null && !ClassAvailability.isIgnored(entry.getKey())) {
                                visited.add(entry.getKey());
                                collectInto(targetType, entry.getKey(), visited, targets, depth + 1, maxDepth);
                            }

                            // A null or ignored value ends the entry after its key has been
                            // handled.
                            if (entry.getValue() == null) continue;
                            if (ClassAvailability.isIgnored(entry.getValue())) continue;

                            if (targetType.isInstance(entry.getValue())) {
                                visited.add(entry.getValue());
                                targets.add((T) entry.getValue());
                            } else if (entry.getValue() instanceof Collection) {
                                if (((Collection<?>) entry.getValue()).isEmpty()) continue;
                                Collection<?> collection = (Collection<?>) entry.getValue();
                                for (Object item : collection) {
                                    if (targetType.isInstance(item)) {
                                        visited.add(item);
                                        targets.add((T) item);
                                    } else if (item != null && !ClassAvailability.isIgnored(item)) {
                                        visited.add(item);
                                        collectInto(targetType, item, visited, targets, depth + 1, maxDepth);
                                    }
                                }
                            } else {
                                visited.add(entry.getValue());
                                collectInto(targetType, entry.getValue(), visited, targets, depth + 1, maxDepth);
                            }
                        }
                    } else if (fieldValue instanceof Object[]) {
                        // Arrays longer than 30 are marked and skipped, and empty arrays are
                        // skipped too. Enum elements are tested for a match but not walked.
                        if (((Object[]) fieldValue).length > 30) {
                            visited.add(fieldValue);
                            continue;
                        }
                        if (((Object[]) fieldValue).length < 1) continue;
                        Object[] array = (Object[]) fieldValue;
                        for (Object arrayElement : array) {
                            if (targetType.isInstance(arrayElement)) {
                                visited.add(arrayElement);
                                targets.add((T) arrayElement);
                            } else if (arrayElement != null && !arrayElement.getClass().isEnum()) {
                                visited.add(arrayElement);
                                collectInto(targetType, arrayElement, visited, targets, depth + 1, maxDepth);
                            }
                        }
                    } else if (fieldValue instanceof WeakReference && targetType.isInstance(((WeakReference<?>) fieldValue).get())) {
                        visited.add(((WeakReference<?>) fieldValue).get());
                        targets.add((T) ((WeakReference<?>) fieldValue).get());
                    } else if (fieldValue instanceof AtomicReference && targetType.isInstance(((AtomicReference<?>) fieldValue).get())) {
                        visited.add(((AtomicReference<?>) fieldValue).get());
                        targets.add((T) ((AtomicReference<?>) fieldValue).get());
                    } else {
                        // Other values are walked one level deeper. In this branch it is the
                        // value's class, not the instance, that goes into the tracker.
                        visited.add(fieldValue.getClass());
                        collectInto(targetType, fieldValue, visited, targets, depth + 1, maxDepth);
                    }
                }
            } catch (Exception e) {
                // A failing field is logged and the loop continues with the remaining fields; the
                // set keeps whatever was already added.
                ErrorLogger.log(e);
            } catch (OutOfMemoryError error) {
                ErrorLogger.log(error);
            }
        }

        // The same HashSet is passed down every recursion, so matches from all levels accumulate
        // in it. A match reached twice is stored once, as far as its equals and hashCode allow.
        return targets;
    }

    /**
     * Executes {@link #findDefault(Class, Object, Integer)} asynchronously.
     */
    public static <T> void findAsyncGlobal(Class<T> targetType, Object target, Integer depth, Callback<T> callback) {
        // Submits a Task whose work is a findDefault call, together with callback. The cache is
        // not involved.
        TaskExecutor.getInstance().submit(new Task(() -> findDefault(targetType, target, depth)), callback);
    }

    /**
     * Runs {@link #findWithOptions} with visited tracking enabled.
     */
    public static <T> T findDefault(Class<T> targetType, Object target, Integer depth) {
        // ignoreVisited false means tracker hits are honoured on every level.
        return findWithOptions(targetType, target, depth, false);
    }

    /**
     * Walks the object graph searching for the desired instance and returns the first match.
     *
     * @param targetType     class token for the desired instance
     * @param target         root object to inspect
     * @param depth          maximum recursion depth (defaults to 50 when {@code null})
     * @param ignoreVisited  when {@code true}, the routine ignores tracker hits and keeps processing
     * @return the first instance of {@code targetType} discovered within the object graph
     */
    public static <T> T findWithOptions(Class<T> targetType, Object target, Integer depth, boolean ignoreVisited) {
        // This variant neither reads nor writes defaultCache.
        if (target == null) return null;
        // A root that already is of targetType is returned without walking.
        if (targetType.isInstance(target)) return (T) target;
        VisitTracker<Class<?>> visited = new VisitTracker<Class<?>>(2000);

        SearchResult<T> result = searchFields(targetType, target, visited, new HashSet<Class<?>>(),
                new FieldPath<CachedField>(), "", (depth != null ? depth : 50), 0, ignoreVisited);
        visited.clear();
        if (result != null) {
            return result.getValue();
        }
        return null;
    }

    /**
     * Traverses a container to find an {@link AbstractAdapter} whose provider name matches {@code providerName}.
     *
     * @return wrapped adapter match or {@code null} when none of the visited fields report the provider
     */
    public static SearchResult<AbstractAdapter> findAdapter(Object target, String providerName, int maxDepth) {
        if (target == null) return null;
        // The tracker here holds object instances, so objects that share a class are each
        // searched.
        VisitTracker<Object> visited = new VisitTracker<Object>(2000);
        FieldPath<CachedField> currentPath = new FieldPath<CachedField>();
        // Starts at depth 0 with ignoreVisited false. maxDepth is a primitive here, so no null
        // fallback is needed.
        SearchResult<AbstractAdapter> result = searchAdapter(target, visited, new HashSet<Class<?>>(), currentPath, "", maxDepth, 0, false, providerName);
        visited.clear();
        // The recorded route is discarded and the match is not cached; the result carries only the
        // dotted path string.
        currentPath.clear();
        return result;
    }

    /**
     * Adapter-specific traversal that mirrors {@link #searchFields} but only targets {@link AbstractAdapter} instances.
     *
     * @param target     object currently being probed for adapter references
     * @param visited    tracker for previously visited objects
     * @param revisitClasses classes that are still traversed even when the tracker already holds the object
     * @param currentPath stack storing the path cursor so caches can replay traversal decisions
     * @param path       dot-separated path mirrored alongside {@code currentPath}
     * @param maxDepth   recursion limit for safe exploration
     * @param depth      current recursion level
     * @param ignoreVisited when {@code true}, the tracker check is skipped on this level
     * @param providerName value compared against {@link AbstractAdapter#getProviderName()}
     * @return wrapped adapter match containing path/depth metadata, or {@code null}
     */
    public static SearchResult<AbstractAdapter> searchAdapter(Object target, VisitTracker<Object> visited, HashSet<Class<?>> revisitClasses, FieldPath<CachedField> currentPath, String path, int maxDepth, int depth, boolean ignoreVisited, String providerName) {
        Object fieldValue;
        Field[] fields;

        // Past maxDepth, the target instance (not its class) is removed from the tracker, and the
        // step the caller pushed is popped.
        if (depth > maxDepth) {
            visited.remove(target);
            currentPath.pop(); // Go back up when max depth is reached
            return null;
        }

        // Objects of the two internal package prefixes end this branch after popping the caller's
        // step.
        if (target.getClass().getPackage() != null && (target.getClass().getPackage().getName().startsWith("com.appharbr") ||
                target.getClass().getPackage().getName().startsWith("p.haeg.w"))) {
            currentPath.pop(); // Skip internal classes and clean the stack
            return null;
        }

        // Fields are chosen the same way as in searchFields, with the filter depending on depth.
        fields = FieldUtils.getFields(target, true, FieldUtils.fieldFilter(depth));

        if (fields.length < 1) {
            currentPath.pop(); // Pop up if there are no fields to search
            return null;
        }

        for (Field field : fields) {
            fieldValue = FieldUtils.getValue(target, field);
            if (fieldValue == null) continue;
            // Null, enum and ignored values are dropped before any other check.
            if (fieldValue.getClass().isEnum() || ClassAvailability.isIgnored(fieldValue)) continue;

            try {
                // The tracker holds instances, but the revisit exemption is tested against the
                // value's class, so a class listed in revisitClasses lets an already-visited
                // instance be entered again.
                if (!ignoreVisited && visited.contains(fieldValue) && !revisitClasses.contains(fieldValue.getClass())) {
                    continue;
                }

                if (FieldUtils.isSkippable(fieldValue))
                    continue;

                // An AbstractAdapter is compared by provider name and either returned or skipped;
                // one with another name is not walked. The result names the adapter itself as
                // parent. If getProviderName returns null, the resulting NullPointerException is
                // printed by the per-field catch and the loop goes on.
                if (fieldValue instanceof AbstractAdapter) {
                    if (((AbstractAdapter) fieldValue).getProviderName().equals(providerName)) {
                        currentPath.push(new CachedField(field, REGULAR));
                        return new SearchResult<>((AbstractAdapter) fieldValue, path + "." + field.getName(), fieldValue, depth);
                    }
                    continue;
                }

                // A proxy is searched through its handler under a PROXY step and is not walked as
                // a regular object.
                if (fieldValue instanceof Proxy) {
                    InvocationHandler invocationHandler = Proxy.getInvocationHandler(fieldValue);
                    currentPath.push(new CachedField(field, PROXY));
                    SearchResult<AbstractAdapter> result = searchAdapter(
                            invocationHandler,
                            visited,
                            revisitClasses,
                            currentPath,
                            path + "." + field.getName(),
                            maxDepth,
                            depth + 1,
                            false,
                            providerName
                    );
                    if (result != null) {
                        return result;
                    }
                    continue;
                }

                // ViewGroups are passed over completely in this search: neither their children nor
                // their fields are read.
                if (fieldValue instanceof ViewGroup) {
                    continue;
                }

                // Adapter items are compared by name and otherwise skipped. Other non-null,
                // non-ignored items are marked by instance and walked under a COLLECTION step.
                if (fieldValue instanceof Collection) {
                    Collection<?> collection = (Collection<?>) fieldValue;
                    if (collection.isEmpty()) continue;
                    for (Object item : collection) {
                        if (item instanceof AbstractAdapter) {
                            if (((AbstractAdapter) item).getProviderName().equals(providerName)) {
                                currentPath.push(new CachedField(field, COLLECTION));
                                return new SearchResult<>((AbstractAdapter) item, path + "." + field.getName(), fieldValue, depth);
                            }
                            continue;
                        }

                        if (item != null && !ClassAvailability.isIgnored(item)) {
                            visited.add(item);
                            currentPath.push(new CachedField(field, COLLECTION));
                            SearchResult<AbstractAdapter> result = searchAdapter(
                                    item,
                                    visited,
                                    revisitClasses,
                                    currentPath,
                                    path + "." + field.getName(),
                                    maxDepth,
                                    depth + 1,
                                    false,
                                    providerName
                            );
                            if (result != null) {
                                return result;
                            }
                        }
                    }
                } else if (fieldValue instanceof Map) {
                    Map<?, ?> map = (Map<?, ?>) fieldValue;
                    // Entries are handled key first. An adapter key with another provider name
                    // ends the entry, so its value is not examined.
                    for (Map.Entry<?, ?> entry : map.entrySet()) {
                        if (entry.getKey() instanceof AbstractAdapter) {
                            if (((AbstractAdapter) entry.getKey()).getProviderName().equals(providerName)) {
                                currentPath.push(new CachedField(field, MAP_KEY));
                                return new SearchResult<>((AbstractAdapter) entry.getKey(), path + "." + field.getName(), fieldValue, depth);
                            }
                            continue;
                        }

                        if (entry.getKey() != null && !ClassAvailability.isIgnored(entry.getKey())) {
                            visited.add(entry.getKey());
                            currentPath.push(new CachedField(field, MAP_KEY));
                            SearchResult<AbstractAdapter> result = searchAdapter(
                                    entry.getKey(),
                                    visited,
                                    revisitClasses,
                                    currentPath,
                                    path + "." + field.getName(),
                                    maxDepth,
                                    depth + 1,
                                    false,
                                    providerName
                            );
                            if (result != null) {
                                return result;
                            }
                        }

                        // A null or ignored value ends the entry once its key has been handled.
                        if (entry.getValue() == null || ClassAvailability.isIgnored(entry.getValue())) {
                            continue;
                        }

                        // An adapter value with another provider name falls out of the if-chain,
                        // and the next entry is taken.
                        if (entry.getValue() instanceof AbstractAdapter) {
                            if (((AbstractAdapter) entry.getValue()).getProviderName().equals(providerName)) {
                                currentPath.push(new CachedField(field, MAP_VALUE));
                                return new SearchResult<>((AbstractAdapter) entry.getValue(), path + "." + field.getName(), fieldValue, depth);
                            }
                        } else if (entry.getValue() instanceof Collection) {
                            if (((Collection<?>) entry.getValue()).isEmpty()) {
                                continue;
                            }
                            Collection<?> innerCollection = (Collection<?>) entry.getValue();
                            for (Object item : innerCollection) {
                                if (item instanceof AbstractAdapter) {
                                    if (((AbstractAdapter) item).getProviderName().equals(providerName)) {
                                        currentPath.push(new CachedField(field, COLLECTION));
                                        return new SearchResult<>((AbstractAdapter) item, path + "." + field.getName(), fieldValue, depth);
                                    }
                                    continue;
                                }

                                if (item != null && !ClassAvailability.isIgnored(item)) {
                                    visited.add(item);
                                    currentPath.push(new CachedField(field, COLLECTION));
                                    SearchResult<AbstractAdapter> result = searchAdapter(
                                            item,
                                            visited,
                                            revisitClasses,
                                            currentPath,
                                            path + "." + field.getName(),
                                            maxDepth,
                                            depth + 1,
                                            false,
                                            providerName
                                    );
                                    if (result != null) {
                                        return result;
                                    }
                                }
                            }
                        } else {
                            // Any other value is marked by instance and walked under a MAP_VALUE
                            // step.
                            visited.add(entry.getValue());
                            currentPath.push(new CachedField(field, MAP_VALUE));
                            SearchResult<AbstractAdapter> result = searchAdapter(
                                    entry.getValue(),
                                    visited,
                                    revisitClasses,
                                    currentPath,
                                    path + "." + field.getName(),
                                    maxDepth,
                                    depth + 1,
                                    false,
                                    providerName
                            );
                            if (result != null) {
                                return result;
                            }
                        }
                    }
                } else if (fieldValue instanceof Object[]) {
                    // Empty arrays are skipped. Adapter elements are compared by name, and
                    // non-enum, non-null elements are marked and walked.
                    Object[] array = (Object[]) fieldValue;
                    if (array.length < 1) continue;
                    for (Object arrayElement : array) {
                        if (arrayElement instanceof AbstractAdapter) {
                            if (((AbstractAdapter) arrayElement).getProviderName().equals(providerName)) {
                                currentPath.push(new CachedField(field, OBJECT_ARRAY));
                                return new SearchResult<>((AbstractAdapter) arrayElement, path + "." + field.getName(), fieldValue, depth);
                            }
                            continue;
                        }

                        if (arrayElement != null && !arrayElement.getClass().isEnum()) {
                            visited.add(arrayElement);
                            currentPath.push(new CachedField(field, OBJECT_ARRAY));
                            SearchResult<AbstractAdapter> result = searchAdapter(
                                    arrayElement,
                                    visited,
                                    revisitClasses,
                                    currentPath,
                                    path + "." + field.getName(),
                                    maxDepth,
                                    depth + 1,
                                    false,
                                    providerName
                            );
                            if (result != null) {
                                return result;
                            }
                        }
                    }
                } else if (fieldValue instanceof WeakReference
                        && ((WeakReference<?>) fieldValue).get() instanceof AbstractAdapter
                        && ((AbstractAdapter) ((WeakReference<?>) fieldValue).get()).getProviderName().equals(providerName)) {
                    // The reference branches apply only when the referent is an adapter with the
                    // requested name. Otherwise the reference object itself reaches the final else
                    // and is walked.
                    currentPath.push(new CachedField(field, WEAKREFERENCE));
                    return new SearchResult<>((AbstractAdapter) ((WeakReference<?>) fieldValue).get(), path + "." + field.getName(), fieldValue, depth);
                } else if (fieldValue instanceof AtomicReference
                        && ((AtomicReference<?>) fieldValue).get() instanceof AbstractAdapter
                        && ((AbstractAdapter) ((AtomicReference<?>) fieldValue).get()).getProviderName().equals(providerName)) {
                    currentPath.push(new CachedField(field, ATOMICREFERENCE));
                    return new SearchResult<>((AbstractAdapter) ((AtomicReference<?>) fieldValue).get(), path + "." + field.getName(), fieldValue, depth);
                } else {
                    // Other values are marked by instance and walked one level deeper under a
                    // REGULAR step.
                    visited.add(fieldValue);
                    currentPath.push(new CachedField(field, REGULAR));
                    SearchResult<AbstractAdapter> result = searchAdapter(
                            fieldValue,
                            visited,
                            revisitClasses,
                            currentPath,
                            path + "." + field.getName(),
                            maxDepth,
                            depth + 1,
                            false,
                            providerName
                    );
                    if (result != null) {
                        return result;
                    }
                }
            } catch (Exception e) {
                // Failures here go to printStackTrace rather than ErrorLogger, and the loop
                // continues with the next field.
                e.printStackTrace();
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }

        // We clean the stack if we didn't find anything in this object
        currentPath.pop();
        // A null result tells the caller to try its own next field or item.
        return null;
    }

    /**
     * Empty method; invoking it forces initialisation of this class.
     */
    public static void noop() {
    }

}
