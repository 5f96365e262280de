// Stand-in for the CarouselView library, which no registry serves: fills one page's ImageView.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {

    void setImageForPosition(int position, ImageView imageView);
}
