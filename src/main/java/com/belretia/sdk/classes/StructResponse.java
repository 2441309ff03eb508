package com.belretia.sdk.classes;

import java.util.HashMap;

/**
 * Any JSON object a custom API returns, as name/value pairs.
 */
public class StructResponse extends HashMap<String, Object> {
}
