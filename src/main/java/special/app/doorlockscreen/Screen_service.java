/*
 * Keeps the lock page showing. On creation it disables the system keyguard, registers
 * State_Receiver for screen on and off events, and listens for call state changes. START_STICKY
 * asks the system to recreate the service after it is killed. When a call starts ringing, it
 * closes any open lock page and stops reacting to screen events. When the phone goes idle again,
 * it re-registers and opens Main_Page_Screen. isReceiverRegistered tracks which of these states it
 * is in, so onDestroy only unregisters a receiver that is still registered.
 */
package special.app.doorlockscreen;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class Screen_service extends Service {
    private boolean isReceiverRegistered;
    private BroadcastReceiver screenStateReceiver;
    private IntentFilter filter;
    private StateListener stateListener;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();
        ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("IN").disableKeyguard();
        filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateReceiver = new State_Receiver();
        registerReceiver(screenStateReceiver, filter);
        isReceiverRegistered = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        stateListener = new StateListener();
        // LISTEN_CALL_STATE routes call state changes to StateListener.onCallStateChanged.
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(stateListener, PhoneStateListener.LISTEN_NONE);
        if (isReceiverRegistered) {
            unregisterReceiver(screenStateReceiver);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY tells the system to recreate the service after it is killed.
        return START_STICKY;
    }

    class StateListener extends PhoneStateListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The listener acts only on Lollipop and later; on older versions call state changes
            // are ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The broadcast closes the lock page, and screen events stop reopening it during
                // the call.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    try {
                        LocalBroadcastManager.getInstance(Screen_service.this).sendBroadcast(new Intent("com.lock.call"));
                        unregisterReceiver(screenStateReceiver);
                        isReceiverRegistered = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE && !isReceiverRegistered) {
                    registerReceiver(screenStateReceiver, filter);
                    isReceiverRegistered = true;
                    Intent intent = new Intent(Screen_service.this, Main_Page_Screen.class);
                    // NEW_TASK is required to start an activity from a service context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        }
    }
}
