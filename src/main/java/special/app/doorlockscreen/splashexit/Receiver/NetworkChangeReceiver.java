/*
 * Forwards any broadcast it receives to setNetworkdetail on the context it was built with, when
 * that context is a SplashActivity or an ExitActivity.
 */
package special.app.doorlockscreen.splashexit.Receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import special.app.doorlockscreen.splashexit.activities.ExitActivity;
import special.app.doorlockscreen.splashexit.activities.SplashActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {

    Context activity;
    public NetworkChangeReceiver(Context activity) {
        this.activity=activity;
    }
    /**
     * With this constructor activity stays null, so onReceive does nothing.
     */
    public NetworkChangeReceiver() {
    }
    @Override
    public void onReceive(Context context, Intent intent) {

        if(activity instanceof SplashActivity){
            ((SplashActivity)activity).setNetworkdetail();
        }else if(activity instanceof ExitActivity){
            ((ExitActivity)activity).setNetworkdetail();
        }

    }
}
