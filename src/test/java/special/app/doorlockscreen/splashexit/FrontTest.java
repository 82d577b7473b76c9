package special.app.doorlockscreen.splashexit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import makerserver.MakerServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

import special.app.doorlockscreen.Lock_Settings;
import special.app.doorlockscreen.Password_Activity;
import special.app.doorlockscreen.R;
import special.app.doorlockscreen.splashexit.GCM.SendAppToken;
import special.app.doorlockscreen.splashexit.Global.Globals;
import special.app.doorlockscreen.splashexit.activities.ExitActivity;
import special.app.doorlockscreen.splashexit.activities.SplashActivity;
import special.app.doorlockscreen.splashexit.activities.WebActivity;
import special.app.doorlockscreen.splashexit.modal.AppList;

@RunWith(RobolectricTestRunner.class)
public class FrontTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MakerServer server;
    private HttpServer replyServer;

    @Before
    public void setUp() throws Exception {
        server = new MakerServer("127.0.0.1", 0, Paths.get("stubs/makerserver/catalog.tsv"));
        Globals.serverAddress = "http://127.0.0.1:" + server.getPort();
        Globals.splashAppList = new ArrayList<AppList>();
        Globals.exitAppList = new ArrayList<AppList>();
        Globals.accountLink = null;
        Globals.privacyPolicy = null;
    }

    @After
    public void tearDown() {
        server.stop();
        if (replyServer != null) {
            replyServer.stop(0);
        }
    }

    /** Points the app at a server that answers every request with this body. */
    private void serveReply(final String body) throws Exception {
        replyServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        replyServer.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        replyServer.start();
        Globals.serverAddress = "http://127.0.0.1:" + replyServer.getAddress().getPort();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    private SplashActivity launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The storage permission request that the front makes on start.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        return splash;
    }

    private void setOnline(boolean online) {
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        if (!online) {
            shadowOf(connectivityManager).setActiveNetworkInfo(null);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView grid(Activity activity, int id) {
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(id);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 720, 1280);
        return recyclerView;
    }

    private static String name(RecyclerView recyclerView, int position) {
        return ((TextView) recyclerView.getChildAt(position).findViewById(R.id.tv_app_name)).getText().toString();
    }

    @Test
    public void launcherOpensFrontAndStartOpensSettings() throws Exception {
        SplashActivity splash = launch();
        splash.findViewById(R.id.ll_Start).performClick();
        ShadowActivity.IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Lock_Settings.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(125, started.requestCode);
        shadowOf(splash).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(splash.isFinishing());
    }

    @Test
    public void rateShareMoreAndPrivacy() throws Exception {
        SplashActivity splash = launch();
        setOnline(true);
        await(() -> Globals.privacyPolicy != null && Globals.accountLink != null);

        splash.findViewById(R.id.iv_rate).performClick();
        assertEquals(Uri.parse("market://details?id=special.app.doorlockscreen"), shadowOf(splash).getNextStartedActivity().getData());

        splash.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(splash).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=special.app.doorlockscreen"));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("special.app.doorlockscreen.provider", stream.getAuthority());
        assertTrue(new File(splash.getExternalCacheDir(), "image.png").length() > 0);

        splash.findViewById(R.id.ll_More).performClick();
        assertEquals(Uri.parse(Globals.accountLink), shadowOf(splash).getNextStartedActivity().getData());

        splash.findViewById(R.id.iv_privacy).performClick();
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity webActivity = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("https://service.example/privacy.html", shadowOf((WebView) webActivity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void withoutStoreNetworkOrLinkTheFrontToasts() throws Exception {
        SplashActivity splash = launch();
        shadowOf(app).checkActivities(true);
        splash.findViewById(R.id.iv_rate).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        splash.findViewById(R.id.iv_privacy).performClick();
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());

        // The image cannot be written: the link is shared without it.
        assertTrue(new File(splash.getExternalCacheDir(), "image.png").mkdirs());
        shadowOf(app).checkActivities(false);
        splash.findViewById(R.id.iv_share).performClick();
        Intent send = shadowOf(splash).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=special.app.doorlockscreen"));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        setOnline(false);
        splash.findViewById(R.id.ll_More).performClick();
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void promoGridOnlineThenOfflineAndTap() throws Exception {
        SplashActivity splash = launch();
        setOnline(true);
        await(() -> Globals.splashAppList.size() == 3 && Globals.exitAppList.size() == 2);
        RecyclerView recyclerView = grid(splash, R.id.rv_splash_apps);
        assertEquals(3, recyclerView.getChildCount());
        assertEquals("Zipper Lock", name(recyclerView, 1));
        final ImageView icon = (ImageView) recyclerView.getChildAt(1).findViewById(R.id.iv_app_icon);
        await(() -> icon.getDrawable() != null);
        assertTrue(Globals.getPrefString(splash, "splash_json").contains("Curtain Lock"));

        recyclerView.getChildAt(1).performClick();
        assertEquals(Uri.parse("market://details?id=special.app.zipperlock"), shadowOf(splash).getNextStartedActivity().getData());

        SplashActivity offline = launch();
        Globals.accountLink = null;
        setOnline(false);
        recyclerView = grid(offline, R.id.rv_splash_apps);
        assertEquals(3, recyclerView.getChildCount());
        assertEquals("Door Lock Screen", name(recyclerView, 0));
        assertTrue(Globals.accountLink.startsWith("https://play.google.com/"));
    }

    @Test
    public void replyWithoutDataKeepsTheLastGoodList() throws Exception {
        Globals.setPrefString(app, "splash_json", "{\"data\":[{\"name\":\"Kept\",\"icon\":\"\",\"link\":\"market://details?id=kept\"}]}");
        serveReply("{\"ac_link\":\"market://search?q=maker\"}");
        SplashActivity splash = launch();
        Globals.splashAppList.add(new AppList("Old", "", "market://details?id=old"));
        setOnline(true);
        await(() -> Globals.splashAppList.isEmpty() && "market://search?q=maker".equals(Globals.accountLink));
        assertEquals(0, grid(splash, R.id.rv_splash_apps).getChildCount());
        assertTrue(Globals.getPrefString(app, "splash_json").contains("Kept"));

        setOnline(false);
        assertEquals("Kept", name(grid(splash, R.id.rv_splash_apps), 0));
    }

    @Test
    public void tokenIsSentOnceOnFirstRun() throws Exception {
        launch();
        await(() -> app.getSharedPreferences(app.getPackageName(), 0).getBoolean("token", false));
        assertEquals(1, server.tokens.size());
        assertEquals(Globals.APP_ID, server.tokens.get(0)[0]);
        assertEquals("Door Lock Screen", server.tokens.get(0)[1]);
        assertEquals("1", app.getSharedPreferences(app.getPackageName(), 0).getString("gm", ""));

        launch();
        Thread.sleep(300);
        assertEquals(1, server.tokens.size());

        new SendAppToken(app).execute("device-token-1");
        await(() -> server.tokens.size() == 2);
        assertEquals("device-token-1", server.tokens.get(1)[1]);
    }

    @Test
    public void tokenIsNotKeptOnRefusalOrFailure() throws Exception {
        serveReply("{\"status\":false}");
        launch();
        Thread.sleep(500);
        assertFalse(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("token", false));

        // A failed request: nothing listens any more, so the grid stays empty.
        server.stop();
        Globals.serverAddress = "http://127.0.0.1:" + server.getPort();
        app.getSharedPreferences(app.getPackageName(), 0).edit().clear().commit();
        SplashActivity splash = launch();
        Globals.splashAppList.add(new AppList("Old", "", "market://details?id=old"));
        setOnline(true);
        await(() -> Globals.splashAppList.isEmpty());
        Thread.sleep(300);
        assertFalse(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("token", false));
        assertEquals("", Globals.getPrefString(splash, "splash_json"));
    }

    @Test
    public void backOpensExitWhichClosesTheFrontOnlyOnYes() throws Exception {
        SplashActivity splash = launch();
        setOnline(true);
        await(() -> Globals.exitAppList.size() == 2);
        splash.onBackPressed();
        ShadowActivity.IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(3, started.requestCode);

        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, started.intent).setup().get();
        assertEquals("Photo Frames", name(grid(exit, R.id.rv_exit_apps), 0));
        Globals.exitAppList = new ArrayList<AppList>(Globals.exitAppList.subList(1, 2));
        setOnline(true);
        assertEquals("Calendar Widget", name(grid(exit, R.id.rv_exit_apps), 0));

        exit.findViewById(R.id.tv_no).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
        shadowOf(splash).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(splash.isFinishing());

        exit = Robolectric.buildActivity(ExitActivity.class, started.intent).setup().get();
        exit.findViewById(R.id.tv_yes).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        shadowOf(splash).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withNoAdTheBannerShowsAndTheProgressGoes() throws Exception {
        SplashActivity splash = launch();
        assertEquals(View.GONE, splash.findViewById(R.id.banner).getVisibility());
        setOnline(true);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.banner).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.native_ad_container).getVisibility());

        Password_Activity password = Robolectric.buildActivity(Password_Activity.class, new Intent().putExtra("which", "1st")).setup().get();
        assertEquals(View.VISIBLE, password.findViewById(R.id.ll_Ad_Progress).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, password.findViewById(R.id.ll_Ad_Progress).getVisibility());
    }

    @Test
    public void frontTextUsesTheAppFont() throws Exception {
        ViewGroup content = (ViewGroup) launch().findViewById(android.R.id.content);
        ArrayList<View> labels = new ArrayList<View>();
        content.findViewsWithText(labels, "More Apps", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(labels.get(0) instanceof FontTextView);
        Typeface typeface = ((TextView) labels.get(0)).getTypeface();
        assertEquals(Typeface.BOLD, typeface.getStyle());
        assertEquals("Roboto-Light.ttf", ((ShadowTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName());
    }
}
