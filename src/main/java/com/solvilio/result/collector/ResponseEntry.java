package com.solvilio.result.collector;

import java.util.Date;

/*** A named data object that represents an incoming response entry from DataMan. */
public final class ResponseEntry {
    public ResultKey key;
    public Object data;
    private boolean hasData;
    private String cachedText;

    /**
     * Null data gets an epoch timestamp, so the collector's next expiry run drops it.
     */
    public ResponseEntry(ResultKey key, Object data, Date startTime) {
        this.key = key;
        this.data = data;
        this.cachedText = null;
        if (data != null) {
            hasData = true;
            timestamp = startTime;
        } else {
            hasData = false;
            timestamp = new Date(0);
        }
    }

    /*** Arrival time of the data, or the unix epoch if there is no data. */
    Date timestamp;

    /**
     * Returns the data as a string (cached after the first call), or an empty string (not null) if there is no data.
     */
    public final String getText() {
        // The text is computed once; later changes to data are not reflected.
        if (cachedText != null) {
            return cachedText;
        }
        cachedText = (data != null) ? data.toString() : "";
        return cachedText;
    }

}
