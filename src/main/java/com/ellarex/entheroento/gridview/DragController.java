/*
 * Runs one gesture at a time on a DynGridView, keeping its state in fields between calls.
 * ACTION_DOWN records the item under the finger and its view. Once ACTION_MOVE passes the touch
 * slop, a drag begins and the view follows the finger. On ACTION_UP the view snaps back and the
 * gesture becomes a tap (onItemClick) or a drop that swaps the two items in the adapter's list.
 * Every path calls grid.mListener without a null check, and a drop casts the adapter to
 * DynGridViewAdapter, so both must be set first.
 */
package com.ellarex.entheroento.gridview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

import java.util.Collections;

/**
 * Carries one drag on a DynGridView: the touched item follows the finger, and dropping it on
 * another item swaps the two. A touch that does not move past the touch slop is a tap.
 */
public class DragController implements View.OnTouchListener {

    private final int mTouchSlop;
    /**
     * INVALID_POSITION marks that no gesture started on an item, so later events of that gesture
     * are ignored.
     */
    private int mFromPosition = AdapterView.INVALID_POSITION;
    private View mDraggedView;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public DragController(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The cast holds because DynGridView.setDragController is what installs this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        DynGridView grid = (DynGridView) v;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mFromPosition = grid.pointToPosition((int) event.getX(), (int) event.getY());
            if (mFromPosition == AdapterView.INVALID_POSITION) {
                // Returning false here and below leaves the event to the GridView's own touch
                // handling.
                return false;
            }
            // getChildAt takes an index among the visible children. With position 9 and first
            // visible position 4, the child is index 5.
            mDraggedView = grid.getChildAt(mFromPosition - grid.getFirstVisiblePosition());
            mDownX = event.getX();
            mDownY = event.getY();
            mDragging = false;
            return true;
        }
        if (mFromPosition == AdapterView.INVALID_POSITION) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                // The slop is compared with the straight-line distance. With a slop of 8 px, a
                // move of (5, 6) gives 7.8 and is still a tap, while (6, 7) gives 9.2 and starts
                // the drag.
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                    // Drawn above the other pieces while it follows the finger.
                    mDraggedView.setTranslationZ(1);
                    grid.mListener.onDragStart();
                }
                if (mDragging) {
                    // The offsets are measured from the down point, so the piece keeps the same
                    // place under the finger as it moves.
                    mDraggedView.setTranslationX(dx);
                    mDraggedView.setTranslationY(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The offsets are cleared before deciding between tap and drop, so in both cases
                // the view returns to its cell.
                mDraggedView.setTranslationX(0);
                mDraggedView.setTranslationY(0);
                mDraggedView.setTranslationZ(0);
                if (!mDragging) {
                    grid.mListener.onItemClick(mDraggedView, mFromPosition,
                            (int) grid.getAdapter().getItemId(mFromPosition));
                    return true;
                }
                // The drop target is the item under the finger at release. A release outside any
                // item, or on the item's own cell, swaps nothing, but onDragStop still fires.
                int toPosition = grid.pointToPosition((int) event.getX(), (int) event.getY());
                if (toPosition != AdapterView.INVALID_POSITION && toPosition != mFromPosition) {
                    DynGridViewAdapter adapter = (DynGridViewAdapter) grid.getAdapter();
                    // getAllItems returns the adapter's own list, so the swap changes the grid's
                    // order directly. notifyDataSetChanged then rebinds the cells to match.
                    Collections.swap(adapter.getAllItems(), mFromPosition, toPosition);
                    adapter.notifyDataSetChanged();
                    grid.mListener.onItemsChanged(mFromPosition, toPosition);
                }
                grid.mListener.onDragStop();
                return true;
        }
        return false;
    }
}
