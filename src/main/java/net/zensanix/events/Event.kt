package net.zensanix.events

/**
 * Stub for events that can be sent on the EventBus.  Subclasses may hold payload data
 */
open class Event
