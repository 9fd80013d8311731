/*
 * Holds the items behind a RecyclerView list, counts them and appends batches; subclasses bind
 * each item into an ItemViewHolder.
 */
package com.syviza.teleport.base;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class GenericListAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {

    private final List<T> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItems(List<? extends T> items) {
        // The old size is the first new position, and the count passed is the argument's size, not
        // the stored list's: 3 items plus 2 added notifies range (3, 2).
        int start = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    /* Returns null when the position is out of range */
    public T getItem(int i) {
        return CollectionsKt.getOrNull(items, i);
    }
}
