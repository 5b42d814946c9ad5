/*
 * Shows a centered, non-cancelable waiting dialog for a quick match, filled with the current
 * user's avatar and nickname from App.globalUserInfo and a fixed question type. It is built with
 * createDialog and started with showDialog. The dialog ends either when the user taps cancel or
 * when a 120-second countdown finishes. In both cases it sends a map whose only entry is the
 * action "cancel" to the callback, then closes and stops the timer. Only the user's own side is
 * filled here; the opponent's views are bound but left as the layout defines them.
 */
package com.welledex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welledex.App;
import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

public class GameFastBeginDialog extends Dialog {
    private MyDialogCallback myDialogCallback;
    private DialogViewHold viewHold = new DialogViewHold();
    /**
     * Reused for every report. Only the action key is ever set here, so the callback receives no
     * inviteId from this dialog.
     */
    private HashMap<String, String> resultMap = new HashMap<>();
    /**
     * Null whenever no countdown is active; closeDialog relies on this before cancelling.
     */
    private CountDownTimer countDownTimer;

    private class DialogViewHold extends BaseViewHolder {

        public TextView tv_my_nickname;
        public TextView tv_other_nickname;
        public TextView tv_time;
        public TextView tv_question_type;
        public RoundedImageView iv_my_head;
        public RoundedImageView iv_other_head;
        public Button bt_cancel;

        @Override
        protected void bindViews() {
            this.tv_my_nickname = findViewById(R.id.tv_my_nickname);
            this.tv_other_nickname = findViewById(R.id.tv_other_nickname);
            this.tv_time = findViewById(R.id.tv_time);
            this.tv_question_type = findViewById(R.id.tv_question_type);
            this.iv_my_head = findViewById(R.id.iv_my_head);
            this.iv_other_head = findViewById(R.id.iv_other_head);
            this.bt_cancel = findViewById(R.id.bt_cancel);
        }

        public int getLayoutResID() {
            return R.layout.dialog_fast_begin;
        }
    }

    public GameFastBeginDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The view holder is inflated at construction, so its fields are ready before showDialog.
        setContentView(viewHold.createView(context, viewHold.getLayoutResID()));
    }

    public static GameFastBeginDialog createDialog(Context context, MyDialogCallback myDialogCallback) {
        GameFastBeginDialog gameFastBeginDialog = new GameFastBeginDialog(context, R.style.MyDialogStyle);
        gameFastBeginDialog.myDialogCallback = myDialogCallback;

        Window window = gameFastBeginDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is the screen width minus 50 pixels, e.g. 720 → 670, and the height wraps the
        // content.
        params.width = context.getResources().getDisplayMetrics().widthPixels - 50;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // Back key and outside touches are ignored, so the cancel button and the timer are the
        // only exits.
        gameFastBeginDialog.setCancelable(false);

        return gameFastBeginDialog;
    }

    public void showDialog() {
        // The question type is fixed text here rather than coming from an invite.
        viewHold.tv_question_type.setText("题目类型：综合");
        viewHold.bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultMap.put(MyDialogCallback.ACTION, "cancel");
                // The callback is told before closeDialog runs, and closing then cancels the timer
                // so no timeout report follows.
                myDialogCallback.callback(resultMap);
                closeDialog();
            }
        });

        // App.globalUserInfo must be set before showDialog, since its head and nickname are read
        // without a null check.
        Glide.with(getContext()).load(App.globalUserInfo.getHead()).into(viewHold.iv_my_head);
        viewHold.tv_my_nickname.setText(App.globalUserInfo.getNickname());

        countDownTimer = new CountDownTimer(1000 * 120, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This shows elapsed seconds: with 90 000 ms remaining, 120 - 90 = 30.
                String second = String.valueOf(120 - (int) (millisUntilFinished / 1000));
                viewHold.tv_time.setText("正在邀请(" + second + "秒)");
            }

            @Override
            public void onFinish() {
                // Running out of time is reported exactly like a user cancel.
                resultMap.put(MyDialogCallback.ACTION, "cancel");
                myDialogCallback.callback(resultMap);
                closeDialog();
            }
        };
        countDownTimer.start();
        show();
    }

    public void closeDialog() {
        // Cancelling the timer here keeps onTick and onFinish from firing after the dialog is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        dismiss();
    }
}
