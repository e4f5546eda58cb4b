/*
 * Holds one text cache shared by the whole JVM in a static concurrent map, each entry addressed by
 * a cache type and a key joined with PermHelperConst.delimiter; a later put under the same pair
 * replaces the earlier value.
 */
package kd.bos.permission.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.permission.cache.constant.PermHelperConst;

/**
 * 权限缓存管理: 一个JVM共用一份缓存, 按缓存类型和key存取文本
 */
public class CacheMrg {

    private static final String TYPE_CUSTOM_PERM_SERV = "customPermServ";

    private static final Map<String, String> CACHE = new ConcurrentHashMap<>(16);

    /**
     * 自定义权限服务定义的缓存类型
     */
    public static String getCustomPermServ() {
        return TYPE_CUSTOM_PERM_SERV;
    }

    public static String getCache(String type, String key) {
        return CACHE.get(type + PermHelperConst.delimiter + key);
    }

    public static void putCache(String type, String key, String value) {
        // ConcurrentHashMap rejects a null value with NullPointerException.
        CACHE.put(type + PermHelperConst.delimiter + key, value);
    }
}
