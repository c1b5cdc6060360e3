/*
 * Shows a signature dialog when the page calls the "main" action, saves the confirmed drawing as a
 * JPEG file, and returns that file's absolute path to the page. The confirm callback runs
 * saveBitmap, then asycSendData with the ServiceInfo of the original call, and cancels the dialog
 * only when the save succeeded. Files go under the app's external "Caches" folder when external
 * storage is mounted, otherwise under caches/pic in the internal files folder.
 */
package com.eltevo.saas.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.eltevo.saas.serviceModelFactory.AsyncServiceResult;
import com.eltevo.saas.view.Signature.OnGetConfirmPicture;
import com.eltevo.saas.view.Signature.WritingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 现在就是写一个签名确认框，当编写完成后，生成Bitmap后然后保存到本地，然后将本地地址返回给页面
 * 内部设计到了三个东西，一个是写的dialog，一个是生成的bitmap保存到本地，另外是将本地地址返回
 *
 */
public class WritePackage extends PackageBaseImpl{

    /**
     * Holds the dialog from the latest "main" call so that the confirm callback can cancel it.
     */
    public WritingDialog writingDialog;
    @Override
    public void exec(Context context, String actionName, String json, final ServiceInfo serviceModelInfo) {

        Log.i("jerryTest", "exec: "+actionName+"\n"+json);
        // Any other action name returns without doing anything.
        if(actionName.equals("main")){ //表示要弹出dialog
            writingDialog = new WritingDialog(context, new OnGetConfirmPicture() {
                @Override
                public void onGetConfirm(Bitmap bitmap) {
                    String path = saveBitmap(context, bitmap);
                    Log.i("jerryTest", "onGetConfirm: "+path);
                    // When the save fails the path is null, nothing is sent to the page and the
                    // dialog stays open.
                    if(path != null){
                        asycSendData(serviceModelInfo, path);
                        writingDialog.cancel();
                    }
                }
            });
            writingDialog.show();
        }



    }
    //****************************************背后一系列的操作 -- 现在需要保存bitmap的操作了******************************************************//

    //图片的命名
    private String generateFileName() {
        // A random UUID name gives each saved signature its own file instead of overwriting the
        // previous one.
        return UUID.randomUUID().toString();
    }

    public String saveBitmap(Context context, Bitmap bitmap){
        String savePath;
        //判断sdcard是否挂载
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            savePath = context.getExternalFilesDir("Caches").getPath();
        }
        else{
            savePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/caches/"
                    + "pic";
        }
        try{
            File file = new File(savePath, generateFileName() + ".jpg");
            // mkdirs creates the caches/pic or Caches folder the first time it is needed.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG setting; the finally block closes the stream
                // even when compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            return file.getAbsolutePath();
        }catch (IOException e){
            e.printStackTrace();
        }
        // Reached only after an IOException.
        return null;
    }


    public void asycSendData(ServiceInfo modelInfo, String filePath){
        AsyncServiceResult asyncServiceResult = new AsyncServiceResult();

        asyncServiceResult.setContext(modelInfo.getContext());
        asyncServiceResult.setWebView(modelInfo.getWebView());
        asyncServiceResult.setCallbackID(modelInfo.getCallbackID());
        asyncServiceResult.setData(filePath);

        // The no-argument execute passes true as keep_callback.
        asyncServiceResult.execute();
    }

}
