/*
 * Contract for customer lookup by code or name, counting, listing, order checks, and saving a
 * customer from an order.
 */
package net.zensanix.repository

import net.zensanix.model.Customer
import net.zensanix.model.Order

interface CustomerRepository {
    fun getOrderCount(customer: Customer): Int
    fun findByCode(code: String): Customer?
    fun isValid(order: Order): Boolean
    fun count(): Int
    fun getAllCustomers(): List<Customer>
    fun searchByName(name: String): List<Customer>
    fun saveCustomer(order: Order): Customer?
}
