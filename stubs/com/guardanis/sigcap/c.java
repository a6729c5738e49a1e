/*
 * Stand-in for guardanis sigcap (com.guardanis:sigcap, its signature dialog builder), which no
 * registry serves. Written from this app's callers, under the names they use: {@code new c().a(activity,
 * listener)} shows a dialog in which the user signs with a finger; "Confirm" saves the drawing as a
 * PNG file and hands it to {@code listener.a(File)}; a blank signature or a failed save goes to
 * {@code listener.a(Throwable)}; "Cancel" closes the dialog and calls neither.
 */
package com.guardanis.sigcap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class c {

    /** Told the outcome of one signature request. */
    public interface a_2 {
        /** The signature was entered and saved to {@code file} (PNG). */
        void a(File file);

        /** No signature could be had. */
        void a(Throwable error);
    }

    /** Shows the signature dialog over {@code activity}. */
    public void a(final Activity activity, final a_2 listener) {
        final SignatureView view = new SignatureView(activity);
        int height = (int) (200 * activity.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setMinimumHeight(height);
        // AlertDialog stretches its custom view to fill the dialog: a frame keeps the pad at its own height.
        android.widget.FrameLayout frame = new android.widget.FrameLayout(activity);
        frame.addView(view);

        new AlertDialog.Builder(activity)
                .setTitle("Please sign below")
                .setView(frame)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Confirm", (dialog, which) -> {
                    if (view.isBlank()) {
                        listener.a(new IllegalStateException("No signature was entered"));
                        return;
                    }
                    try {
                        listener.a(save(activity, view.toBitmap()));
                    } catch (IOException e) {
                        listener.a(e);
                    }
                })
                .show();
    }

    /** Writes the bitmap as a PNG file under the app's cache folder. */
    private static File save(Context context, Bitmap bitmap) throws IOException {
        File dir = new File(context.getCacheDir(), "signatures");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        File file = new File(dir, "signature_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Cannot encode the signature");
            }
        }
        return file;
    }

    /** Collects finger strokes as a path and draws them in black on white. */
    static final class SignatureView extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean blank = true;

        SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
            setBackgroundColor(Color.WHITE);
        }

        boolean isBlank() {
            return blank;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    // A tap alone leaves a dot.
                    path.lineTo(event.getX() + 0.1f, event.getY());
                    blank = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    path.lineTo(event.getX(), event.getY());
                    break;
                default:
                    return true;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        /** The signature as drawn, on white, at the view's size. */
        Bitmap toBitmap() {
            int width = Math.max(getWidth(), 1);
            int height = Math.max(getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
