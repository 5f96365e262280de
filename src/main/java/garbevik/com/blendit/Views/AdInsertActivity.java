/*
 * Publishes a new ad: subject, description, price, phone, region and a camera photo go as form
 * parameters to the insert endpoint. onCreate fills the region spinner from a JSON array that
 * AdDAO reads, wires the photo and send buttons, and opens the camera on the first creation only.
 * onActivityResult keeps the camera's bitmap in photo, which the send handler compresses to JPEG
 * and Base64-encodes. A true "status" in the server's JSON answer returns to Myshop and finishes;
 * a false one toasts the server's "error_msg", and a failed request toasts a connection message.
 */
package garbevik.com.blendit.Views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.facebook.Profile;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import garbevik.com.blendit.Blendit;
import garbevik.com.blendit.CameraHelper.AppConstant;
import garbevik.com.blendit.CameraHelper.Constants;
import garbevik.com.blendit.DAO.AdDAO;
import garbevik.com.blendit.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts a new ad of the signed-in user on sale, with a photo from the camera, then goes back to
 * Myshop.
 */
public class AdInsertActivity extends AppCompatActivity {

    /**
     * Every insert posts to this address; invokeWSInsert also logs it.
     */
    String URL = "http://server.example:8080/blendit/rest/ad/insert";

    ProgressDialog prgDialog;
    ImageView photoView;
    /**
     * Stays null until the camera returns a picture; the send handler then leaves out the "image"
     * parameter.
     */
    Bitmap photo;
    EditText subject, description, price, phone;
    Spinner region;
    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_insert);
        Blendit application = (Blendit) getApplication();
        mTracker = application.getDefaultTracker();
        prgDialog = new ProgressDialog(this);
        prgDialog.setIndeterminate(true);
        prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prgDialog.setMessage("Publication en cours...");

        photoView = (ImageView) findViewById(R.id.photo);
        subject = (EditText) findViewById(R.id.subject);
        description = (EditText) findViewById(R.id.description);
        price = (EditText) findViewById(R.id.price);
        phone = (EditText) findViewById(R.id.phone);
        region = (Spinner) findViewById(R.id.region);

        // A JSON parse error only prints its trace, so the spinner gets the regions read before
        // the error.
        List<String> regions = new ArrayList<String>();
        try {
            JSONArray regionsJson = new JSONArray(new AdDAO().loadJSONFromAsset(this));
            for (int i = 0; i < regionsJson.length(); i++) {
                regions.add(regionsJson.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        region.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, regions));

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the title and price are required; text made only of spaces counts as empty.
                // The values sent below are the untrimmed texts.
                if (subject.getText().toString().trim().isEmpty() || price.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Le titre et le prix sont obligatoires.", Toast.LENGTH_LONG).show();
                    return;
                }
                // The event is sent only once the check above passes.
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Insert activity").setAction("Post ad").build());
                Profile profile = Profile.getCurrentProfile();
                RequestParams params = new RequestParams();
                params.put("subject", subject.getText().toString());
                params.put("desc", description.getText().toString());
                params.put("price", price.getText().toString());
                params.put("phone", phone.getText().toString());
                params.put("region", (String) region.getSelectedItem());
                // Sent as "name,id", e.g. "Amine Alaoui,1001"; AdTest shows Ad keeping only the
                // name before the comma from such a value.
                params.put("ownerId", profile.getName() + "," + profile.getId());
                if (photo != null) {
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    // Quality 90 of 100. NO_WRAP keeps the Base64 text on one line, without
                    // inserted line breaks.
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                    params.put("image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
                }
                invokeWSInsert(params);
            }
        });

        // savedInstanceState is null only on the first creation, so a rotation does not reopen the
        // camera.
        if (savedInstanceState == null) {
            openCamera();
        }
    }

    void openCamera() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), AppConstant.REQUEST_CODE.CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or an answer to another request code is ignored, and any earlier
        // photo stays.
        if (requestCode == AppConstant.REQUEST_CODE.CAMERA && resultCode == RESULT_OK && data != null) {
            photo = (Bitmap) data.getExtras().get(Constants.DATA);
            photoView.setImageBitmap(photo);
        }
    }

    public void invokeWSInsert(RequestParams params) {
        // Shown before the request starts; both callbacks dismiss it.
        prgDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        Log.e("URL : ", URL);
        client.post(URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                prgDialog.dismiss();
                try {
                    // A 2xx answer whose body is not JSON, or has no "status", goes to the catch
                    // and its toast.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (obj.getBoolean("status")) {
                        Toast.makeText(getApplicationContext(), "Votre annonce a bien été publiée", Toast.LENGTH_LONG).show();
                        Intent transition = new Intent(AdInsertActivity.this, Myshop.class);
                        // CLEAR_TOP brings an existing Myshop back to the top and removes the
                        // activities above it. finish() also closes this screen when Myshop was
                        // not in the stack.
                        transition.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(transition);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), obj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Error Occured [Server's JSON response might be invalid]!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Non-2xx answers and network errors both land here, with the same message.
                prgDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Problème de connexion", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(ProfilePictureView.TAG, "Activity name: Insert Activity");
        // The screen name sent is "Insert Activity~Insert Activity".
        mTracker.setScreenName("Insert Activity" + "~" + "Insert Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
