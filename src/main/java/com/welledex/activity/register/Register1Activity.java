/*
 * Runs the first registration step: the user enters a phone number, asks for an SMS code, and
 * submits the code for checking. Both server calls are made from onClick and show a progress
 * dialog while they run. A successful code request locks the code button and starts a countdown
 * driven by MyHandler. MyHandler posts itself a message about every second and re-enables the
 * button once leftTime reaches zero. A successful check passes the phone number to
 * Register2Activity and closes this screen.
 */
package com.welledex.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.welledex.activity.BaseActivity;
import com.welledex.api.ApiResponse;
import com.welledex.api.request.CheckRegisterSmsApiRequest;
import com.welledex.api.request.GetRegisterSmsApiRequest;
import com.welledex.feiqu.R;
import com.welledex.util.ToastUtil;
import com.welledex.view.MyProgressDialog;

import java.lang.ref.WeakReference;

public class Register1Activity extends BaseActivity {

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, Register1Activity.class);
        activity.startActivity(intent);
    }

    private Register1ActivityViewHolder activityViewHolder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Register1ActivityViewHolder.getLayoutResID());
        activityViewHolder = new Register1ActivityViewHolder(this);
        // Built with the no-argument Handler constructor on the UI thread, so its countdown
        // messages run there and may update views.
        myHandler = new MyHandler(this);
    }


    private MyHandler myHandler;
    /**
     * Message id used only for the resend countdown; onDestroy clears pending ticks by this id.
     */
    private static final int MSG_WAIT_SEND_CHECK_CODE = 10010;
    /**
     * Seconds left before a new code may be requested; reset to 60 on each successful request and
     * counted down by MyHandler.
     */
    private int leftTime = 60;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued countdown tick so the chain of self-posted ticks stops with the screen.
        myHandler.removeMessages(MSG_WAIT_SEND_CHECK_CODE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.bt_next:
                // Declared final because the anonymous callback below forwards it to the next
                // step.
                final String phone = activityViewHolder.et_phone.getText().toString().trim();
                // The return leaves onClick entirely, so no request is sent.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToastShort(getApplicationContext(), "请输入手机号");
                    return;
                }

                String checkCode = activityViewHolder.et_check_code.getText().toString().trim();
                if (TextUtils.isEmpty(checkCode)) {
                    ToastUtil.showToastShort(getApplicationContext(), "请输入验证码");
                    return;
                }

                CheckRegisterSmsApiRequest checkRegisterSmsApiRequest = new CheckRegisterSmsApiRequest();
                checkRegisterSmsApiRequest.setCheckCode(checkCode);
                checkRegisterSmsApiRequest.setPhoneNum(phone);
                // The dialog opened in onRequestStart is closed in both onNetAndServerSuccess and
                // onNetOrServerFailure.
                checkRegisterSmsApiRequest.request(new ApiResponse<CheckRegisterSmsApiRequest.Result>(getApplicationContext()) {

                    @Override
                    protected void onRequestStart() {
                        MyProgressDialog.showDialog(Register1Activity.this);
                    }

                    @Override
                    protected void onNetAndServerSuccess() {
                        MyProgressDialog.closeDialog();
                    }

                    @Override
                    protected void onNetOrServerFailure() {
                        MyProgressDialog.closeDialog();
                    }

                    @Override
                    public void handleResult(CheckRegisterSmsApiRequest.Result result) {
                        // A call can reach the server and still be refused; then the server's
                        // message is shown and the user stays on this step.
                        if (result.isSuccess()) {
                            ToastUtil.showToastShort(getApplicationContext(), "成功");
                            Intent intent = new Intent(Register1Activity.this, Register2Activity.class);
                            intent.putExtra("phone", phone);
                            startActivity(intent);
                            // Finished so going back from the next step does not return to code
                            // entry.
                            finish();
                        } else {
                            ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                        }

                    }
                });


                break;
            case R.id.tv_check_code:
                // Only the phone number is needed to ask for a code.
                final String phone1 = activityViewHolder.et_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone1)) {
                    ToastUtil.showToastShort(getApplicationContext(), "请输入手机号");
                    return;
                }

                GetRegisterSmsApiRequest request = new GetRegisterSmsApiRequest();
                request.setPhoneNum(phone1);
                request.request(new ApiResponse<GetRegisterSmsApiRequest.Result>(getApplicationContext()) {
                    @Override
                    protected void onRequestStart() {
                        MyProgressDialog.showDialog(Register1Activity.this);
                    }

                    @Override
                    protected void onNetAndServerSuccess() {
                        MyProgressDialog.closeDialog();
                    }

                    @Override
                    protected void onNetOrServerFailure() {
                        MyProgressDialog.closeDialog();
                    }

                    @Override
                    public void handleResult(GetRegisterSmsApiRequest.Result result) {
                        if (result.isSuccess()) {
                            ToastUtil.showToastShort(getApplicationContext(), "成功");
                            leftTime = 60;
                            // Clickability, background and listener are all changed so the button
                            // can neither be tapped nor look active during the wait; the handler
                            // restores all three.
                            activityViewHolder.tv_check_code.setClickable(false);
                            activityViewHolder.tv_check_code.setBackgroundResource(R.drawable.rect_bg9b_solid_small);
                            activityViewHolder.tv_check_code.setOnClickListener(null);
                            activityViewHolder.tv_check_code.setText("(" + leftTime + "秒)可重发");
                            // Starts the countdown. With leftTime at 60, the first tick after 1015
                            // ms shows 59, and the 60th tick brings it to 0 and re-enables the
                            // button, about 61 seconds in all.
                            myHandler.sendEmptyMessageDelayed(MSG_WAIT_SEND_CHECK_CODE, 1015);

                        } else {
                            ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                        }
                    }
                });


                break;
        }

    }

    /**
     * 短信重发是有一定时间限制的，所以按钮会被禁用
     */
    static class MyHandler extends Handler {

        /**
         * Held weakly so a queued message does not keep a closed activity from being collected.
         */
        WeakReference<Register1Activity> weakReference;

        public MyHandler(Register1Activity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            Register1Activity activity = weakReference.get();
            // A reply that arrives after the screen is left starts no countdown on it.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Each tick lowers leftTime by one and either schedules the next tick or, at zero,
            // restores the button.
            if (msg.what == MSG_WAIT_SEND_CHECK_CODE) {
                activity.leftTime--;
                if (activity.leftTime > 0) {
                    activity.activityViewHolder.tv_check_code.setText("(" + activity.leftTime + "秒)可重发");
                    // Each tick posts the next, so removing the single pending message, as
                    // onDestroy does, stops the whole chain.
                    activity.myHandler.sendEmptyMessageDelayed(MSG_WAIT_SEND_CHECK_CODE, 1015);
                } else {
                    activity.activityViewHolder.tv_check_code.setText("获取验证码");
                    activity.activityViewHolder.tv_check_code.setBackgroundResource(R.drawable.rect_primary_solid_small);
                    activity.activityViewHolder.tv_check_code.setClickable(true);
                    // The listener must be re-attached because the successful code request set it
                    // to null.
                    activity.activityViewHolder.tv_check_code.setOnClickListener(activity);
                }
            }
        }
    }
}
