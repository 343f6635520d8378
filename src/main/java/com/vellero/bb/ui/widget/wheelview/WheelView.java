package com.vellero.bb.ui.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The vertical wheel of the address dialog; {@link TosGallery} does all the work.
 */
public class WheelView extends TosGallery {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
