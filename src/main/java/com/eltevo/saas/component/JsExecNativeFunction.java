/*
 * Static helpers that carry out native actions for web pages: picking files, showing the
 * gesture-lock and fingerprint screens over a blurred backdrop, opening the QR scanner, and
 * changing the title bar. Methods that start screens call startActivityForResult or its wrapper on
 * the passed activity, so results come back to that activity's onActivityResult under the request
 * codes given here. Title-bar methods only forward their arguments to TitleActivity, which holds
 * the toolbar state. The class keeps no state of its own.
 */
package com.eltevo.saas.component;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.eltevo.saas.ScanQrPackage.saascamera.activity.CaptureActivity;
import com.eltevo.saas.activity.BaseActivity;
import com.eltevo.saas.activity.FingerPrintActivity;
import com.eltevo.saas.activity.NineLockActivity;
import com.eltevo.saas.activity.TitleActivity;
import com.eltevo.saas.activity.ViewLocalDataActivity;
import com.eltevo.saas.activity.WebActivity;
import com.eltevo.saas.context.SaasConstants;
import com.eltevo.saas.utiletool.blur.BlurBehind;
import com.eltevo.saas.utiletool.blur.OnBlurCompleteListener;
import com.eltevo.saas.view.SaasWebView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 用来H5执行原生方法的类
 */
public class JsExecNativeFunction{
    //选择文件
    public static void chooseFiles(BaseActivity activity,int fileNum){
        // The result returns to the activity under GET_FILES_REQUEST, and fileNum is passed through
        // unchanged. The activity's onActivityResult must match these codes.
        Intent intent = new Intent(activity, ViewLocalDataActivity.class);
        intent.putExtra("fileNum", fileNum);
        activity.startActivityForResult(intent, WebActivity.GET_FILES_REQUEST);
    }
    //调用九宫格手势参数
    public static void showNineLockView(BaseActivity activity){
        // The lock screen starts only inside BlurBehind's completion callback, so nothing opens
        // until the blur reports completion.
        BlurBehind.getInstance().execute(activity, new OnBlurCompleteListener() {
            @Override
            public void onBlurComplete() {
                Intent intent = new Intent(activity, NineLockActivity.class);
                intent.putExtra("NEED_DISPLAY", true);
                // The extras open the lock screen in display-and-setting mode rather than in
                // verification mode.
                intent.putExtra("COME_IN_MODE", NineLockActivity.SETTING_MODE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The result returns under request code 888, and the caller's onActivityResult
                // must check that same number.
                activity.startActivityForResult(intent, 888);
            }
        });
    }
    //调用指纹认证
    public static void showPrintFingerLockView(BaseActivity activity){
        BlurBehind.getInstance().execute(activity, new OnBlurCompleteListener() {
            @Override
            public void onBlurComplete() {
                Intent intent = new Intent(activity, FingerPrintActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("mode", FingerPrintActivity.SETTING_MODE);
                // The result returns under request code 999.
                activity.startActivityForResult(intent, 999);
            }
        });
    }
    //设置页面标题
    public static void setTitle(TitleActivity titleActivity,String title){
        titleActivity.setTitleText(title);
    }
    //打开扫一扫页面
    @AfterPermissionGranted(SaasConstants.REQUEST_CAMERA_CODE)
    public static void getZxingDate(BaseActivity activity){
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // If any of the three permissions is missing, this only asks for them under
        // REQUEST_CAMERA_CODE and opens nothing; the scanner opens only on a call made when all
        // three are already held.
        if(!EasyPermissions.hasPermissions(activity,perms)){
            EasyPermissions.requestPermissions(activity, "当前需要开启相机权限", SaasConstants.REQUEST_CAMERA_CODE, perms);
        }else{
            Intent intent=new Intent(activity, CaptureActivity.class);
            // The scan result returns under QRCODE_REQUEST.
            activity.startActivityToNativeActivityForResult(intent, WebActivity.QRCODE_REQUEST);
        }
    }
    //原生修改导航栏方法
    //设置右上角导航
    public static void setRightToolBar(TitleActivity titleActivity,String iconID, String colorName, String position, String callbackid, Context context, SaasWebView wv){
        // The callback id, context and web view are passed through unchanged; TitleActivity
        // decides how a tap reaches the page.
        titleActivity.setRightText(iconID,colorName,position,callbackid,context,wv);
    }
    //移除右上角导航
    public static void delRightToolBar(TitleActivity titleActivity,String id){
        titleActivity.delRightText(id);
    }
    //激活或禁用右上角导航
    public static void disabledToolBar(TitleActivity titleActivity,String id, boolean status){
        // status is passed unchanged, so TitleActivity alone decides whether true enables or
        // disables the item.
        titleActivity.disableRightText(id,status);
    }
    // 添加自定义导航条文本
    public static void addTextToolbar(TitleActivity titleActivity,String id, String title, String callbackid, Context context, SaasWebView wv){
        titleActivity.addTextToolbar(id,title,callbackid,context,wv);
    }
    //修改导航栏文本
    public static void changeTextToolbar(TitleActivity titleActivity,String id,String newTitle){
        titleActivity.changeTextToolbar(id,newTitle);
    }
    // 删除全部自定义导航条文本
    public static void delAllTextToolbar(TitleActivity titleActivity){
        // Clears every custom text item in one call, while changeTextToolbar and delRightToolBar
        // act on a single id.
        titleActivity.delAllToolBarText();
    }
}
