/*
 * Pairs a key string with a value string, both set by the constructor.
 */
package net.zensanix.model;

public final class KeyValue {

    private String key;

    private String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

}
