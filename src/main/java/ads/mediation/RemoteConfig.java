/*
 * Process-wide singleton that maps config keys to lists of strings; updateConfig fills it and
 * reads fall back to a default. getValueOrDefault returns the stored list unless it is missing or
 * empty or its first element is empty, and in those cases returns a one-element list holding the
 * default.
 */
package ads.mediation;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteConfig {
    /**
     * ConcurrentHashMap allows concurrent reads and updates, but it rejects null keys and values,
     * so updateConfig throws if given any.
     */
    private final Map<String, List<String>> configMap = new ConcurrentHashMap<>();

    private RemoteConfig() {
    }

    private static class InstanceHolder {
        private static RemoteConfig instance = new RemoteConfig();
    }

    public static RemoteConfig getInstance() {
        return InstanceHolder.instance;
    }

    public List<String> getValues(String key) {
        // Falls back to a list holding one empty string.
        return getValueOrDefault(key, "");

    }

    public List<String> getValueOrDefault(String key, String defaultValue) {
        List<String> values = configMap.get(key);
        if (values != null && values.size() > 0) {
            // Only the first element is checked: ["", "x"] with default "d" returns ["d"], while
            // ["x", ""] is returned as stored.
            if (TextUtils.isEmpty(values.get(0))) {
                values = Collections.singletonList(defaultValue);
            }
        } else {
            values = Collections.singletonList(defaultValue);

        }
        return values;
    }

    public void updateConfig(Map<String, List<String>> config) {
        // Merges the new entries: keys in config replace existing ones and all other keys are
        // kept.
        configMap.putAll(config);
    }
}
