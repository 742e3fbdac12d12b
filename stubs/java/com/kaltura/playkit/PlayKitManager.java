// Stand-in of Kaltura PlayKit, which no registry serves: registers plugin factories and loads
// players with the plugins that their configs name.
package com.kaltura.playkit;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlayKitManager {
    private static final Map<String, PKPlugin.Factory> factories = new HashMap<>();

    public static void registerPlugins(Context context, PKPlugin.Factory... pluginFactories) {
        for (PKPlugin.Factory factory : pluginFactories) {
            factories.put(factory.getName(), factory);
        }
    }

    public static Player loadPlayer(Context context, PKPluginConfigs pluginConfigs) {
        Map<String, PKPlugin> plugins = new HashMap<>();
        if (pluginConfigs != null) {
            for (Map.Entry<String, Object> config : pluginConfigs.asMap().entrySet()) {
                PKPlugin.Factory factory = factories.get(config.getKey());
                if (factory == null) {
                    throw new IllegalArgumentException("plugin not registered: " + config.getKey());
                }
                PKPlugin plugin = factory.newInstance();
                plugin.onUpdateConfig(config.getValue());
                plugins.put(config.getKey(), plugin);
            }
        }
        return new Player(context, plugins);
    }
}
