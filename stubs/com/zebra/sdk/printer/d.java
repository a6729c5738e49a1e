/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no registry serves, under the names this
 * app's callers use. d is the SDK's SGD (Set-Get-Do) helper; the app calls d.a(setting, connection),
 * the SGD "getvar" query.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.b_2;

import java.nio.charset.StandardCharsets;

public final class d {
    private static final int MAX_TIMEOUT_MS = 5000;
    private static final int MORE_DATA_TIMEOUT_MS = 300;

    private d() {
    }

    /**
     * Sends {@code ! U1 getvar "setting"} and returns the printer's answer without its quotes; an
     * empty string when the printer gives none.
     */
    public static String a(String setting, b_2 connection) throws ConnectionException {
        String query = "! U1 getvar \"" + setting + "\"\r\n";
        byte[] answer = connection.a(query.getBytes(StandardCharsets.US_ASCII), MAX_TIMEOUT_MS, MORE_DATA_TIMEOUT_MS);
        String text = new String(answer, StandardCharsets.UTF_8).trim();
        // The answer is the value in double quotes, e.g. "V85.20.19Z".
        int first = text.indexOf('"');
        int last = text.lastIndexOf('"');
        if (first >= 0 && last > first) return text.substring(first + 1, last);
        return text;
    }
}
