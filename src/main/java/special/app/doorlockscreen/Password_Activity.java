/*
 * Lets the user set the four-number combination with four seek bars, entering it and then
 * confirming it. A progress overlay covers the screen until an interstitial ad loads, the ad fails
 * (plus 2 s), or 5 s pass, whichever comes first. The "which" extra picks the mode, and only "1st"
 * has behaviour. The first press of the confirm button stores the bars' values and resets them.
 * The second press compares against the values the bars now hold; a match saves the combination
 * and returns RESULT_OK, and a mismatch starts over.
 */
package special.app.doorlockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class Password_Activity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    SeekBar firstSeekBar;
    SeekBar secondSeekBar;
    SeekBar thirdSeekBar;
    SeekBar fourSeekBar;
    TextView confirmButton;
    /**
     * Snapshot taken on the first confirm press.
     */
    Integer[] firstEntry;
    /**
     * Kept current by onProgressChanged, including the resets to 0, so after the first press it
     * holds the confirmation attempt.
     */
    Integer[] currentEntry;
    TextView messageText;
    /**
     * Comes from the "which" extra; callers must supply it, because a null mode makes the equals
     * calls throw.
     */
    String mode;
    /**
     * false means the next confirm press records the first entry; true means it checks the
     * confirmation.
     */
    boolean firstEntered;
    MediaPlayer clickSound;
    SharedPreferences prefs;
    RelativeLayout newDoorLayout;
    private RelativeLayout ll_Ad_Progress;
    private InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    int stage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ac_soft_password);
        ll_Ad_Progress = (RelativeLayout) findViewById(R.id.ll_Ad_Progress);
        // Hidden after 5000 ms at the latest, whether or not an ad ever appears.
        ll_Ad_Progress.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_Ad_Progress.setVisibility(View.GONE);

            }
        }, 5000);

        showFbFullAd();

        firstEntered = false;

        prefs = getSharedPreferences("lock_prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        firstSeekBar = (SeekBar) findViewById(R.id.firstSeekBar);
        secondSeekBar = (SeekBar) findViewById(R.id.secondSeekBar);
        thirdSeekBar = (SeekBar) findViewById(R.id.thirldSeekBar);
        newDoorLayout = (RelativeLayout) findViewById(R.id.newdoor);
        fourSeekBar = (SeekBar) findViewById(R.id.fourSeekBar);
        clickSound = MediaPlayer.create(Password_Activity.this, R.raw.click);
        confirmButton = (TextView) findViewById(R.id.imageView1);
        confirmButton.setTypeface(Typeface.createFromAsset(getAssets(), "font/Sunflower-Light.ttf"));
        messageText = (TextView) findViewById(R.id.imageView3);
        messageText.setTypeface(Typeface.createFromAsset(getAssets(), "font/Sunflower-Light.ttf"));
        mode = getIntent().getStringExtra("which");
        currentEntry = new Integer[]{0, 0, 0, 0};
        firstEntry = new Integer[]{0, 0, 0, 0};
        // Only "1st" sets the prompt; with any other mode the layout's text stays and the confirm
        // button does nothing.
        if (mode.equals("1st")) {
            messageText.setText("Enter Your Password");
        }
        firstSeekBar.setOnSeekBarChangeListener(this);
        secondSeekBar.setOnSeekBarChangeListener(this);
        thirdSeekBar.setOnSeekBarChangeListener(this);
        fourSeekBar.setOnSeekBarChangeListener(this);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode.equals("1st")) {
                    if (!firstEntered) {
                        // Reads the bars directly, not currentEntry.
                        firstEntry[0] = firstSeekBar.getProgress();
                        firstEntry[1] = secondSeekBar.getProgress();
                        firstEntry[2] = thirdSeekBar.getProgress();
                        firstEntry[3] = fourSeekBar.getProgress();
                        // Each reset that changes a bar fires onProgressChanged, which writes 0
                        // into currentEntry and clicks, so the confirmation starts from all zeros.
                        firstSeekBar.setProgress(0);
                        secondSeekBar.setProgress(0);
                        thirdSeekBar.setProgress(0);
                        fourSeekBar.setProgress(0);
                        firstEntered = true;
                        messageText.setText("Confirm Your Password");
                    } else {
                        // For example, a first entry of 3,1,4,1 followed by bars set to 3,1,4,1
                        // saves the combination; 3,1,4,2 does not.
                        if (compareArray(firstEntry, currentEntry)) {
                            // These keys, spelling included, are the ones Main_Page_Screen reads.
                            editor.putInt("firstSeekBar", currentEntry[0]);
                            editor.putInt("secondSeekBar", currentEntry[1]);
                            editor.putInt("thirldSeekBar", currentEntry[2]);
                            editor.putInt("fourSeekBar", currentEntry[3]);
                            editor.putBoolean("isPassword", true);
                            // commit writes synchronously, so the values are stored before
                            // RESULT_OK is returned.
                            editor.commit();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // Goes back to the first-entry stage; the next press overwrites
                            // firstEntry.
                            Toast.makeText(getApplicationContext(), "Wrong Password", Toast.LENGTH_SHORT).show();
                            messageText.setText("Enter Your Password");
                            firstSeekBar.setProgress(0);
                            secondSeekBar.setProgress(0);
                            thirdSeekBar.setProgress(0);
                            fourSeekBar.setProgress(0);
                            mode = "1st";
                            firstEntered = false;
                        }
                    }
                }
            }
        });

    }

    /**
     * Returns the same result as the version in Main_Page_Screen, but it always walks every index
     * and does not stop at the first difference.
     */
    private boolean compareArray(Object[] a1, Object[] a2) {
        if (a1.length != a2.length) {
            return false;
        }
        boolean same = true;
        for (int i = 0; i < a1.length; i++) {
            if (a1[i] != a2[i]) {
                same = false;
            }
        }
        return same;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Plays on every change, with no "isSound" check, unlike the lock page.
        clickSound.start();
        switch (seekBar.getId()) {
            case R.id.firstSeekBar:
                currentEntry[0] = progress;
                break;
            case R.id.secondSeekBar:
                currentEntry[1] = progress;
                break;
            case R.id.thirldSeekBar:
                currentEntry[2] = progress;
                break;
            case R.id.fourSeekBar:
                currentEntry[3] = progress;
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onDestroy() {
        clickSound.release();
        super.onDestroy();
    }

    private void showFbFullAd() {
        // The placement id comes from a string resource; the listener shows the ad as soon as it
        // loads.
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());

                // After a load error, the progress overlay is hidden 2 s later, possibly before
                // the 5 s timer fires.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_Ad_Progress.setVisibility(View.GONE);

                    }
                }, 2000);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    ll_Ad_Progress.setVisibility(View.GONE);
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        interstitialAd.loadAd();
    }
}
