/*
 * Shows a centered, non-cancelable invite prompt with the two players' avatars, nicknames and the
 * question type, and reports the user's answer through a MyDialogCallback. The caller builds it
 * with createDialog, which stores the callback and sizes the window, then calls showDialog with
 * the invite. Accept, refuse and a 120-second timeout each put an action and the invite id into
 * one shared map, pass it to the callback, and then call closeDialog. closeDialog stops the timer
 * before dismissing, so an answer given in time is never followed by a timeout report.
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
import com.welledex.activity.BaseViewHolder;
import com.welledex.bean.InviteExtra;
import com.welledex.feiqu.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

public class GameAcceptInviteDialog extends Dialog {
    private MyDialogCallback myDialogCallback;
    private DialogViewHold viewHold = new DialogViewHold();
    /**
     * One map per dialog, reused by every handler: each path overwrites the action and inviteId
     * keys and passes this same instance to the callback.
     */
    private HashMap<String, String> resultMap = new HashMap<>();
    /**
     * Created in showDialog and nulled in closeDialog, so null means no countdown is running.
     */
    private CountDownTimer countDownTimer;

    /**
     * showDialog reads these view fields directly, so they must be bound before it runs.
     */
    private class DialogViewHold extends BaseViewHolder {

        public TextView tv_time;
        public TextView tv_question_type;
        public RoundedImageView iv_my_head;
        public RoundedImageView iv_other_head;
        public Button bt_accept;
        public Button bt_refuse;
        public TextView tv_my_nickname;
        public TextView tv_other_nickname;

        @Override
        protected void bindViews() {
            this.tv_time = findViewById(R.id.tv_time);
            this.tv_question_type = findViewById(R.id.tv_question_type);
            this.iv_my_head = findViewById(R.id.iv_my_head);
            this.iv_other_head = findViewById(R.id.iv_other_head);
            this.bt_accept = findViewById(R.id.bt_accept);
            this.bt_refuse = findViewById(R.id.bt_refuse);
            this.tv_my_nickname = findViewById(R.id.tv_my_nickname);
            this.tv_other_nickname = findViewById(R.id.tv_other_nickname);
        }

        public int getLayoutResID() {
            return R.layout.dialog_yzdd_accept_invite;
        }
    }

    public GameAcceptInviteDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The content view is built here in the constructor, so the holder's views exist before
        // createDialog or showDialog touch them.
        setContentView(viewHold.createView(context, viewHold.getLayoutResID()));
    }

    public static GameAcceptInviteDialog createDialog(Context context, MyDialogCallback myDialogCallback) {
        GameAcceptInviteDialog gameAcceptInviteDialog = new GameAcceptInviteDialog(context, R.style.MyDialogStyle);
        gameAcceptInviteDialog.myDialogCallback = myDialogCallback;

        Window window = gameAcceptInviteDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // The width leaves a 50-pixel margin from the screen width, e.g. 1080 → 1030 px, while the
        // height follows the content.
        params.width = context.getResources().getDisplayMetrics().widthPixels - 50;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // With cancel disabled, neither the back key nor an outside touch closes the dialog, so
        // only the buttons or the timer end it.
        gameAcceptInviteDialog.setCancelable(false);

        return gameAcceptInviteDialog;
    }

    /**
     * inviteExtra and its my and other members are dereferenced directly, so none may be null.
     * Listeners and the timer are created anew on each call.
     */
    public void showDialog(final InviteExtra inviteExtra) {
        viewHold.tv_question_type.setText("题目类型：" + inviteExtra.questionTypeName);
        viewHold.bt_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultMap.put(MyDialogCallback.ACTION, "accept");
                resultMap.put("inviteId", inviteExtra.inviteId);
                myDialogCallback.callback(resultMap);
                // The callback runs first and the dialog then closes, which cancels the timer so
                // onFinish cannot report a second result.
                closeDialog();
            }
        });
        viewHold.bt_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultMap.put(MyDialogCallback.ACTION, "refuse");
                resultMap.put("inviteId", inviteExtra.inviteId);
                myDialogCallback.callback(resultMap);
                closeDialog();
            }
        });

        // The invite is described from the inviter's side, so "my" and "other" are swapped here
        Glide.with(getContext()).load(inviteExtra.my.head).into(viewHold.iv_other_head);
        Glide.with(getContext()).load(inviteExtra.other.head).into(viewHold.iv_my_head);
        viewHold.tv_my_nickname.setText(inviteExtra.other.nickname);
        viewHold.tv_other_nickname.setText(inviteExtra.my.nickname);

        // The countdown runs 120 000 ms and ticks every 1 000 ms.
        countDownTimer = new CountDownTimer(1000 * 120, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The label counts up by elapsed time, not down: with 115 000 ms left it shows 120
                // - 115 = 5.
                String second = String.valueOf(120 - (int) (millisUntilFinished / 1000));
                viewHold.tv_time.setText("正在邀请(" + second + "秒)");
            }

            @Override
            public void onFinish() {
                // A timeout is reported to the callback exactly like a refusal, with the same
                // action and inviteId.
                resultMap.put(MyDialogCallback.ACTION, "refuse");
                resultMap.put("inviteId", inviteExtra.inviteId);
                myDialogCallback.callback(resultMap);
                closeDialog();
            }
        };
        countDownTimer.start();
        show();
    }

    /**
     * Cancelling and nulling the timer before dismiss makes a repeated call skip the cancel step.
     */
    public void closeDialog() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        dismiss();
    }
}
