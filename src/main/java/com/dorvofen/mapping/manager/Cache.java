/*
 * String store interface with read by key; write takes the value first, then the key.
 */
package com.dorvofen.mapping.manager;

public interface Cache {
    String read(String key);
    void write(String value, String key);
}
