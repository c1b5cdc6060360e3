package com.eltevo.saas;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host here, Robolectric, the way the OS runs it: the manifest's Application is created, the
 * LAUNCHER activity starts, the main looper runs while background threads work, each activity that is started is
 * started in turn, and the texts given in -Dtaps=a,b are tapped in order. Each screen is printed; a PNG of the last
 * window is saved as target/start.png. Run: mvn -B test -Dtest=Start -Dtaps=同意
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LinkedList<String> taps = new LinkedList<>();
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                taps.add(tap);
            }
        }
        long quietMs = Long.getLong("quietSeconds", 8) * 1000;
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = start(launch);
        String shown = "";
        long lastChange = System.currentTimeMillis();
        while (System.currentTimeMillis() - lastChange < quietMs) {
            run(200);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                top = start(next);
                lastChange = System.currentTimeMillis();
            }
            String screen = top.getClass().getSimpleName() + " " + texts(windows());
            if (!screen.equals(shown)) {
                System.out.println("== " + screen);
                shown = screen;
                lastChange = System.currentTimeMillis();
            }
            if (!taps.isEmpty() && tap(taps.peek())) {
                System.out.println("-- tapped " + taps.poll());
                lastChange = System.currentTimeMillis();
            }
        }
        if (!taps.isEmpty()) {
            System.out.println("-- not found to tap: " + taps);
        }
        save(windows().get(windows().size() - 1));
    }

    private static Activity start(Intent intent) throws Exception {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
    }

    /** Lets background threads work for a while and runs what they post, the clock moving along. */
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The root views of all windows shown now (activities and dialogs), the top one last. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> shown = new ArrayList<>();
        for (View view : (List<View>) views.get(instance)) {
            if (view.getVisibility() == View.VISIBLE) {
                shown.add(view);
            }
        }
        return shown;
    }

    private static String texts(List<View> roots) {
        List<String> texts = new ArrayList<>();
        for (View root : roots) {
            collect(root, texts, null);
        }
        return Arrays.toString(texts.toArray());
    }

    /** Collects the visible texts under a view; with a wanted text, clicks the view that shows it instead. */
    private static boolean collect(View view, List<String> texts, String wanted) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (wanted != null && text.contains(wanted)) {
                for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                    if (v.hasOnClickListeners()) {
                        return v.performClick();
                    }
                }
                return view.performClick();
            }
            if (!text.isEmpty() && texts != null) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (collect(group.getChildAt(i), texts, wanted)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean tap(String text) throws Exception {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (collect(roots.get(i), null, text)) {
                return true;
            }
        }
        return false;
    }

    private static void save(View root) throws Exception {
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- saved target/start.png (" + w + "x" + h + ")");
    }
}
