/*
 * Lists recitation pieces for the user passed in the intent and plays their recordings in place.
 * Each onResume fetches the list asynchronously from the server; onRequestComplete parses the
 * "rows" array and then updates the adapter through runOnUiThread. A tap opens the detail screen
 * with the piece id and the user. Playback requests come back from the adapter through click and
 * go to one shared ChandPlayUtils, which is released in onDestroy.
 */
package com.eltevo.saas.ebuilding.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.eltevo.saas.activity.TitleActivity;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.ebuilding.ChandPlayUtils;
import com.eltevo.saas.ebuilding.TDjSutraChant;
import com.eltevo.saas.ebuilding.adapter.EBuildChandAdapter;
import com.eltevo.saas.http.HttpUrlConnectionRequest;
import com.eltevo.saas.utiletool.ImmersiveTitleBar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 经典诵读列表：每次回到本页重新读取列表，录好的篇目显示为可播放；点一行进入详情录音。
 */
public class EBuildChantActivity extends TitleActivity implements HttpUrlConnectionRequest.CallBack,
        EBuildChandAdapter.Callback {

    /**
     * Passed to the adapter; the item click handler reads the tapped piece's id from it by
     * position.
     */
    private List<TDjSutraChant> rows = new ArrayList<>();
    private EBuildChandAdapter adapter;
    private ChandPlayUtils chandPlayUtils;
    private String userID;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        ImmersiveTitleBar.setTranslucentNeedColor(this, "#dbbc85");
        showBackButton("back");
        setTitleText("经典诵读");
        // Both come from the launching intent and are null if absent; userID is appended unchanged
        // to the list URL.
        userID = getIntent().getStringExtra("userID");
        userName = getIntent().getStringExtra("userName");
        chandPlayUtils = new ChandPlayUtils(this);
        adapter = new EBuildChandAdapter(this, rows, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EBuildChantActivity.this, EBuildChantDetailsActivity.class);
                intent.putExtra("id", rows.get(position).getId());
                intent.putExtra("userName", userName);
                // The detail screen receives the user id under the lowercase key "userid", not
                // "userID" as this screen reads it.
                intent.putExtra("userid", userID);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request runs asynchronously; its result arrives later in onRequestComplete, and each
        // resume issues a new one.
        HttpUrlConnectionRequest.doGetAsyn(AppContext.getInstance().getServerAddress()
                + ":8102/Web/ServiceCenter/UI/ClassicalRead/ClassicalReadHandler.ashx?operate=List&userID=" + userID, this);
    }

    @Override
    public void onRequestComplete(String result) {
        // Parsing fills a fresh list so a partial parse never reaches the adapter. Any exception,
        // including a missing key, a non-JSON body or a null result, sets it to null.
        List<TDjSutraChant> read = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(result).getJSONArray("rows");
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.getJSONObject(i);
                read.add(new TDjSutraChant(row.getString("id"), row.getString("title"), row.getString("publishTime")));
            }
        } catch (Exception e) {
            // 无网络或返回内容不对
            read = null;
        }
        // Copied to a final local because read is reassigned and the anonymous Runnable can only
        // capture effectively final variables.
        final List<TDjSutraChant> list = read;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (list == null) {
                    Toast.makeText(EBuildChantActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // clearData runs before addMoreDomain on every fetch, and notifyDataSetChanged
                // then redraws the list.
                adapter.clearData();
                adapter.addMoreDomain(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adapter callback: chantType becomes ChandPlayUtils' play flag and change its same-row flag.
     */
    @Override
    public void click(String url, Boolean chantType, int change) {
        chandPlayUtils.play(url, chantType, change, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releasing here leaves no player, so the next click goes down the fresh-player
                // path even with change == 1; the adapter's playing state and selection are reset
                // to match.
                chandPlayUtils.stop();
                adapter.setChant(false);
                adapter.setDefSelect(-1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases any player still held so audio does not outlive the screen.
        chandPlayUtils.stop();
        super.onDestroy();
    }
}
