/*
 * Resolves each requested field name against a transaction through a FieldExtractor and pairs the
 * name with its value. Fields that resolve to nothing are dropped, and the input order is kept.
 */
package net.zensanix.catalog

import net.zensanix.assortment.FieldExtractor
import net.zensanix.model.Transaction

fun Transaction.fieldAlertData(fields: List<String>): List<FieldAlertData> {
    val extractor = FieldExtractor().also { it.item = this }
    return fields.mapNotNull { f ->
        val value = extractor.resolveField(f) ?: return@mapNotNull null
        FieldAlertData(f, value)
    }
}
