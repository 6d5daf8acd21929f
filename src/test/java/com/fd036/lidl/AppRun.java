package com.fd036.lidl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.fd036.lidl.db.MyScheduledExecutorService;
import com.fd036.lidl.scan.ScheduledExecutorUtil;
import com.fd036.lidl.service.BandService;
import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.utils.LockUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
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
    private boolean background;
    private static final ComponentName HOME_SCREEN = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");

    public AppRun() throws Exception {
        clearSingletons();
        app = RuntimeEnvironment.getApplication();
        band = BandStandIn.switchOn(app, MAC);
        serveBandService();
        // AsyncTasks run where they are executed, so that a run can wait for their results.
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            public void execute(Runnable command) { command.run(); }
        });
    }

    /**
     * The app's binds of BandService reach one running instance, as the system's would (it is made
     * when the run starts, not at the first bind); unbinding keeps it.
     */
    private void serveBandService() {
        Intent intent = new Intent(app, BandService.class);
        IBinder binder = Robolectric.buildService(BandService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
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
            settle();
            long step = Math.min(left, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            left -= step;
        } while (left > 0);
        settle();
        return top();
    }

    /**
     * As idle, with the screen on: the top window is drawn every frame (50 ms), as a display
     * draws it, for views that move on from their own drawing (the UV countdown). Needs
     * {@code @GraphicsMode(NATIVE)}.
     */
    public Activity watch(long seconds) throws Exception {
        for (long frame = 0; frame < seconds * 20; frame++) {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View window = top().getWindow().getDecorView();
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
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
        view.performClick();
        return idle(1);
    }

    public Activity back() throws Exception {
        top().onBackPressed();
        return idle(1);
    }

    /** The home key: the system closes its dialogs, saying why, and the app goes to the background. */
    public void home() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        stack.get(stack.size() - 1).pause().stop();
        background = true;
        idle(1);
    }

    /** The user brings the app back from the recent apps: its top activity returns. */
    public Activity reopen() throws Exception {
        background = false;
        stack.get(stack.size() - 1).restart().resume();
        return idle(1);
    }

    private void open(Intent intent) throws Exception {
        if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            systemIntents.add(intent);
            return;
        }
        ActivityController<? extends Activity> below = stack.isEmpty() || background ? null : stack.get(stack.size() - 1);
        background = false;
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
                showTask();
                return;
            }
        }
    }

    /** The system's running tasks, the one in front first: the app's, or the home screen's. */
    private void showTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = stack.isEmpty() || background ? HOME_SCREEN : top().getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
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
