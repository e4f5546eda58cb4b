// Stand-in for the host platform: the registry of form configurations by form number, filled by the host.
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FormMetadataCache {

    private static final Map<String, FormConfig> CONFIGS = new ConcurrentHashMap<>();

    /** For the host's part: registers a form's configuration. */
    public static void putFormConfig(String formNumber, FormConfig config) {
        CONFIGS.put(formNumber, config);
    }

    public static FormConfig getFormConfig(String formNumber) {
        FormConfig config = CONFIGS.get(formNumber);
        if (config == null) {
            throw new IllegalArgumentException("no form " + formNumber);
        }
        return config;
    }
}
