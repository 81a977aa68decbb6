/*
 * Adapts an ArrayMap to MapCollections so the shared view classes can read and change the map
 * through index-based calls.
 */
package app.media;

import java.util.Map;

final class ArrayMapAccessor extends MapCollections {
    final ArrayMap arrayMap;

    ArrayMapAccessor(ArrayMap arrayMap) {
        this.arrayMap = arrayMap;
    }

    @Override
    protected int indexOfKey(Object key) {
        // A null key has no hashCode, so it gets its own lookup.
        if (key == null) {
            return this.arrayMap.indexOfNull();
        }
        return this.arrayMap.indexOf(key, key.hashCode());
    }

    @Override
    protected int indexOfValue(Object value) {
        return this.arrayMap.indexOfValue(value);
    }

    @Override
    protected Object getColumnValue(int index, int offset) {
        // Offset 0 selects the key and offset 1 the value of the pair at index.
        return this.arrayMap.array[(index << 1) + offset];
    }

    @Override
    protected Map getMap() {
        return this.arrayMap;
    }

    @Override
    protected int getSize() {
        return this.arrayMap.size;
    }

    @Override
    protected void putPair(Object obj, Object obj2) {
        this.arrayMap.put(obj, obj2);
    }

    @Override
    protected Object setValueAt(int index, Object obj) {
        // Index 2 maps to slot 5, its value. The key and hash stay put, so the lookup order holds.
        index = (index << 1) + 1;
        Object obj2 = this.arrayMap.array[index];
        this.arrayMap.array[index] = obj;
        return obj2;
    }

    @Override
    protected void removeAt(int index) {
        this.arrayMap.removeAt(index);
    }

    @Override
    protected void clearMap() {
        this.arrayMap.clear();
    }
}
