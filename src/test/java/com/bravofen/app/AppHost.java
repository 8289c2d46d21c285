package com.bravofen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.bravofen.app.baseFunction.Define;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android would under Robolectric: the manifest's Application and launcher activity,
 * then each activity the app starts (with the intent it sent) and finishes, against the backend stand-in.
 */
public class AppHost {
    private static BackendServer sServer;
    public final BackendServer server;
    /** Intents for other apps (dialer, SMS, mail, installer), in the order the app sent them. */
    public final List<Intent> external = new ArrayList<Intent>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

    /**
     * Starts the backend stand-in once and points the app at it. Robolectric creates the app before
     * each test, so this runs first, in a test class's @BeforeClass.
     */
    public static void serve() {
        if (sServer == null) {
            sServer = BackendServer.start();
        }
        Define.SERVER_URL = sServer.url();
    }

    public AppHost() {
        serve();
        server = sServer;
    }

    /** Starts the launcher activity of the manifest and follows the app until the page shown is of the given class. */
    public <T extends Activity> T start(Class<T> until) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        return until.isInstance(current()) ? until.cast(current()) : waitFor(until);
    }

    /** A first start: splash, tutorial, then home through the tutorial's start link. */
    public <T extends Activity> T startHome(Class<T> home) {
        start(com.bravofen.app.activity.TutorialActivity.class);
        loadWebPages();
        tapLink(startLink());
        T page = waitFor(home);
        settle();
        return page;
    }

    /** Logs in from home as a person does: drawer header, "have a password", phone and password. */
    public void login(String phone, String password) {
        Activity home = current();
        tap(com.bravofen.app.ui.R.id.menu_layout_left_account);
        waitFor(com.bravofen.app.activity.RegistNewUserActivity.class);
        tap(com.bravofen.app.ui.R.id.activity_registnewuser_login_btn);
        waitFor(com.bravofen.app.activity.LoginActivity.class);
        type(com.bravofen.app.ui.R.id.activity_login_edit_phone, phone);
        type(com.bravofen.app.ui.R.id.activity_login_edit_password, password);
        tap(com.bravofen.app.ui.R.id.activity_login_login_btn);
        waitUntil(() -> current() == home);
        settle();
    }

    /** Drags a finger down (or up) across the view, as a pull to refresh. */
    public void pull(View v, boolean down) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = down ? v.getHeight() / 4f : v.getHeight() * 3 / 4f;
        float step = (down ? 1 : -1) * v.getHeight() / 8f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + 4 * step, 0));
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /**
     * The Home key, then the system ends the process, as it does only to an app in the background;
     * the app is started again in the same data.
     */
    public <T extends Activity> T restart(Class<T> until) {
        home();
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).destroy();
        }
        foreground(true);
        resetProcess();
        RuntimeEnvironment.getApplication().onCreate();
        return start(until);
    }

    /**
     * The Home key: the page in front pauses while the system still reports the app in front, and
     * stops once the launcher is.
     */
    public void home() {
        stack.get(stack.size() - 1).pause();
        foreground(false);
        stack.get(stack.size() - 1).stop();
    }

    /** Back to the app from the launcher: the page left in front starts and resumes again. */
    public void comeBack() {
        foreground(true);
        stack.get(stack.size() - 1).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** What the system reports of the app's process: in front, or behind another app. */
    public void foreground(boolean front) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** The phone's Back key, pressed and released on the page in front. */
    public void back() {
        Activity page = current();
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> true);
    }

    /** Ends the test's process: its pages, the server's data and what a new process would not hold. */
    public void stop() {
        for (ActivityController<? extends Activity> c : stack) {
            c.get().finish();
        }
        server.reset();
        resetProcess();
        com.umeng.analytics.MobclickAgent.events.clear();
        com.tencent.android.tpush.XGPushManager.localMessages.clear();
    }

    private static void resetProcess() {
        setStatic("com.bravofen.app.business.BusinessManager", "m_instance");
        setStatic("com.bravofen.app.datasource.DataSource", "m_instance");
        setStatic("com.bravofen.app.datasource.NetClient", "m_queue");
        setStatic("com.bravofen.app.common.UpdateUtil", "m_instance");
    }

    private static void setStatic(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            // not every class holds that field
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current() {
        return stack.isEmpty() ? null : (T) stack.get(stack.size() - 1).get();
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<Activity>();
        for (ActivityController<? extends Activity> c : stack) {
            list.add(c.get());
        }
        return list;
    }

    /** Brings up the activities the app started and lets finished ones go, once. */
    public void follow() {
        Application app = RuntimeEnvironment.getApplication();
        timersDone();
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                boolean top = i == stack.size() - 1;
                destroy(stack.remove(i));
                if (top && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                open(intent);
            } else {
                external.add(intent);
            }
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = stack.size();
        task.topActivity = stack.isEmpty() ? null : new ComponentName(app, current().getClass());
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /**
     * The splash jumps from a Timer thread: a page it starts is brought up only once that thread
     * has finished the step (it finishes its own page after starting the next), as on a device.
     */
    private static void timersDone() {
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                busy |= t.getName().startsWith("Timer-") && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED);
            }
            if (!busy) {
                return;
            }
            Thread.yield();
        }
    }

    private void open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            c.setup();
            if (stack.size() > 1) {
                stack.get(stack.size() - 2).stop();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void destroy(ActivityController<? extends Activity> c) {
        c.pause().stop().destroy();
    }

    /** Runs the main looper and follows pages until the condition holds, or fails after 10 s. */
    public void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; on " + current() + ": " + texts());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public <T extends Activity> T waitFor(final Class<T> page) {
        waitUntil(() -> page.isInstance(current()));
        return page.cast(current());
    }

    /** Lets pending replies arrive: runs the looper until the server has been quiet for a moment. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long seen = server.requestCount();
        while (System.currentTimeMillis() - quietSince < 300) {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            if (server.requestCount() != seen) {
                seen = server.requestCount();
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V view(int id) {
        V v = (V) current().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + id + " on " + current());
        }
        return v;
    }

    public void tap(int id) {
        tap(view(id));
    }

    public void tap(View v) {
        if (!v.performClick()) {
            throw new AssertionError("nothing handles a tap on " + v);
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    public void type(int id, String text) {
        EditText edit = view(id);
        edit.requestFocus();
        edit.setText(text);
    }

    /** The texts a person sees on the current page, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<String>();
        if (current() != null) {
            collect(current().getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    public View find(String text) {
        View v = find(current().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + current() + ": " + texts());
        }
        return v;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The web engine's part: each web view on the page reports its page loaded. */
    public void loadWebPages() {
        for (WebView w : webViews(current().getWindow().getDecorView(), new ArrayList<WebView>())) {
            shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
        }
        follow();
    }

    /** A tap on a link of the page that the first web view shows. */
    public void tapLink(String url) {
        WebView w = webViews(current().getWindow().getDecorView(), new ArrayList<WebView>()).get(0);
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** The start link of the tutorial page the app ships. */
    public static String startLink() {
        try {
            String html = new String(java.nio.file.Files.readAllBytes(new File("src/main/assets/html/index2.html").toPath()), "UTF-8");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"([^\"]+)\"").matcher(html);
            m.find();
            return m.group(1);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<WebView> webViews(View v, List<WebView> out) {
        if (v instanceof WebView) {
            out.add((WebView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                webViews(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Prints the page's activity and texts and saves a PNG of it under target/screens/. */
    public void screen(String name) {
        View decor = current().getWindow().getDecorView();
        List<String> shown = texts();
        for (WebView w : webViews(decor, new ArrayList<WebView>())) {
            shown.add("web page " + shadowOf(w).getLastLoadedUrl());
        }
        System.out.println("== " + name + ": " + current().getClass().getSimpleName() + " " + shown);
        int w = Math.max(decor.getWidth(), 1);
        int h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
