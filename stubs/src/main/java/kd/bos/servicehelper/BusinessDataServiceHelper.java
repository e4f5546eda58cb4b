// Stand-in for the host platform: one in-memory store of objects by entity name, filled by the
// host's part; the loads return whole objects, whatever properties are asked for.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();

    /** For the host's part: stores an object of the entity. */
    public static synchronized void save(String entityName, DynamicObject obj) {
        STORE.computeIfAbsent(entityName, k -> new ArrayList<>()).add(obj);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject obj : find(entityName, filters)) {
            map.put(obj.get("id"), obj);
        }
        return map;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadFromCache(entityName, filters);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return find(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        List<DynamicObject> found = find(entityName, new QFilter[]{new QFilter("id", "=", pk)});
        return found.isEmpty() ? null : found.get(0);
    }

    /** The stored objects of the entity that meet every filter, in stored order. */
    static synchronized List<DynamicObject> find(String entityName, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject obj : STORE.getOrDefault(entityName, new ArrayList<>())) {
            boolean met = true;
            for (int i = 0; filters != null && i < filters.length && met; i++) {
                met = filters[i].test(obj);
            }
            if (met) {
                found.add(obj);
            }
        }
        return found;
    }
}
