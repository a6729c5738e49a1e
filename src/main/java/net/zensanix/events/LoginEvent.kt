package net.zensanix.events

/**
 * Sent when a new user logs in
 */
class LoginEvent(@JvmField val username: String?) : Event()
