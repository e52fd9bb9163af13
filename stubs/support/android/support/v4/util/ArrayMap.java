/*
 * Stand-in for the support library's ArrayMap, which no registry serves
 * (com.google.android:support-v4:r7 predates it). The platform's android.util.ArrayMap,
 * which is final, does the work.
 */
package android.support.v4.util;

/**
 * Not a Map, unlike the real one.
 */
public class ArrayMap<K, V> {
    private final android.util.ArrayMap<K, V> mMap = new android.util.ArrayMap<>();

    public V put(K key, V value) {
        return mMap.put(key, value);
    }

    public V get(Object key) {
        return mMap.get(key);
    }
}
