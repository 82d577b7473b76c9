/*
 * Runs as the base screen for the lock pages and draws them in a full-screen translucent overlay
 * window instead of the normal activity content. onCreate reads two permission flags from
 * "lock_prefs". When both are set, it adds an empty RelativeLayout to the WindowManager, and
 * subclasses inflate their page into it. When either flag is false, it shows a dialog that can't
 * be cancelled and finishes. Subclasses call setClockViews and initBatteryWidget inside onCreate,
 * and from then on onResume and onPause start and stop the clock, battery and call receivers in
 * pairs.
 */
package special.app.doorlockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Lock_Activity extends Activity {
    /**
     * Opened in onCreate before anything else, so subclasses can read flags such as "isSound" and
     * the saved combination from it.
     */
    protected SharedPreferences prefs;
    protected int soundResId, layoutId;
    private Widget_Battery batteryWidget;
    private Thread.UncaughtExceptionHandler onRunTimeError;
    private Typeface tf;
    private TextView timeTxt, dateTxt;
    protected WindowManager windowManager;
    protected RelativeLayout rootLayout;
    /**
     * Finishes this screen when the local broadcast "com.lock.call" arrives; it is registered in
     * onResume and unregistered in onDestroy.
     */
    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    private Themes_Activity themes;

    /**
     * Fills both views with the current time and date straight away, then relies on
     * ACTION_TIME_TICK, which the system sends once a minute, for updates. Each resume creates a
     * new receiver, and the matching onPause unregisters it.
     */
    private void initClock() {
        timeTxt.setTypeface(tf);
        dateTxt.setTypeface(tf);
        new Time_Date_Setter(this, timeTxt, dateTxt).setTimeAndDate();
        timeChangeReceiver = new Time_Date_Receiver(timeTxt, dateTxt);
        registerReceiver(timeChangeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    private void playAlertSound() {
        // Plays only when "isSound" is true, which defaults to false. Each call creates its own
        // player, and that player releases itself when playback ends, so no field keeps it alive.
        if (prefs.getBoolean("isSound", false)) {
            final MediaPlayer player = MediaPlayer.create(Lock_Activity.this, soundResId);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    player.release();
                }
            });
            player.setLooping(false);
            player.setVolume(.3f, .3f);
            player.start();
        }
    }

    /**
     * Passes in the shared typeface, so setClockViews has to run first or the widget receives a
     * null tf.
     */
    protected void initBatteryWidget(LinearLayout batteryLayout, int batteryImgsId, int chargingImgId, int levelPosition, int fontSize, int fontColor) {
        batteryWidget = new Widget_Battery(this, batteryLayout, batteryImgsId, chargingImgId, tf, levelPosition, fontSize, fontColor);
    }

    /**
     * Only stores the views; onResume starts the clock only when all three values are non-null.
     */
    protected void setClockViews(TextView time, TextView date, Typeface typeface) {
        timeTxt = time;
        dateTxt = date;
        tf = typeface;
    }

    private Time_Date_Receiver timeChangeReceiver;

    @Override
    public void onBackPressed() {
        playAlertSound();
        super.onBackPressed();
        finish();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("lock_prefs", MODE_PRIVATE);
        // Both flags default to true, so the overlay path runs unless one of them has been stored
        // as false.
        if (prefs.getBoolean("call_sms_permission_check", true) && prefs.getBoolean("window_permission_check", true)) {
            WindowManager.LayoutParams params;
            // Before Android O the overlay uses TYPE_PHONE; from O on, TYPE_APPLICATION_OVERLAY is
            // the overlay type the platform accepts. Both cases use the same flags: not focusable
            // and not touch-modal.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );
                params.gravity = Gravity.TOP | Gravity.START;
            } else {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.TOP | Gravity.START;
            }
            // The view added here is the one removed in onDestroy, which checks windowManager to
            // tell whether this path ran.
            windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
            getWindow().setAttributes(params);
            // rootLayout stays null on the dialog path, and subclasses test that to skip building
            // their page.
            rootLayout = new RelativeLayout(getBaseContext());
            windowManager.addView(rootLayout, params);
            // Installs a process-wide default handler, so an uncaught exception on any thread ends
            // the whole process at once, without the usual crash handling.
            onRunTimeError = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    Process.killProcess(Process.myPid());
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(onRunTimeError);
        } else {
            // No overlay is created on this branch; pressing "Ok" dismisses the dialog and
            // finishes the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(Lock_Activity.this);
            AlertDialog alertDialog = builder.create();
            alertDialog.setIcon(getResources().getDrawable(R.mipmap.ic_launcher));
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Please Enable Permissions..!");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            alertDialog.show();
        }

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
        if (windowManager != null) {
            // The overlay view is removed from the window manager before its children are cleared.
            windowManager.removeView(rootLayout);
            rootLayout.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is answered with false and never reaches the superclass; every other key
        // goes through default handling.
        return keyCode != KeyEvent.KEYCODE_BACK && super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registrations made in onResume, so the receivers never stay attached across a
        // pause.
        if (batteryWidget != null) {
            batteryWidget.unregisterBatteryWidget();
        }
        if (timeChangeReceiver != null) {
            unregisterReceiver(timeChangeReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (batteryWidget != null) {
            batteryWidget.registerBatteryWidget();
        }
        if (timeTxt != null && dateTxt != null && tf != null) {
            initClock();
        }
        // Registered on every resume, so a call broadcast can close the page whenever it is in the
        // foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, new IntentFilter("com.lock.call"));
    }
}
