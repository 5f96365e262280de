package garbevik.com.blendit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.facebook.Profile;

import garbevik.com.blendit.Patterns.SingletonStoring;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app as its start does: a signed-in user or none, then the launcher from the manifest. */
public class AppRun {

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
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
