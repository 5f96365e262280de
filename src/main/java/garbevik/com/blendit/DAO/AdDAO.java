/*
 * Fetches ads from a REST server over HTTP and reads a bundled regions JSON asset. Each fetch
 * method builds a URL, starts an asynchronous GET and passes the given handler, which receives the
 * JSON response later. The class also keeps a static offset that callers reset through
 * resetOffset.
 */
package garbevik.com.blendit.DAO;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AdDAO {

    private static final String BASE_URL = "http://server.example:8080/blendit/rest/ad/allAd";
    private static final String SEARCH_URL = "http://server.example:8080/blendit/rest/ad/search/";
    private static final String FAV_URL = "http://server.example:8080/blendit/rest/ad/ids?list=";
    /**
     * Static, so every AdDAO instance reads and writes the same offset.
     */
    public static int offset = 0;
    private AsyncHttpClient client = null;

    public AdDAO() {
        new AsyncHttpClient();
    }

    /**
     * A fresh client is made on each call and replaces the field; the result arrives
     * asynchronously through the handler, not as a return value.
     */
    public void getAds(JsonHttpResponseHandler responseHandler) {
        client = new AsyncHttpClient();
        client.get(BASE_URL, null, responseHandler);
        Log.e("ZENIG", BASE_URL);
    }

    public void getAdsByKeyword(String keyWord, JsonHttpResponseHandler responseHandler) {
        client = new AsyncHttpClient();
        // The keyword is URL-encoded, so spaces or slashes stay within the last path segment.
        client.get(SEARCH_URL + Uri.encode(keyWord), null, responseHandler);
        Log.e("ZENIG", SEARCH_URL);
    }

    /**
     * Appends each id followed by a comma, so ids ["3","7"] produce "...ids?list=3,7," with a
     * trailing comma, and an empty list sends just "list=".
     */
    public void getFavs(List<String> ids, JsonHttpResponseHandler responseHandler) {
        client = new AsyncHttpClient();
        String URI = FAV_URL;
        for (int i = 0; i < ids.size(); i++) {
            URI += ids.get(i) + ",";
        }
        client.get(URI, null, responseHandler);
        Log.e("ZENIG", URI);
    }

    /**
     * Reads the whole asset into a buffer sized from available() and decodes it as UTF-8; any
     * IOException prints the trace and returns null.
     */
    public String loadJSONFromAsset(Context mContext) {
        String json = null;
        try {
            InputStream is = mContext.getAssets().open("regions.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Writes the static field, so the reset is seen by all instances.
     */
    public void resetOffset() {
        this.offset = 0;
    }

}
