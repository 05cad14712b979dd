/*
 * Wraps an array so that its equality with other arrays can be checked element by element; the
 * wrapper keeps a reference to the array rather than a copy.
 */
package support;

import java.lang.reflect.Array;

public final class ArrayWrapper {
    // Returns an object whose equals() compares element-wise against the given array.
    public static Object wrap(final Object array) {
        final int length = Array.getLength(array);
        // The runtime array class is captured and passed to TypeChecks.hasClass to screen the
        // other object before its length or elements are read.
        final Class<?> type = array.getClass();
        return new Object() {
            @Override
            public boolean equals(Object obj) {
                Object elem;
                Object other;
                if (obj == this) {
                    return true;
                } else if (!TypeChecks.hasClass(obj, type)) {
                    return false;
                } else {
                    if (Array.getLength(obj) != length) {
                        return false;
                    }
                    for (int i = 0; i < length; i++) {
                        elem = Array.get(array, i);
                        other = Array.get(obj, i);
                        // Elements match when they are identical or when elem.equals(other) holds.
                        // A null matches only a null, and nested arrays match only when they are
                        // the same instance.
                        if (elem != other && (elem == null || !elem.equals(other))) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        };
    }
}
