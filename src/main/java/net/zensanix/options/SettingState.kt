package net.zensanix.options

enum class SettingState(
        val value: String
) {

    UNDEFINED("UNDEFINED"),
    ENABLED("ENABLED"),
    DISABLED("DISABLED");

    fun toBoolean(): Boolean? = when (this) {
        UNDEFINED -> null
        ENABLED -> true
        DISABLED -> false
    }

    companion object {
        /** The state stored under its value; anything else, such as "", is UNDEFINED. */
        fun fromStoredValue(stored: String): SettingState =
            values().firstOrNull { it.value == stored } ?: UNDEFINED
    }
}
