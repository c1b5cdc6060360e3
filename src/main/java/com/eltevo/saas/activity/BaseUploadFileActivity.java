/*
 * Provides the frame of the file upload pages. It inflates activity_upload, places the subclass's
 * layout inside its content area, and wires the confirm button to uploadFile and the
 * selected-files row to SelectFileActivity. The add and remove helpers pass tvCheck to the
 * inherited versions, so subclasses change the selection without touching that view.
 */
package com.eltevo.saas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevo.saas.R;
import com.eltevo.saas.dataInfo.FileInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * 上传文件页面的基础Activity
 */
public class BaseUploadFileActivity extends BaseUploadFileExtractActivity {
	private LinearLayout llContent;
	private TextView tvSelectFileHint;
	private TextView tvCheck;
	public LinearLayout llcheck;
	private Button btnQueren;
	/**
	 * 上下文
	 */
	public Context context;
	public Boolean isAlbum;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.setContentView is needed because this class overrides setContentView to fill
		// llContent; the frame must exist before llContent can be found.
		super.setContentView(R.layout.activity_upload);
		context=this;
		// Subclasses may call setContentView only after super.onCreate, since llContent is null
		// until this line.
		llContent = (LinearLayout) super.findViewById(R.id.base_select_file_ll_content);
		tvSelectFileHint = (TextView) super.findViewById(R.id.base_select_file_tv_selectFileHint);
		tvCheck = (TextView) super.findViewById(R.id.base_select_file_tv_check);
		llcheck = (LinearLayout) super.findViewById(R.id.base_select_file_ll_check);
		/**
		 * 点击确认 上传文件
		 */
		btnQueren = (Button) super.findViewById(R.id.base_select_file_btn_verify);
		btnQueren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadFile();
			}
		});

		/**
		 * 点击已选文件 选中的文件集合
		 * 将其集合 的 filePath跟 文件大小 传过去
		 */
		llcheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> FilePaths=new ArrayList<String>();
				ArrayList<String> FileSizes=new ArrayList<String>();
				// With nothing selected, only a toast is shown and SelectFileActivity is not
				// started.
				if(selectFilePaths.size()<=0){
					Toast.makeText(BaseUploadFileActivity.this, "请选择文件", Toast.LENGTH_SHORT).show();
				}else{
					for (String s : selectFilePaths) {
						FilePaths.add(s);
						// Sizes are sent as decimal byte counts, in the same order as the paths;
						// File.length gives 0 for a file that no longer exists.
						FileSizes.add(""+new File(s).length());
					}
					Log.i("ViewLocalDataActivity", ""+FilePaths.size());
					// 启动界面
					Intent intent = new Intent(context, SelectFileActivity.class);
					intent.putStringArrayListExtra("fileInfos", FilePaths);
					intent.putStringArrayListExtra("fileSize", FileSizes);
					intent.putExtra("isAlbum", isAlbum);
					// The request code ViewLocalDataActivity.SELECT_FILE identifies this result
					// when it comes back.
					startActivityForResult(intent, ViewLocalDataActivity.SELECT_FILE);
				}
			}
		});
	}

	@Override
	public void setContentView(int layoutResID) {
		// Each call replaces the previous subclass layout, and the new one fills the whole content
		// area.
		llContent.removeAllViews();
		View view = View.inflate(this, layoutResID, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		llContent.addView(view, layoutParams);
	}

	/**
	 * 添加文件(File) 到上传文件的集合
     */
	protected void addOrRemoveUploadFile(File file){
		String filePath=file.toString();
		addOrRemoveUploadFile(filePath);
	}

	/**
	 * 添加文件(String) 到上传文件的集合
	 * @param filePath
     */
	protected void addOrRemoveUploadFile(String filePath){
		addOrRemoveUploadFile(filePath,tvCheck);
	}

	/**
	 * 删除文件集合
	 * @param fileInfos
     */
	protected void removeUploadFiles(ArrayList<FileInfo> fileInfos){
		removeUploadFiles(fileInfos,tvCheck);
	}
	/**
	 * 添加文件集合
	 * @param fileInfos
     */
	protected void addUploadFiles(ArrayList<FileInfo> fileInfos){
		addUploadFiles(fileInfos,tvCheck);
	}
}
