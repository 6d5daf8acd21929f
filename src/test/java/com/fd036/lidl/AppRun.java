package com.fd036.lidl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
    /** Activities started for a result, and the activity that gets it when they finish. */
    private final Map<Activity, Activity> resultTo = new HashMap<>();
    private long lastTap;

    public AppRun() throws Exception {
        clearSingletons();
        // A bind to one of the app's services creates and binds the real service, as the system does.
        System.setProperty("robolectric.bindRealServices", "true");
        // Frames come as the clock is moved on: an endless animation would else move it on in every idle().
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        band = BandStandIn.switchOn(app, MAC);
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
            settle();
            long step = Math.min(left, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            left -= step;
        } while (left > 0);
        settle();
        return top();
    }

    /** Lets the app run until an activity of this type is on top, for at most {@code seconds}; returns it. */
    public <T extends Activity> T idleUntil(Class<T> type, long seconds) throws Exception {
        for (long left = seconds * 10; !type.isInstance(top()) && left > 0; left--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
        return top(type);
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

    /**
     * Taps the view with this id on the top activity, at least half a second (in real time, which the
     * app's double-tap guards read) after the last tap.
     */
    public Activity click(int viewId) throws Exception {
        View view = top().findViewById(viewId);
        if (view == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(viewId) + " in " + top());
        }
        Thread.sleep(Math.max(0, lastTap + 500 - System.currentTimeMillis()));
        view.performClick();
        lastTap = System.currentTimeMillis();
        return idle(1);
    }

    /** The user allows what the top activity last asked for: the permissions are granted and the result handed back. */
    public Activity allowPermissions() throws Exception {
        String[] asked = shadowOf(top()).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        top().onRequestPermissionsResult(shadowOf(top()).getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        return idle(1);
    }

    /** The phone has booted: BOOT_COMPLETED goes to the app's receivers; returns the services they start, created and started as the system does. */
    public List<Service> boot() throws Exception {
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(1);
        List<Service> started = new ArrayList<>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            started.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
        }
        idle(1);
        return started;
    }

    public Activity back() throws Exception {
        top().onBackPressed();
        return idle(1);
    }

    /** Answers the top activity's last permission request as the user would: all allowed or all denied. */
    public Activity answerPermissions(boolean allow) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return idle(1);
    }

    /** Ends the app as the system would end its process: every activity goes, the singletons with them. */
    public void stop() throws Exception {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isDestroyed()) {
                controller.get().finish();
                if (i == stack.size() - 1) {
                    controller.pause().stop(); // the ones below are stopped already
                }
                controller.destroy();
            }
        }
        stack.clear();
        idle(1);
        clearSingletons();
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
        ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent).setup();
        stack.add(started);
        ShadowActivity.IntentForResult forResult;
        while (below != null && (forResult = shadowOf(below.get()).getNextStartedActivityForResult()) != null) {
            if (forResult.intent.filterEquals(intent)) {
                resultTo.put(started.get(), below.get());
            }
        }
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
                    Activity caller = resultTo.remove(controller.get());
                    if (caller != null && !caller.isFinishing()) {
                        shadowOf(caller).receiveResult(controller.get().getIntent(),
                                shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
                    }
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

    /** As on a device, the app sees its own task with the activity on top. */
    private void reportTask() {
        if (stack.isEmpty()) {
            return;
        }
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top().getComponentName();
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
        for (String name : new String[] {"messageCallBack", "phoneReceiver"}) {
            Field field = MessageReceiverManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(MessageReceiverManager.getInstance(), null);
        }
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
