/*
 * Lets the user browse external storage folder by folder and tick files for upload, keeping the
 * chosen paths in the inherited selectFilePaths. A stack of FileInfo entries, rooted at the
 * storage directory, holds one entry per opened folder together with the listing shown for it.
 * Opening a folder pushes an entry, while the back key and the breadcrumb bar pop back to a cached
 * listing. After each change of folder the listing's checks are rebuilt from selectFilePaths, so
 * ticks survive navigation. The ListView adapter holds the visible listing, and folderId names the
 * folder it came from.
 */
package com.eltevo.saas.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevo.saas.R;
import com.eltevo.saas.dataInfo.FileInfo;
import com.eltevo.saas.filesAdapter.ContentListViewAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class ViewLocalDataActivity extends BaseUploadFileActivity {

    /**
     * Adapter modes: select-all only works in MULMODE, and the cancel button switches the adapter
     * back to NOMALMODE.
     */
    public static final String MULMODE = "mulmode";
    public static final String NOMALMODE = "nomalmode";
    public static final int SELECT_FILE = 2;

    private Context context;

    private LinearLayout mLlPath;
    private ListView mLvContent;
    private LinearLayout mLlBottom;
    private TextView mSeletedAll;
    private TextView mTvOperate; // 操作数量
    private TextView mTvCancel; //返回
    ArrayList<FileInfo> lists;

    private ContentListViewAdapter adapter;
    private HorizontalScrollView svContact;
    /**
     * The bottom entry is the root entry added in initData, and onBackPressed never removes it.
     * Each pushed entry is a folder whose lastFileInfos holds the listing shown while it is on
     * top.
     */
    private Stack<FileInfo> pathStach = new Stack<>();
    private String rootPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * The file-click handler refuses new ticks once selectFilePaths reaches this size. The value
     * is replaced by the "fileNum" extra in getIntentData.
     */
    private int maxChooseFilsnum = 99; //设置最大选择文件的数量
    /**
     * Path of the folder whose listing is shown. onActivityResult re-reads this folder from disk.
     */
    private String folderId = rootPath;
    /**
     * Keeps hidden entries out of every listing; on Unix-like storage these are names starting
     * with a dot.
     */
    private FileFilter ff = new FileFilter() {
        @Override
        public boolean accept(File file) {
            if (file.isHidden()) {
                return false;
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_local_data_aty);
        setTitleText("上传文件");//设置标题
        showBackButtonOther(this);
        context = this;
        initView();
        // The root listing is built once and passed both to the root stack entry, as its cache,
        // and to the adapter.
        lists = getCanReadFile(rootPath);
        initData(lists);
        initClickEvent();
        adapter = new ContentListViewAdapter(lists, context);
        mLvContent.setAdapter(adapter);
        // Runs after the adapter is set up. The cap stays at 99 when the extra is absent.
        getIntentData();
    }

    private void getIntentData() {
        maxChooseFilsnum = getIntent().getIntExtra("fileNum", 99);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        isAlbum = false;
        svContact = (HorizontalScrollView) this.findViewById(R.id.svContactUG);
        mSeletedAll = (TextView) this.findViewById(R.id.tvContactUGSelectAll);
        mLlPath = (LinearLayout) this.findViewById(R.id.llContactUGPath);
        mLvContent = (ListView) this.findViewById(R.id.lvContactGroupList);
        mLlBottom = (LinearLayout) findViewById(R.id.llbottom);
        mTvCancel = (TextView) findViewById(R.id.main_tv_cancel);
        mTvOperate = (TextView) findViewById(R.id.main_tv_operate);
    }

    /**
     * 初始化资源文件夹
     *
     * @param mItems 根目录下的内容集合
     */
    private void initData(ArrayList<FileInfo> mItems) {
        // Root entry shown as 本地文件 in the breadcrumb. Caching the root listing on it lets back
        // navigation restore the root without reading the disk again.
        FileInfo info = new FileInfo();
        info.setName("本地文件");
        info.setPathName(rootPath);
        info.setLastFileInfos(mItems);
        pathStach.add(info);
        notifyDataSetChangedPath();
    }

    /**
     * 初始化控件的事件监听
     */
    private void initClickEvent() {
        mTvOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves multi-select mode and shows the bottom bar again. Selected paths are not
                // touched.
                adapter.setMode(NOMALMODE);
                adapter.notifyDataSetChanged();
                mLlBottom.setVisibility(View.VISIBLE);
            }
        });
        mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // FileInfo是目录的时候，进入下一层，更新PathName，更新pathstach，为实现返回上一层

                FileInfo item = (FileInfo) adapter.getItem(position);
                if (item.isCanRead()) {
                    if (item.isFolder()) {
                        //进入下一层
                        folderId = item.getPathName();

                        // The fresh listing is cached on the folder item before that item is
                        // pushed. Popping back to this folder later shows these same objects.
                        ArrayList<FileInfo> list = getCanReadFile(folderId);
                        //设置已经选中的文件的状态
                        setAlreadySelectedState(list);
                        //新目录的内容加入到item的lastInfos中
                        item.setLastFileInfos(list);
                        //清空之前的数据项，显示新数据项
                        adapter.clearItem();
                        adapter.addItems(list);
                        adapter.notifyDataSetChanged();
                        pathStach.push(item);
                        notifyDataSetChangedPath();
                    } else {
                        // Unticking is always allowed; only a new tick is refused at the cap. For
                        // example, with a cap of 3 and 3 paths selected, tapping an unticked file
                        // shows the toast. Tapping a ticked file unticks it and leaves 2.
                        if (!item.isCheck() && selectFilePaths.size() >= maxChooseFilsnum) {
                            Toast.makeText(context, "最多选择" + maxChooseFilsnum + "个文件", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (item.isCheck()) {
                            item.setCheck(false);
                        } else {
                            item.setCheck(true);
                        }
                        // The path goes to addOrRemoveUploadFile after the flag flips. The counter
                        // text then shows the size of selectFilePaths.
                        addOrRemoveUploadFile(item.getPathName());
                        adapter.notifyDataSetChanged();
                        mTvOperate.setText("编辑(" + selectFilePaths.size() + ")");
                    }
                } else {
                    Toast.makeText(context, "没有权限访问", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mSeletedAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works on the current listing only, and the button text holds the state. "全选"
                // ticks every item and adds their paths; any other text unticks them and removes
                // the paths.
                if (adapter.getMode().equals(MULMODE)) {
                    if (mSeletedAll.getText().toString().equals("全选")) {
                        adapter.setLvAllCheck();
                        mSeletedAll.setText("全不选");
                        addUploadFiles(adapter.getItems());
                    } else {
                        adapter.setLvCancelAllCheck();
                        mSeletedAll.setText("全选");
                        removeUploadFiles(adapter.getItems());
                    }
                    mTvOperate.setText("编辑(" + selectFilePaths.size() + ")");
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "该模式下不能进行全选", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 获取目录下可读的文件，文件夹排在前面
     *
     * @return
     */
    private ArrayList<FileInfo> getCanReadFile(String path) {
        // Unreadable entries are dropped too, so every FileInfo built here has canRead set to
        // true. A folder that cannot be listed gives an empty list.
        File[] files = new File(path).listFiles(ff);
        // Folders and files are gathered separately and then joined so that folders come first.
        // Within each group the order is whatever listFiles returns.
        ArrayList<FileInfo> folderList = new ArrayList<>(); // 保存文件夹
        ArrayList<FileInfo> fileList = new ArrayList<>(); // 保存文件
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].canRead()) {
                FileInfo file = new FileInfo();
                file.setName(files[i].getName());
                file.setPathName(files[i].getPath());
                file.setCanRead(files[i].canRead());
                file.setFileSelf(files[i]);
                if (files[i].isDirectory()) {
                    file.setDescription("文件夹");
                    file.setFolder(true);
                    folderList.add(file);
                } else {
                    file.setDescription("文件");
                    file.setFolder(false);
                    fileList.add(file);
                }
            }
        }
        folderList.addAll(fileList);
        return folderList;
    }


    // 返回按钮监听
    @Override
    public void onBackPressed() {
        if (pathStach != null) {
            // When only the root entry is left, the screen is left. Otherwise the top folder is
            // dropped and its parent's cached listing is shown.
            if (pathStach.size() == 1) {
                super.onBackPressed();
            } else {
                pathStach.remove(pathStach.size() - 1);
                FileInfo file = pathStach.peek();
                // folderId follows the parent, so a later onActivityResult relists the right
                // folder.
                folderId = file.getPathName();
                if (file != null && file.getLastFileInfos() != null) {
                    ArrayList<FileInfo> infos = file.getLastFileInfos();
                    // Checks are reapplied because the selection may have changed while inside the
                    // child folder.
                    setAlreadySelectedState(infos);
                    adapter.clearItem();
                    adapter.addItems(infos);
                    adapter.notifyDataSetChanged();
                    notifyDataSetChangedPath();
                }
            }
        }
    }

    /**
     * 返回选择的文件之后的处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择文件返回的响应事件
        if (requestCode == SELECT_FILE && resultCode == SelectFileActivity.SELECK_OK) {
            selectCheckPaths = data.getStringArrayListExtra("SelectFileActivity");
            // The loop walks a copy, so it is not disturbed if addOrRemoveUploadFile changes
            // selectFilePaths. Each selected path missing from the returned list is passed to that
            // method. For example, with a, b and c selected and a, c returned, only b is passed.
            // Paths found only in the returned list are not added.
            ArrayList<String> temp = new ArrayList<>(selectFilePaths);
            if (selectCheckPaths != null) {
                for (int i = 0; i < temp.size(); i++) {
                    String value = temp.get(i);
                    if (!selectCheckPaths.contains(value)) {
                        addOrRemoveUploadFile(value);
                    }
                }
                // Unlike back navigation, this reads the current folder from disk again and then
                // rebuilds its checks.
                ArrayList<FileInfo> list = getCanReadFile(folderId);
                setAlreadySelectedState(list);
                adapter.clearItem();
                adapter.addItems(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 当前路径发生改变通知
     */
    private void notifyDataSetChangedPath() {
        // Rebuilds the breadcrumb from the whole stack with one TextView per entry. A stack of
        // three shows, for example, 本地文件 then \DCIM then \Camera.
        mLlPath.removeAllViews();
        for (int i = 0; i < pathStach.size(); i++) {
            TextView tv = new TextView(this);
            FileInfo fileInfo = pathStach.get(i);
            if (i != 0) {
                tv.setText("\\" + fileInfo.getName());
            } else {
                tv.setText(fileInfo.getName());
            }
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(18);
            tv.setPadding(2, 2, 2, 2);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            // The tag holds the entry's stack index, which the click handler reads back.
            tv.setTag(i);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) tv.getTag();
                    // Clicking the current folder does nothing.
                    if (index == pathStach.size() - 1) {
                        return;
                    }
                    // Pops until the clicked entry is on top, then shows its cached listing with the
                    // checks re-applied; e.g. with 4 entries, clicking index 1 pops two.
                    while (true) {
                        FileInfo fileInfo = pathStach.peek();
                        if (fileInfo == null) {
                            break;
                        }
                        if (index == pathStach.size() - 1) {
                            setAlreadySelectedState(fileInfo.getLastFileInfos());
                            adapter.clearItem();
                            adapter.addItems(fileInfo.getLastFileInfos());
                            adapter.notifyDataSetChanged();
                            break;
                        }
                        pathStach.pop();
                    }
                    // Jumps to the top of the restored listing and redraws the breadcrumb for the
                    // shorter stack.
                    mLvContent.setSelection(0);
                    notifyDataSetChangedPath();
                }
            });

            mLlPath.addView(tv);
            //设置滚动条置于最右边
            svContact.post(new Runnable() {
                @Override
                public void run() {
                    int scrollX = mLlPath.getMeasuredWidth() - svContact.getWidth();
                    svContact.scrollTo(scrollX, 0);
                }
            });
        }


    }

    /**
     * 设置已经选中的文件最后的显示状态，防止返回上层目录时已经选中的文件状态丢失
     *
     * @param list 返回上一层时子项的内容集合
     */
    private void setAlreadySelectedState(ArrayList<FileInfo> list) {
        // An item is checked only if its path equals some entry in selectFilePaths.
        for (int i = 0; i < list.size(); i++) {
            Iterator<String> iterator = selectFilePaths.iterator();
            FileInfo fileInfo = list.get(i);
            // Starting from false clears ticks cached from an earlier visit to this folder.
            fileInfo.setCheck(false);
            Log.i("zptest", "filename: " + fileInfo.getPathName());
            while (iterator.hasNext()) {
                String value = iterator.next();
                Log.i("zptest", "value: " + value);
                if (fileInfo.getPathName().equals(value)) {
                    fileInfo.setCheck(true);
                    break;
                } else {
                    fileInfo.setCheck(false);
                }
            }
        }
    }

    /**
     * Returns the FileInfo objects for selected paths that are direct entries of the root folder,
     * so paths inside subfolders are never matched. An entry is added once for each equal element
     * the iterator yields.
     */
    protected ArrayList<FileInfo> getAllSelectedFile() {
        ArrayList<FileInfo> allFile = getCanReadFile(rootPath);
        ArrayList<FileInfo> selectedFiles = new ArrayList<>();
        for (int i = 0; i < allFile.size(); i++) {
            Iterator<String> iterator = selectFilePaths.iterator();
            while (iterator.hasNext()) {
                if (allFile.get(i).getPathName().equals(iterator.next())) {
                    selectedFiles.add(allFile.get(i));
                }
            }
        }
        Log.i("ViewLocalDataActivity", "" + selectedFiles.size());
        return selectedFiles;
    }


    @Override
    public void getAllCheck() {
        // Ticks every item of the current listing and adds their paths once the base class has
        // run. The counter text is not refreshed here.
        super.getAllCheck();
        adapter.setLvAllCheck();
        addUploadFiles(adapter.getItems());
    }


    @Override
    public void getAllRemove() {
        super.getAllRemove();
        // Unticks every item of the current listing and removes their paths once the base class
        // has run. Like getAllCheck, it leaves the counter text unchanged.
        adapter.setLvCancelAllCheck();
        removeUploadFiles(adapter.getItems());
    }


}
