/*
 * Abstract session base that holds a session's name, timeout, slot, context, owner, reference
 * count and lock, and leaves read and write to subclasses. initialize must succeed before the
 * session's lock is usable, and any failure inside it falls back to reset. Lock, unlock and lock
 * initialization results pass through ResultTrace.trace. The binding is stored on the context's
 * command rather than on the session.
 */
package com.app.operation;

import com.app.core.Defaults;
import com.app.core.LongChecks;
import com.app.common.Owner;

/**
 * Negative long return codes mean failure throughout, and callers test them with
 * LongChecks.isNonNegative.
 */
abstract class SessionBase {
    protected Context2 context;

    protected Owner owner;

    /**
     * Raised by addRef, lowered by releaseRef with no check against zero, and zeroed by
     * clearRefCount.
     */
    protected int refCount;

    protected String name;

    protected String path;

    protected int slot;

    protected long timeout;

    protected Session.LockImpl lock;
    /** 0 ready, 1 initializing, 2 removed (to be dropped from the device list). */
    protected int state;
    /** The initialization steps applied to the device, or null when it takes none. */
    protected DeviceInterface deviceInterface;

    public SessionBase() {
        refCount = 0;
        name = null;
        context = null;
        slot = 0;
        // Matches the value reset restores, so a fresh session and a reset one share the same
        // timeout.
        timeout = Defaults.TIMEOUT;
        lock = new Session.LockImpl();
    }

    /**
     * A null name yields -18 and still runs reset, so a failed call leaves the default timeout and
     * a null name rather than half-applied values.
     */
    public long initialize(String name, long timeout) {
        long ret = name==null ? -18 : 0;
        if (LongChecks.isNonNegative(ret)) {
            this.timeout = timeout;
            this.name = name;
            ret =
                ResultTrace.trace(
                    lock.initialize(),
                    "m_Lock.Initialize()");
        }
        if (!LongChecks.isNonNegative(ret)) {
            reset();
        }
        return ret;
    }

    /**
     * Clears only the name, the timeout and the lock; refCount, context, owner and slot survive,
     * and the result is always 0.
     */
    public long reset() {
        long ret = 0;
        timeout = Defaults.TIMEOUT;
        name = null;
        lock.reset();
        return ret;
    }

    public final void clearRefCount() {
        refCount = 0;
    }

    public final int getRefCount() {
        return refCount;
    }

    public final void setContext(Context2 p) {
        context = p;
    }

    public final Context2 getContext() {
        return context;
    }

    public final String getName() {
        return name;
    }

    public final long getTimeout() {
        return timeout;
    }

    public final String getPath() {
        return path;
    }

    public final long visitPath(Block.Visitor visitor) {
        long ret = 0;
        if (LongChecks.isNonNegative(ret)) {
            // The path may be null here, and the visitor receives it as is.
            visitor.visit(path);
        }
        return ret;
    }

    public final void setSlot(int slot) {
        this.slot = slot;
    }

    public final int getSlot() {
        return slot;
    }

    public final long lock() {
        return ResultTrace.trace(lock.lock(), "m_Lock.Lock()");
    }

    public final long unlock() {
        return ResultTrace.trace(lock.unlock(), "m_Lock.Unlock()");
    }

    public final int getState() {
        return state;
    }

    public final DeviceInterface getDeviceInterface() {
        return deviceInterface;
    }

    public final Owner getOwner() {
        return owner;
    }

    public final void setOwner(Owner owner) {
        this.owner = owner;
    }

    /**
     * Null unless both a context and its command are present, mirroring setBinding, which silently
     * does nothing in that case.
     */
    public final Command getBinding() {
        return
            context!=null && context.command!=null ?
                context.command.binding :
                null;
    }

    public final void setBinding(Command binding) {
        if (context!=null && context.command!=null) {
            context.command.binding = binding;
        }
    }

    public long addRef() {
        refCount++;
        return 0;
    }

    public long releaseRef() {
        refCount--;
        return 0;
    }

    public abstract long read(
        Value cmd,
        Block.Params args,
        Value[] rets);

    public abstract long write(
        Value cmd,
        Block.Params args,
        Value[] rets);

    /**
     * Reports ready unless a subclass overrides it.
     */
    public boolean isReady() {
        return true;
    }
}
