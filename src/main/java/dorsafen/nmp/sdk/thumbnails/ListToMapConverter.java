package dorsafen.nmp.sdk.thumbnails;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups a list by a key taken from each element. Keys keep the order of their first element, and
 * each group keeps list order.
 */
/* package */ class ListToMapConverter<K, V> {

    public interface TypeToKey<K, V> {
        K convert(V value);
    }

    public Map<K, List<V>> convert(List<V> list, TypeToKey<K, V> typeToKey) {
        Map<K, List<V>> map = new LinkedHashMap<K, List<V>>();
        for (V value : list) {
            K key = typeToKey.convert(value);
            List<V> group = map.get(key);
            if (group == null) {
                group = new ArrayList<V>();
                map.put(key, group);
            }
            group.add(value);
        }
        return map;
    }
}
