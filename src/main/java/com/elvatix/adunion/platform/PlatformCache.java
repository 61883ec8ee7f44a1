package com.elvatix.adunion.platform;

import ad.cache.CacheEditor;
import ad.cache.CacheStore;
import com.elvatix.adunion.model.PlatformConfig;

import java.util.Map;

/**
 * Keeps the platform configs of the last config in the "platform" store.
 */
public class PlatformCache {
    /**
     * Keys are the platform ids from the config, e.g. "1". They are read back with
     * CacheStore.open("platform").get.
     */
    public static void save(Map<String, PlatformConfig> platforms) {
        // The earlier configs are replaced, so channels left out of the new config disappear.
        CacheEditor editor = CacheStore.open("platform").edit().clear();
        for (Map.Entry<String, PlatformConfig> entry : platforms.entrySet()) {
            editor.put(entry.getKey(), entry.getValue());
        }
        // A single write for the whole map. An empty map leaves an empty store.
        editor.apply();
    }
}
