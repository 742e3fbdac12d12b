// Stand-in of Kaltura netkit, which no registry serves: a request's response or its error.
package com.kaltura.netkit.connect.response;

import com.kaltura.netkit.utils.ErrorElement;

public class ResultElement<T> {
    private final T response;
    private final ErrorElement error;

    public ResultElement(T response, ErrorElement error) {
        this.response = response;
        this.error = error;
    }

    public T getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public ErrorElement getError() {
        return error;
    }
}
