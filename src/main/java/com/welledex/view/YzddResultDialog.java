/*
 * Shows a centered match-result dialog and reports which button the user picked back to the
 * caller. createDialog builds and sizes the window and stores the callback. showDialog then fills
 * the images and texts from a ChoicePkRecordApiRequest.Result, wires the three buttons and shows
 * the dialog. Each button writes its action into the shared resultMap before invoking the
 * callback. The buttons do not dismiss the dialog, so the caller closes it through closeDialog.
 */
package com.welledex.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledex.DbConstant;
import com.welledex.activity.BaseViewHolder;
import com.welledex.api.request.ChoicePkRecordApiRequest;
import com.welledex.feiqu.R;

import java.util.HashMap;

public class YzddResultDialog extends Dialog {
    public static final String ACTION_ADD_FRIEND = "add_friend";
    public static final String ACTION_CONTINUE_GAME = "continue_game";
    public static final String ACTION_EXIT = "exit";
    /**
     * Reused for every click. Each button overwrites the "action" key, so the callback always
     * receives this same map holding only the latest action.
     */
    private HashMap<String, String> resultMap = new HashMap<>();
    private DialogViewHold viewHold = new DialogViewHold();
    private MyDialogCallback myDialogCallback;

    /**
     * viewHold is created by its field initializer before this body runs, so its layout can be set
     * as the content view here.
     */
    public YzddResultDialog(Context context, int theme) {
        super(context, theme);
        setContentView(viewHold.createView(context, viewHold.getLayoutResID()));
    }

    private class DialogViewHold extends BaseViewHolder {
        public ImageView iv_top;
        public ImageView iv_vs;
        public ImageView iv_vs_left;
        public ImageView iv_vs_right;
        public TextView tv_pk_result;
        public TextView tv_score_result;
        public Button bt_add_friend;
        public Button bt_continue_game;
        public Button bt_exit;

        public int getLayoutResID() {
            return R.layout.dialog_yzdd_result;
        }

        @Override
        protected void bindViews() {
            iv_top = findViewById(R.id.iv_top);
            iv_vs = findViewById(R.id.iv_vs);
            iv_vs_left = findViewById(R.id.iv_vs_left);
            iv_vs_right = findViewById(R.id.iv_vs_right);
            tv_pk_result = findViewById(R.id.tv_pk_result);
            tv_score_result = findViewById(R.id.tv_score_result);
            bt_add_friend = findViewById(R.id.bt_add_friend);
            bt_continue_game = findViewById(R.id.bt_continue_game);
            bt_exit = findViewById(R.id.bt_exit);
        }
    }

    /**
     * The callback must be supplied here, because the button listeners call it without assigning
     * it anywhere else.
     */
    public static YzddResultDialog createDialog(Context context, MyDialogCallback callback) {
        YzddResultDialog myDialog = new YzddResultDialog(context, R.style.MyDialogStyle);
        myDialog.myDialogCallback = callback;
        Window window = myDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Leaves a 50-pixel margin across the screen, so a 1080-pixel-wide display gives a
        // 1030-pixel dialog.
        lp.width = context.getResources().getDisplayMetrics().widthPixels - 50;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        myDialog.setCancelable(true);
        return myDialog;
    }

    /**
     * Looks up a drawable by name in the app package at runtime. Android's getIdentifier returns 0
     * when no such name exists.
     */
    private int getResource(String resName) {
        return getContext().getResources().getIdentifier(resName, "drawable", getContext().getPackageName());
    }

    /**
     * Views must already be bound, since every viewHold field is used directly. Calling this again
     * replaces the earlier click listeners.
     */
    public void showDialog(ChoicePkRecordApiRequest.Result result) {
        if (TextUtils.equals(result.pkResult, DbConstant.ChoicePk_Result.win.name())) {
            viewHold.iv_top.setImageResource(R.drawable.img_win);
            // Image names are a prefix plus the win count, e.g. "y" with myWinNum 3 gives drawable
            // "y3". The lose branch swaps the prefixes between the two sides.
            viewHold.iv_vs_left.setImageResource(getResource("y" + result.myWinNum));
            viewHold.iv_vs_right.setImageResource(getResource("s" + result.otherWinNum));
            viewHold.tv_pk_result.setText("对战结果：赢");
        } else if (TextUtils.equals(result.pkResult, DbConstant.ChoicePk_Result.lose.name())) {
            viewHold.iv_top.setImageResource(R.drawable.img_lose);
            viewHold.iv_vs_left.setImageResource(getResource("s" + result.myWinNum));
            viewHold.iv_vs_right.setImageResource(getResource("y" + result.otherWinNum));
            viewHold.tv_pk_result.setText("对战结果：输");
        } else {
            viewHold.iv_top.setImageResource(R.drawable.img_ping);
            viewHold.iv_vs_left.setImageResource(getResource("y" + result.myWinNum));
            viewHold.iv_vs_right.setImageResource(getResource("s" + result.otherWinNum));
            viewHold.tv_pk_result.setText("对战结果：平");
        }

        viewHold.tv_score_result.setText(result.scoreResult);

        // Clicking only reports the action, and the dialog stays open until closeDialog is called.
        viewHold.bt_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultMap.put("action", ACTION_ADD_FRIEND);
                myDialogCallback.callback(resultMap);
            }
        });
        viewHold.bt_continue_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultMap.put("action", ACTION_CONTINUE_GAME);
                myDialogCallback.callback(resultMap);
            }
        });
        viewHold.bt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultMap.put("action", ACTION_EXIT);
                myDialogCallback.callback(resultMap);
            }
        });
        // Runs last, so the dialog appears with its content and listeners already set.
        this.show();
    }

    public void closeDialog() {
        this.dismiss();
    }

}
