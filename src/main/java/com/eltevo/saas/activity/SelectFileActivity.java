/*
 * Shows the files whose paths the caller passed in the "fileInfos" extra, all pre-checked, and
 * lets the user toggle them. The "isAlbum" extra chooses between a list of entries and a grid of
 * picture thumbnails. chackPaths is the list read from the intent, changed in place by item clicks
 * and by the select-all and clear-all handlers. It is returned under "SelectFileActivity" with
 * result SELECK_OK, both at setup and on back. Every toggle also calls the base class's
 * addOrRemoveUploadFile, which keeps the base class's upload selection matched with chackPaths.
 */
package com.eltevo.saas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.eltevo.saas.R;
import com.eltevo.saas.dataInfo.FileInfo;
import com.eltevo.saas.filesAdapter.CheckAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class SelectFileActivity extends BaseUploadFileActivity {
    /**
     * Model for list mode, built from the intent's paths.
     */
    private ArrayList<FileInfo> fileInfos = new ArrayList<>();
    private CheckAdapter checkAdapter;
    private Context context;
    /**
     * Model for album mode, handed to the grid adapter.
     */
    private ArrayList<FileInfo> chackFiles;
    /**
     * Paths currently checked, returned to the caller. getCheckFiles sets it, so it is null until
     * that method runs.
     */
    private ArrayList<String> chackPaths;
    private UploadAlbumCheckAdapter1 albumCheckAdapter;
    private ListView lvlistCheck;
    private GridView gvAlbumCheck;
    /**
     * Set only as a side effect of getCheckFiles, so it is false until that method has run.
     */
    private boolean isAlbum;
    /**
     * Result code used with every setResult in this screen.
     */
    public static final int SELECK_OK = 100;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_upload_listview_files);
        context = this;
        setTitleText("已选择文件");
        showBackButton("back");
        initView();
    }

    private void initView() {
        setTitle("上传文件");
        // This call must come before the isAlbum test, because it is what reads isAlbum and
        // chackPaths from the intent.
        fileInfos= getCheckFiles();
        lvlistCheck = (ListView)findViewById(R.id.select_upload_list_check);
        gvAlbumCheck = (GridView)findViewById(R.id.select_upload_album_gvPic);
        if (isAlbum) {
            // In album mode the extras are read again and a second list is built for the grid.
            // Each call also passes every path to addOrRemoveUploadFile.
            chackFiles = getCheckFiles();
            lvlistCheck.setVisibility(View.GONE);
            gvAlbumCheck.setVisibility(View.VISIBLE);
            albumCheckAdapter = new UploadAlbumCheckAdapter1(chackFiles, context);
            // Marks every grid position as checked before the grid is shown.
            albumCheckAdapter.allCheck();
            gvAlbumCheck.setAdapter(albumCheckAdapter);
        } else {
            lvlistCheck.setVisibility(View.VISIBLE);
            gvAlbumCheck.setVisibility(View.GONE);
            checkAdapter = new CheckAdapter(fileInfos,context);
            lvlistCheck.setAdapter(checkAdapter);
            lvlistCheck.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The FileInfo flag and chackPaths are changed together, so the list rows and
                    // the returned paths agree.
                    FileInfo fileInfo = (FileInfo) checkAdapter.getItem(position);
                    if (fileInfo.isCheck()) {
                        fileInfo.setCheck(false);
                        chackPaths.remove(fileInfo.getPathName());
                    } else {
                        fileInfo.setCheck(true);
                        chackPaths.add(fileInfo.getPathName());
                    }
                    // Toggles the same path in the base class's upload selection.
                    addOrRemoveUploadFile(fileInfo.getPathName());
                    checkAdapter.notifyDataSetChanged();

                }
            });
        }
        // The result is set at setup, so the caller gets the path list even if the screen closes
        // without a back press.
        Intent intent = new Intent();
        intent.putStringArrayListExtra("SelectFileActivity",chackPaths);
        setResult(SELECK_OK,intent);
    }

    private ArrayList<FileInfo> getCheckFiles() {
        Intent intent = getIntent();
        // The caller must supply this extra, because the loop below calls size() on it.
        chackPaths = intent.getStringArrayListExtra("fileInfos");
        isAlbum = intent.getBooleanExtra("isAlbum",false);
        ArrayList<FileInfo> checkFile = new ArrayList<>();
        for (int i = 0; i < chackPaths.size(); i++) {
            // Each incoming path is also registered with the base class's upload selection.
            addOrRemoveUploadFile(chackPaths.get(i));
            File file = new File(chackPaths.get(i));
            FileInfo info = new FileInfo();
                info.setName(file.getName());
                info.setDescription("文件");
                info.setPathName(file.getPath());
                info.setCanRead(file.canRead());
                info.setFileSelf(file);
                // Every file starts checked, to match the paths the caller passed as selected.
                info.setCheck(true);
            checkFile.add(info);
        }

        return checkFile;
    }

    /**
     * Collects the path of each FileInfo in order. A null list gives an empty result.
     */
    private ArrayList<String> selectFilePaths(ArrayList<FileInfo> files) {
        ArrayList<String> selectFilePathNames = new ArrayList<>();
        if (files != null) {
            for (FileInfo f:
                    files) {
            selectFilePathNames.add(f.getPathName());
            }
        }
        return selectFilePathNames;
    }


    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the screen.
        Intent intent = new Intent();
        intent.putStringArrayListExtra("SelectFileActivity",chackPaths);
        setResult(SELECK_OK,intent);
        super.onBackPressed();
    }

    @Override
    public void getAllCheck() {
        // Album mode leaves the adapter to register the paths and rebuilds chackPaths from the
        // grid's list. List mode registers all files with the base class and rebuilds chackPaths
        // in list order.
        super.getAllCheck();
        if (isAlbum){
            albumCheckAdapter.allCheck();
            chackPaths.clear();
            chackPaths.addAll(selectFilePaths(chackFiles));
        } else {
            addUploadFiles(fileInfos);
            chackPaths.clear();
            for (int i = 0; i < fileInfos.size(); i++) {
                chackPaths.add(fileInfos.get(i).getPathName());
            }
            checkAdapter.getAllCheck();
        }
    }

    @Override
    public void getAllRemove() {
        // Both modes empty chackPaths. Album mode unregisters each checked path through the
        // adapter's cancel, and list mode calls removeUploadFiles.
        super.getAllRemove();
        if (isAlbum) {
            albumCheckAdapter.cancel();
            chackPaths.clear();
        } else {
            removeUploadFiles(fileInfos);
            chackPaths.clear();
            checkAdapter.getRemCheck();
        }
    }

    /**
     * Grid adapter for album mode. Checked state lives in checkPositions as indexes into
     * mListFiles, not in the FileInfo objects.
     */
    class UploadAlbumCheckAdapter1 extends BaseAdapter {

        private Context mContext;
        private ArrayList<FileInfo> mListFiles;
        /**
         * Indexes into mListFiles that show as checked.
         */
        public HashSet<Integer> checkPositions = new HashSet<>();
        public UploadAlbumCheckAdapter1(ArrayList<FileInfo> fileInfos, Context context) {
            mContext = context;
            mListFiles = fileInfos;
        }
        public void setCheck(int position) {
            if(checkPositions.contains(position)){
                checkPositions.remove(position);
            }else{
                checkPositions.add(position);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (mListFiles == null) {
                return 0;
            }
            return mListFiles.size();

        }

        /**
         * Passes each checked path to addOrRemoveUploadFile, then clears every checkbox.
         */
        public void cancel() {
            for (Integer i : checkPositions) {
                addOrRemoveUploadFile(mListFiles.get(i).getPathName());
            }
            checkPositions.clear();
            notifyDataSetChanged();
        }

        /**
         * Already checked entries are passed to addOrRemoveUploadFile first. Then every index from
         * 0 to count minus one is checked and its path passed again. With three files and only
         * index 1 checked, index 1 is passed once from the first loop, then indexes 0, 1 and 2 are
         * passed by path.
         */
        public void allCheck() {
            for (Integer i:checkPositions) {
                addOrRemoveUploadFile(mListFiles.get(i).toString());
            }
           checkPositions.clear();
           for (int i = 0; i < getCount(); i++) {
               checkPositions.add(i);
               addOrRemoveUploadFile(mListFiles.get(i).getPathName());
           }
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in the view's tag when the grid recycles a cell, and
            // inflates a new cell only when none is given.
            ViewHolder vh;
            if (convertView != null) {
                vh = (ViewHolder) convertView.getTag();
            } else {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.select_upload_gridview_item, null);
                vh.ivIcon = (ImageView) convertView.findViewById(R.id.upload_album_item_iv_ico);
                vh.cbCheck = (CheckBox) convertView.findViewById(R.id.upload_album_item_cb_check);
                convertView.setTag(vh);
            }
            if (vh.ivIcon == null) {
                Log.i("uploadtest", "vh.ivIco null");
            }
            // The click listener below captures this file and position, so each recycled cell acts
            // on the entry it currently shows.
            final File icoFile = new File(mListFiles.get(position).getPathName());
            // The icon is cleared so that a recycled cell never keeps the previous file's picture,
            // then loaded from this cell's file.
            vh.ivIcon.setImageDrawable(null);
            Glide.with(mContext).load(icoFile).into(vh.ivIcon);
            // The checkbox shows the state stored in checkPositions, because a recycled cell may
            // still show its old state.
            if (checkPositions.contains(position)) {
                vh.cbCheck.setChecked(true);
            } else {
                vh.cbCheck.setChecked(false);
            }
            final CheckBox cb = vh.cbCheck;
            // A click flips the checkbox directly without notifyDataSetChanged, and keeps
            // checkPositions, chackPaths and the upload selection in step.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addOrRemoveUploadFile(icoFile.toString());
                    cb.setChecked(!cb.isChecked());
                    if (!checkPositions.contains(position)) {
                        chackPaths.add(mListFiles.get(position).getPathName());
                        checkPositions.add(position);
                    } else {
                        checkPositions.remove(position);
                        chackPaths.remove(mListFiles.get(position).getPathName());
                    }
                }
            });

            // The checkbox is made non-clickable so taps reach the cell's listener, and checked
            // state is changed in only one place.
            cb.setClickable(false);

            return convertView;
        }


        /**
         * Holds a cell's views so a recycled cell needs no new findViewById lookups.
         */
        class ViewHolder {
            private ImageView ivIcon;

            CheckBox cbCheck;
        }

    }

}
