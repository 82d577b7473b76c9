/*
 * Starts Screen_service on any broadcast it receives, but only while "isActivate" in "lock_prefs"
 * is true, which defaults to false.
 */
package special.app.doorlockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Screen_Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("lock_prefs", Context.MODE_PRIVATE);
        if (prefs.getBoolean("isActivate", false)) {
            context.startService(new Intent(context, Screen_service.class));
        }
    }
}
