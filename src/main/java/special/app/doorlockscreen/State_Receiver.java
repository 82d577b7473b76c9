/*
 * Opens Main_Page_Screen in a new task on boot completed, screen on or screen off; any other
 * action is ignored.
 */
package special.app.doorlockscreen;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class State_Receiver extends BroadcastReceiver {
    @Override
    @SuppressLint("WrongConstant")
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") || intent.getAction().equals("android.intent.action.SCREEN_ON")) {
            Intent i = new Intent(context, Main_Page_Screen.class);
            // The receiver's context is not an activity, so NEW_TASK is needed to start one.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
        if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
            Intent i = new Intent(context, Main_Page_Screen.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
