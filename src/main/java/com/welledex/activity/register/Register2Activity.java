/*
 * Runs the password step of registration for the phone number handed over by Register1Activity.
 * The user types a password, can toggle it between masked and plain text, and submits it. The
 * server then checks the password together with the phone number. On success both values are
 * passed to Register3Activity and this screen closes; otherwise the server's message is shown.
 */
package com.welledex.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.welledex.activity.BaseActivity;
import com.welledex.api.ApiResponse;
import com.welledex.api.request.ValidatePasswordApiRequest;
import com.welledex.feiqu.R;
import com.welledex.util.ToastUtil;

public class Register2Activity extends BaseActivity {

    Register2ActivityViewHolder activityViewHolder;

    String phone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Register2ActivityViewHolder.getLayoutResID());
        // Set by Register1Activity under the "phone" key and sent along with the password check.
        phone = getIntent().getStringExtra("phone");
        activityViewHolder = new Register2ActivityViewHolder(this);
    }

    /**
     * Tracks whether the password is shown as plain text; it starts masked and flips on each tap
     * of bt_show_pwd.
     */
    boolean isShowPwd = false;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {

            case R.id.iv_back:
                finish();
                break;

            case R.id.bt_show_pwd:
                // Keeps the button's selected state equal to isShowPwd in both branches.
                if (isShowPwd) {
                    activityViewHolder.bt_show_pwd.setSelected(false);
                    activityViewHolder.et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isShowPwd = false;
                    // Changing the transformation method resets the cursor, so it is moved back to
                    // the end of the text.
                    activityViewHolder.et_password.setSelection(activityViewHolder.et_password.getText().length());
                } else {
                    activityViewHolder.bt_show_pwd.setSelected(true);
                    activityViewHolder.et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isShowPwd = true;
                    activityViewHolder.et_password.setSelection(activityViewHolder.et_password.getText().length());
                }

                break;
            case R.id.bt_next:
                // Trimmed, so a password of only spaces counts as empty and leading or trailing
                // spaces are not sent.
                final String password = activityViewHolder.et_password.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToastShort(getApplicationContext(), "请输入密码");
                    return;
                }

                ValidatePasswordApiRequest validatePasswordApiRequest = new ValidatePasswordApiRequest();
                validatePasswordApiRequest.setPassword(password);
                validatePasswordApiRequest.setPhoneNum(phone);
                validatePasswordApiRequest.request(new ApiResponse<ValidatePasswordApiRequest.Result>(getApplicationContext()) {
                    @Override
                    public void handleResult(ValidatePasswordApiRequest.Result result) {
                        // A refused password keeps the user here with the server's message; an
                        // accepted one moves on.
                        if (result.isSuccess()) {
                            ToastUtil.showToastShort(getApplicationContext(), "成功");
                            Intent intent = new Intent(Register2Activity.this, Register3Activity.class);
                            intent.putExtra("phone", phone);
                            // Both values go to Register3Activity under the keys "phone" and
                            // "password".
                            intent.putExtra("password", password);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                        }
                    }
                });
                break;
        }
    }
}
