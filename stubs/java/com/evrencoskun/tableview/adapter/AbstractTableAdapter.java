// Stand-in for the TableView library's AbstractTableAdapter (com.evrencoskun.tableview.adapter):
// not the real library; only the members this app calls.
package com.evrencoskun.tableview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the column headers, row headers and cells, and builds the table in its TableView through
 * the subclass's create and bind methods. The first table row is the corner view followed by the
 * column headers; each further row is a row header followed by that row's cells. TableLayout
 * lines the columns up.
 *
 * @param <CH> column header model
 * @param <RH> row header model
 * @param <C>  cell model
 */
public abstract class AbstractTableAdapter<CH, RH, C> {
    protected List<CH> mColumnHeaderItems = new ArrayList<>();
    protected List<RH> mRowHeaderItems = new ArrayList<>();
    protected List<List<C>> mCellItems = new ArrayList<>();
    private TableView mTableView;

    public abstract AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCellViewHolder(AbstractViewHolder holder, C cellItemModel, int columnPosition, int rowPosition);

    public abstract AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindColumnHeaderViewHolder(AbstractViewHolder holder, CH columnHeaderItemModel, int columnPosition);

    public abstract AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRowHeaderViewHolder(AbstractViewHolder holder, RH rowHeaderItemModel, int rowPosition);

    public abstract View onCreateCornerView(ViewGroup parent);

    public TableView getTableView() {
        return mTableView;
    }

    /**
     * Called by TableView.setAdapter; shows the current items.
     */
    public void setTableView(TableView tableView) {
        mTableView = tableView;
        notifyDataSetChanged();
    }

    /**
     * Replaces all items and rebuilds the table.
     */
    public void setAllItems(List<CH> columnHeaderItems, List<RH> rowHeaderItems, List<List<C>> cellItems) {
        mColumnHeaderItems = columnHeaderItems;
        mRowHeaderItems = rowHeaderItems;
        mCellItems = cellItems;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the whole table from the items. Every view type is 0. Row headers and cell rows
     * are counted separately; a row without a row header gets an empty view in its place.
     */
    public void notifyDataSetChanged() {
        Context context = mTableView.getContext();
        TableLayout table = new TableLayout(context);

        TableRow headerRow = new TableRow(context);
        headerRow.addView(onCreateCornerView(headerRow));
        for (int column = 0; column < mColumnHeaderItems.size(); column++) {
            AbstractViewHolder holder = onCreateColumnHeaderViewHolder(headerRow, 0);
            onBindColumnHeaderViewHolder(holder, mColumnHeaderItems.get(column), column);
            headerRow.addView(holder.itemView);
        }
        table.addView(headerRow);

        int rows = Math.max(mRowHeaderItems.size(), mCellItems.size());
        for (int row = 0; row < rows; row++) {
            TableRow tableRow = new TableRow(context);
            if (row < mRowHeaderItems.size()) {
                AbstractViewHolder holder = onCreateRowHeaderViewHolder(tableRow, 0);
                onBindRowHeaderViewHolder(holder, mRowHeaderItems.get(row), row);
                tableRow.addView(holder.itemView);
            } else {
                tableRow.addView(new View(context));
            }
            if (row < mCellItems.size()) {
                List<C> cells = mCellItems.get(row);
                for (int column = 0; column < cells.size(); column++) {
                    AbstractViewHolder holder = onCreateCellViewHolder(tableRow, 0);
                    onBindCellViewHolder(holder, cells.get(column), column, row);
                    tableRow.addView(holder.itemView);
                }
            }
            table.addView(tableRow);
        }

        HorizontalScrollView horizontalScroll = new HorizontalScrollView(context);
        horizontalScroll.addView(table);
        mTableView.removeAllViews();
        mTableView.addView(horizontalScroll);
    }
}
