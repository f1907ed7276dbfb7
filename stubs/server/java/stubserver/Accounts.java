// Stand-in for the app's own backend (which can't be had here): the session and sign-in endpoints
// (and nuxt/chat/token): session check, student info, password / SMS / WeChat
// sign-in, registration, SMS codes, mobile binding, risk checks and the two-device limit.
package stubserver;

import stubserver.StubServer.*;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class Accounts {
    /** (key, iv) pairs the app's screens encrypt form fields with, tried in turn on encrypted requests. */
    static final String[][] FORM_KEYS = {
            {"<aes-iv-16bytes>", "<aes-key-16byte>"},   // V3RegisterActivity, V3SetPasswordActivity (IV-named literal is the key)
            {"YOUR_AES_SEED_16", "YOUR_AES_SALT_16"},   // V3SignInBySmsActivity
            {"CRYPTO_SECRET_01", "CRYPTO_SECRET_02"},   // V3BindMobileActivity
    };

    private final StubServer srv;
    private final Store st;

    Accounts(StubServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    void routes() {
        srv.get("nuxt/student/checklogin", this::checkLogin);
        srv.get("nuxt/student/info", r -> ok(srv.studentJson(srv.me(r))));
        srv.get("nuxt/chat/token", this::chatToken);
        srv.get("nuxt/register/countries", r -> ok(st.data.get("countries")));
        srv.get("register/v2/checkexist/*", r -> ok(st.byMobile(r.arg(0)) != null));
        srv.post("j_spring_security_check", this::passwordLogin);
        srv.post("sms/register/unique/global/encode", r -> sendCode(r, true));
        srv.post("sms/register/v2/global/encode", r -> sendCode(r, false));
        srv.get("sms/register/v2/global", this::sendCodeToOwnMobile);
        srv.post("register/v2/mobile/precheck", this::precheck);
        srv.post("register/v2/newuser", this::newUser);
        srv.post("register/v2/sms", this::smsLogin);
        srv.post("register/v2/bindmobile", this::bindMobile);
        srv.post("register/v2/wechat/login", this::wechatLogin);
        srv.post("register/v2/wechat/precheck", this::wechatPrecheck);
        srv.post("nuxt/protect/exclude/check", this::riskIdentity);
        srv.post("register/v2/exclude/checkmobile", this::riskSms);
        srv.post("app/v1/device/register", this::replaceDevice);
    }

    // ---------------------------------------------------------------- session

    private Reply checkLogin(Req r) {
        Store.Session s = r.session;
        if (s != null && s.state == Store.State.KICKED) throw new Fail(403, "你的账号在其他地方登陆，请重新登陆。");
        return ok(s != null && s.state == Store.State.ACTIVE);
    }

    private Reply chatToken(Req r) {
        Store.Student s = srv.me(r);
        if (s.imToken == null) s.imToken = Store.token(16);
        return ok(obj("accId", "stu" + s.id, "token", s.imToken, "nickName", s.nickname, "avatar", s.avatar,
                "studentId", s.id));
    }

    // ---------------------------------------------------------------- sign-in

    private Reply passwordLogin(Req r) {
        Store.Student s = st.byLogin(r.param("j_username"));
        if (s == null || !s.checkPassword(r.param("j_password"))) throw new Fail(400, "用户名或密码错误");
        return finishLogin(s, r, null);
    }

    private Reply smsLogin(Req r) {
        String[] f = decoded(r, "mobile", "shortMobile");
        Store.Student s = st.byMobile(f[0]);
        if (s == null) throw new Fail(400, "该手机号还没有注册，请先注册");
        st.checkSms(f[0], r.param("smsCode"));
        s.mobileValided = true;
        return finishLogin(s, r, null);
    }

    private Reply wechatLogin(Req r) {
        Store.WechatUser wx = st.wechatCodes.remove(String.valueOf(r.param("code")));
        if (wx == null) throw new Fail(400, "微信授权码无效或已使用，请重新授权");
        Store.Student s = st.byUnionId(wx.unionid);
        if (s == null) return ok(wechatData(null, wx)); // binding=false: the app goes to "bind mobile"
        return finishLogin(s, r, wx);
    }

    /**
     * What every sign-in answers once the credentials are right: the device limit first (status -1 with
     * the bound devices), then the stored risk level (status 200 + riskLevel, session waits for the check),
     * else a live session. The session cookie is set in all three cases.
     */
    private Reply finishLogin(Store.Student s, Req r, Store.WechatUser wx) {
        Store.Device dev = null;
        if (r.param("device_address") != null && !r.param("device_address").isEmpty()) {
            dev = new Store.Device();
            dev.address = r.param("device_address");
            dev.property = r.param("device_property");
            dev.type = Home.intOr(r.param("device_type"), 2);
        }
        Store.Session ses = st.newSession(s, dev);
        Reply rep;
        if (dev != null && s.device(dev.address) == null && s.devices.size() >= Store.MAX_DEVICES) {
            ses.state = Store.State.PENDING_DEVICE;
            rep = ok(wx != null ? wechatData(s, wx) : srv.devicesJson(s));
            rep.status = -1;
            rep.message = "该账号已在" + s.devices.size() + "台设备上登录，请选择一台设备替换为当前设备";
        } else if (s.riskLevel == 2 || s.riskLevel == 3) {
            ses.state = Store.State.PENDING_RISK;
            rep = ok(wx != null ? wechatData(s, wx) : null);
            rep.riskLevel = s.riskLevel;
            rep.maskMobile = mask(s);
        } else {
            st.activate(ses);
            if (dev != null && s.device(dev.address) != null) s.device(dev.address).property = dev.property;
            rep = ok(wx != null ? wechatData(s, wx) : null);
            rep.riskLevel = 0;
        }
        rep.cookie = ses.token;
        return rep;
    }

    /** model.wechat.WechatResponse */
    private Object wechatData(Store.Student s, Store.WechatUser wx) {
        return obj("studentEntity", s == null ? null : srv.studentJson(s),
                "profile", s == null ? null : srv.profileJson(s),
                "devices", s == null ? null : srv.devicesJson(s),
                "wechatCallback", obj("binding", s != null, "wechatUser",
                        obj("unionid", wx.unionid, "nickname", wx.nickname, "headimgurl", wx.headimgurl)));
    }

    /** A signed-in device replaces one of the two bound ones; a sign-in waiting on the device limit goes live. */
    private Reply replaceDevice(Req r) {
        Store.Session ses = r.session;
        if (ses == null) throw new Fail(401, "您还没有登录或登录已过期，请重新登录");
        if (ses.state == Store.State.KICKED) throw new Fail(403, "你的账号在其他地方登陆，请重新登陆。");
        Store.Student s = st.students.get(ses.studentId);
        Store.Device old = s.device(String.valueOf(r.param("oldDeviceAddress")));
        String address = r.param("newDeviceAddress");
        if (old == null) throw new Fail(400, "要替换的设备不存在");
        if (address == null || address.isEmpty()) throw new Fail(400, "缺少新设备标识");
        s.devices.remove(old);
        Store.Device dev = s.device(address);
        if (dev == null) {
            dev = new Store.Device();
            dev.address = address;
            dev.bondTime = java.time.Instant.now();
            s.devices.add(dev);
        }
        dev.property = r.param("newDeviceProperty");
        dev.type = Home.intOr(r.param("newDeviceType"), 2);
        ses.device = dev;
        st.activate(ses);
        return ok(srv.devicesJson(s));
    }

    // ---------------------------------------------------------------- SMS codes and registration

    private Reply sendCode(Req r, boolean newNumberOnly) {
        String mobile = decoded(r, "mobile")[0];
        if (newNumberOnly && st.byMobile(mobile) != null) throw new Fail(400, "该手机号已注册，请直接登录");
        st.sendSms(mobile);
        return ok(true);
    }

    /** GET sms/register/v2/global: a code to the signed-in student's own number (validation, risk level 3). */
    private Reply sendCodeToOwnMobile(Req r) {
        Store.Student s = sessionStudent(r);
        if (s.mobile == null || s.mobile.isEmpty()) throw new Fail(400, "您还没有绑定手机号");
        st.sendSms(s.mobile);
        return ok(true);
    }

    private Reply precheck(Req r) {
        String[] f = decoded(r, "mobile", "shortMobile");
        if (st.byMobile(f[0]) != null) throw new Fail(400, "该手机号已注册，请直接登录");
        st.checkSms(f[0], r.param("smsCode"));
        st.markVerified(f[0]);
        return ok(true);
    }

    private Reply newUser(Req r) {
        String[] f = decoded(r, "mobile", "shortMobile", "password");
        if (f[2] == null || f[2].length() < 6) throw new Fail(400, "密码长度不能少于6位");
        if (st.byMobile(f[0]) != null) throw new Fail(400, "该手机号已注册，请直接登录");
        String unionId = r.param("unionId");
        Store.WechatUser wx = unionId == null || unionId.isEmpty() ? null : st.wechatUsers.get(unionId);
        if (unionId != null && !unionId.isEmpty() && wx == null) throw new Fail(400, "微信授权已失效，请重新登录");
        if (wx != null && st.byUnionId(unionId) != null) throw new Fail(400, "该微信已绑定其他账号");
        if (!st.takeVerified(f[0])) throw new Fail(400, "请先完成手机号短信验证");
        String nick = r.param("nickName");
        Store.Student s = st.addStudent(f[0], f[1], f[2], nick != null ? nick : wx != null ? wx.nickname : null);
        if (wx != null) {
            s.unionId = wx.unionid;
            if (wx.headimgurl != null) s.avatar = wx.headimgurl;
        }
        Store.Session ses = st.newSession(s, null);
        st.activate(ses);
        Reply rep = ok(s.id);
        rep.cookie = ses.token;
        return rep;
    }

    // ---------------------------------------------------------------- mobile binding / validation

    private Reply bindMobile(Req r) {
        Store.Student s = srv.me(r);
        String sid = r.param("studentId");
        if (sid != null && !sid.equals(String.valueOf(s.id))) throw new Fail(400, "学员信息与当前登录账号不一致");
        if (r.param("mobile") != null) {                       // V3BindMobileActivity: a (new) number
            String[] f = decoded(r, "mobile", "shortMobile");
            Store.Student other = st.byMobile(f[0]);
            if (other != null && other != s) throw new Fail(400, "该手机号已被其他账号绑定");
            st.checkSms(f[0], r.param("smsCode"));
            s.mobile = f[0];
            s.shortMobile = f[1];
        } else {                                               // V3VlidateMobileActivity: the number on file
            if (s.mobile == null || s.mobile.isEmpty()) throw new Fail(400, "您还没有绑定手机号");
            st.checkSms(s.mobile, r.param("smsCode"));
        }
        s.mobileValided = true;
        return ok(true);
    }

    /** "1": new number, go on to set a password; "2": number's account now bound to this WeChat and signed in. */
    private Reply wechatPrecheck(Req r) {
        String[] f = decoded(r, "mobile", "shortMobile");
        Store.WechatUser wx = st.wechatUsers.get(String.valueOf(r.param("unionId")));
        if (wx == null) throw new Fail(400, "微信授权已失效，请重新登录");
        if (st.byUnionId(wx.unionid) != null) throw new Fail(400, "该微信已绑定其他账号");
        st.checkSms(f[0], r.param("smsCode"));
        Store.Student s = st.byMobile(f[0]);
        if (s == null) {
            st.markVerified(f[0]);
            return ok("1");
        }
        if (s.unionId != null) throw new Fail(400, "该手机号已绑定其他微信账号");
        s.unionId = wx.unionid;
        s.mobileValided = true;
        Store.Session ses = st.newSession(s, null);
        st.activate(ses);
        Reply rep = ok("2");
        rep.cookie = ses.token;
        return rep;
    }

    // ---------------------------------------------------------------- risk checks (riskLevel 2 / 3)

    private Reply riskIdentity(Req r) {
        Store.Student s = sessionStudent(r);
        boolean same = s.realName != null && s.realName.equals(trim(r.param("username")))
                && s.passportNo != null && s.passportNo.equalsIgnoreCase(trim(r.param("passportNo")));
        if (!same) return refused("姓名或证件号码与账号登记的信息不一致");
        return riskPassed(r, s);
    }

    private Reply riskSms(Req r) {
        Store.Student s = sessionStudent(r);
        try {
            st.checkSms(s.mobile, r.param("smsCode"));
        } catch (Fail f) {
            return refused(f.getMessage());
        }
        return riskPassed(r, s);
    }

    private Reply riskPassed(Req r, Store.Student s) {
        s.riskLevel = 0;
        if (r.session.state == Store.State.PENDING_RISK) st.activate(r.session);
        return ok(true);
    }

    /** The risk screens read data=false + message from a status-200 answer. */
    private static Reply refused(String message) {
        Reply rep = ok(false);
        rep.message = message;
        return rep;
    }

    // ---------------------------------------------------------------- helpers

    /** Student of a live session or of one waiting on its risk check. */
    private Store.Student sessionStudent(Req r) {
        Store.Session ses = r.session;
        if (ses != null && ses.state == Store.State.PENDING_RISK) return st.students.get(ses.studentId);
        return srv.me(r);
    }

    /**
     * The named form fields in plain text. Encrypted requests (encodeMode=true, or the .../encode SMS
     * paths) are decrypted with the first FORM_KEYS pair that turns the first field into a phone number.
     */
    private static String[] decoded(Req r, String... names) {
        String[] out = new String[names.length];
        boolean encrypted = "true".equals(r.param("encodeMode")) || r.path.endsWith("/encode");
        if (!encrypted) {
            for (int i = 0; i < names.length; i++) out[i] = trim(r.param(names[i]));
            if (out[0] == null || !out[0].matches("\\+?\\d{5,20}")) throw new Fail(400, "手机号格式不正确");
            return out;
        }
        String first = r.param(names[0]);
        if (first == null) throw new Fail(400, "缺少参数 " + names[0]);
        for (String[] key : FORM_KEYS) {
            String plain = StubServer.aesDecrypt(key[0], key[1], first);
            if (plain == null || !plain.matches("\\+?\\d{5,20}")) continue;
            for (int i = 0; i < names.length; i++) {
                String v = r.param(names[i]);
                out[i] = v == null ? null : StubServer.aesDecrypt(key[0], key[1], v);
                if (v != null && out[i] == null) throw new Fail(400, "参数 " + names[i] + " 解密失败");
            }
            return out;
        }
        throw new Fail(400, "参数 " + names[0] + " 解密失败");
    }

    private static String mask(Store.Student s) {
        String m = s.shortMobile != null ? s.shortMobile : Store.digits(s.mobile);
        return m.length() < 7 ? m : m.substring(0, 3) + "****" + m.substring(m.length() - 4);
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }
}
