package com.belretia.sdk;

import com.belretia.sdk.response.CitrusError;

/**
 * The callback every SDK call takes: exactly one of success or error is called with the outcome.
 */
public interface ResponseCallback<T> {
    void success(T t);

    void error(CitrusError error);
}
