/*
 * Wraps a single MediaPlayer for recitation playback. A call for the same row pauses or resumes
 * it; any other call releases it and, when asked to play, builds a new one from the file path.
 * stop releases the player and is what the owning screen calls on teardown.
 */
package com.eltevo.saas.ebuilding;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

/**
 * 诵读录音播放：换一行从头播放，同一行暂停与继续。
 */
public class ChandPlayUtils {

    private Context context;
    private MediaPlayer mPlayer;

    public ChandPlayUtils(Context context) {
        this.context = context;
    }

    /**
     * @param path   录音文件
     * @param play   true 播放，false 暂停
     * @param change 1 表示还是上次那一行（继续或暂停），0 表示换了一行
     * @param onCompletion 播放完成时调用
     */
    public void play(String path, boolean play, int change, MediaPlayer.OnCompletionListener onCompletion) {
        // change == 1 only toggles a live player; with no player it falls through and starts
        // fresh.
        if (mPlayer != null && change == 1) {
            if (play) {
                mPlayer.start();
            } else {
                mPlayer.pause();
            }
            return;
        }
        // Releasing before creating keeps at most one player alive, and a pause for a new row
        // simply stops the old one.
        stop();
        if (!play) {
            return;
        }
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(onCompletion);
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure releases the half-built player, so a later change == 1 call starts
            // fresh instead of touching it.
            stop();
            Toast.makeText(context, "播放失败,可返回重试！", Toast.LENGTH_LONG).show();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
