/*
 * Checks that Ad reads a server ad from plain JSON, with no Android screen involved.
 */
package garbevik.com.blendit.Objects;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class AdTest {

    @Test
    public void readsAServerAd() throws Exception {
        Ad ad = new Ad(new JSONObject("{\"id\":2,\"subject\":\"Canapé\",\"desc\":\"Cuir\",\"price\":2500,\"phone\":\"0622\","
                + "\"ownerId\":\"Sara Bennani,1002\",\"images\":[{\"path\":\"photos/a.jpg\"},{\"path\":\"photos/b.jpg\"}]}"));
        assertEquals(2, ad.id);
        assertEquals("Canapé", ad.subject);
        // The number 2500 becomes "2500 Dh  " with two trailing spaces. From "Sara Bennani,1002"
        // only the name before the comma is kept. The photo list starts with an empty entry,
        // followed by each image path.
        assertEquals("2500 Dh  ", ad.price);
        assertEquals("Sara Bennani", ad.ownerId);
        assertEquals(List.of("", "photos/a.jpg", "photos/b.jpg"), ad.photo);
    }

    @Test
    public void fillsWhatTheServerLeavesOut() throws Exception {
        // A missing subject takes the description. A missing phone and a missing owner take fixed
        // defaults, and missing images a single default photo. An empty images array leaves only
        // the leading empty entry.
        Ad ad = new Ad(new JSONObject("{\"id\":6,\"desc\":\"Boutique\",\"price\":\"50\"}"));
        assertEquals("Boutique", ad.subject);
        assertEquals("0600000000", ad.phone);
        assertEquals("BlendIt", ad.ownerId);
        assertEquals(List.of("", "photos/90_1474452747606.jpg"), ad.photo);

        assertEquals(List.of(""), new Ad(new JSONObject("{\"id\":3,\"desc\":\"x\",\"price\":\"1\",\"images\":[]}")).photo);
    }

    /**
     * A description is required: without "desc" the constructor throws.
     */
    @Test(expected = JSONException.class)
    public void anAdWithoutDescriptionIsRefused() throws Exception {
        new Ad(new JSONObject("{\"id\":7,\"subject\":\"Chaise\",\"price\":\"120\"}"));
    }
}
