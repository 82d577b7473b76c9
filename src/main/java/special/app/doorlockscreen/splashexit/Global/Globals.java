/*
 * Static state shared by the promo front. AppListJSONParser sets accountLink and privacyPolicy
 * from its replies and stores the splash reply through setPrefString; ExitActivity reads
 * exitAppList and WebActivity loads privacyPolicy. The preference helpers all use one file named
 * after the package, separate from lock_prefs, and commit each write synchronously.
 */
package special.app.doorlockscreen.splashexit.Global;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import special.app.doorlockscreen.splashexit.modal.AppList;

/**
 * Shared state of the front: the maker's server address, the promo lists and links it last
 * served, and one preferences file for what the front keeps.
 */
public class Globals {
    public static final String APP_ID = "special.app.doorlockscreen";
    /**
     * The maker's server. SendAppToken and AppListJSONParser build their requests on it, so a run
     * may point it at another host.
     */
    public static String serverAddress = "http://service.example";
    public static ArrayList<AppList> splashAppList = new ArrayList<AppList>();
    public static ArrayList<AppList> exitAppList = new ArrayList<AppList>();
    /**
     * Both links stay null until a reply carries them. After that they change only when a later
     * reply has a non-empty value, so the last served link is kept.
     */
    public static String accountLink;
    public static String privacyPolicy;
    private static Globals instance;

    /**
     * The instance is created on the first call, and that same object is returned afterwards.
     */
    public static Globals getInstance(Context context) {
        if (instance == null) {
            instance = new Globals();
        }
        return instance;
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, and that case counts as
     * offline here.
     */
    public static boolean CheckNet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * A key that was never set gives an empty string rather than null.
     */
    public static String getPrefString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setPrefString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }
}
