/*
 * Opens DetailsActivity with the intent that a card tap on the launcher starts, and checks what it
 * shows and starts. Covered are the text fields, the photo carousel and its preview dialog, the
 * call, SMS and share intents, the heart, what a visitor cannot see, and the owner's delete with
 * confirmation. The tests show USER owning ads 1 and 3, and ad 2 belonging to Sara Bennani with
 * two photos.
 */
package garbevik.com.blendit.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Profile;

import garbevik.com.blendit.AppRun;
import garbevik.com.blendit.DAO.Favoris;
import garbevik.com.blendit.Patterns.SingletonStoring;
import garbevik.com.blendit.PreviewFragment;
import garbevik.com.blendit.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest extends AppRun {

    /** Taps, on the launcher, the ad at this position of [1, 2, 3, 6]: the intent that it starts. */
    Intent tap(Profile user, int position) throws Exception {
        // Each call launches the list anew, and the lists start empty, so the ads are loaded again
        // before the card tap.
        Activity list = launch(user);
        await(() -> SingletonStoring.ads.size() == 4);
        card(list, position).itemView.findViewById(R.id.profile_image).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * The details screen is created and shown from the intent that tap returns.
     */
    Activity open(Profile user, int position) throws Exception {
        return start(tap(user, position));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The carousel is measured and laid out at 480×400 so that its first child, a ViewPager, has
     * pages. The adapter count is the number of pages.
     */
    static ViewPager pager(View carousel) {
        carousel.measure(0, 0);
        carousel.layout(0, 0, 480, 400);
        return (ViewPager) ((android.view.ViewGroup) carousel).getChildAt(0);
    }

    @Test
    public void showsTheTappedAd() throws Exception {
        Activity details = open(USER, 0);
        assertEquals(" Vélo de ville", text(details, R.id.AdSubjectText));
        assertEquals(" 900 Dh  ", text(details, R.id.price_field));
        assertEquals(" Vélo en bon état.\nPneus neufs.", text(details, R.id.descText));
        assertEquals("Publiée par Amine Alaoui", text(details, R.id.ownerText));
    }

    @Test
    public void showsThePhotosAndAPhotoTapPreviewsThem() throws Exception {
        AppCompatActivity details = (AppCompatActivity) open(USER, 1);
        ViewPager photos = pager(details.findViewById(R.id.ad_image));
        // Ad 2 has two photos, so there are two pages. Tapping the first opens PreviewFragment
        // under the tag "preview_fragment", whose carousel also has two pages.
        assertEquals(2, photos.getAdapter().getCount());
        photos.getChildAt(0).performClick();
        shadowOf(details.getMainLooper()).idle();
        PreviewFragment preview = (PreviewFragment) details.getSupportFragmentManager().findFragmentByTag("preview_fragment");
        assertEquals(2, pager(preview.getView()).getAdapter().getCount());

        // Ad 3 has no photos, yet its carousel has one page, for the placeholder.
        Activity withoutPhotos = open(USER, 2);
        assertEquals(1, pager(withoutPhotos.findViewById(R.id.ad_image)).getAdapter().getCount());
    }

    @Test
    public void photosStayWhenTheScreenIsRecreated() throws Exception {
        // recreate() destroys and rebuilds the screen from saved state; the two photo pages must
        // still be there.
        Activity details = Robolectric.buildActivity(DetailsActivity.class, tap(USER, 1)).setup().recreate().get();
        assertEquals(2, pager(details.findViewById(R.id.ad_image)).getAdapter().getCount());
    }

    @Test
    public void callAndSmsOpenTheirApps() throws Exception {
        Activity details = open(USER, 1);
        click(details, R.id.callButton);
        // The call button starts a "tel:" URI with the ad's phone. The SMS is an ACTION_SENDTO to
        // "sms:" with a body naming the owner and the subject.
        assertEquals("tel:0622334455", shadowOf(details).getNextStartedActivity().getDataString());
        click(details, R.id.smsButton);
        Intent sms = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:0622334455", sms.getDataString());
        assertEquals("Bonjour Sara Bennani, je  vous contacte au sujet de l'annonce : Canapé en cuir", sms.getStringExtra("sms_body"));
    }

    @Test
    public void shareOffersAChooser() throws Exception {
        Activity details = open(USER, 1);
        click(details, R.id.shareButton);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share starts a chooser that wraps a text/plain intent.
        assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void heartMarksAndUnmarksTheAd() throws Exception {
        Activity details = open(USER, 1);
        ImageView heart = (ImageView) details.findViewById(R.id.star);
        click(details, R.id.star);
        // Each heart tap toggles ad 2 in Favoris and swaps the drawable to match.
        assertTrue(new Favoris(details).isFavoris(2));
        assertEquals(R.drawable.hearticonclicked, shadowOf(heart.getDrawable()).getCreatedFromResId());
        click(details, R.id.star);
        assertFalse(new Favoris(details).isFavoris(2));
        assertEquals(R.drawable.hearticonunclicked, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void visitorGetsNoHeartNorShare() throws Exception {
        Activity details = open(null, 1);
        // With no profile, both the heart and share are hidden.
        assertEquals(View.GONE, details.findViewById(R.id.star).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.shareButton).getVisibility());
    }

    @Test
    public void ownerDeletesTheAdAfterConfirming() throws Exception {
        Activity details = open(USER, 0);
        // The trash shows only after an owner check that answers later, so the test waits for it
        // before tapping.
        await(() -> details.findViewById(R.id.trash).getVisibility() == View.VISIBLE);

        click(details, R.id.trash);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button cancels: ad 1 stays shown on the server.
        assertTrue(server.ad(1).getBoolean("status"));

        click(details, R.id.trash);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button deletes. Once the screen has started the list, ad 1's status is
        // false and the success toast has been shown.
        await(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals("Votre annonce a bien été supprimée", ShadowToast.getTextOfLatestToast());
        assertFalse(server.ad(1).getBoolean("status"));
        Intent back = shadowOf(details).peekNextStartedActivity();
        assertEquals(AdListActivity.class.getName(), back.getComponent().getClassName());
        // The back intent names AdListActivity and carries CLEAR_TOP as its only flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        next(details);
        // The reopened list loads without the deleted ad: [2, 3, 6].
        await(() -> ids(SingletonStoring.ads).equals(List.of(2, 3, 6)));
    }

    @Test
    public void ownerGetsTheTrashWhileTheProfileIsNotLoaded() throws Exception {
        Intent intent = tap(USER, 0);
        // No profile is current when the details screen starts, yet the trash still appears for
        // USER's ad 1.
        Profile.setCurrentProfile(null);
        Activity details = start(intent);
        await(() -> details.findViewById(R.id.trash).getVisibility() == View.VISIBLE);
    }

    @Test
    public void noTrashOnAnotherUsersAd() throws Exception {
        Activity details = open(USER, 1);
        // the owner's answer comes within a second, as on the owner's own ad
        long answered = System.currentTimeMillis() + 1000;
        // The test waits a fixed second, the time the owner check takes on ad 1, then expects no
        // trash on ad 2.
        await(() -> System.currentTimeMillis() > answered);
        assertEquals(View.GONE, details.findViewById(R.id.trash).getVisibility());
    }
}
