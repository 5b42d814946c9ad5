/*
 * Lets the signed-in user edit their own profile: head image, nickname, sex and birthday. On
 * creation it fetches the current profile and fills the view holder. Each tap in onClick opens a
 * chooser, picker or input dialog, and one of the requestUpdate methods sends the result to the
 * server; every update callback then re-runs requestMyUserInfo to refresh both the screen and
 * App.globalUserInfo. The head image takes a longer path: image selector, then system crop into a
 * fixed cache file, then onActivityResult uploads that file, with cropImageUri and headFile
 * carrying it between the steps.
 */
package com.welledex.activity.useredit;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.welledex.App;
import com.welledex.activity.BaseActivity;
import com.welledex.api.ApiResponse;
import com.welledex.api.BaseResult;
import com.welledex.api.request.MyUserInfoApiRequest;
import com.welledex.api.request.UpdateBirthdayApiRequest;
import com.welledex.api.request.UpdateHeadApiRequest;
import com.welledex.api.request.UpdateNicknameApiRequest;
import com.welledex.api.request.UpdateSexApiRequest;
import com.welledex.feiqu.R;
import com.welledex.util.AppUtil;
import com.welledex.util.BitmapUtils;
import com.welledex.util.CommonUtil;
import com.welledex.util.LogUtil;
import com.welledex.util.ToastUtil;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

public class UserEditActivity extends BaseActivity {
    /**
     * Tags the permission request so the callbacks below act only on their own request.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 2000;
    /**
     * Request codes that onActivityResult switches on: 1001 for the image selector, 1000 for the
     * crop step.
     */
    private static final int REQUEST_CHOOSE_PICTURE = 1001;
    private static final int REQUEST_PHOTO_ZOOM = 1000;

    UserEditActivityViewHolder activityViewHolder;
    private Uri cropImageUri;
    /**
     * The cropped image to upload; assigned when the crop result arrives and read by
     * requestUpdateHead.
     */
    private File headFile;

    /**
     * Starts this screen from any activity; no extras are passed, since the profile is fetched on
     * creation.
     */
    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, UserEditActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);
        activityViewHolder = new UserEditActivityViewHolder(this);
        // Fills the fields with the server's current profile.
        requestMyUserInfo();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from either request are ignored, so a crop the user backs
        // out of leaves the head unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PHOTO_ZOOM:
                if (resultCode == RESULT_OK) {
                    // Same path that startPhotoZoom prepared; the crop activity wrote its output
                    // there, so the file is rebuilt from the path rather than read from the result
                    // intent.
                    headFile = new File(getExternalCacheDir(), "crop_image.jpg");
                    requestUpdateHead();
                }
                break;
            case REQUEST_CHOOSE_PICTURE:
                // The selector returns the chosen paths under "select_result"; with single()
                // selection only the first entry matters.
                List<String> pathList = data.getStringArrayListExtra("select_result");
                if (pathList != null && pathList.size() > 0) {
                    File file = new File(pathList.get(0));
                    Uri contentUri=null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        contentUri = FileProvider.getUriForFile(UserEditActivity.this,"com.welledex.feiqu",file);
                    } else {
                        contentUri = Uri.fromFile(file);
                    }
                    if (contentUri != null) {
                        // BitmapUtils.getImageWidthHeightMin of the chosen path becomes the
                        // requested crop size, which startPhotoZoom caps at 300.
                        startPhotoZoom(contentUri, BitmapUtils.getImageWidthHeightMin(pathList.get(0)));
                    }
                } else {
                    // An empty or missing result asks the user to pick an image.
                    ToastUtil.showToastShort(getApplicationContext(), "请选择图片");
                }
                break;
        }
    }


    /**
     * Prepares an empty crop_image.jpg in the external cache and asks the system crop activity to
     * write a square crop of uri into it; the result returns to onActivityResult as
     * REQUEST_PHOTO_ZOOM.
     */
    public void startPhotoZoom(Uri uri, int size) {
        File file = new File(getExternalCacheDir(), "crop_image.jpg");
        try {
            // Any earlier crop is deleted so the new output starts from an empty file; an
            // IOException is only printed, and the crop is still launched.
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
        // Read and write grants let the crop app open a content URI from FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // A 1:1 aspect ratio makes the head image square.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // The output side is the smaller of size and 300: size 200 gives 200x200, size 1080 gives
        // 300x300.
        if (size < 300) {
            intent.putExtra("outputX", size);
            intent.putExtra("outputY", size);
        } else {
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
        }
        // The image comes back through the EXTRA_OUTPUT file instead of as a bitmap in the result
        // intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_PHOTO_ZOOM);
    }

    void choosePic() {
        // Single image, no camera tile; the paths come back to onActivityResult under
        // REQUEST_CHOOSE_PICTURE.
        MultiImageSelector.create(getApplicationContext())
                .showCamera(false)
                .single()
                .start(this, REQUEST_CHOOSE_PICTURE);
    }

    /**
     * Asks for storage and camera permissions through AndPermission. Only when requestCode is
     * REQUEST_CODE_CAMERA_PERMISSION does it open the image selector on success or show a toast on
     * failure.
     */
    void requestCameraPermissions(int requestCode) {
        AndPermission.with(this).requestCode(requestCode).permission(Permission.STORAGE, Permission.CAMERA).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
                    for (String permission : grantPermissions) {
                        LogUtil.w(permission);
                    }
                    choosePic();
                }
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
                    ToastUtil.showToastShort(UserEditActivity.this, "您没有打开相机的权限");
                }
                // Permissions denied with "don't ask again" can only be granted in system
                // settings, so a dialog offers to open them; this check runs for any request code.
                if (AndPermission.hasAlwaysDeniedPermission(UserEditActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(UserEditActivity.this, 12288)
                            .setTitle("权限申请失败")
                            .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                            .setPositiveButton("好，去设置")
                            .show();
                }
            }
        }).rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                // Shown after an earlier denial; resume retries the request and cancel abandons
                // it.
                AlertDialog.newBuilder(UserEditActivity.this)
                        .setTitle("提示")
                        .setMessage("我们需要的一些必要权限被禁止，请授权给我们。")
                        .setPositiveButton("好的", (dialog, which) -> rationale.resume())
                        .setNegativeButton("就不", (dialog, which) -> {
                            dialog.cancel();
                            rationale.cancel();
                        }).show();
            }
        }).start();
    }


    /**
     * Fetches the current user's profile. On success it copies nickname and head into
     * App.globalUserInfo and fills the nickname, sex, birthday and head views; a failed result
     * changes nothing here.
     */
    private void requestMyUserInfo() {
        MyUserInfoApiRequest myUserInfoApiRequest = new MyUserInfoApiRequest();
        ApiResponse<MyUserInfoApiRequest.Result> apiResponse = new ApiResponse<MyUserInfoApiRequest.Result>(getApplicationContext()) {
            @Override
            public void handleResult(MyUserInfoApiRequest.Result result) {
                if (result.isSuccess()) {
                    App.globalUserInfo.setNickname(result.userInfo.getNickname());
                    App.globalUserInfo.setHead(result.userInfo.getHead());
                    activityViewHolder.tv_nickname.setText(result.userInfo.getNickname());
                    // Sex is stored as a code: "1" shows 男, and any other value, null included,
                    // shows 女; requestUpdateSex applies the reverse mapping.
                    if ("1".equals(result.userInfo.getSex())) {
                        activityViewHolder.tv_sex.setText("男");
                    } else {
                        activityViewHolder.tv_sex.setText("女");
                    }
                    activityViewHolder.tv_birthday.setText(result.userInfo.getBirthday());
                    // Loading through the application context keeps the request from being tied to
                    // this activity's lifecycle.
                    Glide.with(UserEditActivity.this.getApplicationContext()).load(result.userInfo.getHead()).into(activityViewHolder.iv_head);
                }
            }
        };
        myUserInfoApiRequest.request(apiResponse);
    }


    /**
     * Uploads headFile, which must already point at the cropped image. The profile is refreshed
     * whatever the result reports, unlike the other updates, which refresh only on success.
     */
    private void requestUpdateHead() {
        UpdateHeadApiRequest updateHeadApiRequest = new UpdateHeadApiRequest();
        updateHeadApiRequest.setHeadFile(headFile);
        ApiResponse<BaseResult> apiResponse = new ApiResponse<BaseResult>(getApplicationContext()) {
            @Override
            public void handleResult(BaseResult result) {
                requestMyUserInfo();
            }
        };
        updateHeadApiRequest.request(apiResponse);
    }


    private void requestUpdateNickname(String nickname) {
        UpdateNicknameApiRequest updateNicknameApiRequest = new UpdateNicknameApiRequest();
        updateNicknameApiRequest.setNickname(nickname);
        ApiResponse<UpdateNicknameApiRequest.Result> apiResponse = new ApiResponse<UpdateNicknameApiRequest.Result>(getApplicationContext()) {
            @Override
            public void handleResult(UpdateNicknameApiRequest.Result result) {
                if (result.isSuccess()) {
                    requestMyUserInfo();
                }
            }
        };
        updateNicknameApiRequest.request(apiResponse);
    }


    /**
     * Maps the label chosen in the dialog to the server code: 男 becomes "1", anything else "0".
     */
    private void requestUpdateSex(String sex) {
        UpdateSexApiRequest updateSexApiRequest = new UpdateSexApiRequest();

        if ("男".equals(sex)) {
            updateSexApiRequest.setSex("1");
        } else {
            updateSexApiRequest.setSex("0");
        }

        ApiResponse<UpdateSexApiRequest.Result> apiResponse = new ApiResponse<UpdateSexApiRequest.Result>(getApplicationContext()) {
            @Override
            public void handleResult(UpdateSexApiRequest.Result result) {
                if (result.isSuccess()) {
                    requestMyUserInfo();
                }
            }
        };
        updateSexApiRequest.request(apiResponse);
    }


    /**
     * Sends the date together with the age and star sign that onClick derives from it; on success
     * the profile refresh shows the new birthday.
     */
    private void requestUpdateBirthday(String age, String constellation, String birthday) {
        UpdateBirthdayApiRequest updateBirthdayApiRequest = new UpdateBirthdayApiRequest();
        updateBirthdayApiRequest.setAge(age);
        updateBirthdayApiRequest.setBirthday(birthday);
        updateBirthdayApiRequest.setConstellation(constellation);

        ApiResponse<UpdateBirthdayApiRequest.Result> apiResponse = new ApiResponse<UpdateBirthdayApiRequest.Result>(getApplicationContext()) {
            @Override
            public void handleResult(UpdateBirthdayApiRequest.Result result) {
                if (result.isSuccess()) {
                    requestMyUserInfo();
                }
            }
        };
        updateBirthdayApiRequest.request(apiResponse);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_sex:
                final String[] items = new String[]{"男", "女"};
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                // which is the index of the tapped row in items, so the label is sent on, not the
                // index.
                builder.setItems(items, (dialog, which) -> {
                    String sex = items[which];
                    requestUpdateSex(sex);
                });
                builder.show();
                break;
            case R.id.ll_birthday:
                Calendar calendar= Calendar.getInstance();
                // The picker starts at today's date; no date-set listener is given because the
                // positive button below reads the picker itself.
                final DatePickerDialog datePickerDialog=new DatePickerDialog(UserEditActivity.this, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setCancelable(true);
                datePickerDialog.setCanceledOnTouchOutside(true);
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确认", (dialog, which) -> {
                    DatePicker datePicker = datePickerDialog.getDatePicker();
                    int year = datePicker.getYear();
                    // DatePicker months are zero-based, so March is read as 2 and stored as 3.
                    int month=datePicker.getMonth() + 1;
                    int dayOfMonth = datePicker.getDayOfMonth();
                    // The parts are not zero-padded: 7 March 1990 becomes "1990-3-7".
                    final String birthday = year + "-" + month + "-" + dayOfMonth;
                    String constellation= AppUtil.getStarSign(month, dayOfMonth);
                    // Age is computed from the same string parsed as yyyy-MM-dd and sent as text.
                    final String age = AppUtil.getAge(CommonUtil.str2Date(birthday,"yyyy-MM-dd"))+"";
                    requestUpdateBirthday(age,constellation,birthday);
                });
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (dialog, which) -> {
                });
                final DatePicker picker=datePickerDialog.getDatePicker();
                // Future dates cannot be picked.
                picker.setMaxDate(new Date().getTime());
                // 1900-01-01 00:00 (UTC+8)
                picker.setMinDate(-2209017600000L);
                datePickerDialog.show();
                break;
            case R.id.ll_head:
                // Opens the selector directly; the flow continues in onActivityResult.
                choosePic();
                break;
            case R.id.ll_nickname:
                showNicknameInputDialog();
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Asks for a new nickname, prefilled with the one shown; the request is sent only for
     * non-empty text.
     */
    private void showNicknameInputDialog() {
        final EditText editText = new EditText(this);
        editText.setText(activityViewHolder.tv_nickname.getText());
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("请输入昵称").setView(editText);
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("确定",
                        (dialog, which) -> {
                            String text = editText.getText().toString();
                            // TextUtils.isEmpty checks length only, so a nickname made of spaces
                            // still goes to the server.
                            if (TextUtils.isEmpty(text)) {
                                ToastUtil.showToastShort(getApplicationContext(), "请输入昵称");
                            } else {
                                requestUpdateNickname(text);
                            }
                        }).show();
    }
}
