/*
 * Waits for an NFC tag to be handed to this screen as a new intent and reads the text from the
 * first record of the first NDEF message. readNfcTag only acts on NDEF_DISCOVERED intents and
 * passes the record to parseTextRecord, which decodes an NDEF text payload. It then returns the
 * text to the caller under the "textRecord" extra with result code READTEXT_NFC, and finishes.
 */
package com.eltevo.saas.activity;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;

import com.eltevo.saas.R;
import com.eltevo.saas.utiletool.ImmersiveTitleBar;

import java.util.Arrays;

public class ReadTextActivity extends BaseNfcActivity {

	/**
	 * Result code passed to setResult so the calling screen can tell that an NFC text read came
	 * back.
	 */
	public static final int READTEXT_NFC = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_text);

		ImmersiveTitleBar.setTranslucentNeedColor(this, "#dbbc85");
		// 显示返回按钮
		showBackButton("back");
		setTitleText("消防巡检");
	}

	/*
	 * 如果 Activity 已在栈顶, 此时 startActivity(mIntent), 则该方法会被调用
	 */
	@Override
	public void onNewIntent(Intent intent) {
		// 处理该intent
		readNfcTag(intent);
	}

	/**
	 * 解析NFC标签
	 * @param intent
	 */
	private void readNfcTag(Intent intent) {
		String action = intent.getAction();
		// Any other intent action is ignored, and the screen stays open.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			// 获取额外数据
			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			NdefMessage[] msgs = null;
			if (rawMsgs != null) {
				msgs = new NdefMessage[rawMsgs.length];
				for (int i = 0; i < rawMsgs.length; i++) {
					msgs[i] = (NdefMessage) rawMsgs[i];
					int nfcLength = msgs[i].toByteArray().length;
				}
			}
			// 处理NFC数据
			if (msgs != null) {
				try {
					// Only the first message and its first record are read. An empty message or
					// record array throws here, is caught below and printed, and the screen stays
					// open with no result set.
					NdefMessage msg = msgs[0];
					NdefRecord[] records = msg.getRecords();

					String textRecord = parseTextRecord(records[0]);

					Intent resultIntent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("textRecord", textRecord);
					resultIntent.putExtras(mBundle);
					setResult(READTEXT_NFC, resultIntent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 解析
	 * 
	 * @param ndefRecord
	 * @return
	 */
	public static String parseTextRecord(NdefRecord ndefRecord) {
		// 判断TNF
		if (ndefRecord.getTnf() != NdefRecord.TNF_WELL_KNOWN) {
			// A null return is not treated as an error: the caller still puts it under
			// "textRecord" and finishes.
			return null;
		}
		// 判断可变的长度的类型
		if (!Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
			// Only records whose type bytes equal the standard text type are decoded.
			return null;
		}

		/**
		 * 获得字节数组，然后进行分析
		 */
		try {
			// 获得字节数组
			byte[] payload = ndefRecord.getPayload();
			/**
			 * decide on the encoding 下面开始NDEF文本数据第一个字节，状态字节 然后根据状态字节获得编码 状态字节中包含了有用信息
			 */
			// 判断文本是基于UTF-8还是UTF-16的，取第一个字节"位与"上16进制的80，16进制的80也就是最高位是1，
			// 其他位都是0，所以进行"位与"运算后就会保留最高位
			String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
			/*
			 * 3 获得语言编码 第一个字节的后6位（LanguageCodeLength）包含语言编码的长度，
			 * 所以直接"位与" 0011 1111 ,也就是16进制的3F
			 */
			int languageCodeLength = payload[0] & 0077;
			/*
			 * 4 获得文本信息 下面开始进行分析 NdefRecord，组装一个String对象，编码为: textEncoding
			 * Payload的数据是从第一个字节开始的， 然后后面languageCodeLength个字节是语言编码
			 * 文本编码信息包括在languageCodeLength之后的所有字节中
			 */
			return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
		} catch (Exception e) {
			// Decoding failures are rethrown without a message. For example, the payload 0x02 'e'
			// 'n' 'H' 'i' has its high bit clear, so it is UTF-8 with a language code of 2 bytes,
			// and the text is the 2 bytes starting at index 3. A payload shorter than the language
			// length plus one gives a negative count and ends up here.
			throw new IllegalArgumentException();
		}
	}
}
