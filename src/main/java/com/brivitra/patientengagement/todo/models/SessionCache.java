/*
 * Holds static key/value entries for one owner at a time. A call from a different owner empties
 * the whole map, and keys match regardless of case.
 */
package com.brivitra.patientengagement.todo.models;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * For short-term data caching only. Must take and verify an owner string with every operation.
 */
public final class SessionCache {
    private static Map cache = new HashMap<>();
    private static String owner;

    public static boolean put(String key, Object object, String callerRef) {
        if (owner != null && !owner.equals(callerRef)) {
            clear();
        }
        owner = callerRef;

        // Keys are upper-cased with a fixed locale, so "abc" and "ABC" share an entry; returns
        // true only when a non-null value was replaced.
        return (cache.put(key.toUpperCase(Locale.US), object) != null);
    }

    /**
     * On an owner mismatch the map is cleared and null returned, but the owner stays unchanged, so
     * only put transfers ownership.
     */
    public static Object get(String key, String callerRef) {
        if (owner != null && !owner.equals(callerRef)) {
            clear();
        }
        else {
            return cache.get(key.toUpperCase(Locale.US));
        }
        return null;
    }

    public static void clear() {
        cache.clear();
    }

    private SessionCache() {}
}
