/*
 * Holds a list of items for a list adapter and passes row taps on to a listener by position.
 * Subclasses supply getView and call performItemClick from their row click handlers; setItems
 * replaces the list and refreshes the view.
 */
package com.renladex.bike.ui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the list adapters whose rows report taps by position.
 */
public abstract class BaseRecyclerViewAdapter<T> extends BaseAdapter {

    /**
     * Hears taps on a row.
     */
    public interface RecyclerViewOnItemClickListener {
        void onItemClick(int position);
    }

    protected final List<T> items = new ArrayList<>();
    protected RecyclerViewOnItemClickListener onItemClickListener;

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Copies the given items into the adapter's own list; null leaves the list empty.
     */
    public void setItems(Collection<? extends T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are positions, so a given item's id changes when setItems brings a different order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Subclasses call this when a row is tapped.
     */
    protected void performItemClick(int position) {
        // Without a listener the tap is ignored.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position);
        }
    }
}
