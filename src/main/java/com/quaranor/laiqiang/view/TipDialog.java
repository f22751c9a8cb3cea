/*
 * Builds a progress dialog with a message that the back button cannot cancel; it is returned
 * unshown, and the caller must dismiss it.
 */
package com.quaranor.laiqiang.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class TipDialog {

    /**
     * 显示提示信息的加载对话框
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        return dialog;
    }
}
