/*
 * Exposes text three ways: its length, a String and a char array.
 */
package com.app.core;

public interface TextSource {
    int length();

    String text();

    char[] chars();
}
