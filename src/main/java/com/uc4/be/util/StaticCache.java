/*
 * Keeps process-wide values in one static HashMap under string keys; a value stays until it is
 * removed, replaced or cleared.
 */
package com.uc4.be.util;

import java.util.HashMap;
import java.util.Map;

/**
 *  Static Cache
 *
 */
public final class StaticCache {

    /**
     * Initial capacity 1000; each method of the class reads or writes only this one map.
     */
    private static Map staticCacheMap = new HashMap(1000);

    /**
     * Getter
     */
    public static Object getValue(String keyName) {
        return staticCacheMap.get(keyName);
    }

    /**
     * Setter
     */
    public static void setValue(String keyName, Object obj) {
        staticCacheMap.put(keyName, obj);
    }

    /**
     * Delete data from map
     */
    public static void remove(String keyName) {
        staticCacheMap.remove(keyName);
    }

    /**
     * Clear map
     */
    public static void clear() {
        staticCacheMap.clear();
    }
    
}
