/*
 * Builds an ad from one JSON object received from the server, filling defaults where optional keys
 * are missing. The keys desc, price and id are required; their getters throw JSONException when
 * absent. The resulting public fields are read directly by other code.
 */
package garbevik.com.blendit.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ad {

    /**
     * Starts with one empty-string entry, so image paths are appended after index 0; two images
     * give a list of size 3.
     */
    public List<String> photo = new ArrayList<String>(Arrays.asList(""));
    public String subject;
    public String description;
    public String phone;
    public int id;
    public String ownerId;
    public String nom;
    public String prenom;
    public String ville;
    public String quartier;
    public String emploi;
    public String age;
    public String email;
    public String sexe;
    public String tel;
    public String price;

    public Ad(JSONObject jsonObject) throws JSONException {

        if (jsonObject.has("phone")) {
            this.phone = jsonObject.getString("phone");
        } else {
            this.phone = "0600000000";
        }
        // Without a subject the description text is used as the subject.
        if (jsonObject.has("subject")) {
            this.subject = jsonObject.getString("subject");
        } else {
            this.subject = jsonObject.getString("desc");
        }
        this.description = jsonObject.getString("desc");
        // The price is kept as text with a currency suffix, so "120" becomes "120 Dh  ".
        this.price = jsonObject.getString("price") + " Dh  ";

        // Keeps only the part before the first comma, so "42,Name" gives "42"; a missing key gives
        // "BlendIt".
        if (jsonObject.has("ownerId")) {
            String fullName = jsonObject.getString("ownerId");
            if (fullName.contains(",")) {
                String[] params = fullName.split("\\,");
                this.ownerId = params[0];
            } else {
                this.ownerId = fullName;
            }
        } else {
            this.ownerId = "BlendIt";
        }


        // A present but empty images array leaves only the blank first entry; the fixed default
        // path is added only when the key is missing.
        if (jsonObject.has("images")) {
            JSONArray imagesJson = jsonObject.getJSONArray("images");
            if (imagesJson.length() > 0) {
                for (int i = 0; i <= imagesJson.length() - 1; i++) {
                    photo.add(imagesJson.getJSONObject(i).getString("path"));
                }
            }
        } else {
            photo.add("photos/90_1474452747606.jpg");
        }
        this.id = jsonObject.getInt("id");
    }

}
