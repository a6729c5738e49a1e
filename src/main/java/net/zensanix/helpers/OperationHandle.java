/*
 * Handle for an ongoing Order operation: cancel it, register success or failure callbacks that
 * receive the Order, and query its cancelled, done and error state.
 */
package net.zensanix.helpers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import net.zensanix.model.Order;

public interface OperationHandle {
    void cancel();

    void onFailure(Function2<Order, Exception, Unit> callback);

    void onSuccess(Function1<Order, Unit> callback);

    boolean isCancelled();

    boolean isDone();

    Exception getError();
}
