/*
 * A full-screen launch screen for the door lock app. Its buttons open Lock_Settings, a more-apps
 * link, the store page, a share sheet and a privacy page. It fills a three-column grid of promoted
 * apps, which AppListJSONParser fetches into the shared lists on Globals; offline, the grid comes
 * from JSON cached in preferences. It also shows a Facebook native ad and an interstitial ad.
 * onCreate wires the clicks, builds the grid, sends the install token once, asks for storage
 * permissions on Android M and later, and prepares and loads the interstitial. That interstitial
 * is shown when the user returns from Lock_Settings. Back opens ExitActivity, whose OK result
 * closes this screen. A connectivity receiver is registered in onResume and removed in onPause.
 */
package special.app.doorlockscreen.splashexit.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import special.app.doorlockscreen.Lock_Settings;
import special.app.doorlockscreen.R;
import special.app.doorlockscreen.splashexit.GCM.SendAppToken;
import special.app.doorlockscreen.splashexit.Global.Globals;
import special.app.doorlockscreen.splashexit.Receiver.NetworkChangeReceiver;
import special.app.doorlockscreen.splashexit.adapter.SplashAdapter;
import special.app.doorlockscreen.splashexit.modal.AppList;
import special.app.doorlockscreen.splashexit.parser.AppListJSONParser;

/**
 * Implementing AppListListener lets the parser hand finished app lists back through
 * OnAppListReceived.
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener, AppListJSONParser.AppListListener {
    /**
     * These are static, so every instance shares them; setStoreToken assigns them.
     */
    static SharedPreferences sharedPreferences;
    static SharedPreferences.Editor editor;
    /**
     * The value 3 serves two jobs: the grid's column count and the request code for ExitActivity.
     */
    private static final int REQ_LAST = 3;
    RecyclerView recyclerView;
    String storeToken;
    /**
     * Matched in onRequestPermissionsResult to pick out the storage permission dialog's answer.
     */
    private static final int REQ_CODE_PERMISSIONS = 111;
    private ImageView iv_rate, iv_share, iv_privacy, iv_ad;
    private LinearLayout ll_Start, ll_Creation, ll_More;
    private FrameLayout ll_ad;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;
    private Globals pref;
    private ImageView banner;
    private LinearLayout nativeAdContainer;
    RecyclerView.LayoutManager layoutManager;
    private AppListJSONParser objAppListJSONParser;
    private SplashAdapter objAppListAdapter;
    private Uri urishare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView; asking after content is
        // added throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        objAppListJSONParser = new AppListJSONParser();
        pref = Globals.getInstance(this);

        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);
        iv_rate = (ImageView) findViewById(R.id.iv_rate);
        iv_rate.setOnClickListener(this);
        iv_privacy = (ImageView) findViewById(R.id.iv_privacy);
        iv_privacy.setOnClickListener(this);
        ll_Start = (LinearLayout) findViewById(R.id.ll_Start);
        ll_Start.setOnClickListener(this);
        ll_Creation = (LinearLayout) findViewById(R.id.ll_Creation);
        ll_Creation.setOnClickListener(this);
        ll_More = (LinearLayout) findViewById(R.id.ll_More);
        ll_More.setOnClickListener(this);

        setRecyclerViewLayout();
        // The app name is the installer argument handed to SendAppToken.
        setStoreToken(getResources().getString(R.string.app_name));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkMultiplePermissions();
        }

        // Init must run before load, because loadFBInterstitial does nothing while interstitialAd
        // is still null.
        initFBInterstitial(this);
        loadFBInterstitial();
    }

    private void setRecyclerViewLayout() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_splash_apps);
        // Adapter updates do not resize the RecyclerView itself, so the layout is not measured
        // again for each change.
        recyclerView.setHasFixedSize(true);
        // A vertical grid with REQ_LAST (3) columns, so six apps fill two rows.
        layoutManager = new GridLayoutManager(this, REQ_LAST, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setRecyclerView(ArrayList<AppList> appListArrayList) {
        recyclerView.setVisibility(View.VISIBLE);
        // Each call makes a new adapter, so the new list fully replaces the one shown before.
        objAppListAdapter = new SplashAdapter(this, appListArrayList);
        recyclerView.setAdapter(objAppListAdapter);
    }

    /**
     * Online, it requests the splash list, loads the native ad and fetches the exit list if none
     * is cached, then shows the cached splash list or requests it again. Offline, it rebuilds the
     * grid from the "splash_json" preference.
     */
    public void setNetworkdetail() {
        banner = (ImageView) findViewById(R.id.banner);
        // banner and nativeAdContainer must be assigned here, before showNativeAd, because the ad
        // callbacks read banner.
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        if (Globals.CheckNet(this)) {

            requestAppList();

            showNativeAd(this, nativeAdContainer);

            // While Globals.exitAppList holds entries, the exit list is not fetched again.
            if (Globals.exitAppList.size() <= 0) {
                requestAppListExit();
            }

            if (Globals.splashAppList.size() > 0) {
                setRecyclerView(Globals.splashAppList);
            } else {
                requestAppList();
            }
        } else {
            showMoreApps();
        }
    }

    private void requestAppList() {
        // The false flag makes OnAppListReceived treat the result as the splash grid list.
        objAppListJSONParser.SelectAllApps(SplashActivity.this, "/app_link/special_app_maker_splash/", false);
    }

    private void requestAppListExit() {
        // The true flag makes OnAppListReceived store the result only, as the exit list.
        objAppListJSONParser.SelectAllApps(SplashActivity.this, "/app_link/special_app_maker_exit/", true);
    }

    /**
     * Parses the cached splash JSON. An empty or absent preference leaves the grid as it is.
     */
    private void showMoreApps() {
        String jsnSplash = Globals.getPrefString(this, "splash_json");
        ArrayList<AppList> appListArrayList = new ArrayList<AppList>();
        if (!TextUtils.isEmpty(jsnSplash)) {
            JSONObject jObject;
            JSONArray jArray;
            try {
                jObject = new JSONObject(jsnSplash);
                // optString gives "" for a missing key, so the emptiness check keeps any earlier
                // Globals value when the key is absent.
                if (jObject.optString("ac_link") != null && !TextUtils.isEmpty(jObject.optString("ac_link"))) {
                    Globals.accountLink = jObject.optString("ac_link");
                }
                if (jObject.optString("privacy_link") != null && !TextUtils.isEmpty(jObject.optString("privacy_link"))) {
                    Globals.privacyPolicy = jObject.optString("privacy_link");
                }
                // getJSONArray throws if "data" is missing, and the catch below then skips the
                // grid update.
                jArray = jObject.getJSONArray("data");

                // An empty "data" array leaves the grid untouched instead of showing an empty
                // adapter.
                if (jArray.length() != 0) {
                    appListArrayList = new ArrayList<AppList>();
                    appListArrayList = objAppListJSONParser.SetAppListPropertiesFromJSONArray(jArray);
                    setRecyclerView(appListArrayList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created on each resume and must be paired with the unregister in
        // onPause; unregistering one never registered would throw.
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    public static final String VIDEO_TOTAL_DURATION = "VIDEO_TOTAL_DURATION";


    private int initialized;

    /**
     * Sends the install token once, tracked by the "gm" preference. Absent becomes "0"; "0" while
     * online triggers SendAppToken and becomes "1". For example, a first launch offline stores "0"
     * and sends nothing, and the next launch online sends and stores "1".
     */
    private void setStoreToken(String installer) {
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        storeToken = sharedPreferences.getString("gm", "");
        if (initialized == 0) {
            if (storeToken.equals("")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("gm", "0");
                // commit writes synchronously, so the read just after it already sees "0".
                editor.commit();
                storeToken = sharedPreferences.getString("gm", "");
            }
        }
        if (Globals.CheckNet(SplashActivity.this)) {
            try {
                if (storeToken.equals("0")) {
                    // "1" is written right after the send starts, not on success, so a failed send
                    // is not retried. If execute throws, the catch leaves "gm" at "0".
                    new SendAppToken(getApplicationContext()).execute(installer);
                    editor = sharedPreferences.edit();
                    editor.putString("gm", "1");
                    editor.commit();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; ExitActivity's result decides in onActivityResult.
        startActivityForResult(new Intent(this, ExitActivity.class), REQ_LAST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 125 is the request code onClick uses for Lock_Settings, so any return from it, whatever
        // the result code, tries the interstitial.
        if (requestCode == 125) {
            showFBInterstitial();
        }
        // Only RESULT_OK from the exit screen closes this activity; a cancel keeps it open.
        if (resultCode == RESULT_OK && requestCode == REQ_LAST) {
            finish();
        }
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> arrAppLists, boolean isExitApp) {
        if (isExitApp) {
            if (arrAppLists != null) {
                Globals.exitAppList = arrAppLists;
            } else {
                Globals.exitAppList = new ArrayList<AppList>();
            }
        } else {
            if (arrAppLists != null) {
                Globals.splashAppList = arrAppLists;
            } else {
                Globals.splashAppList = new ArrayList<AppList>();
            }
            setRecyclerView(Globals.splashAppList);
        }
    }

    private void moreapp() {
        try {
            // A null or empty account link does nothing. A link with no app to open it shows the
            // toast.
            if (Globals.accountLink != null && !(Globals.accountLink.equals(""))) {
                Uri uri = Uri.parse(Globals.accountLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Collects READ and WRITE storage permissions that are not yet granted and asks for all of
     * them in one dialog. The answer arrives under REQ_CODE_PERMISSIONS.
     */
    private void checkMultiplePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<String>();
            List<String> permissionsList = new ArrayList<String>();
            if (!addPermission(permissionsList, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionsNeeded.add("Read Storage");
            }
            if (!addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionsNeeded.add("Write Storage");
            }

            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQ_CODE_PERMISSIONS);
                return;
            }
        }
    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only when it is not
     * granted and no rationale should be shown; it returns true otherwise, and always returns true
     * below M.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQ_CODE_PERMISSIONS:
                // Both entries start as granted and are overwritten only by the permissions
                // actually in this result. For example, if only WRITE was requested and then
                // denied, READ still reads as granted here.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    } else {
                    }
                }
                break;
            default:
                // Request codes other than REQ_CODE_PERMISSIONS go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_Start:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 125 makes onActivityResult show the interstitial when the user
                    // comes back.
                    startActivityForResult(new Intent(SplashActivity.this, Lock_Settings.class), 125);
                } else {
                    startActivityForResult(new Intent(SplashActivity.this, Lock_Settings.class), 125);
                }
                break;

            case R.id.ll_More:
                // The more-apps link opens only with a network connection.
                if (Globals.CheckNet(this)) {
                    moreapp();
                } else {
                    Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.iv_rate:
                gotoStore();
                break;

            case R.id.iv_share:
                share();
                break;

            case R.id.iv_privacy:
                if (Globals.CheckNet(this)) {
                    // Opening WebActivity needs both a connection and a privacy link already
                    // loaded into Globals, from the fresh or the cached JSON.
                    if (Globals.privacyPolicy != null) {
                        startActivity(new Intent(this, WebActivity.class));
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * Writes the banner bitmap as image.png in the external cache, replacing any earlier copy, and
     * shares it with the store link. If the write fails, only the text is shared.
     */
    private void share() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.banner);
        File image_path = new File(getExternalCacheDir() + "/image.png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(image_path);
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            // A failed write shares the link without the image.
            e.printStackTrace();
            // A null path flags the failure for the MIME type and stream choices below.
            image_path = null;
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ignored) {
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(image_path != null ? "image/*" : "text/plain");
        String shareBody = "https://play.google.com/store/apps/details?id=" +
                getPackageName();
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        if (image_path == null) {
            urishare = null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From M on, the file goes out as a content URI through the provider whose authority
            // is the package name plus ".provider". Plain file URIs in intents throw from Android
            // N on.
            urishare = FileProvider.getUriForFile(SplashActivity.this, getPackageName() + ".provider", image_path);
        } else {
            urishare = Uri.fromFile(image_path);
        }
        // With no image, EXTRA_STREAM is null and only the text is sent.
        intent.putExtra(Intent.EXTRA_STREAM, urishare);
        startActivity(Intent.createChooser(intent, "Share Image using"));
    }

    public void gotoStore() {
        // The market scheme opens the store app; with no app to handle it, the catch shows a
        // toast.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Kept as a field so the listener callbacks can read the loaded ad's texts.
     */
    private NativeAd nativeAd;

    /**
     * Loads a native ad with the fb_native placement. On error the fallback banner image shows; on
     * load the banner hides and ad_unit_fb is inflated, filled and registered in the container.
     */
    public void showNativeAd(final Context context, final LinearLayout linearLayoutContainer) {

        nativeAd = new NativeAd(context, getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                banner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                banner.setVisibility(View.GONE);
                linearLayoutContainer.setVisibility(View.VISIBLE);

                LinearLayout adView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ad_unit_fb, linearLayoutContainer, false);
                if (linearLayoutContainer != null) {
                    // Clearing first means repeated loads replace the previous ad view instead of
                    // stacking them.
                    linearLayoutContainer.removeAllViews();
                }
                linearLayoutContainer.addView(adView);

                AdIconView adIconView = (AdIconView) adView.findViewById(R.id.native_ad_icon);
                TextView tvAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                TextView tvAdSponsoredLabel = (TextView) adView.findViewById(R.id.sponsored_label);
                MediaView mediaView = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView tvAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView tvAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button tvAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);



                tvAdTitle.setText(nativeAd.getAdvertiserName());
                tvAdSocialContext.setText(nativeAd.getAdSocialContext());
                tvAdBody.setText(nativeAd.getAdBodyText());
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift.
                tvAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                tvAdCallToAction.setText(nativeAd.getAdCallToAction());
                tvAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());



                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(tvAdTitle);
                clickableViews.add(tvAdCallToAction);

                // Only the title and the call-to-action button are registered as clickable, along
                // with the media and icon views.
                nativeAd.registerViewForInteraction(adView, mediaView, adIconView, Arrays.asList(new View[]{tvAdTitle, tvAdCallToAction}));
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }



    // Facebook Interstitial Block
    private InterstitialAd interstitialAd;

    /**
     * Creates the interstitial with the fb_interstitial placement; the listener mostly just logs
     * errors.
     */
    private void initFBInterstitial(Context context) {
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Interstitial ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {

                // Interstitial ad impression logged
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Load a new interstitial when dismiss old one
                loadFBInterstitial();
            }
        });
    }

    // Request facebook Interstitial Ad
    private void loadFBInterstitial() {
        // Guards against a call made before initFBInterstitial.
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    // Show Facebook Interstitial
    public void showFBInterstitial() {
        // If the ad is still loading or failed to load, nothing is shown and the user simply
        // continues.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

}
