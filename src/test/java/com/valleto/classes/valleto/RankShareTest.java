/*
 * Follows a signed-in student from the CFA 一级 course screen to one ranking and its share screen,
 * reusing CoursesTest and MockExamTest helpers to open the course, find popup entries and lay
 * lists out. openRanking waits for three rankings and clicks the row whose visible texts contain
 * the bracketed name. The share test checks the intent the ranking builds, the WebView card and
 * its JavaScript interface, then registers WeChat and Weibo packages with the package manager so
 * each share button passes its install check and starts an activity carrying image bytes. A
 * separate test feeds a WeChat response to the callback screen.
 */
package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.TestSupport.open;
import static com.valleto.classes.valleto.TestSupport.nextStartedActivity;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.valleto.classes.valleto.activity.RankActivity;
import com.valleto.classes.valleto.activity.RankListActivity;
import com.valleto.classes.valleto.activity.ShareActivity;
import com.valleto.classes.valleto.activity.v2.V2CourseActivity;
import com.valleto.classes.valleto.wxapi.WXEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Rankings and sharing: course screen → 排行榜 → one ranking → share to WeChat, Moments and Weibo. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk") // its classes lack the stack maps a JVM verifier needs; instrumenting rewrites them
public class RankShareTest {

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    /** Start → 学习 on CFA 一级 → the course screen's more button → 排行榜 → the ranking of this name. */
    private static RankListActivity openRanking(String rankingName) throws Exception {
        // Signs in as the demo student and opens the CFA 一级 course.
        V2CourseActivity course = CoursesTest.openCourse(CoursesTest.courseList("demo", "demo1234"), "CFA 一级");
        course.findViewById(R.id.fab_course_more).performClick();
        // The more button's popup opens asynchronously, so the ranking entry is waited for before
        // it is tapped.
        assertTrue(waitUntil(() -> MockExamTest.inPopup(course, R.id.tv_course_ranking) != null));
        MockExamTest.inPopup(course, R.id.tv_course_ranking).performClick();

        RankActivity rankings = open(RankActivity.class);
        RecyclerView rows = ((SuperRecyclerView) rankings.findViewById(R.id.rankList)).getRecyclerView();
        // Exactly three rankings must be listed before the rows are searched.
        assertTrue(waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3));
        // The list is laid out so its rows exist as child views to search.
        MockExamTest.layOut(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows show names in brackets, e.g. "[做题数量]".
            if (TestSupport.visibleTexts(rows.getChildAt(i)).contains("[" + rankingName + "]")) {
                rows.getChildAt(i).performClick();
                return open(RankListActivity.class);
            }
        }
        throw new AssertionError("no ranking " + rankingName);
    }

    @Test
    public void rankingsComeFromStoredProgressAndShareTheCapturedCard() throws Exception {
        RankListActivity ranking = openRanking("做题数量");
        TextView desc = ranking.findViewById(R.id.tv_ranking);
        // The description fills in once the ranking data arrives.
        assertTrue(waitUntil(() -> desc.getText().toString().startsWith("您在做题数量中排名第")));
        SuperRecyclerView all = ranking.findViewById(R.id.rankList);
        assertTrue(all.getRecyclerView().getAdapter().getItemCount() >= 1);

        ranking.findViewById(R.id.iv_share).performClick();
        Intent shareIntent = nextStartedActivity();
        // The share intent must carry type 2 and the ranking as a JSON string.
        assertEquals(2, shareIntent.getIntExtra("share_type", 0));
        JsonObject data = JsonParser.parseString(shareIntent.getStringExtra("data")).getAsJsonObject();
        // The course name is not in the ranking screen's own intent chain shown here; the course
        // screen keeps it.
        assertEquals("CFA 一级", data.get("courseName").getAsString());            // kept by the course screen
        assertEquals("做题数量", data.get("rankingName").getAsString());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
        WebView card = share.findViewById(R.id.wv_share_content);
        // The card page is the bundled asset with a timestamp query.
        assertTrue(shadowOf(card).getLastLoadedUrl().startsWith("file:///android_asset/share_rank.html?timestamp="));
        // The interface the page reads under "dataJsInterface" must give back exactly the intent's
        // data string.
        assertEquals(shareIntent.getStringExtra("data"),
                ((ShareActivity.ShareDataInterface) shadowOf(card).getJavascriptInterface("dataJsInterface")).getDataText());
        // The host lays the page out on screen (Robolectric's WebView keeps no frame of its own).
        for (String edge : new String[]{"mRight", "mBottom"}) {
            java.lang.reflect.Field field = View.class.getDeclaredField(edge);
            field.setAccessible(true);
            field.setInt(card, edge.equals("mRight") ? 1080 : 1600);
        }

        // WeChat is not installed on this host: its own check stops the share with its toast.
        share.findViewById(R.id.iv_wechat).performClick();
        // No WeChat package is installed yet, so the SDK's own check shows this toast and starts
        // nothing.
        assertEquals("没有安装微信客户端", ShadowToast.getTextOfLatestToast());

        // With WeChat installed, the card's image request passes the opensdk's own checks and goes to WeChat.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The signature the opensdk checks is read from its own class by reflection, so the
        // installed package matches it.
        java.lang.reflect.Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // TestSupport repeats the tap until an activity is started, covering taps ignored as too
        // soon.
        Intent toWechat = TestSupport.tapUntilStarted(share.findViewById(R.id.iv_wechat));
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        // The image bytes in the request must not be empty.
        assertTrue(toWechat.getByteArrayExtra("_wximageobject_imageData").length > 0);

        // With Weibo installed, the captured card goes to Weibo's share screen.
        PackageInfo weibo = new PackageInfo();
        // Weibo's package needs no signature here; the name alone lets the share go ahead.
        weibo.packageName = "com.sina.weibo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        // Tapping repeats until a started activity is queued, as taps too soon after another are
        // ignored.
        assertTrue(waitUntil(() -> share.findViewById(R.id.iv_sina).performClick()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent toWeibo = nextStartedActivity();
        assertEquals("com.sina.weibo", toWeibo.getPackage());
        assertTrue(toWeibo.getBundleExtra("image").getByteArray("imageData").length > 0);
    }

    @Test
    public void wechatsAnswerToAShareClosesItsCallbackScreen() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // An ERR_OK share response, delivered as WeChat would deliver it, must finish the callback
        // screen.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, TestSupport.wechatReplies(resp)).setup().get();
        assertTrue(entry.isFinishing());
    }
}
