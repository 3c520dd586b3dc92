/*
 * Keeps one process-wide map from number to value that any thread may read or write.
 */
package com.obralix.music.mp3.mp3playerpro.data;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide values shared by the screens and the service, by number: 11 is the device's song
 * list, 13 the path of the song loaded in the player.
 */
public class DataCache {
    private static final DataCache INSTANCE = new DataCache();
    private final ConcurrentHashMap<Integer, Object> values = new ConcurrentHashMap<>();

    public static DataCache getInstance() {
        return INSTANCE;
    }

    public void put(int key, Object value) {
        // Null removes the key, because ConcurrentHashMap cannot hold null values; get then
        // returns null, as it does for a key never set.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public Object get(int key) {
        return values.get(key);
    }
}
