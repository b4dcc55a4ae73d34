/*
 * Multimap backed by a HashMap from each key to a HashSet of its values, so adding the same pair
 * twice keeps one copy.
 */
package app.util.multimap;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class HashSetMultimap<K, V> implements Multimap<K, V> {

    HashMap<K, Collection<V>> map;

    public static <K, V> HashSetMultimap<K, V> create() {
        return new HashSetMultimap<K, V>();
    }

    public HashSetMultimap() {
        map = new HashMap<>();
    }

    @Override
    public boolean containsKey(K k) {
        return map.containsKey(k);
    }

    /**
     * Returns the stored set itself, or null for a key never added.
     */
    @Override
    public Collection<V> get(K k) {
        return map.get(k);
    }

    @Override
    public void put(K k, V v) {
        Collection<V> children = get(k);
        if (children == null) {
            children = new HashSet<>();
            map.put(k, children);
        }
        children.add(v);
    }

}
