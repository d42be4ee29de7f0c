/*
 * Binds table data to the TableView library by inflating and filling cell, column header, row
 * header and corner views from the item models. Each model's getData is shown as text. The column
 * header width divides the screen width left after fixed margins equally among the columns, and
 * hasData reports whether any row and cell data is loaded.
 */
package com.selsatra.editor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.selsatra.editor.R;
import com.selsatra.editor.biz.Metrics;
import com.selsatra.editor.model.cvsadaptor.Cell;
import com.selsatra.editor.model.cvsadaptor.ColumnHeader;
import com.selsatra.editor.model.cvsadaptor.RowHeader;

import java.util.List;

public class CvsDataAdapter extends AbstractTableAdapter<ColumnHeader, RowHeader, Cell> {

    @Override
    public AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_cell_layout, parent, false);
        return new CCellViewHolder(layout);
    }

    @Override
    public void onBindCellViewHolder(AbstractViewHolder holder, Cell cellItemModel, int columnPosition, int rowPosition) {
        // getData must return a String here, since the cast throws ClassCastException for any
        // other type.
        CCellViewHolder viewHolder = (CCellViewHolder) holder;
        // set text
        viewHolder.cell_textview.setText((String)cellItemModel.getData());
        // Width is set to WRAP_CONTENT on the container and a layout is requested, so the changed
        // parameters take effect on this bind.
        viewHolder.cell_container.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        viewHolder.cell_textview.requestLayout();
    }

    @Override
    public AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_column_header_layout, parent, false);
        return new CColumnHeaderViewHolder(layout);
    }

    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, ColumnHeader columnHeaderItemModel, int columnPosition) {
        CColumnHeaderViewHolder viewHolder = (CColumnHeaderViewHolder) holder;

        // set text
        viewHolder.cell_textview.setText((String)columnHeaderItemModel.getData());
        // Starts from the width stored in Metrics.lastInstance, which must already be set, and
        // subtracts the row header width, padding and table distance, each run through
        // convertDpToPixel. For example, 1080 minus 300 leaves 780.
        float spareDistance = Metrics.lastInstance.getWidth()
                - Metrics.convertDpToPixel(getTableView().getContext().getResources().getDimension(R.dimen.default_row_header_width), getTableView().getContext())
                - Metrics.convertDpToPixel(getTableView().getContext().getResources().getDimension(R.dimen.padding), getTableView().getContext())
                - Metrics.convertDpToPixel(getTableView().getContext().getResources().getDimension(R.dimen.table_distance), getTableView().getContext());
        // Equal share per column, truncated to an int: 780 across 4 columns gives 195 each.
        viewHolder.cell_textview.setWidth((int)(spareDistance / mColumnHeaderItems.size()));
        viewHolder.column_header_container.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        viewHolder.cell_textview.requestLayout();
    }

    @Override
    public AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_row_header_layout, parent, false);
        return new CRowHeaderViewHolder(layout);
    }

    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, RowHeader rowHeaderItemModel, int rowPosition) {
        CRowHeaderViewHolder viewHolder = (CRowHeaderViewHolder) holder;
        // set text
        viewHolder.cell_textview.setText((String)rowHeaderItemModel.getData());
    }

    @Override
    public View onCreateCornerView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_corner_layout, parent, false);
    }

    @Override
    public void setAllItems(List<ColumnHeader> columnHeaderItems, List<RowHeader> rowHeaderItems, List<List<Cell>> cellItems) {
        super.setAllItems(columnHeaderItems, rowHeaderItems, cellItems);

    }

    /**
     * True only when row headers and cells are both non-null and non-empty; column headers are not
     * checked.
     */
    public boolean hasData() {
        return mRowHeaderItems != null && mCellItems != null && mRowHeaderItems.size() > 0 && mCellItems.size() > 0;
    }


    /**
     * Looks up its views once per holder, so binding only sets text and sizes.
     */
    class CCellViewHolder extends AbstractViewHolder {
        final TextView cell_textview;
        final LinearLayout cell_container;

        public CCellViewHolder(View itemView) {
            super(itemView);
            cell_container = itemView.findViewById(R.id.cell_container);
            cell_textview = itemView.findViewById(R.id.cell_data);
        }
    }

    class CColumnHeaderViewHolder extends AbstractViewHolder {
        final TextView cell_textview;
        final LinearLayout column_header_container;

        public CColumnHeaderViewHolder(View itemView) {
            super(itemView);
            column_header_container = itemView.findViewById(R.id.column_header_container);
            cell_textview = itemView.findViewById(R.id.column_header_textView);
        }
    }

    class CRowHeaderViewHolder extends AbstractViewHolder {
        final TextView cell_textview;

        public CRowHeaderViewHolder(View itemView) {
            super(itemView);
            cell_textview = itemView.findViewById(R.id.row_header_textView);
        }
    }




}
