/*
 * Tells RequestBody whether text content is parsed into a JSONObject.
 */
package com.belretia.sdk.network.request;

public enum RequestBodyType {
    JSON, STRING
}
