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

    companion object
}
