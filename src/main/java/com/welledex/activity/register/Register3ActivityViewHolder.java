/*
 * Finds the registration form's views by id and sets Register3Activity as the click listener on
 * the back button, the avatar, the sex and birthday fields and the finish button, so all their
 * clicks go to the activity's onClick.
 */
package com.welledex.activity.register;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;

public class Register3ActivityViewHolder extends BaseViewHolder {

    public ImageView iv_back;
    public ImageView iv_add_head;
    public EditText et_nickname;
    public EditText et_sex;
    public EditText et_birthday;
    public Button bt_finish;
    Register3Activity activity;

    public Register3ActivityViewHolder(Register3Activity activity) {
        this.activity = activity;
        initView(activity);
    }

    /**
     * Returns the same layout that the activity sets in onCreate.
     */
    public static int getLayoutResID() {
        return R.layout.activity_register_3;
    }

    @Override
    protected void bindViews() {
        iv_back = findViewById(R.id.iv_back);
        iv_add_head = findViewById(R.id.iv_add_head);
        et_nickname = findViewById(R.id.et_nickname);
        et_sex = findViewById(R.id.et_sex);
        et_birthday = findViewById(R.id.et_birthday);
        bt_finish = findViewById(R.id.bt_finish);

        // Not focusable, so a tap opens the picker dialogs instead of the keyboard, and their text
        // is set only by code.
        et_sex.setFocusable(false);
        et_birthday.setFocusable(false);

        iv_back.setOnClickListener(activity);
        et_sex.setOnClickListener(activity);
        et_birthday.setOnClickListener(activity);
        iv_add_head.setOnClickListener(activity);
        bt_finish.setOnClickListener(activity);
    }
}
