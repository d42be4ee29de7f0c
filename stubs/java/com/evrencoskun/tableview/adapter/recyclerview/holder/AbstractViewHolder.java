// Stand-in for the TableView library's AbstractViewHolder
// (com.evrencoskun.tableview.adapter.recyclerview.holder): not the real library; only the members
// this app calls.
package com.evrencoskun.tableview.adapter.recyclerview.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the view of one table item: a cell, a column header or a row header.
 */
public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {

    public AbstractViewHolder(View itemView) {
        super(itemView);
    }
}
