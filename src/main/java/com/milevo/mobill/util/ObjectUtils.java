/*
 * One null-and-emptiness check across strings, collections, maps and arrays.
 */
package com.milevo.mobill.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    /**
     * True for null, an empty char sequence, collection, map or array.
     */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            // Whitespace counts as content: "" is empty, " " is not.
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        // Any other type, such as an Integer 0, is never empty. Reflection lets primitive arrays
        // like new int[0] count as empty too.
        return object.getClass().isArray() && Array.getLength(object) == 0;
    }
}
