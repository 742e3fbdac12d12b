// Stand-in of Kaltura netkit, which no registry serves: a failed request's message.
package com.kaltura.netkit.utils;

public class ErrorElement {
    private final String message;

    public ErrorElement(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
