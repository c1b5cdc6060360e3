/*
 * Shows one classical reading and lets the user record themselves reading it in pausable segments,
 * then merges and uploads the recording. On creation the activity requests the reading's detail
 * asynchronously; onRequestComplete parses the JSON into tDjChantDetail and posts message 1 to
 * mHandler, which fills the title, publish time and WebView. Recording runs startRecord, then any
 * number of pauseRecord/startRecord pairs, each producing one AMR segment whose path is appended
 * to mList, while a Timer drives the on-screen clock through handler. stopRecord joins the
 * segments into one file named after the reading's title, uploads it on a background thread and
 * closes the activity.
 */
package com.eltevo.saas.ebuilding.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevo.saas.R;
import com.eltevo.saas.activity.TitleActivity;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.ebuilding.TDjChantDetail;
import com.eltevo.saas.ebuilding.UploadUtils;
import com.eltevo.saas.http.HttpUrlConnectionRequest;
import com.eltevo.saas.utiletool.ImmersiveTitleBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class EBuildChantDetailsActivity extends TitleActivity implements View.OnClickListener, HttpUrlConnectionRequest.CallBack {
    private TextView tv_ebuilddetails_title;
    private TextView tv_ebuilddetails_time;
    private TextView tv_ebuilddetails_context;
    private TextView tv_menu_centre;
    private RelativeLayout rl_menu_all;
    private ImageView iv_menu_left;
    private ImageView iv_menu_right;
    /**
     * Holds the path of the segment being recorded; after stopRecord it holds the merged output
     * file, which the upload thread reads.
     */
    private String fileName = null;//文件路径
    /**
     * Recording directory under external storage; initList sets it, and startRecord and stopRecord
     * build every file path from it.
     */
    private String path = "";
    private MediaPlayer mPlayer = null;
    private MediaRecorder mRecorder = null;
    /**
     * True only between pauseRecord and the next startRecord: it tells startRecord to keep the
     * collected segments and tells stopRecord that the current file is already in mList.
     */
    private boolean isPause = false;
    private ImageView prepareRecord;//准备开始录音
    private ImageView startRecord;//开始录音
    private ImageView playorpause;
    private ImageView stopRecord;
    private RelativeLayout rl_record;
    private LinearLayout llRecording;
    private WebView wvContent;

    /**
     * Segment paths in recording order; stopRecord copies the first one whole and the others
     * without their header.
     */
    private ArrayList<String> mList = new ArrayList<>();//录音文件集合
    private TextView time;
    private String id;
    private Timer timer;
    /**
     * Elapsed recording time, carried across pauses and reset only in stopRecord's finally block.
     */
    private int second = 0;
    private int minute = 0;
    /**
     * Time in milliseconds when the current segment started; pauseRecord measures the minimum
     * segment length from it.
     */
    private long limitTime = 0;
    private String userName;
    private String dynamic;
    private String type;
    private String userID;
    private TDjChantDetail tDjChantDetail;
    /**
     * Applies the parsed detail to the views; this handler is built during activity construction,
     * so it runs on the main thread.
     */
    private Handler mHandler=new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what==1 && tDjChantDetail != null){
                Log.i("zptest","aaaaaaaaaa"+tDjChantDetail.getTitle());
                tv_ebuilddetails_title.setText(tDjChantDetail.getTitle());
               // Removes a midnight " 0:00:00" time part (leaving a trailing space) and turns
               // slashes into dashes.
               String time =tDjChantDetail.getPublishTime().replace(" 0:00:00", " ");
                String times=time.replaceAll("/","-");
                tv_ebuilddetails_time.setText(times);
                // Concatenating with "" turns the Spanned returned by Html.fromHtml into its plain
                // text, so the markup is converted before the WebView loads it with an empty base
                // URL.
                wvContent.loadDataWithBaseURL("", "" + Html.fromHtml(tDjChantDetail.getContent())
                         , "text/html", "UTF-8", null);
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * 初始化界面控件
     */
    protected void initView() {
        setContentView(R.layout.activity_chant_ebuilddetailed);
        ImmersiveTitleBar.setTranslucentNeedColor(this, "#dbbc85");
        showBackButton("back");
        setTitleText("经典诵读");
        // Must run before any recording, because it sets path.
        initList();
        tv_ebuilddetails_title = (TextView) findViewById(R.id.tv_ebuilddetails_title);
        tv_ebuilddetails_time = (TextView) findViewById(R.id.tv_ebuilddetails_time);
        wvContent = (WebView) findViewById(R.id.tv_ebuilddetails_context);

        prepareRecord = (ImageView) findViewById(R.id.prepare_record);
        startRecord = (ImageView) findViewById(R.id.startRecord);
        playorpause = (ImageView) findViewById(R.id.playorpause);
        playorpause.setOnClickListener(this);
        startRecord.setOnClickListener(this);
        stopRecord = (ImageView) findViewById(R.id.stopRecord);
        stopRecord.setOnClickListener(this);
        prepareRecord.setOnClickListener(this);
        time = (TextView) findViewById(R.id.time);
        rl_record = (RelativeLayout) findViewById(R.id.rl_record);
        llRecording = (LinearLayout) findViewById(R.id.ll_recording);
        Intent intent = getIntent();
        // The id selects the reading to fetch; userName and userid are only sent later with the
        // upload.
        id = intent.getStringExtra("id");
        userName = intent.getStringExtra("userName");
        userID= intent.getStringExtra("userid");
        // The response arrives in onRequestComplete through the CallBack interface this activity
        // implements.
        HttpUrlConnectionRequest.doGetAsyn(AppContext.getInstance().getServerAddress() + ":8102/Web/ServiceCenter/UI/ClassicalRead/ClassicalReadHandler.ashx?operate=Detail&id="+id
                 ,
                this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only swaps the prepare button for the record panel; no recording starts yet.
            case R.id.prepare_record:
                //准备开始录音
                prepareRecord.setVisibility(View.GONE);
                rl_record.setVisibility(View.VISIBLE);
                break;
            case R.id.startRecord:
                // The storage check guards only the first start; resuming through playorpause does
                // not check again.
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(this, "SD卡状态异常，请检查后重试！", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                //点击开始录音
                startRecord();
                recordTime();
                break;
            case R.id.playorpause:
                // One button toggles: after a pause it starts a new segment and restarts the
                // clock; otherwise it closes the current segment.
                if (isPause) {
                    //点击开始录音
                    startRecord();
                    recordTime();
                } else {
                    //点击暂停录音
                    try {
                        pauseRecord();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.stopRecord:
                //点击完成键，合成并上传音频文件后退出
                stopRecord();
                break;
        }
    }

    /**
     * 读取录音文件列表
     */
    private void initList() {
        // Files go to <external storage>/Anhry/<package>/Record.
        path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Anhry/" + getPackageName() + "/Record";

        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "SD卡状态异常，无法获取录音列表！", Toast.LENGTH_LONG)
                    .show();
        } else {
            File fileD = new File(path);
            File[] files = fileD.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // The extension is taken from the first dot, so "a.amr" matches but "a.b.amr"
                    // yields ".b.amr" and is skipped.
                    if (files[i].getName().indexOf(".") >= 0) {
                        String subName = files[i].getName().substring(
                                files[i].getName().indexOf("."));
                        if (subName.toLowerCase().equals(".mp3")
                                || subName.toLowerCase().equals(".amr")
                                || subName.toLowerCase().equals(".mp4")) {
                            list.add(files[i].getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Field initializers run before onCreate, so this list exists when initList fills it despite
     * being declared below it.
     */
    private ArrayList<String> list = new ArrayList<>();//录音文件列表
    /**
     * 停止录音调用
     */
    private void stopRecord() {
        if (tDjChantDetail == null) {
            // Without the reading's detail the recording can be neither named nor uploaded yet.
            Toast.makeText(this, "录音合成出错，请重试！", Toast.LENGTH_LONG).show();
            return;
        }
        // After a failed merge the recorder is already released and the segments are kept.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
            // While still recording, the live segment is not yet in mList, so it is added here; a
            // paused segment was already added by pauseRecord.
            if (!isPause) {
                mList.add(fileName);
            }
        }
        isPause = false;
        timer.cancel();
        // getName keeps only the last path part of the title, so a title such as "a/b" gives
        // "b.amr" inside path rather than a subdirectory.
        fileName = path + "/" + new File(tDjChantDetail.getTitle()).getName() + ".amr";

        File curFile = new File(fileName);
        // Any earlier recording of the same reading is replaced.
        if (curFile.exists()) {
            curFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        FileInputStream fis = null;
        try {
            for (int i = 0; i < mList.size(); i++) {
                File fileTemp = new File(mList.get(i));
                fis = new FileInputStream(fileTemp);

                // The buffer is sized from available() before any skip; for an empty segment it
                // has length zero, read returns 0 and nothing is written.
                byte[] b = new byte[fis.available()];

                int total;
                if (i == 0) {
                    while ((total = fis.read(b)) > 0) {
                        fos.write(b, 0, total);
                    }
                } else {
                    // 后续片段跳过6字节的AMR文件头
                    fis.skip(6);
                    while ((total = fis.read(b)) > 0) {
                        fos.write(b, 0, total);
                    }
                }
                fis.close();
            }
            // The upload runs off the main thread; it reads fileName, tDjChantDetail, userID and
            // userName from the activity's fields.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String,String> map = new HashMap<>();
                    map.put("operate","SaveRead");
                    map.put("classicalReadId",tDjChantDetail.getId());
                    map.put("userId",userID);
                    Log.i("zptest",tDjChantDetail.getId()+"   userId");
                    // userName is put into the form whichever branch runs.
                    if ("userName".equals("")){
                        map.put("userName",userName);
                    }else {
                        map.put("userName",userName);
                    }
                    File f = new File(fileName);
                    try {
                        // If encoding fails the form is sent without a recordContent entry, but
                        // the file itself is still passed to the upload.
                        map.put("recordContent",encodeBase64File(fileName));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The URL comes from a string resource; the result is only logged by onFinish
                    // and progress is ignored.
                    UploadUtils.upload(getString(R.string.upload_chante_url), f, map, new UploadUtils.FileUploadListener() {
                        @Override
                        //上传结束调用
                        public void onFinish(int code, String resp,
                                             Map<String, List<String>> headerFields) {
                            Log.i("zptest","code"+code);
                        }
                        @Override
                        public void onProgress(long curLen, double persent) {

                        }
                    });
                }
            }).start();
            // The activity closes right after starting the upload thread, without waiting for it.
            finish();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "录音合成出错，请重试！", Toast.LENGTH_LONG).show();
            // Returning here skips the deletion loop below, so after a failed merge the segments
            // stay on disk until onDestroy.
            return;
        } finally {
            try {
                fos.flush();
                fos.close();
                fis.close();
            } catch (Exception ex) {

                ex.printStackTrace();
            } finally {
                // The clock resets whether or not closing the streams succeeded.
                minute = 0;
                second = 0;
            }
        }
        // Reached only after a successful merge; the segments are no longer needed once they are
        // in the merged file.
        for (int k = 0; k < mList.size(); k++) {
            File f = new File(mList.get(k));
            if (f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * 暂停录音
     *
     * @throws InterruptedException
     */
    private void pauseRecord() throws InterruptedException {
        // A segment must run at least 1100 ms; a shorter one is refused with a toast and the
        // recorder keeps running. Example: pressing pause 800 ms after start leaves recording on.
        if (System.currentTimeMillis() - limitTime < 1100) {
            Toast.makeText(this, "录音时间长度不得低于1秒钟！", Toast.LENGTH_SHORT).show();
            return;
        }
        playorpause.setImageDrawable(getResources().getDrawable(
                R.drawable.record));
        // The segment file is finalised here and its path appended below; mRecorder keeps its
        // reference to the released recorder.
        mRecorder.stop();
        mRecorder.release();
        timer.cancel();
        isPause = true;
        mList.add(fileName);
    }

    /**
     * 开始录音
     */
    private void startRecord() {
        startRecord.setVisibility(View.GONE);
        llRecording.setVisibility(View.VISIBLE);
        playorpause.setImageDrawable(getResources().getDrawable(
                R.drawable.pause));
        // A fresh start (not a resume) drops the old segment list; the old files themselves are
        // not deleted here.
        if (!isPause) {
            mList.clear();
        }
        File fileFolder = new File(path);
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        // Each segment gets a name from the current time to the second.
        fileName = path + "/" + getTime() + ".amr";
        isPause = false;
        mRecorder = new MediaRecorder();
        // MediaRecorder needs the audio source before the output format, and the format before the
        // output file and encoder.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
        mRecorder.setOutputFile(fileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            // If prepare fails the recorder is released, nulled and the activity closes; the null
            // check below then skips start.
            mRecorder.prepare();
        } catch (Exception e) {
            Toast.makeText(this, "录音器启动失败，请返回重试！", Toast.LENGTH_LONG).show();
            mRecorder.release();
            mRecorder = null;
            finish();
        }
        // limitTime is set only once recording has actually started.
        if (mRecorder != null) {
            mRecorder.start();
            limitTime = System.currentTimeMillis();
        }
    }

    /**
     * 录音是计时
     */
    private void recordTime() {
        // Runs on the Timer's thread, so it only updates counters and leaves the text to handler.
        // Example: after 75 ticks minute is 1, second is 15 and the clock shows "01:15".
        final TimerTask tt = new TimerTask() {
            public void run() {
                second++;
                if (second >= 60) {
                    second = 0;
                    minute++;

                }
                handler.sendEmptyMessage(1);
            }
        };

        timer = new Timer();
        // First tick after one second, then every second; each start creates a new Timer, and
        // pause or stop cancels it.
        timer.schedule(tt, 1000, 1000);
    }

    //时间格式
    @SuppressLint("SimpleDateFormat")
    private String getTime() {
        // Uses full-width colons, and the result becomes part of a file name.
        String dateFormate = "yyyy年MM月dd日HH：mm：ss";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormate);
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

    //计时
    @SuppressLint("ResourceAsColor")
    Handler handler = new Handler() {
        // Runs on the main thread and formats minute and second as two-digit "mm:ss".
        public void handleMessage(Message msg) {
            time.setText(String.format("%1$02d:%2$02d", minute, second));
            super.handleMessage(msg);
        }
    };

    /**
     * 回收返回
     */
    @Override
    protected void onDestroy() {
        // Leftover segments are removed whether or not they were merged.
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                File f = new File(mList.get(i));
                if (f.exists()) {
                    f.delete();
                }
            }
        }
        if (mRecorder != null) {
            // A paused recorder was already stopped, so only a running one is stopped before
            // release.
            if (!isPause) {
                mRecorder.stop();
            }
            mRecorder.release();
            mRecorder = null;
        }
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the screen while recording turns into a pause, unless the segment is under 1.1
        // s, in which case pauseRecord refuses and the recorder keeps running.
        if (mRecorder != null && !isPause) {
            try {
                pauseRecord();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    /**
     * Reads the whole file into one buffer sized by its length; Base64.DEFAULT output contains
     * line breaks.
     */
    public static String encodeBase64File(String path) throws Exception {
        File  file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int)file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer,Base64.DEFAULT);
    }
    @Override
    public void onRequestComplete(String result) {
        // A null result leaves tDjChantDetail null, so the views stay empty and stopRecord refuses
        // to merge.
        if (result != null) {
            Analysis(result);
            Message msg=new Message();
            msg.what=1;
            mHandler.sendMessage(msg);
        }
    }
    /**
     * The detail sits under "rows"; getString returns a nested object's text, which is then parsed
     * again. Any missing field or parse error sets tDjChantDetail to null, which mHandler and
     * stopRecord both check.
     */
    private void Analysis(String result) {
        try {
            JSONObject resultjson = new JSONObject(result);
            String rows = resultjson.getString("rows");
            JSONObject jsonString = new JSONObject(rows);
            if (tDjChantDetail == null) {
                tDjChantDetail = new TDjChantDetail();
            }
            Log.i("zptest",jsonString.getString("content"));
            tDjChantDetail.setPublishTime(jsonString.getString("publishTime"));
            tDjChantDetail.setId(jsonString.getString("id"));
            tDjChantDetail.setTitle(jsonString.getString("title"));
            tDjChantDetail.setContent(jsonString.getString("content"));
        } catch (Exception e) {
            e.getMessage();
            tDjChantDetail = null;
        }
    }
}
