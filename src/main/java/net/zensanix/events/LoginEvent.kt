package net.zensanix.events

/**
 * Sent when a new user logs in
 */
class LoginEvent(val username: String) : Event()
