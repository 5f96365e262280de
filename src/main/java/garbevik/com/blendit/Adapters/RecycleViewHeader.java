package garbevik.com.blendit.Adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The header above Myshop's grid, holding the user's picture and name.
 */
public class RecycleViewHeader extends LinearLayout {

    public RecycleViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
