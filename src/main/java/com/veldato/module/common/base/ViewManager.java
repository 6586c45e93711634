package com.veldato.module.common.base;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of the app's open activities.
 */
public class ViewManager {

    private static final ViewManager instance = new ViewManager();
    private final Stack<Activity> activities = new Stack<>();

    public static ViewManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Finishes the activity, if it is still running, and takes it off the stack. */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
