/*
 * Builds a fixed graph of runtime objects from one Android Context and exposes two of them through
 * q's abstract methods b() and c(). The constructor builds each javax.a.a_2 field from the context
 * and from fields assigned earlier, so the order of the assignments matters: moving a line above a
 * field it reads would pass null. The nested a_2 collects the Context and then creates the
 * instance. b() and c() read the built objects through b() on the fields that hold them.
 */
package com.google.android.datatransport.runtime;

import a.a.c;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.a.ab;
import com.google.android.datatransport.runtime.scheduling.a.ah;
import com.google.android.datatransport.runtime.scheduling.d;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.s;

import java.util.concurrent.Executor;

final class d_2 extends q {
    /**
     * Set by the field initializer, which runs before the constructor body, so it is already
     * assigned when d, n and r below receive it.
     */
    private javax.a.a_2<Executor> a_5 = a.a.a_2.a(i.a());
    private javax.a.a_2<Context> b;
    private javax.a.a_2 c_3;
    private javax.a.a_2 d;
    private javax.a.a_2 e_3;
    private javax.a.a_2<com.google.android.datatransport.runtime.scheduling.a.i> f_3;
    private javax.a.a_2<com.google.android.datatransport.runtime.scheduling.jobscheduling.g> g_3;
    private javax.a.a_2<s> h;
    private javax.a.a_2<com.google.android.datatransport.runtime.scheduling.a_2> i_3;
    private javax.a.a_2<com.google.android.datatransport.runtime.scheduling.jobscheduling.h> j;
    private javax.a.a_2<com.google.android.datatransport.runtime.scheduling.jobscheduling.o> k;
    private javax.a.a_2<p> l;

    /**
     * Package-visible entry point used by the nested a_2; the byte argument is ignored and only
     * selects this overload.
     */
    d_2(Context context, byte b) {
        this(context);
    }

    private d_2(Context context) {
        b = c.a(context);
        c_3 = new com.google.android.datatransport.runtime.backends.j(b,
                com.google.android.datatransport.runtime.c.b_2.a(),
                com.google.android.datatransport.runtime.c.c.a());
        d = a.a.a_2.a(new com.google.android.datatransport.runtime.backends.l(b, c_3));
        e_3 = new ah(b, com.google.android.datatransport.runtime.scheduling.a.e.a(),
                com.google.android.datatransport.runtime.scheduling.a.f.a());
        f_3 = a.a.a_2.a(new ab(com.google.android.datatransport.runtime.c.b_2.a(),
                com.google.android.datatransport.runtime.c.c.a(),
                com.google.android.datatransport.runtime.scheduling.a.g.a(), e_3));
        g_3 = new com.google.android.datatransport.runtime.scheduling.f(
                com.google.android.datatransport.runtime.c.b_2.a());
        h = new com.google.android.datatransport.runtime.scheduling.g(b, (javax.a.a_2) f_3, g_3,
                com.google.android.datatransport.runtime.c.c.a());
        // d receives a_5, d and h, plus f_3 twice, cast to the raw type, so one object fills two
        // constructor parameters.
        i_3 = new d(a_5, d, h, (javax.a.a_2) f_3, (javax.a.a_2) f_3);
        j = new com.google.android.datatransport.runtime.scheduling.jobscheduling.n(b, d, (javax.a.a_2) f_3, h, a_5,
                (javax.a.a_2) f_3, com.google.android.datatransport.runtime.c.b_2.a());
        k = new com.google.android.datatransport.runtime.scheduling.jobscheduling.r(a_5, (javax.a.a_2) f_3, h,
                (javax.a.a_2) f_3);
        // r takes i_3, j and k, so l has to be the last field assigned.
        l = a.a.a_2.a(new r(com.google.android.datatransport.runtime.c.b_2.a(),
                com.google.android.datatransport.runtime.c.c.a(), (javax.a.a_2) i_3, j, k));
    }

    /**
     * Returns a new builder; call a(Context) on it before a(), which checks the stored context.
     */
    public static q.a_2 a() {
        return new d_2.a_2((byte) 0);
    }

    @Override
    final p b() {
        // Delegates to the object held in l, which was built around r in the constructor.
        return l.b();
    }

    @Override
    final com.google.android.datatransport.runtime.scheduling.a.c c() {
        // Reads through f_3, the same field that was passed to g, d, n and r above.
        return f_3.b();
    }

    static final class a_2 implements q.a_2 {
        private Context a_5;

        private a_2() {
        }

        a_2(byte b) {
            this();
        }

        @Override
        public final q a() {
            // Checks the stored context through a.a.e.a before building; calling a() before
            // a(Context) passes null to that check.
            a.a.e.a(a_5, Context.class);
            return new d_2(a_5, (byte) 0);
        }

        @Override
        public final q.a_2 a(Context context) {
            // Stores the value a.a.e.a returns and returns this builder so that the calls can be
            // chained.
            a_5 = a.a.e.a(context);
            return this;
        }
    }
}
