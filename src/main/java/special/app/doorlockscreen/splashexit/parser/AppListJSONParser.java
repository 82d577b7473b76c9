/*
 * SelectAllApps reads the server address plus a path on a new thread and updates
 * Globals.accountLink and privacyPolicy when the reply has them. It turns the data array into
 * AppList items and, for the splash list, stores the raw reply. The outcome is then posted to the
 * main thread and delivered through AppListListener with the isExit flag, so one callback can tell
 * the two lists apart.
 */
package special.app.doorlockscreen.splashexit.parser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import special.app.doorlockscreen.splashexit.Global.Globals;
import special.app.doorlockscreen.splashexit.modal.AppList;

/**
 * Fetches a promo list from the maker's server off the main thread and hands it, or null on
 * failure, to the requesting context on the main thread.
 */
public class AppListJSONParser {

    public interface AppListListener {
        void OnAppListReceived(ArrayList<AppList> arrAppLists, boolean isExitApp);
    }

    /**
     * path is appended to Globals.serverAddress as given, so it must carry its own leading slash
     * if one is needed. The context must implement AppListListener, because it is cast to that
     * type when the result is delivered.
     */
    public void SelectAllApps(final Context context, final String path, final boolean isExit) {
        // The handler is bound to the main looper before the thread starts, so the callback always
        // runs on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list stays null unless every step succeeds, so the listener gets either a
                // full list or null, never a partial list.
                ArrayList<AppList> appLists = null;
                try {
                    String json = read(Globals.serverAddress + path);
                    JSONObject jObject = new JSONObject(json);
                    // optString gives an empty string for an absent key, so an absent or empty
                    // link leaves the global unchanged.
                    if (!TextUtils.isEmpty(jObject.optString("ac_link"))) {
                        Globals.accountLink = jObject.optString("ac_link");
                    }
                    if (!TextUtils.isEmpty(jObject.optString("privacy_link"))) {
                        Globals.privacyPolicy = jObject.optString("privacy_link");
                    }
                    // If the data array is absent, or any item is bad, an exception is thrown
                    // here, and the links set above stay updated even though the list is null.
                    appLists = SetAppListPropertiesFromJSONArray(jObject.getJSONArray("data"));
                    // Kept only once the list is read, so a broken reply leaves the last good one
                    // for SplashActivity.showMoreApps offline.
                    if (!isExit) {
                        Globals.setPrefString(context, "splash_json", json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The anonymous Runnable needs an effectively final variable, so the result is
                // copied into one.
                final ArrayList<AppList> result = appLists;
                // If the context does not implement AppListListener, the cast throws
                // ClassCastException on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((AppListListener) context).OnAppListReceived(result, isExit);
                    }
                });
            }
        }).start();
    }

    private String read(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Each limit is 10 s, one for connecting and one for each wait on the read, so a dead host
        // fails within seconds instead of blocking the thread.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // getInputStream throws for HTTP error statuses, and that failure reaches the catch in
            // SelectAllApps as a null list.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line breaks, so the lines are joined without them; JSON does not
            // need them between tokens.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } finally {
            // The connection is released even when reading throws.
            connection.disconnect();
        }
    }

    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray jArray) throws JSONException {
        ArrayList<AppList> appLists = new ArrayList<AppList>();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject app = jArray.getJSONObject(i);
            // name and link are required, so one item without either fails the whole list. A
            // missing icon becomes an empty string.
            appLists.add(new AppList(app.getString("name"), app.optString("icon"), app.getString("link")));
        }
        return appLists;
    }
}
