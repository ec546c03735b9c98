/*
 * Keeps a static stack of activities that callers push, so the whole app can be closed at once.
 * exitApp pops each activity, sends an exit broadcast from it and finishes it, while
 * removeActivity drops a single entry. getActivity unwraps ContextWrapper base contexts until it
 * finds an Activity, or returns null.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import androidx.annotation.Nullable;

import java.util.Stack;

public class ActivityStack {
  public static Stack<Activity> activityStack = new Stack<Activity>();

  public static void push(Activity activity) {
    activityStack.push(activity);
  }

  public static @Nullable Activity getActivity(Context context) {
    if (context instanceof Activity) {
      return (Activity) context;
    }

    if (context instanceof ContextWrapper) {
      return getActivity(((ContextWrapper) context).getBaseContext());
    }

    return null;
  }

  public static void sendExitBroadcast(Activity activity) {
    Intent intent = new Intent("com.android.base_lib.utils.ActivityUtils");
    intent.putExtra(
            "exit_application",
            "exit_application"
    );
    activity.sendBroadcast(intent);
  }

  public static void exitApp() {
    // Pops until empty, so the most recently pushed activity is finished first and the stack is
    // left empty.
    while (!activityStack.isEmpty()) {
      Activity activity = activityStack.pop();
      sendExitBroadcast(activity);
      activity.finish();
    }
  }

  public static void removeActivity(Activity activity) {
    activityStack.remove(activity);
  }
}
