/*
 * Robolectric tests that drive the lock app through its screens and broadcasts. They cover the
 * settings switches and their lock_prefs keys, code entry in Password_Activity, the theme choice,
 * the lock page with right and wrong codes, the service reacting to boot, screen and call events,
 * the clock and battery display, and the widget. Helpers seed prefs the way Password_Activity
 * stores them, set the seek bars, send touches and battery broadcasts, and move the default time
 * zone, which tearDown restores.
 */
package special.app.doorlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    /**
     * The zone in force before each test is kept here, because timeAt replaces the default zone.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // Every data source the lock page loads is reported as a 100 ms clip with no preparation
        // delay, so playback can be checked at once with isPlaying.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // This is the same file Lock_Settings and the lock page use, so values seeded here are
        // what they read.
        prefs = app.getSharedPreferences("lock_prefs", 0);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    /**
     * This writes the four seek-bar values under the keys that codeIsStoredWhenConfirmed shows
     * Password_Activity using, including thirldSeekBar as spelled, and marks a code as set.
     */
    private void storeCode(int first, int second, int third, int fourth) {
        prefs.edit().putInt("firstSeekBar", first).putInt("secondSeekBar", second).putInt("thirldSeekBar", third)
                .putInt("fourSeekBar", fourth).putBoolean("isPassword", true).commit();
    }

    private static void setBars(View root, int first, int second, int third, int fourth) {
        ((SeekBar) root.findViewById(R.id.firstSeekBar)).setProgress(first);
        ((SeekBar) root.findViewById(R.id.secondSeekBar)).setProgress(second);
        ((SeekBar) root.findViewById(R.id.thirldSeekBar)).setProgress(third);
        ((SeekBar) root.findViewById(R.id.fourSeekBar)).setProgress(fourth);
    }

    /**
     * Only an ACTION_DOWN at (5, 5) is sent, which is enough for the handle to react in these
     * tests.
     */
    private static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    /**
     * This expects an explicit intent; an action-only intent has no component and would throw
     * here.
     */
    private static String startedClass(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * setup takes the activity through create, start, resume and visible, so its receivers and
     * views are live.
     */
    private ActivityController<Main_Page_Screen> lockPage() {
        return Robolectric.buildActivity(Main_Page_Screen.class, new Intent(app, Main_Page_Screen.class)).setup();
    }

    /** Switches the lock on from the settings screen, with both permissions as given. */
    private Lock_Settings switchLockOn(boolean permissions) {
        // Both grants are set before the activity is built, so the storePermissions call in
        // onResume records them.
        ShadowSettings.setCanDrawOverlays(permissions);
        if (permissions) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        // Checking the switch after setup goes through the registered listener, exactly as a user
        // tap would.
        Lock_Settings settings = Robolectric.buildActivity(Lock_Settings.class).setup().get();
        ((Switch) settings.findViewById(R.id.sw_lock)).setChecked(true);
        return settings;
    }

    @Test
    public void startButtonOpensSettings() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btn_start).performClick();
        assertEquals(Lock_Settings.class.getName(), startedClass(shadowOf(start).getNextStartedActivity()));
    }

    @Test
    public void settingsWriteWhatTheLockReads() {
        // With a code already stored, turning the lock on skips Password_Activity and goes
        // straight to setActive.
        storeCode(1, 2, 3, 4);
        Lock_Settings settings = switchLockOn(true);
        assertTrue(prefs.getBoolean("isActivate", false));
        // The service start is recorded on the application, which pairs with getNextStoppedService
        // below.
        assertEquals(Screen_service.class.getName(), startedClass(shadowOf(app).getNextStartedService()));
        assertTrue(prefs.getBoolean("window_permission_check", false));
        assertTrue(prefs.getBoolean("call_sms_permission_check", false));

        ((Switch) settings.findViewById(R.id.sw_lock)).setChecked(false);
        assertFalse(prefs.getBoolean("isActivate", true));
        assertEquals(Screen_service.class.getName(), startedClass(shadowOf(app).getNextStoppedService()));

        ((Switch) settings.findViewById(R.id.sw_sound)).setChecked(true);
        ((Switch) settings.findViewById(R.id.sw_12)).setChecked(true);
        assertTrue(prefs.getBoolean("isSound", false));
        assertTrue(prefs.getBoolean("is_12", false));

        // The password button opens the same code entry as the lock switch, with which set to 1st.
        settings.findViewById(R.id.btn_password).performClick();
        ShadowActivity.IntentForResult code = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Password_Activity.class.getName(), startedClass(code.intent));
        assertEquals("1st", code.intent.getStringExtra("which"));
        settings.findViewById(R.id.btn_themes).performClick();
        assertEquals(Themes_Activity.class.getName(), startedClass(shadowOf(settings).getNextStartedActivity()));
    }

    @Test
    public void lockGoesOnWithoutCodeOnlyOnceOneIsSet() {
        // No code is stored and no permission is granted, so storePermissions writes false for
        // both flags during onResume.
        Lock_Settings settings = switchLockOn(false);
        assertFalse(prefs.getBoolean("window_permission_check", true));
        assertFalse(prefs.getBoolean("call_sms_permission_check", true));
        ShadowActivity.IntentForResult code = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Password_Activity.class.getName(), startedClass(code.intent));
        // The lock stays off while the code screen is open.
        assertFalse(prefs.getBoolean("isActivate", false));

        // A cancelled result goes through onActivityResult, unchecks the switch and keeps
        // isActivate false.
        shadowOf(settings).receiveResult(code.intent, Activity.RESULT_CANCELED, null);
        assertFalse(((Switch) settings.findViewById(R.id.sw_lock)).isChecked());
        assertFalse(prefs.getBoolean("isActivate", false));

        ((Switch) settings.findViewById(R.id.sw_lock)).setChecked(true);
        // Checking the switch again opens Password_Activity again, because isPassword is still
        // unset.
        code = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(code.intent, Activity.RESULT_OK, null);
        // RESULT_OK leads to setActive(true). The permissions are still denied, so askPermissions
        // opens both requests as well.
        assertTrue(prefs.getBoolean("isActivate", false));
        assertEquals(Screen_service.class.getName(), startedClass(shadowOf(app).getNextStartedService()));
        // The missing permissions are asked for: the phone state, then the overlay.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(settings).getNextStartedActivity().getAction());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void codeIsStoredWhenConfirmed() {
        // which is set to 1st, the same extra that Lock_Settings sends.
        Password_Activity password = Robolectric.buildActivity(Password_Activity.class, new Intent().putExtra("which", "1st")).setup().get();
        View root = password.findViewById(R.id.newdoor);
        setBars(root, 3, 1, 4, 1);
        // The first press keeps the entry and resets the bars to zero for the confirmation.
        password.findViewById(R.id.imageView1).performClick();
        assertEquals(0, ((SeekBar) root.findViewById(R.id.firstSeekBar)).getProgress());
        assertEquals("Confirm Your Password", ((TextView) password.findViewById(R.id.imageView3)).getText().toString());
        setBars(root, 3, 1, 4, 1);
        // A matching second entry stores the code, returns RESULT_OK and finishes.
        password.findViewById(R.id.imageView1).performClick();
        assertTrue(password.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        assertEquals(4, prefs.getInt("thirldSeekBar", 0));
        assertEquals(1, prefs.getInt("fourSeekBar", 0));
        assertTrue(prefs.getBoolean("isPassword", false));
    }

    @Test
    public void mismatchedCodeStartsOver() {
        Password_Activity password = Robolectric.buildActivity(Password_Activity.class, new Intent().putExtra("which", "1st")).setup().get();
        View root = password.findViewById(R.id.newdoor);
        setBars(root, 3, 1, 4, 1);
        password.findViewById(R.id.imageView1).performClick();
        // The last bar differs, 2 against 1, so the entries do not match.
        setBars(root, 3, 1, 4, 2);
        password.findViewById(R.id.imageView1).performClick();
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter Your Password", ((TextView) password.findViewById(R.id.imageView3)).getText().toString());
        assertFalse(password.isFinishing());
        // Nothing is stored after a mismatch, because the first key was never written.
        assertFalse(prefs.contains("firstSeekBar"));
        // The next press records a new first entry.
        password.findViewById(R.id.imageView1).performClick();
        assertEquals("Confirm Your Password", ((TextView) password.findViewById(R.id.imageView3)).getText().toString());
    }

    @Test
    public void chosenThemeIsTheLockPagesDoor() {
        Themes_Activity themes = Robolectric.buildActivity(Themes_Activity.class).setup().get();
        ViewGroup grid = (ViewGroup) themes.findViewById(R.id.theme_grid);
        assertEquals(12, grid.getChildCount());
        // Child index 3 carries tag 4, and doors[3] in Themes_Activity is dd7, which the lock page
        // must show for theme 4.
        grid.getChildAt(3).performClick();
        assertTrue(themes.isFinishing());
        assertEquals(4, app.getSharedPreferences("SettingPreference", 0).getInt("selecttheme", 0));

        Main_Page_Screen lock = lockPage().get();
        // The door view is looked up through rootLayout, the view the lock page builds, instead of
        // the activity content.
        Drawable door = ((ImageView) lock.rootLayout.findViewById(R.id.doorView)).getDrawable();
        assertEquals(R.drawable.dd7, shadowOf(door).getCreatedFromResId());
    }

    @Test
    public void rightCodeAndHandleOpenTheDoor() {
        storeCode(2, 7, 1, 9);
        // Sound is on, so a correct code must start the click sound as soon as the bars match.
        prefs.edit().putBoolean("isSound", true).commit();
        Main_Page_Screen lock = lockPage().get();
        // The bars match the stored 2, 7, 1, 9, which by itself starts clickSound before any
        // touch.
        setBars(lock.rootLayout, 2, 7, 1, 9);
        assertTrue(lock.clickSound.isPlaying());
        // Touching the handle with the right code plays the door sound and hides the lock layout
        // at once.
        touch(lock.rootLayout.findViewById(R.id.openscreen));
        assertTrue(lock.doorSound.isPlaying());
        assertEquals(View.GONE, lock.rootLayout.findViewById(R.id.mylock).getVisibility());
        assertFalse(lock.isFinishing());
        // The page finishes only after looper time passes, here up to two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void wrongCodeSwingsTheHandleBackAndBackIsBlocked() {
        storeCode(2, 7, 1, 9);
        Main_Page_Screen lock = lockPage().get();
        // The last bar is 8 against a stored 9, so the bars do not match and no click plays even
        // with sound off.
        setBars(lock.rootLayout, 2, 7, 1, 8);
        assertFalse(lock.clickSound.isPlaying());
        View handle = lock.rootLayout.findViewById(R.id.openscreen);
        touch(handle);
        assertFalse(lock.doorSound.isPlaying());
        // A wrong code animates the handle instead of opening the door.
        assertNotNull(handle.getAnimation());
        // After the animation the lock layout is still shown.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, lock.rootLayout.findViewById(R.id.mylock).getVisibility());
        // A full Back press, down then up, must not finish the lock page.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(lock.isFinishing());
    }

    @Test
    public void withoutPermissionsTheLockPageAsksAndOkClosesIt() {
        // When the stored overlay flag is false, the lock page opens its permission dialog during
        // setup.
        prefs.edit().putBoolean("window_permission_check", false).commit();
        ActivityController<Main_Page_Screen> controller = lockPage();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Enable Permissions..!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        // The activity is destroyed before the test ends, which tidies up the open dialog and the
        // page's receivers.
        controller.pause().stop().destroy();
    }

    @Test
    public void serviceBringsTheLockBackAfterBootScreenOffAndCalls() {
        // isActivate is not set yet, so the boot broadcast must start nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        // Once the lock is active, the same boot broadcast starts Screen_service.
        prefs.edit().putBoolean("isActivate", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Screen_service.class.getName(), startedClass(shadowOf(app).getNextStartedService()));

        // create is enough for the service to register its screen and call listeners.
        ServiceController<Screen_service> service = Robolectric.buildService(Screen_service.class).create();
        // Turning the screen off, and later on, each brings the lock page up again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Main_Page_Screen.class.getName(), startedClass(shadowOf(app).getNextStartedActivity()));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Main_Page_Screen.class.getName(), startedClass(shadowOf(app).getNextStartedActivity()));

        Main_Page_Screen lock = lockPage().get();
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // A ringing call finishes the open lock page.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isFinishing());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // While the call is ringing, turning the screen off does not bring the lock back.
        assertNull(shadowOf(app).getNextStartedActivity());

        // When the call returns to idle, the lock page starts again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Main_Page_Screen.class.getName(), startedClass(shadowOf(app).getNextStartedActivity()));
        service.destroy();
    }

    @Test
    public void clockRefreshesOnEveryTick() {
        Main_Page_Screen lock = lockPage().get();
        TextView time = (TextView) lock.rootLayout.findViewById(R.id.tvTime);
        TextView date = (TextView) lock.rootLayout.findViewById(R.id.tvDate);
        // The date reads a three-letter day, a comma, the day number and a three-letter month.
        assertTrue(date.getText().toString().matches("\\w{3}, \\d+ \\w{3}"));
        // The time text is cleared so that only the tick broadcast can fill it again.
        time.setText("");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // is_12 was never set, so the time is in the 24-hour form.
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
    }

    /** Moves the default time zone so that the clock now reads hour:05. */
    private String timeAt(int hour, boolean is12) {
        // Time_Date_Setter is built after this commit, so it sees the new setting.
        prefs.edit().putBoolean("is_12", is12).commit();
        long day = TimeUnit.DAYS.toMillis(1);
        // Now plus the offset lands on hour:05 within the day. For example, at 20:00 UTC with hour
        // 0, (0:05 − 20:00) mod 24 h = 4 h 05, so the zone is UTC+4:05.
        long offset = Math.floorMod(TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(5) - System.currentTimeMillis(), day);
        // Offsets over half a day move one day back to stay within ±12 h. For hour 12 at 20:00
        // UTC, the 16 h 05 offset becomes −7 h 55.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
        TextView time = new TextView(app);
        new Time_Date_Setter(app, time, new TextView(app)).setTimeAndDate();
        return time.getText().toString();
    }

    @Test
    public void clockShowsTwelveOrTwentyFourHours() {
        assertEquals("00:05", timeAt(0, false));
        assertEquals("12:05", timeAt(12, false));
        // In 12-hour form, hour 0 reads as 12AM and hour 12 as 12PM, and hours below 10 keep a
        // leading zero, as in 01:05PM.
        assertEquals("12:05AM", timeAt(0, true));
        assertEquals("12:05PM", timeAt(12, true));
        assertEquals("01:05PM", timeAt(13, true));
        assertEquals("11:05AM", timeAt(11, true));
    }

    private void sendBattery(int level, int scale, int plugged) {
        // A sticky broadcast reaches the registered receivers and also any receiver registered
        // later.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        // Idling the main looper delivers the broadcast before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryShowsLevelAndCharging() {
        Main_Page_Screen lock = lockPage().get();
        sendBattery(45, 50, BatteryManager.BATTERY_PLUGGED_AC);
        View battery = lock.rootLayout.findViewById(R.id.batteryLayout);
        // 45 of 50 is 90 %, and the text carries three leading spaces.
        assertEquals("   90%", ((TextView) battery.findViewById(R.id.level4)).getText().toString());
        // The battery drawable's level is the same percentage, 90.
        assertEquals(90, ((ImageView) battery.findViewById(R.id.battery)).getDrawable().getLevel());
        // The charging mark shows while the battery is plugged in and below 100 %.
        assertEquals(View.VISIBLE, battery.findViewById(R.id.lightning).getVisibility());

        sendBattery(100, 100, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals("   100%", ((TextView) battery.findViewById(R.id.level4)).getText().toString());
        // At 100 % the mark is hidden even though the battery is still plugged in.
        assertEquals(View.GONE, battery.findViewById(R.id.lightning).getVisibility());
        // Plain division would make -1 * 100 / -1 = 100, yet 0 % is expected, so the page treats
        // these values as unknown.
        sendBattery(-1, -1, 0);
        assertEquals("   0%", ((TextView) battery.findViewById(R.id.level4)).getText().toString());
    }

    @Test
    public void widgetTapOpensSettings() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // One widget is created with the layout that holds widget_button.
        int id = widgets.createWidgets(Widget_App.class, R.layout.ac_soft_widget_screen, 1)[0];
        widgets.getViewFor(id).findViewById(R.id.widget_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap is delivered through a pending intent, so the started activity is recorded on
        // the application.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Lock_Settings.class.getName(), startedClass(started));
        // The activity is started from outside any activity, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void widgetScreenShowsItsLayout() {
        Soft_Battery screen = Robolectric.buildActivity(Soft_Battery.class).setup().get();
        assertEquals("Door Lock", ((TextView) screen.findViewById(R.id.widget_button)).getText().toString());
    }
}
