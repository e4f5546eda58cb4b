// Stand-in for the host platform: the store of runtime metadata by id, with its numbers, filled by the host.
package kd.bos.metadata.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.metadata.AbstractMetadata;

public class MetadataDao {

    private static final Map<String, String> IDS = new ConcurrentHashMap<>();
    private static final Map<String, AbstractMetadata> METAS = new ConcurrentHashMap<>();

    /** For the host's part: stores runtime metadata under its id and number. */
    public static void save(String id, String number, AbstractMetadata meta) {
        IDS.put(number, id);
        METAS.put(id, meta);
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        return IDS.get(number);
    }

    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        AbstractMetadata meta = METAS.get(id);
        if (meta == null) {
            throw new IllegalArgumentException("no runtime metadata " + id);
        }
        return meta;
    }
}
