/*
 * Robolectric tests that open Myshop from the launcher's shop button, optionally go on to its
 * insert screen, and check which ads reach the shared SingletonStoring.Oads list and which views
 * each state shows. The tests work against the inherited ad server, which one test stops and then
 * replaces with a fresh AdServer.start(). insertScreen builds on myshop, which builds on launch.
 * Insert results are read back from both the app's stored list and the server's own records.
 */
package garbevik.com.blendit.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import adserver.AdServer;

import com.facebook.Profile;

import garbevik.com.blendit.AppRun;
import garbevik.com.blendit.Patterns.SingletonStoring;
import garbevik.com.blendit.R;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyshopTest extends AppRun {

    /**
     * The insert test expects the ownerId "Nadia Idrissi,1003", which is this profile's full name
     * and id joined by a comma. The empty-state tests rely on the server holding no shown ad for
     * it.
     */
    static final Profile WITHOUT_ADS = new Profile("1003", "Nadia", "", "Idrissi", "Nadia Idrissi", Uri.parse("https://www.facebook.com/1003"));

    /** Myshop, reached from the launcher's shop button. */
    static Activity myshop(Profile user) {
        Activity list = launch(user);
        click(list, R.id.shopButton);
        return next(list);
    }

    @Test
    public void listsOnlyTheUsersShownAds() throws Exception {
        Activity shop = myshop(USER);
        assertEquals("Amine Alaoui", ((TextView) shop.findViewById(R.id.profileName)).getText().toString());
        // Ads load asynchronously, so the test polls. List.equals demands exactly ids 1 and 3 in
        // that order, so any extra ad also fails.
        await(() -> ids(SingletonStoring.Oads).equals(List.of(1, 3)));
        assertEquals(View.GONE, shop.findViewById(R.id.noad).getVisibility());
    }

    @Test
    public void userWithoutAdsSeesTheEmptyState() throws Exception {
        Activity shop = myshop(WITHOUT_ADS);
        // The empty state appears only after the fetch returns, hence the wait before checking fab
        // and rv.
        await(() -> shop.findViewById(R.id.noad).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.fab).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.rv).getVisibility());
    }

    @Test
    public void unreachableServerOffersRetry() throws Exception {
        Activity list = launch(USER);
        // The server is stopped after the launcher is up but before the click, so the failure hits
        // Myshop's own request.
        server.stop();
        click(list, R.id.shopButton);
        Activity shop = next(list);
        // The snackbar_action view exists only while a Snackbar with an action is shown, which
        // here is the retry offer.
        await(() -> shop.findViewById(android.support.design.R.id.snackbar_action) != null);
        // Port 8080 is free again after stop(0). start() rereads ads.json, so the retried fetch
        // sees the file's ads.
        server = AdServer.start();
        click(shop, android.support.design.R.id.snackbar_action);
        await(() -> ids(SingletonStoring.Oads).equals(List.of(1, 3)));
    }

    /** The insert screen, opened by the add button of Myshop's empty state, with the camera allowed. */
    static Activity insertScreen() throws InterruptedException {
        // The permission is granted first, because the photo test expects the camera intent to be
        // the insert screen's first activity started for result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity shop = myshop(WITHOUT_ADS);
        await(() -> shop.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        click(shop, R.id.fab);
        return next(shop);
    }

    static void fill(Activity insert, String subject, String price) {
        ((EditText) insert.findViewById(R.id.subject)).setText(subject);
        ((EditText) insert.findViewById(R.id.description)).setText("Presque neuve.");
        ((EditText) insert.findViewById(R.id.price)).setText(price);
        ((EditText) insert.findViewById(R.id.phone)).setText("0611223344");
    }

    @Test
    public void insertedAdWithItsPhotoAppearsInMyshop() throws Exception {
        Activity insert = insertScreen();
        ShadowActivity.IntentForResult camera = shadowOf(insert).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // ACTION_IMAGE_CAPTURE returns its thumbnail as the "data" extra when no output URI is
        // given, so a 32×24 bitmap there stands for a taken photo.
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        shadowOf(insert).receiveResult(camera.intent, Activity.RESULT_OK, picture);
        fill(insert, "Chaise pliante", "120");
        click(insert, R.id.sendButton);
        // Sending is asynchronous. The test waits for the activity that success starts, which must
        // be Myshop.
        await(() -> shadowOf(insert).peekNextStartedActivity() != null);

        assertTrue(next(insert) instanceof Myshop);
        // AdServer.insert numbers a new ad one past the highest existing id, so 7 is the first
        // insert's id here. It is the only ad listed for this profile.
        await(() -> ids(SingletonStoring.Oads).equals(List.of(7)));
        assertEquals("Chaise pliante", SingletonStoring.Oads.get(0).subject);
        assertEquals("Nadia Idrissi,1003", server.ad(7).getString("ownerId"));
        assertEquals("Tanger-Tétouan-Al Hoceïma", server.ad(7).getString("region"));
        // The /base/ route serves the bytes AdServer.insert decoded from the uploaded base64 under
        // the stored path, so a non-empty body shows the photo itself arrived.
        try (InputStream photo = new URL("http://images.example:8080/base/" + SingletonStoring.Oads.get(0).photo.get(1)).openStream()) {
            assertTrue(photo.readAllBytes().length > 0);
        }
    }

    @Test
    public void emptySubjectSendsNothing() throws Exception {
        Activity insert = insertScreen();
        // A subject of only a space must count as empty and trigger the toast below.
        fill(insert, " ", "120");
        click(insert, R.id.sendButton);
        assertEquals("Le titre et le prix sont obligatoires.", ShadowToast.getTextOfLatestToast());
        long waited = System.currentTimeMillis() + 1000;
        // One second of wall time is allowed for any late asynchronous insert before the test
        // checks that id 7 was never created.
        await(() -> System.currentTimeMillis() > waited);
        assertEquals(null, server.ad(7));
    }
}
