package p.haeg.w;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Reflection helpers for the object-graph walks.
 */
public class FieldUtils {

    private static final Field[] NO_FIELDS = new Field[0];

    /**
     * Fields of the target's class and its superclasses that {@code filter} accepts, made
     * accessible. A field that can't be made accessible (JDK classes on Java 17) is left out.
     *
     * @param instanceOnly when {@code true}, static fields are left out, so a walk follows only the
     *                     object's own state
     */
    public static Field[] getFields(Object target, boolean instanceOnly, Predicate<Field> filter) {
        List<Field> fields = new ArrayList<>();
        // Object declares no fields, so the walk stops below it.
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            Field[] declared;
            try {
                declared = type.getDeclaredFields();
            } catch (LinkageError | SecurityException e) {
                // Only this class is skipped. The loop's update still moves on to its superclass.
                continue;
            }
            for (Field field : declared) {
                if (instanceOnly && Modifier.isStatic(field.getModifiers())) continue;
                if (!filter.test(field)) continue;
                try {
                    // trySetAccessible returns false instead of throwing when a module doesn't
                    // open the package.
                    if (field.trySetAccessible()) fields.add(field);
                } catch (SecurityException e) {
                    // Left out, as a field that can't be made accessible.
                }
            }
        }
        // With zero fields, the shared empty array is returned instead of a new one.
        return fields.isEmpty() ? NO_FIELDS : fields.toArray(NO_FIELDS);
    }

    /**
     * The fields worth reading at {@code depth}: primitive fields hold no object and are left out
     * at every depth; below the root, synthetic fields (such as an inner class's link to its outer
     * instance, which leads back to the holder) are left out too.
     */
    public static Predicate<Field> fieldFilter(int depth) {
        // At depth 0 there is no holder to lead back to, so synthetic fields are read there.
        return field -> !field.getType().isPrimitive() && (depth == 0 || !field.isSynthetic());
    }

    /**
     * The field's value in {@code target}, or {@code null} where it can't be read.
     */
    public static Object getValue(Object target, Field field) {
        try {
            return field.get(target);
        } catch (Exception | LinkageError e) {
            return null;
        }
    }

    /**
     * Whether a walk passes over {@code value}: an Android Context opens the whole application,
     * and a thread or class loader everything running or loaded, rather than the graph searched.
     */
    public static boolean isSkippable(Object value) {
        return value instanceof Context || value instanceof Thread || value instanceof ClassLoader;
    }
}
