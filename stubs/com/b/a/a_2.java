/*
 * Stand-in for the image-popup view library (package com.b.a), which no registry serves, written
 * from this app's caller (ImageLoader). It is an ImageView that holds the popup's state; the
 * caller inflates the popup layout, fills the image and shows the PopupWindow itself, reading and
 * writing these fields: a context, b popup window, c popup layout, d image view, e height and f
 * width of the window (0 = default size), g close on image click, h hide the close icon,
 * i full screen.
 */
package com.b.a;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

public class a_2 extends ImageView {
    public Context a;
    public PopupWindow b;
    public View c;
    public ImageView d;
    public int e;
    public int f;
    public boolean g;
    public boolean h;
    public boolean i;
    private int backgroundColor = Color.argb(179, 0, 0, 0);

    public a_2(Context context) {
        super(context);
        this.a = context;
    }

    public void setImageOnClickClose(boolean close) {
        this.g = close;
    }

    public void setHideCloseIcon(boolean hide) {
        this.h = hide;
    }

    public void setFullScreen(boolean fullScreen) {
        this.i = fullScreen;
    }

    public void setWindowHeight(int height) {
        this.e = height;
    }

    public void setWindowWidth(int width) {
        this.f = width;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        super.setBackgroundColor(color);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** Closes the popup window if it is showing. */
    void dismiss() {
        if (b != null && b.isShowing()) {
            b.dismiss();
        }
    }
}
