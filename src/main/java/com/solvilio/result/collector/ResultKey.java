/*
 * Identifies one cached result by its type and response id, so records with the same pair match in
 * the collector's hash maps and sets; the hash combines both parts and is computed once.
 */
package com.solvilio.result.collector;

import com.solvilio.dataman.sdk.ResultFlags;

/**
 * 2-value key that distinguishes between simple results after they have arrived.
 */
public final class ResultKey {
    public ResultKey(ResultFlags type, Integer id) {
        this.type = type;
        this.id = id;
        hash = type.hashCode() ^ id.hashCode();
    }

    public ResultFlags type;
    public int id;

    private int hash;

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof ResultKey)) {
            return false;
        }
        ResultKey key = (ResultKey) other;
        // Types are compared through their bits values rather than by enum identity.
        return key.id == this.id && key.type.bits == this.type.bits;
    }

    @Override
    public final int hashCode() {
        return hash;
    }
}
