/*
 * Keeps a set of local file paths the user has picked for upload and hands them back to the
 * calling activity as its result. Subclasses call the add and remove helpers, which change the
 * shared selectFilePaths set and then refresh a count label capped at "99+". uploadFile copies the
 * set into an ArrayList extra named "files" and finishes with result code SELECTED_FILE, or shows
 * a toast if nothing is selected.
 */
package com.eltevo.saas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevo.saas.dataInfo.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class BaseUploadFileExtractActivity extends TitleActivity {

    protected String currentfolderId = "";
    protected String currentFolderName = "我的网盘";
    /**
     * Being a HashSet, a path added twice is stored once, and iteration order is undefined, so the
     * returned list has no fixed order.
     */
    protected HashSet<String> selectFilePaths = new HashSet<>();
    protected ArrayList<String> selectCheckPaths;
    private Context context;
    public final static int SELECT_DATE = 0X000004;
    public final static int SELECTED_FILE = 2020;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }


    public void uploadFile() {

        //带过去信息结束该页
        ArrayList<String> files = new ArrayList<>();
        // With an empty selection the activity stays open; this check also guarantees files.get(0)
        // in the log below has an element.
        if (selectFilePaths.size() > 0) {
            Iterator it = selectFilePaths.iterator();
            while (it.hasNext()) {
                String filePath = (String) it.next();
                files.add(filePath);
            }

            Intent intent = new Intent();
            intent.putStringArrayListExtra("files", files);
            Log.i("jerryTest", "uploadFile: "+files.get(0).toString());
            // The caller gets SELECTED_FILE as the result code rather than RESULT_OK, so it has to
            // compare against this constant.
            setResult(SELECTED_FILE, intent);
            finish();
        } else {
            Toast.makeText(BaseUploadFileExtractActivity.this, "请选择文件", Toast.LENGTH_SHORT).show();
        }


    }

    protected void addOrRemoveUploadFile(File file, TextView selectCount) {

        addOrRemoveUploadFile(file.toString(), selectCount);

    }

    /**
     * Toggles the path: one already present is removed, any other is added, so two calls with the
     * same path leave the set unchanged.
     */
    protected void addOrRemoveUploadFile(String file, TextView selectCount) {
        if (selectFilePaths.contains(file)) {
            selectFilePaths.remove(file);
        } else {
            selectFilePaths.add(file);
        }

        {
            // Counts 0 to 98 show as digits and 99 or more show as "99+", e.g. 120 selected files
            // show "99+".
            if (selectFilePaths.size() < 99) {
                selectCount.setText(selectFilePaths.size() + "");
            } else {
                selectCount.setText(99 + "+");
            }
        }
    }

    protected void removeUploadFiles(ArrayList<FileInfo> fileInfos, TextView selectCount) {

        for (FileInfo fileInfo : fileInfos
                ) {
            selectFilePaths.remove(fileInfo.getPathName());
        }
        if (selectFilePaths.size() < 99) {
            selectCount.setText(selectFilePaths.size() + "");
        } else {
            selectCount.setText(99 + "+");
        }
    }

    protected void addUploadFiles(ArrayList<FileInfo> fileInfos, TextView selectCount) {

        for (FileInfo fileInfo : fileInfos
                ) {
            // Folders are skipped, so only file entries are selected; removeUploadFiles has no
            // filter, but removing a path that was never added changes nothing.
            if (!fileInfo.isFolder()) {
                selectFilePaths.add(fileInfo.getPathName());
            }
        }
        if (selectFilePaths.size() < 99) {
            selectCount.setText(selectFilePaths.size() + "");
        } else {
            selectCount.setText(99 + "+");
        }
    }


    public void getAllCheck() {

    }

    public void getAllRemove() {

    }


}
