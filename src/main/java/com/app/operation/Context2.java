package com.app.operation;

/**
 * The state a data-editing program runs in: the decoded data it reads and rewrites, and the
 * command currently being run (whose binding links it to a device session).
 */
final class Context2 {
    /** The command being run, or null outside a run. */
    Command command;
    /** The decoded data: ReadOperation returns it, WriteOperation replaces it. Never null. */
    String data = "";

    Context2() {
    }
}
