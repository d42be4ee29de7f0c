/*
 * Binds file categories to list rows: each row shows the category name in its file_id text view,
 * using the browser item layout that the base ArrayAdapter holds items for.
 */
package com.selsatra.editor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selsatra.editor.R;
import com.selsatra.editor.model.FileCatModel;

/**
 * An ArrayAdapter for file categories. Each one is shown as a file card holding its name.
 */
public class FileHeaderAdapter extends ArrayAdapter<FileCatModel> {

    public FileHeaderAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // A recycled row already has this layout, so inflating happens only when the list has no
        // row to give back.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Passing the parent with attachToRoot false applies its layout params while leaving
            // the list to attach the row.
            rowView = inflater.inflate(R.layout.partial_adapter_browser_item, parent, false);
        }

        TextView text = rowView.findViewById(R.id.file_id);
        text.setText(getItem(position).getCatName());

        return rowView;
    }
}
