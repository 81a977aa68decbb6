/*
 * Supplies the key-set, values and entry-set views for a map whose subclass stores entries by
 * position, with column 0 of an index holding the key and column 1 the value. The views keep no
 * elements themselves. Every query and change goes through the abstract hooks, so size2,
 * getColumnValue, indexOfKey, indexOfValue, removeAt, clear2, putEntry and setColumnValue define
 * what the views see and alter. KeySet's containsAll, removeAll and retainAll work on the Map
 * returned by getMap instead. The iterators walk indices 0 to size2()-1 and adjust their counters
 * after each removal so no entry is skipped.
 */
package app.media;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

abstract class MapCollections<K, V> {


    MapCollections<K, V>.EntrySet entrySet;
    MapCollections<K, V>.ValuesCollection values;
    MapCollections<K, V>.KeySet keySet;

    /**
     * Copies column row (0 keys, 1 values) of each entry, in index order, into a new array of
     * exactly size2() elements.
     */
    public final Object[] toArray2(int row) {
        int size = this.size2();
        Object[] copy = new Object[size];

        for(int i = 0; i < size; ++i) {
            copy[i] = this.getColumnValue(i, row);
        }

        return copy;
    }

    /**
     * Fills the caller's array when it is long enough, otherwise a new array of the same component
     * type sized size2(). For example, with 3 entries and a length-5 array, slots 0–2 get the
     * column, slot 3 becomes null as an end marker, and slot 4 is left as it was.
     */
    public final <T> T[] toArray3(T[] array, int row) {
        int size = this.size2();
        Object[] copy = array.length < size?
                (Object[]) Array.newInstance(array.getClass().getComponentType(), size):array;;

        for(int i = 0; i < size; ++i) {
            copy[i] = this.getColumnValue(i, row);
        }

        if(copy.length > size) {
            copy[size] = null;
        }

        return (T[]) copy;
    }

    /**
     * Equal when it is the same object, or another Set of the same size whose elements are all
     * found in set. A NullPointerException or ClassCastException from containsAll, as from a set
     * rejecting null or foreign types, counts as unequal.
     */
    public static <T> boolean equalsSet(Set<T> set, Object object) {
        if(set == object) {
            return true;
        } else if(!(object instanceof Set)) {
            return false;
        } else {
            Set other = (Set) object;

            try {
                return set.size() == other.size() && set.containsAll(other);
            } catch (NullPointerException e) {
                return false;
            } catch (ClassCastException e) {
                return false;
            }
        }
    }

    /**
     * Lookups return a negative index when nothing matches; every caller treats only index >= 0 as
     * found.
     */
    protected abstract int indexOfKey(Object key);

    protected abstract void clear2();

    protected abstract Map<K, V> getMap();

    protected abstract int size2();

    protected abstract int indexOfValue(Object value);

    /**
     * Callers expect the entries after index to shift down by one, which is why loops and
     * iterators step their counters back after calling it.
     */
    protected abstract void removeAt(int index);

    /**
     * Column 0 is the key and 1 the value; index runs from 0 to size2()-1.
     */
    protected abstract Object getColumnValue(int index, int column);

    protected abstract V setColumnValue(int index, V value);

    protected abstract void putEntry(K key, V value);

    final class ValuesCollection implements Collection<V> {

        /**
         * A value cannot be stored alone because putEntry needs a key, so adding is unsupported,
         * while clear empties the whole map.
         */
        public final boolean add(V value) {
            throw new UnsupportedOperationException();
        }

        public final boolean addAll(Collection<? extends V> collection) {
            throw new UnsupportedOperationException();
        }

        public final void clear() {
            clear2();
        }


        public final boolean contains(Object value) {
            return indexOfValue(value) >= 0;
        }

        /**
         * Stops at the first element indexOfValue cannot find; an empty collection gives true.
         */
        public final boolean containsAll(Collection<?> collection) {
            Iterator iter = collection.iterator();

            Object val;
            do {
                if(!iter.hasNext()) {
                    return true;
                }

                val = iter.next();
            } while(this.contains(val));

            return false;
        }

        public final boolean isEmpty() {
            return size2() == 0;
        }

        public final Iterator<V> iterator() {
            return new ColumnIterator<>( 1);
        }

        /**
         * Removes a single entry, the one at the index indexOfValue returns, even when several
         * keys hold equal values.
         */
        public final boolean remove(Object obj) {
            int index = indexOfValue(obj);
            if(index >= 0) {
                removeAt(index);
                return true;
            } else {
                return false;
            }
        }

        public final boolean removeAll(Collection<?> collection) {
            int size = size2();
            boolean changed = false;
            int i = 0;

            // After removeAt the next value slides into slot i, so i and the bound step back.
            // Values [a, b, a] with collection {a} remove index 0, re-check index 0 (b, kept),
            // then remove the a now at index 1, leaving [b].
            for(int iterSize = size; i < iterSize; ++i) {
                if(collection.contains(getColumnValue(i, 1))) {
                    removeAt(i);
                    --i;
                    --iterSize;
                    changed = true;
                }
            }

            return changed;
        }

        public final boolean retainAll(Collection<?> collection) {
            int size = size2();
            boolean changed = false;
            int i = 0;

            // Same step-back as removeAll, but drops the values the collection does not contain.
            for(int iterSize = size; i < iterSize; ++i) {
                if(!collection.contains(getColumnValue(i, 1))) {
                    removeAt(i);
                    --i;
                    --iterSize;
                    changed = true;
                }
            }

            return changed;
        }

        public final int size() {
            return size2();
        }

        public final Object[] toArray() {
            return toArray2(1);
        }

        public final <T> T[] toArray(T[] array) {
            return (T[]) toArray3(array, 1);
        }
    }

    final class KeySet implements Set<K> {

        public final boolean add(K key) {
            throw new UnsupportedOperationException();
        }

        public final boolean addAll(Collection<? extends K> collection) {
            throw new UnsupportedOperationException();
        }

        public final void clear() {
            clear2();
        }


        public final boolean contains(Object key) {
            return indexOfKey(key) >= 0;
        }

        /**
         * Checks keys with getMap().containsKey. It stops at the first missing key and returns
         * true for an empty collection.
         */
        public final boolean containsAll(Collection<?> collection) {

            Map<K, V> map = getMap();
            Iterator iter = collection.iterator();

            Object val;
            do {
                if(!iter.hasNext()) {
                    return true;
                }

                val = iter.next();
            } while(map.containsKey(val));

            return false;
        }

        public final boolean isEmpty() {
            return size2() == 0;
        }

        public final Iterator<K> iterator() {
            return new ColumnIterator<K>( 0);
        }

        public final boolean remove(Object obj) {
            int index = indexOfKey(obj);
            if(index >= 0) {
                removeAt(index);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Removes each key through the map and reports a change by comparing sizes, so absent keys
         * have no effect.
         */
        public final boolean removeAll(Collection<?> collection) {
            Map<K,V> map = getMap();
            int originalSize = map.size();
            Iterator iter = collection.iterator();

            while(iter.hasNext()) {
                Object key = iter.next();
                map.remove(key);
            }

            return originalSize != map.size();
        }

        public final boolean retainAll(Collection<?> collection) {
            Map<K,V> map = getMap();
            int originalSize = map.size();
            // Walks the map's own key set and deletes through its iterator, keeping only keys the
            // collection contains.
            Iterator iterator = map.keySet().iterator();

            while(iterator.hasNext()) {
                K key = (K) iterator.next();
                if(!collection.contains(key)) {
                    iterator.remove();
                }
            }

            return originalSize != map.size();
        }

        public final int size() {
            return size2();
        }

        public final Object[] toArray() {
            return toArray2(0);
        }

        public final <T> T[] toArray(T[] array) {
            return (T[]) toArray3(array, 0);
        }

        public final boolean equals(Object object){
            return equalsSet(this, object);
        }

        /**
         * Sum of key hash codes with null as 0, the value Set.hashCode requires, so equal key sets
         * hash alike across Set implementations.
         */
        public final int hashCode() {
            int hash = 0;

            for(int i = size2() - 1; i >= 0; --i) {
                Object key = getColumnValue(i, 0);
                hash += key == null?0:key.hashCode();
            }

            return hash;
        }
    }

    final class EntrySet implements Set<Map.Entry<K, V>> {

        public final boolean add(Map.Entry<K, V> entry) {
            throw new UnsupportedOperationException();
        }

        /**
         * Stores each entry with putEntry and returns true only when size2() differs afterwards,
         * so entries that leave the count unchanged yield false.
         */
        public final boolean addAll(Collection<? extends Map.Entry<K, V>> collection) {
            int size = size2();
            Iterator iterator = collection.iterator();

            while(iterator.hasNext()) {
                Map.Entry<K, V> entry = (Map.Entry<K, V>) iterator.next();
                putEntry(entry.getKey(), entry.getValue());
            }

            return size != size2();
        }

        public final void clear() {
            clear2();
        }

        /**
         * An entry is present when its key is found and the stored value equals the entry's value,
         * null-safe, so null matches only null.
         */
        public final boolean contains(Object object) {
            if(object instanceof Map.Entry) {
                Map.Entry<?, ?> entry = (Map.Entry) object;
                int index = indexOfKey(entry.getKey());
                if(index >= 0) {
                    Object obj1 = getColumnValue(index, 1);
                    Object obj2 = entry.getValue();
                    return obj1 == obj2 || obj1 != null && obj1.equals(obj2);
                }
            }
            return false;
        }

        public final boolean containsAll(Collection<?> collection) {
            Iterator iterator = collection.iterator();

            Object obj;
            do {
                if(!iterator.hasNext()) {
                    return true;
                }
                obj = iterator.next();

            } while(this.contains(obj));

            return false;
        }

        public final boolean isEmpty() {
            return size2() == 0;
        }

        public final Iterator<Map.Entry<K, V>> iterator() {
            return new EntryIterator();
        }

        /**
         * Entries can be deleted through this view only by clear or the iterator's remove; the
         * other removal and array methods are unsupported.
         */
        public final boolean remove(Object obj) {
            throw new UnsupportedOperationException();
        }

        public final boolean removeAll(Collection<?> obj) {
            throw new UnsupportedOperationException();
        }

        public final boolean retainAll(Collection<?> obj) {
            throw new UnsupportedOperationException();
        }

        public final int size() {
            return size2();
        }
        public final Object[] toArray() {
            throw new UnsupportedOperationException();
        }
        public final <T> T[] toArray(T[] obj) {
            throw new UnsupportedOperationException();
        }
        public final boolean equals(Object object) {
            return equalsSet(this, object);
        }

        /**
         * Sums keyHash ^ valueHash per entry, the Map.Entry hash definition, so the result follows
         * the Set contract for entry sets.
         */
        public final int hashCode() {
            int hashCode = 0;

            for(int i = size2() - 1; i >= 0; --i) {
                Object key = getColumnValue(i, 0);
                Object value = getColumnValue(i, 1);
                int keyHash = key == null?0:key.hashCode();
                int valueHash = value == null?0:value.hashCode();
                hashCode += valueHash ^ keyHash;
            }

            return hashCode;
        }
    }

    /**
     * One object serves as both iterator and current entry. Because next returns this, a returned
     * entry reads whatever index the iterator is at now and must not be kept past the next call.
     */
    final class EntryIterator implements Iterator<Map.Entry<K, V>>, Map.Entry<K, V> {
        /**
         * True only while index names a live entry: it is false before the first next and after
         * remove, and the entry methods then throw IllegalStateException.
         */
        private boolean valid = false;
        /**
         * Last index, fixed when the iterator is made and lowered on each remove.
         */
        private int end = MapCollections.this.size2() - 1;
        private int index = -1;

        public final Map.Entry<K, V> next() {
            if(!this.hasNext()) {
                throw new NoSuchElementException();
            } else {
                ++this.index;
                this.valid = true;
                return this;
            }
        }

        public final boolean hasNext() {
            return this.index < this.end;
        }

        public final void remove() {
            if(!this.valid) {
                throw new IllegalStateException();
            } else {
                // Deleting index shifts the following entry into it, so index and end step back
                // and the next call to next lands on that entry.
                MapCollections.this.removeAt(this.index);
                --this.index;
                --this.end;
                this.valid = false;
            }
        }

        public final K getKey() {
            if(!this.valid) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            } else {
                return (K) MapCollections.this.getColumnValue(this.index, 0);
            }
        }

        public final V getValue() {
            if(!this.valid) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            } else {
                return (V) MapCollections.this.getColumnValue(this.index, 1);
            }
        }

        /**
         * Writes through to the subclass's storage at the current index.
         */
        public final V setValue(V value) {
            if(!this.valid) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            } else {
                return MapCollections.this.setColumnValue(this.index, value);
            }
        }

        /**
         * Compares key, then value, against any Map.Entry with null-safe equality.
         */
        public final boolean equals(Object obj) {
            if(!this.valid) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            } else if(!(obj instanceof Map.Entry)) {
                return false;
            } else {
                Map.Entry<?, ?> entry = (Map.Entry) obj;
                Object entryKey = entry.getKey();
                Object thisKey = MapCollections.this.getColumnValue(this.index, 0);
                if((entryKey == thisKey || entryKey != null && entryKey.equals(thisKey))) {
                    Object entryVal = entry.getValue();
                    Object thisVal = MapCollections.this.getColumnValue(this.index, 1);
                    return entryVal == thisVal || entryVal != null && entryVal.equals(thisVal);
                } else {
                    return false;
                }
            }
        }

        public final int hashCode() {
            if(!this.valid) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            } else {
                Object key = MapCollections.this.getColumnValue(this.index, 0);
                Object val = MapCollections.this.getColumnValue(this.index, 1);
                int keyInt = key == null?0:key.hashCode();
                int valInt = val == null?0:val.hashCode();
                return keyInt ^ valInt;
            }
        }

        /**
         * Uses getKey and getValue, so it also throws when the entry is not valid.
         */
        public final String toString() {
            return (new StringBuilder()).append(this.getKey()).append("=").append(this.getValue()).toString();
        }
    }

    /**
     * Iterates one column (0 keys, 1 values). The size is taken when the iterator is made and is
     * lowered only by its own remove.
     */
    final class ColumnIterator<T> implements Iterator<T> {
        final int column;
        private int size;
        private int cursor;
        private boolean canRemove = false;

        ColumnIterator(int column) {
            this.column = column;
            this.size = MapCollections.this.size2();
        }

        public final boolean hasNext() {
            return this.cursor < this.size;
        }

        public final T next() {
            if(!this.hasNext()) {
                throw new NoSuchElementException();
            } else {
                T val = (T) MapCollections.this.getColumnValue(this.cursor, this.column);
                ++this.cursor;
                this.canRemove = true;
                return val;
            }
        }

        /**
         * Allowed once per next. The cursor sits one past the element last returned, so it moves
         * back first and that index is removed. With 3 entries, after two next calls the cursor
         * goes from 2 to 1, removeAt(1) runs, and the next call returns the entry that was at 2.
         */
        public final void remove() {
            if(!this.canRemove) {
                throw new IllegalStateException();
            } else {
                --this.cursor;
                --this.size;
                this.canRemove = false;
                MapCollections.this.removeAt(this.cursor);
            }
        }
    }
}
