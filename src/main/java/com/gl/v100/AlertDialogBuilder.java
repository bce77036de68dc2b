/*
 * Subclass of the platform AlertDialog.Builder that adds no behaviour of its own.
 */
package com.gl.v100;

import android.app.AlertDialog;
import android.content.Context;

/** 通用提示框 */
public class AlertDialogBuilder extends AlertDialog.Builder {
    public AlertDialogBuilder(Context context) {
        super(context);
    }
}
