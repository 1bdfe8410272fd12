/*
 * Adapts a list of DynGridViewItemData to one ImageView per cell. It holds the caller's list
 * itself, not a copy, so order changes made through getAllItems, as DragController's swaps are,
 * show up after notifyDataSetChanged.
 */
package com.ellarex.entheroento.gridview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/** Shows each item's bitmap at the item's size, in the order of the list. */
public class DynGridViewAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<DynGridViewItemData> mItems;

    public DynGridViewAdapter(Context context, ArrayList<DynGridViewItemData> items) {
        mContext = context;
        // Stores the reference as given; the constructor's caller and this adapter share the same
        // list.
        mItems = items;
    }

    /** The items in grid order; a drag swaps them in this list. */
    public ArrayList<DynGridViewItemData> getAllItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item, so it stays with the piece when a swap moves it.
        return mItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is always an ImageView because getView makes nothing else.
        ImageView imageView = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
        DynGridViewItemData item = mItems.get(position);
        // Set on every bind, because a recycled view may still carry another item's size.
        imageView.setLayoutParams(new AbsListView.LayoutParams(item.getWidth(), item.getHeight()));
        imageView.setImageBitmap(item.getBitmap());
        return imageView;
    }
}
