/*
 * Stores AdPosition objects in the CacheStore named "adpos", under the keys built by
 * AdConfigStore; each method opens the store again.
 */
package com.elvatix.adunion.config;

import ad.cache.CacheEditor;
import ad.cache.CacheStore;
import com.elvatix.adunion.model.AdPosition;

class AdPositionCache {
    public static AdPosition getPosition(String key) {
        CacheStore cacheStore = CacheStore.open("adpos");
        // A missing key yields the null default.
        Object value = cacheStore.get(key, null);
        return (AdPosition) value;
    }

    public static void clearPositions() {
        CacheStore cacheStore = CacheStore.open("adpos");
        cacheStore.edit().clear().apply();
    }

    public static void savePosition(String key, AdPosition adPosition) {
        // Null positions are skipped, so they never overwrite a stored entry.
        if (adPosition == null) return;
        CacheStore cacheStore = CacheStore.open("adpos");
        CacheEditor editor = cacheStore.edit();
        editor.put(key, adPosition);
        editor.apply();
    }
}
