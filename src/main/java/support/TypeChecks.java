package support;

/**
 * Class checks used by the wrappers in this package.
 */
public final class TypeChecks {
    private TypeChecks() {
    }

    /**
     * True when obj is not null and its runtime class is exactly the given type (a subclass does
     * not count).
     */
    public static boolean hasClass(Object obj, Class<?> type) {
        return obj != null && obj.getClass() == type;
    }
}
