/*
 * Profile screen for the user whose id arrives in the "userId" extra. onCreate requests the
 * details from the server; the result is kept in mResult and drawn by initView, which also fills
 * the photo banner and sets the bottom button to chat or add-friend. The more menu leads to
 * deleting the friend or setting a remark name. Each of those requests shows a progress dialog
 * and, on success, patches mResult and the views in place instead of reloading. Viewing one's own
 * id hides both the bottom button and the more menu.
 */
package com.welledex.activity.userdetail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welledex.App;
import com.welledex.activity.BaseActivity;
import com.welledex.activity.chat.ChatActivity;
import com.welledex.activity.picreader.PicReaderActivity;
import com.welledex.api.ApiResponse;
import com.welledex.api.BaseResult;
import com.welledex.api.request.DeleteFriendApiRequest;
import com.welledex.api.request.FriendInviteApiRequest;
import com.welledex.api.request.SetCommentNicknameApiRequest;
import com.welledex.api.request.UserDetailApiRequest;
import com.welledex.feiqu.R;
import com.welledex.util.CommonUtil;
import com.welledex.util.DbOpenHelper;
import com.welledex.util.ToastUtil;
import com.welledex.view.MyDialogCallback;
import com.welledex.view.MyProgressDialog;
import com.welledex.view.UserDetailMoreDialog;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.HashMap;

public class UserDetailActivity extends BaseActivity {
	/**
	 * Recreated on each open and nulled on close, so at most one more-menu dialog exists and each
	 * one carries the latest callback.
	 */
	private UserDetailMoreDialog userDetailMoreDialog;
	UserDetailActivityViewHolder activityViewHolder;
	/**
	 * Last successful detail result; null until requestUserDetailApi succeeds, then edited in
	 * place by the delete and remark handlers.
	 */
	UserDetailApiRequest.Result mResult;
	String otherUserId;

	/**
	 * The id goes in the "userId" extra, which onCreate reads back into otherUserId.
	 */
	public static void open(Activity activity, String otherUserId) {
		Intent intent = new Intent(activity, UserDetailActivity.class);
		intent.putExtra("userId", otherUserId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);
		activityViewHolder = new UserDetailActivityViewHolder(this);

		otherUserId = getIntent().getStringExtra("userId");

		// Hidden before the details load, so one's own profile does not show the buttons while the
		// request is pending; initView repeats the check.
		if (TextUtils.equals(App.globalUserInfo.getUserId(), otherUserId)) {
			activityViewHolder.bt_operate.setVisibility(View.GONE);
			activityViewHolder.iv_more.setVisibility(View.GONE);
		}

		requestUserDetailApi();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Banner autoplay follows visibility: it starts here in onStart and stops in onStop.
		activityViewHolder.banner.startAutoPlay();
	}

	@Override
	public void onStop() {
		super.onStop();
		activityViewHolder.banner.stopAutoPlay();
	}

	@Override
	protected void onDestroy() {
		// The more-menu dialog is dismissed before the activity is torn down so it does not
		// outlive the window.
		closeUserDetailMoreDialog();
		super.onDestroy();
	}

	/**
	 * Fills each profile field from the result; empty city, job, sign or register date show the
	 * fallback text, e.g. an empty job renders as "职业：未填写".
	 */
	private void initView(UserDetailApiRequest.Result result) {
		// 头像
		Glide.with(this).load(result.head).into(activityViewHolder.iv_head);
		// 昵称
		activityViewHolder.tv_nickname.setText(result.nickname);
		// 性别 年龄
		if ("1".equals(result.sex)) {
			Drawable drawable = getResources().getDrawable(R.drawable.img_sex_small_man);
			// setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
			// minimum width and height.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			activityViewHolder.tv_sex_age.setCompoundDrawables(drawable, null, null, null);
			activityViewHolder.tv_sex_age.setBackgroundResource(R.drawable.shape_sex_man);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.img_sex_small_woman);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			activityViewHolder.tv_sex_age.setCompoundDrawables(drawable, null, null, null);
			activityViewHolder.tv_sex_age.setBackgroundResource(R.drawable.shape_sex_woman);
		}
		activityViewHolder.tv_sex_age.setText(result.age);
		// 距离 · 最后登录时间 · 星座
		activityViewHolder.tv_other_info.setText(String.format("%s · %s · %s",
				result.distance,
				result.lastLoginTime,
				result.constellation));
		// 账号
		activityViewHolder.tv_account_no.setText(String.format("昵称：%s",
				result.realNickname));
		// 向本地数据库写入或更新备注
		if (!TextUtils.equals(result.realNickname, result.nickname)) {
			// When the displayed nickname differs from realNickname, it is stored as the remark
			// for otherUserId; an equal pair leaves the local entry untouched.
			DbOpenHelper.getInstance(getApplicationContext()).addOrUpdateComment(otherUserId, result.nickname);
		}
		// 城市
		activityViewHolder.tv_city.setText(String.format("城市：%s",
				TextUtils.isEmpty(result.cityName) ? "未填写" : result.cityName));
		// 职业
		activityViewHolder.tv_job.setText(String.format("职业：%s",
				TextUtils.isEmpty(result.job) ? "未填写" : result.job));
		// 签名
		activityViewHolder.tv_sign.setText(String.format("签名：%s",
				TextUtils.isEmpty(result.sign) ? "未填写" : result.sign));
		// 注册日期
		activityViewHolder.tv_register_date.setText(String.format("注册日期：%s",
				TextUtils.isEmpty(result.registerDate) ? "未填写" : result.registerDate));
		// 底部右侧按钮
		if (TextUtils.equals(App.globalUserInfo.getUserId(), otherUserId)) {
			// For other users the button depends on isFriend; any value other than "1" or "0"
			// leaves the button text and click handling as the layout set them.
			activityViewHolder.bt_operate.setVisibility(View.GONE);
			activityViewHolder.iv_more.setVisibility(View.GONE);
		} else if ("1".equals(result.isFriend)) {
			activityViewHolder.bt_operate.setText("聊一聊");
			// Chat opens with the same "userId" extra key this screen uses.
			activityViewHolder.bt_operate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserDetailActivity.this, ChatActivity.class);
					intent.putExtra("userId", otherUserId);
					startActivity(intent);
				}
			});
		} else if ("0".equals(result.isFriend)) {
			activityViewHolder.bt_operate.setText("添加好友");
			// Tapping only sends an invite; the button keeps its add-friend text afterwards.
			activityViewHolder.bt_operate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestFriendInvite(otherUserId);
				}
			});
		}

		initBanner(result);
	}

	private void initBanner(UserDetailApiRequest.Result result) {
		// A null or empty photo list leaves the banner untouched, so it keeps whatever visibility
		// the layout gives it.
		if (result.photoList != null && result.photoList.size() > 0) {
			activityViewHolder.banner.setBannerStyle(1);
			activityViewHolder.banner.setBannerAnimation(Transformer.Default);
			activityViewHolder.banner.isAutoPlay(true);
			activityViewHolder.banner.setDelayTime(4000);
			activityViewHolder.banner.setIndicatorGravity(6);
			activityViewHolder.banner.setImageLoader(new ImageLoader() {
				@Override
				public void displayImage(Context context, Object path, ImageView imageView) {
					Glide.with(context).load(path).into(imageView);
				}
			});
			activityViewHolder.banner.setImages(result.photoList);
			// Copied into an array once, because PicReaderActivity.open takes an array and the
			// listener needs a final reference; the clicked position indexes into it.
			final String[] photoUrls = new String[result.photoList.size()];
			result.photoList.toArray(photoUrls);
			activityViewHolder.banner.setOnBannerListener(new OnBannerListener() {
				@Override
				public void OnBannerClick(int position) {
					PicReaderActivity.open(UserDetailActivity.this, photoUrls, position);
				}
			});
			// The banner is shown only once photos exist; start() applies the settings above.
			activityViewHolder.banner.setVisibility(View.VISIBLE);
			activityViewHolder.banner.start();
		}
	}

	/**
	 * Any open dialog is closed and nulled first, so the null check always passes and a fresh
	 * dialog is built around this callback.
	 */
	public void openUserDetailMoreDialog(MyDialogCallback callback) {
		closeUserDetailMoreDialog();
		if (userDetailMoreDialog == null) {
			userDetailMoreDialog = UserDetailMoreDialog.createDialog(this, callback);
		}
		userDetailMoreDialog.showDialog();
	}

	public void closeUserDetailMoreDialog() {
		if (userDetailMoreDialog != null) {
			userDetailMoreDialog.closeDialog();
			userDetailMoreDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_more:
				openUserDetailMoreDialog(new MyDialogCallback() {
					@Override
					public void callback(HashMap<String, String> map) {
						// The dialog reports the choice through the "action" key; any other value
						// is ignored and leaves the dialog open.
						String action = map.get("action");
						if ("cancel".equals(action)) {
							closeUserDetailMoreDialog();
						} else if ("delete_friend".equals(action)) {
							closeUserDetailMoreDialog();
							// Deletion is requested only after the user confirms in this second
							// dialog.
							CommonUtil.showNormalDialog(UserDetailActivity.this, "提示", "你是否确定删除好友?", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									requestDeleteFriendApi();
								}
							});
						} else if ("comment_nickname".equals(action)) {
							closeUserDetailMoreDialog();
							showCommentNicknameInputDialog();
						}
					}
				});
				break;
		}
	}

	private void showCommentNicknameInputDialog() {
		// Without loaded details there is no current name to prefill, so the input dialog is not
		// shown.
		if (mResult != null) {
			final EditText editText = new EditText(this);
			editText.setText(mResult.nickname);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请输入备注名").setView(editText);

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							final String commentNickname = editText.getText().toString();
							// An empty entry only shows a toast; the dialog still closes, since
							// AlertDialog buttons dismiss on click.
							if (TextUtils.isEmpty(commentNickname)) {
								ToastUtil.showToastShort(getApplicationContext(), "请输入名称");
							} else {
								requestSetCommentNicknameApi(commentNickname);
							}
						}
					}).show();
		}
	}

	//********************************************
	//**		请求服务器接口的方法
	//********************************************
	public void requestDeleteFriendApi() {
		// Ends the friendship with otherUserId on the server, with the progress dialog open for
		// the length of the request.
		DeleteFriendApiRequest apiRequest = new DeleteFriendApiRequest();
		apiRequest.setOtherUserId(otherUserId);
		apiRequest.request(new ApiResponse<DeleteFriendApiRequest.Result>(getApplicationContext()) {
			@Override
			protected void onRequestStart() {
				MyProgressDialog.showDialog(UserDetailActivity.this);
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
			public void handleResult(DeleteFriendApiRequest.Result result) {
				if (result.isSuccess()) {
					// After a successful delete, the local state and button switch to the
					// add-friend flow without reloading the details. The details may not have
					// loaded yet.
					if (mResult != null) {
						mResult.isFriend = "0";
					}
					activityViewHolder.bt_operate.setText("添加好友");
					activityViewHolder.bt_operate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							requestFriendInvite(otherUserId);
						}
					});
				} else {
					ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
				}
			}
		});
	}

	/**
	 * Unlike the other requests here, it does not override onRequestStart, so this class opens no
	 * progress dialog for it.
	 */
	public void requestUserDetailApi() {
		UserDetailApiRequest apiRequest = new UserDetailApiRequest();
		apiRequest.setUserId(otherUserId);
		apiRequest.request(new ApiResponse<UserDetailApiRequest.Result>(getApplicationContext()) {
			@Override
			public void handleResult(UserDetailApiRequest.Result result) {
				if (result.isSuccess()) {
					// Stored before initView so the later remark and delete handlers can edit the
					// same object.
					mResult = result;
					initView(result);
				} else {
					ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
				}
			}
		});
	}

	/**
	 * On success the new remark becomes mResult.nickname, the title text and the local database
	 * entry, keeping the three in step without a reload.
	 */
	public void requestSetCommentNicknameApi(final String commentNickname) {
		SetCommentNicknameApiRequest apiRequest = new SetCommentNicknameApiRequest();
		apiRequest.setUserId(otherUserId);
		apiRequest.setCommentNickname(commentNickname);
		apiRequest.request(new ApiResponse<BaseResult>(getApplicationContext()) {
			@Override
			protected void onRequestStart() {
				MyProgressDialog.showDialog(UserDetailActivity.this);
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
			public void handleResult(BaseResult result) {
				if (result.isSuccess()) {
					mResult.nickname = commentNickname;
					activityViewHolder.tv_nickname.setText(mResult.nickname);
					// 向本地数据库写入或更新备注
					DbOpenHelper.getInstance(getApplicationContext()).addOrUpdateComment(otherUserId, mResult.nickname);
				} else {
					ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
				}
			}
		});
	}

	/**
	 * Sends a friend invite; success and failure both show the server's message, and the button
	 * state is not changed.
	 */
	public void requestFriendInvite(String userId) {
		FriendInviteApiRequest apiRequest = new FriendInviteApiRequest();
		apiRequest.setOtherUserId(userId);
		apiRequest.request(new ApiResponse<FriendInviteApiRequest.Result>(getApplicationContext()) {
			@Override
			protected void onRequestStart() {
				MyProgressDialog.showDialog(UserDetailActivity.this);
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
			public void handleResult(FriendInviteApiRequest.Result result) {
				if (result.isSuccess()) {
					ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
				} else {
					ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
				}
			}
		});
	}

}
