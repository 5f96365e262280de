package garbevik.com.blendit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import adserver.AdServer;

import com.facebook.Profile;

import garbevik.com.blendit.Objects.Ad;
import garbevik.com.blendit.Patterns.SingletonStoring;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as its start does: the ad server stand-in, fresh for each test, a signed-in user or
 * none, then the launcher from the manifest.
 */
public abstract class AppRun {

    protected AdServer server;

    @Before
    public void startServer() throws Exception {
        server = AdServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The signed-in user of the start: owns ads 1 and 3 (shown) and 5 (hidden) on the server. */
    public static final Profile USER = new Profile("1001", "Amine", "", "Alaoui", "Amine Alaoui", Uri.parse("https://www.facebook.com/1001"));

    public static Activity launch(Profile user) {
        // A new process starts with empty lists.
        SingletonStoring.ads.clear();
        SingletonStoring.Fads.clear();
        SingletonStoring.Oads.clear();
        Profile.setCurrentProfile(user);
        Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Creates and shows the activity that this intent names. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that this one started last, created and shown. */
    public static Activity next(Activity from) {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Runs the main looper until the condition holds, while answers come in from the network. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static List<Integer> ids(Vector<Ad> ads) {
        List<Integer> ids = new ArrayList<>();
        for (Ad ad : ads) {
            ids.add(ad.id);
        }
        return ids;
    }

    /** The card at this position of the list on screen. */
    public static RecyclerView.ViewHolder card(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
