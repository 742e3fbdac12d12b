// Stand-in of Kaltura PlayKit, which no registry serves: a plugin that a player loads by name.
package com.kaltura.playkit;

public abstract class PKPlugin {
    public interface Factory {
        String getName();

        PKPlugin newInstance();
    }

    /** Takes the plugin's config when the player loads it and on each update; null unloads it. */
    protected abstract void onUpdateConfig(Object config);
}
