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

	@JvmField
	var start: Int = 0
	@JvmField
	var end: Int = 0
	@JvmField
	var text: String = "";
	@JvmField
	var items: List<String> = emptyList()
}
