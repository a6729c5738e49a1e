package net.zensanix.options

data class ServerClientSetting<out T>(
        val serverSetting: T,
        val clientSetting: T,
        val setting: T)
