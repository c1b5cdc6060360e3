/*
 * Turns speech into text for the page. On "main" from a WebviewInfoActivity, exec asks for
 * record-audio permission without waiting, creates a SpeechRecognizer and sets its parameters, and
 * clears earlier pieces. It then shows a RecognizerDialog whose listener sends the joined text
 * back through an AsyncServiceResult after each result. printResult keeps the pieces in mResults
 * keyed by their sn value, in arrival order.
 */
package com.eltevo.saas.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.eltevo.saas.activity.WebviewInfoActivity;
import com.eltevo.saas.context.SaasConstants;
import com.eltevo.saas.serviceModelFactory.AsyncServiceResult;
import com.eltevo.saas.xfyun.JsonParser;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 包功能：语音转文字
 */

public class SpeechToTextPackage extends PackageBaseImpl {

    /**
     * Holds the last joined text sent to the page; each onResult overwrites it.
     */
    private String speechResult;

    // 用HashMap存储听写结果
    private HashMap<String, String> mResults = new LinkedHashMap<>();

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // Any code other than 0 is only logged, and exec still shows the dialog regardless.
            Log.d("jerryTest", "SpeechRecognizer init() code = " + code);
            if (code != 0) {
                Log.i("jerryTest", "初始化错误");
            }
        }
    };

    private SpeechRecognizer mSpeechRecognizer;

    @Override
    public void exec(Context context, String action, String param, final ServiceInfo info) {
        if (action.equals("main")) {
            if (context instanceof WebviewInfoActivity) {
                judgePermission(context);
                // setParameter below uses mSpeechRecognizer, so the recognizer must be created
                // before that call.
                mSpeechRecognizer = SpeechRecognizer.createRecognizer(context, null);
                // 语音听写UI
                RecognizerDialog mIatDialog = new RecognizerDialog(context, mInitListener);
                setParameter();
                // Clearing here drops pieces from an earlier session, so the first reply of this
                // one starts empty.
                mResults.clear();
                mIatDialog.setListener(new RecognizerDialogListener() {
                    @Override
                    public void onResult(RecognizerResult results, boolean isLast) {
                        Log.i("TAG", results.getResultString());
                        // Every callback, the final one too, sends data. Each send carries the
                        // whole text joined so far, not just the new piece.
                        speechResult = printResult(results);
                        asycSendData(info, speechResult);
                    }

                    @Override
                    public void onError(SpeechError speechError) {

                    }
                });
                mIatDialog.show();
            }
        }
    }


    /**
     * The annotation must match the request code below. It is kept apart from REQUEST_LOCATION_CODE.
     */
    @AfterPermissionGranted(SaasConstants.REQUEST_AUDIO_CODE)
    private void judgePermission(Context context) {
        // When record-audio permission is missing, context must be an Activity for the cast in the
        // request, and exec goes on without waiting for the answer.
        if (!EasyPermissions.hasPermissions(context,
                Manifest.permission.RECORD_AUDIO)) {
            EasyPermissions.requestPermissions((Activity) context, "当前功能需要开启录音权限，否则无法使用"
                    , SaasConstants.REQUEST_AUDIO_CODE,
                    Manifest.permission.RECORD_AUDIO);
        }
    }

    private void asycSendData(ServiceInfo info, String data) {
        AsyncServiceResult asyncServiceResult = new AsyncServiceResult();
        asyncServiceResult.setContext(info.getContext());
        asyncServiceResult.setWebView(info.getWebView());
        asyncServiceResult.setCallbackID(info.getCallbackID());
        asyncServiceResult.setData(data);
        asyncServiceResult.execute();
    }

    private String printResult(RecognizerResult results) {
        // Example: a first piece with sn 1 and text "你好" sends "你好", and a second with sn 2 and
        // text "世界" sends "你好世界". A repeated sn replaces its piece in place, because LinkedHashMap
        // keeps the first insertion order, so the joined text can change earlier words.
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // If parsing fails, sn stays null; the map accepts a null key, so all such pieces
            // share one entry and each replaces the last.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mResults.keySet()) {
            resultBuffer.append(mResults.get(key));
        }

        return resultBuffer.toString();
    }

    /**
     * 参数设置
     */
    private void setParameter() {
        // 设置语言区域
        mSpeechRecognizer.setParameter("accent", "mandarin");
        // 设置语言
        mSpeechRecognizer.setParameter("language", "zh_cn");
        // 设置返回结果中不带标点符号
        mSpeechRecognizer.setParameter("asr_ptt", "0");

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mSpeechRecognizer.setParameter("vad_bos", "3000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mSpeechRecognizer.setParameter("vad_eos", "2000");
    }

}
