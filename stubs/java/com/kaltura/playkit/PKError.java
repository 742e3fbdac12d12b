// Stand-in of Kaltura PlayKit, which no registry serves: an error's type and message.
package com.kaltura.playkit;

public class PKError {
    public final Enum<?> errorType;
    public final String message;

    public PKError(Enum<?> errorType, String message) {
        this.errorType = errorType;
        this.message = message;
    }
}
