/*
 * Drives the launcher against the ad server from AppRun. Each test launches with a user or none,
 * waits until the shared vectors hold the expected ids, then taps cards and buttons. The tests
 * show the server listing ads [1, 2, 3, 6], "vélo" finding ad 1 and "lampe" finding ad 3.
 */
package garbevik.com.blendit.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import adserver.AdServer;

import garbevik.com.blendit.AppRun;
import garbevik.com.blendit.Patterns.SingletonStoring;
import garbevik.com.blendit.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdListActivityTest extends AppRun {

    @Test
    public void listsTheShownAdsAsCards() throws Exception {
        Activity activity = launch(USER);
        // Position 1 is ad 2. Card texts begin with two spaces, and prices end with two.
        await(() -> ids(SingletonStoring.ads).equals(List.of(1, 2, 3, 6)));
        View card = card(activity, 1).itemView;
        assertEquals("  Canapé en cuir", ((TextView) card.findViewById(R.id.ad_description)).getText().toString());
        assertEquals("  2500 Dh  ", ((TextView) card.findViewById(R.id.price_field)).getText().toString());
    }

    @Test
    public void keywordNarrowsTheListAndAnEmptyOneRestoresIt() throws Exception {
        Activity activity = launch(USER);
        await(() -> SingletonStoring.ads.size() == 4);
        ((EditText) activity.findViewById(R.id.searchField)).setText("vélo");
        // click only runs the main looper once and the answer comes later, so await polls until
        // the list is narrowed.
        click(activity, R.id.searchButton);
        await(() -> ids(SingletonStoring.ads).equals(List.of(1)));
        ((EditText) activity.findViewById(R.id.searchField)).setText("");
        click(activity, R.id.searchButton);
        await(() -> SingletonStoring.ads.size() == 4);
    }

    @Test
    public void favouritesListExactlyTheMarkedAds() throws Exception {
        Activity activity = launch(USER);
        await(() -> SingletonStoring.ads.size() == 4);
        // Card 1 is ad 2, so after this tap the favourites list holds only ad 2.
        ImageView heart = (ImageView) card(activity, 1).itemView.findViewById(R.id.star);
        heart.performClick();
        assertEquals(R.drawable.hearticonclicked, shadowOf(heart.getDrawable()).getCreatedFromResId());

        click(activity, R.id.favButton);
        await(() -> ids(SingletonStoring.Fads).equals(List.of(2)));
        // On the favourites list each tap swaps the heart image, unmarking then marking ad 2
        // again.
        heart = (ImageView) card(activity, 0).itemView.findViewById(R.id.star);
        heart.performClick();
        assertEquals(R.drawable.hearticonunclicked, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertEquals(R.drawable.hearticonclicked, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void signedInUserReachesMyshopAndVisitorCannot() throws Exception {
        Activity activity = launch(USER);
        assertEquals("1001", activity.getSharedPreferences("preferecnes", 0).getString("userFbId", ""));
        // next builds the activity that the click started.
        click(activity, R.id.shopButton);
        assertTrue(next(activity) instanceof Myshop);

        // Launching again with no profile rebuilds the screen as a visitor's.
        Activity visitor = launch(null);
        assertTrue(SingletonStoring.isVisitor);
        assertEquals(View.GONE, visitor.findViewById(R.id.shopButton).getVisibility());
    }

    @Test
    public void pictureTapOpensTheAd() throws Exception {
        Activity activity = launch(USER);
        await(() -> SingletonStoring.ads.size() == 4);
        card(activity, 0).itemView.findViewById(R.id.profile_image).performClick();
        assertTrue(next(activity) instanceof DetailsActivity);
        // Position 0 is ad 1, and its id is stored under "id" before DetailsActivity opens.
        assertEquals(1, activity.getSharedPreferences("preferecnes", 0).getInt("id", 0));
    }

    @Test
    public void aCardWithoutCoverPassesOnNoOtherAdsPhoto() throws Exception {
        // Ads 1 and 3 are marked, then "lampe" narrows the list to ad 3 alone. Ad 3 has no photos,
        // so tapping it must leave no "photo" preference.
        Activity activity = launch(USER);
        await(() -> SingletonStoring.ads.size() == 4);
        card(activity, 0).itemView.findViewById(R.id.star).performClick();
        card(activity, 2).itemView.findViewById(R.id.star).performClick();
        ((EditText) activity.findViewById(R.id.searchField)).setText("lampe");
        click(activity, R.id.searchButton);
        await(() -> ids(SingletonStoring.ads).equals(List.of(3)));
        card(activity, 0).itemView.findViewById(R.id.profile_image).performClick();
        assertNull(activity.getSharedPreferences("preferecnes", 0).getString("photo", null));

        // In favourites [1, 3], the tap at position 0 unmarks ad 1, and a refresh leaves only ad
        // 3, whose tap again stores no "photo".
        click(activity, R.id.favButton);
        await(() -> ids(SingletonStoring.Fads).equals(List.of(1, 3)));
        card(activity, 0).itemView.findViewById(R.id.star).performClick();
        ((SwipeRefreshLayout.OnRefreshListener) activity).onRefresh();
        await(() -> ids(SingletonStoring.Fads).equals(List.of(3)));
        card(activity, 0).itemView.findViewById(R.id.profile_image).performClick();
        assertNull(activity.getSharedPreferences("preferecnes", 0).getString("photo", null));
    }

    @Test
    public void failedLoadSaysSoAndRetries() throws Exception {
        // The server is down before launch, so the first load fails and shows the snackbar. After
        // a restart, Retry loads the four ads.
        server.stop();
        Activity activity = launch(USER);
        await(() -> activity.findViewById(android.support.design.R.id.snackbar_action) != null);
        TextView message = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Probléme de connexion.", message.getText().toString());
        server = AdServer.start();
        click(activity, android.support.design.R.id.snackbar_action);
        await(() -> SingletonStoring.ads.size() == 4);
    }
}
