/*
 * Runs the app once for a person to look at, not to check results. It starts an OrderServer from
 * the seed folder, launches MainActivity from the launcher intent, prints every visible non-empty
 * text and saves a PNG of the window into the folder that holds the trust store. The server is
 * stopped in a finally block whether or not the run succeeds.
 */
package net.zensanix.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.zensanix.app.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.OrderServer;

/**
 * Starts the app (README "Start"): ZensaNixApp from the manifest, the order-server stand-in, MainActivity
 * from the launcher intent; prints the texts on screen and writes a screenshot to the build folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The build folder holds the server key the run trusts (surefire's argLine).
        Path keystore = Paths.get(System.getProperty("javax.net.ssl.trustStore"));
        // The build folder is taken as the trust store's parent folder, so the trust store
        // property must be set or Paths.get fails on null.
        Path buildDir = keystore.getParent();
        // The server works in an order-server folder under the build folder and is passed port 0;
        // the URL printed below uses whatever port getPort reports.
        OrderServer server = OrderServer.start(Paths.get("stubs/server/seed"), buildDir.resolve("order-server"),
                OrderServer.sslContext(keystore, System.getProperty("javax.net.ssl.trustStorePassword")), 0);
        try {
            System.out.println("Order server: https://localhost:" + server.getPort() + "/zz/");
            ZensaNixApp app = (ZensaNixApp) RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            View decor = activity.getWindow().getDecorView();
            System.out.println("Texts on screen:");
            printTexts(decor);

            // The bitmap takes the decor view's laid-out size, and with native graphics mode draw
            // paints real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = buildDir.resolve("start-screen.png").toFile();
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk of its whole subtree; texts are printed depth-first in child
        // order.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
