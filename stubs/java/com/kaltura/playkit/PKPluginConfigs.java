// Stand-in of Kaltura PlayKit, which no registry serves: plugin configs by plugin name.
package com.kaltura.playkit;

import java.util.LinkedHashMap;
import java.util.Map;

public class PKPluginConfigs {
    private final Map<String, Object> configs = new LinkedHashMap<>();

    public void setPluginConfig(String pluginName, Object config) {
        configs.put(pluginName, config);
    }

    Map<String, Object> asMap() {
        return configs;
    }
}
