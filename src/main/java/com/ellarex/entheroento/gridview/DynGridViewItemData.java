/*
 * An immutable value object; all fields are final and fixed by the constructor.
 */
package com.ellarex.entheroento.gridview;

import android.graphics.Bitmap;

/** One piece in a DynGridView: its bitmap, the size it is shown at, and its place in the solved picture. */
public class DynGridViewItemData {

    private final int width;
    private final int height;
    /**
     * Returned by the adapter's getItemId and passed to onItemClick.
     */
    private final int id;
    private final Bitmap bitmap;
    /**
     * The piece's index in the solved picture. PuzzleTest checks the puzzle is solved when each
     * slot's piece has getPosition equal to that slot.
     */
    private final int position;

    public DynGridViewItemData(int width, int height, int id, Bitmap bitmap, int position) {
        this.width = width;
        this.height = height;
        this.id = id;
        this.bitmap = bitmap;
        this.position = position;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getPosition() {
        return position;
    }
}
