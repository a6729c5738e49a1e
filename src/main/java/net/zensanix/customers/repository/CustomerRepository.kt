/*
 * Loads customer records from a local SQLite table and maps each row to a Customer through
 * readCustomer. Each query builds a new UserDbHelper, opens its database and closes it with use
 * before the method returns. searchByName sends a single term to one LIKE pattern and a term with
 * spaces to a per-word search, whose rows CustomerSearch then reorders. isValid combines a setting
 * for the order's type with the customer's stored substitution flag.
 */
package net.zensanix.customers.repository

import android.content.Context
import android.database.Cursor
import net.zensanix.data.db.UserDbHelper
import net.zensanix.database2.getDoubleOrNull
import net.zensanix.database2.getIntOrNull
import net.zensanix.database2.getStringOrNull
import net.zensanix.model.Customer
import net.zensanix.model.CustomerSearch
import net.zensanix.model.Order
import net.zensanix.repo.AppSettings

class CustomerRepository(
    private val context: Context,
    private val settingsManager: AppSettings
) : net.zensanix.repository.CustomerRepository {

    /**
     * Used only by searchByWords, which passes it the rows and the split words to set the final
     * order.
     */
    private val resultSorter = CustomerSearch()

    // ================= VALIDATION =================

    override fun isValid(order: Order): Boolean {
        // The result is true only when both the setting for order.type and the stored flag hold. A
        // missing customer gives null, and null == true is false.
        if (settingsManager.isSubstitutionEnabledFor(order.type)) {
            val customer = saveCustomer(order)
            if (customer?.substitutionEnabled == true) {
                return true
            }
        }
        return false
    }

    // ================= CRUD =================

    override fun saveCustomer(order: Order): Customer? {
        // This only looks up the customer by order.customerId through findByCode.
        return findByCode(order.customerId)
    }

    override fun findByCode(customerId: String): Customer? {
        val db = UserDbHelper(context).writableDatabase
        // The return inside the nested use blocks leaves the whole method, but both the cursor and
        // the database are still closed on the way out.
        db.use {
            it.rawQuery(
                "SELECT * FROM customers WHERE custID = ?",
                arrayOf(customerId)
            ).use { cursor ->
                return if (cursor.moveToFirst()) {
                    // Only the first matching row is mapped, so if several rows share a custID,
                    // whichever row the query returns first wins.
                    readCustomer(cursor)
                } else null
            }
        }
    }

    override fun getAllCustomers(): MutableList<Customer> {
        val db = UserDbHelper(context).writableDatabase
        db.use {
            // An empty table gives an empty list.
            it.rawQuery("SELECT * FROM customers ORDER BY Name", null).use { cursor ->
                val customers = mutableListOf<Customer>()
                while (cursor.moveToNext()) {
                    customers.add(readCustomer(cursor))
                }
                return customers
            }
        }
    }

    override fun count(): Int {
        // queryNumEntries returns a Long, which is narrowed to Int here.
        return UserDbHelper(context).writableDatabase.use { db ->
            db.queryNumEntries("customers").toInt()
        }
    }

    // ================= SEARCH =================

    private fun searchByText(searchText: String): MutableList<Customer> {
        val db = UserDbHelper(context).writableDatabase
        db.use {
            // Wrapping in % matches the text anywhere in the column, so "ab" becomes "%ab%". Any %
            // or _ in the search text also acts as a LIKE wildcard.
            val pattern = "%$searchText%"
            it.rawQuery(
                """
                SELECT * FROM customers
                WHERE Name LIKE ?
                   OR CustID LIKE ?
                   OR assortment LIKE ?
                   OR city LIKE ?
                ORDER BY Name
                """.trimIndent(),
                arrayOf(pattern, pattern, pattern, pattern)
            ).use { cursor ->
                val customers = mutableListOf<Customer>()
                while (cursor.moveToNext()) {
                    customers.add(readCustomer(cursor))
                }
                return customers
            }
        }
    }

    // Every word has to match at least one of the searchable columns.
    private fun searchByWords(searchText: String): List<Customer> {
        val whereClauses = mutableListOf<String>()
        val args = mutableListOf<String>()
        // "red tea" splits into ["red", "tea"], giving two bracketed groups joined by AND and
        // eight bound arguments. Trailing empty strings are dropped.
        val words = searchText.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }

        for (word in words) {
            val pattern = "%$word%"
            whereClauses.add("(Name LIKE ? OR CustID LIKE ? OR assortment LIKE ? OR city LIKE ?)")
            args.add(pattern); args.add(pattern); args.add(pattern); args.add(pattern)
        }

        // With no words there is no WHERE clause, so every customer is returned, sorted by Name.
        val sql = "SELECT * FROM customers" + (if (whereClauses.isEmpty()) "" else " WHERE " + whereClauses.joinToString(" AND ")) + " ORDER BY Name"

        val db = UserDbHelper(context).writableDatabase
        db.use {
            it.rawQuery(sql, args.toTypedArray()).use { cursor ->
                val customers = mutableListOf<Customer>()
                while (cursor.moveToNext()) {
                    customers.add(readCustomer(cursor))
                }
                cursor.close()
                return resultSorter.searchCustomers(customers, words)
            }
        }
    }

    override fun searchByName(searchString: String): List<Customer> {
        // Only a literal space triggers the word search, so "acme" uses the single pattern and
        // "acme co" uses the words.
        return if (searchString.contains(" ")) {
            searchByWords(searchString)
        } else {
            searchByText(searchString)
        }
    }

    override fun getOrderCount(customer: Customer): Int {
        val db = UserDbHelper(context).writableDatabase
        db.use {
            it.rawQuery(
                "SELECT COUNT(*) FROM searchfilters WHERE CustID = ?",
                arrayOf(customer.custId)
            ).use { cursor ->
                cursor.moveToFirst()
                // COUNT(*) always yields exactly one row, so moving to the first row and reading
                // column 0 gets the count of searchfilters rows for this custId.
                return cursor.getInt(0)
            }
        }
    }

    // ================= HELPER =================

    private fun readCustomer(cursor: Cursor): Customer {
        // Columns are read by name into nullable fields. substitutionEnabled is true only when the
        // stored value equals 1, so null or any other number gives false. The four numeric fields
        // come from the surcharge and discount columns and default to 0.0 when those are null.
        val customer = Customer()
        customer.custId = cursor.getStringOrNull("CustID")
        customer.name = cursor.getStringOrNull("Name")
        customer.assortment = cursor.getStringOrNull("assortment")
        customer.extra1 = cursor.getStringOrNull("extra1")
        customer.extra2 = cursor.getStringOrNull("extra2")
        customer.extra3 = cursor.getStringOrNull("extra3")
        customer.extra4 = cursor.getStringOrNull("extra4")
        customer.contactName = cursor.getStringOrNull("contactname")
        customer.address1 = cursor.getStringOrNull("address1")
        customer.address2 = cursor.getStringOrNull("address2")
        customer.city = cursor.getStringOrNull("city")
        customer.state = cursor.getStringOrNull("stateabbrev")
        customer.zip = cursor.getStringOrNull("zipcode")
        customer.phoneNumber = cursor.getStringOrNull("phonenumber")
        customer.paymentTerms = cursor.getStringOrNull("paymentterms")
        customer.creditHold = cursor.getStringOrNull("credithold")
        customer.creditLimit = cursor.getStringOrNull("creditlimit")
        customer.substitutionEnabled = cursor.getIntOrNull("substitutionenabled") == 1
        customer.email = cursor.getStringOrNull("email")
        customer.creditBalance = cursor.getDoubleOrNull("surchargethreshold") ?: 0.0
        customer.balance = cursor.getDoubleOrNull("surchargeamount") ?: 0.0
        customer.lastPayment = cursor.getDoubleOrNull("discountthreshold") ?: 0.0
        customer.outstanding = cursor.getDoubleOrNull("discountamount") ?: 0.0
        return customer
    }
}
