/*
 * Shows one classified ad whose fields and image list an earlier screen left in shared
 * preferences, and offers calling, texting, sharing, favoriting and deleting it. onCreate reads
 * the stored values, fills the text views and the carousel, wires each button, and starts an
 * asynchronous lookup of the ad owner's Facebook id. The delete button stays hidden until that
 * lookup matches the signed-in user. Confirming a delete posts the ad id to the hide service and,
 * on success, returns to the screen recorded under lastActivity. Analytics events go through the
 * application's shared tracker, which onCreate fetches before any handler or onResume uses it.
 */
package garbevik.com.blendit.Views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.Profile;
import com.facebook.login.widget.ProfilePictureView;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garbevik.com.blendit.Blendit;
import garbevik.com.blendit.DAO.Favoris;
import garbevik.com.blendit.Patterns.SingletonStoring;
import garbevik.com.blendit.PreviewFragment;
import garbevik.com.blendit.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends AppCompatActivity {

    /**
     * Endpoint that receives the POST with the ad id when the owner confirms deletion; invokeWSAd
     * reads it.
     */
    String HIDE_URL = "http://server.example:8080/blendit/rest/ad/hide";
    /**
     * Endpoint queried with ?id=<adId> by invokeWSFbId to learn who owns the ad.
     */
    String FB_ID_URL = "http://server.example:8080/blendit/rest/ad/fbId";
    String path = "http://server.example:8080/base/";

    /**
     * Handle on the "preferecnes" store; initializeImages and onCreate both assign it, and it
     * holds the ad fields and the image list.
     */
    SharedPreferences prefs;
    /**
     * owner is kept as a field because the SMS handler uses it to address the prefilled message.
     */
    String photo,owner;
    CarouselView picture;

    Profile profile;
    ProgressDialog prgDialog;
    /**
     * Kept as fields so the asynchronous owner lookup can reveal deleteButton after onCreate has
     * returned.
     */
    ImageView callButton , smsButton , deleteButton;
    /**
     * Shared analytics tracker from the application; every click handler and onResume send hits
     * through it, so it must be set before they run.
     */
    Tracker mTracker;
    /**
     * Only a starting value: initializeImages replaces this list with the URLs from preferences
     * before the carousel reads it.
     */
    private List<String> imagesSet = Arrays.asList(
            "https://s-media-cache-ak0.pinimg.com/736x/ed/97/dd/ed97dd19a261c23aaf58df607f57719e.jpg"
            ,"http://barkpost-assets.s3.amazonaws.com/wp-content/uploads/2013/11/hot.jpg"
            ,"https://s-media-cache-ak0.pinimg.com/236x/88/ca/d3/88cad33fed0c5574f46f37bbb3af8610.jpg"
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adviewdetailcontent2_test2);
        //Enable Crashlytics
        Fabric.with(this, new Crashlytics());
        // Obtain the shared Tracker instance.
        Blendit application = (Blendit) getApplication();
        // Fetched early because the listeners below and onResume all dereference mTracker.
        mTracker = application.getDefaultTracker();
        //progress dialog
        prgDialog = new ProgressDialog(this);
        prgDialog.setIndeterminate(true);
        prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner is only shown by invokeWSAd while the hide request is in flight.
        prgDialog.setMessage("Suppression en cours...");

        profile = Profile.getCurrentProfile();
        final Favoris mFavoris = new Favoris(this);
        // Must run before the imagesSet size check below, since it rebuilds the list the carousel
        // pages come from.
        initializeImages();

        prefs = getSharedPreferences("preferecnes", MODE_PRIVATE);

        // Ad fields written by the previous screen; each getter falls back to a placeholder, and a
        // missing id becomes 0, which is then used for favorites and the owner lookup.
        final int adId = prefs.getInt("id",0);
        final String desc = prefs.getString("subject","annonce du produit");
        String fullDesc = prefs.getString("desc","description du produit");
        String price = prefs.getString("price","100 Dh ");
        photo = prefs.getString("photo" ,"http://www.avito.ma");
        owner = prefs.getString("owner","Nssaaa");
        final String phone = prefs.getString("phone","000000000");

        TextView descTv = (TextView) findViewById(R.id.AdSubjectText);
        TextView priceTv = (TextView) findViewById(R.id.price_field);
        TextView fullDescTv = (TextView) findViewById(R.id.descText);
        picture = (CarouselView) findViewById(R.id.ad_image);

        // An empty list means no stored image URLs, for example when the stored string was "" and
        // split gave a single empty entry that initializeImages skips; one page with the bundled
        // placeholder drawable is shown instead.
        if(imagesSet.size()==0)
        {
            // Exactly one page, so setImageForPosition is only asked for position 0 and ignores
            // it.
            picture.setPageCount(1);
            picture.setImageListener(new ImageListener() {
                @Override
                public void setImageForPosition(int position, ImageView imageView) {
                    Picasso.with(getApplicationContext()).load(R.drawable.unavailabe).fit().centerCrop().into(imageView);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentManager fm = getSupportFragmentManager();
                            PreviewFragment previewFragment =
                                    PreviewFragment.instance("");
                            // Tapping the placeholder opens the preview dialog under the tag
                            // "preview_fragment" with an empty argument.
                            previewFragment.show(fm, "preview_fragment");
                        }
                    });
                }
            });

        }else {
            if (picture != null) {
                // One carousel page per URL; position runs from 0 to size-1, matching
                // imagesSet.get(position) below.
                picture.setPageCount(imagesSet.size());
                picture.setImageListener(new ImageListener() {
                    @Override
                    public void setImageForPosition(int position, ImageView imageView) {
                        // fit() and centerCrop() scale each remote image to the ImageView's
                        // measured size, cropping the overflow.
                        Picasso.with(getApplicationContext()).load(imagesSet.get(position)).fit().centerCrop().into(imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                FragmentManager fm = getSupportFragmentManager();
                                fm.beginTransaction();
                                PreviewFragment previewFragment =
                                        PreviewFragment.instance("");
                                // Every page opens the same preview dialog with an empty argument,
                                // whatever image was tapped.
                                previewFragment.show(fm, "preview_fragment");
                            }
                        });
                    }
                });
            }
        }
        TextView ownerTv = (TextView) findViewById(R.id.ownerText);

        callButton = (ImageView) findViewById(R.id.callButton);
        smsButton = (ImageView) findViewById(R.id.smsButton);
        ImageView shareButton = (ImageView) findViewById(R.id.shareButton);
        // Visitors get neither sharing nor favorites; the favorite icon is hidden the same way
        // below.
        if (SingletonStoring.isVisitor) {
            shareButton.setVisibility(View.GONE);
        }
        deleteButton = (ImageView) findViewById(R.id.trash);

        final ImageView favIcon = (ImageView)findViewById(R.id.star);
        if (SingletonStoring.isVisitor) {
            favIcon.setVisibility(View.GONE);
        }
        new ShareDialog(this);

        // The lookup is asynchronous and its response is handled on the main thread after onCreate
        // returns, so hiding the button on the next line always happens first; the button appears
        // only if the callback finds an owner match.
        invokeWSFbId(adId);
        deleteButton.setVisibility(View.GONE);

        // Each value gets a leading space before display.
        descTv.setText(" " + desc);
        priceTv.setText(" " + price);
        fullDescTv.setText(" " + fullDesc);
        // The owner name is HTML-escaped before being embedded, so characters like < or & in it
        // are shown literally instead of being read as markup by Html.fromHtml.
        ownerTv.setText(Html.fromHtml(" Publiée par <font color='#e91e63'>"+TextUtils.htmlEncode(owner)+"</font>"));

        // Sets the initial heart icon from the stored favorite state for this ad id.
        if (mFavoris.isFavoris(adId)) {favIcon.setImageResource(R.drawable.hearticonclicked);} else{favIcon.setImageResource(R.drawable.hearticonunclicked);}

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder().setCategory("Details activity").setAction("Call").build());
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW on a tel: URI opens the dialer with the number filled in instead of
                // placing the call directly.
                sendIntent.setData(Uri.parse("tel:" + phone));
                startActivity(sendIntent);
            }
        });

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                mTracker.send(new HitBuilders.EventBuilder().setCategory("Details activity").setAction("Sms").build());
                // ACTION_SENDTO with an sms: URI targets messaging apps; sms_body prefills a
                // greeting naming the owner and the ad subject.
                Uri sms = Uri.parse("sms:" + phone);
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(sms);
                intent.putExtra("sms_body", "Bonjour " + owner + ", je  vous contacte au sujet de l'annonce : " + desc);
                startActivity(intent);
            }
        });

        favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The toggle happens first, so the check below sees the new state: an ad that was
                // not a favorite is now one and gets the "added" message and filled heart.
                mFavoris.toggle(adId);
                if (mFavoris.isFavoris(adId)) {
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Details activity").setAction("add to favorite").build());
                    Toast.makeText(DetailsActivity.this, "Cette annonce a été ajoutée à vos favoris.", Toast.LENGTH_LONG).show();

                    favIcon.setImageResource(R.drawable.hearticonclicked);
                } else {
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Details activity").setAction("remoce from favorite").build());
                    Toast.makeText(DetailsActivity.this, "Cette annonce a été retirée de vos favoris.", Toast.LENGTH_LONG).show();
                    favIcon.setImageResource(R.drawable.hearticonunclicked);
                }

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(DetailsActivity.this);

                builder.setTitle("Supprimer l'annonce")
                        .setMessage("Êtes-vous sure de vouloir supprimer votre annonce ?");

                // The request is only sent after an explicit "Oui"; the dialog is dismissed before
                // the network check so it doesn't stay open behind the spinner.
                builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("Details activity").setAction("Delete ad").build());
                        dialog.dismiss();

                        Log.e("Delete Id", adId + "");

                        RequestParams params = new RequestParams();
                        // The hide service receives the ad id as the single form parameter "id".
                        params.put("id", adId);

                        // With no active network the request is not attempted at all and only a
                        // connection toast is shown.
                        if (isOnline()) {
                            invokeWSAd(params);

                        } else {
                            Toast.makeText(getApplicationContext(), "Problème de connexion", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("Details activity").setAction("Do not delete Ad").build());
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("share ", "Share");
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Details activity").setAction("Share Ad").build());
                // Shares a fixed promotional text through the system chooser; nothing about the
                // current ad is included.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Blendit");

                String text = "Check The New App Blendit ! on https://play.google.com/store/apps/details?id=garbevik.com.blendit";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });

    }

    /**
     * Posts the delete request and reacts to the JSON reply. A reply with status true shows a
     * confirmation and navigates back; status false shows the server's error_msg; a body that
     * isn't valid JSON or lacks these keys ends in the generic JSON-error toast. Any non-success
     * HTTP code shows the connection toast.
     */
    public void invokeWSAd(RequestParams params) {
        // Show Progress Dialog
        prgDialog.show();
        // Make RESTful webservice call using AsyncHttpClient object
        AsyncHttpClient client = new AsyncHttpClient();
        Log.e("HIDE_URL : ", HIDE_URL);
        client.post(HIDE_URL, params, new AsyncHttpResponseHandler() {

            public void onRetry(int retryNo) {
            }

            public void onStart() {
            }

            public void onProgress(long bytesWritten, long totalSize) {
            }

            // When the response returned by REST has Http response code '200'
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Hide Progress Dialog
                prgDialog.dismiss();
                // The body is decoded with the platform default charset before JSON parsing.
                String response = new String(responseBody);
                System.out.println(response);
                try {
                    JSONObject obj = new JSONObject(response);

                    if (obj.getBoolean("status")) {
                        // getInt throws JSONException if idAd is absent, which sends control to
                        // the JSON-error toast even though status was true.
                        int idAd = obj.getInt("idAd");
                        Log.e("id ", idAd + "");
                        Toast.makeText(getApplicationContext(), "Votre annonce a bien été supprimée", Toast.LENGTH_LONG).show();
                        prgDialog.dismiss();

                        Class<?> activityClass;
                        try {
                            SharedPreferences prefs = getSharedPreferences("preferecnes", Context.MODE_PRIVATE);
                            // The class name saved under lastActivity decides where to go back to;
                            // if none was saved, AdListActivity is used, and an unknown name also
                            // falls back to it through the catch below.
                            activityClass = Class.forName(prefs.getString("lastActivity",AdListActivity.class.getName()));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            activityClass = AdListActivity.class;
                        }
                        Intent transition = new Intent(DetailsActivity.this, activityClass);
                        // CLEAR_TOP reuses the existing instance of the target if it is in the
                        // back stack and finishes everything above it, including this screen.
                        transition.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(transition);
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {

                    Toast.makeText(getApplicationContext(), "Error Occured [Server's JSON response might be invalid]!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            // When the response returned by REST has Http response code other than '200' such as '404', '500' or '403' etc
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Hide Progress Dialog
                prgDialog.dismiss();
                // When Http response code is '404'
                if (statusCode == 404) {

                    Toast.makeText(getApplicationContext(), "Problème de connexion", Toast.LENGTH_LONG).show();
                }
                // When Http response code is '500'
                else if (statusCode == 500) {

                    Toast.makeText(getApplicationContext(), "Problème de connexion", Toast.LENGTH_LONG).show();
                }
                // When Http response code other than 404, 500
                else {

                    Toast.makeText(getApplicationContext(), "Problème de connexion", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Asks the server who owns ad id and, for signed-in users, reveals the delete button when the
     * owner's Facebook id equals the current user's. Nothing happens for visitors, for status
     * false, or for an OwnerId without a comma.
     */
    public void invokeWSFbId(final int id) {
        // Make RESTful webservice call using AsyncHttpClient object
        AsyncHttpClient client = new AsyncHttpClient();
        Log.e("FB_ID_URL : ", FB_ID_URL + "?" + "id=" + id);
        // The id is appended to the URL as a query string rather than sent through RequestParams.
        client.get(FB_ID_URL + "?" + "id=" + id, new AsyncHttpResponseHandler() {

            public void onRetry(int retryNo) {
            }

            public void onStart() {
            }

            public void onProgress(long bytesWritten, long totalSize) {
            }

            // When the response returned by REST has Http response code '200'
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                System.out.println(response);
                try {
                    JSONObject obj = new JSONObject(response);

                    if (obj.getBoolean("status")) {
                        if (!SingletonStoring.isVisitor) {
                            // OwnerId is expected as "<userId>,<facebookId>"; for "12,3456"
                            // ownerUserId is "12" and fbIdWeb is "3456". With more commas, only
                            // the second piece is compared.
                            String OwnerId = obj.getString("OwnerId");
                            if (OwnerId.contains(",")) {
                                Log.e("OwnerId ", OwnerId);
                                String fbIdWeb = OwnerId.split(",")[1];
                                String ownerUserId = OwnerId.split(",")[0];
                                Log.e("fbIdWeb ", fbIdWeb);
                                SharedPreferences preferences = DetailsActivity.this.getSharedPreferences("preferecnes", MODE_PRIVATE);
                                // The stored userFbId wins; without it the current profile's id is
                                // used, and with no profile either the empty string is compared
                                // and doesn't match any non-empty fbIdWeb.
                                String fbidApp = preferences.getString("userFbId", profile != null ? profile.getId() : "");

                                Log.e("fbidApp ", fbidApp);

                                Log.e(" eq ? ", (fbidApp.equals(fbIdWeb)) + "");
                                // only the ad's owner may delete it
                                if (fbidApp.equals(fbIdWeb)) {
                                    Log.e("i m here ", "");
                                    deleteButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, so the delete button simply stays hidden.
                    e.printStackTrace();
                }
            }

            // When the response returned by REST has Http response code other than '200' such as '404', '500' or '403' etc
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // When Http response code is '404'
                if (statusCode == 404) {


                }
                // When Http response code is '500'
                else if (statusCode == 500) {

                }
                // When Http response code other than 404, 500
                else {

                    Toast.makeText(getApplicationContext(), "Problème de connexion", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(ProfilePictureView.TAG, "Activity name: Details Activity");
        // A screen-view hit is sent on every resume, so returning from the dialer or SMS app
        // counts as another view.
        mTracker.setScreenName("Details Activity" + "~" + "Details Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the null check turns
        // into false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting already counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    /**
     * Rebuilds imagesSet from the comma-separated string in preferences, then stores that string
     * under fragment_images and removes extra_images. A recreation of the activity then finds
     * extra_images gone and reads the same string back from fragment_images.
     */
    void initializeImages(){
        prefs = getSharedPreferences("preferecnes", MODE_PRIVATE);
        imagesSet = new ArrayList<String>();
        // On a recreation the images taken at the first read are kept in "fragment_images".
        String images = prefs.getString("extra_images", prefs.getString("fragment_images", ""));
        String[] imagesArray = images.split(",");
        Log.e("Size is: ",String.valueOf(imagesArray.length));
        // the first entry is skipped
        for (int i=1;i<imagesArray.length;i++){
            Log.e("Ads Here are : ",imagesArray[i]);
            imagesSet.add(imagesArray[i]);
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("fragment_images", images);
        edit.remove("extra_images");
        // commit writes synchronously, so the saved copy is in place before onCreate goes on.
        edit.commit();
    }
}
