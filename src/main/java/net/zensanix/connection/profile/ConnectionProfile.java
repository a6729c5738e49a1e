/*
 * Three connection profiles, each carrying a short label that toString returns and fromLabel maps
 * back to the constant.
 */
package net.zensanix.connection.profile;

public enum ConnectionProfile {

    SOCKET_MOBILE("SoMo"),

    SERIAL_PORT_PROFILE("SPP"),

    NONE("None");

    private final String label;

    ConnectionProfile(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return label;
    }

    /**
     * Uses an exact, case-sensitive match. An unknown label gives NONE, and a null label throws
     * NullPointerException.
     */
    public static final ConnectionProfile fromLabel(String label) {
        for (ConnectionProfile each : values()) {
            if (label.equals(each.label)) {
                return each;
            }
        }
        return NONE;
    }

}
