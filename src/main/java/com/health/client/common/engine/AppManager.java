package com.health.client.common.engine;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, in the order they were created. BaseActivity adds itself when
 * created and leaves when destroyed.
 */
public class AppManager {

    private static AppManager sInstance;

    private final List<Activity> mActivityStack = new ArrayList<Activity>();

    public static synchronized AppManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppManager();
        }
        return sInstance;
    }

    public void addActivity(Activity activity) {
        mActivityStack.add(activity);
    }

    /** Takes the activity off the stack and finishes it unless it already is finishing. */
    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        mActivityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Finishes every open activity of the class. */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(mActivityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(mActivityStack)) {
            finishActivity(activity);
        }
        mActivityStack.clear();
    }
}
