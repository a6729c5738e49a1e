package net.zensanix.events

/**
 * Sent when the server is changed
 */
class ServerChanged(@JvmField val server: String) : Event()
