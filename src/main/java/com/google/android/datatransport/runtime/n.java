/*
 * Sends one item by putting it, together with four settings fixed at construction, into a b_2 made
 * with the b_2.a_2 builder, then passing that b_2 and the caller's h to the stored o.
 */
package com.google.android.datatransport.runtime;

import com.google.android.datatransport.c;

final class n<T> implements com.google.android.datatransport.f<T> {
    private final l a;
    private final String b;
    private final com.google.android.datatransport.b_2 c;
    private final com.google.android.datatransport.e<T, byte[]> d;
    private final o e;

    n(l a, String b, com.google.android.datatransport.b_2 c, com.google.android.datatransport.e<T, byte[]> d, o e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    @Override
    public final void a(c<T> c, com.google.android.datatransport.h h) {
        // The parameter c hides the field c, so this.c refers to the stored b_2 value.
        e.a(new b_2.a_2().a(a).a(c).a(b).a(d).a(this.c).a(), h);
    }
}
