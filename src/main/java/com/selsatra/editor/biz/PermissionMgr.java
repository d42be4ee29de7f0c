/*
 * Checks runtime permissions and asks the user to agree in an alert before the system request. On
 * API 23 and above, permissions not yet granted are collected, and the positive button requests
 * exactly those. The Activity then gets the answer in its permission result callback under
 * PERMISSION_REQUESTED. Below API 23 the method returns true at once.
 */
package com.selsatra.editor.biz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import com.selsatra.editor.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionMgr {
    /**
     * Request code passed to requestPermissions; match it in the Activity's result callback.
     */
    public static final int PERMISSION_REQUESTED = 1;
    public static boolean checkPermissions(final Activity context, String... permissions){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setTitle("مجوز دسترسی")
                .setMessage("برای استفاده از برنامه نیاز به تایید برخی از دسترسی ها توسط شما میباشد. در ادامه دسترسی های خواسته شده را تایید نمایید.")
                .setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_alert);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> neededPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    neededPermissions.add(permission);
                }
            }

            // Returns false whenever something is missing, even when no dialog is shown because
            // the Activity is finishing; the negative button only closes the dialog.
            if (neededPermissions.size() > 0) {
                if (!context.isFinishing())
                    dialogBuilder.setPositiveButton(context.getString(R.string.agree), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // requesting permissions if not provided.
                            context.requestPermissions( neededPermissions.toArray(new String[0]),
                                    PERMISSION_REQUESTED);
                        }
                    }).show();
                return false;
            }
        }
        return true;
    }
}
