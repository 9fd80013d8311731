/*
 * Plain RecyclerView holder that wraps an item view and keeps no state of its own.
 */
package com.syviza.teleport.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
