/*
 * Runs each account flow end to end under Robolectric: screens are built and clicked, and
 * AppDriver's waitFor and follow run the main looper until the expected toast, finish or next
 * screen appears. Users are added to the server through AppDriver.server before the screen that
 * needs them opens. The third-party logins are primed with handNextLogin or handNextCode before
 * their button is clicked. Outcomes are read from the app's saved user and, where the stored
 * record matters, from the server's user JSON. SmsInbox lets the fill-info test deliver a code as
 * an incoming message.
 */
package com.privedor;

import static com.privedor.AppDriver.follow;
import static com.privedor.AppDriver.nextStarted;
import static com.privedor.AppDriver.server;
import static com.privedor.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privedor.activity.EditDataActivity;
import com.privedor.activity.FindPwdActivity;
import com.privedor.activity.InfoFillActivity;
import com.privedor.activity.IsLoggendActivity;
import com.privedor.activity.LoginActivity;
import com.privedor.activity.NotLoggendActivity;
import com.privedor.activity.RegisteredActivity;
import com.privedor.activity.UpdatePwdActivity;
import com.privedor.activity.VideoPlayActivity;
import com.privedor.bean.UserInfo;
import com.privedor.config.Global;
import com.privedor.event.Comm;
import com.privedor.event.GetSMS;
import com.privedor.event.Login;
import com.privedor.event.Registe;
import com.privedor.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs as a new user does them, against the server replacement and the sign-in
 * stand-ins: register, login by account (back to the room that asked), QQ and WeChat login, fill
 * info, find and change password, edit profile, and the forced logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Upper bound in milliseconds for each wait; waitFor returns as soon as its condition holds,
     * so a passing run does not spend it.
     */
    private static final long WAIT = 8000;

    @Test
    public void registerChecksNamesOnLeavingThemThenRegistersAndLogsIn() {
        // An account and a nickname that are already taken, so the focus-change checks below have
        // something to collide with.
        server().addUser("acjtaken", "123456", "acj占用", 0);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.go_registered);
        Activity register = follow(login, WAIT);
        assertTrue(register instanceof RegisteredActivity);

        type(register, R.id.account_registered, "acjtaken");
        // The name check runs when focus leaves the field, not while typing, so each toast is
        // awaited before the next field is edited.
        leave(register, R.id.account_registered, R.id.nickname_registered);
        assertToast("该账号已被注册");
        type(register, R.id.nickname_registered, "acj占用");
        leave(register, R.id.nickname_registered, R.id.password_registered);
        assertToast("该昵称已被使用");

        type(register, R.id.account_registered, "acjnewbie");
        type(register, R.id.nickname_registered, "acj新人");
        type(register, R.id.password_registered, "abc123");
        click(register, R.id.btnregistered);
        // Success shows as a saved user id other than 0 together with the register screen
        // finishing; the refusal tests expect id 0 when nothing was saved.
        assertTrue(waitFor(() -> user().getId() != 0 && register.isFinishing(), WAIT));
        assertEquals("acj新人", user().getNickname());
        // An account registered by name reports hasAccount 0, while the qq_oauth registration
        // below reports 1.
        assertEquals(0, user().getHasAccount());
    }

    @Test
    public void registerRefusesBadFieldsBeforeAsking() {
        // Each bad field is corrected before the next case, so each click fails on a single rule:
        // an 11-digit account, then a 5-character password, then a nickname with square brackets.
        Activity register = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
        type(register, R.id.account_registered, "13800138000");
        type(register, R.id.password_registered, "abc123");
        click(register, R.id.btnregistered);
        assertToast("帐号不能设置11位连续数字!");
        type(register, R.id.account_registered, "acjshort");
        type(register, R.id.password_registered, "abc12");
        click(register, R.id.btnregistered);
        assertToast("密码不能低于6位!");
        type(register, R.id.password_registered, "abc123");
        type(register, R.id.nickname_registered, "acj[王]");
        click(register, R.id.btnregistered);
        assertToast("昵称不能使用[]");
        assertFalse(register.isFinishing());
        assertEquals(0, user().getId());
    }

    @Test
    public void loginReturnsToTheRoomThatAsked() {
        // The returned id is later compared with the saved user, which shows that this account is
        // the one that signed in.
        int id = server().addUser("acjlogin", "123456", "acj登录", 0);
        Intent open = new Intent(app(), VideoPlayActivity.class).putExtra("roomId", 1)
                .putExtra("playPath", "live1001").putExtra("created", "false");
        ActivityController<VideoPlayActivity> screen = Robolectric.buildActivity(VideoPlayActivity.class, open).setup();
        Activity room = screen.get();
        View subscribe = room.findViewById(R.id.image_dingyue);
        // The subscribe button's listener may appear only after the room has finished loading, so
        // the click waits until a listener exists.
        assertTrue(waitFor(subscribe::hasOnClickListeners, WAIT));
        subscribe.performClick();
        Activity login = follow(room, WAIT);
        assertTrue(login instanceof LoginActivity);

        type(login, R.id.account_login, "acjlogin");
        type(login, R.id.password_login, "123456");
        click(login, R.id.btnlogin);
        Intent[] back = new Intent[1];
        // The array keeps the intent from inside the lambda, because getNextStartedActivity hands
        // out each started intent only once.
        assertTrue(waitFor(() -> (back[0] = nextStarted(login)) != null, WAIT));
        assertEquals(VideoPlayActivity.class.getName(), back[0].getComponent().getClassName());
        assertEquals(1, back[0].getIntExtra("roomId", 0));
        // Both the room and the login screen finish, and a fresh room intent carrying roomId 1 is
        // started instead; the same room id is saved on the user.
        assertTrue(room.isFinishing() && login.isFinishing());
        assertEquals(id, user().getId());
        assertEquals(1, user().getRoomId());
        // Takes the room screen through pause, stop and destroy, ending the lifecycle that setup
        // began.
        screen.pause().stop().destroy();
    }

    @Test
    public void loginRefusesAShortPasswordAndAWrongOne() {
        server().addUser("acjwrong", "123456", "acj密码错", 0);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account_login, "acjwrong");
        // A 5-character password is refused on the screen; 654321 is then sent and refused as a
        // wrong password.
        type(login, R.id.password_login, "12345");
        click(login, R.id.btnlogin);
        assertToast("密码不能低于6位!");
        type(login, R.id.password_login, "654321");
        click(login, R.id.btnlogin);
        assertToast("账号或密码错误");
        assertFalse(login.isFinishing());
        assertEquals(0, user().getId());
    }

    @Test
    public void qqLoginRegistersANewAccountWhereItLivesThenSignsIn() {
        // Primes the next qq_oauth login with an openid, nickname, sex and place; the asserts
        // expect the place stored as province//city and the sex 女 as 1.
        Tencent.handNextLogin("acjqqopenid", "acjQQ友", "女", "杭州", "浙江");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.qq_oauth);
        assertTrue(waitFor(() -> user().getId() != 0 && login.isFinishing(), WAIT));
        int id = user().getId();
        assertEquals("浙江//杭州", server().place(id));
        assertEquals("acjQQ友", user().getNickname());
        assertEquals(1, user().getSex());
        assertEquals(1, user().getHasAccount());

        // the next time the account is there: it only signs in
        Comm.removeUserInfo();
        Tencent.handNextLogin("acjqqopenid", "acjQQ友", "女", "杭州", "浙江");
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(again, R.id.qq_oauth);
        // The same id as the first run, so the second login did not create a new account.
        assertTrue(waitFor(() -> user().getId() == id && again.isFinishing(), WAIT));
    }

    @Test
    public void weChatLoginRegistersANewAccountWhereItLivesThenSignsIn() {
        // weixinCode registers a server-side code for this openid, nickname and sex, and
        // handNextCode hands it to the next login, which returns through WXEntryActivity.
        WXAPIFactory.handNextCode(server().weixinCode("acjwxopenid", "acj微信用户名字很长", 1));
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        click(screen.get(), R.id.wx_oauth);
        Activity entry = follow(screen.get(), WAIT);
        assertTrue(entry instanceof WXEntryActivity);
        assertTrue(waitFor(() -> user().getId() != 0 && entry.isFinishing(), WAIT));
        assertEquals("广东/中国/深圳", server().place(user().getId()));
        // the code goes out with the app id only: the app's secret stays with the server
        assertEquals(Set.of("code", "appid"), server().lastRequest("mgruser/getWeiXinToken.htm").keySet());
        // The 12-character nickname is stored cut to its first 8 characters.
        assertEquals("acj微信用户名", user().getNickname());
        assertEquals(1, user().getSex());
        // Bringing the login screen back after the entry screen has finished must make it close as
        // well.
        screen.pause().resume();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void fillInfoBindsThePhoneByTheSmsCodeAndSetsAccountAndPassword() {
        String phone = "13900000001";
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        // The account has no account name, phone or password, so the fill screen also shows the
        // account row.
        int id = signInWithoutAccount("acjfillopenid", "acj补全");
        Activity centre = Robolectric.buildActivity(IsLoggendActivity.class).setup().get();
        click(centre, R.id.infofill_layout);
        Activity fill = follow(centre, WAIT);
        assertTrue(fill instanceof InfoFillActivity);
        assertEquals(View.VISIBLE, fill.findViewById(R.id.account_layout).getVisibility());

        type(fill, R.id.account_infofill, "acjfilled");
        type(fill, R.id.phone_infofill, phone);
        type(fill, R.id.password_infofill, "abc123");
        click(fill, R.id.btnyanzhengma_infofill);
        Button get = fill.findViewById(R.id.btnyanzhengma_infofill);
        // While counting down, the button's text ends in 秒后重新获取 and the button stays disabled.
        assertTrue(waitFor(() -> get.getText().toString().endsWith("秒后重新获取"), WAIT));
        assertFalse(get.isEnabled());
        // The code the server sent to this phone; the test never types it, so the screen must fill
        // it in from the inbox.
        String code = server().smsCode(phone);
        assertNotNull(code);

        ContentValues sms = new ContentValues();
        // The code sits inside surrounding text, so the screen has to take it out of the message
        // body.
        sms.put("body", "您的验证码是" + code + ",请勿告诉他人");
        app().getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        assertTrue(waitFor(() -> code.equals(text(fill, R.id.yanzhengma_infofill)), WAIT));
        // Moves the main looper clock 61 seconds ahead, enough to finish the countdown and restore
        // the button's first text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(get.isEnabled());
        assertEquals("获取验证码", get.getText().toString());

        click(fill, R.id.btninfofill);
        assertTrue(waitFor(fill::isFinishing, WAIT));
        // The sum must be 0 both on the saved user and on the server record; the bad-input test
        // below still sees hasPhone 1 for a phone that was never bound.
        assertEquals(0, user().getHasAccount() + user().getHasPhone() + user().getHasPwd());
        UserInfo stored = new UserInfo(server().userJson(id));
        assertEquals(0, stored.getHasAccount() + stored.getHasPhone() + stored.getHasPwd());
    }

    @Test
    public void fillInfoRefusesABadPhoneAShortCodeAndAWrongOne() {
        String phone = "13900000002";
        AppDriver.signIn("acjfillbad", 0);
        Activity fill = Robolectric.buildActivity(InfoFillActivity.class).setup().get();
        // An account made by signIn already has an account name, so the account row is hidden and
        // only the phone and code are asked for.
        assertEquals(View.GONE, fill.findViewById(R.id.account_layout).getVisibility());
        type(fill, R.id.phone_infofill, "1390000");
        click(fill, R.id.btnyanzhengma_infofill);
        assertToast("请输入正确的手机号!");

        type(fill, R.id.phone_infofill, phone);
        click(fill, R.id.btnyanzhengma_infofill);
        assertToast("验证码已发送,请注意查收");
        type(fill, R.id.yanzhengma_infofill, "12345");
        click(fill, R.id.btninfofill);
        assertToast("请输入六位验证码!");
        // Picks a six-digit code that differs from the one sent, whatever that code was.
        type(fill, R.id.yanzhengma_infofill, server().smsCode(phone).equals("000000") ? "111111" : "000000");
        click(fill, R.id.btninfofill);
        assertToast("验证码错误");
        assertFalse(fill.isFinishing());
        assertEquals(1, user().getHasPhone());
    }

    @Test
    public void findPasswordSetsANewOneByTheSmsCode() {
        String phone = "13900000003";
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The account is created and its phone bound through the app's own calls; the login screen
        // stays open for the final check.
        bindPhone(server().addUser("acjfind", "123456", "acj找回", 0), phone);
        click(login, R.id.go_findpwd);
        Activity find = follow(login, WAIT);
        assertTrue(find instanceof FindPwdActivity);
        type(find, R.id.edphone_findpwd, phone);
        click(find, R.id.btnyanzhengma_findpwd);
        // Waits until the server has issued a code for the phone before typing it in.
        assertTrue(waitFor(() -> server().smsCode(phone) != null, WAIT));
        type(find, R.id.edyanzhengma_findpwd, server().smsCode(phone));
        type(find, R.id.edpwd_findpwd, "newpw1");
        click(find, R.id.btnfindpwd);
        assertTrue(waitFor(find::isFinishing, WAIT));

        // Logging in with the new password on the login screen that stayed open shows the server
        // now holds that password.
        type(login, R.id.account_login, "acjfind");
        type(login, R.id.password_login, "newpw1");
        click(login, R.id.btnlogin);
        assertTrue(waitFor(() -> user().getId() != 0, WAIT));
    }

    @Test
    public void findPasswordGivesTheButtonBackForAPhoneWithNoAccount() {
        Activity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(find, R.id.edphone_findpwd, "13900000004");
        // A phone bound to no account is refused, and the button must end up enabled again with
        // its first text.
        click(find, R.id.btnyanzhengma_findpwd);
        assertToast("该手机号未绑定账号");
        Button get = find.findViewById(R.id.btnyanzhengma_findpwd);
        assertTrue(waitFor(get::isEnabled, WAIT));
        assertEquals("获取验证码", get.getText().toString());
    }

    @Test
    public void changePasswordFromThePersonalCentre() {
        AppDriver.signIn("acjchange", 0);
        Activity centre = Robolectric.buildActivity(IsLoggendActivity.class).setup().get();
        click(centre, R.id.updatepwd_layout);
        Activity change = follow(centre, WAIT);
        assertTrue(change instanceof UpdatePwdActivity);
        type(change, R.id.oldpwd_updatepwd, "123456");
        type(change, R.id.newpwd_updatepwd, "abcdef");
        type(change, R.id.repeatpwd_updatepwd, "abcdef");
        click(change, R.id.btnupdatepwd);
        assertTrue(waitFor(change::isFinishing, WAIT));
        assertToast("密码修改成功");
        // Checks the new password directly against the server with Login.login rather than through
        // a screen.
        assertTrue(Login.login(app(), false, 0, "acjchange", "abcdef", "", ""));
    }

    @Test
    public void changePasswordRefusesMismatchShortAndWrongOld() {
        AppDriver.signIn("acjchangebad", 0);
        Activity change = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        type(change, R.id.oldpwd_updatepwd, "123456");
        type(change, R.id.newpwd_updatepwd, "abcdef");
        // Each case fixes the previous fault first: the repeat differs by one letter, then both
        // new fields have 5 characters, then the old password is wrong.
        type(change, R.id.repeatpwd_updatepwd, "abcdeg");
        click(change, R.id.btnupdatepwd);
        assertToast("两次输入的新密码不一致哦!");
        type(change, R.id.newpwd_updatepwd, "abcde");
        type(change, R.id.repeatpwd_updatepwd, "abcde");
        click(change, R.id.btnupdatepwd);
        assertToast("密码不能低于6位!");
        type(change, R.id.oldpwd_updatepwd, "654321");
        type(change, R.id.newpwd_updatepwd, "abcdef");
        type(change, R.id.repeatpwd_updatepwd, "abcdef");
        click(change, R.id.btnupdatepwd);
        assertToast("原密码错误");
        assertFalse(change.isFinishing());
    }

    @Test
    public void editProfileSavesNicknameAndSex() {
        int id = AppDriver.signIn("acjedit", 0);
        ActivityController<IsLoggendActivity> centre = Robolectric.buildActivity(IsLoggendActivity.class).setup();
        click(centre.get(), R.id.islogin_layout);
        Activity edit = follow(centre.get(), WAIT);
        assertTrue(edit instanceof EditDataActivity);
        assertEquals("acjedit", text(edit, R.id.nickname_editdata));
        // The & must reach the server record unchanged.
        type(edit, R.id.nickname_editdata, "acj新&名");
        // The female choice must be stored as sex 1, as in the third-party logins.
        edit.findViewById(R.id.radio_female).performClick();
        click(edit, R.id.save_editdata);
        assertTrue(waitFor(edit::isFinishing, WAIT));
        UserInfo stored = new UserInfo(server().userJson(id));
        assertEquals("acj新&名", stored.getNickname());
        assertEquals(1, stored.getSex());
        // Pausing and resuming the centre must refresh its nickname and gender texts from the
        // saved user.
        centre.pause().resume();
        assertEquals("acj新&名", text(centre.get(), R.id.nickname_isloggend));
        assertEquals("女", text(centre.get(), R.id.gender_isloggend));
    }

    @Test
    public void anExpiredLoginCodeLogsTheUserOutAndLeavesTheScreen() {
        // expireLogin invalidates the login code of the user just signed in, so the centre's first
        // request is answered as expired.
        server().expireLogin(AppDriver.signIn("acjexpired", 0));
        Activity centre = Robolectric.buildActivity(IsLoggendActivity.class).setup().get();
        assertToast("登录已失效,请重新登录");
        assertEquals(0, user().getId());
        // After the logout the centre starts a new centre, which in turn sends the user on to
        // NotLoggendActivity.
        Activity next = follow(centre, WAIT);
        assertTrue(centre.isFinishing());
        assertTrue(next instanceof IsLoggendActivity);
        assertTrue(follow(next, WAIT) instanceof NotLoggendActivity);
    }

    /** A WeChat account with no account name, password or phone, signed in through the app's calls. */
    private static int signInWithoutAccount(String openid, String nickname) {
        // Registers and then logs in by openid alone, with empty account and password, so the
        // saved user is the account just made.
        assertTrue(Registe.registerWX(false, openid, nickname, 0, "", "", "", 1));
        assertTrue(Login.login(app(), false, 0, "", "", openid, ""));
        return user().getId();
    }

    /** Binds the phone to the account by its SMS code, through the app's calls. */
    private static void bindPhone(int id, String phone) {
        // Binding needs a code issued for the phone and the account's current login code from the
        // server record, both of which fillUserInfo takes along with the phone.
        assertTrue(GetSMS.getVerificationCode(app(), phone, Global.REGISTE_TYPE));
        String dengluma = new UserInfo(server().userJson(id)).getDengluma();
        assertTrue(Registe.fillUserInfo(app(), false, id, dengluma, "", phone, server().smsCode(phone), ""));
    }

    /** The phone's SMS inbox: a new message is stored and its arrival is told to observers. */
    public static class SmsInbox extends ContentProvider {
        /**
         * Kept in arrival order; query hands them back newest first.
         */
        private final List<String> bodies = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"body"});
            // Walks backwards so the newest message is the first row: bodies [a, b] give rows b,
            // a.
            for (int i = bodies.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[] {bodies.get(i)});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            bodies.add(values.getAsString("body"));
            // The notice lets observers registered on this uri react to the arrival and query
            // again.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates and deletes change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    // ---- helpers ----

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static UserInfo user() {
        // The user the app has saved; the tests read id 0 as no one signed in.
        return Comm.getUserInfo(app());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        // performClick returns false when no listener handled the click, so a dead button fails
        // the test here.
        assertTrue(screen.findViewById(id).performClick());
    }

    /** Moves the focus from one field to the next, as the user does. */
    private static void leave(Activity screen, int from, int to) {
        // Asserted so that a field unable to take focus fails here rather than surfacing later as
        // a missing toast.
        assertTrue(screen.findViewById(from).requestFocus());
        assertTrue(screen.findViewById(to).requestFocus());
    }

    private static void assertToast(String text) {
        // The failure message includes the latest toast, so it shows which toast appeared instead.
        assertTrue("toast " + text + ", saw " + ShadowToast.getTextOfLatestToast(),
                waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), WAIT));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
