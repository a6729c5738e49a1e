/*
 * Ranks customers for a search. Repeated customer IDs are dropped first, keeping only the first
 * occurrence. The remaining customers are then ordered by how often the search terms occur in
 * their text, most first. countMatches builds that text by joining six customer fields with "-"
 * and lowercasing it, then counts literal occurrences of each lowercased term.
 */
package net.zensanix.model

import java.util.Locale
import java.util.regex.Pattern

class CustomerSearch {

    fun searchCustomers(
            customerList: List<Customer>,
            searchTermList: List<String>
    ): List<Customer> {
        val customersWithoutDuplicates = ArrayList<Customer>()
        val customerIds = HashSet<String>()

        for (customer in customerList) {
            // HashSet.add returns false when the ID is already present, so a later customer with
            // the same custId is skipped even if its other fields differ.
            val duplicateFound = !customerIds.add(customer.custId)

            if (!duplicateFound) {
                customersWithoutDuplicates.add(customer)
            }
        }

        // Customers with the most matches come first
        return customersWithoutDuplicates.sortedWith(Comparator { o1, o2 ->
            compareValues(
                countMatches(o2, searchTermList),
                countMatches(o1, searchTermList)
            )
        })
    }

    private fun countMatches(
            customer: Customer,
            searchTermList: List<String>
    ): Int {
        // The "-" join lets a term match across a field boundary, for example a term ending one
        // field and starting the next.
        val customerString =
                listOf(
                        customer.custId,
                        customer.name,
                        customer.assortment,
                        customer.contactName,
                        customer.city,
                        customer.state
                )
                        .joinToString(separator = "-")
                        .lowercase(Locale.getDefault())

        var matchCount = 0

        for (term in searchTermList) {
            // Each term is matched as literal text, so "+" or "(" are plain characters.
            val matcher = Pattern.compile(Pattern.quote(term.lowercase(Locale.getDefault()))).matcher(customerString)

            var matchesFound = 0

            // find resumes after the end of the previous match, so occurrences never overlap: "aa"
            // counts 2 in "aaaa", not 3.
            while (matcher.find()) {
                matchesFound++
            }

            matcher.reset()

            matchCount += matchesFound
        }

        return matchCount
    }
}
