/*
 * Lists the user's uploaded photos in a grid and uploads a new one. Pressing upload first requests
 * storage and camera permission. Once granted, a single-choice image picker opens, and the chosen
 * file is sent through UploadPicApiRequest with type user_photo. After any upload response the
 * photo list is fetched again and the grid refreshes. Tapping a photo opens PicReaderActivity on
 * all URLs, starting at that index. startPhotoZoom launches a crop step that writes crop_image.jpg
 * in the external cache, and that same file is uploaded when the result returns under
 * REQUEST_PHOTO_ZOOM.
 */
package com.welledex.activity.photo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welledex.activity.BaseActivity;
import com.welledex.activity.picreader.PicReaderActivity;
import com.welledex.api.ApiResponse;
import com.welledex.api.request.UploadPicApiRequest;
import com.welledex.api.request.UserPhotoListApiRequest;
import com.welledex.feiqu.R;
import com.welledex.util.LogUtil;
import com.welledex.util.ToastUtil;
import com.welledex.view.MyProgressDialog;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * 照片列表与上传
 */
public class PhotoActivity extends BaseActivity {

    /**
     * Bound in onCreate; supplies the grid and the buttons whose clicks reach onClick.
     */
    PhotoActivityViewHolder activityViewHolder;

    private MyPhotoAdapter myPhotoAdapter;
    /**
     * URLs shown by MyPhotoAdapter; created once in onCreate and then cleared and refilled in
     * place by each list response, so the adapter and the grid click listener always see the same
     * instance.
     */
    private List<String> list;

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, PhotoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        activityViewHolder = new PhotoActivityViewHolder(this);
        myPhotoAdapter = new MyPhotoAdapter();
        list = new ArrayList<>();
        activityViewHolder.gv_photo.setAdapter(myPhotoAdapter);
        activityViewHolder.gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole URL list is copied into an array so the reader can page through every
                // photo; position is the tapped index, so tapping the third photo opens the reader
                // at index 2.
                String[] photoUrls = new String[list.size()];
                list.toArray(photoUrls);
                PicReaderActivity.open(PhotoActivity.this, photoUrls, position);
            }
        });

        requestUserPhotoListApi();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PHOTO_ZOOM:
                    //裁剪照片
                    if (resultCode == RESULT_OK) {
                        // This is the file startPhotoZoom created and passed to the crop activity
                        // as its output URI, so the two names must match.
                        File file = new File(getExternalCacheDir(), "crop_image.jpg");
                        requestUploadPicApi(file);
                    }
                    break;
                case REQUEST_CHOOSE_PICTURE:
                    // The picker returns its selected paths under the select_result extra; it runs
                    // in single mode, so only the first path is uploaded.
                    List<String> list = data.getStringArrayListExtra("select_result");
                    if (list == null || list.size() <= 0) {
                        ToastUtil.showToastShort(getApplicationContext(), "请选择图片");
                        return;
                    }
                    File file = new File(list.get(0));
                    requestUploadPicApi(file);
                    break;
            }
        }
    }

    /**
     * Output URI of the latest crop, pointing at crop_image.jpg in the external cache directory.
     */
    private Uri cropImageUri;

    /**
     * 图片裁剪
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri, int size) {
        // Any older crop file is deleted and an empty one is created so the crop activity writes
        // into a fresh file; an IOException is only printed, and the intent is still sent.
        File file = new File(getExternalCacheDir(), "crop_image.jpg");
        try {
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
        // 设置裁剪
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX , outputY : 裁剪图片宽高
        if (size < 300) {
            intent.putExtra("outputX", size);
            intent.putExtra("outputY", size);
        } else {
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
        }
        // With return-data false the cropped bitmap is not put in the result intent; the image is
        // read from the output URI instead.
        intent.putExtra("return-data", false);
        intent.putExtra("output", cropImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        // The result comes back to onActivityResult under REQUEST_PHOTO_ZOOM.
        startActivityForResult(intent, REQUEST_PHOTO_ZOOM);
    }

    private void requestUserPhotoListApi() {
        // Runs without a progress dialog, both on screen open and after each upload.
        new UserPhotoListApiRequest().request(new ApiResponse<UserPhotoListApiRequest.Result>(getApplicationContext()) {
            @Override
            public void handleResult(UserPhotoListApiRequest.Result result) {
                // Clearing and refilling keeps the same list instance that the adapter and the
                // grid click listener read.
                list.clear();
                for (String url : result.list) {
                    list.add(url);
                }
                myPhotoAdapter.notifyDataSetChanged();
            }
        });
    }

    private void requestUploadPicApi(File file) {
        UploadPicApiRequest apiRequest = new UploadPicApiRequest();
        apiRequest.setPicFile(file);
        apiRequest.setType("user_photo");
        // The dialog opened in onRequestStart is closed on both success and failure.
        apiRequest.request(new ApiResponse<UploadPicApiRequest.Result>(getApplicationContext()) {
            @Override
            protected void onRequestStart() {
                MyProgressDialog.showDialog(PhotoActivity.this);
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
            public void handleResult(UploadPicApiRequest.Result result) {
                // The list is reloaded whatever the result, so a newly uploaded photo appears in
                // the grid.
                requestUserPhotoListApi();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_upload:
                //上传图片
                requestCameraPermissions(REQUEST_CODE_CAMERA_PERMISSION);
                break;
        }
    }

    /**
     * The two picture codes are matched in onActivityResult, and the permission code is matched in
     * the permission callbacks.
     */
    private static final int REQUEST_PHOTO_ZOOM = 1000;
    private static final int REQUEST_CHOOSE_PICTURE = 1001;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 2000;

    /**
     * Opens the picker without its camera entry and in single-select mode; the selected paths come
     * back to onActivityResult under REQUEST_CHOOSE_PICTURE.
     */
    void choosePic() {
        MultiImageSelector.create(getApplicationContext())
                .showCamera(false) // 不显示相机
                .single() // 单选模式
                .start(this, REQUEST_CHOOSE_PICTURE);
    }

    /**
     * 动态申请摄像和存储
     */
    void requestCameraPermissions(int requestCode) {
        // 申请权限。
        AndPermission.with(this)
                .requestCode(requestCode)
                .permission(Permission.STORAGE, Permission.CAMERA)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        // 权限申请成功回调。
                        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
                            // Granted permissions are only logged before the picker opens.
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
                            ToastUtil.showToastShort(PhotoActivity.this, "您没有打开相机的权限");
                        }

                        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                        if (AndPermission.hasAlwaysDeniedPermission(PhotoActivity.this, deniedPermissions)) {
                            // 用默认的提示语。
                            AndPermission.defaultSettingDialog(PhotoActivity.this, 12288)
                                    .setTitle("权限申请失败")
                                    .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                                    .setPositiveButton("好，去设置")
                                    .show();
                        }
                    }
                })
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // Shown when a rationale is needed: the positive button resumes the
                        // permission request, and the negative one closes the dialog and cancels
                        // the request.
                        AlertDialog.newBuilder(PhotoActivity.this)
                                .setTitle("提示")
                                .setMessage("我们需要的一些必要权限被禁止，请授权给我们。")
                                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        rationale.resume();
                                    }
                                })
                                .setNegativeButton("就不", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        rationale.cancel();
                                    }
                                }).show();
                    }
                }).start();
    }

    /**
     * Grid adapter over list; item ids are simply the positions.
     */
    private class MyPhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled cells are reused as they are; the image view is looked up again on each
                // bind, with no holder.
                convertView = View.inflate(PhotoActivity.this, R.layout.item_my_photo, null);
            }

            //获取当前条目要显示的对象
            String url = list.get(position);

            //绑定数据显示
            ImageView iv_image = convertView.findViewById(R.id.iv_image);
            // Glide.with(PhotoActivity.this) ties the load to this activity's lifecycle.
            Glide.with(PhotoActivity.this).load(url).into(iv_image);

            return convertView;
        }
    }
}
