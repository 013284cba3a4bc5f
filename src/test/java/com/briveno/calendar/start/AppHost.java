package com.briveno.calendar.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import com.briveno.calendar.service.CloudService;
import java.util.Collections;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What a device gives the app and Robolectric does not: the host's part, not the app's.
 * A running-task list whose top is the activity about to start (code reads getRunningTasks(1).get(0)),
 * and the real CloudService bound for the implicit service intent the screens use.
 */
public final class AppHost {
    private AppHost() {}

    /** Call before building each activity: it becomes the top of the app's task. */
    public static void top(Class<?> activity) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        task.baseActivity = task.topActivity;
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** Binds the app's CloudService for the intents the code binds it with. */
    public static void bindCloudService() {
        Application app = RuntimeEnvironment.getApplication();
        CloudService service = Robolectric.buildService(CloudService.class).create().get();
        ComponentName name = new ComponentName(app, CloudService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(CloudService.CLOUD_SERVICE), name, service.onBind(new Intent(CloudService.CLOUD_SERVICE)));
    }
}
