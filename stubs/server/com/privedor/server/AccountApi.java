/*
 * Part of the stand-in for the app's own server (which can't be had here): the account paths under
 * mgruser/ - registration (account, WeChat/QQ), availability checks, login (account and password,
 * login code, openid), profile and password changes, phone binding and password recovery by SMS
 * code, the WeChat code exchange, voice-input count, daily sign-in and reward, notices, push items
 * and client logs. Works on AppServer's state, under its lock.
 */
package com.privedor.server;

import com.privedor.server.AppServer.Req;
import com.privedor.server.AppServer.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.privedor.server.AppServer.err;
import static com.privedor.server.AppServer.expired;
import static com.privedor.server.AppServer.ok;
import static com.privedor.server.AppServer.today;

final class AccountApi {
    static final int SIGN_LEBI = 10, DAY_SPEND = 100, DAY_REWARD = 20, YUYIN_LIMIT = 50;
    static final String BIND = "1", FIND = "2"; // sendSMS types (Global.REGISTE_TYPE, FINDPWD_TYPE)
    private final AppServer s;

    AccountApi(AppServer s) {
        this.s = s;
        String p = "mgruser/";
        s.route(p + "register.htm", this::register);
        s.route(p + "registerweixin.htm", this::registerWeixin);
        s.route(p + "accountUse.htm", r -> byAccount(r.s("account")) == null ? ok("该账号可以使用") : err("该账号已被注册"));
        s.route(p + "phoneUse.htm", r -> byPhone(r.s("phone")) == null ? ok("该手机号可以使用") : err("该手机号已被绑定"));
        s.route(p + "nickNameUse.htm", r -> s.byNickname(r.s("nickname")) == null ? ok("该昵称可以使用") : err("该昵称已被使用"));
        s.route(p + "login.htm", this::login);
        s.route(p + "checkphonepwd.htm", this::checkPhonePwd);
        s.route(p + "getUserInfo.htm", this::userInfo);
        s.route(p + "updatepwd.htm", this::updatePwd);
        s.route(p + "updateUserInfo.htm", this::updateInfo);
        s.route(p + "fillUserInfo.htm", this::fill);
        s.route(p + "sendSMS.htm", this::sendSms);
        s.route(p + "findpwd.htm", this::findPwd);
        s.route(p + "getWeiXinToken.htm", this::weixinToken);
        s.route(p + "getLeBoUserByOpenId.htm", r -> byOpenid(r.s("openid"), false) == null ? ok("该用户尚未注册") : err("该用户已注册"));
        s.route(p + "getLeBoUserByQQOpenId.htm", r -> byOpenid(r.s("qqopenid"), true) == null ? ok("该用户尚未注册") : err("该用户已注册"));
        s.route(p + "writefenBianLog.htm", r -> {
            s.logs.add(r.s("version") + " " + r.s("errortxt"));
            return ok("已记录");
        });
        s.route(p + "updateYuyinCount.htm", this::yuyin);
        s.route(p + "signInInfo.htm", this::signInInfo);
        s.route(p + "signIn.htm", this::signIn);
        s.route(p + "lingquLeBi.htm", this::claim);
        s.route(p + "getNoticeList.htm", this::notices);
        s.route(p + "getTuisongList.htm", this::pushList);
    }

    private User byAccount(String account) {
        return account.isEmpty() ? null : s.find(u -> account.equals(u.account));
    }

    private User byPhone(String phone) {
        return phone.isEmpty() ? null : s.find(u -> phone.equals(u.phone));
    }

    private User byOpenid(String openid, boolean qq) {
        return openid.isEmpty() ? null : s.find(u -> openid.equals(qq ? u.qq : u.wx));
    }

    private Object register(Req r) {
        String account = r.s("account"), nickname = r.s("nickname").trim(), password = r.s("password");
        if (account.length() < 6 || password.length() < 6) {
            return err("帐号和密码不能低于6位");
        }
        if (nickname.isEmpty()) {
            return err("昵称不能为空");
        }
        if (byAccount(account) != null) {
            return err("该账号已被注册");
        }
        if (s.byNickname(nickname) != null) {
            return err("该昵称已被使用");
        }
        User u = s.newUser(nickname);
        u.account = account;
        u.password = password;
        return ok("注册成功");
    }

    /** type 1 WeChat, 2 QQ. A taken nickname gets a number appended. */
    private Object registerWeixin(Req r) {
        String openid = r.s("openid");
        boolean qq = r.i("type") == 2;
        if (openid.isEmpty()) {
            return err("授权信息无效");
        }
        if (byOpenid(openid, qq) != null) {
            return err("该用户已注册");
        }
        String nickname = r.s("nickname").trim().isEmpty() ? "用户" : r.s("nickname").trim();
        String name = nickname;
        for (int n = 1; s.byNickname(name) != null; n++) {
            name = nickname + n;
        }
        User u = s.newUser(name);
        if (qq) {
            u.qq = openid;
        } else {
            u.wx = openid;
        }
        u.sex = r.i("sex") == 0 ? 0 : 1;
        u.province = r.s("province");
        u.country = r.s("country");
        u.city = r.s("city");
        return ok("注册成功");
    }

    /** openid; else id with its login code (kept); else account or phone with password (new code). */
    private Object login(Req r) {
        User u;
        if (!r.s("openid").isEmpty()) {
            u = byOpenid(r.s("openid"), false);
            u = u != null ? u : byOpenid(r.s("openid"), true);
            if (u == null) {
                return err("该用户尚未注册");
            }
            s.newSession(u);
        } else if (r.i("id") != 0) {
            u = s.auth(r, "id");
            if (u == null) {
                return expired();
            }
        } else {
            u = byAccount(r.s("phone"));
            u = u != null ? u : byPhone(r.s("phone"));
            if (u == null || u.password.isEmpty() || !u.password.equals(r.s("password"))) {
                return err("账号或密码错误");
            }
            s.newSession(u);
        }
        return ok("登录成功", "user", s.userJson(u));
    }

    private Object checkPhonePwd(Req r) {
        User u = byPhone(r.s("phone"));
        if (u == null || u.password.isEmpty() || !u.password.equals(r.s("password"))) {
            return err("手机号或密码错误");
        }
        if (!r.s("dengluma").isEmpty() && !r.s("dengluma").equals(u.code)) {
            return expired();
        }
        return ok("验证成功", "user", s.userJson(u));
    }

    private Object userInfo(Req r) {
        User u = s.auth(r, "id");
        return u == null ? expired() : ok("", "lebouser", s.userJson(u));
    }

    private Object updatePwd(Req r) {
        User u = s.auth(r, "id");
        if (u == null) {
            return expired();
        }
        if (!u.password.equals(r.s("oldpassword"))) {
            return err("原密码错误");
        }
        if (r.s("newpassword").length() < 6) {
            return err("密码不能低于6位");
        }
        u.password = r.s("newpassword");
        return ok("密码修改成功", "user", s.userJson(u));
    }

    private Object updateInfo(Req r) {
        User u = s.auth(r, "id");
        if (u == null) {
            return expired();
        }
        String nickname = r.s("nickname").trim();
        User other = s.byNickname(nickname);
        if (nickname.isEmpty()) {
            return err("昵称不能为空");
        }
        if (other != null && other != u) {
            return err("该昵称已被使用");
        }
        u.nickname = nickname;
        u.sex = r.i("sex") == 0 ? 0 : 1;
        return ok("修改成功", "user", s.userJson(u));
    }

    /** Binds a phone by its SMS code; an account without a login name also sets account and password. */
    private Object fill(Req r) {
        User u = s.auth(r, "id");
        if (u == null) {
            return expired();
        }
        String account = r.s("account"), phone = r.s("phone"), password = r.s("password");
        User holder = byPhone(phone);
        if (holder != null && holder != u) {
            return err("该手机号已被绑定");
        }
        if (!codeMatches(phone, BIND, r.s("yanzhengma"))) {
            return err("验证码错误");
        }
        if (u.account.isEmpty()) {
            if (account.length() < 6 || password.length() < 6) {
                return err("帐号和密码不能低于6位");
            }
            if (byAccount(account) != null) {
                return err("该账号已被注册");
            }
            u.account = account;
            u.password = password;
        }
        s.smsCodes.remove(phone);
        u.phone = phone;
        return ok("信息完善成功");
    }

    private boolean codeMatches(String phone, String type, String code) {
        String[] c = s.smsCodes.get(phone);
        return c != null && c[1].equals(type) && c[0].equals(code);
    }

    private Object sendSms(Req r) {
        String phone = r.s("phone"), type = r.s("type");
        if (!phone.matches("\\d{11}")) {
            return err("请输入正确的手机号");
        }
        if (BIND.equals(type) && byPhone(phone) != null) {
            return err("该手机号已被绑定");
        }
        if (FIND.equals(type) && byPhone(phone) == null) {
            return err("该手机号未绑定账号");
        }
        if (!BIND.equals(type) && !FIND.equals(type)) {
            return err("短信类型错误");
        }
        s.smsCodes.put(phone, new String[] {String.format("%06d", s.random.nextInt(1000000)), type});
        return ok("验证码已发送,请注意查收");
    }

    private Object findPwd(Req r) {
        String phone = r.s("phone");
        User u = byPhone(phone);
        if (u == null || !codeMatches(phone, FIND, r.s("yanzhengma"))) {
            return err("验证码错误");
        }
        if (r.s("newpasswrod").length() < 6) {
            return err("密码不能低于6位");
        }
        s.smsCodes.remove(phone);
        u.password = r.s("newpasswrod");
        return ok("密码重置成功,请重新登录");
    }

    private Object weixinToken(Req r) {
        String[] w = s.weixinCodes.remove(r.s("code"));
        if (w == null) {
            return err("授权码无效");
        }
        return ok("", "openid", w[0], "nickname", w[1], "sex", Integer.parseInt(w[2]),
                "city", "深圳", "province", "广东", "country", "中国");
    }

    /** Counts today's voice inputs; yuyincount is read first, so every reply carries it. */
    private Object yuyin(Req r) {
        User u = s.auth(r, "id");
        if (u == null) {
            return expired("yuyincount", 0);
        }
        int used = s.todayYuyin(u);
        if (used >= YUYIN_LIMIT) {
            return err("今天的语音输入次数已用完", "yuyincount", used);
        }
        u.yuyin = used + 1;
        u.yuyinDay = today();
        return ok("", "yuyincount", u.yuyin);
    }

    /** Flags: 0 = done or shown. lebi is what one sign-in gives. */
    private Object signInInfo(Req r) {
        User u = s.auth(r, "userid");
        if (u == null) {
            return expired();
        }
        boolean claimed = today().equals(u.claimDay);
        return ok("", "daylingqu", claimed ? 0 : 1, "islingqu", s.todaySpend(u) >= DAY_SPEND ? 0 : 1,
                "issign", today().equals(u.signDay) ? 0 : 1, "lebi", SIGN_LEBI, "signInCount", u.signCount,
                "xiaofei", s.todaySpend(u), "meitianxiaofei", DAY_SPEND, "lingqulebi", DAY_REWARD,
                "signEnable", 0, "lingQuEnable", 0);
    }

    private Object signIn(Req r) {
        User u = s.auth(r, "userid");
        if (u == null) {
            return expired();
        }
        if (today().equals(u.signDay)) {
            return err("今天已经签到过了");
        }
        u.signDay = today();
        u.signCount++;
        u.lebi += SIGN_LEBI;
        return ok("签到成功,获得" + SIGN_LEBI + "乐币");
    }

    private Object claim(Req r) {
        User u = s.auth(r, "userid");
        if (u == null) {
            return expired();
        }
        if (today().equals(u.claimDay)) {
            return err("今天已经领取过了");
        }
        if (s.todaySpend(u) < DAY_SPEND) {
            return err("今日消费满" + DAY_SPEND + "乐币才能领取");
        }
        u.claimDay = today();
        u.lebi += DAY_REWARD;
        return ok("领取成功,获得" + DAY_REWARD + "乐币");
    }

    /** Notices still to come; the client shows each when its time passes. */
    private Object notices(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map<String, Object> n : s.notices) {
            if ((Long) n.get("noticeTime") > now) {
                list.add(n);
            }
        }
        return ok("", "noticelist", list);
    }

    /** The user's push items, each handed out once. */
    private Object pushList(Req r) {
        User u = s.auth(r, "userid");
        if (u == null) {
            return expired();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Iterator<Map<String, Object>> it = s.pushes.iterator(); it.hasNext(); ) {
            Map<String, Object> p = it.next();
            if (p.get("userid").equals(u.id)) {
                list.add(p);
                it.remove();
            }
        }
        return ok("", "tuisonglist", list);
    }
}
