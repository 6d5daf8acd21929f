/*
 * Tracks the app's open activities in one static stack so any code can reach the foreground
 * activity or finish activities by instance, by class or all at once. The stack changes only
 * through these methods, so activities must be pushed with addAct and taken off with removeAct or
 * a finish method. getCurAct reads the top of the stack, and the keyboard helper and
 * isMainActivity build on it.
 */
package com.fd036.lidl;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ActManger {
    private static ActManger actManger;
    /**
     * Static, so all callers share one list; the last element counts as the current activity.
     */
    private static Stack<Activity> actStack = new Stack<>();

    private ActManger() {
    }

    /**
     * Created on first call; the instance itself holds no state, since the stack is static.
     */
    public static ActManger getInstance() {
        if (actManger == null) {
            actManger = new ActManger();
        }
        return actManger;
    }

    public void addAct(Activity act) {
        actStack.add(act);
    }

    public void removeAct(Activity act) {
        actStack.remove(act);
    }

    /**
     * Returns null when nothing is tracked.
     */
    public Activity getCurAct() {
        if (actStack.size() > 0) {
            return actStack.lastElement();
        }
        return null;
    }

    /**
     * Needs a non-empty stack, because lastElement throws on an empty one.
     */
    public void finishAct() {
        finishAct(actStack.lastElement());
    }

    public void finishAct(Class<?> cls) {
        if (actStack == null || actStack.size() <= 0) {
            return;
        }
        // Matches are gathered first and removed after the loop, so the index walk never skips
        // entries. Matching is by exact class, so subclasses of cls are left alone.
        List<Activity> list = new ArrayList<>();
        for (int i = 0; i < actStack.size(); i++) {
            Activity activity = actStack.get(i);
            if (activity != null && activity.getClass().equals(cls)) {
                list.add(activity);
                activity.finish();
            }
        }
        if (list.size() <= 0 || list.size() > actStack.size()) {
            return;
        }
        for (int i2 = 0; i2 < list.size(); i2++) {
            actStack.remove(list.get(i2));
        }
    }

    public void finishAct(Activity act) {
        if (act != null) {
            actStack.remove(act);
            act.finish();
        }
    }

    public void finishAllAct() {
        // Finishes each tracked activity, then clears the stack in one step instead of removing
        // during the loop.
        for (int i = 0; i < actStack.size(); i++) {
            Activity act = actStack.get(i);
            if (act != null) {
                act.finish();
            }
        }
        actStack.clear();
    }

    public void exitApp(Context context) {
        finishAllAct();
    }

    public void hideKeyboard(View view) {
        // With a null view, this falls back to the current activity's focused view and returns if
        // nothing has focus.
        if (view == null && (view = actManger.getCurAct().getCurrentFocus()) == null) {
            return;
        }
        ((InputMethodManager) actManger.getCurAct().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 2);
    }

    public static int getActSize() {
        return actStack.size();
    }

    /**
     * True only when the top activity's class string contains MainActivity, for example class
     * com.x.MainActivity; false on an empty stack.
     */
    public static boolean isMainActivity() {
        return (getInstance() == null || getInstance().getCurAct() == null || !getInstance().getCurAct().getClass().toString().contains("MainActivity")) ? false : true;
    }
}
