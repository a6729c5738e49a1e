/*
 * Loads a remote image into an ImageView while a GIF plays in a second view. Once the bitmap
 * arrives, it hides that view and makes a tap on the image open a popup showing the same image.
 * All Glide work is posted to the main looper of the given context. The popup is a com.b.a.a_2
 * with a layout inflated into it, and each tap creates a new PopupWindow from that layout and dims
 * the screen behind it.
 */
package net.zensanix.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.repo.AppSettings;

public final class ImageLoader {
    /**
     * Read once when the class loads, so ZensaNixApp.appComponent must be set before ImageLoader
     * is first touched; getImagePrefix itself is called on every load.
     */
    static AppSettings settings = ZensaNixApp.appComponent.getSettings();
    public static void loadImage(final Context context, final String imageName, final ImageView imageView,
                                 final ImageView loadingView) {

        // For example, prefix "thumb_" and imageName "sofa.jpg" give ".../resized/thumb_sofa.jpg";
        // imageName is appended without encoding.
        final String url = "https://storage.googleapis.com/images.acme.example/resized/" + settings.getImagePrefix() + imageName;

        Handler handler = new Handler(context.getMainLooper());
        // Glide's into() must run on the main thread, so posting here lets callers call loadImage
        // from any thread; both requests start only when the looper runs this.
        handler.post(new Runnable() {
            // The casts below need Glide.with to return an AppRequestManager; using the
            // application context ties both requests to the app rather than to an activity's
            // lifecycle.
            @Override
            public void run() {
                ((AppRequestManager) Glide.with(ZensaNixApp.getAppContext()))
                        .asGif()
                        .loadResourceId(R.raw.loading)
                        .into(loadingView);

                GlideUrl imageUrl = new GlideUrl(url);

                ((AppRequestManager) Glide.with(ZensaNixApp.getAppContext())).asBitmap().loadObject(imageUrl)
                        .setPlaceholderId(R.drawable.imagenotfound)
                        .into(new BitmapImageViewTarget(imageView) {
                            // Runs after each successful load: the bitmap is shown first, the GIF
                            // view is hidden, and then the popup and the click listener are set
                            // up.
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                super.onResourceReady(resource, transition);
                                loadingView.setVisibility(View.GONE);
                                // PopUp

                                final com.b.a.a_2 popUp = new com.b.a.a_2(context);
                                popUp.setImageOnClickClose(true);
                                popUp.setBackgroundColor(Color.argb(150,0, 0, 0));
                                popUp.setHideCloseIcon(true);
                                popUp.setFullScreen(true);
                                // Fills popUp.c with the inflated popup layout and its background
                                // colour, finds popUp.d and loads the same url into it; if any
                                // step throws, the stack trace is printed and the click listener
                                // below is still set.
                                try {
                                    popUp.c = ((LayoutInflater) popUp.a.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                            .inflate(com.b.a.b_2.b_3.popup, (ViewGroup) popUp.findViewById(com.b.a.b_2.a_2.popup));
                                    popUp.c.setBackgroundColor(popUp.getBackgroundColor());
                                    popUp.d = (ImageView) popUp.c.findViewById(com.b.a.b_2.a_2.imageView);
                                    Glide.with(popUp.a).load(url).into(popUp.d);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    e.getMessage();
                                }

                                // Setting a listener replaces any earlier one on imageView, so
                                // repeated loads into the same view keep only the latest popUp.
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The popup size is based on the default display's pixel
                                        // metrics, and popUp.getContext() must be an Activity for
                                        // this cast to succeed.
                                        DisplayMetrics metrics = new DisplayMetrics();
                                        ((Activity) popUp.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                        int width = metrics.widthPixels;
                                        int height = metrics.heightPixels;
                                        // If popUp.i is set, the popup takes the full display
                                        // size. Otherwise, if e and f are both 0, it takes 80% of
                                        // the width and 60% of the height; for example, 1080x1920
                                        // gives 864x1152. Otherwise f is the width and e the
                                        // height. The final true makes the window focusable.
                                        if (popUp.i) {
                                            popUp.b = new PopupWindow(popUp.c, width, height, true);
                                        } else if (popUp.e == 0 && popUp.f == 0) {
                                            popUp.b = new PopupWindow(popUp.c, (int) (width * 0.8), (int) (height * 0.6), true);
                                        } else {
                                            popUp.b = new PopupWindow(popUp.c, popUp.f, popUp.e, true);
                                        }
                                        // The popup is shown before the dimming below, because
                                        // updateViewLayout only works on a view already added to
                                        // the window manager.
                                        popUp.b.showAtLocation(popUp.c, Gravity.CENTER, 0, 0);
                                        ImageView closeButton = (ImageView) popUp.c.findViewById(com.b.a.b_2.a_2.closeBtn);
                                        if (popUp.h) {
                                            closeButton.setVisibility(View.GONE);
                                        }
                                        closeButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                popUp.b.dismiss();
                                            }
                                        });
                                        if (popUp.g) {
                                            popUp.d.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    popUp.b.dismiss();
                                                }
                                            });
                                        }
                                        PopupWindow popupWindow = popUp.b;
                                        // Dims the screen behind the popup
                                        try {
                                            View container;
                                            // The window root that holds
                                            // WindowManager.LayoutParams sits at a depth that
                                            // depends on the API level and on whether the popup
                                            // has a background. With no background it is the
                                            // content view itself before API 23 (M) and its parent
                                            // from M on. With a background it is the parent before
                                            // M and the grandparent from M on.
                                            if (popupWindow.getBackground() == null) {
                                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                                    container = popupWindow.getContentView();
                                                } else {
                                                    container = (View) popupWindow.getContentView().getParent();
                                                }
                                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                container = (View) popupWindow.getContentView().getParent().getParent();
                                            } else {
                                                container = (View) popupWindow.getContentView().getParent();
                                            }
                                            WindowManager windowManager = (WindowManager) popupWindow.getContentView().getContext()
                                                    .getSystemService(Context.WINDOW_SERVICE);
                                            // If the chosen view is not the window root, this cast
                                            // throws ClassCastException; the catch prints it and
                                            // the popup stays undimmed.
                                            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) container.getLayoutParams();
                                            // This adds FLAG_DIM_BEHIND to the existing
                                            // flags. The dim amount of 0.3 darkens the
                                            // screen behind by 30%.
                                            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                                            layoutParams.dimAmount = 0.3F;
                                            windowManager.updateViewLayout(container, layoutParams);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                loadingView.setVisibility(View.GONE);
                            }
                        });
            }
        });
    }
}
