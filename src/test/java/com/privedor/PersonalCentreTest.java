/*
 * Walks the personal-centre screens by tapping views and checking which activity each tap starts,
 * through the open and opens helpers at the bottom. Login state comes from AppDriver.signIn and
 * the user saved through Comm. Settings changes are read back both from the saved SetUp and from a
 * freshly built SetUpActivity, and cache clearing is checked on files written into the image and
 * sound folders.
 */
package com.privedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.privedor.activity.AboutUsActivity;
import com.privedor.activity.EditDataActivity;
import com.privedor.activity.IndexActivity;
import com.privedor.activity.InfoFillActivity;
import com.privedor.activity.IsLoggendActivity;
import com.privedor.activity.LevelThatActivity;
import com.privedor.activity.LoginActivity;
import com.privedor.activity.NotLoggendActivity;
import com.privedor.activity.RechargeActivity;
import com.privedor.activity.SetUpActivity;
import com.privedor.activity.UpdatePwdActivity;
import com.privedor.bean.SetUp;
import com.privedor.bean.UserInfo;
import com.privedor.config.Global;
import com.privedor.event.Comm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The personal centre (logged out and in), settings, about us and the level explanation. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

    /** Logged out, "我的" opens the logged-out centre; its rows open their screens; about us shows the version. */
    @Test
    public void loggedOutCentre() {
        // No user is signed in, so the settings button on the room list leads to the logged-out
        // centre.
        Activity centre = open(IndexActivity.class, R.id.image_setting, NotLoggendActivity.class);
        opens(centre, R.id.notlogin_layout, LoginActivity.class);
        opens(centre, R.id.topup_layout, RechargeActivity.class);
        opens(centre, R.id.setup_layout, SetUpActivity.class);
        // About us is started, not only targeted, because its version text and back button are
        // checked.
        Activity about = open(centre, R.id.aboutus_layout, AboutUsActivity.class);
        assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.back_aboutus).performClick();
        assertTrue(about.isFinishing());
        centre.findViewById(R.id.back_notloggend).performClick();
        assertTrue(centre.isFinishing());
    }

    /** Logged in, the centre shows the server's profile in place of the saved one (and saves it); its rows open their screens; "我的" leads here. */
    @Test
    public void loggedInCentreRefreshesProfile() {
        Application app = RuntimeEnvironment.getApplication();
        // Signs in a server user whose balance is 500 lebi, the figure the centre shows below.
        AppDriver.signIn("pc_profile", 500);
        UserInfo stale = Comm.getUserInfo(app);
        // A stale nickname and level are saved locally so the assertions can tell the server's
        // profile from the saved one.
        stale.setNickname("旧昵称");
        stale.setLevelname(3);
        Comm.saveUserInfo(stale, app);
        Activity centre = Robolectric.buildActivity(IsLoggendActivity.class).setup().get();
        TextView nickname = centre.findViewById(R.id.nickname_isloggend);
        // The profile arrives asynchronously, so the nickname is polled until the server's value
        // replaces the stale one.
        assertTrue(AppDriver.waitFor(() -> nickname.getText().toString().equals("pc_profile"), 5000));
        assertEquals("500", ((TextView) centre.findViewById(R.id.lebi_isloggend)).getText().toString());
        assertEquals("男", ((TextView) centre.findViewById(R.id.gender_isloggend)).getText().toString());
        // The level icon is checked by the resource it was created from, not by its pixels.
        assertEquals(R.drawable.buyi, shadowOf(((ImageView) centre.findViewById(R.id.level_isloggend)).getDrawable()).getCreatedFromResId());
        // The refreshed profile is also written back to the saved user.
        assertEquals("pc_profile", Comm.getUserInfo(app).getNickname());

        opens(centre, R.id.islogin_layout, EditDataActivity.class);
        opens(centre, R.id.topup_layout, RechargeActivity.class);
        opens(centre, R.id.updatepwd_layout, UpdatePwdActivity.class);
        opens(centre, R.id.infofill_layout, InfoFillActivity.class);
        opens(centre, R.id.aboutus_layout, AboutUsActivity.class);
        opens(centre, R.id.setup_layout, SetUpActivity.class);
        Activity levels = open(centre, R.id.levelthat_isloggend, LevelThatActivity.class);
        levels.findViewById(R.id.back_levelthat).performClick();
        assertTrue(levels.isFinishing());
        // Once signed in, the same settings button on a new room list leads to the logged-in
        // centre.
        opens(Robolectric.buildActivity(IndexActivity.class).setup().get(), R.id.image_setting, IsLoggendActivity.class);
    }

    /** A tap on a row flips its switch, which is saved; clear cache empties the image and sound folders. */
    @Test
    public void settingsSwitchesAndClearCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity settings = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        // Built without signIn, so the logout row is present but invisible.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.logout).getVisibility());
        // Each row tap flips its switch once; the values asserted below imply the defaults were
        // mobile play off, message prompt on and volume/brightness on.
        settings.findViewById(R.id.automaticallyplay).performClick();
        settings.findViewById(R.id.showmessage).performClick();
        settings.findViewById(R.id.volumeBrightness).performClick();
        SetUp setUp = Comm.getSetUp(app);
        assertTrue(setUp.isMobileNetWorkCanPlay());
        assertFalse(setUp.isMessagePrompt());
        assertFalse(setUp.isVolumeBrightnessRegulation());
        // A second settings screen must load the saved values into its switches.
        Activity again = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.playswitch)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.showswitch)).isChecked());

        // One file each is put in the image and sound cache folders for clear cache to remove.
        File image = new File(Global.getImagePath(app).getMCacheDir(), "room_1.png");
        File sound = new File(Global.getSoundPath(app).getMCacheDir(), "gift_sound_4.wav");
        Files.write(image.toPath(), new byte[] {1});
        Files.write(sound.toPath(), new byte[] {2});
        again.findViewById(R.id.clearcache).performClick();
        // The toast is shown once clearing is done; the screen then finishes itself.
        assertTrue(AppDriver.waitFor(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()), 2000));
        assertFalse(image.exists() || sound.exists());
        assertTrue(again.isFinishing());
    }

    /** Logout (offered only when logged in) forgets the user on this device. */
    @Test
    public void settingsLogout() {
        // Signing in, with any balance, is what makes the logout row visible.
        AppDriver.signIn("pc_logout", 0);
        Activity settings = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        View logout = settings.findViewById(R.id.logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        assertTrue(AppDriver.waitFor(() -> "帐号已登出".equals(ShadowToast.getTextOfLatestToast()), 2000));
        // After logout the saved user reads back with id 0.
        assertEquals(0, Comm.getUserInfo(settings).getId());
        assertTrue(settings.isFinishing());
    }

    /** Starts the screen, taps the view and starts the screen that the tap asks for. */
    private static Activity open(Class<? extends Activity> from, int view, Class<? extends Activity> to) {
        // Builds the starting screen from its class, then continues as the overload below.
        return open(Robolectric.buildActivity(from).setup().get(), view, to);
    }

    private static Activity open(Activity from, int view, Class<? extends Activity> to) {
        // AppDriver.start turns the intent from opens into a running activity, for callers that go
        // on to use the new screen.
        return AppDriver.start(opens(from, view, to));
    }

    private static Intent opens(Activity from, int view, Class<? extends Activity> to) {
        // If the tap starts nothing, next is null and the test fails at getComponent.
        from.findViewById(view).performClick();
        Intent next = AppDriver.nextStarted(from);
        assertEquals(to.getName(), next.getComponent().getClassName());
        // The intent is returned unstarted, so callers that only check the target never build the
        // screen.
        return next;
    }
}
