/*
 * Holds the process-wide q in a static field and turns each send request into an l and an h, which
 * it hands to its scheduler. a(Context) has to run before a(); otherwise a() throws
 * IllegalStateException. The first a(Context) builds q with d_2's builder, and later calls change
 * nothing.
 */
package com.google.android.datatransport.runtime;

import android.content.Context;

import com.google.android.datatransport.d;

public class p implements o {
    /**
     * volatile so that a thread reading it outside the lock, in a(Context) or a(), sees the fully
     * assigned value.
     */
    private static volatile q b;
    private final com.google.android.datatransport.runtime.c.a_2 c;
    private final com.google.android.datatransport.runtime.c.a_2 d;
    private final com.google.android.datatransport.runtime.scheduling.e e;
    public final com.google.android.datatransport.runtime.scheduling.jobscheduling.h a;

    p(com.google.android.datatransport.runtime.c.a_2 c, com.google.android.datatransport.runtime.c.a_2 d,
            com.google.android.datatransport.runtime.scheduling.e e,
            com.google.android.datatransport.runtime.scheduling.jobscheduling.h a,
            com.google.android.datatransport.runtime.scheduling.jobscheduling.o initializer) {
        this.c = c;
        this.d = d;
        this.e = e;
        this.a = a;
        // Submits the task from jobscheduling.p.a(initializer) through execute on initializer.a
        // while p is being constructed.
        initializer.a.execute(com.google.android.datatransport.runtime.scheduling.jobscheduling.p.a(initializer));
    }

    public static void a(Context context) {
        if (b == null) {
            synchronized (p.class) {
                // Checked again inside the lock so that two threads racing past the first check
                // build q only once.
                if (b == null) {
                    b = d_2.a().a(context).a();
                }
                return;
            }
        }
    }

    public static p a() {
        q instance = p.b;
        if (instance == null) {
            throw new IllegalStateException("Not initialized!");
        }
        return instance.b();
    }

    @Override
    public final void a(k request, com.google.android.datatransport.h callback) {
        com.google.android.datatransport.runtime.scheduling.e scheduler = e;
        l original = request.a();
        d option = request.c().c();
        // The l keeps the request's a() and b() fields but takes its option from request.c().c().
        // The h gets values from c and d, request.b(), a g holding request.e() together with the
        // bytes that request.d() makes from request.c().b(), and request.c().a().
        scheduler.a(l.d().a(original.a()).a(option).a(original.b()).a(),
                h.i().a(c.a()).b(this.d.a()).a(request.b())
                .a(new g(request.e(), (byte[]) ((com.google.android.datatransport.e) request.d()).a(request.c().b()))).a(request.c().a())
                .b(), callback);
    }
}
