/*
 * Runs the phone-and-password login screen and, on success, signs the user into the Hyphenate chat
 * client before opening the main screen. A click on the login button checks both fields, sends a
 * PhoneLoginApiRequest, copies the returned user info into the shared App.globalUserInfo and saves
 * it as JSON under the "userInfo" key. loginEasemob then ends any existing chat session and logs
 * in with that user's id. The chat login callbacks close the progress dialog on the UI thread, and
 * on success the activity opens MainActivity and finishes. The other buttons clear the phone
 * field, toggle password visibility or open registration.
 */
package com.welledex.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.welledex.App;
import com.welledex.Constant;
import com.welledex.EaseHelper;
import com.welledex.activity.BaseActivity;
import com.welledex.activity.main.MainActivity;
import com.welledex.activity.register.Register1Activity;
import com.welledex.api.ApiResponse;
import com.welledex.api.request.PhoneLoginApiRequest;
import com.welledex.feiqu.R;
import com.welledex.util.BeanUtil;
import com.welledex.util.CommonUtil;
import com.welledex.util.JsonUtil;
import com.welledex.util.LogUtil;
import com.welledex.util.ToastUtil;
import com.welledex.view.MyProgressDialog;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

public class LoginActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it holds the most recently created instance and
     * is null once that instance is destroyed.
     */
    public static LoginActivity mLoginActivity;

    LoginActivityViewHolder activityViewHolder;

    /**
     * Kept in step with the selected state of bt_show_pwd and the password field's transformation;
     * false matches the field's default hidden text.
     */
    boolean isShowPwd = false;//默认不显示密码

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the holder is built, because the holder's bindViews looks
        // its views up by id.
        setContentView(LoginActivityViewHolder.getLayoutResID());

        activityViewHolder=new LoginActivityViewHolder(this);

        mLoginActivity = this;

        // In test builds the phone field is prefilled by matching this device's id against a fixed
        // list; only the fallback branch also fills the password.
        if (Constant.IS_TEST) {//测试环境
            if (TextUtils.equals(CommonUtil.getDeviceId(this), "cc4a54c74ace3388bf20bf11a44d8677")) {
                activityViewHolder.et_phone.setText("10000000001");
            } else if (TextUtils.equals(CommonUtil.getDeviceId(this), "2818c1eecb163df5a6b894284008bd4c")) {
                activityViewHolder.et_phone.setText("10000000004");
            } else if (TextUtils.equals(CommonUtil.getDeviceId(this), "36bceb41a76431d3b0e026e241a1612d")) {
                activityViewHolder.et_phone.setText("10000000005");
            } else if (TextUtils.equals(CommonUtil.getDeviceId(this), "5e50cff1877a3602979e25f734a1d1c5")) {
                activityViewHolder.et_phone.setText("10000000006");
            } else if (TextUtils.equals(CommonUtil.getDeviceId(this), "fac6414acba534068f92cc110b5fa3f1")) {
                activityViewHolder.et_phone.setText("10000000007");
            } else if (TextUtils.equals(CommonUtil.getDeviceId(this), "b1d8c85b7f46394c9d3c002e76443b16")) {
                activityViewHolder.et_phone.setText("10000000008");
            } else if (TextUtils.equals(CommonUtil.getDeviceId(this), "220013cf5de7379a8a522bcb02bdbe31")) {
                activityViewHolder.et_phone.setText("10000000009");
            } else {
                activityViewHolder.et_phone.setText("10000000000");
                activityViewHolder.et_password.setText("TEST_PASSWORD");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static field keeps a destroyed activity from staying reachable through it.
        mLoginActivity = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_clear:
                activityViewHolder.et_phone.setText("");//清空手机号输入框
                break;
            case R.id.bt_login:

                // Trimming makes whitespace-only input count as empty; for example "  " becomes ""
                // and shows the prompt instead of sending a request.
                final String phone = activityViewHolder.et_phone.getText().toString().trim();//获取手机号码

                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToastShort(getApplicationContext(), "请输入手机号码");
                    return;
                }

                final String password = activityViewHolder.et_password.getText().toString().trim();//获取密码
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToastShort(getApplicationContext(), "请输入密码");
                    return;
                }

                // Built only after both checks pass, so the server never receives an empty phone
                // number or password.
                PhoneLoginApiRequest phoneLoginApiRequest = new PhoneLoginApiRequest();
                phoneLoginApiRequest.setPassword(password);
                phoneLoginApiRequest.setPhoneNum(phone);

                // The progress dialog opens when the request starts and is closed by either the
                // success or the failure hook; handleResult then decides on the outcome.
                phoneLoginApiRequest.request(new ApiResponse<PhoneLoginApiRequest.Result>(getApplicationContext()) {

                    @Override
                    protected void onRequestStart() {
                        MyProgressDialog.showDialog(LoginActivity.this);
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
                    public void handleResult(PhoneLoginApiRequest.Result result) {

                        if (result.isSuccess()) {

                            // App.globalUserInfo must be filled before loginEasemob runs, because
                            // the chat login reads the user id from it.
                            BeanUtil.copyProperties(result.userInfo, App.globalUserInfo);

                            /**持久化存储*/
                            CommonUtil.spPutString(LoginActivity.this.getApplicationContext(), "userInfo", JsonUtil.toJson(App.globalUserInfo));

                            // Passing true ends any existing chat session first, so the new login
                            // does not run on top of a previous user's session.
                            loginEasemob(true);//登录环信
                        } else {
                            // On a failed result the server's message is shown, and the user stays
                            // on this screen to retry.
                            ToastUtil.showToastShort(LoginActivity.this.getApplicationContext(), result.getMessage());
                        }
                    }
                });
                break;
            case R.id.bt_show_pwd://显示密码按钮
                if (isShowPwd) {//此时按钮为显示密码
                    activityViewHolder.bt_show_pwd.setSelected(false);//切换密码按钮为隐藏
                    // Switching the transformation method resets the cursor, which is why both
                    // branches move it to the end afterwards.
                    activityViewHolder.et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
                    isShowPwd = false;
                    activityViewHolder.et_password.setSelection(activityViewHolder.et_password.getText().length());//设置光标居后
                } else {//此时按钮为隐藏密码
                    activityViewHolder.bt_show_pwd.setSelected(true);//切换密码按钮为显示
                    activityViewHolder.et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
                    isShowPwd = true;
                    activityViewHolder.et_password.setSelection(activityViewHolder.et_password.getText().length());//设置光标居后
                }
                break;
            case R.id.tv_register:
                Register1Activity.open(this);
                break;
        }
    }

    /**
     * Called with true, it logs out through EaseHelper and calls itself again with false from both
     * onSuccess and onError, so the chat login runs whether or not the logout succeeded. Called
     * with false, it logs in to EMClient with the global user id.
     */
    void loginEasemob(boolean logoutFirst) {

        if (logoutFirst) {
            EaseHelper.getInstance().logout(false, new EMCallBack() {

                @Override
                public void onSuccess() {
                    loginEasemob(false);//登出后登录
                }

                @Override
                public void onError(int code, String error) {
                    loginEasemob(false);//登出后登录
                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
        } else {

            //登陆环信
            EMClient.getInstance().login(App.globalUserInfo.getUserId(), "EASEMOB_PASSWORD", new EMCallBack() {
                @Override
                public void onSuccess() {

                    // The result handling is posted with runOnUiThread because it touches the
                    // dialog, shows a toast and starts an activity.
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyProgressDialog.closeDialog();
                            ToastUtil.showToastShort(getApplicationContext(), "登录成功");
                            MainActivity.open(LoginActivity.this);
                            // Finishing removes the login screen from the back stack, so pressing
                            // back in MainActivity does not return here.
                            finish();
                        }
                    });
                }

                @Override
                public void onError(int code, final String error) {
                    // On error the user sees a generic failure toast while the SDK's error text
                    // goes only to the log, and the screen stays open for another try.
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyProgressDialog.closeDialog();
                            ToastUtil.showToastShort(getApplicationContext(), "登录失败");
                            LogUtil.e(error);
                        }
                    });
                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
        }
    }
}
