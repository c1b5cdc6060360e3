/*
 * Runs the app's page bridge under Robolectric and checks camera, QR scanning, picture upload and
 * viewing, file download, the local file browser and location requests by the JavaScript callback
 * URLs loaded back into the test page. Each test opens the page with openPage, makes a bridge call
 * with a callback id, and then acts as the system: it grants permissions, returns activity
 * results, feeds camera frames or location fixes, and reads the page's last URL. The @Before step
 * resets Bridge's config and file-provider cache, mounts external storage and grants storage
 * access, and @After destroys every started activity. answers pumps the main looper one task at a
 * time so that it can collect the progress answers that background uploads post.
 */
package com.eltevo.saas;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevo.saas.ScanQrPackage.saascamera.activity.CaptureActivity;
import com.eltevo.saas.activity.MainNewActivity;
import com.eltevo.saas.activity.SelectFileActivity;
import com.eltevo.saas.activity.ShowPicActivity;
import com.eltevo.saas.activity.ViewLocalDataActivity;
import com.eltevo.saas.activity.WebviewInfoActivity;
import com.eltevo.saas.context.AppContext;
import com.eltevo.saas.dataInfo.FileInfo;
import com.eltevo.saas.view.SaasWebView;
import com.eltevo.saas.view.ShowPicViewPager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import static com.eltevo.saas.Bridge.PAGE;
import static com.eltevo.saas.Bridge.answer;
import static com.eltevo.saas.Bridge.answerData;
import static com.eltevo.saas.Bridge.openPage;
import static com.eltevo.saas.Bridge.saasWebView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J30–J36: camera, QR code, pictures, files and location, started by a page's bridge call. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesTest {
    /**
     * Robolectric's application context, used for system services, intents and the cache
     * directory.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Root of the emulated external storage: the test pictures and files are written here, and
     * saved files are expected under it.
     */
    private final File ext = Environment.getExternalStorageDirectory();

    @Before
    public void storage() throws Exception {
        Bridge.saveEmptyConfig();
        Bridge.clearFileProviderCache();
        // The storage state is set to mounted so that code checking the state before using
        // external storage goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage access is granted before each test so that only the permissions a test is about
        // (camera, location) lead to a request.
        shadowOf(AppContext.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void destroy() {
        // Activities started by a test are destroyed so that none outlive it into the next test.
        Bridge.destroyStarted();
    }

    /** Runs the main looper one task at a time until an answer holds {@code last}; returns every answer seen. */
    private static List<String> answers(SaasWebView page, String last) throws Exception {
        List<String> seen = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A 20-second deadline ends the loop if the expected answer never comes; the list is then
        // returned without it and the caller's assertions fail.
        long end = System.currentTimeMillis() + 20000;
        // Only the most recent answer is checked for last, so the loop stops as soon as the
        // closing answer arrives.
        while (System.currentTimeMillis() < end && (seen.isEmpty() || !seen.get(seen.size() - 1).contains(last))) {
            // Background work posts to the looper later, so an idle looper means nothing is queued
            // yet: the loop sleeps 10 ms and checks again rather than stopping.
            if (looper.isIdle()) {
                Thread.sleep(10);
                continue;
            }
            // One task at a time, because lastUrl only holds the latest URL, and running several
            // tasks together would lose the progress answers between them.
            looper.runOneTask();
            String url = Bridge.lastUrl(page);
            // Only javascript: URLs count as answers, and a URL equal to the previous one is
            // skipped, so a task that loads nothing new adds no entry.
            if (url.startsWith("javascript:") && (seen.isEmpty() || !url.equals(seen.get(seen.size() - 1)))) {
                seen.add(url);
            }
        }
        return seen;
    }

    private static File write(File dir, String name, int size) throws Exception {
        // The folder is created first so that the file can be opened; mkdirs simply returns false
        // when the folder already exists.
        dir.mkdirs();
        File f = new File(dir, name);
        try (OutputStream out = new FileOutputStream(f)) {
            // The file holds size zero bytes, so its length is exactly the size asked for, which
            // the answers' fileSize values are compared with.
            out.write(new byte[size]);
        }
        return f;
    }

    @Test
    public void j30_getPictureTakesPhotoOnceCameraGrantedOrPicksFromAlbum() throws Exception {
        WebviewInfoActivity a = openPage(PAGE);
        // Module camera, action getPicture, callback id p and empty options; the call shows a
        // choice dialog, not the camera.
        Bridge.call(saasWebView(a), "camera", "getPicture", "p", "{}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The option is tapped by its label, and the dialog must close before anything else is
        // started.
        Bridge.tap(dialog, "拍照");
        assertFalse(dialog.isShowing());
        // no camera permission yet: it is asked for, and the camera starts once it is granted
        assertEquals(10001, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // The activity's permission request is granted in the shadow app and then answered with
        // new int[n], all zeros, which equals PERMISSION_GRANTED for every permission asked.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(AppContext.getInstance()).grantPermissions(asked.requestedPermissions);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to a content URI from the app's file provider, not to a plain file
        // path, as the authority check below shows.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.eltevo.saas.fileprovider", output.getAuthority());
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(PAGE, Bridge.lastUrl(saasWebView(a))); // a cancelled camera answers nothing
        // Acting as the camera, 1234 bytes are written through the content URI, so the answer's
        // fileSize of 1234 proves the app reads the same file back.
        try (OutputStream photo = a.getContentResolver().openOutputStream(output)) {
            photo.write(new byte[1234]);
        }
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        JSONObject taken = new JSONObject(answerData(saasWebView(a)));
        assertEquals(1234, taken.getLong("fileSize"));
        // The photo must sit directly in a folder named after the app under external storage.
        assertEquals(new File(ext, AppContext.getInstance().getAppName()), new File(taken.getString("imgURI")).getParentFile());

        // A second request under callback id q, this time answered from the gallery.
        Bridge.call(saasWebView(a), "camera", "getPicture", "q", "{}");
        Bridge.tap(ShadowDialog.getLatestDialog(), "从相册选择");
        ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // the gallery holds a picture of 2048 bytes
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "a.jpg");
        Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = a.getContentResolver().openOutputStream(uri)) {
            out.write(new byte[2048]);
        }
        // The result carries the gallery entry's content URI, and the answer must hold a real file
        // path whose length is the 2048 bytes written.
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
        JSONObject picked = new JSONObject(answerData(saasWebView(a)));
        assertEquals(2048, picked.getLong("fileSize"));
        assertEquals(2048, new File(picked.getString("imgURI")).length());
        assertTrue(Bridge.lastUrl(saasWebView(a)).startsWith("javascript:BM.webBridge.callback('q',"));
        // a picture the gallery gives no file path for answers nothing
        String answered = Bridge.lastUrl(saasWebView(a));
        // values still holds the display name; the DATA column, which gives the entry's file path,
        // is set to null before the same URI is returned again.
        values.putNull(MediaStore.Images.Media.DATA);
        a.getContentResolver().update(uri, values, null, null);
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
        // The last URL is still the answer to q, so nothing new was loaded for the entry without a
        // path.
        assertEquals(answered, Bridge.lastUrl(saasWebView(a)));
    }

    @Test
    public void j31_uploadPictureSendsCompressedCopyAndAnswersProgressThenPortalReply_notAPictureAnswersNothing() throws Exception {
        File photo = new File(ext, "DCIM/big.jpg");
        photo.getParentFile().mkdirs();
        // A 3000x1000 picture, wider than 1280 px, so the upload must scale it.
        ImageIO.write(new BufferedImage(3000, 1000, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        File text = new File(ext, "notes.txt");
        // A text file with a .txt name and non-picture content, uploaded under callback id t.
        Files.write(text.toPath(), "不是图片".getBytes("UTF-8"));
        // Robolectric's native runtime sets up its JNI class table on the first file decode, unsafely when two threads
        // make that first decode at once (the two uploads below abort the JVM): decode once on this thread first.
        BitmapFactory.decodeFile(text.getPath());
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // The uploads run off the main thread, so a crash there would not fail the test; the
        // handler records it so that the check below catches it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        WebviewInfoActivity a = openPage(PAGE);
        // Both uploads go to the local portal on port 8101: t for the text file, u for the
        // picture.
        saasWebView(a).new JavaScriptListener().exec("camera", "uploadPicture", "t",
                "{\"imgURI\":\"" + text.getPath() + "\",\"uploadURL\":\"http://127.0.0.1:8101/upload\"}");
        saasWebView(a).new JavaScriptListener().exec("camera", "uploadPicture", "u",
                "{\"imgURI\":\"" + photo.getPath() + "\",\"uploadURL\":\"http://127.0.0.1:8101/upload\"}");
        // Answers are collected until one holds code 2, the closing answer.
        List<String> got = answers(saasWebView(a), "\"code\":\"2\"");
        // The handler is reset before any assertion can throw, so it does not leak into later
        // tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(crash.get());
        // The text file gets no answer at all, neither progress nor failure.
        assertFalse(got.toString(), got.toString().contains("callback('t'"));
        // The first answer to u has code 0 and a trailing false, unlike the closing answer's
        // trailing true.
        assertTrue(got.get(0), got.get(0).startsWith("javascript:BM.webBridge.callback('u','{\"flag\":1,\"data\":{\"code\":\"0\"")
                && got.get(0).endsWith(",false)"));
        // The answer just before the closing one reports progress 1.0 with state 1.
        assertTrue(got.get(got.size() - 2), got.get(got.size() - 2).contains("\"code\":\"1\",\"message\":\"上传中\",\"progressPercentage\":1.0,\"state\":1"));
        JSONObject done = new JSONObject(answerData(saasWebView(a)));
        assertEquals(2, done.getInt("state"));
        assertTrue(Bridge.lastUrl(saasWebView(a)).endsWith(",true)"));
        // result is a string holding the portal's own JSON reply, which gives the URL of the
        // stored picture.
        JSONObject reply = new JSONObject(done.getString("result"));
        // the portal holds a JPEG scaled down to at most 1280 px (3000x1000 halves twice), and the copy is gone
        try (InputStream in = new URL(reply.getString("url")).openStream()) {
            BufferedImage stored = ImageIO.read(in);
            // Worked numbers: 3000 / 2 = 1500 is still above 1280, 1500 / 2 = 750 is not; the
            // height follows, 1000 to 500 to 250.
            assertEquals(750, stored.getWidth());
            assertEquals(250, stored.getHeight());
        }
        // The compressed copy was written in the cache directory with a name starting with upload,
        // and none is left once the upload ends.
        assertEquals(0, app.getCacheDir().list((dir, name) -> name.startsWith("upload")).length);
    }

    @Test
    public void j31_uploadTheServerRefusesAnswersFailure() throws Exception {
        File photo = new File(ext, "DCIM/small.jpg");
        photo.getParentFile().mkdirs();
        // A small 20x10 picture, so that the failure comes from the server refusing it and not
        // from scaling.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        WebviewInfoActivity a = openPage(PAGE);
        saasWebView(a).new JavaScriptListener().exec("camera", "uploadPicture", "u",
                "{\"imgURI\":\"" + photo.getPath() + "\",\"uploadURL\":\"http://127.0.0.1:8101/nosuch\"}");
        // The failure answer arrives asynchronously, so its message is waited for, up to the 10000
        // given.
        assertTrue(Bridge.until(() -> Bridge.lastUrl(saasWebView(a)).contains("\"message\":\"上传失败\""), 10000));
    }

    /** An NV21 preview frame (luminance plane, then colour) that shows the QR code of {@code text}. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The QR code is drawn as a square as large as the shorter side of the frame.
        int side = Math.min(width, height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds width*height luminance bytes and then half as many colour bytes; for 640x480
        // that is 307200 + 153600 = 460800.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 is neutral colour, so the colour plane carries no tint; the loop below then
        // overwrites the whole luminance plane.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The code is centred across the width: for 640x480, side is 480, the offset is
                // 80, and columns 80 to 559 carry it.
                int cx = x - (width - side) / 2;
                // Dark modules become 0 (black) and everything else 255 (white), including rows
                // from side downwards, which are only present when the frame is taller than it is
                // wide.
                nv21[y * width + x] = (byte) (cx >= 0 && cx < side && y < side && code.get(cx, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    /** Starts the scan the activity asked for and shows the camera a blank frame, then {@code text}'s QR code. */
    private ShadowActivity scan(Activity from, String text) throws Exception {
        ShadowActivity.IntentForResult scan = shadowOf(from).getNextStartedActivityForResult();
        // 103 is the request code the scan is started with, whether from a page or from the main
        // screen.
        assertEquals(103, scan.requestCode);
        CaptureActivity capture = Bridge.start(CaptureActivity.class, scan.intent);
        // The camera is read from the capture activity's camera field so that preview frames can
        // be fed to it.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An all-zero frame holds no code, so the capture must keep scanning.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
        assertTrue(capture.isFinishing());
        // The capture activity's result is delivered to the activity that asked for it.
        Bridge.returnResult(from, scan.intent, capture);
        // The shadow is returned so that a caller can check what the result then started.
        return shadowOf(from);
    }

    @Test
    public void j32_scanQrDecodesPreviewFrameAnswersUrlAndMainScreenOpensIt() throws Exception {
        // Camera access is granted beforehand so that the scan opens without a permission request.
        shadowOf(AppContext.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        String url = "http://127.0.0.1:8101/app/Web/App/pages/oa/main.html";
        WebviewInfoActivity a = openPage(PAGE);
        Bridge.call(saasWebView(a), "camera", "scanQR", "s", "{}");
        scan(a, url);
        // The page receives succeed true and the decoded URL under callback id s.
        assertEquals(answer("s", "{\"flag\":1,\"data\":{\"succeed\":true,\"url\":\"" + url + "\"}}", true), Bridge.lastUrl(saasWebView(a)));

        MainNewActivity main = Bridge.start(MainNewActivity.class, new Intent(app, MainNewActivity.class));
        // The main screen's scan button starts the same capture screen, with the same request
        // code.
        main.findViewById(R.id.saoyisao).performClick();
        Intent opened = scan(main, url).getNextStartedActivity();
        // On the main screen the decoded URL is not answered but opened in a new web page screen.
        assertEquals(WebviewInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getStringExtra(WebviewInfoActivity.INTENT_KEY_URL));
    }

    private static int dotColor(LinearLayout dots, int i) {
        // Reads the solid colour set on the i-th dot's GradientDrawable.
        return ((GradientDrawable) ((ImageView) dots.getChildAt(i)).getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void j33_imageViewShowOpensPagerOnIndexWithDotsAndSwipeMovesWhiteDot() throws Exception {
        WebviewInfoActivity a = openPage(PAGE);
        // A tap at (120, 300) before the call; its point is passed on to the viewer as coordinate.
        saasWebView(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 300, 0));
        saasWebView(a).dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 120, 300, 0));
        String images = "http://127.0.0.1:8101/app/Web/App/images/";
        // Three pictures with currentIndex 1, so the viewer must open on the second.
        Bridge.call(saasWebView(a), "imageView", "show", "i", "{\"currentIndex\":1,\"imageList\":[{\"url\":\"" + images
                + "tab.png\",\"title\":\"一\"},{\"url\":\"" + images + "tab_hover.png\",\"title\":\"二\"},{\"url\":\""
                + images + "launch.png\",\"title\":\"三\"}]}");
        Intent show = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowPicActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(Arrays.asList(120, 300), show.getIntegerArrayListExtra("coordinate"));
        ShowPicActivity pics = Bridge.start(ShowPicActivity.class, show);
        ShowPicViewPager pager = pics.findViewById(R.id.activity_show_pic_vp);
        LinearLayout dots = pics.findViewById(R.id.activity_show_pic_llTwo);
        // One dot per picture.
        assertEquals(3, dots.getChildCount());
        assertEquals(1, pager.getCurrentItem());
        // The dot of the current picture is white, the others black.
        assertEquals(0xFFFFFFFF, dotColor(dots, 1));
        assertEquals(0xFF000000, dotColor(dots, 0));
        // Moving the pager to the third picture moves the white dot with it and turns the second
        // dot black again.
        pager.setCurrentItem(2);
        assertEquals(0xFFFFFFFF, dotColor(dots, 2));
        assertEquals(0xFF000000, dotColor(dots, 1));
    }

    @Test
    public void j34_downloadSavesFileUnderUserWithProgressNotification() throws Exception {
        AppContext.getInstance().getStorage().saveUserName("lisi");
        CountDownLatch rest = new CountDownLatch(1);
        // The server sends half of the file and then waits for rest to be counted down, which lets
        // the 50% progress be seen before the download ends.
        HttpServer server = Bridge.halfServer(rest);
        try {
            WebviewInfoActivity a = openPage(PAGE);
            // fileName carries a folder part, but the file is saved as report.txt directly under
            // the user's folder.
            Bridge.call(saasWebView(a), "file", "download", "d", "{\"downloadURL\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/f\",\"fileName\":\"附件/report.txt\"}");
            // half of the file is sent, then the server waits: the notification shows 50%
            assertTrue(Bridge.until(() -> Bridge.downloadNotificationProgress() == 50, 10000));
            rest.countDown();
            File saved = new File(ext, AppContext.getInstance().getAppName() + "/lisi/report.txt");
            // The whole 2048 bytes must be on disk, and the notification progress must have moved
            // from 50 to -1.
            assertTrue(Bridge.until(() -> saved.length() == 2048 && Bridge.downloadNotificationProgress() == -1, 10000));
        } finally {
            // The server is stopped even when an assertion fails, so that its port is freed.
            server.stop(0);
        }
    }

    private ViewLocalDataActivity browse(ShadowActivity.IntentForResult request) {
        // 107 is the request code that the file browser is started with.
        assertEquals(107, request.requestCode);
        return Bridge.start(ViewLocalDataActivity.class, request.intent);
    }

    private static void tap(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((FileInfo) list.getItemAtPosition(i)).getName().equals(name)) {
                // The click passes the position as both position and id, with no item view.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A missing name fails the test at once instead of clicking nothing.
        throw new AssertionError(name + " not listed");
    }

    private static List<String> listed(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            FileInfo f = (FileInfo) list.getItemAtPosition(i);
            // A ticked entry is listed with ✓ after its name, so tests compare names and ticks in
            // one list.
            names.add(f.getName() + (f.isCheck() ? "✓" : ""));
        }
        return names;
    }

    @Test
    public void j35_getFilesBrowsesStorageAndAnswersTheTwoSelected() throws Exception {
        // Three files of 3, 5 and 1 bytes at the storage root.
        File one = write(ext, "a.txt", 3);
        File two = write(ext, "b.docx", 5);
        write(ext, "c.txt", 1);
        WebviewInfoActivity a = openPage(PAGE);
        // maxTotal 2 caps how many files can be ticked.
        Bridge.call(saasWebView(a), "file", "getFiles", "f", "{\"maxTotal\":2}");
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        ViewLocalDataActivity files = browse(request);
        ListView list = files.findViewById(R.id.lvContactGroupList);
        tap(list, "a.txt");
        tap(list, "b.docx");
        tap(list, "c.txt"); // one more than maxTotal: refused
        // The confirm button finishes the browser and hands the selection back to the page.
        files.findViewById(R.id.base_select_file_btn_verify).performClick();
        assertTrue(files.isFinishing());
        Bridge.returnResult(a, request.intent, files);
        JSONArray chosen = new JSONArray(answerData(saasWebView(a)));
        assertEquals(2, chosen.length());
        // JSONArray escapes slashes as \/, so they are turned back to compare with the plain
        // paths.
        String both = chosen.toString().replace("\\/", "/");
        // Each chosen file is answered as its size in bytes and its path.
        assertTrue(both, both.contains("{\"fileSize\":3,\"fileURI\":\"" + one.getPath() + "\"}"));
        assertTrue(both, both.contains("{\"fileSize\":5,\"fileURI\":\"" + two.getPath() + "\"}"));
    }

    @Test
    public void fileBrowserGoesIntoFolderAndBackKeepingRootAndSelection() throws Exception {
        write(ext, "a.txt", 3);
        write(new File(ext, "docs"), "c.xls", 4);
        WebviewInfoActivity a = openPage(PAGE);
        Bridge.call(saasWebView(a), "file", "getFiles", "f", "{\"maxTotal\":5}");
        ViewLocalDataActivity files = browse(shadowOf(a).getNextStartedActivityForResult());
        ListView list = files.findViewById(R.id.lvContactGroupList);
        LinearLayout path = files.findViewById(R.id.llContactUGPath);
        List<String> root = listed(list);
        // The folder docs is listed before the file a.txt.
        assertTrue(root.toString(), root.indexOf("docs") >= 0 && root.indexOf("docs") < root.indexOf("a.txt"));
        tap(list, "a.txt");
        tap(list, "docs");
        assertEquals(Arrays.asList("c.xls"), listed(list));
        // The path bar gets a second entry, the folder's name after a backslash.
        assertEquals("\\docs", ((TextView) path.getChildAt(1)).getText().toString());
        tap(list, "c.xls");
        // Back from a folder returns to its parent instead of closing the browser.
        files.onBackPressed();
        assertFalse(files.isFinishing());
        // The root listing is the same as before, except that a.txt is now ticked.
        root.set(root.indexOf("a.txt"), "a.txt✓");
        assertEquals(root, listed(list));
        assertEquals(1, path.getChildCount());
        // The count covers both a.txt and c.xls, so ticks made inside a folder are kept after
        // leaving it.
        assertEquals("2", ((TextView) files.findViewById(R.id.base_select_file_tv_check)).getText().toString());
        // A folder removed since it was listed opens empty.
        assertTrue(new File(ext, "docs/c.xls").delete() && new File(ext, "docs").delete());
        tap(list, "docs");
        assertEquals(0, list.getCount());
        // The first back leaves the empty folder; the second, at the root, closes the browser.
        files.onBackPressed();
        files.onBackPressed();
        assertTrue(files.isFinishing());
    }

    @Test
    public void fileBrowserReviewDropsUntickedFile() throws Exception {
        write(ext, "a.txt", 3);
        write(ext, "b.txt", 3);
        new File(ext, "docs").mkdirs();
        WebviewInfoActivity a = openPage(PAGE);
        Bridge.call(saasWebView(a), "file", "getFiles", "f", "{\"maxTotal\":5}");
        ViewLocalDataActivity files = browse(shadowOf(a).getNextStartedActivityForResult());
        ListView list = files.findViewById(R.id.lvContactGroupList);
        tap(list, "a.txt");
        tap(list, "b.txt");
        tap(list, "docs");
        // The review lists the two ticked files, even though the browser is now inside docs.
        assertEquals(2, untickInReview(files, "b.txt"));
        // the path bar jumps back to the root, whose listing shows the trimmed selection
        ((LinearLayout) files.findViewById(R.id.llContactUGPath)).getChildAt(0).performClick();
        // b.txt is listed again but no longer ticked.
        assertTrue(listed(list).containsAll(Arrays.asList("a.txt✓", "b.txt")));
        assertEquals("1", ((TextView) files.findViewById(R.id.base_select_file_tv_check)).getText().toString());
        tap(list, "docs");
        // The review now lists only a.txt.
        assertEquals(1, untickInReview(files, "a.txt"));
        files.onBackPressed();
        // After back from docs, neither file is ticked any more.
        assertTrue(listed(list).containsAll(Arrays.asList("a.txt", "b.txt")));
    }

    /** 已选文件 opens the review; unticking a file there and going back drops it from the browser's selection. Returns how many the review listed. */
    private static int untickInReview(ViewLocalDataActivity files, String name) {
        // The selected-files bar starts the review screen for a result.
        files.findViewById(R.id.base_select_file_ll_check).performClick();
        ShadowActivity.IntentForResult review = shadowOf(files).getNextStartedActivityForResult();
        SelectFileActivity selected = Bridge.start(SelectFileActivity.class, review.intent);
        ListView checked = selected.findViewById(R.id.select_upload_list_check);
        // The count is taken before unticking, so it is what the review opened with.
        int listedCount = checked.getCount();
        tap(checked, name);
        selected.onBackPressed();
        // The review's result goes back to the browser, which updates its selection from it.
        Bridge.returnResult(files, review.intent, selected);
        return listedCount;
    }

    @Test
    public void j36_locationGetAnswersLastFixOrElseTheNextOne() throws Exception {
        // Fine location is granted and GPS turned on, so the request is neither refused nor
        // closed.
        shadowOf(AppContext.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WebviewInfoActivity a = openPage(PAGE);
        // no fix yet: the answer waits for the device's next one
        assertEquals(PAGE, Bridge.call(saasWebView(a), "location", "get", "l", "{}"));
        // The device reports a fix, and the waiting request is answered with it once the looper
        // runs.
        Location fix = Bridge.deviceAt(LocationManager.GPS_PROVIDER, 31.2304, 121.4737);
        ShadowLooper.idleMainLooper();
        String point = "{\"flag\":1,\"data\":{\"point\":{\"latitude\":31.2304,\"longitude\":121.4737}}}";
        assertEquals(answer("l", point, true), Bridge.lastUrl(saasWebView(a)));
        // With the fix as GPS's last known location, a new request is answered at once by the call
        // itself.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        assertEquals(answer("m", point, true), Bridge.call(saasWebView(a), "location", "get", "m", "{}"));
    }

    @Test
    public void j36_locationNotAllowedAsksForItAndAnswersLocationClosed() throws Exception {
        WebviewInfoActivity a = openPage(PAGE);
        // Without location access the page gets flag 0 with code 102 at once.
        assertEquals(answer("l", "{\"flag\":0,\"code\":102}", true), Bridge.call(saasWebView(a), "location", "get", "l", "{}"));
        // The activity asks for the permission with request code 1002.
        assertEquals(1002, shadowOf(a).getLastRequestedPermission().requestCode);
    }
}
