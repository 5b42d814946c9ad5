/*
 * Finds the back and exit views in the settings layout and sends both clicks to
 * SetActivity.onClick, which switches on the view id to pick the action.
 */
package com.welledex.activity.set;

import android.widget.Button;
import android.widget.ImageView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;

public class SetActivityViewHolder extends BaseViewHolder {
	public ImageView iv_back;
	public Button bt_exit;

	public static int getLayoutResID() {
		return R.layout.activity_set;
	}

	SetActivity activity;

	public SetActivityViewHolder(SetActivity activity) {
		this.activity = activity;
		initView(activity);
	}

	@Override
	protected void bindViews() {
		iv_back = findViewById(R.id.iv_back);
		bt_exit = findViewById(R.id.bt_exit);

		iv_back.setOnClickListener(this.activity);
		bt_exit.setOnClickListener(this.activity);
	}
}
