package com.galterel.kalturaplayer;

/**
 * Download-to-go settings used when the content manager is configured.
 */
class DemoParams {
    /** Bits per second assumed for an HLS audio track that states no bandwidth. */
    static final int defaultHlsAudioBitrateEstimation = 64000;
}
