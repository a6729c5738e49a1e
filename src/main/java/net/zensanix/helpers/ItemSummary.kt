/*
 * Holds a text span with item names; formatItems yields ", a, b" or empty.
 */
package net.zensanix.helpers

class ItemSummary {
	fun formatItems(): String
	{
		if (items.isEmpty())
		{
			return ""
		}

		return ", ${items.joinToString(", ")}"
	}

	var start: Int = 0
	var end: Int = 0
	var text: String = "";
	var items: List<String> = emptyList()
}
