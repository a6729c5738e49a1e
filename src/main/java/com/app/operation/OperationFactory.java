package com.app.operation;

/**
 * Implementations hand back the new operation through result[0], so callers pass an array of at
 * least one slot.
 */
abstract class OperationFactory {

    /**
     * Creates an operation.
     * @param programContext the current context.
     * @param result result of the function.
     * @return 0L if the operation was created.
     */
    public abstract long createOperation(Context2 programContext, Operation[] result);

}
