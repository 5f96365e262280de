package garbevik.com.blendit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import adserver.AdServer;

import garbevik.com.blendit.Objects.Ad;
import garbevik.com.blendit.Patterns.SingletonStoring;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine, where Robolectric is its host: the ad server stand-in, the
 * stand-in user signed in, then the launcher from the manifest; prints what the first screen lists
 * and saves it as target/start.png. Run it as the README says; the tests do not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        AdServer server = AdServer.start();
        Activity activity = AppRun.launch(AppRun.USER);
        AppRun.await(() -> !SingletonStoring.ads.isEmpty());
        // time for the cover photos to come in
        long shown = System.currentTimeMillis() + 3000;
        AppRun.await(() -> System.currentTimeMillis() > shown);
        for (Ad ad : SingletonStoring.ads) {
            System.out.println("Ad " + ad.id + ": " + ad.subject + " | " + ad.price + "| " + ad.ownerId);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screenshot: target/start.png");
        server.stop();
    }
}
