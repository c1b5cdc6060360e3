/*
 * Shows files and folders as rows with a name, a description, an icon and, in multi-select mode, a
 * check box bound to each file's check flag. The mode string decides whether boxes appear; folders
 * never get one and always use the folder icon. Bulk check helpers set or clear the flag on every
 * entry and redraw, and getCheckNumber counts the flags.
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

public class ContentListViewAdapter extends BaseAdapter {
    // 当前adapter的模式
    private String mCurrentMode = MULMODE;
    public static final String MULMODE = "mulmode";
    public static final String NOMALMODE = "nomalmode";

    private ArrayList<FileInfo> lists = new ArrayList<FileInfo>();
    private Context context;

    /**
     * Replaces the empty default list with the caller's list, which is then shared rather than
     * copied.
     */
    public ContentListViewAdapter(ArrayList<FileInfo> items, Context context) {
        this.lists = items;
        this.context = context;
    }

    /**
     * Counts every entry with the flag set, folders included; after setLvAllCheck folders are
     * counted too, since that loop marks them as well.
     */
    public int getCheckNumber() {
        int count = 0;
        for (int j = 0; j < lists.size(); j++) {
            if (lists.get(j).isCheck()) {
                count++;
            }
        }
        return count;
    }

    public void setLvAllCheck() {
        for (int i = 0; i < lists.size(); i++) {
            lists.get(i).setCheck(true);
        }
        notifyDataSetChanged();
    }

    public void setLvCancelAllCheck() {
        for (int i = 0; i < lists.size(); i++) {
            lists.get(i).setCheck(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not redraw; call notifyDataSetChanged after changing the mode so rows pick it up.
     */
    public void setMode(String mode) {
        this.mCurrentMode = mode;
    }

    public String getMode() {
        return this.mCurrentMode;
    }

    /**
     * 添加到adapter集合
     *
     * @param items
     */
    public void addItems(ArrayList<FileInfo> items) {
        // Neither addItems nor clearItem redraws the list.
        this.lists.addAll(items);
    }

    /**
     * 清空adapter的集合item
     */
    public void clearItem() {
        this.lists.clear();
    }

    /**
     * 获取adapter的集合
     */
    public ArrayList<FileInfo> getItems() {
        return this.lists;
    }

    @Override
    public int getCount() {
        return this.lists.size();
    }

    @Override
    public Object getItem(int position) {
        return this.lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.viewlocal_item_listview, null);
            holder.cb = (CheckBox) convertView.findViewById(R.id.item_listview_cbselect);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.item_listview_iv_pic);
            holder.tvContent = (TextView) convertView.findViewById(R.id.item_listview_tv_content);
            holder.tvTiltle = (TextView) convertView.findViewById(R.id.item_listview_tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTiltle.setText(lists.get(position).getName());
        holder.tvContent.setText(lists.get(position).getDescription());

        if (lists.get(position).isFolder()) {
            holder.ivIcon.setImageResource(R.mipmap.document_icon);
        } else {
            FileType ftype = new FileType(lists.get(position).getName());
            holder.ivIcon.setImageResource(ftype.getIcoResId());
        }
        // Compared with equals, so a mode string must match the constant exactly to show boxes.
        if (mCurrentMode.equals(MULMODE)) {
            if (lists.get(position).isFolder()) {
                // Folder rows also clear the box state so a view recycled from a checked file row
                // does not carry it over.
                holder.cb.setChecked(false);
                holder.cb.setVisibility(View.GONE);
            } else {
                holder.cb.setVisibility(View.VISIBLE);
                Log.e("ViewLocalDataActivity", lists.get(position).isCheck() + "");
                // Box state is reapplied on every call because recycled views keep the last row's
                // state.
                holder.cb.setChecked(lists.get(position).isCheck());
            }
        } else {
            holder.cb.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        private CheckBox cb;
        private TextView tvTiltle;
        private TextView tvContent;
        private ImageView ivIcon;
    }

}
