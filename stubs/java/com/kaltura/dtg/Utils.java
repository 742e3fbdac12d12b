// Stand-in of Kaltura's download-to-go library (DTG), which no registry serves.
package com.kaltura.dtg;

import java.io.IOException;

public class Utils {
    /** The download needs more room than the folder's disk has free. */
    public static class LowDiskSpaceException extends IOException {
        LowDiskSpaceException(String message) {
            super(message);
        }
    }
}
