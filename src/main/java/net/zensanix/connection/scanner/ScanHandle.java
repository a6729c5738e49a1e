/*
 * Empty package-private interface; ScanRequest holds a field of this type.
 */
package net.zensanix.connection.scanner;

interface ScanHandle {
}
