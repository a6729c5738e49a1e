/*
 * Records whether ethernet is enabled and connected; only the connection flag is public.
 */
package net.zensanix.catalog

class EthernetStatus(
    private val enabled : Boolean,
    val connected : Boolean
) {

}
