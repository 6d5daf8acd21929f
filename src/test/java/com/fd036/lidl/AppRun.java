package com.fd036.lidl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fd036.lidl.db.MyScheduledExecutorService;
import com.fd036.lidl.scan.ScheduledExecutorUtil;
import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.utils.LockUtils;
import com.zenvaza.message.MessageReceiverManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import standin.band.BandStandIn;

/**
 * Runs the app for a test as the system would: from its launcher intent, with the band stand-in
 * nearby. Activities the app starts are started in turn, finished ones are destroyed and the one
 * below resumes; intents for system screens are kept in {@link #systemIntents}. The app's
 * singletons outlive a Robolectric test, so a new run clears them first.
 */
public class AppRun {
    public static final String MAC = "C0:FF:EE:00:00:01";

    public final Application app;
    public final BandStandIn band;
    public final List<Intent> systemIntents = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private long lastTap;

    public AppRun() throws Exception {
        clearSingletons();
        app = RuntimeEnvironment.getApplication();
        createApplication();
        band = BandStandIn.switchOn(app, MAC);
        // A bound service is created and bound as the system would (Robolectric's real bound services).
        System.setProperty("robolectric.bindRealServices", "true");
        if (!(System.getSecurityManager() instanceof ExitTrap)) {
            System.setSecurityManager(new ExitTrap());
        }
        // AsyncTasks run where they are executed, so that a run can wait for their results.
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            public void execute(Runnable command) { command.run(); }
        });
    }

    /** Starts the app from its launcher intent; returns the activity on top after {@code seconds}. */
    public Activity launch(long seconds) throws Exception {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), seconds);
    }

    /** Starts an activity of the app as the system would; returns the activity on top after {@code seconds}. */
    public Activity start(Intent intent, long seconds) throws Exception {
        open(intent);
        return idle(seconds);
    }

    /** Lets the app run for {@code seconds}, following what it starts and finishes; returns the top. */
    public Activity idle(long seconds) throws Exception {
        long left = seconds * 1000;
        do {
            long step = Math.min(left, 100);
            try {
                settle();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                drawFrame();
            } catch (ProcessEnd end) {
                restartProcess();
            }
            left -= step;
        } while (left > 0);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("expected " + type.getSimpleName() + " on top, found " + top);
        }
        return (T) top;
    }

    /** Taps the view with this id on the top activity. */
    public Activity click(int viewId) throws Exception {
        View view = top().findViewById(viewId);
        if (view == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(viewId) + " in " + top());
        }
        // The app reads the wall clock, which idling does not move: a person's taps are over half a second apart.
        Thread.sleep(Math.max(0, lastTap + 600 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
        try {
            view.performClick();
        } catch (ProcessEnd end) {
            restartProcess();
        }
        return idle(1);
    }

    public Activity back() throws Exception {
        top().onBackPressed();
        return idle(1);
    }

    private void open(Intent intent) throws Exception {
        if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            systemIntents.add(intent);
            return;
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
    }

    /** Runs the app's background work and follows started and finished activities until all is quiet. */
    private void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            flush(MyScheduledExecutorService.getService());
            flush(ScheduledExecutorUtil.getService());
            reportTask();
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                open(next);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                    boolean wasTop = i == stack.size() - 1;
                    controller.pause().stop().destroy();
                    stack.remove(i);
                    if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    /** The app's System.exit: its process ends (it throws this to the run instead of ending the tests). */
    static class ProcessEnd extends SecurityException { }

    private static class ExitTrap extends SecurityManager {
        @Override
        public void checkPermission(Permission permission) { }

        @Override
        public void checkExit(int status) {
            for (StackTraceElement frame : new Throwable().getStackTrace()) {
                if (frame.getClassName().startsWith("com.fd036.lidl.") && !frame.getClassName().startsWith(AppRun.class.getName())) {
                    throw new ProcessEnd();
                }
            }
        }
    }

    /**
     * After the app ended its process, a new one starts as the system would: nothing of the old one
     * is kept (the app's singletons, the preferences cached in memory, the activities it showed),
     * the Application is created again and what the app started last comes up.
     */
    private void restartProcess() throws Exception {
        stack.clear();
        clearSingletons();
        Field prefs = Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefsCache");
        prefs.setAccessible(true);
        prefs.set(null, null);
        createApplication();
    }

    /** Application.onCreate as a new process runs it: on cleared singletons, with no earlier callbacks. */
    private void createApplication() throws Exception {
        Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(app)).clear();
        app.onCreate();
    }

    /** Draws the top window when it has changed, as the screen would; what animates in draw (a sliding drawer) moves on. */
    private void drawFrame() {
        View window = top() == null ? null : top().getWindow().getDecorView();
        if (window != null && window.getWidth() > 0 && window.isDirty()) {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** The app's task as ActivityManager.getRunningTasks reports it: its top activity. */
    private void reportTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top() == null ? null : top().getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(
                top() == null ? Collections.<ActivityManager.RunningTaskInfo>emptyList() : Collections.singletonList(task));
    }

    private static void flush(ExecutorService executor) throws Exception {
        executor.submit(new Runnable() {
            public void run() { }
        }).get(10, TimeUnit.SECONDS);
    }

    /** Clears every lazily made singleton of the app, and the process-wide state it keeps beside them. */
    private static void clearSingletons() throws Exception {
        File classes = new File(AppRun.class.getClassLoader().getResource("com/fd036/lidl/BandApplication.class").toURI())
                .getParentFile().getParentFile().getParentFile().getParentFile();
        for (String root : new String[] {"com/fd036", "com/zenvaza"}) {
            clearSingletons(new File(classes, root), root.replace('/', '.'));
        }
        Field sp = SharedPreferencesUtils.class.getDeclaredField("sp");
        sp.setAccessible(true);
        sp.set(null, null);
        ActManger.getInstance();
        Field acts = ActManger.class.getDeclaredField("actStack");
        acts.setAccessible(true);
        ((List<?>) acts.get(null)).clear();
        // MessageReceiverManager's instance is final (a holder class's): its state goes instead.
        for (Field field : MessageReceiverManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(MessageReceiverManager.getInstance(), null);
            }
        }
        XwConnection.setConnectionState(0);
        LockUtils.setSynEnable(true);
        LockUtils.setFirstTimeSyn(false);
        LockUtils.setIsSaveHistoryDone(false);
        LockUtils.setIsInOTAMode(false);
    }

    private static void clearSingletons(File dir, String pkg) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                clearSingletons(file, pkg + "." + name);
            } else if (name.endsWith(".class") && !name.contains("$")) {
                Class<?> type = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false,
                        AppRun.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }
}
