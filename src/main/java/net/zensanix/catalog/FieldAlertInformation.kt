package net.zensanix.catalog

/**
 * All three texts are nullable, so callers must handle each being absent.
 */
data class FieldAlertInformation(
    val message : String?,
    val keepItemText : String?,
    val removeItemText : String?
)
