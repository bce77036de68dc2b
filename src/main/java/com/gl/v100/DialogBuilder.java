/*
 * Subclass that only passes the context to AlertDialogBuilder and adds no behaviour.
 */
package com.gl.v100;

import android.content.Context;

/** 拨号页确认框，与通用提示框同一形式 */
public class DialogBuilder extends AlertDialogBuilder {
    public DialogBuilder(Context context) {
        super(context);
    }
}
