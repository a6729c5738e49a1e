/*
 * Supplies an integer id on each nextId call.
 */
package com.solvilio.dataman.sdk;

public interface IdSource {
    int nextId();
}
