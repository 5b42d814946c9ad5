package com.welledex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;

import java.util.HashMap;

/**
 * Bottom-anchored, full-window action menu on a user's detail screen, offering delete friend, edit
 * comment nickname and cancel. createDialog stores the callback and makes the window fill the
 * screen with its decor padding removed, and showDialog wires the three items. Each tap only
 * writes its action constant into a shared map and calls the callback. Nothing here dismisses the
 * dialog on a tap, so the caller must call closeDialog. Back key and outside touches are disabled,
 * which leaves the caller as the only way to close it.
 */
public class UserDetailMoreDialog extends Dialog {
    private MyDialogCallback myDialogCallback;
    private DialogViewHold viewHold = new DialogViewHold();
    /**
     * Reused for all taps. Only the action key is written, so the callback sees just one of the
     * three constants below.
     */
    private HashMap<String, String> resultMap = new HashMap<>();

    /**
     * These three values are what the callback receives under MyDialogCallback.ACTION; callers
     * compare against them.
     */
    public static final String ACTION_DELETE_FRIEND = "delete_friend";
    public static final String ACTION_COMMENT_NICKNAME = "comment_nickname";
    public static final String ACTION_CANCEL = "cancel";

    private class DialogViewHold extends BaseViewHolder {
        public TextView tv_dialog_delete_friend;
        public TextView tv_dialog_comment_nickname;
        public TextView tv_dialog_cancel;

        @Override
        protected void bindViews() {
            tv_dialog_delete_friend = findViewById(R.id.tv_dialog_delete_friend);
            tv_dialog_comment_nickname = findViewById(R.id.tv_dialog_comment_nickname);
            tv_dialog_cancel = findViewById(R.id.tv_dialog_cancel);
        }

        public int getLayoutResID() {
            return R.layout.dialog_user_detail_more;
        }
    }

    public UserDetailMoreDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The holder's layout is inflated here so its text views are bound before showDialog sets
        // listeners.
        setContentView(viewHold.createView(context, viewHold.getLayoutResID()));
    }

    public static UserDetailMoreDialog createDialog(Context context, MyDialogCallback myDialogCallback) {
        UserDetailMoreDialog userDetailMoreDialog = new UserDetailMoreDialog(context, R.style.MyDialogStyle);
        userDetailMoreDialog.myDialogCallback = myDialogCallback;

        Window window = userDetailMoreDialog.getWindow();
        // Removing the decor padding together with MATCH_PARENT lets the layout reach the screen
        // edges instead of sitting inside the default dialog inset.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // With cancel off, the dialog stays until closeDialog is called, because no tap handler
        // below closes it.
        userDetailMoreDialog.setCancelable(false);

        return userDetailMoreDialog;
    }

    public void showDialog() {
        viewHold.tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultMap.put(MyDialogCallback.ACTION, ACTION_CANCEL);
                // Only reports the choice. The dialog stays visible, so the callback is expected
                // to call closeDialog, even for cancel.
                myDialogCallback.callback(resultMap);
            }
        });
        viewHold.tv_dialog_comment_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultMap.put(MyDialogCallback.ACTION, ACTION_COMMENT_NICKNAME);
                // The same map instance is passed every time, so a caller holding it across taps
                // sees the latest action.
                myDialogCallback.callback(resultMap);
            }
        });
        viewHold.tv_dialog_delete_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultMap.put(MyDialogCallback.ACTION, ACTION_DELETE_FRIEND);
                myDialogCallback.callback(resultMap);
            }
        });
        show();
    }

    /**
     * Unlike the game dialogs, there is no timer to stop, so closing is a plain dismiss.
     */
    public void closeDialog() {
        dismiss();
    }
}
