package com.solvilio.result.collector;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of results that matches to the DataMan result types that are collected.
 */
public final class ResultBatch
{
    /**
     * All entries in the batch.
     */
    public List<ResponseEntry> entries = new ArrayList<>();

    /**
     * Package-private, so batches are only created inside this package.
     */
    ResultBatch()
    {
    }
}
