/*
 * Reads text from an NFC tag for the page. On "main" from a WebviewInfoActivity, it checks hasNfc
 * and shows a long toast when NFC is missing or off. Otherwise it starts ReadTextActivity for a
 * result under NFC_TO_TEXT and registers a listener on the activity. That listener sends the text
 * it receives back through an AsyncServiceResult bound to this call's callback ID.
 */
package com.eltevo.saas.plugin;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.widget.Toast;

import com.eltevo.saas.activity.ReadTextActivity;
import com.eltevo.saas.activity.WebviewInfoActivity;
import com.eltevo.saas.serviceModelFactory.AsyncServiceResult;

/**
 * 包功能：将NFC标签的内容识别为字符
 */

public class NFCToTextPackage extends PackageBaseImpl {

    private String nfcResult;

    /**
     * Request code passed with the ReadTextActivity launch so its result can be told apart from
     * other launches.
     */
    private static final int NFC_TO_TEXT = 0x00011;

    @Override
    public void exec(Context context, String action, String param, final ServiceInfo info) {
        if (action.equals("main")) {
            if (context instanceof WebviewInfoActivity) {
                if (!hasNfc(context)) {
                    Toast.makeText(context,"手机不支持NFC或者没打开NFC",Toast.LENGTH_LONG).show();
                } else {
                    final WebviewInfoActivity activity = (WebviewInfoActivity) context;
                    Intent intent = new Intent(activity, ReadTextActivity.class);
                    activity.startActivityForResult(intent, NFC_TO_TEXT);
                    activity.setNFCTextData(new WebviewInfoActivity.getNFCTextListener() {
                        @Override
                        public void getReadText(String readText) {
                            asycSendData(info, readText);
                        }
                    });
                }
            }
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

    //判断是否支持NFC
    public static boolean hasNfc(Context context) {
        // Gives true only when the device has a default NFC adapter and it is enabled; a null
        // context, a device without NFC hardware, or NFC switched off all give false.
        if (context == null)
            return false;
        NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = manager.getDefaultAdapter();
        return !(adapter == null || !adapter.isEnabled());
    }

}
