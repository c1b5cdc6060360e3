/*
 * Shows a list of FileInfo entries with a name, a description, an icon picked from the file name
 * and a check box mirroring each entry's check flag. getAllCheck and getRemCheck set or clear that
 * flag on every entry and redraw, which is how the boxes change; the adapter keeps no selection of
 * its own.
 */
package com.eltevo.saas.filesAdapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevo.saas.R;
import com.eltevo.saas.dataInfo.FileInfo;
import com.eltevo.saas.utiletool.FileType;

import java.util.ArrayList;

public class CheckAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, so check flags set here are visible to the caller.
     */
    private ArrayList<FileInfo> mListFiles;
    private Context mContext;


    public CheckAdapter(ArrayList<FileInfo> listFiles, Context context) {
        this.mContext = context;
        this.mListFiles = listFiles;
    }

    @Override
    public int getCount() {
        return mListFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mListFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Marks every entry checked and redraws; on an empty list only the redraw happens.
     */
    public void getAllCheck() {
        for (FileInfo f : mListFiles) {
            f.setCheck(true);
        }
        notifyDataSetChanged();
    }

    public void getRemCheck() {
        for (FileInfo f : mListFiles) {
            f.setCheck(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated with a null parent, so the item root's layout parameters are not resolved
            // against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.select_upload_listview_item, null);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.item_listview_check_iv_pic);
            holder.tvContent = (TextView) convertView.findViewById(R.id.item_listview_check_tv_content);
            holder.tvTiltle = (TextView) convertView.findViewById(R.id.item_listview_check_tv_title);
            holder.cbDelete = (CheckBox) convertView.findViewById(R.id.item_listview_check_iv_shanchu);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        Log.i("SelectFileActivity", mListFiles.get(position).getName() + mListFiles.get(position).getDescription());
        holder.tvTiltle.setText(mListFiles.get(position).getName());
        holder.tvContent.setText(mListFiles.get(position).getDescription());


        // The icon resource is chosen by FileType from the entry name alone.
        FileType ftype = new FileType(mListFiles.get(position).getName());
        holder.ivIcon.setImageResource(ftype.getIcoResId());
        // The box is set on every call because views are recycled and would otherwise keep another
        // row's state.
        if (mListFiles.get(position).isCheck())
            holder.cbDelete.setChecked(true);
        else holder.cbDelete.setChecked(false);

        return convertView;
    }

    class ViewHolder {
        private TextView tvTiltle;
        private TextView tvContent;
        private ImageView ivIcon;
        private CheckBox cbDelete;
    }
}
