/*
 * The HTTP request methods that Api constants are sent with.
 */
package com.belretia.sdk.network;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
