// Stand-in for the app's own backend (which can't be had here): the web pages its WebViews open
// (the user centre, the user agreement and the privacy policy) and the STS answer that points the
// Aliyun OSS SDK at this server's object store. Pages are computed, plain HTML.
package stubserver;

import stubserver.StubServer.*;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class Pages {
    private static final long STS_TTL_MILLIS = 60 * 60_000L;

    private final StubServer srv;
    private final Store st;

    Pages(StubServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    void routes() {
        srv.get("/me", this::userCentre);
        srv.get("/legal.html", r -> StubServer.html(page("用户协议",
                "<p>本协议是你与学习平台之间关于使用本应用及其课程服务的约定。</p>"
                        + "<p>你应妥善保管账号，账号仅限本人在至多两台设备上使用。</p>"
                        + "<p>课程、题库与闪卡在购买的有效期内可用。</p>")));
        srv.get("/privacy.html", r -> StubServer.html(page("隐私政策",
                "<p>我们收集你注册时提供的手机号、学习记录与设备信息，仅用于提供课程服务。</p>"
                        + "<p>你可以随时联系我们查询、更正或删除你的个人信息。</p>")));
        srv.get("app/v1/oss/config", this::ossConfig);
    }

    /** The user-centre page: the signed-in student's nickname and number, or a sign-in hint. */
    private Reply userCentre(Req r) {
        Store.Student s = srv.meOrNull(r);
        if (s == null) return StubServer.html(page("用户中心", "<p class=\"hint\">请先登录后查看个人信息。</p>"));
        return StubServer.html(page("用户中心", "<p class=\"nickname\">" + escape(s.nickname) + "</p>"
                + "<p class=\"student-no\">学号：" + escape(s.studentNo) + "</p>"));
    }

    /** OSSConfig: a new STS key pair for the signed-in student, valid for an hour. */
    private Reply ossConfig(Req r) {
        srv.me(r);
        String id = "STS." + Store.token(8);
        long until = System.currentTimeMillis() + STS_TTL_MILLIS;
        st.ossKeys.put(id, until);
        return ok(obj("status", "200", "AccessKeyId", id, "AccessKeySecret", Store.token(16),
                "SecurityToken", Store.token(24),
                "Expiration", Instant.ofEpochMilli(until).truncatedTo(ChronoUnit.SECONDS).toString()));
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
