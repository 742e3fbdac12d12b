// Stand-in of Kaltura's KAVA analytics plugin, an analytics service that isn't rebuilt: it takes
// its config and logs it, and sends nothing.
package com.kaltura.playkit.plugins.kava;

import android.util.Log;

import com.kaltura.playkit.PKPlugin;

public class KavaAnalyticsPlugin extends PKPlugin {
    public static final Factory factory = new Factory() {
        @Override
        public String getName() {
            return "KavaAnalytics";
        }

        @Override
        public PKPlugin newInstance() {
            return new KavaAnalyticsPlugin();
        }
    };

    @Override
    protected void onUpdateConfig(Object config) {
        Log.d("KavaAnalyticsPlugin", "config: " + config);
    }
}
