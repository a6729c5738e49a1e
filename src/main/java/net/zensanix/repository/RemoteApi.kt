package net.zensanix.repository

import net.zensanix.model.Transaction

interface RemoteApi {
    /**
     * Every fetch may return null, so callers must handle null as well as an empty list.
     */
    fun fetchCustomerAssortments(customerId: String): List<Transaction>?

    fun fetchAssortments(customerId: String, code: String, orderNumber: String): List<Transaction>?

    fun fetchAssortment(customerId: String, asmtNumber: String): Transaction?
}
