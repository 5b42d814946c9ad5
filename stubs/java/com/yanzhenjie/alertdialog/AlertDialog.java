// Stand-in for com.yanzhenjie:alertdialog's com.yanzhenjie.alertdialog.AlertDialog (AndPermission
// 1.1.2's dependency): newBuilder(Context) and the Builder members the app and AndPermission's
// RationaleDialog/SettingDialog call (Builder is an interface there: they use invokeinterface),
// shown through the platform android.app.AlertDialog.
package com.yanzhenjie.alertdialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Forwards every builder call to the platform android.app.AlertDialog.Builder and keeps the dialog
 * it shows. Unlike the library's AlertDialog, it exposes none of that dialog's methods, such as
 * dismiss, afterwards.
 */
public final class AlertDialog {
    /** The platform dialog on screen. */
    private final android.app.AlertDialog dialog;

    private AlertDialog(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static Builder newBuilder(Context context) {
        return new PlatformBuilder(context);
    }

    public interface Builder {
        Builder setCancelable(boolean cancelable);

        Builder setTitle(int titleId);

        Builder setTitle(CharSequence title);

        Builder setMessage(int messageId);

        Builder setMessage(CharSequence message);

        Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener);

        Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener);

        Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener);

        Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener);

        AlertDialog show();
    }

    private static class PlatformBuilder implements Builder {
        private final android.app.AlertDialog.Builder builder;

        PlatformBuilder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        @Override
        public Builder setTitle(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        @Override
        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        @Override
        public Builder setMessage(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        @Override
        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        @Override
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        @Override
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        @Override
        public AlertDialog show() {
            return new AlertDialog(builder.show());
        }
    }
}
