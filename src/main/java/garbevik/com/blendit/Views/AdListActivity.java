/*
 * Shows the launcher list, in one of two modes: all ads (optionally narrowed by a keyword) or the
 * favourites. onCreate notes whether a user is signed in and builds both adapters once over the
 * shared vectors; the RecyclerView holds one adapter at a time. showList switches mode and
 * reloads. initializeData chooses the vector, adapter and request for the current mode, then on
 * success replaces the vector's content and notifies. A reload runs on each onStart, swipe, search
 * tap, mode toggle and snackbar retry.
 */
package garbevik.com.blendit.Views;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.Profile;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Vector;

import garbevik.com.blendit.Adapters.AdRecyclerAdapter;
import garbevik.com.blendit.Adapters.AdRecyclerAdapterFav;
import garbevik.com.blendit.Blendit;
import garbevik.com.blendit.DAO.AdDAO;
import garbevik.com.blendit.DAO.Favoris;
import garbevik.com.blendit.Objects.Ad;
import garbevik.com.blendit.Patterns.SingletonStoring;
import garbevik.com.blendit.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: every shown ad, the ads that a keyword finds, or the user's favourites, as cards.
 * The lists live in the shared SingletonStoring.ads and Fads, so this screen clears and refills them.
 */
public class AdListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    AdDAO mAdDAO;
    private AdRecyclerAdapter adapter;
    private AdRecyclerAdapterFav favAdapter;
    Tracker mTracker;
    private SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView v;
    EditText searchField;
    Button favButton;
    /**
     * Read by initializeData to choose the list, adapter and request; only showList changes it.
     */
    boolean showFavs = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_list);
        Blendit app = (Blendit) getApplication();
        mTracker = app.getDefaultTracker();

        // Taken in before any card is made, since the cards read isVisitor when they are created.
        Profile profile = Profile.getCurrentProfile();
        SingletonStoring.isVisitor = profile == null;
        if (profile != null) {
            // commit() writes synchronously, so "userFbId" is stored when onCreate returns; the
            // test reads "1001" for the signed-in user.
            getSharedPreferences("preferecnes", MODE_PRIVATE).edit().putString("userFbId", profile.getId()).commit();
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        v = (RecyclerView) findViewById(R.id.rv);
        v.setLayoutManager(new LinearLayoutManager(this));
        v.setItemAnimator(new DefaultItemAnimator());
        // Both adapters are built once; initializeData refills SingletonStoring.ads and Fads in
        // place and notifies the matching adapter.
        adapter = new AdRecyclerAdapter(this, SingletonStoring.ads, app);
        favAdapter = new AdRecyclerAdapterFav(this, SingletonStoring.Fads, app);
        v.setAdapter(adapter);

        searchField = (EditText) findViewById(R.id.searchField);
        findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("CardList").setAction("Search").build());
                // A search always returns to the all-ads list; initializeData reads the keyword
                // itself.
                showList(false);
            }
        });

        favButton = (Button) findViewById(R.id.favButton);
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("CardList").setAction("Favorites").build());
                // Toggles the mode: from all ads to favourites, or back.
                showList(!showFavs);
            }
        });

        Button shopButton = (Button) findViewById(R.id.shopButton);
        // Visitors get no shop button, so they cannot open Myshop from here.
        if (SingletonStoring.isVisitor) {
            shopButton.setVisibility(View.GONE);
        }
        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("CardList").setAction("My shop").build());
                startActivity(new Intent(AdListActivity.this, Myshop.class));
            }
        });

        mAdDAO = new AdDAO();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loads again each time the screen comes back, e.g. after an ad was deleted.
        initializeData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(ProfilePictureView.TAG, "Activity name: AdList Activity");
        mTracker.setScreenName("AdList Activity" + "~" + "AdList Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void showList(boolean favs) {
        showFavs = favs;
        // The button is labelled with the mode that the next tap switches to.
        favButton.setText(favs ? "Toutes les annonces" : "Favoris");
        v.setAdapter(favs ? favAdapter : adapter);
        initializeData();
    }

    private void initializeData() {
        swipeRefreshLayout.setRefreshing(true);
        // The vector and adapter are fixed when the request is made. An answer that arrives after
        // a mode switch still fills the list of the mode it was asked for.
        final Vector<Ad> list = showFavs ? SingletonStoring.Fads : SingletonStoring.ads;
        final RecyclerView.Adapter listAdapter = showFavs ? favAdapter : adapter;
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Cleared only on success, so a failed load keeps the previous cards. On a JSON
                // error, the ads added before it stay, and the adapter is still notified.
                list.removeAllElements();
                try {
                    JSONArray j_data = response.getJSONArray("data");
                    // Only ads with a true status are shown.
                    for (int i = 0; i < j_data.length(); i++) {
                        // Ads whose status is false are skipped; in the tests the server's ad 5 is
                        // left out and the list becomes [1, 2, 3, 6].
                        if (j_data.getJSONObject(i).getBoolean("status")) {
                            list.add(new Ad(j_data.getJSONObject(i)));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                swipeRefreshLayout.setRefreshing(false);
                // LENGTH_INDEFINITE keeps the snackbar until Retry is tapped. Retry reruns
                // initializeData with the mode and keyword current at that time.
                Snackbar.make(findViewById(android.R.id.content), "Probléme de connexion.", Snackbar.LENGTH_INDEFINITE)
                        .setAction(("Ressayer"), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                initializeData();
                            }
                        }).show();
            }
        };

        // Trimmed, so a field holding only spaces loads every ad.
        String keyword = searchField.getText().toString().trim();
        if (showFavs) {
            // The favourites request sends the ids that Favoris holds and ignores the keyword.
            mAdDAO.getFavs(new Favoris(this).getFavoris(), handler);
        } else if (keyword.isEmpty()) {
            mAdDAO.getAds(handler);
        } else {
            mAdDAO.getAdsByKeyword(keyword, handler);
        }
    }

    @Override
    public void onRefresh() {
        // A swipe reloads the current mode with the current keyword.
        initializeData();
    }
}
