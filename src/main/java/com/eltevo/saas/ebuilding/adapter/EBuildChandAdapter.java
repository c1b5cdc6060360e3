/*
 * Lists chant records as rows, each showing a title, a publish time and an icon whose look depends
 * on whether a matching .amr recording exists in a per-package Record folder on external storage.
 * Tapping the icon of a row with a recording toggles a shared play flag and the selected position,
 * reports the recording path, the flag and a change code through Callback, then redraws so only
 * the selected, playing row shows the pause icon in red. playRecord plays a given file with a
 * single MediaPlayer, and its completion handler clears the flag and selection so every row
 * returns to its idle look.
 */
package com.eltevo.saas.ebuilding.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevo.saas.R;
import com.eltevo.saas.ebuilding.ChandPlayUtils;
import com.eltevo.saas.ebuilding.TDjSutraChant;

import java.io.File;
import java.util.List;

public class EBuildChandAdapter extends MyBasicAdapter<TDjSutraChant> {

    /**
     * Folder holding the recordings, set in the constructor; each row's file is this folder plus
     * the row title plus ".amr".
     */
    private String path = "";
    private String fileName = "";
    // 录音音频文件路径
    private String filePathName = "";
    private MediaPlayer mPlayer = null;
    private String signId = "";
    //是否跟播
    private Boolean isChant = false;
    public Callback mCallback;
    private int second = 0;
    private int minute = 0;       //定义分和时

    private int hour = 0;


    /**
     * Index of the selected row, or -1 for none, which is the value set in the constructor and
     * after playback completes.
     */
    private int clickPosion;
    /**
     * Passed to Callback: 0 when a different row is tapped, 1 when the already selected row is
     * tapped again.
     */
    private int change = 1;//表示播放或者是停止


    private ChandPlayUtils chandPlayUtils;
    private Boolean isStop;

    public int getClickPosion() {
        return clickPosion;
    }

    public void setClickPosion(int clickPosion) {
        this.clickPosion = clickPosion;
    }

    public String getFilePathName() {
        return filePathName;
    }

    public void setFilePathName(String filePathName) {
        this.filePathName = filePathName;
    }


    public interface Callback {
        void click(String url, Boolean chantType, int change);
    }

    public EBuildChandAdapter(Context ctx, List<TDjSutraChant> rows, Callback callback) {
        super(ctx, rows);
        this.mCallback = callback;
        clickPosion = -1;
        path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Anhry/" + ctx.getPackageName() + "/Record";

        chandPlayUtils = new ChandPlayUtils(ctx);


    }

    public void setDefSelect(int postion) {
        clickPosion = postion;
        notifyDataSetChanged();
    }

    public void setChant(boolean chant) {
        isChant = chant;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 自定义视图
        ViewHolder listViewHolder = null;
        if (convertView == null) {

            convertView = LayoutInflater.from(ctx).inflate(
                    R.layout.ebuildchant_item, parent,
                    false);

            // 获取控件对象
            listViewHolder = new ViewHolder();

            listViewHolder.tv_ebuild_title = (TextView) convertView.findViewById(R.id.tv_ebuilddevetop_title);
            listViewHolder.tv_ebuild_time = (TextView) convertView.findViewById(R.id.tv_ebuilddevetop_time);
            listViewHolder.ivChant = (ImageView) convertView.findViewById(R.id.ebuild_iv_chant);


            convertView.setTag(listViewHolder);

        } else {
            listViewHolder = (ViewHolder) convertView.getTag();
        }

        final TDjSutraChant chant = rows.get(position);


        //判断文件是否存在

        fileName = path + "/" + getData().get(position).getTitle() + ".amr";
        //判断文件是否存在，显示不同的背景图


        if (new File(fileName).exists()) {
            // Trace from clickPosion -1: tapping row 2 sets change 0 and isChant true; tapping row
            // 2 again sets change 1 and isChant false; a third tap sets change 1 and isChant true.
            // The callback sees the flag after it has been toggled.
            listViewHolder.ivChant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    setFilePathName(path + "/" + getData().get(position).getTitle() + ".amr");


                    if (clickPosion == position) {

                        change = 1;
                        if (isChant) {

                            setChant(false);

                            Log.i("zptest", "暂停状态跟播放完成状态" + getData().get(position).getTitle());
                        } else {

                            Log.i("zptest", "播放状态" + getData().get(position).getTitle() + String.valueOf(chandPlayUtils));


                            setChant(true);


                        }

                    } else {
                        change = 0;
                        Log.i("zptest", "播放状态" + getData().get(position).getTitle());
                        setChant(true);
                    }


                    mCallback.click(path + "/" + getData().get(position).getTitle() + ".amr", isChant, change);


                    // Stores the position and redraws the list, so the pause icon and red text
                    // move to this row.
                    setDefSelect(position);


                }
            });

            // The idle look is set first because a recycled view may still carry the playing row's
            // icon and colours.
            listViewHolder.ivChant.setBackgroundResource(R.drawable.play);


            listViewHolder.tv_ebuild_time.setTextColor(ctx.getResources().getColor(R.color.tv_ebulid_trends_color));
            listViewHolder.tv_ebuild_title.setTextColor(ctx.getResources().getColor(R.color.black));

            // Only the selected row, and only while the flag is on, gets the pause look.
            if (clickPosion == position && isChant) {
                listViewHolder.ivChant.setBackgroundResource(R.drawable.pause02);

                listViewHolder.tv_ebuild_time.setTextColor(ctx.getResources().getColor(R.color.red));
                listViewHolder.tv_ebuild_title.setTextColor(ctx.getResources().getColor(R.color.red));


                listViewHolder.tv_ebuild_time.setVisibility(View.VISIBLE);


            }
        } else {
            // Without a recording the row shows a microphone and is made not clickable.
            listViewHolder.ivChant.setBackgroundResource(R.drawable.microphone02);
            listViewHolder.tv_ebuild_time.setTextColor(ctx.getResources().getColor(R.color.tv_ebulid_trends_color));
            listViewHolder.tv_ebuild_title.setTextColor(ctx.getResources().getColor(R.color.black));
            listViewHolder.ivChant.setClickable(false);
        }

        listViewHolder.tv_ebuild_title.setText(chant.getTitle());

        // A publish time ending in a midnight time part keeps only the date followed by a space,
        // and slashes then become dashes.
        String time = chant.getPublishTime().replace(" 0:00:00", " ");

        time = time.replaceAll("/", "-");
        listViewHolder.tv_ebuild_time.setText(time);
        return convertView;
    }


    class ViewHolder {
        private ImageView ivChant;

        private TextView tv_ebuild_title;

        public TextView tv_ebuild_time;
        private TextView tv_eduild_zong_time;
    }


    /**
     * Any earlier player is released first so only one recording plays at a time.
     */
    public void playRecord(String path) {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlayer = new MediaPlayer();

        // On natural end the player is freed, and clearing the flag and selection makes the next
        // redraw show every row idle.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                mPlayer.release();
                mPlayer = null;

                setChant(false);
                clickPosion = -1;
                notifyDataSetChanged();
            }
        });

        try {
            mPlayer.setDataSource(path);
            // prepare runs synchronously, so a bad path or unreadable file throws here and goes to
            // the catch block.
            mPlayer.prepare();
            mPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
            // The half-built player is released and nulled so a later call starts from a fresh
            // player.
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            Toast.makeText(ctx, "播放失败,可返回重试！", Toast.LENGTH_LONG).show();

        }
    }


}
