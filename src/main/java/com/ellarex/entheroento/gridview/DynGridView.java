/*
 * A GridView that keeps the listener DragController reports to and installs that controller as its
 * touch listener. DragController reads mListener directly, so setDynGridViewListener must be
 * called before the first touch.
 */
package com.ellarex.entheroento.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/** A GridView whose items can be dragged onto each other, carried by a DragController. */
public class DynGridView extends GridView {

    /**
     * Of these callbacks, DragController calls onItemClick, onItemsChanged, onDragStart and
     * onDragStop.
     */
    public interface DynGridViewListener {
        void onItemClick(View v, int position, int id);

        void onItemFavClick(View v, int position, int id);

        void onItemsChanged(int positionOne, int positionTwo);

        void onItemDeleted(int position, int id);

        void onSwipeLeft();

        void onSwipeRight();

        void onSwipeUp();

        void onSwipeDown();

        void onDragStart();

        void onDragStop();
    }

    /**
     * Package-private so that DragController, in the same package, can call it directly.
     */
    DynGridViewListener mListener;

    public DynGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDynGridViewListener(DynGridViewListener listener) {
        mListener = listener;
    }

    public void setDragController(DragController dragController) {
        // setOnTouchListener keeps only one listener, so this replaces any touch listener set
        // earlier.
        setOnTouchListener(dragController);
    }
}
