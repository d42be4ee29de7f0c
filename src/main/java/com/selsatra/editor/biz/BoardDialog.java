/*
 * Builds an alert dialog from the DialogParcel stored under the "data" argument key. The positive
 * button sends 1 to the parcel's callback; when the negative label is non-empty, a negative button
 * sends -1. Each button calls the callback before dismissing.
 */
package com.selsatra.editor.biz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.selsatra.editor.parcels.DialogParcel;

public class BoardDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments holding this parcel must be set before the dialog is shown.
        DialogParcel dialogParcel = getArguments().getParcelable("data");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(dialogParcel.getTitle())
                .setMessage(dialogParcel.getMessage())
                .setPositiveButton(dialogParcel.getPositiveBtn(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialogParcel.getCallback().click(null, 1);
                        dismiss();
                    }
                });
        // An empty negative label produces a one-button dialog.
        if (!dialogParcel.getNegativeBtn().equals("")) {
            builder.setNegativeButton(dialogParcel.getNegativeBtn(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialogParcel.getCallback().click(null, -1);
                    dismiss();
                }
            });
        }
        return builder.create();
    }
}
