// Stand-in for the host platform: the registry of runtime entity metadata, filled by the host: the
// entity types, their operations, the number of the app each belongs to, their permission control types.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, Object>>> OPERATIONS = new ConcurrentHashMap<>();
    private static final Map<String, String> APP_NUMBERS = new ConcurrentHashMap<>();
    private static final Map<String, PermissionControlType> CONTROL_TYPES = new ConcurrentHashMap<>();

    /**
     * For the host's part: registers an entity type with its operations (maps of key, type and name,
     * a locale-to-text map), its app's number and its permission control type; the last three may be null.
     */
    public static void register(MainEntityType type, List<Map<String, Object>> operations, String bizAppNumber,
                                PermissionControlType controlType) {
        TYPES.put(type.getName(), type);
        OPERATIONS.put(type.getName(), operations == null ? new ArrayList<>() : operations);
        if (bizAppNumber != null) {
            APP_NUMBERS.put(type.getName(), bizAppNumber);
        }
        if (controlType != null) {
            CONTROL_TYPES.put(type.getName(), controlType);
        }
    }

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = TYPES.get(number);
        if (type == null) {
            throw new IllegalArgumentException("no entity type " + number);
        }
        return type;
    }

    public static List<Map<String, Object>> getDataEntityOperate(String number) {
        return OPERATIONS.getOrDefault(number, new ArrayList<>());
    }

    /** The app number of each entity, null where none is known. */
    public static String[] getBizAppNumbers(String[] entityNumbers) {
        String[] appNumbers = new String[entityNumbers.length];
        for (int i = 0; i < entityNumbers.length; i++) {
            appNumbers[i] = APP_NUMBERS.get(entityNumbers[i]);
        }
        return appNumbers;
    }

    public static PermissionControlType getPermissionControlType(String number) {
        return CONTROL_TYPES.get(number);
    }
}
