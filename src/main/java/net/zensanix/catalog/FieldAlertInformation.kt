/*
 * Holds an alert's optional message along with its optional accept and remove labels.
 */
package net.zensanix.catalog

data class FieldAlertInformation(
    @JvmField val message : String?,
    @JvmField val acceptLabel : String?,
    @JvmField val removeLabel : String?
)
