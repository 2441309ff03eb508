/*
 * Declares two methods: one taking two strings, one mapping a string to a HashMap.
 */
package com.payu.india.a;

import java.util.HashMap;

public interface k {
    void f(String hash, String value);

    HashMap<String, String> O(String hash);
}
