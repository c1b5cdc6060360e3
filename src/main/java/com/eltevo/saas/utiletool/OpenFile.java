/*
 * Builds a view Intent for a local file. FileType supplies the MIME type and FileProvider a
 * content URI, and the receiving app is granted read access to it.
 */
package com.eltevo.saas.utiletool;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.eltevo.saas.context.AppContext;

import java.io.File;

/**
 * 生成打开本地文件的Intent：按FileType得到MIME类型，文件经RuijinProvider（包名.fileprovider）共享给查看的应用。
 */
public class OpenFile {

    public static Intent openFile(String filePath) {
        AppContext app = AppContext.getInstance();
        String type = new FileType(filePath).getApplicationType();
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths
        // configured for that authority.
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", new File(filePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "none".equals(type) ? "*/*" : type);
        return intent;
    }
}
