package com.fd036.lidl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.fd036.lidl.db.DBListener;
import com.fd036.lidl.db.MyScheduledExecutorService;
import com.fd036.lidl.db.abs.AlarmDB;
import com.fd036.lidl.db.info.AlarmInfo;
import com.fd036.lidl.scan.ScheduledExecutorUtil;
import com.fd036.lidl.service.BandService;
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
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
    /** How often the app has ended its process (System.exit) in this run. */
    public int processEnds;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Activities started for a result, and the activity that gets it when they finish. */
    private final Map<Activity, Activity> resultTo = new HashMap<>();
    private long lastTap;
    private boolean background;
    private static final ComponentName HOME_SCREEN = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");

    public AppRun() throws Exception {
        clearSingletons();
        // Frames come as the clock is moved on: an endless animation would else move it on in every idle().
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        createApplication();
        band = BandStandIn.switchOn(app, MAC);
        serveBandService();
        if (!(System.getSecurityManager() instanceof ExitTrap)) {
            System.setSecurityManager(new ExitTrap());
        }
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

    /** The stand-in reports a version one step below the one the app bundles (as the app stores it at its start). */
    public void bandOlderThanBundled() {
        String[] bundled = SharedPreferencesUtils.getSharedStringData(app, SharedPreferencesUtils.SERVICE_BAND_VERSION).substring(1).split("\\.");
        int[] older = new int[3];
        for (int i = 0; i < 3; i++) {
            older[i] = Integer.parseInt(bundled[i]);
        }
        older[older[2] > 0 ? 2 : older[1] > 0 ? 1 : 0]--;
        band.setVersion(older[0], older[1], older[2]);
    }

    /** The state a finished first run and a bind leave (GuideActivity's flag, ScanActivity's band): a launch then connects to the stand-in. */
    public AppRun bound() {
        SharedPreferencesUtils.setSharedBooleanData(app, SharedPreferencesUtils.IS_FIRST_TIME_LAUNCH, true);
        SharedPreferencesUtils.setSharedStringData(app, SharedPreferencesUtils.MAC, MAC);
        SharedPreferencesUtils.setSharedBooleanData(app, SharedPreferencesUtils.IS_BIND_BAND, true);
        return this;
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
                drawFrame(false);
            } catch (ProcessEnd end) {
                restartProcess();
            }
            left -= step;
        } while (left > 0);
        settle();
        return top();
    }

    /**
     * As idle, with the screen on: the top window is drawn every frame (50 ms), as a display draws
     * it, for views that move on from their own drawing (the UV countdown). Needs
     * {@code @GraphicsMode(NATIVE)}.
     */
    public Activity watch(long seconds) throws Exception {
        for (long frame = 0; frame < seconds * 20; frame++) {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawFrame(true);
        }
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
     * Taps the view with this id on the top activity, over half a second (in real time, which the
     * app's double-tap guards read and idling does not move) after the last tap, as a person would.
     */
    public Activity click(int viewId) throws Exception {
        View view = top().findViewById(viewId);
        if (view == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(viewId) + " in " + top());
        }
        return click(view);
    }

    /** Taps this view (of a dialog, say) as {@link #click(int)} does. */
    public Activity click(View view) throws Exception {
        Thread.sleep(Math.max(0, lastTap + 600 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
        try {
            view.performClick();
        } catch (ProcessEnd end) {
            restartProcess();
        }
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
        try {
            stack.get(stack.size() - 1).restart().resume();
        } catch (ProcessEnd end) {
            restartProcess();
        }
        return idle(1);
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

    public void saveAlarms(AlarmInfo... alarms) {
        AlarmDB.getInstance(app).insertDataSet(Arrays.asList(alarms), new DBListener<Long>() {
            public void restult(Long rows) { }
        });
    }

    public List<AlarmInfo> storedAlarms() throws Exception {
        final List<List<AlarmInfo>> found = new ArrayList<>();
        AlarmDB.getInstance(app).queryAllDatas(new DBListener<List<AlarmInfo>>() {
            public void restult(List<AlarmInfo> alarms) { found.add(alarms); }
        });
        idle(0);
        return found.get(0);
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
        ActivityController<? extends Activity> below = stack.isEmpty() || background ? null : stack.get(stack.size() - 1);
        background = false;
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
            showTask();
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

    /** The system's running tasks, the one in front first: the app's, or the home screen's. */
    private void showTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = stack.isEmpty() || background ? HOME_SCREEN : top().getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Draws the top window when it has changed (or always), as the screen would; what animates in draw (a sliding drawer) moves on. */
    private void drawFrame(boolean always) {
        View window = top() == null ? null : top().getWindow().getDecorView();
        if (window != null && window.getWidth() > 0 && (always || window.isDirty())) {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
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
        processEnds++;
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
