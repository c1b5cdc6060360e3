/*
 * Base activity that, while in the foreground, routes NDEF-discovered NFC intents of any MIME type
 * to itself instead of letting the system choose an app. onCreate builds a PendingIntent aimed at
 * the concrete subclass, onResume enables foreground dispatch and onPause disables it. On devices
 * without NFC the adapter is null and all of this is skipped.
 */
package com.eltevo.saas.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;

/**
 * NFC页面基类：在前台时接管NDEF标签，标签经onNewIntent交给子类。
 */
public class BaseNfcActivity extends TitleActivity {

    private NfcAdapter mNfcAdapter;

    private PendingIntent mPendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // singleTop: 标签回到本页面的onNewIntent；系统要填入标签数据，所以用MUTABLE
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_MUTABLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            try {
                IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED, "*/*");
                mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, new IntentFilter[]{ndef}, null);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            // Foreground dispatch has to be turned off before the activity leaves the foreground,
            // mirroring the enable call in onResume.
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }
}
