/*
 * Opens a dialog that shows an ad's photos large in a carousel. instance() puts the title into the
 * fragment's arguments, and onCreateView sets it as the dialog title. onCreateView then reads the
 * comma-separated "fragment_images" preference, drops its first entry and gives the carousel one
 * page per remaining photo. When no photo remains, it gives one page with the placeholder
 * drawable.
 */
package garbevik.com.blendit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the photos of the ad that DetailsActivity shows, large, from the "fragment_images"
 * preference that it writes: a comma-separated list whose first entry is the empty one.
 */
public class PreviewFragment extends DialogFragment {

    /**
     * The title goes into the arguments bundle rather than a field, so onCreateView can read it
     * after the system recreates the fragment.
     */
    public static PreviewFragment instance(String title) {
        PreviewFragment previewFragment = new PreviewFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        previewFragment.setArguments(args);
        return previewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getArguments().getString("title"));
        View view = inflater.inflate(R.layout.fragment_preview, container, false);
        String images = getActivity().getSharedPreferences("preferecnes", Context.MODE_PRIVATE).getString("fragment_images", "");
        List<String> imagesArray = Arrays.asList(images.split(","));
        // For ",a.jpg,b.jpg" the split gives ["", "a.jpg", "b.jpg"], and subList(1, 3) leaves the
        // two photos. An empty preference splits to [""], so subList(1, 1) is empty.
        final List<String> photos = new ArrayList<>(imagesArray.subList(1, imagesArray.size()));

        CarouselView carousel = (CarouselView) view.findViewById(R.id.preview_images);
        // With no photos the carousel still gets one page, so setImageForPosition is called only
        // with position 0 and shows the placeholder.
        carousel.setPageCount(Math.max(photos.size(), 1));
        carousel.setImageListener(new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {
                // An ad without photos shows the placeholder, as on the details screen.
                if (photos.isEmpty()) {
                    Picasso.with(getActivity()).load(R.drawable.unavailabe).fit().centerInside().into(imageView);
                } else {
                    Picasso.with(getActivity()).load(photos.get(position)).fit().centerInside().into(imageView);
                }
            }
        });
        return view;
    }
}
