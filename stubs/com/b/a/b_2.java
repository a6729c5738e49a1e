/*
 * Stand-in for the resource ids of the image-popup library (see a_2), which no registry serves:
 * a_2 holds the view ids, b_3 the popup layout. They point at the app's own res/layout/popup.xml.
 */
package com.b.a;

import net.zensanix.app.R;

public final class b_2 {
    private b_2() {
    }

    public static final class a_2 {
        public static final int popup = R.id.popup;
        public static final int imageView = R.id.imageView;
        public static final int closeBtn = R.id.closeBtn;

        private a_2() {
        }
    }

    public static final class b_3 {
        public static final int popup = R.layout.popup;

        private b_3() {
        }
    }
}
