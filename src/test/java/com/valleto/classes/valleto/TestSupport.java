package com.valleto.classes.valleto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.valleto.classes.valleto.activity.v3.V3SplashActivity;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.db.v2.PzSettingHelper;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** What the tests share: the stand-in server the app talks to, waiting on the app, and reading its screens. */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
    }

    /**
     * The stand-in backend, started once; the app's requests go to it through the valleto.server setting. Test
     * classes with another @Config run in another class loader with a server of their own, so each call points the
     * (JVM-wide) setting at this one.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
        }
        // A test class with another @Config runs in another sandbox with its own server; point the app back at this one.
        System.setProperty("valleto.server", server.baseUrl());
        return server;
    }

    /**
     * Each test is a new app process: statics that a process restart clears are reset before it (the tap
     * throttle, the toast context, the "logged in elsewhere" flags, the screens registered with EventBus,
     * FileProvider's roots), and answers still on their way are dropped after it.
     */
    public static TestRule freshProcess() {
        return new ExternalResource() {
            @Override
            @SuppressWarnings("unchecked")
            protected void before() throws Exception {
                for (Class<?> throttle : new Class<?>[]{AppUtils.class, BaseFragment.class}) {
                    Field lastClick = throttle.getDeclaredField("lastClickTime");
                    lastClick.setAccessible(true);
                    lastClick.setLong(null, 0L);
                }
                Field toastContext = ToastUtils.class.getDeclaredField("appContext");
                toastContext.setAccessible(true);
                toastContext.set(null, RuntimeEnvironment.getApplication());
                Field fileRoots = FileProvider.class.getDeclaredField("sCache");
                fileRoots.setAccessible(true);
                ((Map<?, ?>) fileRoots.get(null)).clear();     // FileProvider's roots lie in the last test's folders
                BaseResponseListener.isShowDialog = false;
                BaseResponseListener.isLoginError = false;
                Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
                subscribers.setAccessible(true);
                for (Object screen : new ArrayList<>(((Map<Object, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
                    EventBus.getDefault().unregister(screen);
                }
            }

            @Override
            protected void after() {
                ValleToApplication.getInstance().getRequestQueue().cancelAll(request -> true);
            }
        };
    }

    /** Runs the main looper (where Volley delivers answers) until done, for at most 15 seconds. */
    public static boolean waitUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** The next screen the app started, waiting for it. */
    public static Intent nextStartedActivity() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screen the app started next, created as the host creates it; it must be of this class. */
    public static <T extends Activity> T open(Class<T> screen) {
        Intent next = nextStartedActivity();
        org.junit.Assert.assertNotNull("no screen started, expected " + screen.getSimpleName(), next);
        org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Opens the app from its launcher and returns the screen the splash sends the user to. */
    public static Intent startFromLauncher() {
        server();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(V3SplashActivity.class, launch).setup();
        return nextStartedActivity();
    }

    /** Marks the legal agreement as read, as the app does when the user agrees. */
    public static void agreeLegal() {
        PreferenceUtils.putValue("legal-2020-12-2867", true);
    }

    /** Signs in at the server as a past app session did, and keeps its session as the app keeps it. */
    public static void restoreSession(String user, String password) throws Exception {
        // The app's cookie store must not learn the session from this request: only what the app keeps counts.
        CookieHandler appCookies = CookieHandler.getDefault();
        CookieHandler.setDefault(null);
        HttpURLConnection connection = (HttpURLConnection) new URL(server().baseUrl() + "/api/j_spring_security_check").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        String form = "j_username=" + URLEncoder.encode(user, "UTF-8") + "&j_password=" + URLEncoder.encode(password, "UTF-8")
                + "&device_type=2&device_address=test-device&device_property=test";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        connection.getInputStream().close();
        CookieHandler.setDefault(appCookies);
        PzSettingHelper.setValue("cookie", connection.getHeaderField("Set-Cookie"));
        PzSettingHelper.setBooleanValue("is-login", true);
    }

    /** The alert dialog shown last, waiting for it. */
    public static androidx.appcompat.app.AlertDialog shownDialog() {
        org.junit.Assert.assertTrue(waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        return (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** A dialog on screen that shows this text, or null. */
    public static android.app.Dialog shownDialogWith(String text) {
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && visibleTexts(d.getWindow().getDecorView()).contains(text)).findFirst().orElse(null);
    }

    /** The texts the user sees on the activity, in screen order. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts shown in a window's view tree (an activity's or a dialog's), in screen order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
    /** Plays the host for a bound service: creates the app's real service and hands its binder to bindService. */
    public static <T extends android.app.Service> T bindRealService(Class<T> service, Intent bindIntent) {
        T created = Robolectric.buildService(service, bindIntent).create().get();
        android.content.ComponentName name = new android.content.ComponentName(RuntimeEnvironment.getApplication(), service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(name), name, created.onBind(bindIntent));
        return created;
    }

    /** Puts the host on Wi-Fi (true) or takes its network away (false). */
    public static void setWifi(boolean connected) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(!connected ? null : org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
    }

    /** Taps the view, again while the app's one-second tap throttle swallows it, until the effect shows. */
    public static boolean tapUntil(View view, BooleanSupplier effect) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < deadline) {
            view.performClick();
            long retry = System.currentTimeMillis() + 1_100;
            while (!effect.getAsBoolean() && System.currentTimeMillis() < retry) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            if (effect.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Taps the view (see tapUntil) until it starts a screen; returns that intent. */
    public static Intent tapUntilStarted(View view) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started earlier are not this tap's
        }
        tapUntil(view, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** WeChat hands the app its answer, through the opensdk's own channel; returns the WXEntryActivity it starts. */
    public static Intent wechatReplies(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        android.os.Bundle bundle = new android.os.Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        com.tencent.mm.opensdk.channel.MMessageActV2.Args args = new com.tencent.mm.opensdk.channel.MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        org.junit.Assert.assertTrue(com.tencent.mm.opensdk.channel.MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        Intent intent = nextStartedActivity();
        org.junit.Assert.assertEquals(com.valleto.classes.valleto.wxapi.WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
