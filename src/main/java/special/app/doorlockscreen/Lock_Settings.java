/*
 * Settings screen that mirrors three lock_prefs booleans in switches and writes each change
 * straight back with commit. Turning the lock on goes through onCheckedChanged. That either sends
 * the user to Password_Activity for a first code, whose result returns in onActivityResult under
 * REQ_ACTIVATE, or calls setActive, which stores the flag and starts or stops Screen_service.
 * storePermissions refreshes the two permission flags on every resume and each time the lock goes
 * on. askPermissions opens the system request for whichever permission is not granted.
 */
package special.app.doorlockscreen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Lock settings: the lock, sound and 12-hour switches, the code and the themes. It writes the
 * "lock_prefs" values that the lock page and its service read.
 */
public class Lock_Settings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * These request codes tell results apart. Only REQ_ACTIVATE is acted on in onActivityResult,
     * so a code set from the password button does not touch the lock switch.
     */
    private static final int REQ_PASSWORD = 1;
    private static final int REQ_ACTIVATE = 2;
    private static final int REQ_PHONE_STATE = 3;
    SharedPreferences prefs;
    Switch lockSwitch, soundSwitch, clockSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_settings);
        prefs = getSharedPreferences("lock_prefs", Context.MODE_PRIVATE);
        lockSwitch = (Switch) findViewById(R.id.sw_lock);
        soundSwitch = (Switch) findViewById(R.id.sw_sound);
        clockSwitch = (Switch) findViewById(R.id.sw_12);
        // The switches are set before their listener is attached. Restoring the stored state
        // therefore does not fire onCheckedChanged, rewrite prefs or open Password_Activity.
        lockSwitch.setChecked(prefs.getBoolean("isActivate", false));
        soundSwitch.setChecked(prefs.getBoolean("isSound", false));
        clockSwitch.setChecked(prefs.getBoolean("is_12", false));
        lockSwitch.setOnCheckedChangeListener(this);
        soundSwitch.setOnCheckedChangeListener(this);
        clockSwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.btn_password).setOnClickListener(this);
        findViewById(R.id.btn_themes).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, so the stored flags follow grants made
        // meanwhile in the system settings or the permission dialog.
        storePermissions();
    }

    /**
     * Stores the two flags that Lock_Activity checks before it builds its overlay.
     */
    private boolean storePermissions() {
        // Before Android M the overlay permission is granted at install, so only M and later ask
        // Settings.
        boolean window = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
        boolean call = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        prefs.edit().putBoolean("window_permission_check", window).putBoolean("call_sms_permission_check", call).commit();
        // This is true only when both permissions are granted; setActive uses it to decide whether
        // to open the requests.
        return window && call;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sw_lock:
                // Without a code the lock goes on only once Password_Activity has stored one.
                if (isChecked && !prefs.getBoolean("isPassword", false)) {
                    startActivityForResult(new Intent(this, Password_Activity.class).putExtra("which", "1st"), REQ_ACTIVATE);
                } else {
                    // Turning the lock off always lands here, and so does turning it on once
                    // isPassword is stored.
                    setActive(isChecked);
                }
                break;
            case R.id.sw_sound:
                prefs.edit().putBoolean("isSound", isChecked).commit();
                break;
            case R.id.sw_12:
                prefs.edit().putBoolean("is_12", isChecked).commit();
                break;
        }
    }

    private void setActive(boolean active) {
        prefs.edit().putBoolean("isActivate", active).commit();
        // The service is started whether or not the permissions are granted; askPermissions only
        // opens the requests alongside it.
        Intent service = new Intent(this, Screen_service.class);
        if (active) {
            if (!storePermissions()) {
                askPermissions();
            }
            startService(service);
        } else {
            stopService(service);
        }
    }

    private void askPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // This opens the system overlay screen for this package. The outcome is picked up by
            // the next onResume through storePermissions.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The grant result is not handled in this class; the flag is refreshed on the next
            // onResume.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQ_PHONE_STATE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_password) {
            startActivityForResult(new Intent(this, Password_Activity.class).putExtra("which", "1st"), REQ_PASSWORD);
        } else {
            startActivity(new Intent(this, Themes_Activity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_ACTIVATE) {
            if (resultCode == RESULT_OK) {
                setActive(true);
            } else {
                // Unchecking fires onCheckedChanged with false, which goes through
                // setActive(false). isActivate is stored as false and the service stop is
                // requested.
                lockSwitch.setChecked(false);
            }
        }
    }
}
