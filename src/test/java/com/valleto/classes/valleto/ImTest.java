/*
 * Robolectric tests for the IM sign-in and the message centre. Before each test newImProcess
 * resets IM state the app keeps in statics, using reflection on a private field of
 * RecentContactActivity. MessagesTest.homeAs signs a student in, and the tests then check the IM
 * account in AppSession, preferences and NimUIKit, a chat deep link reaching home, a tapped
 * team-chat push, and a stored account that has no token.
 */
package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.TestSupport.nextStartedActivity;
import static com.valleto.classes.valleto.TestSupport.open;
import static com.valleto.classes.valleto.TestSupport.visibleTexts;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.activity.v3.RecentContactActivity;
import com.valleto.classes.valleto.api.AppSession;
import com.valleto.classes.valleto.push.CustomPushContentProvider;
import com.valleto.classes.valleto.utils.PreferenceUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** IM: the sign-in after consent and the IM message centre, against the stand-in server and the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    /** A new process: the IM state the app keeps in statics starts empty. */
    @Before
    public void imStateOfANewProcess() throws Exception {
        newImProcess();
    }

    static void newImProcess() throws Exception {
        // firstLaunch is private and static, so it is set through reflection with a null target.
        Field firstLaunch = RecentContactActivity.class.getDeclaredField("firstLaunch");
        firstLaunch.setAccessible(true);
        firstLaunch.setBoolean(null, true);
        // Clears the kicked-out flag and the account in AppSession and logs the UI kit out, so no
        // sign-in carries over from an earlier test.
        AppSession.setKickedOut(false);
        AppSession.clearAccount();
        NimUIKit.logout();
    }

    @Test
    public void signInKeepsTheImAccountAndTheMessageCentreOpens() throws Exception {
        V2HomeActivity home = MessagesTest.homeAs("13700001301", false);
        // The IM account is stu followed by the student id, for example stu10001 for student
        // 10001.
        String accId = "stu" + PreferenceUtils.getStudentId2();
        // The IM sign-in finishes after home shows, so the test waits for it before checking where
        // the account is stored.
        assertTrue(waitUntil(() -> accId.equals(AppSession.getAccount())));
        assertEquals(accId, PreferenceUtils.getStringOrDefault("accId", null));
        assertEquals(accId, NimUIKit.getAccount());

        // An IM notification opens the recent-contact screen.
        RecentContactActivity contacts = Robolectric.buildActivity(RecentContactActivity.class).setup().get();
        // 暂无消息 shows once the screen has loaded with no conversations.
        assertTrue(waitUntil(() -> visibleTexts(contacts).contains("暂无消息")));
    }

    @Test
    public void aChatLinkReachingTheRunningHomeOpensTheRecentChats() throws Exception {
        V2HomeActivity home = MessagesTest.homeAs("13700001302", false);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // Delivers the chat link to the running home as a new intent rather than starting another
        // home.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home,
                new Intent(Intent.ACTION_VIEW, Uri.parse("pushscheme://valleto?type=chat")));
        assertEquals(RecentContactActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTappedChatPushOpensItsConversation() throws Exception {
        MessagesTest.homeAs("13700001303", false);
        assertTrue(waitUntil(() -> AppSession.getAccount() != null));
        // The message centre was opened once in this process.
        Robolectric.buildActivity(RecentContactActivity.class).setup().get().finish();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        Map<String, String> payload = new HashMap<>();
        // The payload comes from the app's own push content provider for a team session
        // 3933804366; its values are cast to String into the map the handler takes.
        new CustomPushContentProvider().getPushPayload(MessageBuilder.createEmptyMessage("3933804366",
                SessionTypeEnum.Team, 0L)).forEach((key, value) -> payload.put(key, (String) value));
        // The push handler is held in a private static field of NIMPushClient, read by reflection
        // with a null target.
        Field handler = NIMPushClient.class.getDeclaredField("handler");
        handler.setAccessible(true);
        assertTrue(((MixPushMessageHandler) handler.get(null))
                .onNotificationClicked(RuntimeEnvironment.getApplication(), payload));
        // The click routes through the message centre, which then starts the team chat for that
        // session.
        open(RecentContactActivity.class);
        Intent chat = nextStartedActivity();
        assertEquals(TeamMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("3933804366", chat.getStringExtra(MessageFragment.ARG_ACCOUNT));
    }

    @Test
    public void imSignInWithoutTokenShowsTheMessageServiceSignedOut() {
        // An earlier session kept the IM account but not its token.
        PreferenceUtils.putValue("accId", "stu10001");
        // The screen tries to sign in to IM with the stored account.
        RecentContactActivity contacts = Robolectric.buildActivity(RecentContactActivity.class).setup().get();
        assertTrue(waitUntil(() -> visibleTexts(contacts).contains("消息服务未登录")));
        // The failed sign-in clears the stored accId as well as the session account.
        assertNull(PreferenceUtils.getStringOrDefault("accId", null));
        assertNull(AppSession.getAccount());
    }
}
