/*
 * Lists selectable printers, each row showing a name and an image resource taken from a
 * PrinterSelectModel. findByBSSID searches the adapter's current items by BSSID, and getView
 * reuses a recycled row view when one is given.
 */
package com.selsatra.editor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatra.editor.R;
import com.selsatra.editor.model.PrinterSelectModel;

/**
 *
 * An ArrayAdapter for selectable printers
 *
 */

public class PrinterSelectAdapter extends ArrayAdapter<PrinterSelectModel> {

    public PrinterSelectAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * Linear search that returns the first item whose BSSID equals the argument, or null when none
     * matches or the adapter is empty. Each item's getBSSID must be non-null, since equals is
     * called on it.
     */
    public PrinterSelectModel findByBSSID(String bssid) {

        for (int i=0; i<getCount(); i++) {
          if (getItem(i).getBSSID().equals(bssid)) {
              return getItem(i);
          }
        }

        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    
        View rowView = convertView;
        
        // very first time we use this view from inflater
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView= inflater.inflate(R.layout.partial_printer_select, parent, false);
        }
 
        // get the object
        PrinterSelectModel printer = getItem(position);
        TextView text = rowView.findViewById(R.id.printer_text_id);
        ImageView image = rowView.findViewById(R.id.printer_logo_id);
        text.setText(printer.getName());
        image.setImageResource(printer.getImage());

        return rowView;
    }
}
