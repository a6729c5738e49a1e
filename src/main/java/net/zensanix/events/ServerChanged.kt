package net.zensanix.events

/**
 * Sent when the server is changed
 */
class ServerChanged(val server: String) : Event()
