/*
 * Sub-interface of Source that adds no members.
 */
package net.zensanix.scan;

public interface ScanSource extends Source {

}
