package app.util.multimap;

import java.util.Collection;

/**
 * Mulitmap interface.
 *
 * @param <K> Key
 * @param <V> Value associated with key
 */
public interface Multimap<K, V> {

    /**
     * Returns true if this multimap contains at least one key equal to key.
     */
    boolean containsKey(K k);

    /**
     * Returns the values associated with key.
     */
    Collection<V> get(K k);

    /**
     * Adds a key-value pair to the multimap.
     */
    void put(K k, V v);
}
