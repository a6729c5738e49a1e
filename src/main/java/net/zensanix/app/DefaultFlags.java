/*
 * Holds one shared boxed false, the very Boolean.FALSE object.
 */
package net.zensanix.app;

public final class DefaultFlags {
    public static final Boolean FALSE = Boolean.FALSE;
}
