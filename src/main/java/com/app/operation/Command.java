package com.app.operation;

/**
 * A data-editing command. binding is the command it is attached to, e.g. the one a device
 * session was bound to through SessionBase.setBinding.
 */
final class Command {
    Command binding;

    Command() {
    }
}
