/*
 * Drives a page's plugin.show bridge call on a web-view activity and follows each plugin through
 * whatever it opens (another activity, a dialog or a stored flag) to the answer the page receives.
 * Before each test, openPage saves an empty config, opens PAGE and keeps its SaasWebView. Each
 * test then calls show with a plugin code and plays the user's part: pressing back or a button,
 * feeding recogniser results, drawing on a board, delivering an NFC tag or recording segments. A
 * started activity's result is passed back with Bridge.returnResult. Answers are read from show's
 * return value or from Bridge.lastUrl, the web view's last loaded URL.
 */
package com.eltevo.saas;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevo.saas.activity.DemoActivity;
import com.eltevo.saas.activity.ReadTextActivity;
import com.eltevo.saas.activity.WebviewInfoActivity;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.ebuilding.activity.EBuildChantActivity;
import com.eltevo.saas.ebuilding.activity.EBuildChantDetailsActivity;
import com.eltevo.saas.ebuilding.adapter.EBuildChandAdapter;
import com.eltevo.saas.http.HttpUrlConnectionRequest;
import com.eltevo.saas.view.SaasWebView;
import com.eltevo.saas.view.Signature.WritingDialog;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.eltevo.saas.Bridge.PAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J41–J46: a page's plugin.show call on a WebviewInfoActivity, through to the page's answer. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * Both are set again by openPage before every test: page is the opened activity, and web is
     * its SaasWebView, which show calls into and lastUrl reads answers from.
     */
    private WebviewInfoActivity page;
    private SaasWebView web;

    @Before
    public void openPage() {
        // The empty config is saved before the page is opened, so it is already in place when the
        // page starts.
        Bridge.saveEmptyConfig();
        page = Bridge.openPage(PAGE);
        web = Bridge.saasWebView(page);
    }

    @After
    public void destroy() {
        // Started activities are torn down after every test, so none carry over into the next one.
        Bridge.destroyStarted();
    }

    /**
     * Builds the bridge arguments and calls plugin.show with the callback id "cb-" plus the code,
     * so each answer names the plugin it belongs to. For example, show("demo", null) sends
     * {"code":"demo","functionCode":"main"} under cb-demo. A null params is left out of the object
     * rather than sent as null.
     */
    private String show(String code, String params) throws Exception {
        JSONObject args = new JSONObject().put("code", code).put("functionCode", "main");
        if (params != null) {
            args.put("params", params);
        }
        return Bridge.call(web, "plugin", "show", "cb-" + code, args.toString());
    }

    @Test
    public void j41_unknownCodeAnswersError_demoAnswersItsText_backAnswersNothing() throws Exception {
        // An unknown code is answered at once through its own callback with flag 0 and code 9999,
        // and no activity is started.
        assertEquals(Bridge.answer("cb-nosuch", "{\"flag\":0,\"message\":\"插件不存在\",\"code\":9999}", true), show("nosuch", null));
        assertNull(shadowOf(page).getNextStartedActivity());

        // before holds what the show call left on the page. Pressing back on the demo must answer
        // nothing, so lastUrl must still equal it afterwards.
        String before = show("demo", null);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(DemoActivity.class.getName(), started.intent.getComponent().getClassName());
        DemoActivity demo = Bridge.start(DemoActivity.class, started.intent);
        demo.onBackPressed();
        Bridge.returnResult(page, started.intent, demo);
        assertEquals(before, Bridge.lastUrl(web));

        // A second show opens a fresh demo activity. Clicking its button returns a result whose
        // text must reach the page.
        show("demo", null);
        started = shadowOf(page).getNextStartedActivityForResult();
        demo = Bridge.start(DemoActivity.class, started.intent);
        demo.findViewById(R.id.activity_demo_button).performClick();
        Bridge.returnResult(page, started.intent, demo);
        String answer = Bridge.lastUrl(web);
        assertTrue(answer, answer.contains("这是测试demo传的一段文字"));
    }

    @Test
    public void j42_speechDialogAnswersTheRecognisedText() throws Exception {
        // With recording permission granted, show must open the recogniser dialog rather than ask
        // for the permission.
        shadowOf(AppContext.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        show("speech", null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RecognizerDialog);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("消防通道畅通")));
        // Results are fed to the latest platform recogniser shadow. The main looper is then idled
        // so posted callbacks run before the page's URL is read.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        ShadowLooper.idleMainLooper();
        assertTrue(Bridge.lastUrl(web).contains("消防通道畅通"));
    }

    @Test
    public void j42_phraseInTheFinalResultReachesThePage() throws Exception {
        shadowOf(AppContext.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        show("speech", null);
        // This variant bypasses the platform recogniser and calls the dialog's private listener
        // field directly. It passes a final result (last flag true) holding one word, and that
        // word must appear on the page.
        RecognizerDialogListener listener = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "listener");
        listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"好\"}]}]}"), true);
        ShadowLooper.idleMainLooper();
        assertTrue(Bridge.lastUrl(web).contains("好"));
    }

    @Test
    public void j43_fingerAnswersWhatIsStored() throws Exception {
        // finger answers synchronously with the stored flag as the string "true" or "false", so
        // show's return value is checked for both settings.
        AppContext.getInstance().getStorage().setCanUseFingerLock(true);
        assertTrue(show("finger", null).contains("\"data\":\"true\""));
        AppContext.getInstance().getStorage().setCanUseFingerLock(false);
        assertTrue(show("finger", null).contains("\"data\":\"false\""));
    }

    @Test
    public void j44_nfcTextTagReachesThePage() throws Exception {
        // NFC is reported present but disabled, so show must toast and start nothing. Once the
        // adapter is enabled, show starts the reader for a result.
        shadowOf(page.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(page);
        shadowOf(adapter).setEnabled(false);
        show("goodscheck", null);
        assertEquals("手机不支持NFC或者没打开NFC", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        shadowOf(adapter).setEnabled(true);
        show("goodscheck", null);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        ActivityController<ReadTextActivity> reader = Bridge.startController(ReadTextActivity.class, started.intent);
        // The reader must enable foreground dispatch for itself, which is how the tag intent below
        // reaches it.
        assertEquals(reader.get(), shadowOf(adapter).getEnabledActivity());

        // A text record delivered in an NDEF_DISCOVERED intent must make the reader finish, and
        // its result carries the record's text to the page.
        NdefMessage tag = new NdefMessage(NdefRecord.createTextRecord("zh", "3号楼灭火器"));
        reader.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{tag}));
        assertTrue(reader.get().isFinishing());
        Bridge.returnResult(page, started.intent, reader.get());
        assertTrue(Bridge.lastUrl(web).contains("3号楼灭火器"));
    }

    @Test
    public void j45_signatureConfirmAnswersASavedPicture() throws Exception {
        show("sign", null);
        Dialog pad = ShadowDialog.getLatestDialog();
        assertTrue(pad instanceof WritingDialog);
        ShadowLooper.idleMainLooper();
        // The pad's views are reached by position. The content root's first child is a column
        // whose first child is the drawing board and whose second child is the button row.
        ViewGroup root = (ViewGroup) pad.findViewById(android.R.id.content);
        ViewGroup column = (ViewGroup) root.getChildAt(0);
        View board = column.getChildAt(0);
        // One stroke over 20 ms, down at (20,20), moving to (120,90) and up at (200,60), gives the
        // board something to save.
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 90, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 60, 0));
        ViewGroup buttons = (ViewGroup) column.getChildAt(1);
        // The confirm button is the row's third child. Its text is checked first, so a reordered
        // row fails here instead of clicking the wrong button.
        assertEquals("确定", ((Button) buttons.getChildAt(2)).getText().toString());
        buttons.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();

        // The answer's data field must hold a path ending in .jpg. The file must be non-empty and
        // lie in a folder named Caches or pic, and the pad must be dismissed.
        Matcher path = Pattern.compile("\"data\":\"([^\"]+\\.jpg)\"").matcher(Bridge.lastUrl(web));
        assertTrue(path.find());
        File picture = new File(path.group(1));
        assertTrue(picture.length() > 0);
        assertTrue(picture.getParentFile().getName().matches("Caches|pic"));
        assertTrue(!pad.isShowing());
    }

    @Test
    public void j46_classicReadingRecordsUploadsAndPlays() throws Exception {
        // A user id unique to this run (from nanoTime) keeps this run's recorded flag apart from
        // earlier runs. listUrl is that user's list, polled at the end until row 2 reads recorded
        // true.
        String user = "reader" + System.nanoTime();
        String listUrl = "http://127.0.0.1:8102/Web/ServiceCenter/UI/ClassicalRead/ClassicalReadHandler.ashx?operate=List&userID=" + user;
        String row2 = "\"id\":\"2\",\"title\":\"论语·学而\",\"publishTime\":\"2019/3/8 0:00:00\",\"recorded\":";
        // External storage is reported mounted so the recordings and the joined file can be
        // written under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        show("classicReading", new JSONObject().put("userID", user).put("userName", "张三").toString());
        ActivityController<EBuildChantActivity> list =
                Bridge.startController(EBuildChantActivity.class, shadowOf(page).getNextStartedActivity());
        final ListView listView = find(list.get().getWindow().getDecorView(), ListView.class);
        // The list loads in the background, so this polls for up to 10000 ms until three rows are
        // in the adapter.
        assertTrue(Bridge.until(() -> listView.getAdapter().getCount() == 3, 10000));
        EBuildChandAdapter adapter = (EBuildChandAdapter) listView.getAdapter();
        // Row 1, the reading with id 2, is not recorded yet, so its icon must be the microphone
        // drawable.
        ImageView icon = adapter.getView(1, null, listView).findViewById(R.id.ebuild_iv_chant);
        assertEquals(R.drawable.microphone02, shadowOf(icon.getBackground()).getCreatedFromResId());

        listView.performItemClick(adapter.getView(1, null, listView), 1, 1);
        Intent open = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(user, open.getStringExtra("userid"));
        // The list is paused and stopped while the detail screen is in front. It is restarted
        // after recording, and row 1 must then show the play icon.
        list.pause().stop();
        EBuildChantDetailsActivity detail = Bridge.start(EBuildChantDetailsActivity.class, open);
        final TextView title = detail.findViewById(R.id.tv_ebuilddetails_title);
        assertTrue(Bridge.until(() -> "论语·学而".equals(title.getText().toString()), 10000));
        // The publish time is shown reduced to its date with a trailing space and no time of day.
        assertEquals("2019-3-8 ", ((TextView) detail.findViewById(R.id.tv_ebuilddetails_time)).getText().toString());

        // The recorder shadow writes no sound: each segment's file gets what the microphone would give.
        detail.findViewById(R.id.prepare_record).performClick();
        detail.findViewById(R.id.startRecord).performClick();
        // Three segments are recorded, with playorpause clicked twice between them. The empty
        // middle segment adds nothing. The joined file keeps the first segment's "#!AMR\n" header
        // once, followed by "first;" and then "second" without its own six-byte header, giving
        // "#!AMR\nfirst;second".
        speak(detail, "#!AMR\nfirst;");
        detail.findViewById(R.id.playorpause).performClick();
        detail.findViewById(R.id.playorpause).performClick();
        speak(detail, ""); // a segment the recorder wrote nothing to
        detail.findViewById(R.id.playorpause).performClick();
        detail.findViewById(R.id.playorpause).performClick();
        speak(detail, "#!AMR\nsecond");
        detail.findViewById(R.id.stopRecord).performClick();
        // Stopping must join the segments into a file named after the title and finish the detail
        // screen. The server is then polled for up to 10000 ms until row 2 reads recorded true.
        assertTrue(detail.isFinishing());
        File joined = new File(Environment.getExternalStorageDirectory(), "Anhry/com.eltevo.saas/Record/论语·学而.amr");
        assertEquals("#!AMR\nfirst;second", new String(Files.readAllBytes(joined.toPath()), "UTF-8"));
        assertTrue(Bridge.until(() -> String.valueOf(HttpUrlConnectionRequest.doGet(listUrl)).contains(row2 + "true"), 10000));

        list.restart().start().resume();
        // Media info (60000 ms long) is registered for the joined file's path so the player shadow
        // can prepare it when the icon is clicked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(joined.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        icon = adapter.getView(1, null, listView).findViewById(R.id.ebuild_iv_chant);
        assertEquals(R.drawable.play, shadowOf(icon.getBackground()).getCreatedFromResId());
        icon.performClick();
        // The player is read from the list's private chandPlayUtils.mPlayer. Two clicks on the
        // icon must move it to STARTED and then to PAUSED.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(list.get(), "chandPlayUtils"), "mPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        icon.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
    }

    @Test
    public void classicReadingDetailNotLoadedKeepsRecordingOnFinish() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The detail is opened with id 0 and then given a reply with flag 0 and no reading, so no
        // title is loaded. Stopping must then keep the screen open and show a toast instead of
        // finishing.
        EBuildChantDetailsActivity detail = Bridge.start(EBuildChantDetailsActivity.class,
                new Intent(page, EBuildChantDetailsActivity.class).putExtra("id", "0"));
        detail.onRequestComplete("{\"flag\":0}"); // the server's reply holds no reading
        ShadowLooper.idleMainLooper();
        detail.findViewById(R.id.prepare_record).performClick();
        detail.findViewById(R.id.startRecord).performClick();
        detail.findViewById(R.id.stopRecord).performClick();
        assertTrue(!detail.isFinishing());
        assertEquals("录音合成出错，请重试！", ShadowToast.getTextOfLatestToast());
    }

    /** Records for over a second (the shortest pause allowed) with these bytes as the segment's sound. */
    private static void speak(EBuildChantDetailsActivity detail, String sound) throws Exception {
        // The shadow recorder writes nothing, so the given bytes are written straight to its
        // current output path as that segment's content.
        MediaRecorder recorder = ReflectionHelpers.getField(detail, "mRecorder");
        Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), sound.getBytes("UTF-8"));
        // Both clocks move 1200 ms: the real one by sleeping and the main looper's by idling. The
        // segment is therefore long enough whichever clock the recorder measures by.
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
    }

    /**
     * Searches depth-first for the first view of the given type, checking the view itself and then
     * its children in index order. Returns null when nothing matches or the view is not a group.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
