/*
 * Provides null-tolerant equality and hashing helpers; hash passes its varargs straight to
 * hashArray.
 */
package com.quadatia.bobbinmanager.util;

public class HashUtils {
    public static int hash(Object... objects) {
        return hashArray(objects);
    }

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    // null array hashes to 0, otherwise 31-based combination of the element hashes
    public static int hashArray(Object[] objects) {
        int result = 0;
        if (objects != null) {
            result = 1;
            for (Object o : objects) {
                // For example, {null, 2} gives 1*31+0=31, and then 31*31+2=963.
                result = result * 31 + (o == null ? 0 : o.hashCode());
            }
        }
        return result;
    }
}
