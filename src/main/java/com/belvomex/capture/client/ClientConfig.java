/*
 * Holds mutable client settings whose defaults are empty credentials, an empty log-level map and
 * no context. ConfigSnapshot copies the three field values into final fields when CaptureClient is
 * constructed.
 */
package com.belvomex.capture.client;

import com.belvomex.capture.AppCredentials;

import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;

public final class ClientConfig {
    AppCredentials settings = AppCredentials.EMPTY;
    Map<String, Level> logLevels = Collections.emptyMap();
    Object context = null;

    static final class ConfigSnapshot {


        final AppCredentials settings;
        final Map<String, Level> logLevels;
        final Object context;

        ConfigSnapshot(ClientConfig config) {
            settings = config.settings;
            logLevels = config.logLevels;
            context = config.context;
        }
    }
}
