package net.zensanix.catalog

/**
 * One field with its resolved value; fieldAlertData never builds null values.
 */
data class FieldAlertData(
    val field : String,
    val value : String
) {

}
