/*
 * Keeps at most one loading dialog app-wide in a static field and shows it through static
 * showDialog overloads, with optional message text and cancel flag. Each show first dismisses any
 * dialog already held, skips showing for a finishing Activity, builds a new one from the loading
 * layout and shows it. closeDialog dismisses and clears the held instance. Every static entry
 * swallows any exception, so a failure leaves nothing shown and raises nothing to the caller. The
 * spinner animation starts whenever the window's focus changes.
 */
package com.welledex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledex.feiqu.R;

public class MyProgressDialog extends Dialog {
    /**
     * The single shared instance. It is replaced on every show and nulled on close, so only the
     * latest dialog can be closed through closeDialog.
     */
    private static MyProgressDialog progressDialog;
    private View contentView;

    private MyProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Dialog defaults to cancelable, so dialogs from this variant can be dismissed with the back
     * key.
     */
    private static MyProgressDialog createDialog(Context context) {
        MyProgressDialog dialog = new MyProgressDialog(context, R.style.ProgressDialog);
        dialog.contentView = View.inflate(context, R.layout.dialog_loading, null);
        dialog.setContentView(dialog.contentView);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    /**
     * Unlike the other variant, this sets the layout by resource id, leaves contentView unset, and
     * applies the given cancel flag.
     */
    private static MyProgressDialog createDialog(Context context, boolean isCancelable) {
        MyProgressDialog dialog = new MyProgressDialog(context, R.style.ProgressDialog);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.setCancelable(isCancelable);
        return dialog;
    }

    public static void showDialog(Context context) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // The context is cast to Activity. A non-Activity context throws ClassCastException,
            // which the catch below swallows, so no dialog appears.
            if (((Activity) context).isFinishing()) {
                return;
            }
            // The old dialog has already been dismissed and cleared above, so at most one is ever
            // held.
            progressDialog = MyProgressDialog.createDialog(context);
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    public static void showDialog(Context context, String info) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (((Activity) context).isFinishing()) {
                return;
            }
            progressDialog = MyProgressDialog.createDialog(context);
            // The text view is looked up after setContentView, so it exists. Looking it up before
            // that would return null and be swallowed by the catch.
            TextView msg = progressDialog.findViewById(R.id.tv_loading_dialog);
            msg.setText(info);
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    public static void showDialog(Context context, boolean isCancelable) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (((Activity) context).isFinishing()) {
                return;
            }
            progressDialog = MyProgressDialog.createDialog(context, isCancelable);
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Combines a custom message with an explicit cancel flag. A null context or a missing view
     * makes the call do nothing rather than throw.
     */
    public static void showDialog(Context context, String info, boolean isCancelable) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (((Activity) context).isFinishing()) {
                return;
            }
            progressDialog = MyProgressDialog.createDialog(context, isCancelable);
            TextView msg = progressDialog.findViewById(R.id.tv_loading_dialog);
            msg.setText(info);
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Safe to call when nothing is showing, since null is checked and any dismiss failure is
     * swallowed.
     */
    public static void closeDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The loading image's background must be an AnimationDrawable, or this cast fails. It is
        // started here because the window is attached by the time focus changes.
        ImageView imageView = findViewById(R.id.iv_loading_dialog);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }
}
