package com.galterel.kalturaplayer;

/**
 * Download-to-go settings used when the content manager is configured.
 */
class DemoParams {
    /** Bits per second assumed for each HLS audio track when a download's size is estimated. */
    static final int defaultHlsAudioBitrateEstimation = 64000;
}
