package ad.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class ActivityUtils {

    /**
     * Whether no other activity of the app is left beside this one, counted over the app's tasks.
     */
    public static boolean isLastActivity(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        int count = 0;
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            count += task.getTaskInfo().numActivities;
        }
        // The counts include this activity, so 1 means it alone remains. With no app tasks the
        // count is 0, which also gives true.
        return count <= 1;
    }
}
