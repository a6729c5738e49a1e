package net.zensanix.options

data class ServerClientSetting<out T>(
        @JvmField val serverSetting: T,
        @JvmField val clientSetting: T,
        @JvmField val setting: T) {

    /** The setting in force: the client's choice when it made one, else the server's. */
    fun substitutesEnabled(): T = setting
}
