// Stand-in for the host platform: the registry of deployed apps by app number, filled by the host.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public class AppMetadataCache {

    private static final Map<String, AppInfo> APPS = new HashMap<>();

    /** For the host's part: registers an app under its number. */
    public static synchronized void putAppInfo(String appNumber, AppInfo appInfo) {
        APPS.put(appNumber, appInfo);
    }

    public static synchronized Map<String, AppInfo> getAllAppInfo() {
        return new HashMap<>(APPS);
    }
}
