/*
 * Single callback, setFieldValue, that takes two strings, a field and its value.
 */
package net.zensanix.repo;

public interface TwoStringListener {
    void setFieldValue(String str, String str2);
}
