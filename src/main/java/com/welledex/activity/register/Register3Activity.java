/*
 * Final registration step: collects a cropped avatar, nickname, sex and birthday, then submits
 * them together with the phone and password passed in from the previous screen. Tapping the avatar
 * asks for storage and camera permissions and then opens a single-image picker. The picked image
 * goes to the system crop activity, which writes a fixed cache file that becomes headFile. The
 * finish button checks the fields in a fixed order before sending the request. On success the user
 * info is copied into the global object and saved, and loginEasemob(true) clears any old chat
 * session, logs in and opens the main screen.
 */
package com.welledex.activity.register;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import com.welledex.App;
import com.welledex.EaseHelper;
import com.welledex.activity.BaseActivity;
import com.welledex.activity.login.LoginActivity;
import com.welledex.activity.main.MainActivity;
import com.welledex.api.ApiResponse;
import com.welledex.api.request.RegisterApiRequest;
import com.welledex.feiqu.R;
import com.welledex.util.AppUtil;
import com.welledex.util.BeanUtil;
import com.welledex.util.BitmapUtils;
import com.welledex.util.CommonUtil;
import com.welledex.util.JsonUtil;
import com.welledex.util.LogUtil;
import com.welledex.util.ToastUtil;
import com.welledex.view.MyProgressDialog;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

public class Register3Activity extends BaseActivity {
    private Register3ActivityViewHolder activityViewHolder;
    /**
     * Label picked in the sex dialog, later mapped to "1" or "0"; it stays null until picked, and
     * a null value blocks submission.
     */
    private String sex;
    /**
     * Built as year-month-day without zero padding, e.g. "1995-3-7"; starSign is derived from the
     * same month and day in the same click.
     */
    private String birthday;
    private String starSign;
    /**
     * Set only after a successful crop, to the same cache file the crop wrote; the finish button
     * also rejects it when that file is empty.
     */
    private File headFile;

    /**
     * Created in startPhotoZoom and read back when the crop result arrives, so it must be set
     * before the crop is launched.
     */
    private Uri cropImageUri;
    /**
     * The codes keep picker, crop and permission results apart; the permission code is checked
     * inside the permission callbacks, not in onActivityResult.
     */
    private static final int REQUEST_PHOTO_ZOOM = 1000;
    private static final int REQUEST_CHOOSE_PICTURE = 1001;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 2000;

    /**
     * Read from the launching intent's extras and passed to the request unchanged; they are null
     * if the extras are absent.
     */
    private String phone, password;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_3);
        this.phone = getIntent().getStringExtra("phone");
        this.password = getIntent().getStringExtra("password");
        activityViewHolder = new Register3ActivityViewHolder(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code, so a cancelled crop keeps the
        // previous avatar and headFile.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CHOOSE_PICTURE:
                // The picker runs in single mode, so only the first returned path is used.
                List<String> paths = data.getStringArrayListExtra("select_result");
                if (paths != null && paths.size() > 0) {
                    Uri uri;
                    File file = new File(paths.get(0));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(this, "com.welledex.feiqu", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    if (uri != null) {
                        // The value from BitmapUtils is only a bound: startPhotoZoom caps the crop
                        // output at 300 pixels.
                        startPhotoZoom(uri, BitmapUtils.getImageWidthHeightMin(paths.get(0)));
                    }
                } else {
                    ToastUtil.showToastShort(getApplicationContext(), "请选择图片");
                }
                break;

            case REQUEST_PHOTO_ZOOM:
                if (resultCode == RESULT_OK) {
                    // try-with-resources closes the stream; the decoded bitmap only previews the
                    // avatar, while the upload uses the file itself through headFile.
                    try (InputStream cropped = getContentResolver().openInputStream(cropImageUri)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(cropped);
                        activityViewHolder.iv_add_head.setImageBitmap(bitmap);
                        headFile = new File(getExternalCacheDir(), "crop_image.jpg");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Launches the system crop activity on the given image with a square 1:1 frame and writes the
     * JPEG result to a fixed cache file whose URI is kept in cropImageUri.
     */
    public void startPhotoZoom(Uri uri, int size) {
        File file = new File(getExternalCacheDir(), "crop_image.jpg");
        try {
            // Deleting and recreating the file gives the crop activity an empty target; if
            // creation fails the error is only logged and the crop is still launched.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        cropImageUri = Uri.fromFile(file);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // These grants let the crop app read the FileProvider URI built for Android N and later.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");// 可裁剪
        intent.putExtra("scale", true);
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        if (size < 300) {
            intent.putExtra("outputX", size);
            intent.putExtra("outputY", size);
        } else {
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
        }

        // With return-data false the image is not placed in the result intent; it is read back
        // from the EXTRA_OUTPUT file.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, REQUEST_PHOTO_ZOOM);
    }


    /**
     * With enforce true it logs out first and then calls itself with false whether the logout
     * succeeded or failed, so login runs once either way; login uses the global user id filled in
     * after registration.
     */
    void loginEasemob(boolean enforce) {
        if (enforce) {
            EaseHelper.getInstance().logout(false, new EMCallBack() {
                @Override
                public void onSuccess() {
                    loginEasemob(false);
                }

                @Override
                public void onError(int code, String error) {
                    loginEasemob(false);
                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
        } else {

            //登录
            EMClient.getInstance().login(App.globalUserInfo.getUserId(), "EASEMOB_PASSWORD", new EMCallBack() {
                @Override
                public void onSuccess() {
                    // The SDK callbacks are not assumed to run on the main thread, so all dialog,
                    // toast and navigation work is posted with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyProgressDialog.closeDialog();
                            ToastUtil.showToastShort(getApplicationContext(), "登录成功");
                            // Closes the login screen if it is still open, so Back from the main
                            // screen does not return to it.
                            if (LoginActivity.mLoginActivity != null) {
                                LoginActivity.mLoginActivity.finish();
                            }
                            MainActivity.open(Register3Activity.this);
                            Register3Activity.this.finish();
                        }
                    });
                }

                @Override
                public void onError(int code, final String error) {
                    runOnUiThread(new Runnable() {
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

    @Override
    public void onClick(View v) {
        // Clicks reach this method because the view holder sets the activity as the listener on
        // each form view.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add_head:
                requestCameraPermissions(REQUEST_CODE_CAMERA_PERMISSION);
                break;
            case R.id.et_sex:
                final String[] sexs = {"男", "女"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(sexs, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which is the index of the tapped item, so it maps straight into sexs.
                        sex = sexs[which];
                        activityViewHolder.et_sex.setText(sex);
                    }
                });
                builder.show();
                break;
            case R.id.et_birthday:
                Calendar myCalendar = Calendar.getInstance();
                // No date listener is passed; the date is read from the picker in the positive
                // button handler. The picker starts on today.
                final DatePickerDialog datePickerDialog = new DatePickerDialog(this, null,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)
                );
                //点击窗口之外的地区 关闭时间键盘
                datePickerDialog.setCancelable(true);
                datePickerDialog.setCanceledOnTouchOutside(true);
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = datePickerDialog.getDatePicker();
                        int year = datePicker.getYear();
                        // DatePicker months count from zero, e.g. March gives 2, stored as 3.
                        int month = datePicker.getMonth() + 1;
                        int day = datePicker.getDayOfMonth();
                        birthday = year + "-" + month + "" + "-" + day;
                        starSign = AppUtil.getStarSign(month, day);
                        activityViewHolder.et_birthday.setText(birthday + "    " + starSign);
                    }
                });

                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                DatePicker datePicker = datePickerDialog.getDatePicker();
                // The maximum date of now keeps future birthdays out.
                datePicker.setMaxDate(new Date().getTime());
                // 1900-01-01 00:00 (UTC+8)
                datePicker.setMinDate(-2209017600000L);
                datePickerDialog.show();
                break;

            case R.id.bt_finish:
                // Checks run in order (avatar, nickname, sex, birthday), and only the first
                // failure shows a toast.
                if (headFile == null || headFile.length() == 0) {
                    ToastUtil.showToastShort(getApplicationContext(), "请添加头像");
                } else if (TextUtils.isEmpty(activityViewHolder.et_nickname.getText())) {
                    ToastUtil.showToastShort(getApplicationContext(), "请输入昵称");
                } else if (TextUtils.isEmpty(sex)) {
                    ToastUtil.showToastShort(getApplicationContext(), "请选择性别");
                } else if (TextUtils.isEmpty(birthday)) {
                    ToastUtil.showToastShort(getApplicationContext(), "请选择生日");
                } else {
                    RegisterApiRequest request = new RegisterApiRequest();
                    // The stored birthday string is parsed back with a yyyy-MM-dd pattern to
                    // compute the age sent with it.
                    request.setAge("" + AppUtil.getAge(CommonUtil.str2Date(birthday, "yyyy-MM-dd")));
                    request.setBirthday(birthday);
                    request.setConstellation(starSign);
                    request.setHeadFile(headFile);
                    request.setNickname(activityViewHolder.et_nickname.getText().toString());
                    request.setPassword(this.password);
                    request.setPhoneNum(this.phone);
                    // Any value other than the first option maps to "0".
                    if ("男".equals(sex)) {
                        request.setSex("1");
                    } else {
                        request.setSex("0");
                    }
                    request.request(new ApiResponse<RegisterApiRequest.Result>(getApplicationContext()) {
                        @Override
                        protected void onRequestStart() {
                            // The progress dialog opens when the request starts and closes on both
                            // the success and the failure paths below.
                            MyProgressDialog.showDialog(Register3Activity.this);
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
                        public void handleResult(RegisterApiRequest.Result result) {
                            // The progress dialog was already closed by onNetAndServerSuccess, so
                            // it is opened again here for the chat login and closed by the
                            // loginEasemob callbacks.
                            if (result.isSuccess()) {
                                BeanUtil.copyProperties(result.userInfo, App.globalUserInfo);
                                //SP 存储
                                CommonUtil.spPutString(getApplicationContext(), "userInfo", JsonUtil.toJson(App.globalUserInfo));

                                MyProgressDialog.showDialog(Register3Activity.this, "正在登录…");
                                //easemob login
                                loginEasemob(true);
                            } else {
                                ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                            }
                        }
                    });
                }
                break;
        }
    }


    /**
     * Single selection with the camera tile hidden, so the result list holds at most the one
     * picked path.
     */
    void choosePic() {
        MultiImageSelector.create(getApplicationContext())
                .showCamera(false)
                .single()
                .start(this, REQUEST_CHOOSE_PICTURE);
    }

    /**
     * Asks for storage and camera access; the picker opens only when the grant arrives under the
     * same request code.
     */
    void requestCameraPermissions(int requestCode) {
        AndPermission.with(this).requestCode(requestCode).permission(Permission.STORAGE, Permission.CAMERA).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                // 权限申请成功回调。

                // 这里的requestCode就是申请时设置的requestCode。
                // 和onActivityResult()的requestCode一样，用来区分多个不同的请求。
                if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
                    for (String permission : grantPermissions) {
                        LogUtil.w(permission);
                    }
                    choosePic();
                }
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                // 权限申请失败回调。
                if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
                    ToastUtil.showToastShort(Register3Activity.this, "您没有打开相机的权限");
                }

                // 是否有不再提示并拒绝的权限。
                if (AndPermission.hasAlwaysDeniedPermission(Register3Activity.this, deniedPermissions)) {
                    // 用AndPermission默认的提示语。
                    AndPermission.defaultSettingDialog(Register3Activity.this, 12288).setTitle("权限申请失败").setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！").setPositiveButton("好，去设置").show();
                }
            }
        }).rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                com.yanzhenjie.alertdialog.AlertDialog.newBuilder(Register3Activity.this).setTitle("提示").setMessage("我们需要的一些必要权限被禁止，请授权给我们。").setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.resume();
                    }
                }).setNegativeButton("就不", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        rationale.cancel();
                    }
                }).show();
            }
        }).start();
    }

}
