/*
 * Shows the signed-in Facebook user's own ads in a two-column grid with pull-to-refresh. onCreate
 * wires the views, clears the static SingletonStoring.Oads list that the adapter is built on, and
 * loads the profile name and a circular profile picture. It then calls initializeData, which asks
 * AdDAO for ads asynchronously. The success handler appends only active ads whose ownerId matches
 * the stored userFbId, and shows an empty state when none match. On API 23 and up the add button
 * asks for camera permission before opening AdInsertActivity.
 */
package garbevik.com.blendit.Views;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Profile;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import garbevik.com.blendit.Adapters.AdRecyclerAdapter;
import garbevik.com.blendit.Adapters.RecycleViewHeader;
import garbevik.com.blendit.Blendit;
import garbevik.com.blendit.DAO.AdDAO;
import garbevik.com.blendit.Objects.Ad;
import garbevik.com.blendit.Patterns.SingletonStoring;
import garbevik.com.blendit.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myshop extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Its offset is reset once in onCreate before the first getAds call.
     */
    AdDAO mAdDAO;
    private AdRecyclerAdapter adapter;
    ImageView noAd;
    Tracker mTracker;
    private SwipeRefreshLayout swipeRefreshLayout;
    ImageButton addButton;
    ImageView exitButton;
    Button insert;
    TextView skill;
    Snackbar snackbar;
    /**
     * Found by the same R.id.rv as mRecyclerView, so showing or hiding v also shows or hides the
     * grid that holds the adapter.
     */
    RecyclerView v;
    int snackbarcounter;
    /**
     * Ties the requestPermissions call in getPermessionTakePhoto to its case in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    ImageView profilePicView;
    private RecyclerView mRecyclerView;
    private RecycleViewHeader mHeader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycleview_profile);
        Blendit application = (Blendit) getApplication();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        mTracker = application.getDefaultTracker();
        noAd = (ImageView) findViewById(R.id.noad);
        addButton = (ImageButton) findViewById(R.id.fab);
        // Stays hidden until a load ends with no matching ads or a JSON error.
        addButton.setVisibility(View.GONE);
        v = (RecyclerView) findViewById(R.id.rv);
        v.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Here 0","");
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("CardList").setAction("Ad insert").build());

                //Runtime Permession
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getPermessionTakePhoto();

                }
                else {
                    takePhoto();
                }
            }
        });
        // Oads is static and the success handler only appends to it, so it is cleared here;
        // otherwise reopening the screen would duplicate earlier entries.
        SingletonStoring.Oads.removeAllElements();

        mHeader = (RecycleViewHeader) findViewById(R.id.header);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);

        mRecyclerView.setHasFixedSize(true);

        // The adapter gets the shared list, so ads added to it later appear after
        // notifyDataSetChanged.
        adapter = new AdRecyclerAdapter(this, SingletonStoring.Oads, application);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
// Sets adapter on the adapter above
        mRecyclerView.setAdapter(adapter);



        profilePicView = (ImageView)findViewById(R.id.profilePic);
        // The name and the picture are both read from this current Facebook profile, so a profile
        // must be set before this screen opens.
        Profile profile = Profile.getCurrentProfile();
        Picasso.with(this).load(profile.getProfilePictureUri(256, 256)).into(profilePicView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                // Runs only after Picasso has put the loaded image into the view, so the bitmap
                // can be read back from its drawable and wrapped.
                Bitmap imageBitmap = ((BitmapDrawable) profilePicView.getDrawable()).getBitmap();
                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(getResources(), imageBitmap);
                imageDrawable.setCircular(true);
                // The radius is half the longer side, for example 128 for a 256 by 256 picture,
                // matching the setCircular call.
                imageDrawable.setCornerRadius(Math.max(imageBitmap.getWidth(), imageBitmap.getHeight()) / 2.0f);
                profilePicView.setImageDrawable(imageDrawable);
            }
            @Override
            public void onError() {
            }
        });

        TextView profileName = (TextView)findViewById(R.id.profileName);
        profileName.setText(profile.getName());


        mAdDAO = new AdDAO();
        mAdDAO.resetOffset();

        try {
            // Shows the refresh spinner and starts the async fetch, so onCreate returns before any
            // ads arrive.
            initializeData();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void getPermessionTakePhoto() {
        // If permission is missing, the request is sent and the method returns, and takePhoto runs
        // later from onRequestPermissionsResult only if the user grants it.
        int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_ASK_PERMISSIONS);
            Log.e("Here 1","");
            return;
        }
        takePhoto();
        Log.e("Here 2","");
    }
    public void  takePhoto(){

        Intent in = new Intent(Myshop.this, AdInsertActivity.class);
        // If AdInsertActivity is already in the task, the activities above it are cleared instead
        // of a second copy being stacked.
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // grantResults can be empty if the request was interrupted, so the length is
                // checked before index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    // Permission Denied
                    Toast.makeText(Myshop.this, "Permission Refusé ", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        Log.i(ProfilePictureView.TAG, "Activity name: MyShop Activity");
        mTracker.setScreenName("MyShop Activity" + "~" + "MyShop Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Redraws the grid on return, so changes made to the shared list while away are shown.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed(){
        // Back always goes to AdListActivity with CLEAR_TOP and finishes this screen, rather than
        // returning to whatever screen came before.
        Intent back = new Intent(getApplicationContext(),AdListActivity.class);
        back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(back);
        finish();
    }

    private void initializeData() throws UnsupportedEncodingException {
        // The spinner stays on until the success or failure handler runs.
        swipeRefreshLayout.setRefreshing(true);

        // Both handlers run later on the callback, and each must turn the spinner off.
        mAdDAO.getAds(new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response){
                try {

                    // Resets the visibility from any earlier failed or empty load before the new
                    // results are applied.
                    v.setVisibility(View.VISIBLE);
                    noAd.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);

                    // A missing "data" key throws JSONException and goes to the catch branch
                    // below.
                    JSONArray j_data = response.getJSONArray("data");
                    Log.e("Array has this : ", j_data.toString());
                    SharedPreferences prefs = getSharedPreferences(
                            "preferecnes", Context.MODE_PRIVATE);

                    for (int i = 0; i < j_data.length(); i++) {
                        // Only entries that have ownerId and a true status are kept. A missing
                        // status makes getBoolean throw, which ends the loop, but ads added before
                        // it stay in the list.
                        if(j_data.getJSONObject(i).has("ownerId")) {
                            if(j_data.getJSONObject(i).getBoolean("status")) {
                                String owner = j_data.getJSONObject(i).getString("ownerId");
                                String fbid;


                                // ownerId is split at commas and only the second part is compared
                                // with userFbId in the "preferecnes" preferences. For example,
                                // "abc,123" yields "123", which matches a stored "123". Values
                                // without a comma are skipped.
                                if (owner.contains(",")) {
                                    fbid = owner.split("\\,")[1];
                                    if(fbid.equals(prefs.getString("userFbId", ""))) {
                                        SingletonStoring.Oads.add(new Ad(j_data.getJSONObject(i)));
                                        adapter.notifyDataSetChanged();
                                        Log.e("Data Value: ", j_data.toString());
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // On a parse error the grid is hidden and the add button shown, then control
                    // falls through to the empty check below.
                    swipeRefreshLayout.setRefreshing(false);
                    v.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                }

                // Runs after both the normal path and the parse-error path, so an empty result
                // always shows the no-ad image and the add button.
                if (SingletonStoring.Oads.isEmpty()) {
                    v.setVisibility(View.GONE);
                    noAd.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);

                }
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
                swipeRefreshLayout.setRefreshing(false);
                // The indefinite snackbar stays until the user acts; its retry action calls
                // initializeData again, which turns the spinner back on.
                Snackbar snackbar = Snackbar
                        .make(findViewById(android.R.id.content), "Probléme de connexion.", Snackbar.LENGTH_INDEFINITE)
                        .setAction(("Ressayer"), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    initializeData();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                snackbar.show();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Cleared before the fetch, so a refresh replaces the list instead of appending to it.
        SingletonStoring.Oads.removeAllElements();
        try {
            initializeData();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


        /**
         * Converts density-independent pixels to pixels and rounds the result; at density 2.0, 10
         * dp gives 20 px.
         */
        private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));

    }
    /**
     * Splits a fixed spacing among the columns of a grid, so items keep equal widths and gaps.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // Assumes items fill the columns in order, one span each, so the column is the
            // position modulo spanCount.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 2 and spacing 10, column 0 gets left 10 and right 5, and column 1
                // gets left 5 and right 10. Each inner gap totals 10, the same as the outer edges.
                // Integer division can drop remainders when spacing does not divide evenly.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing, and every row gets bottom spacing, so rows
                // are separated by exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 2 and spacing 10 give column 0 left 0 and right 5, and
                // column 1 left 5 and right 0, so the grid touches the parent's sides.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row after the first gets top spacing, which puts the gaps only between
                // rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
