package net.zensanix.ifaces;

import net.zensanix.repo.AppSettings;

/**
 * The app's settings object (one per process, held by AppServices), reached through AppSettings.
 */
public interface SettingsManager extends AppSettings {
}
