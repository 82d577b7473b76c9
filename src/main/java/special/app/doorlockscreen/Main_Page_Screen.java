/*
 * Draws the door lock page inside the overlay set up by Lock_Activity. Four seek bars form a
 * four-number combination, which is kept in currentInput as the bars move. The saved combination
 * comes from the "lock_prefs" keys that Password_Activity writes. Touching the door handle swings
 * it and compares the two arrays. A match plays the door-opening animation and finishes the
 * activity; a mismatch swings the handle back.
 */
package special.app.doorlockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class Main_Page_Screen extends Lock_Activity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Filled at the end of onCreate; each value defaults to 0 when no combination has been saved.
     */
    Integer[] savedPassword;
    /**
     * Index 0 to 3 follow the first to fourth seek bar; onProgressChanged keeps them current.
     */
    Integer[] currentInput;
    SeekBar firstSeekBar;
    SeekBar secondSeekBar;
    SeekBar thirdSeekBar;
    SeekBar fourSeekBar;
    ImageView doorView;
    ImageView lockView, openHandle;
    MediaPlayer clickSound, doorSound, crackSound;
    private static boolean img_success;
    private RelativeLayout lockLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the overlay, Lock_Activity shows its permission dialog instead of the page.
        if (rootLayout == null) return;
        // Clears the fullscreen flag on the activity's own window; the page itself sits in the
        // overlay.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        layoutId = R.layout.ac_soft_main_page_screen;
        View.inflate(this, layoutId, rootLayout);

        TextView tvTime = (TextView) rootLayout.findViewById(R.id.tvTime);
        TextView tvDate = (TextView) rootLayout.findViewById(R.id.tvDate);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Sunflower-Light.ttf");
        setClockViews(tvTime, tvDate, typeface);
        // Called after setClockViews so the battery widget gets the same typeface as the clock.
        initBatteryWidget((LinearLayout) rootLayout.findViewById(R.id.batteryLayout), R.xml.charging_icons, R.drawable.powerrr, 4, 10, Color.WHITE);
        currentInput = new Integer[]{0, 0, 0, 0};
        savedPassword = new Integer[]{0, 0, 0, 0};
        doorView = (ImageView) rootLayout.findViewById(R.id.doorView);


        // "selecttheme" defaults to 1, and the values 1 to 12 each pick a door drawable; for
        // example 6 selects bk5. Any other value leaves the image set in the layout.
        final SharedPreferences sharedPreferences = getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);
        if (sharedPreferences.getInt("selecttheme", 1) == 1) {
            doorView.setImageResource(R.drawable.dd6);
        } else if (sharedPreferences.getInt("selecttheme", 1) == 2) {
            doorView.setImageResource(R.drawable.dd2);
        } else if (sharedPreferences.getInt("selecttheme", 1) == 3) {
            doorView.setImageResource(R.drawable.dd3);
        } else if (sharedPreferences.getInt("selecttheme", 1) == 4) {
            doorView.setImageResource(R.drawable.dd7);
        } else if (sharedPreferences.getInt("selecttheme", 1) == 5) {
            doorView.setImageResource(R.drawable.dd1);
        } else if (sharedPreferences.getInt("selecttheme", 1) == 6) {
            doorView.setImageResource(R.drawable.bk5);
        } else if (sharedPreferences.getInt("selecttheme", 1) == 7) {
            doorView.setImageResource(R.drawable.dd5);
        } else if (sharedPreferences.getInt("selecttheme", 1) == 8) {
            doorView.setImageResource(R.drawable.bk7);
        } else if (sharedPreferences.getInt("selecttheme", 1) == 9) {
            doorView.setImageResource(R.drawable.dd4);
        } else if (sharedPreferences.getInt("selecttheme", 1) == 10) {
            doorView.setImageResource(R.drawable.bk6);
        } else if (sharedPreferences.getInt("selecttheme", 1) == 11) {
            doorView.setImageResource(R.drawable.bk11);
        } else if (sharedPreferences.getInt("selecttheme", 1) == 12) {
            doorView.setImageResource(R.drawable.bk12);
        }

        lockView = (ImageView) findViewById(R.id.lock);

        openHandle = (ImageView) rootLayout.findViewById(R.id.openscreen);

        openHandle.setImageResource(R.drawable.handl);

        lockLayout = (RelativeLayout) rootLayout.findViewById(R.id.mylock);
        // This touch listener is the only path that unlocks the page.
        openHandle.setOnTouchListener(this);

        // The three players are created once here and released in onDestroy.
        clickSound = MediaPlayer.create(this, R.raw.click);
        doorSound = MediaPlayer.create(this, R.raw.doorer);
        crackSound = MediaPlayer.create(this, R.raw.crack);

        firstSeekBar = (SeekBar) rootLayout.findViewById(R.id.firstSeekBar);
        secondSeekBar = (SeekBar) rootLayout.findViewById(R.id.secondSeekBar);
        thirdSeekBar = (SeekBar) rootLayout.findViewById(R.id.thirldSeekBar);
        fourSeekBar = (SeekBar) rootLayout.findViewById(R.id.fourSeekBar);


        firstSeekBar.setOnSeekBarChangeListener(this);
        secondSeekBar.setOnSeekBarChangeListener(this);
        thirdSeekBar.setOnSeekBarChangeListener(this);
        fourSeekBar.setOnSeekBarChangeListener(this);

        // These key names, including "thirldSeekBar", must stay identical to the ones
        // Password_Activity writes, or the default 0 is used.
        savedPassword[0] = prefs.getInt("firstSeekBar", savedPassword[0]);
        savedPassword[1] = prefs.getInt("secondSeekBar", savedPassword[1]);
        savedPassword[2] = prefs.getInt("thirldSeekBar", savedPassword[2]);
        savedPassword[3] = prefs.getInt("fourSeekBar", savedPassword[3]);


    }


    /**
     * Returns false when the lengths differ. Otherwise it returns at the first index where the
     * elements differ: {1,2,3,4} against {1,2,0,4} stops at index 2 with false.
     */
    private boolean compareArray(Object[] a1, Object[] a2) {
        if (a1.length == a2.length) {
            for (int i = 0; i < a1.length; i++) {
                if (a1[i] != a2[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so changes made in code also play the click and update the
        // input.
        if (prefs.getBoolean("isSound", false)) {
            clickSound.start();
        }
        // Maps each bar's view id to its slot; an unknown id changes nothing.
        switch (seekBar.getId()) {
            case R.id.firstSeekBar:
                currentInput[0] = progress;
                break;
            case R.id.secondSeekBar:
                currentInput[1] = progress;
                break;
            case R.id.thirldSeekBar:
                currentInput[2] = progress;
                break;
            case R.id.fourSeekBar:
                currentInput[3] = progress;
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @SuppressLint("WrongConstant")
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // The event's action is not checked, so every touch event the handle receives restarts the
        // sound and runs the rest of this method.
        if (prefs.getBoolean("isSound", false)) {
            doorSound.seekTo(0);
            doorSound.start();
        }

        // Rotates from 0 to 30 degrees over 500 ms. The pivot is x = 0 and y = 70% of the view's
        // height, and fillAfter keeps the handle at its end angle.
        Animation handleSwing = new RotateAnimation(0.0f, 30.0f,
                Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF,
                0.7f);
        handleSwing.setDuration(500);
        handleSwing.setFillAfter(true);
        handleSwing.setFillEnabled(true);
        openHandle.startAnimation(handleSwing);

        // On a match, onAnimationEnd calls finish, and Lock_Activity.onDestroy then removes the
        // overlay.
        if (compareArray(savedPassword, currentInput)) {
            Animation doorOpening = AnimationUtils.loadAnimation(this,
                    R.anim.animation);
            doorOpening.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if (prefs.getBoolean("isSound", false)) {
                        crackSound.start();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finish();

                }
            });
            lockLayout.startAnimation(doorOpening);
            lockLayout.setVisibility(View.GONE);


        } else {
            // Swings the handle from 30 back to 0 degrees around the same pivot. currentInput is
            // not reset, so the user can move the bars and try again.
            Animation handleBack = new RotateAnimation(30.0f, 0.0f,
                    Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.7f);
            handleBack.setDuration(500);
            handleBack.setFillAfter(true);
            handleBack.setFillEnabled(true);
            openHandle.startAnimation(handleBack);
        }
        // Returning true consumes the event, so the handle keeps receiving the rest of the
        // gesture.
        return true;
    }

    @Override
    protected void onDestroy() {
        // The permission dialog path returns before the players are created.
        if (clickSound != null) {
            clickSound.release();
            doorSound.release();
            crackSound.release();
        }
        super.onDestroy();
    }
}
