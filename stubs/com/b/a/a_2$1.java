/*
 * Stand-in for the image-popup library (see a_2): the click listener of the popup's close button,
 * which closes the popup.
 */
package com.b.a;

import android.view.View;

public class a_2$1 implements View.OnClickListener {
    private final a_2 popup;

    public a_2$1(a_2 popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
    }
}
