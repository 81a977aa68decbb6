/*
 * Map backed by the parallel hash and key/value arrays of HashArrayMap, adding bulk insertion and
 * the Map collection views. putAll grows storage once before inserting. entrySet, keySet and
 * values share one lazily created ArrayMapAccessor, and each view is built on first request and
 * then reused.
 */
package app.media;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.Set;

public class ArrayMap<K, V> extends HashArrayMap<K, V> implements Map<K, V> {
    private MapCollections<K, V> collectionViews;

    public ArrayMap() {
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // N counts every incoming entry as new, so duplicate keys can leave spare capacity, but it
        // never leaves too little.
        int N = size + map.size();
        final int osize = this.size;
        if (hashes.length < N) {
            final int[] ohashes = this.hashes;
            final Object[] oarray = this.array;
            super.allocArrays(N);
            if (size > 0) {
                System.arraycopy(ohashes, 0, hashes, 0, osize);
                // The object array holds each key and value side by side, so osize entries span
                // osize << 1 slots; for example, 3 entries copy 6 slots.
                System.arraycopy(oarray, 0, array, 0, osize << 1);
            }
            HashArrayMap.freeArrays(ohashes, oarray, osize);
        }
        // The size must not change between reading osize and inserting, or the copied prefix would
        // no longer match the live contents.
        if (size != osize) {
            throw new ConcurrentModificationException();
        }
        for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        // The accessor is made only once, so repeated calls return the same view objects.
        if (this.collectionViews == null) {
            this.collectionViews = new ArrayMapAccessor(this);
        }
        MapCollections<K, V> mapCollections = this.collectionViews;
        if (mapCollections.entrySet == null) {
            mapCollections.entrySet = mapCollections.new EntrySetView();
        }
        return mapCollections.entrySet;
    }

    @Override
    public Set<K> keySet() {
        if (this.collectionViews == null) {
            this.collectionViews = new ArrayMapAccessor(this);
        }
        MapCollections<K, V> mapCollections = this.collectionViews;
        if (mapCollections.keySet == null) {
            mapCollections.keySet = mapCollections.new KeySetView();
        }
        return mapCollections.keySet;
    }

    @Override
    public Collection<V> values() {
        if (this.collectionViews == null) {
            this.collectionViews = new ArrayMapAccessor(this);
        }
        MapCollections<K, V> mapCollections = this.collectionViews;
        if (mapCollections.values == null) {
            mapCollections.values = mapCollections.new ValuesView();
        }
        return mapCollections.values;
    }
}
