/*
 * Scanner input, identified only by the name it returns.
 */
package net.zensanix.scan;

public interface Source {
    String getName();
}
