/*
 * Reports whether an activity class is the base activity of one of the ten most recently running
 * tasks. The class is resolved through the package manager first, so a class that cannot be
 * resolved is reported as not running. Any exception, including one from getRunningTasks, is
 * printed and also yields false.
 */
package com.veldato.yinjiang.bridge;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class ActivityRunningChecker {

    public static boolean isActivityRunning(Context context, Class<?> cls) {
        boolean isRunning = false;

        try {
            Intent intent = new Intent(context, cls);
            ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
            boolean running = false;
            if (cmpName != null) {//说明系统中存在这个activity
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the ten most recent tasks are read, and only their root activity is
                // compared, so an activity higher in a task's stack is not found.
                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
                for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                    if (taskInfo.baseActivity.equals(cmpName)) {//说明它已经启动了
                        running = true;
                        break;  //跳出循环，优化效率
                    }
                }
            }

            isRunning = running;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isRunning;
    }
}
