/*
 * A broadcast receiver that rewrites two given text views with the current time and date each time
 * it fires.
 */
package special.app.doorlockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

/**
 * Refreshes the lock page's time and date on every ACTION_TIME_TICK.
 */
public class Time_Date_Receiver extends BroadcastReceiver {
    private TextView tvTime, tvDate;

    public Time_Date_Receiver(TextView tvTime, TextView tvDate) {
        this.tvTime = tvTime;
        this.tvDate = tvDate;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new Time_Date_Setter is built on every broadcast over the same two views.
        new Time_Date_Setter(context, tvTime, tvDate).setTimeAndDate();
    }
}
