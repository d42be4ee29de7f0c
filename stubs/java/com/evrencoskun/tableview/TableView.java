// Stand-in for the TableView library's TableView (com.evrencoskun.tableview): not the real
// library; only the members this app calls.
package com.evrencoskun.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;

/**
 * A vertically scrolling view that holds the table its adapter builds. The adapter puts a
 * horizontally scrolling table in it each time its data changes. No XML attributes are read.
 */
public class TableView extends ScrollView {
    private AbstractTableAdapter<?, ?, ?> adapter;

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Links the adapter to this view, which at once shows the adapter's current items.
     */
    public void setAdapter(AbstractTableAdapter<?, ?, ?> adapter) {
        this.adapter = adapter;
        adapter.setTableView(this);
    }

    public AbstractTableAdapter<?, ?, ?> getAdapter() {
        return adapter;
    }
}
