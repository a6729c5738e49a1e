/*
 * Records only whether mobile data is enabled.
 */
package net.zensanix.catalog

class MobileDataStatus(
    val enabled : Boolean
) {


}
