package p.haeg.w;

/**
 * Class checks used by the walks and the network adapters.
 */
public class ClassAvailability {

    /**
     * Whether {@code value} holds nothing to find: strings, boxed primitives and Class objects.
     */
    public static boolean isIgnored(Object value) {
        return value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Class;
    }

    /**
     * Whether the class named {@code className} loads.
     */
    public static boolean isClassAvailable(String className) {
        try {
            // Passing false loads the class without initialising it, so the check runs none of its
            // static initialisers.
            Class.forName(className, false, ClassAvailability.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
