/*
 * Base for screens that open the gallery, the camera, QR scanning and a map, and hand the results
 * back through listeners set by setData and setMapAddressListener. onActivityResult first forwards
 * results to the GetActivityResultListner when one is set. Gallery and camera results are turned
 * into an intent holding picturePath and picSize. QR and location results are then handled
 * separately. The camera path runs openCamare, which requests permissions through EasyPermissions,
 * then takePhotograph, which keeps outputFile so the result can report it.
 */
package com.eltevo.saas.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.eltevo.saas.boadcastReceiver.NetBroadcastReceiver;
import com.eltevo.saas.boadcastReceiver.NetEvent;
import com.eltevo.saas.context.SaasConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class WebActivity extends TitleActivity implements EasyPermissions.PermissionCallbacks {

    public WebActivity() {

    }

    ///////////
    // 拍照输出文件
    ///////////
    File outputFile;
    ///////////////
    // 网络状态监听
    ///////////////
    protected NetEvent netEvent = null;

    ////////////
    // 常量
    ////////////
    public static final int TAKE_PHOTO_REQUEST_CODE = 1001;

    /**
     * GET_PICTURE_REQUEST and OPEN_CAMERA get their own handling in onActivityResult.
     * QRCODE_RESULT, by contrast, is matched against the result code, not the request code.
     */
    public static final int GET_PICTURE_REQUEST = 101; //获取相册图片
    public static final int OPEN_CAMERA = 102; //拍摄图片
    public static final int QRCODE_REQUEST = 103; //扫一扫请求，客户端到native
    public static final int QRCODE_RESULT = 104;  //扫一扫结果，native到客户端

    public static final int VOICE_REQUEST = 105; //发送语音请求
    public static final int VOICE_RESULT = 106; //返回语音结果
    public static final int GET_FILES_REQUEST = 107; //获取文件请求
    public static final int GET_FILES_RESULT = 108; //获取文件结果
    /**
     * Its result is used only when it comes back together with NewMapActivity.MAP_ADDRESS.
     */
    public static final int GET_LOCATION_ADDRESS = 109;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取网络状态
        netEvent = new NetEvent() {

            @Override
            public void onNetChange(int netState) {
                onNetChanges(netState);
            }
        };
        // Each network change is relayed to the subclass's onNetChanges. onDestroy removes this
        // same listener object, which is why it is kept in netEvent.
        NetBroadcastReceiver.addNetListener(netEvent);
    }

    @Override
    protected void onDestroy() {

        NetBroadcastReceiver.removeNetListener(netEvent);
        super.onDestroy();
    }

    /**
     * 拍照
     */
    public void takePhotograph() {
        // Photos go to a folder named after the app at the root of external storage. mkdir creates
        // only that last folder.
        File imgPath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + app.getAppName());
        if (!imgPath.exists()) {
            imgPath.mkdir();
        }
        // The file name is the capture time, with the month unpadded and hyphens as separators.
        // Two shots within the same second therefore get the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd HH-mm-ss");
        if (outputFile != null) {
            outputFile = null;
        }
        outputFile = new File(imgPath, sdf.format(new Date()) + ".jpeg");
        Log.e("TAG", "takePhotograph: " + getApplicationContext().getPackageName());
        // The camera app receives a content URI from the FileProvider whose authority is the
        // package name plus ".fileprovider". The write-permission flag lets that app write the
        // photo there.
        Uri fromFile = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", outputFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // The result arrives in onActivityResult under OPEN_CAMERA, where outputFile is read back.
        startActivityToNativeActivityForResult(intent, OPEN_CAMERA);
    }

    /**
     * 选取手机相册中的图片
     */
    public void getbitmap() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Results come back under GET_PICTURE_REQUEST, where the picked image's file path is
        // looked up.
        startActivityToNativeActivityForResult(intent, GET_PICTURE_REQUEST);
    }

    /**
     * 检查相机权限后拍照
     *
     */
    @AfterPermissionGranted(SaasConstants.REQUEST_CAMERA_CODE)
    public void openCamare() {
        // Its annotation makes EasyPermissions call this method again once every permission
        // requested under that code is granted. Only CAMERA is checked here, though three
        // permissions are requested.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            EasyPermissions.requestPermissions(this, "当前需要开启相机权限",
                    SaasConstants.REQUEST_CAMERA_CODE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            // With CAMERA granted, the camera is probed first. A busy or missing camera then shows
            // a toast instead of starting a capture.
            if (isCameraCanUse()) {

                takePhotograph();
            } else {
                Toast.makeText(this, "当前摄像头不可用", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a listener, gallery, camera and other results are dropped; only the QR and
        // location handling below still run.
        if (gerActivityResultListner != null) {
            if (requestCode == GET_PICTURE_REQUEST) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // The picked URI is resolved to a file path through the DATA column, and the
                    // size is 0 when that path is null. Only a non-empty path is forwarded.
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    long pictureSize = picturePath == null ? 0 : new File(picturePath).length();
                    Log.i("jerryTest", "onActivityResult: 获取照片的大小" + pictureSize);

                    if (picturePath != null && !picturePath.equals("")) {
                        Intent intent = new Intent();
                        intent.putExtra("picSize", pictureSize);
                        intent.putExtra("picturePath", picturePath);
                        gerActivityResultListner.getResultCode(GET_PICTURE_REQUEST, intent);
                    }
                } else {
                    Log.i("jerryTest", "onActivityResult: 取消了查看图片");
                }
            } else if (requestCode == OPEN_CAMERA) {
                // Nothing is forwarded when the camera was cancelled or the path was lost with the
                // process.
                if (resultCode == RESULT_OK && outputFile != null) {
                    Log.d("xlftest", "得到拍到的照片的路径=" + outputFile.getAbsolutePath());
                    long pictureSize = outputFile.length();
                    Intent intent = new Intent();
                    intent.putExtra("picSize", pictureSize);
                    intent.putExtra("picturePath", outputFile.getAbsolutePath());
                    gerActivityResultListner.getResultCode(OPEN_CAMERA, intent);
                }

            } else {
                Log.i("jerryTest", "onActivityResult: " + resultCode);
                // Other requests hand the listener their request code.
                gerActivityResultListner.getResultCode(requestCode, data);
            }
        }
        // Checked against the result code for any request and whether or not a listener is set. A
        // scan whose request already reached the listener above therefore also opens the page. The
        // scanned text goes to WebviewInfoActivity as its URL.
        if (resultCode == QRCODE_RESULT) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String scanResult = bundle.getString("QrResult");
                    Log.i("qrCode", "onActivityResult得到的数据: " + scanResult);
                    Log.i("jerryTest", "finish: " + data);
                    Intent intent = new Intent(this, WebviewInfoActivity.class);
                    intent.putExtra("INTENT_KEY_URL", scanResult);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                Log.i("jerryTest", "getResultCode: 是空的");
            }

        } else if (requestCode == GET_LOCATION_ADDRESS && resultCode == NewMapActivity.MAP_ADDRESS) {
            // Location results need GET_LOCATION_ADDRESS and MAP_ADDRESS and carry the text in
            // "address".
            String address = data.getStringExtra("address");
            Log.i("jerryTest", "onActivityResult: " + address);
            // Only one map listener is held, the one last passed to setMapAddressListener.
            getMapAddressListener.getAddress(address);
        }
    }

    /**
     * 判断当前摄像头是否可用
     *
     * @return
     */
    public static boolean isCameraCanUse() {
        // Opens the default camera and writes its own parameters back, and any exception marks the
        // camera unusable. The camera is released whenever it was opened, so the probe does not
        // hold it when capture starts.
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            // 调用 setParameters 确认摄像头确实可用
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        }
        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied. It also re-runs methods annotated with AfterPermissionGranted for
        // this code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // 处理用户拒绝权限后操作，例如 如果选择 不再提示，则打开弹出框进行确认
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // A permission denied for good can only be granted in system settings, and this dialog
            // leads there. Ordinary denials do nothing.
            new AppSettingsDialog.Builder(this).build().show();
        }
    }


    public interface getMapAddressListener {
        void getAddress(String address);
    }


    /**
     * 网络回调函数
     *
     * @param type 网络状态
     */
    public abstract void onNetChanges(int type);

    // 返回码回调
    public interface GetActivityResultListner {

        void getResultCode(int requestCode, Intent data);
    }

    ///////////////////////////
    // native 返回数据
    //////////////////////////
    private GetActivityResultListner gerActivityResultListner;
    public getMapAddressListener getMapAddressListener;

    /**
     * Only one result listener is kept, and each call replaces the previous one.
     */
    public void setData(GetActivityResultListner gerActivityResultListner) {

        this.gerActivityResultListner = gerActivityResultListner;
    }

    public void setMapAddressListener(getMapAddressListener getMapAddressListener) {

        this.getMapAddressListener = getMapAddressListener;
    }


}
