/*
 * A ProgressBar subclass that adds only the two-argument constructor, which is the one used when
 * the view is inflated from layout XML.
 */
package com.ellarex.entheroento;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The countdown: the seconds left drawn as a ring. Its maximum and ring drawable come from the
 * layout.
 */
public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
