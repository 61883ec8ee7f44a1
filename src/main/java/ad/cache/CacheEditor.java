/*
 * Collects put and clear calls on the map that CacheStore.edit read, and writes that whole map
 * back through the store on apply. Nothing reaches the file before apply.
 */
package ad.cache;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Collects changes to a CacheStore and writes them all on apply.
 */
public class CacheEditor {
    private final CacheStore store;
    private final HashMap<String, Object> values;

    CacheEditor(CacheStore store, HashMap<String, Object> values) {
        this.store = store;
        this.values = values;
    }

    public CacheEditor put(String key, Serializable value) {
        values.put(key, value);
        return this;
    }

    public CacheEditor clear() {
        values.clear();
        return this;
    }

    public void apply() {
        store.write(values);
    }
}
