package ad.cache;

import com.elvatix.adunion.core.SdkSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Persistent object store: the values of a store are kept, with Java serialization, in a file
 * named after it under the files dir of the SDK's context, so they outlive the process.
 */
public class CacheStore {
    private final File file;

    private CacheStore(File file) {
        this.file = file;
    }

    /**
     * Needs SdkSettings.setContext beforehand.
     */
    public static CacheStore open(String name) {
        // Stores opened under the same name share one file; nothing is read until get or edit.
        return new CacheStore(new File(SdkSettings.getContext().getFilesDir(), name));
    }

    /**
     * Reads and deserializes the whole file on each call. A key stored with a null value gives
     * null, not defaultValue.
     */
    public Object get(String key, Object defaultValue) {
        HashMap<String, Object> values = read();
        return values.containsKey(key) ? values.get(key) : defaultValue;
    }

    /**
     * The editor starts from the values stored now; nothing is written before its apply.
     */
    public CacheEditor edit() {
        return new CacheEditor(this, read());
    }

    @SuppressWarnings("unchecked")
    HashMap<String, Object> read() {
        // A missing file, as before the first apply, counts as an empty store.
        if (!file.exists()) {
            return new HashMap<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (HashMap<String, Object>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // An unreadable file counts as an empty store.
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    /**
     * Overwrites the file in full. A failed write is printed and not thrown, so apply returns
     * either way.
     */
    void write(HashMap<String, Object> values) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(values);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
