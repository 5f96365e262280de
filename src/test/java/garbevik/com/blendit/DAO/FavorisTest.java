/*
 * Checks Favoris on Robolectric's application: toggle adds an id or removes it, setFavoris on an
 * id already present adds no duplicate, and getFavoris returns the ids as strings in the order
 * they were added.
 */
package garbevik.com.blendit.DAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavorisTest {

    @Test
    public void toggleMarksOnceAndUnmarks() {
        Favoris favoris = new Favoris(RuntimeEnvironment.getApplication());
        favoris.toggle(3);
        favoris.toggle(7);
        favoris.setFavoris(7);
        assertEquals(List.of("3", "7"), favoris.getFavoris());
        assertTrue(favoris.isFavoris(7));
        favoris.toggle(7);
        assertFalse(favoris.isFavoris(7));
        assertEquals(List.of("3"), favoris.getFavoris());
    }
}
