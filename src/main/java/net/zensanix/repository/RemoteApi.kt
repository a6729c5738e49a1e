package net.zensanix.repository

import net.zensanix.model.Transaction

interface RemoteApi {
    /**
     * The list fetches give an empty list when nothing matches; fetchAssortment may return null.
     */
    fun fetchCustomerAssortments(customerId: String): List<Transaction>

    fun fetchAssortments(customerId: String, code: String, orderNumber: String): List<Transaction>

    fun fetchAssortment(customerId: String, asmtNumber: String): Transaction?
}
