/*
 * Takes the text after the last dot of a file name or URL and matches it, ignoring case, to an
 * icon resource and a MIME type for opening the file. Unknown extensions get the generic file icon
 * and the type "none"; rar gets its own icon but also keeps "none".
 */
package com.eltevo.saas.utiletool;

import com.eltevo.saas.R;

import java.io.Serializable;

/**
 * 得到不同类型的文件使用的图标
 */
public class FileType implements Serializable {
    private String applicationType = "none";
    private String type;
    private int icoResId = 0;

    /**
     * Returns true if the extension equals any of the given names, ignoring case.
     */
    private boolean checkType(final String... strings) {
        for (String t : strings) {
            if (type.equalsIgnoreCase(t)) {
                return true;
            }
        }
        return false;
    }

    public FileType(final String fileUrl) {
        // The dot is escaped because split takes a regex. A trailing dot gives no extension,
        // because split drops trailing empty strings: "a." becomes ["a"].
        String[] strings = fileUrl.split("\\.");
        if (strings.length >= 2) {
            type = strings[strings.length - 1];
        } else {
            type = "none";
        }
        if (checkType("txt")) {
            icoResId = R.mipmap.file_text;
            applicationType = "text/plain";
        } else if (checkType("doc", "docx")) {
            icoResId = R.mipmap.file_docx;
            applicationType = "application/msword";
        } else if (checkType("ppt")) {
            icoResId = R.mipmap.file_pptx;
            applicationType = "application/vnd.ms-powerpoint";
        } else if (checkType("xls", "xlsx")) {
            icoResId = R.mipmap.file_xlsx;
            applicationType = "application/vnd.ms-excel";
        } else if (checkType("bmp", "jpg", "png", "jpeg", "gif")) {
            icoResId = R.mipmap.file_ico;
            applicationType = "image/*";
        } else if (checkType("rar")) {
            icoResId = R.mipmap.file_rar;
        } else if (checkType("apk")) {
            // APK files reuse the launcher icon.
            icoResId = R.mipmap.ic_launcher;
            applicationType = "application/vnd.android.package-archive";
        } else if (checkType("mp3")) {
            icoResId = R.mipmap.file_mp3;
            applicationType = "audio/*";
        } else if (checkType("mp4")) {
            icoResId = R.mipmap.file_mp4;
            applicationType = "video/*";
        } else {
            // The fallback sets only the icon; applicationType stays "none".
            icoResId = R.mipmap.file;
        }
    }

    public int getIcoResId() {
        return this.icoResId;
    }

    public String getApplicationType() {
        return this.applicationType;
    }
    public String getType(){
        return type;
    }

}
