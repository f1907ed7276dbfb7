/*
 * Checks the web pages the app opens by fetching them over HTTP from the test server. loadedPage
 * finds the screen's visible WebView, reads the last address Robolectric saw it load, and requests
 * that address with any cookie CookieManager holds for it, returning the body as UTF-8 text.
 * userCentre opens home's fourth tab for that lookup. The tests compare the signed-in and
 * signed-out user centre and follow the agreement link on the sign-in screen.
 */
package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.TestSupport.agreeLegal;
import static com.valleto.classes.valleto.TestSupport.nextStartedActivity;
import static com.valleto.classes.valleto.TestSupport.restoreSession;
import static com.valleto.classes.valleto.TestSupport.server;
import static com.valleto.classes.valleto.TestSupport.startFromLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.valleto.classes.valleto.activity.v2.PopV2Activity;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.activity.v3.V3SignInActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Web pages through the server setting: home's user-centre tab and the legal links. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    /** The address the screen's WebView was given, fetched as the page would be, with the cookie the app set for it. */
    static String loadedPage(Activity screen) throws Exception {
        WebView web = findWebView(screen.getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        // Only pages from the test server can be fetched this way; the address is passed as the
        // failure message.
        assertTrue(url, url.startsWith(server().baseUrl() + "/"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        String cookie = CookieManager.getInstance().getCookie(url);
        // A cookie is sent only when CookieManager has one for the address, as may not be the case
        // when signed out.
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        // Any response other than 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // Decodes the body as UTF-8 so that the Chinese texts can be matched.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static WebView findWebView(View view) {
        // isShown requires the view and all its ancestors to be visible, so WebViews in hidden
        // tabs are skipped.
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            // Searches depth-first in child order and returns the first shown WebView, or null
            // when there is none.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String userCentre() throws Exception {
        V2HomeActivity home = Robolectric.buildActivity(V2HomeActivity.class, startFromLauncher()).setup().get();
        TabLayout tabs = home.findViewById(R.id.tabs);
        // Tab index 3 is the fourth tab, the user centre.
        tabs.getTabAt(3).select();
        // Waits for the tab's WebView to become shown before its address is read.
        TestSupport.waitUntil(() -> findWebView(home.getWindow().getDecorView()) != null);
        return loadedPage(home);
    }

    @Test
    public void userCentreShowsTheSignedInStudent() throws Exception {
        agreeLegal();
        // The page must name the student restored here, showing both the name and the student
        // number.
        restoreSession("demo", "demo1234");
        String page = userCentre();
        assertTrue(page, page.contains("演示学员") && page.contains("S10001"));
    }

    @Test
    public void userCentreSignedOutShowsTheSignInHint() throws Exception {
        agreeLegal();
        // No session is restored, so the page must show the sign-in hint.
        String page = userCentre();
        assertTrue(page, page.contains("请先登录"));
    }

    @Test
    public void legalLinkOnSignInOpensTheAgreement() throws Exception {
        V3SignInActivity signIn = SignInTest.openSignIn();
        TextView legal = signIn.findViewById(R.id.tv_register_legal);
        Spanned text = (Spanned) legal.getText();
        // Finds the offset of the first character of "用户协议" in the legal text.
        int at = text.toString().indexOf("用户协议");
        // Takes the ClickableSpan that covers that character and calls its onClick with the
        // TextView, just as a tap on the word would.
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(legal);
        Intent next = nextStartedActivity();
        assertEquals(PopV2Activity.class.getName(), next.getComponent().getClassName());
        // The agreement must load in PopV2Activity, and the fetched page must carry the
        // agreement's heading.
        String page = loadedPage(Robolectric.buildActivity(PopV2Activity.class, next).setup().get());
        assertTrue(page, page.contains("<h1>用户协议</h1>"));
    }
}
